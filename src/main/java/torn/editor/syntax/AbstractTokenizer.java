package torn.editor.syntax;

/**
 * Base of the line tokenizers: holds their style names, indexed by token type, and collects the
 * tokens of the line being tokenized.
 */
public abstract class AbstractTokenizer implements Tokenizer {

    protected final String[] styleNames;
    private final DefaultTokenSet tokens = new DefaultTokenSet();


    protected AbstractTokenizer(int styleCount) {
        styleNames = new String[styleCount];
    }


    /**
     * Adds a token after the last one.
     */
    protected void addToken(int length, int tokenType) {
        tokens.addToken(length, tokenType);
    }


    /**
     * Returns the tokens added since the last call as a set of their own, and empties the buffer
     * for the next line.
     */
    protected TokenSet getTokens() {
        // Copies before clearing, so the returned set stays as it is when the buffer fills with
        // the next line.
        TokenSet tokenSet = tokens.copy();
        tokens.clear();
        return tokenSet;
    }


    public String getStyleName(int tokenType) {
        // tokenType must be below the style count given to the constructor.
        return styleNames[tokenType];
    }

}
