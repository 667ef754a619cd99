/*
 * Checks how a config row is coloured, and that its state text shows only when a state is set,
 * across a recycled row.
 */
package app.support;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.sdsdsd.gncij.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class IniListAdapterTest {

    private static IniListAdapter.IniItem item(String name, String state) {
        IniListAdapter.IniItem item = new IniListAdapter.IniItem();
        item.name = name;
        item.state = state;
        return item;
    }

    @Test
    public void officialConfigRedAndStateShownOnlyWhenSet() {
        Context context = RuntimeEnvironment.getApplication();
        // The first item has a state and the second has none.
        IniListAdapter adapter = new IniListAdapter(context, Arrays.asList(item("默认[官方]", "使用中"), item("mine", null)));
        View row = adapter.getView(0, null, null);
        TextView name = row.findViewById(R.id.ininame);
        TextView state = row.findViewById(R.id.inistate);
        // The first item's name is drawn in truered.
        assertEquals(context.getColor(R.color.truered), name.getCurrentTextColor());
        assertEquals(View.VISIBLE, state.getVisibility());
        assertEquals("使用中", state.getText().toString());
        assertEquals(context.getColor(R.color.color_union_button), state.getCurrentTextColor());
        // The same row is passed back, so name and state still point at its views after rebinding.
        adapter.getView(1, row, null);
        assertEquals("mine", name.getText().toString());
        // Without that case the name falls back to mk_white.
        assertEquals(context.getColor(R.color.mk_white), name.getCurrentTextColor());
        // With a null state the label is INVISIBLE, so it keeps its space in the row.
        assertEquals(View.INVISIBLE, state.getVisibility());
    }
}
