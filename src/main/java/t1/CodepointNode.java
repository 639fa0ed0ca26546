package t1;

import android.util.SparseArray;

/**
 * A node of the codepoint tree: one child per next codepoint, and the emoji whose sequence ends
 * here.
 */
public class CodepointNode {
    private final SparseArray<CodepointNode> children;
    private EmojiMetadata data;

    public CodepointNode(int capacity) {
        children = new SparseArray<>(capacity);
    }

    /**
     * Files data under its codepoints from start to end, one level per codepoint, creating the
     * nodes on the way; the node of the last codepoint keeps data.
     */
    public void put(EmojiMetadata data, int start, int end) {
        int codepoint = data.codepointAt(start);
        CodepointNode node = children.get(codepoint);
        if (node == null) {
            node = new CodepointNode(1);
            children.put(codepoint, node);
        }
        if (end > start) {
            node.put(data, start + 1, end);
        } else {
            node.data = data;
        }
    }
}
