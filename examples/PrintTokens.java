/*
 * Picks a tokenizer by the file's extension, reads the whole file through a TokenStream and prints
 * every token it gives until next() returns null.
 */
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

import torn.editor.syntax.CSSTokenizer;
import torn.editor.syntax.HTMLTokenizer;
import torn.editor.syntax.TokenInfo;
import torn.editor.syntax.TokenStream;
import torn.editor.syntax.Tokenizer;

/**
 * Prints the tokens of an HTML or CSS file, one a line: start and end offsets, style name and text.
 */
public class PrintTokens {

    public static void main(String[] args) throws IOException {
        if (args.length == 0) {
            System.err.println("usage: java -cp target/classes examples/PrintTokens.java FILE");
            // Status 2 marks a usage error; without the exit, args[0] below would throw.
            System.exit(2);
        }
        // Any name not ending in ".css" is read as HTML, and the added CSS tokenizer gives style
        // element content its CSS styles.
        Tokenizer tokenizer = args[0].endsWith(".css")
                ? new CSSTokenizer()
                : HTMLTokenizer.addCSSSupport(new HTMLTokenizer(), new CSSTokenizer());
        try (Reader in = new FileReader(args[0])) {
            TokenStream tokens = new TokenStream(tokenizer, in);
            for (TokenInfo t = tokens.next(); t != null; t = tokens.next()) {
                // Line breaks in the token text are escaped, so each token stays on one output
                // line.
                System.out.println(t.getTokenStartOffset() + "-" + t.getTokenEndOffset() + " "
                        + t.getTokenStyle() + " " + t.getTokenText().replace("\n", "\\n"));
            }
        }
    }
}
