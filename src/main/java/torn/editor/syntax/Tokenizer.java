package torn.editor.syntax;

/**
 * Splits the text of a document into typed tokens, one line at a time; the type of a line's last
 * token is passed in as the initial token of the next line.
 */
public interface Tokenizer {

    /**
     * Returns the tokens of chars[offset, offset + length), their offsets counted from offset.
     */
    public TokenSet tokenizeLine(int initialToken, char[] chars, int offset, int length);

    public String getStyleName(int tokenType);

    /**
     * The largest type tokenizeLine may return and getStyleName accepts.
     */
    public int getMaxTokenType();

}
