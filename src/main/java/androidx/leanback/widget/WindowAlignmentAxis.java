/*
 * Computes scroll positions along one axis so that a view's center lands on a key line, except
 * near content edges, where the scroll pins to the edge instead. calculateKeyline turns a fixed
 * offset plus a percentage of the window size into a position, mirrored when the reverse flag is
 * set. getScroll relies on the edges and limits that updateMinMax stores, so updateMinMax must run
 * again after the size, paddings, key line or edges change.
 */
package androidx.leanback.widget;

public final class WindowAlignmentAxis {
    /**
     * Window size along the axis. Negative offsets in g and the percentage in h are taken relative
     * to it.
     */
    public int i;
    public int b;
    public int a;
    /**
     * Reverse flag: mirrors the key line and swaps which bit of f and e applies to which edge.
     */
    public boolean l;
    public int j;
    public int k;
    public int e;
    /**
     * Edge bits: 1 for the min edge and 2 for the max edge in normal flow. A set bit makes
     * scrolling pin to that edge.
     */
    public int f;
    public int g;
    public float h;
    public int d;
    public int c;

    public WindowAlignmentAxis()
    {
        // Defaults set both edge bits and place the key line at 50 percent of the window with no
        // fixed offset.
        this.e = 2;
        this.f = 3;
        this.g = 0;
        this.h = 50.0f;
        // MIN_VALUE and MAX_VALUE mark an edge as unknown, and both getScroll and updateMinMax
        // skip the checks for that edge.
        this.b = Integer.MIN_VALUE;
        this.a = Integer.MAX_VALUE;
    }

    // position of the key line inside the window, honouring the flow direction
    public final int calculateKeyline() {
        int keyline;
        if (!this.l) {
            keyline = this.g;
            // A negative g counts back from the window end: with i = 1000 and g = -100 the base is
            // 900.
            if (keyline < 0) {
                keyline += this.i;
            }
            if (this.h != -1.0f) {
                return keyline + (int)(this.i * this.h / 100.0f);
            }
            return keyline;
        }
        // Mirrored example: i = 1000, g = 100 and h = 50 give 900 - 500 = 400, where normal flow
        // gives 600.
        if (this.g >= 0) {
            keyline = this.i - this.g;
        }
        else {
            keyline = -this.g;
        }
        if (this.h != -1.0f) {
            return keyline - (int)(this.i * this.h / 100.0f);
        }
        return keyline;
    }


    /**
     * Scroll that puts viewCenter on the key line. If viewCenter is near a known edge whose bit is set in f, the
     * scroll pins to that edge instead, clamped by the stored limit c or d. l swaps which bit
     * guards which edge.
     */
    public final int getScroll(final int viewCenter) {
        final int size = this.i;
        final int alignedOffset = this.calculateKeyline();
        final boolean minUnknown = this.b == Integer.MIN_VALUE;
        final boolean maxUnknown = this.a == Integer.MAX_VALUE;
        if (!minUnknown) {
            final int minViewport = this.b;
            if ((this.l ? ((2 & this.f) != 0x0) : ((1 & this.f) != 0x0)) && viewCenter - minViewport <= alignedOffset - this.j) {
                final int minEdgeScroll = minViewport - this.j;
                // When the max edge is known, the pinned value is capped at the max limit c.
                if (maxUnknown || minEdgeScroll <= this.c) {
                    return minEdgeScroll;
                }
                return this.c;
            }
        }
        int scroll;
        if (!maxUnknown) {
            final int maxViewport = this.a;
            if ((this.l ? ((1 & this.f) != 0x0) : ((0x2 & this.f) != 0x0)) && maxViewport - viewCenter <= size - alignedOffset - this.k) {
                final int maxEdgeScroll = maxViewport - (size - this.k);
                scroll = maxEdgeScroll;
                if (minUnknown) {
                    return scroll;
                }
                scroll = maxEdgeScroll;
                // When the min edge is known, the pinned value is floored at the min limit d.
                if (maxEdgeScroll >= this.d) {
                    return scroll;
                }
                return this.d;
            }
        }
        scroll = viewCenter - alignedOffset;
        return scroll;
    }

    public final void updateMinMax(final int minEdge, final int maxEdge, final int minChildViewCenter, final int maxChildViewCenter) {
        this.b = minEdge;
        this.a = maxEdge;
        // Window size minus both paddings. It is used to place the max-edge limit so that the edge
        // sits at the end padding.
        final int clientSize = this.i - this.j - this.k;
        final int alignedOffset = this.calculateKeyline();
        final boolean minUnknown = this.b == Integer.MIN_VALUE;
        final boolean maxUnknown = this.a == Integer.MAX_VALUE;
        if (!minUnknown) {
            // Without the edge bit, the min limit is the scroll that puts the first child's center
            // on the key line. With the bit, the limit pins the edge itself at the start padding.
            if (this.l ? ((this.f & 0x2) == 0x0) : (this.f & 0x1) == 0x0) {
                this.d = minChildViewCenter - alignedOffset;
            }
            else {
                this.d = this.b - this.j;
            }
        }
        if (!maxUnknown) {
            if (this.l ? ((this.f & 0x1) == 0x0) : (this.f & 0x2) == 0x0) {
                this.c = maxChildViewCenter - alignedOffset;
            }
            else {
                // Equals a - (i - k): with a = 3000, i = 1000 and k = 0 the max limit is 2000.
                this.c = this.a - this.j - clientSize;
            }
        }
        // When both edges are known and an edge bit is set, each branch leaves d no greater than
        // c. The bit set in f decides which limit moves, and the matching bit in e can first pull
        // that limit toward the other child's key line scroll.
        if (!maxUnknown) {
            if (!minUnknown) {
                if (this.l) {
                    if ((this.f & 0x1) != 0x0) {
                        if ((this.e & 0x1) != 0x0) {
                            this.c = Math.max(this.c, minChildViewCenter - alignedOffset);
                        }
                        this.d = Math.min(this.d, this.c);
                    }
                    else if ((this.f & 0x2) != 0x0) {
                        if ((this.e & 0x2) != 0x0) {
                            this.d = Math.min(this.d, maxChildViewCenter - alignedOffset);
                        }
                        this.c = Math.max(this.d, this.c);
                    }
                }
                else if ((this.f & 0x1) != 0x0) {
                    if ((this.e & 0x1) != 0x0) {
                        this.d = Math.min(this.d, maxChildViewCenter - alignedOffset);
                    }
                    this.c = Math.max(this.d, this.c);
                }
                else if ((this.f & 0x2) != 0x0) {
                    if ((this.e & 0x2) != 0x0) {
                        this.c = Math.max(this.c, minChildViewCenter - alignedOffset);
                    }
                    this.d = Math.min(this.d, this.c);
                }
            }
        }
    }

    @Override
    public final String toString() {
        // Prints the min edge, min limit, max edge and max limit, in that order.
        final StringBuilder sb = new StringBuilder();
        sb.append(" min:");
        sb.append(this.b);
        sb.append(" ");
        sb.append(this.d);
        sb.append(" max:");
        sb.append(this.a);
        sb.append(" ");
        sb.append(this.c);
        return sb.toString();
    }
}
