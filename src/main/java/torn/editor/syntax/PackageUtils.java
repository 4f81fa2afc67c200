/*
 * Package-level helpers for token sets and document text. Placeholder token sets cover a whole
 * span as a single type-0 token, and those shorter than 200 are cached and shared. The class also
 * offers checks on whitespace and on token-type prefixes, plus a wrapper for Document.getText that
 * turns a bad range into an unchecked exception.
 */
package torn.editor.syntax;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Segment;

import torn.editor.common.SegmentCache;

class PackageUtils {

    /**
     * Cached single-token sets with token type 0, indexed by length.
     * Only lengths below 200 are cached.
     */
    private static final TokenSet[] initialTokenSetCache = new TokenSet[200];

    /**
     * The length comes from offset2 - offset1; for 150, slot 150 is filled on the first request
     * and the same instance is returned after that, while a length of 200 or more always gets a
     * fresh set.
     */
    static TokenSet createInitialTokenSet(int offset1, int offset2) {
        int length = offset2 - offset1;
        assert length >= 0;
        if (length >= initialTokenSetCache.length) {
            // Lengths beyond the cache are not cached, just return a new object.
            return new InitialTokenSet(length);
        }
        else {
            TokenSet tokenSet = initialTokenSetCache[length];
            if (tokenSet == null) {
                // Not in the cache, create a new object.
                tokenSet = new InitialTokenSet(length);
                initialTokenSetCache[length] = tokenSet;
            }
            return tokenSet;
        }
    }


    static boolean isInitialTokenSet(TokenSet tokenSet) {
        // Recognizes any InitialTokenSet, whether it came from the cache or not.
        return tokenSet instanceof InitialTokenSet;
    }
    
    
    static boolean isWhitespace(Segment text) {
        // An empty segment counts as whitespace.
        for (int i=text.offset; i<text.offset + text.count; i++) {
            if (!Character.isWhitespace(text.array[i])) {
                return false;
            }
        }
        return true;
    }

    
    /**
     * Compares the token types of the first tokens of two sets of tokens.
     */
    static boolean isTokenLayoutIdentical(TokenSet tokenSet1, TokenSet tokenSet2, int tokenCount) {
        // Compares only the types of the first tokenCount tokens, not their lengths; both sets
        // must hold at least that many tokens.
        if (tokenSet1 == tokenSet2) {
            return true;
        }
        for (int i=0; i<tokenCount; i++) {
            if (tokenSet1.getTokenType(i) != tokenSet2.getTokenType(i)) {
                return false;
            }
        }
        return true;
    }


    static void getText(Document document, int offset, int endOffset, Segment targetText) {
        try {
            document.getText(offset, endOffset - offset, targetText);
            assert targetText.count == endOffset - offset;
        }
        catch (BadLocationException e) {
            // The caller's segment is released to SegmentCache before the unchecked exception
            // carries both offsets out.
            SegmentCache.releaseSegment(targetText);
            throw new RuntimeException("Bad location : " + offset + ", " + endOffset);
        }
    }


    /**
     * A single token of type 0 covering the whole length; every index or position argument is
     * ignored.
     */
    static final class InitialTokenSet extends TokenSet {
        
        final int length;
        
        InitialTokenSet(int length) {
            this.length = length;
        }

        public int getTokenCount() {
            return 1;
        }

        public int getTokenType(int ti) {
            return 0;
        }

        public int getTokenLength(int ti) {
            return length;
        }

        public int getTokenStartOffset(int ti) {
            return 0;
        }

        public int getTokenEndOffset(int ti) {
            return length;
        }

        public int getTokenIndexAtPosition(int position) {
            return 0;
        }
    }
    
}
