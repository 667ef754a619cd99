/*
 * Checks how WindowInsetsHandler hands rect insets to a parent's children. Children that fit
 * system windows get them as padding, InsetView gets them through its callback, and a child with
 * neither gets nothing; each child's share is trimmed by its layout gravity. A keyboard-high
 * bottom inset goes to the parent's padding instead of the children.
 */
package app.support;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.WindowInsetsCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class WindowInsetsHandlerTest {

    static final class InsetView extends View implements com.qmuiteam.qmui.widget.a {
        Rect got;

        InsetView(Context context) {
            super(context);
        }

        @Override
        public boolean a(Rect insets) {
            // Kept so the test can read exactly which rect the handler passed.
            got = insets;
            return true;
        }

        @Override
        public boolean a(WindowInsetsCompat insets) {
            return true;
        }
    }

    @Test
    public void insetsGoToFittingChildrenTrimmedByGravity() {
        Context context = RuntimeEnvironment.getApplication();
        FrameLayout parent = new FrameLayout(context);
        View bottom = new View(context);
        bottom.setFitsSystemWindows(true);
        parent.addView(bottom, new FrameLayout.LayoutParams(-1, 50, Gravity.BOTTOM));
        View skipped = new View(context);
        parent.addView(skipped, new FrameLayout.LayoutParams(-1, -1));
        InsetView aware = new InsetView(context);
        parent.addView(aware, new FrameLayout.LayoutParams(40, -1, Gravity.RIGHT));
        WindowInsetsHandler handler = new WindowInsetsHandler(parent, aware);

        assertTrue(handler.applyRectInsets(parent, new Rect(10, 20, 30, 40)));
        assertEquals(0, parent.getPaddingBottom());
        // Gravity BOTTOM drops the top inset: (10,20,30,40) becomes (10,0,30,40).
        assertEquals(new Rect(10, 0, 30, 40), new Rect(bottom.getPaddingLeft(), bottom.getPaddingTop(),
                bottom.getPaddingRight(), bottom.getPaddingBottom()));
        // skipped neither fits system windows nor takes the callback, so it gets no padding.
        assertEquals(0, skipped.getPaddingTop());
        // Gravity RIGHT drops the left inset, so the view receives (0,20,30,40).
        assertEquals(new Rect(0, 20, 30, 40), aware.got);

        // a keyboard-high bottom (100dp and more) pads the parent instead of the children
        handler.applyRectInsets(parent, new Rect(0, 20, 0, 300));
        // At Robolectric's default density 100dp is 100px, so a 300px bottom counts as
        // keyboard-high.
        assertEquals(300, parent.getPaddingBottom());
        assertEquals(0, bottom.getPaddingBottom());
    }
}
