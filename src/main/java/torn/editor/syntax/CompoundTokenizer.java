package torn.editor.syntax;

/**
 * Tokenizes a line with a base tokenizer, then hands each run of base tokens whose types give the
 * same sub-tokenizer to that sub-tokenizer as one piece of text. A token of a sub-tokenizer gets
 * the type base + (sub + 1) * (maxTokenType + 1), where base is the type of the run's last base
 * token, so the last type of a line holds the states of both tokenizers.
 */
public abstract class CompoundTokenizer implements Tokenizer {

    private final Tokenizer baseTokenizer;
    private final int maxTokenType;


    /**
     * maxTokenType is the largest token type of the base tokenizer and of every sub-tokenizer.
     */
    public CompoundTokenizer(Tokenizer baseTokenizer, int maxTokenType) {
        this.baseTokenizer = baseTokenizer;
        this.maxTokenType = maxTokenType;
    }


    /**
     * Returns the tokenizer for the text of base tokens of this type, or null to keep them as they
     * are.
     */
    protected abstract Tokenizer getSubTokenizerForTokenType(int tokenType);


    public TokenSet tokenizeLine(int initialToken, char[] chars, int offset, int length) {
        int n = maxTokenType + 1;
        // The base state is initialToken % n, even after a line ending in a sub-token.
        TokenSet baseTokens = baseTokenizer.tokenizeLine(initialToken % n, chars, offset, length);
        DefaultTokenSet tokens = new DefaultTokenSet();
        for (int i=0, count=baseTokens.getTokenCount(); i<count; i++) {
            int tokenType = baseTokens.getTokenType(i);
            Tokenizer subTokenizer = getSubTokenizerForTokenType(tokenType);
            if (subTokenizer == null) {
                tokens.addToken(baseTokens.getTokenLength(i), tokenType);
            }
            else {
                int start = baseTokens.getTokenStartOffset(i);
                // Only a run at the start of the line goes on from the sub-tokenizer's state of the
                // line before.
                int subInitialToken = (i == 0 && initialToken > maxTokenType) ? initialToken / n - 1 : 0;
                // Groups by sub-tokenizer identity, so neighbouring types sharing one form one
                // run.
                while (i + 1 < count && getSubTokenizerForTokenType(baseTokens.getTokenType(i + 1)) == subTokenizer) {
                    i++;
                }
                // Encodes the run's last base type, so the line's last type keeps the base state
                // at the run's end.
                int base = baseTokens.getTokenType(i);
                TokenSet subTokens = subTokenizer.tokenizeLine(subInitialToken, chars, offset + start, baseTokens.getTokenEndOffset(i) - start);
                for (int j=0, subCount=subTokens.getTokenCount(); j<subCount; j++) {
                    tokens.addToken(subTokens.getTokenLength(j), base + (subTokens.getTokenType(j) + 1) * n);
                }
            }
        }
        return tokens;
    }


    public String getStyleName(int tokenType) {
        int n = maxTokenType + 1;
        if (tokenType > maxTokenType) {
            // With n = 10, 47 is style 3 of the sub-tokenizer for base type 7.
            return getSubTokenizerForTokenType(tokenType % n).getStyleName(tokenType / n - 1);
        }
        return baseTokenizer.getStyleName(tokenType);
    }


    public int getMaxTokenType() {
        // The largest encoded type is maxTokenType + n * n; with n = 10 that is 9 + 100 = 109 = 10
        // * 11 - 1.
        return (maxTokenType + 1) * (maxTokenType + 2) - 1;
    }

}
