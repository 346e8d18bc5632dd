/*
 * Routes RecyclerView's disappearance, appearance and persistence callbacks either into a move
 * that also carries old and new width and height, or into the plain remove and add animations.
 * Each callback compares the pre-layout and post-layout bounds. Any change in left, top, width or
 * height goes to the abstract nine-argument animateMove, which subclasses implement to animate
 * position and size together. The inherited five-argument animateMove is routed there too, with
 * equal old and new sizes taken from the current view.
 */
package androidx.recyclerview.widget;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class SimpleScaleItemAnimator extends SimpleItemAnimator {

    @Override
    public boolean animateDisappearance(@NonNull RecyclerView.ViewHolder viewHolder, @NonNull ItemHolderInfo preLayoutInfo, @Nullable ItemHolderInfo postLayoutInfo) {

        int oldLeft = preLayoutInfo.left;
        int oldTop = preLayoutInfo.top;

        View disappearingItemView = viewHolder.itemView;
        // Without post-layout info, the view's current bounds serve as the target. In that case
        // oldWidth and newWidth below are both the view width, so only a left or top shift can
        // trigger a move.
        int newLeft = postLayoutInfo == null ? disappearingItemView.getLeft() : postLayoutInfo.left;
        int newTop = postLayoutInfo == null ? disappearingItemView.getTop() : postLayoutInfo.top;
        int newRight = postLayoutInfo == null ? disappearingItemView.getRight() : postLayoutInfo.right;
        int newBottom = postLayoutInfo == null ? disappearingItemView.getBottom() : postLayoutInfo.bottom;
        int oldWidth = postLayoutInfo == null ? disappearingItemView.getWidth() : (preLayoutInfo.right - preLayoutInfo.left);
        int oldHeight = postLayoutInfo == null ? disappearingItemView.getHeight() : (preLayoutInfo.bottom - preLayoutInfo.top);
        int newWidth = postLayoutInfo == null ? disappearingItemView.getWidth() : (postLayoutInfo.right - postLayoutInfo.left);
        int newHeight = postLayoutInfo == null ? disappearingItemView.getHeight() : (postLayoutInfo.bottom - postLayoutInfo.top);

        // A removed holder always gets the remove animation, even if its bounds changed; otherwise
        // any bound change is animated as a move. Example: pre (0,0,100,50) and post
        // (0,60,100,110) differ in top, giving animateMove(0,0,0,60,100,100,50,50).
        if (!viewHolder.isRemoved() && (oldLeft != newLeft || oldTop != newTop || oldWidth != newWidth || oldHeight != newHeight)) {

            // Lays the view out at its new position with its current size before the move is
            // requested, so its real bounds already match newLeft and newTop.
            disappearingItemView.layout(newLeft, newTop, newLeft + disappearingItemView.getWidth(),
                    newTop + disappearingItemView.getHeight());

            return animateMove(viewHolder, oldLeft, oldTop, newLeft, newTop,
                    preLayoutInfo.right - preLayoutInfo.left,
                    newRight - newLeft,
                    preLayoutInfo.bottom - preLayoutInfo.top,
                    newBottom - newTop);
        } else { // run a remove animation
            return animateRemove(viewHolder);
        }
    }

    @Override
    public boolean animateAppearance(@NonNull RecyclerView.ViewHolder viewHolder, @Nullable ItemHolderInfo preLayoutInfo, @NonNull ItemHolderInfo postLayoutInfo) {
        // A null pre-layout info leaves no earlier position to move from, so the item is animated
        // as an add.
        if (preLayoutInfo != null) {
            int oldLeft = preLayoutInfo.left;
            int oldTop = preLayoutInfo.top;
            int newLeft = postLayoutInfo.left;
            int newTop = postLayoutInfo.top;
            int oldWidth = preLayoutInfo.right - preLayoutInfo.left;
            int oldHeight = preLayoutInfo.bottom - preLayoutInfo.top;
            int newWidth = postLayoutInfo.right - postLayoutInfo.left;
            int newHeight = postLayoutInfo.bottom - postLayoutInfo.top;

            // Equal bounds also fall through to animateAdd below.
            if (oldLeft != newLeft || oldTop != newTop || oldWidth != newWidth || oldHeight != newHeight) {
                return animateMove(viewHolder, oldLeft, oldTop, newLeft, newTop,
                        preLayoutInfo.right - preLayoutInfo.left,
                        postLayoutInfo.right - postLayoutInfo.left,
                        preLayoutInfo.bottom - preLayoutInfo.top,
                        postLayoutInfo.bottom - postLayoutInfo.top);
            }
        }
        return animateAdd(viewHolder);
    }

    @Override
    public boolean animatePersistence(@NonNull RecyclerView.ViewHolder viewHolder, @NonNull ItemHolderInfo preInfo, @NonNull ItemHolderInfo postInfo) {
        int oldLeft = preInfo.left;
        int oldTop = preInfo.top;
        int newLeft = postInfo.left;
        int newTop = postInfo.top;
        int oldWidth = preInfo.right - preInfo.left;
        int oldHeight = preInfo.bottom - preInfo.top;
        int newWidth = postInfo.right - postInfo.left;
        int newHeight = postInfo.bottom - postInfo.top;
        if (oldLeft != newLeft || oldTop != newTop || oldWidth != newWidth || oldHeight != newHeight) {

            return animateMove(viewHolder, oldLeft, oldTop,
                    newLeft, newTop,
                    preInfo.right - preInfo.left,
                    postInfo.right - postInfo.left,
                    preInfo.bottom - preInfo.top,
                    postInfo.bottom - postInfo.top);
        }
        // With no bound change nothing is animated. The move is reported finished at once, and
        // false tells RecyclerView that nothing is queued for runPendingAnimations.
        dispatchMoveFinished(viewHolder);
        return false;
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        // Uses the view's current size as both old and new, so subclasses receive no resize from
        // this path.
        final int w = holder.itemView.getWidth();
        final int h = holder.itemView.getHeight();
        return animateMove(holder, fromX, fromY, toX, toY, w, w, h, h);
    }

    /**
     * Receives positions plus old and new sizes. Following ItemAnimator's contract, it returns
     * true when an animation was queued for runPendingAnimations.
     */
    public abstract boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY, int oldW, int newW, int oldH, int newH);
}
