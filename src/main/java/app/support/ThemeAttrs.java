/*
 * Reads theme attribute values from a Context as a float, a raw int, a drawable or a pixel size.
 */
package app.support;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

public final class ThemeAttrs {
    public static float resolveFloatAttr(final Context context, final int attr) {
        final TypedValue tv = new TypedValue();
        // With resolveRefs true, an attribute that points to another resource is followed to its
        // final value; an unresolved attribute leaves the TypedValue at its defaults.
        context.getTheme().resolveAttribute(attr, tv, true);
        return tv.getFloat();
    }

    public static int resolveIntAttr(final Context context, final int attr) {
        final TypedValue tv = new TypedValue();
        context.getTheme().resolveAttribute(attr, tv, true);
        // Returns the raw data word, such as a packed color or an integer, with no type check.
        return tv.data;
    }

    public static Drawable resolveDrawableAttr(final Context context, final int attr) {
        final TypedArray ta = context.obtainStyledAttributes(new int[]{attr});
        final Drawable result = ta.getDrawable(0);
        // The TypedArray is recycled after reading so the system can reuse it; the drawable
        // already obtained stays valid.
        ta.recycle();
        return result;
    }

    public static int resolveDimensionPixelSize(final Context context, final int attr) {
        final TypedValue tv = new TypedValue();
        context.getTheme().resolveAttribute(attr, tv, true);
        // data holds a packed dimension, converted with the display metrics from DisplayUtils and
        // rounded to whole pixels.
        return TypedValue.complexToDimensionPixelSize(tv.data, DisplayUtils.getDisplayMetrics(context));
    }
}
