/*
 * Distributes system window insets from a container to its children, either as padding or by
 * passing them to children that handle insets themselves. Construction registers an InsetsListener
 * on the container, which hands each inset dispatch to the listener held here through a weak
 * reference. A bottom inset of at least 100 dp is given to the container through ViewInsetUtils
 * and withheld from children, while a smaller bottom passes on. Each child's insets are then
 * trimmed by its gravity, so only the edges it touches keep padding.
 */
package app.support;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Rect;
import android.os.Build;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.WindowInsetsCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

public final class WindowInsetsHandler {
    /**
     * Pixel size of 100 dp, computed once from the container's context.
     */
    private final int bottomThreshold;
    /**
     * Weak, so the handler does not keep the listener alive; InsetsListener checks it for null
     * before use.
     */
    final WeakReference<com.qmuiteam.qmui.widget.a> listenerRef;

    public WindowInsetsHandler(final ViewGroup whichView, final com.qmuiteam.qmui.widget.a listener) {
        this.listenerRef = new WeakReference<>(listener);
        this.bottomThreshold = DisplayUtils.dpToPx(whichView.getContext(), 100);
        ViewCompat.setOnApplyWindowInsetsListener(whichView, new InsetsListener(this));
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public final boolean applyRectInsets(final ViewGroup whichView, final Rect inset) {
        boolean appliedImsets = false;
        // With a 300 px threshold, for example, a bottom of 800 goes to the container and children
        // get 0, while a bottom of 120 sets the container to 0 and children receive 120. The
        // caller's rect is modified in place.
        if (inset.bottom >= bottomThreshold) {
            ViewInsetUtils.setBottomInset(whichView, inset.bottom);
            inset.bottom = 0;
        } else {
            ViewInsetUtils.setBottomInset(whichView, 0);
        }
        for (int i = 0; i < whichView.getChildCount(); i++) {
            final View child = whichView.getChildAt(i);
            if (shouldApplyPadding(child)) {
                continue;
            }
            // Each child gets its own copy, so trimming by one child's gravity does not change
            // what its siblings receive.
            final Rect childInset = new Rect(inset);
            consumeGravityInsets(child, childInset);
            // Plain views take the insets as padding, the listener type receives the rect through
            // a(), and anything else reaching here is a CoordinatorLayout, handled by recursion
            // with the trimmed rect.
            if (!isInsetAwareView(child)) {
                child.setPadding(childInset.left, childInset.top, childInset.right, childInset.bottom);
            } else if (child instanceof com.qmuiteam.qmui.widget.a) {
                ((com.qmuiteam.qmui.widget.a) child).a(childInset);
            } else {
                // A CoordinatorLayout, so recursively pass the rect down
                applyRectInsets((ViewGroup) child, childInset);
            }
            // Set for every child that is not skipped, so true means at least one child received
            // insets.
            appliedImsets = true;
        }
        return appliedImsets;
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final boolean applyWindowInsets(final ViewGroup whichView, final WindowInsetsCompat insets) {
        // With no system window insets there is nothing to distribute, so children are not
        // touched.
        if (!insets.hasSystemWindowInsets()) {
            return false;
        }

        boolean hasHandleBottom = false;
        boolean appliedImsets = false;
        if (insets.getSystemWindowInsetBottom() >= bottomThreshold) {
            ViewInsetUtils.setBottomInset(whichView, insets.getSystemWindowInsetBottom());
            hasHandleBottom = true;
        } else {
            ViewInsetUtils.setBottomInset(whichView, 0);
        }
        for (int i = 0; i < whichView.getChildCount(); i++) {
            final View child = whichView.getChildAt(i);
            if (shouldApplyPadding(child)) {
                continue;
            }
            // Unlike applyRectInsets, the original insets object is never changed: each child gets
            // a fresh rect, dispatched as replaced insets, so the child's own inset handling runs.
            final Rect level = new Rect(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                    insets.getSystemWindowInsetRight(),
                    hasHandleBottom ? 0 : insets.getSystemWindowInsetBottom());
            consumeGravityInsets(child, level);
            ViewCompat.dispatchApplyWindowInsets(child, insets.replaceSystemWindowInsets(level));
            appliedImsets = true;
        }
        return appliedImsets;
    }


    // True when the view neither fits system windows nor handles insets itself, so it is skipped
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean shouldApplyPadding(final View which) {
        return !which.getFitsSystemWindows() && !isInsetAwareView(which);
    }

    /**
     * Views of the listener type and CoordinatorLayouts handle insets themselves instead of
     * receiving plain padding.
     */
    public static boolean isInsetAwareView(final View which) {
        return which instanceof com.qmuiteam.qmui.widget.a || which instanceof CoordinatorLayout;
    }

    @SuppressLint("RtlHardcoded")
    private static void consumeGravityInsets(final View which, final Rect insets) {
        final ViewGroup.LayoutParams layoutParams = which.getLayoutParams();
        // -1 matches FrameLayout's unspecified gravity, so both that case and non-FrameLayout
        // params fall back to top-left.
        int gravity = -1;
        if (layoutParams instanceof FrameLayout.LayoutParams) {
            gravity = ((FrameLayout.LayoutParams) layoutParams).gravity;
        }
        if (gravity == -1) {
            gravity = Gravity.TOP | Gravity.LEFT;
        }

        // A child loses insets only along an axis where it is not stretched. For example, a
        // wrap_content child with gravity BOTTOM|RIGHT keeps its right and bottom insets but gets
        // left and top set to 0. A centered gravity matches no case and keeps both edges.
        if (layoutParams.width != ViewGroup.LayoutParams.MATCH_PARENT) {
            switch (Gravity.HORIZONTAL_GRAVITY_MASK & gravity) {
                case Gravity.RIGHT:
                    insets.left = 0;
                    break;
                case Gravity.LEFT:
                    insets.right = 0;
                    break;
            }
        }

        if (layoutParams.height != ViewGroup.LayoutParams.MATCH_PARENT) {
            switch (Gravity.VERTICAL_GRAVITY_MASK & gravity) {
                case Gravity.TOP:
                    insets.bottom = 0;
                    break;
                case Gravity.BOTTOM:
                    insets.top = 0;
                    break;
            }
        }
    }
}
