/*
 * Mutable holder for nested scroll tracking, with a backdrop render node from CompatHelper and
 * two-slot location arrays.
 */
package app.playback;

import android.graphics.RenderNode;

public final class NestedScrollState {
    public final RenderNode renderNode;
    public final int[] location;
    public final int[] windowLocation;
    public boolean dragging;
    public int pendingScroll;
    public int startOffset;
    public int lastOffset;
    public int consumed;
    public NestedScrollState() {
        this.renderNode = CompatHelper.createBackdropNode();
        this.location = new int[2];
        this.windowLocation = new int[2];
        // Both offsets start at Integer.MIN_VALUE rather than 0, so a real offset of 0 can be told
        // apart from an unset one.
        this.startOffset = Integer.MIN_VALUE;
        this.lastOffset = Integer.MIN_VALUE;
    }
}
