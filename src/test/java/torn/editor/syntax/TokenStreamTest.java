/*
 * Checks that a TokenStream over an HTML tokenizer gives offsets counted from the start of the
 * whole text across lines, and that a segment filled from a token keeps that token's text.
 */
package torn.editor.syntax;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.io.StringReader;

import javax.swing.text.Segment;

import org.junit.Test;

public class TokenStreamTest {

    @Test
    public void readsTheTokensOfAWholeText() throws IOException {
        // Ninety 'x' characters, made by replacing the NULs of a new char array; with its line
        // break the text token spans 3-94, 91 characters.
        String longText = new String(new char[90]).replace('\0', 'x');
        TokenStream stream = new TokenStream(new HTMLTokenizer(), new StringReader("<p>" + longText + "\n<!-- a\nb -->"));
        StringBuilder s = new StringBuilder();
        Segment segment = null;
        // The loop ends when next() gives null.
        for (TokenInfo t = stream.next(); t != null; t = stream.next()) {
            s.append(t.getTokenStartOffset()).append('-').append(t.getTokenEndOffset()).append(' ')
                    .append(t.getTokenStyle()).append('(').append(t.getTokenText()).append(") ");
            // Only that 91-character token is longer than 80, so the segment is filled from it
            // alone.
            if (segment == null && t.getTokenLength() > 80) {
                segment = t.getTokenText(new Segment());
            }
        }
        // The comment opened on the second line ends on the third, and comes out as two Comment
        // tokens, one per line, with the line break kept in the first.
        assertEquals("0-1 TagMarker(<) 1-2 TagName(p) 2-3 TagMarker(>) 3-94 NormalText(" + longText + "\n) "
                + "94-101 Comment(<!-- a\n) 101-106 Comment(b -->) 106-107 NormalText(\n) ", s.toString());
        // The segment is a copy: reading the lines after it left it as it was.
        assertEquals(longText + "\n", segment.toString());
    }

}
