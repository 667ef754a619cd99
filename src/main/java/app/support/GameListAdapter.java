/*
 * Shows a fixed list of ListItem games in an adapter view, each row with an icon, a name and a
 * check mark. The list is given at construction and read on every bind, and rows are recycled
 * through a GameViewHolder kept in the view tag. The check mark follows the item's checked flag,
 * and the item id is attached to the icon view as its tag.
 */
package app.support;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sdsdsd.gncij.R;

import java.util.List;

public final class GameListAdapter extends BaseAdapter {
    private Context context;
    private List<ListItem> games;

    public GameListAdapter(Context context, List<ListItem> list) {
        this.context = context;
        this.games = list;
    }

    @Override
    public final int getCount() {
        return games.size();
    }

    @Override
    public final Object getItem(int position) {
        return games.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view;
        GameViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new GameViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_game_view, null);
            viewHolder.iconView = view.findViewById(R.id.icon);
            viewHolder.choiceView = view.findViewById(R.id.icon_choice);
            viewHolder.nameView = view.findViewById(R.id.name);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (GameViewHolder) view.getTag();
        }
        viewHolder.nameView.setText(games.get(position).getTitle());
        viewHolder.iconView.setImageDrawable(games.get(position).getIcon());
        // The check mark shows only for checked items, and the next test hides it again for an
        // item whose id is empty, even when that item is checked.
        viewHolder.choiceView.setVisibility(games.get(position).isChecked() ? View.VISIBLE : View.GONE);
        if (games.get(position).getId().isEmpty()) {
            viewHolder.choiceView.setVisibility(View.GONE);
        }
        // Tagging the icon with the id lets code that holds only the icon view find which game it
        // belongs to. Every bind rewrites the tag, so a recycled row never keeps a previous item's
        // id.
        viewHolder.iconView.setTag(games.get(position).getId());
        return view;
    }

    private final class GameViewHolder {
        private ImageView choiceView;
        private ImageView iconView;
        private TextView nameView;

        private GameViewHolder() {
        }
    }
}
