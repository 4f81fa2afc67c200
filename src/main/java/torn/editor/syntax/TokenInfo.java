package torn.editor.syntax;

import javax.swing.text.Segment;

/**
 * The current token of a TokenStream; offsets are counted from the start of the stream.
 */
public interface TokenInfo {

    public String getTokenStyle();

    public int getTokenType();

    public int getTokenLength();

    public int getTokenStartOffset();

    /**
     * The end is exclusive: a one-character token at the start runs 0-1.
     */
    public int getTokenEndOffset();

    public String getTokenText();

    /**
     * Copies the token's text into the given segment and returns it.
     */
    public Segment getTokenText(Segment sgmt);

}
