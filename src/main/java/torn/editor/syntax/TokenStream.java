package torn.editor.syntax;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import javax.swing.text.Segment;

/**
 * Utility class that iterates over the source of a Tokenizer.
 */
public class TokenStream {

    private final Segment text = new Segment(new char[80], 0, 0);
    private final Tokenizer tokenizer;
    private final Reader in;

    private TokenSet tokens = null;
    private int lastTokenType = 0;
    private int curOffset = 0;
    private int curToken;


    public TokenStream(Tokenizer tokenizer, InputStream in) {
        this(tokenizer, new InputStreamReader(in));
    }


    public TokenStream(Tokenizer tokenizer, Reader in) {
        this.tokenizer = tokenizer;
        this.in = in;
    }


    private final TokenInfo tokenInfo = new TokenInfo() {
        public String getTokenStyle() {
            // These accessors read the current line's token set and are only valid between calls
            // to next.
            return tokenizer.getStyleName(tokens.getTokenType(curToken));
        }

        public int getTokenType() {
            return tokens.getTokenType(curToken);
        }

        public int getTokenLength() {
            return tokens.getTokenLength(curToken);
        }

        public int getTokenStartOffset() {
            // curOffset is the stream offset of the current line, so this turns the line-relative
            // offset into a stream offset.
            return curOffset + tokens.getTokenStartOffset(curToken);
        }

        public int getTokenEndOffset() {
            return curOffset + tokens.getTokenEndOffset(curToken);
        }

        public String getTokenText() {
            // The text buffer always starts at offset 0 (nextLine resets it), so token offsets
            // index it directly.
            return new String(text.array, tokens.getTokenStartOffset(curToken), tokens.getTokenLength(curToken));
        }

        public Segment getTokenText(Segment sgmt) {
            int offset = tokens.getTokenStartOffset(curToken);
            int length = tokens.getTokenEndOffset(curToken) - offset;
            // Copies the characters so the segment stays valid after the buffer is refilled or
            // replaced.
            char[] array = new char[length];
            System.arraycopy(text.array, offset, array, 0, length);
            sgmt.array = array;
            sgmt.offset = 0;
            sgmt.count = length;
            return sgmt;
        }
    };

    /**
     * If not at the end of the token set, advances to the next token of the
     * current line and returns the token info.
     *
     * If at the end of the token set, the next line is taken from the stream,
     * and a new token set retrieved from the Tokenizer. The first token information
     * is returned and the line offset is set accordingly.
     *
     * If there are no more lines to be read, null is returned.
     *@return null if no more tokens in the stream
     */
    public TokenInfo next() throws IOException {
        // tokens is null before the first call; otherwise this advances to the next token and
        // loads a new line once the current one is used up.
        if (tokens == null || ++curToken == tokens.getTokenCount()) {
            if (nextLine()) {
                tokens = tokenizer.tokenizeLine(lastTokenType, text.array, text.offset, text.count);
                // The last token type of this line becomes the initial state for the next line,
                // which carries multi-line constructs across lines.
                lastTokenType = tokens.getTokenType(tokens.getTokenCount() - 1);
                curToken = 0;
            }
            else {
                return null;
            }
        }
        return tokenInfo;
    }


    /**
     *@see #text
     */
    private boolean nextLine() throws IOException {
        // Moves the line offset past the previous line's text, including its newline.
        curOffset += text.count;
        int c;
        text.offset = 0;
        text.count = 0;
        int space = text.array.length;
readLine:
        do {
            // Fill the array with text up to a line end character.
            switch (c = in.read()) {
            case '\n':
            // '\r' and '\n' each end a line, so "\r\n" gives an extra empty line; the terminator
            // is always stored as '\n'.
            case '\r':
                text.array[text.count++] = '\n';
                break readLine;

            case -1:
                if (text.count == 0) {
                    // Nothing left to read.
                    return false;
                }
                // A last line with no terminator still gets a '\n', so every line ends the same
                // way.
                text.array[text.count++] = '\n';
                break readLine;

            default:
                text.array[text.count++] = (char) c;
                // The buffer doubles when full, so there is always room for the newline that is
                // added last; for example, 80 chars grow to 160.
                if (--space == 0) {
                    // Reached the end of the buffer - need to resize the array.
                    space = text.array.length;
                    char[] tmp = new char[2 * space];
                    System.arraycopy(text.array, 0, tmp, 0, text.array.length);
                    text.array = tmp;
                }
            }
        } while (true);
        return true;
    }
}
