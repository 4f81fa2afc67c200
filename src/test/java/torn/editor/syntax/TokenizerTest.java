/*
 * Checks the HTML, CSS and HTML-with-CSS tokenizers by comparing each token's style name and text
 * with an expected string. The multi-line cases check that a line's last token type carries open
 * comments, tags, rule blocks and embedded CSS over into the next line.
 */
package torn.editor.syntax;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TokenizerTest {

    /**
     * Tokenizes the lines one after another, each one handed in inside a larger array and started
     * from the last token type of the line before, and gives every token as Style(text), the lines
     * apart by "|".
     */
    private static String tokenize(Tokenizer tokenizer, String... lines) {
        TokenSet[] sets = new TokenSet[lines.length];
        int initialToken = 0;
        for (int i=0; i<lines.length; i++) {
            // The "##" before and "#" after each line mean a tokenizer that read from index 0 or
            // past length would put '#' into a token and fail the comparison.
            sets[i] = tokenizer.tokenizeLine(initialToken, ("##" + lines[i] + "#").toCharArray(), 2, lines[i].length());
            // This needs every line to give at least one token, so none of the tests uses an empty
            // line.
            initialToken = sets[i].getTokenType(sets[i].getTokenCount() - 1);
        }
        // Read only now: a set must not change while the lines after it are tokenized.
        StringBuilder s = new StringBuilder();
        for (int i=0; i<lines.length; i++) {
            s.append(i > 0 ? "| " : "");
            for (int t=0; t<sets[i].getTokenCount(); t++) {
                s.append(tokenizer.getStyleName(sets[i].getTokenType(t))).append('(')
                        .append(lines[i], sets[i].getTokenStartOffset(t), sets[i].getTokenEndOffset(t)).append(") ");
            }
        }
        return s.toString();
    }


    @Test
    public void htmlLine() {
        // A bare "& " stays NormalText, while &amp;, &#65; and &#x41; become tokens of their own;
        // the unquoted z is still an AttributeValue.
        assertEquals("TagMarker(<) TagName(a) NormalText( ) AttributeName(href) AttributeEquals(=) AttributeValue(\"x\") "
                + "NormalText( ) AttributeName(title) AttributeEquals(=) AttributeValue('y') NormalText( ) "
                + "AttributeName(id) AttributeEquals(=) AttributeValue(z) TagMarker(>) NormalText(Hi ) Entity(&amp;) "
                + "NormalText( ) CharacterReference(&#65;) NormalText( ) CharacterReference(&#x41;) NormalText( & b) "
                + "TagMarker(</) TagName(a) TagMarker(>) ",
                tokenize(new HTMLTokenizer(), "<a href=\"x\" title='y' id=z>Hi &amp; &#65; &#x41; & b</a>"));
    }


    @Test
    public void htmlGoesOnOverLineEnds() {
        // The second line ends inside the p tag, so the third starts with an attribute name rather
        // than text.
        assertEquals("NormalText(a ) Comment(<!-- b) | Comment(c -->) NormalText( ) TagMarker(<) TagName(p) NormalText( ) "
                + "| AttributeName(class) AttributeEquals(=) AttributeValue(x) TagMarker(>) NormalText(x ) "
                + "CharacterReference(&#65;) | NormalText(y) ",
                tokenize(new HTMLTokenizer(), "a <!-- b", "c --> <p ", "class=x>x &#65;", "y"));
    }


    @Test
    public void cssGoesOnOverLineEnds() {
        // The quoted 'a;}b' stays one PropertyValue. Line five ends on the colon, so line six
        // resumes as a value, and the closing Brace sends " a" back to Selector.
        assertEquals("Comment(/* a) | Comment(b */) Selector( h1, p ) Brace({) "
                + "| NormalText(  ) PropertyName(color) Separator(:) PropertyValue( red) Separator(;) NormalText( ) "
                + "PropertyName(font) Separator(:) PropertyValue( 'a;}b') Separator(;) | NormalText(  ) Comment(/* c) "
                + "| Comment(d */) NormalText( ) PropertyName(margin) Separator(:) | PropertyValue( 0 ) Brace(}) "
                + "| Selector( a) ",
                tokenize(new CSSTokenizer(), "/* a", "b */ h1, p {", "  color: red; font: 'a;}b';", "  /* c",
                        "d */ margin:", " 0 }", " a"));
    }


    @Test
    public void htmlWithCSSInsideStyle() {
        // Text inside style tags is tokenized as CSS; the tag name matches case aside, as STYLE
        // and style show.
        Tokenizer tokenizer = HTMLTokenizer.addCSSSupport(new HTMLTokenizer(), new CSSTokenizer());
        assertEquals("TagMarker(<) TagName(STYLE) TagMarker(>) Selector(h1 ) Brace({) NormalText( ) PropertyName(color) "
                + "Separator(:) PropertyValue( red) Separator(;) | NormalText(  ) Comment(/* x) "
                + "| Comment(y */) NormalText( ) Brace(}) "
                + "| TagMarker(</) TagName(style) TagMarker(>) TagMarker(<) TagName(b) TagMarker(>) Entity(&amp;) ",
                tokenize(tokenizer, "<STYLE>h1 { color: red;", "  /* x", "y */ }", "</style><b>&amp;"));
        // On a single line the CSS run ends at "</style>", and HTML text resumes after the tag.
        assertEquals("TagMarker(<) TagName(style) TagMarker(>) Selector(p) Brace({) Brace(}) "
                + "TagMarker(</) TagName(style) TagMarker(>) NormalText(x) ",
                tokenize(tokenizer, "<style>p{}</style>x"));
    }

}
