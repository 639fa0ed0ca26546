package t1;

import android.util.SparseArray;

/**
 * A node of the codepoint tree: one child per next codepoint, and the emoji whose sequence ends
 * here.
 */
public class o_2 {
    private final SparseArray<o_2> children;
    private k data;

    public o_2(int capacity) {
        children = new SparseArray<>(capacity);
    }

    /**
     * Files data under its codepoints from start to end, one level per codepoint, creating the
     * nodes on the way; the node of the last codepoint keeps data.
     */
    public void a(k data, int start, int end) {
        int codepoint = data.codepointAt(start);
        o_2 node = children.get(codepoint);
        if (node == null) {
            node = new o_2(1);
            children.put(codepoint, node);
        }
        if (end > start) {
            node.a(data, start + 1, end);
        } else {
            node.data = data;
        }
    }
}
