/*
 * Checks that a game cell shows the title, a check mark only for a checked item that has an id,
 * and the id as the icon's tag.
 */
package app.support;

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
public class GameListAdapterTest {

    private static ListItem game(String id, String title, boolean checked) {
        ListItem item = new ListItem();
        item.setId(id);
        item.setTitle(title);
        item.setChecked(checked);
        return item;
    }

    @Test
    public void checkMarkOnlyForCheckedGameWithId() {
        GameListAdapter adapter = new GameListAdapter(RuntimeEnvironment.getApplication(),
                Arrays.asList(game("com.game.racer", "Racer", true), game("", "Add", true)));
        View cell = adapter.getView(0, null, null);
        assertEquals("Racer", ((TextView) cell.findViewById(R.id.name)).getText().toString());
        assertEquals(View.VISIBLE, cell.findViewById(R.id.icon_choice).getVisibility());
        assertEquals("com.game.racer", cell.findViewById(R.id.icon).getTag());
        // The first cell is reused, so the views found above must be rewritten, not left from
        // "Racer".
        adapter.getView(1, cell, null);
        assertEquals("Add", ((TextView) cell.findViewById(R.id.name)).getText().toString());
        // The mark is removed from the layout (GONE), not just hidden.
        assertEquals(View.GONE, cell.findViewById(R.id.icon_choice).getVisibility());
    }
}
