package torn.editor.common;

public class SegmentUtilities {

    /**
     * Returns true when chars[offset, offset + length) is s, case aside.
     */
    public static boolean equalsIgnoreCase(char[] chars, int offset, int length, String s) {
        // A range outside chars makes the String constructor throw.
        return new String(chars, offset, length).equalsIgnoreCase(s);
    }

}
