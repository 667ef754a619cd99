/*
 * Resolves platform theme attributes through ThemeAttrs against a Robolectric activity's theme,
 * covering dimension, float, drawable and int lookups.
 */
package app.support;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ThemeAttrsTest {

    @Test
    public void resolvesThemeAttributes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        float density = activity.getResources().getDisplayMetrics().density;
        // The expected pixel size is 56dp scaled by the display density, so at density 1 it is 56.
        assertEquals(Math.round(56 * density), ThemeAttrs.resolveDimensionPixelSize(activity, android.R.attr.actionBarSize));
        // Float attributes are compared with a 0.001 tolerance rather than exactly.
        assertEquals(0.26f, ThemeAttrs.resolveFloatAttr(activity, android.R.attr.disabledAlpha), 0.001f);
        assertNotNull(ThemeAttrs.resolveDrawableAttr(activity, android.R.attr.listDivider));
        assertEquals(0, ThemeAttrs.resolveIntAttr(activity, 0x7f0fffff));
    }
}
