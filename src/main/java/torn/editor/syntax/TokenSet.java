package torn.editor.syntax;

/**
 * The lexer associated with a document usually will put out a set of token data
 * for each line of text that is analysed. Each set of token data represents the range
 * of tokens for a particular line.
 */
public abstract class TokenSet {

    public abstract int getTokenCount();

    public abstract int getTokenType(int ti);

    public abstract int getTokenLength(int ti);

    public abstract int getTokenStartOffset(int ti);

    public abstract int getTokenEndOffset(int ti);

    /**
     * Returns the index of the token that contains the given line-relative position.
     */
    public abstract int getTokenIndexAtPosition(int pos);
    
    
    public String toString() {
        StringBuffer s = new StringBuffer();
        s.append('[');
        for (int i=0, c=getTokenCount(); i<c; i++) {
            int type = getTokenType(i);
            int length = getTokenLength(i);
            if (i > 0) {
                s.append(", ");
            }
            s.append('(').append(type).append(", ").append(length).append(')');
        }
        s.append(']');
        return s.toString();
    }

}
