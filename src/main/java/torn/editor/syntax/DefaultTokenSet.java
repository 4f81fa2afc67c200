package torn.editor.syntax;

import java.util.Arrays;

/**
 * A growable set of tokens; each token starts where the one before it ends, the first at 0.
 */
public class DefaultTokenSet extends TokenSet {

    private int[] types = new int[16];
    /**
     * Only end offsets are kept; a start is the end before it, so tokens never leave gaps.
     */
    private int[] ends = new int[16];
    private int count = 0;


    public void addToken(int length, int tokenType) {
        if (count == types.length) {
            // count is at least 16 here, so the arrays double.
            types = Arrays.copyOf(types, 2 * count);
            ends = Arrays.copyOf(ends, 2 * count);
        }
        types[count] = tokenType;
        // Read before count++, so the start is the previous token's end.
        ends[count] = getTokenStartOffset(count) + length;
        count++;
    }


    public void clear() {
        count = 0;
    }


    /**
     * Returns a new set with the same tokens, which later changes to this one don't touch.
     */
    public DefaultTokenSet copy() {
        DefaultTokenSet tokenSet = new DefaultTokenSet();
        tokenSet.types = types.clone();
        tokenSet.ends = ends.clone();
        tokenSet.count = count;
        return tokenSet;
    }

    public int getTokenCount() {
        return count;
    }

    public int getTokenType(int ti) {
        return types[ti];
    }

    public int getTokenLength(int ti) {
        return ends[ti] - getTokenStartOffset(ti);
    }

    public int getTokenStartOffset(int ti) {
        return ti == 0 ? 0 : ends[ti - 1];
    }

    public int getTokenEndOffset(int ti) {
        return ends[ti];
    }

    public int getTokenIndexAtPosition(int pos) {
        int ti = 0;
        // Gives the last token for a pos past the end, and 0 for an empty set; ends {3, 5} with
        // pos 3 give 1.
        while (ti < count - 1 && ends[ti] <= pos) {
            ti++;
        }
        return ti;
    }
}
