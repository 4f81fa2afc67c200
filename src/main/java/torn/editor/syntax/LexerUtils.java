package torn.editor.syntax;

/**
 * Character classes shared by the tokenizers; each is false for -1, the end of the line.
 */
class LexerUtils {

    static boolean isWhitespace(int c) {
        // Only ASCII whitespace counts; a non-breaking space, for one, does not.
        return c == ' ' || c == '\t' || c == '\n' || c == '\r' || c == '\f';
    }


    static boolean isHexDigit(int c) {
        return isDecimalDigit(c) || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F');
    }


    static boolean isDecimalDigit(int c) {
        return c >= '0' && c <= '9';
    }

}
