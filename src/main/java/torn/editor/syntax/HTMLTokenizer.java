/*
 * Splits one line of HTML at a time into typed spans for syntax colouring, using a state machine
 * whose state is also the type of the span being built. tokenizeLine starts in the state passed in
 * for the line and walks the characters through a TextScanner. At each boundary it calls
 * consumeToken to emit the pending span under the current type before switching state. Delimiters
 * such as '>' or '=' are skipped before the state changes, so they are emitted under the new type
 * when its case next calls consumeToken. A line that ends inside a comment, tag or quoted value
 * leaves its last span under that type, so a caller that starts the next line from the last
 * token's type resumes there. addCSSSupport wraps an instance so that text inside a style element
 * is flagged with bit 0x10 and handed to a CSS tokenizer.
 */
package torn.editor.syntax;

import torn.editor.common.SegmentUtilities;

public class HTMLTokenizer extends AbstractTokenizer {

    /**
     * Public style names that callers share; the constructor maps several of the internal token
     * types below onto each of these.
     */
    public static final String Entity = "Entity";
    public static final String AttributeName = "AttributeName";
    public static final String AttributeEquals = "AttributeEquals";
    public static final String AttributeValue = "AttributeValue";
    public static final String TagMarker = "TagMarker";
    public static final String TagName = "TagName";
    public static final String CharacterReference = "CharacterReference";
    
    // Token types double as indices into the styleNames array.
    private static final int DEFAULT = 0;
    private static final int COMMENT = 1;

    /**
     * The three marker types differ only as lexer states and all share the TagMarker style; a line
     * starting in the open or close start marker resumes in INSIDE_OPEN_TAG_1 or
     * INSIDE_CLOSE_TAG_1 respectively.
     */
    private static final int OPEN_TAG_START_MARKER = 2;
    private static final int CLOSE_TAG_START_MARKER = 3;
    private static final int TAG_END_MARKER = 4;
    /**
     * INSIDE_OPEN_TAG_1 and INSIDE_CLOSE_TAG_1 hold whitespace before a tag name, and INSIDE_TAG_2
     * holds whitespace between attributes; all three render as NormalText.
     */
    private static final int INSIDE_OPEN_TAG_1 = 5;
    private static final int INSIDE_CLOSE_TAG_1 = 6;
    private static final int INSIDE_TAG_2 = 7;
    private static final int TAG_NAME = 8;
    private static final int ENTITY = 9;
    private static final int ATTRIBUTE_NAME = 10;
    private static final int ATTRIBUTE_EQUALS = 11;
    private static final int ATTRIBUTE_VALUE = 12;
    /**
     * Values opened with a double quote (13) or a single quote (14); each ends at its own quote
     * character, at '>' or at "->".
     */
    private static final int ATTRIBUTE_VALUE_LITERAL_1 = 13;
    private static final int ATTRIBUTE_VALUE_LITERAL_2 = 14;
    private static final int CHARACTER_REFERENCE = 15;
    /**
     * Highest type this tokenizer emits; addCSSSupport relies on every type fitting in the low
     * four bits (0 to 15), which leaves bit 0x10 free as a flag.
     */
    private static final int MAX_TOKEN_TYPE = 15;

    /**
     * Scanner over the line being tokenized; set at the start of tokenizeLine and cleared at its
     * end.
     */
    private TextScanner s;
    /**
     * Current state, which is also the type the pending span will be emitted with.
     */
    private int token;
    /**
     * Scanner position where the pending, not yet emitted span begins; reset to 0 for each line.
     */
    private int pos;
    
    
    public HTMLTokenizer() {
        // Sixteen slots, one for each type from 0 to MAX_TOKEN_TYPE.
        super(MAX_TOKEN_TYPE + 1);
        styleNames[DEFAULT] = "NormalText";
        styleNames[COMMENT] = "Comment";
        styleNames[OPEN_TAG_START_MARKER] = TagMarker;
        styleNames[CLOSE_TAG_START_MARKER] = TagMarker;
        styleNames[TAG_END_MARKER] = TagMarker;
        styleNames[INSIDE_OPEN_TAG_1] = "NormalText";
        styleNames[INSIDE_CLOSE_TAG_1] = "NormalText";
        styleNames[INSIDE_TAG_2] = "NormalText";
        styleNames[TAG_NAME] = TagName;
        styleNames[ENTITY] = Entity;
        styleNames[ATTRIBUTE_NAME] = AttributeName;
        styleNames[ATTRIBUTE_EQUALS] = AttributeEquals;
        styleNames[ATTRIBUTE_VALUE] = AttributeValue;
        styleNames[ATTRIBUTE_VALUE_LITERAL_1] = AttributeValue;
        styleNames[ATTRIBUTE_VALUE_LITERAL_2] = AttributeValue;
        styleNames[CHARACTER_REFERENCE] = CharacterReference;
    }


    /**
     * Emits the characters from pos up to the scanner position as one token of the current type,
     * then moves pos forward; an empty span adds nothing, so calling it twice in a row adds only
     * one token and zero-length tokens never appear.
     */
    private void consumeToken() {
        int pos = s.pos();
        if (pos > this.pos) {
            super.addToken(pos - this.pos, token);
            this.pos = pos;
        }
    }


    /**
     * Skips a run of whitespace and emits it under tokenType without touching token, so the
     * caller's state survives; the caller must emit its pending span first, or that text would be
     * merged into the whitespace token. If nothing is skipped, no token is added.
     */
    private void swallowWhitespace(int tokenType) {
        boolean swallowedSomething = false;
        while (LexerUtils.isWhitespace(s.LA(0))) {
            s.skip(1);
            swallowedSomething = true;
        }
        if (swallowedSomething) {
            int pos = s.pos();
            if (pos > this.pos) {
                super.addToken(pos - this.pos, tokenType);
                this.pos = pos;
            }
        }
    }


    /**
     * Synchronized because s, token and pos are instance fields used by every call on this
     * tokenizer. On a non-empty line, an initialToken outside 0 to 15 reaches the default case and
     * throws IllegalStateException.
     */
    public synchronized TokenSet tokenizeLine(int initialToken, char[] chars, int offset, int length) {
        s = new TextScanner(chars, offset, length);
        token = initialToken;
        pos = 0;

// Each case either continues this loop with a new state or breaks out at the end of the line; none
// falls through to the next case, because every inner loop leaves only by continue _text or break
// _text.
_text:
        for (int c = s.LA(0); c != -1; c = s.LA(0)) {
            switch (token) {
            case DEFAULT:
                while (true) {
                    switch (c) {
                    // A '<' always starts markup, and the text pending before it is emitted as
                    // DEFAULT first.
                    case '<':
                        int nextChar = s.LA(1);
                        if (nextChar == '!' && s.LA(2) == '-' && s.LA(3) == '-') {
                            // Start a comment.
                            consumeToken();
                            token = COMMENT;
                            // The four characters of "<!--" become the start of the COMMENT span.
                            s.skip(4);
                            continue _text;
                        }
                        else if (nextChar == '/') {
                            // Close tag.
                            consumeToken();
                            token = CLOSE_TAG_START_MARKER;
                            // "</" is emitted at once as a two-character close-tag marker.
                            s.skip(2);
                            consumeToken();
                            token = INSIDE_CLOSE_TAG_1;
                            continue _text;
                        }
                        else {
                            // Open tag.
                            consumeToken();
                            token = OPEN_TAG_START_MARKER;
                            s.skip(1);
                            consumeToken();
                            token = INSIDE_OPEN_TAG_1;
                            continue _text;
                        }
                    // Looks ahead from the '&' without moving the scanner; l ends as the offset of
                    // the first character that stopped the scan, and that character must be ';'
                    // for a match.
                    case '&':
                        // DEFAULT means no valid reference was found.
                        int newToken = DEFAULT;
                        int l = 1;
                        int c2 = s.LA(l);
                        if (c2 == '#') {
                            c2 = s.LA(++l);
                            if (c2 == 'x' || c2 == 'X') {
                                c2 = s.LA(++l);
                                while (LexerUtils.isHexDigit(c2)) {
                                    c2 = s.LA(++l);
                                }
                                // l counts '&', '#', 'x' and digits, so l > 3 requires at least
                                // one hex digit, as in "&#x41;" where l is 5 at the ';'.
                                if (l > 3 && s.LA(l) == ';') {
                                    newToken = CHARACTER_REFERENCE;
                                }
                            }
                            else {
                                while (LexerUtils.isDecimalDigit(c2)) {
                                    c2 = s.LA(++l);
                                }
                                // l > 2 requires at least one decimal digit after "&#", as in
                                // "&#65;" where l is 4 at the ';'.
                                if (l > 2 && s.LA(l) == ';') {
                                    newToken = CHARACTER_REFERENCE;
                                }
                            }
                        }
                        else {
                            // Parse entity reference.
                            while (Character.isLetterOrDigit(c2)) {
                                c2 = s.LA(++l);
                            }
                            // For "&amp;", letters carry l from 1 to 4, where the ';' sits, so l >
                            // 1 holds and the entity spans l + 1 = 5 characters.
                            if (l > 1 && s.LA(l) == ';') {
                                newToken = ENTITY;
                            }
                        }
                        // The reference, including its ';', becomes a token of its own, l + 1
                        // characters long, between DEFAULT spans.
                        if (newToken != DEFAULT) {
                            consumeToken();
                            token = newToken;
                            s.skip(l + 1);
                            consumeToken();
                            token = DEFAULT;
                            continue _text;
                        }
                        else {
                            // Bad reference. Keep scanning.
                            s.skip(1);    // skip the '&'.
                            // Only the '&' is passed over and nothing is emitted, so the '&' and
                            // the text around it stay in one DEFAULT span while the following
                            // characters are scanned again as plain text.
                            token = DEFAULT;
                            continue _text;
                        }
                    default:
                        // Ordinary text extends the pending DEFAULT span; at the end of the line,
                        // the final consumeToken after the loop emits it.
                        s.skip(1);
                        c = s.LA(0);
                        if (c == -1) {
                            break _text;
                        }
                    }
                }

            case COMMENT:
                // The span keeps the opening "<!--", or on a continued line starts at the line
                // start, and ends only after a full "-->", which is included in it.
                while (!(c == '-' && s.LA(1) == '-' && s.LA(2) == '>')) {
                    s.skip(1);
                    c = s.LA(0);
                    // A line without "-->" ends still in COMMENT, so the rest of the line is
                    // emitted as comment and the next line can resume in it.
                    if (c == -1) {
                        break _text;
                    }
                }
                s.skip(3);
                consumeToken();
                token = DEFAULT;
                continue _text;

            // This case and the next are reached only as a line's starting state, because DEFAULT
            // emits these markers and moves on in the same step; nothing is pending yet, so
            // consumeToken adds nothing.
            case OPEN_TAG_START_MARKER:
                consumeToken();
                token = INSIDE_OPEN_TAG_1;
                continue _text;

            case CLOSE_TAG_START_MARKER:
                consumeToken();
                token = INSIDE_CLOSE_TAG_1;
                continue _text;

            // The '>' or "/>" skipped by the state that set TAG_END_MARKER is pending now and is
            // emitted here as the marker; at the start of a line nothing is pending.
            case TAG_END_MARKER:
                consumeToken();
                token = DEFAULT;
                continue _text;

            case INSIDE_OPEN_TAG_1:
            case INSIDE_CLOSE_TAG_1:
                // Skip any whitespace before starting the tag name.
                while (true) {
                    // Whitespace after "<" or "</" stays pending in this state and is emitted
                    // under it once a name, '>' or "/>" appears; "<>" gives a tag with no name.
                    if (c == '>') {
                        consumeToken();
                        token = TAG_END_MARKER;
                        s.skip(1);
                        continue _text;
                    }
                    else if (c == '/' && s.LA(1) == '>') {
                        consumeToken();
                        token = TAG_END_MARKER;
                        s.skip(2);
                        continue _text;
                    }
                    else if (!LexerUtils.isWhitespace(c)) {
                        // The first non-whitespace character is not skipped, so it begins the
                        // TAG_NAME span.
                        consumeToken();
                        token = TAG_NAME;
                        continue _text;
                    }
                    else {
                        s.skip(1);
                        c = s.LA(0);
                        if (c == -1) {
                            break _text;
                        }
                    }
                }

            // A tag name takes every character up to whitespace, '>' or "/>", so "<br/>" gives the
            // name "br" and the marker "/>".
            case TAG_NAME:
                while (true) {
                    if (c == '/' && s.LA(1) == '>') {
                        consumeToken();
                        token = TAG_END_MARKER;
                        s.skip(2);
                        continue _text;
                    }
                    else if (c == '>') {
                        consumeToken();
                        token = TAG_END_MARKER;
                        s.skip(1);
                        continue _text;
                    }
                    else if (LexerUtils.isWhitespace(c)) {
                        // The whitespace itself is not skipped here; INSIDE_TAG_2 collects it as
                        // the gap before the first attribute.
                        consumeToken();
                        token = INSIDE_TAG_2;
                        continue _text;
                    }
                    else {
                        s.skip(1);
                        c = s.LA(0);
                        if (c == -1) {
                            break _text;
                        }
                    }
                }

            case INSIDE_TAG_2:
                // Gap between attributes: whitespace builds up under INSIDE_TAG_2 until an
                // attribute name or the end of the tag starts.
                while (true) {
                    if (c == '>') {
                        consumeToken();
                        token = TAG_END_MARKER;
                        s.skip(1);
                        continue _text;
                    }
                    else if (c == '/' && s.LA(1) == '>') {
                        consumeToken();
                        token = TAG_END_MARKER;
                        s.skip(2);
                        continue _text;
                    }
                    else if (!LexerUtils.isWhitespace(c)) {
                        consumeToken();
                        token = ATTRIBUTE_NAME;
                        continue _text;
                    }
                    else {
                        s.skip(1);
                        c = s.LA(0);
                        if (c == -1) {
                            break _text;
                        }
                    }
                }

            // Entity and character reference tokens are closed as soon as they are scanned, so
            // these states only return to DEFAULT.
            case ENTITY:
            case CHARACTER_REFERENCE:
                token = DEFAULT;
                continue _text;

            // Attribute names end at '=', whitespace, '>' or "/>"; the '=' is skipped so that
            // ATTRIBUTE_EQUALS emits it.
            case ATTRIBUTE_NAME:
                while (true) {
                    if (c == '/' && s.LA(1) == '>') {
                        consumeToken();
                        token = TAG_END_MARKER;
                        s.skip(2);
                        continue _text;
                    }
                    else if (c == '>') {
                        consumeToken();
                        token = TAG_END_MARKER;
                        s.skip(1);
                        continue _text;
                    }
                    else if (c == '=') {
                        consumeToken();
                        token = ATTRIBUTE_EQUALS;
                        s.skip(1);
                        continue _text;
                    }
                    else if (LexerUtils.isWhitespace(c)) {
                        // For "a = b", "a" is emitted, the blank goes out as INSIDE_TAG_2, and the
                        // '=' is taken as ATTRIBUTE_EQUALS; without a following '=', token stays
                        // ATTRIBUTE_NAME, so the next word is read as a new attribute name.
                        consumeToken();
                        swallowWhitespace(INSIDE_TAG_2);
                        if (s.LA(0) == '=') {
                            token = ATTRIBUTE_EQUALS;
                            s.skip(1);
                        }
                        continue _text;
                    }
                    else {
                        s.skip(1);
                    }
                    // Refreshes c for the next pass, because only the last branch has skipped a
                    // character.
                    c = s.LA(0);
                    if (c == -1) {
                        break _text;
                    }
                }

            case ATTRIBUTE_EQUALS:
                // Emits the pending '=', then any blanks as INSIDE_TAG_2, and picks the form of
                // the value from the next character; an opening quote is skipped, so it becomes
                // the first character of the literal span.
                consumeToken();
                swallowWhitespace(INSIDE_TAG_2);
                c = s.LA(0);
                switch (c) {
                case '"':
                    token = ATTRIBUTE_VALUE_LITERAL_1;
                    s.skip(1);
                    continue _text;
                case '\'':
                    token = ATTRIBUTE_VALUE_LITERAL_2;
                    s.skip(1);
                    continue _text;
                default:
                    // An unquoted value, or the end of the line, in which case the loop ends and
                    // no value token is added.
                    token = ATTRIBUTE_VALUE;
                    continue _text;
                }

            case ATTRIBUTE_VALUE:
                // An unquoted value ends at whitespace, '>' or "/>"; for x=1> the value "1" is
                // emitted and the '>' becomes the marker.
                while (true) {
                    if (c == '/' && s.LA(1) == '>') {
                        consumeToken();
                        token = TAG_END_MARKER;
                        s.skip(2);
                        continue _text;
                    }
                    else if (c == '>') {
                        consumeToken();
                        token = TAG_END_MARKER;
                        s.skip(1);
                        continue _text;
                    }
                    else if (LexerUtils.isWhitespace(c)) {
                        consumeToken();
                        token = INSIDE_TAG_2;
                        continue _text;
                    }
                    else {
                        s.skip(1);
                        c = s.LA(0);
                        if (c == -1) {
                            break _text;
                        }
                    }
                }

            case ATTRIBUTE_VALUE_LITERAL_1:
                while (true) {
                    // The closing quote is skipped before consumeToken so it stays in the value
                    // span; a value written "a b" with its quotes becomes one token of 5
                    // characters.
                    if (s.LA(0) == '"') {
                        s.skip(1);
                        consumeToken();
                        token = INSIDE_TAG_2;
                        continue _text;
                    }
                    else if (s.LA(0) == '>') {
                        consumeToken();
                        token = TAG_END_MARKER;
                        s.skip(1);
                        continue _text;
                    }
                    else if (s.LA(0) == '-' && s.LA(1) == '>') {
                        consumeToken();
                        token = TAG_END_MARKER;
                        s.skip(2);
                        continue _text;
                    }
                    else {
                        s.skip(1);
                        c = s.LA(0);
                        // An unclosed quote carries the value to the next line in this same state.
                        if (c == -1) {
                            break _text;
                        }
                    }
                }
            
            // Same as the double-quoted case, but for values opened and closed with a single
            // quote.
            case ATTRIBUTE_VALUE_LITERAL_2:
                while (true) {
                    if (s.LA(0) == '\'') {
                        s.skip(1);
                        consumeToken();
                        token = INSIDE_TAG_2;
                        continue _text;
                    }
                    else if (s.LA(0) == '>') {
                        consumeToken();
                        token = TAG_END_MARKER;
                        s.skip(1);
                        continue _text;
                    }
                    else if (s.LA(0) == '-' && s.LA(1) == '>') {
                        consumeToken();
                        token = TAG_END_MARKER;
                        s.skip(2);
                        continue _text;
                    }
                    else {
                        s.skip(1);
                        c = s.LA(0);
                        if (c == -1) {
                            break _text;
                        }
                    }
                }

            default:
                // Reached only for an initial token outside 0 to 15.
                throw new IllegalStateException("Illegal token type : " + token);
            }
        }

        // Emits whatever is still pending under the current state; this is how a comment, tag or
        // quoted value left open at the end of the line gets its type.
        consumeToken();
        // Drops the scanner so that the line's char array is not referenced between calls.
        s = null;
        return getTokens();
    }


    public int getMaxTokenType() {
        return MAX_TOKEN_TYPE;
    }

    /**
     * Tries to create a tokenizer that supports embedding CSS style text inside &lt;style&gt; elements.
     * A "magic" token type is used (0x10) to identify the style-as-css parts of the token set.
     */
    public static Tokenizer addCSSSupport(final HTMLTokenizer htmlTokenizer, final CSSTokenizer cssTokenizer) {

        // Runs the HTML tokenizer and, for lines that may touch a style element, copies its tokens
        // while OR-ing 0x10 into each type that lies inside one, giving types up to 31.
        Tokenizer styleMarkingTokenizer = new Tokenizer() {
            // Reused output buffer; it is guarded by synchronizing on itself and copied before
            // return, because the next call clears it.
            final DefaultTokenSet tokens = new DefaultTokenSet();

            // A cheap check on whether a line needs rewriting: true if the line starts inside a
            // style element or contains an opening tag named "style" in any letter case; otherwise
            // the HTML token set is returned unchanged.
            boolean shouldAdjust(int initialToken, char[] chars, int offset, TokenSet tokenSet) {
                // If we are starting inside a style-as-css token type we definitely need an adjustment.
                if (initialToken >= 0x10) {
                    return true;
                }
                else {
                    // Worst case scenario: need to check actual text to decide.
                    int prev = initialToken;
                    for (int i=0, count=tokenSet.getTokenCount(); i<count; i++) {
                        int style = tokenSet.getTokenType(i);
                        // Accepting INSIDE_OPEN_TAG_1 as the previous type catches names after
                        // blanks, as in "< style>", and starting prev at initialToken catches a
                        // name at the start of a line whose previous line ended with "<".
                        if (style == HTMLTokenizer.TAG_NAME && (prev == HTMLTokenizer.OPEN_TAG_START_MARKER || prev == HTMLTokenizer.INSIDE_OPEN_TAG_1)) {
                            int textOffset = offset + tokenSet.getTokenStartOffset(i);
                            if (SegmentUtilities.equalsIgnoreCase(chars, textOffset, tokenSet.getTokenLength(i), "style")) {
                                // The contents of the <style> tag will be css, so make a note of this.
                                // This assumes the HTML is valid, and closing </style> exists.
                                return true;
                            }
                        }
                        prev = style;
                    }
                    return false;
                }
            }

            public TokenSet tokenizeLine(int initialToken, char[] chars, int offset, int length) {
                // The HTML tokenizer knows only types 0 to 15, so the style flag is masked off
                // first.
                TokenSet tokenSet = htmlTokenizer.tokenizeLine(initialToken & 0xf, chars, offset, length);
                if (!shouldAdjust(initialToken, chars, offset, tokenSet)) {
                    return tokenSet;
                }
                synchronized (tokens) {
                    // insideStyle is updated before each token is added, so the opening tag's
                    // "style" name and everything after it, up to the closing tag's name, are
                    // flagged. For "<style>a</style>" the types come out as 2, 24, 20, 16, 19, 8,
                    // 4.
                    boolean insideStyle = initialToken >= 0x10;
                    // prev holds unflagged HTML types, so the tag checks compare against the plain
                    // constants.
                    int prev = initialToken & 0xf;
                    tokens.clear();
                    for (int i=0, count=tokenSet.getTokenCount(); i<count; i++) {
                        int len = tokenSet.getTokenLength(i);
                        int style = tokenSet.getTokenType(i);
                        if (insideStyle) {
                            if (style == HTMLTokenizer.TAG_NAME && (prev == HTMLTokenizer.CLOSE_TAG_START_MARKER || prev == HTMLTokenizer.INSIDE_CLOSE_TAG_1)) {
                                int textOffset = offset + tokenSet.getTokenStartOffset(i);
                                if (SegmentUtilities.equalsIgnoreCase(chars, textOffset, len, "style")) {
                                    insideStyle = false;
                                }
                            }
                        }
                        else {
                            if (style == HTMLTokenizer.TAG_NAME && (prev == HTMLTokenizer.OPEN_TAG_START_MARKER || prev == HTMLTokenizer.INSIDE_OPEN_TAG_1)) {
                                int textOffset = offset + tokenSet.getTokenStartOffset(i);
                                if (SegmentUtilities.equalsIgnoreCase(chars, textOffset, len, "style")) {
                                    insideStyle = true;
                                }
                            }
                        }
                        prev = style;
                        tokens.addToken(len, insideStyle ? style | 0x10 : style);
                    }
                    return tokens.copy();
                }
            }

            public String getStyleName(int tokenType) {
                // Flagged types reuse the style name of their HTML type; for example 24 becomes 8,
                // which maps to TagName.
                return htmlTokenizer.getStyleName(tokenType & 0xf);
            }

            // Five bits: HTML types 0 to 15 plus their flagged forms 16 to 31.
            public int getMaxTokenType() { return 0x1f; }
        };

        // Marked text, entities and character references are handed to the CSS tokenizer.
        return new CompoundTokenizer(styleMarkingTokenizer, Math.max(styleMarkingTokenizer.getMaxTokenType(), cssTokenizer.getMaxTokenType())) {
            // Flagged plain text, entities and character references are types 16, 25 and 31; every
            // other type gets null.
            protected Tokenizer getSubTokenizerForTokenType(int tokenType) {
                switch (tokenType) {
                case DEFAULT | 0x10:
                case ENTITY | 0x10:
                case CHARACTER_REFERENCE | 0x10:
                    return cssTokenizer;
                default:
                    return null;
                }
            }
        };
    }
    
}
