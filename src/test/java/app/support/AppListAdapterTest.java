/*
 * Checks that tapping an app row's icon flips the item's enabled flag, and that the row's mark
 * shows the flag once the row is bound again.
 */
package app.support;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.sdsdsd.gncij.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AppListAdapterTest {

    @Test
    public void tapOnIconTogglesTheItem() {
        AppListAdapter adapter = new AppListAdapter(RuntimeEnvironment.getApplication());
        ListItem item = new ListItem();
        item.setTitle("Racer");
        adapter.setItems(Collections.singletonList(item));
        // The frame only serves as the parent for inflation, and 0 is the view type.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.bindViewHolder(holder, 0);
        View mark = holder.itemView.findViewById(R.id.menu_icon);
        // A new item is bound with its mark hidden.
        assertEquals(View.INVISIBLE, mark.getVisibility());
        holder.itemView.findViewById(R.id.app_icon_img).performClick();
        assertTrue(item.isEnabled());
        // The test binds again before reading the mark, so it checks the bound state and not an
        // update made by the click itself.
        adapter.bindViewHolder(holder, 0);
        assertEquals(View.VISIBLE, mark.getVisibility());
        holder.itemView.findViewById(R.id.app_icon_img).performClick();
        // A second tap turns the item back off.
        assertFalse(item.isEnabled());
    }
}
