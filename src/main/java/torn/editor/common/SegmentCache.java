package torn.editor.common;

import javax.swing.text.Segment;

/**
 * A small shared pool of segments, so that text can be read without a new segment every time.
 */
public class SegmentCache {

    private static final Segment[] segments = new Segment[8];
    private static int count = 0;


    /**
     * Pops the last released segment, or makes a new one when the pool is empty.
     */
    public static synchronized Segment getSegment() {
        if (count == 0) {
            return new Segment();
        }
        Segment segment = segments[--count];
        // Clears the slot, so the pool holds no reference to a segment in use.
        segments[count] = null;
        return segment;
    }


    /**
     * Gives a segment back to the pool; it is dropped when the pool is full.
     */
    public static synchronized void releaseSegment(Segment segment) {
        if (count < segments.length) {
            segments[count++] = segment;
        }
    }

}
