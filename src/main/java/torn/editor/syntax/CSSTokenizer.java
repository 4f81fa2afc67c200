package torn.editor.syntax;

/**
 * Tokenizes one line of CSS at a time; the token type left at the end of a line is passed back in
 * as the initial token of the next, so comments and rule blocks can span lines.
 */
public class CSSTokenizer extends AbstractTokenizer {

    public static final String Selector = "Selector";
    public static final String Brace = "Brace";
    public static final String PropertyName = "PropertyName";
    public static final String Separator = "Separator";
    public static final String PropertyValue = "PropertyValue";

    // Token types double as indices into the styleNames array.
    private static final int DEFAULT = 0;
    private static final int COMMENT = 1;
    private static final int BLOCK_START_MARKER = 2;
    private static final int BLOCK_END_MARKER = 3;
    private static final int BLOCK = 4;
    private static final int BLOCK_COMMENT = 5;
    private static final int PROPERTY_NAME = 6;
    private static final int COLON_MARKER = 7;
    private static final int PROPERTY_VALUE = 8;
    private static final int SEMICOLON_MARKER = 9;
    /**
     * Must equal the largest type above, since the styleNames array is sized MAX_TOKEN_TYPE + 1.
     */
    private static final int MAX_TOKEN_TYPE = 9;

    private TextScanner s;
    private int token;
    private int pos;


    public CSSTokenizer() {
        super(MAX_TOKEN_TYPE + 1);
        styleNames[DEFAULT] = Selector;
        styleNames[COMMENT] = "Comment";
        styleNames[BLOCK_START_MARKER] = Brace;
        styleNames[BLOCK_END_MARKER] = Brace;
        styleNames[BLOCK] = "NormalText";
        styleNames[BLOCK_COMMENT] = "Comment";
        styleNames[PROPERTY_NAME] = PropertyName;
        styleNames[COLON_MARKER] = Separator;
        styleNames[PROPERTY_VALUE] = PropertyValue;
        styleNames[SEMICOLON_MARKER] = Separator;
    }


    /**
     * Emits the text from the last emitted position up to the scanner position as one token of the
     * current type; nothing is emitted when no characters were scanned.
     */
    private void consumeToken() {
        int pos = s.pos();
        if (pos > this.pos) {
            super.addToken(pos - this.pos, token);
            this.pos = pos;
        }
    }


    /**
     * Synchronized because the scanner and the state of a line are fields of this instance.
     */
    public synchronized TokenSet tokenizeLine(int initialToken, char[] chars, int offset, int length) {
        s = new TextScanner(chars, offset, length);
        token = initialToken;
        // pos counts from the line start, as the scanner does.
        pos = 0;

_text:
        for (int c = s.LA(0); c != -1; c = s.LA(0)) {
            switch (token) {
            // Outside a block, and inside one between properties.
            case DEFAULT:
            case BLOCK:
                // A comment or '}' is checked before the start of a property.
                while (true) {
                    if (c == '/' && s.LA(1) == '*') {
                        consumeToken();
                        // The comment type records whether it opened inside a block, so its end
                        // returns to the same state.
                        token = (token == DEFAULT) ? COMMENT : BLOCK_COMMENT;
                        s.skip(2);
                        continue _text;
                    }
                    else if (c == '}') {
                        consumeToken();
                        token = BLOCK_END_MARKER;
                        // The '}' is skipped but not emitted here; the BLOCK_END_MARKER pass emits
                        // it as a one-character token.
                        s.skip(1);
                        continue _text;
                    }
                    else if (token == DEFAULT && c == '{') {
                        consumeToken();
                        token = BLOCK_START_MARKER;
                        s.skip(1);
                        continue _text;
                    }
                    else if (token == BLOCK && !LexerUtils.isWhitespace(c)) {
                        consumeToken();
                        token = PROPERTY_NAME;
                        continue _text;
                    }
                    s.skip(1);
                    c = s.LA(0);
                    // At the line end the pending text is emitted after the loop, the state
                    // staying DEFAULT or BLOCK.
                    if (c == -1) {
                        break _text;
                    }
                }

            case COMMENT:
            case BLOCK_COMMENT:
                // A comment left open at the end of the line keeps its type as the last token type,
                // so the next line continues the comment.
                while (!(c == '*' && s.LA(1) == '/')) {
                    s.skip(1);
                    c = s.LA(0);
                    if (c == -1) {
                        break _text;
                    }
                }
                // Includes "*/" in the comment token.
                s.skip(2);
                consumeToken();
                token = (token == COMMENT) ? DEFAULT : BLOCK;
                continue _text;

            // The marker states emit their character, or resume after a line break, and move on to
            // the state that follows the marker.
            case BLOCK_START_MARKER:
            case SEMICOLON_MARKER:
                consumeToken();
                token = BLOCK;
                continue _text;

            case BLOCK_END_MARKER:
                consumeToken();
                token = DEFAULT;
                continue _text;

            case COLON_MARKER:
                consumeToken();
                token = PROPERTY_VALUE;
                continue _text;

            case PROPERTY_NAME:
            case PROPERTY_VALUE:
                while (true) {
                    if (c == ';') {
                        consumeToken();
                        token = SEMICOLON_MARKER;
                        s.skip(1);
                        continue _text;
                    }
                    else if (c == '}') {
                        consumeToken();
                        token = BLOCK_END_MARKER;
                        s.skip(1);
                        continue _text;
                    }
                    else if (token == PROPERTY_NAME && c == ':') {
                        consumeToken();
                        token = COLON_MARKER;
                        s.skip(1);
                        continue _text;
                    }
                    else if (token == PROPERTY_VALUE && (c == '"' || c == '\'')) {
                        // Skips to the closing quote on this line, so a ';' or '}' inside the
                        // quotes doesn't end the value.
                        int quote = c;
                        s.skip(1);
                        while (s.LA(0) != quote) {
                            // An unclosed quote ends the line in PROPERTY_VALUE; the next line
                            // doesn't know it was inside quotes.
                            if (s.LA(0) == -1) {
                                break _text;
                            }
                            s.skip(1);
                        }
                    }
                    // After a quoted string this steps over the closing quote.
                    s.skip(1);
                    c = s.LA(0);
                    if (c == -1) {
                        break _text;
                    }
                }

            default:
                // Reached only for a non-empty line whose initialToken is outside 0 to
                // MAX_TOKEN_TYPE.
                throw new IllegalStateException("Illegal token type : " + token);
            }
        }

        // Emits any text left pending at the end of the line under the current state's type.
        consumeToken();
        // Drops the scanner, so the line's array isn't held after the call.
        s = null;
        // An empty line gives an empty set, with no last token type to pass on.
        return getTokens();
    }


    public int getMaxTokenType() {
        return MAX_TOKEN_TYPE;
    }

}
