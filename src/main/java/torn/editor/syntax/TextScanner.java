package torn.editor.syntax;

/**
 * Reads the characters of one line, looking ahead from the current position.
 */
class TextScanner {

    private final char[] chars;
    private final int offset;
    private final int length;
    private int pos = 0;


    TextScanner(char[] chars, int offset, int length) {
        this.chars = chars;
        this.offset = offset;
        this.length = length;
    }


    /**
     * Returns the character i places after the current position, or -1 past the end of the line.
     */
    int LA(int i) {
        int p = pos + i;
        // Never reads past offset + length, even when chars goes on beyond.
        return p < length ? chars[offset + p] : -1;
    }


    void skip(int n) {
        // Unchecked; after skipping past the end, LA gives -1.
        pos += n;
    }


    /**
     * The current position, counted from the start of the line.
     */
    int pos() {
        return pos;
    }

}
