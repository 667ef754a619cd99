/*
 * Checks the input dialog that AppUtil.showInputDialog adds as a new window. The test finds that
 * window as the first one added after the count taken before the call. It fills the dialog's text
 * fields by their order in the view tree and clicks its buttons the same way, recording every
 * event the listener receives. The first button must report code 2 with the field values in the
 * LinkedHashMap's insertion order and must run the callback. The second button must close the
 * window, and a later AppUtil.sendMessage must not reach the listener.
 */
package com.teltalia.padtool.util;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppUtilTest {

    /**
     * Robolectric lists every view added through the window manager, so comparing the size before
     * and after a call shows which window that call added.
     */
    private static List<View> windows(Context context) {
        ShadowWindowManagerImpl wm = Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE));
        return wm.getViews();
    }

    /**
     * Collects, depth-first and in pre-order, every view of the given type under view, view itself
     * included, so the list indexes follow layout order; found is filled and also returned.
     */
    private static <T extends View> List<T> all(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all(((ViewGroup) view).getChildAt(i), type, found);
        }
        return found;
    }

    @Test
    public void inputDialogReportsCode2WithEnteredValuesAndCancelCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Object> events = new ArrayList<>();
        AppUtil.EventListener listener = new AppUtil.EventListener() {
            @Override
            public void onEvent(int code, Object value) {
                events.add(code);
                events.add(value);
            }
        };
        LinkedHashMap<String, String> fields = new LinkedHashMap<>();
        fields.put("名称", "mine");
        fields.put("备注", "");
        final boolean[] ok = {false};
        int before = windows(activity).size();
        AppUtil.showInputDialog(activity, "保存", fields, () -> ok[0] = true, listener);
        // The dialog is the first window added after the count taken before showInputDialog.
        View dialog = windows(activity).get(before);
        List<EditText> inputs = all(dialog, EditText.class, new ArrayList<EditText>());
        // Index 1 is the second field (备注), whose default was empty; the first keeps "mine", so
        // the reported values are [mine, note].
        inputs.get(1).setText("note");
        List<Button> buttons = all(dialog, Button.class, new ArrayList<Button>());
        buttons.get(0).performClick();
        assertEquals(Arrays.asList(2, Arrays.asList("mine", "note")), events);
        assertTrue(ok[0]);

        buttons.get(1).performClick();
        // The window is removed on a later main-looper turn, so the looper is idled before
        // counting.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, windows(activity).size());
        // An event sent after the dialog closed must not be recorded: the list stays at the two
        // entries from the first click.
        AppUtil.sendMessage(7, "gone");
        assertEquals(2, events.size());
    }
}
