/*
 * Adapts a list of IniItem entries for display, with each row showing a name and an optional state
 * text. getView reuses recycled rows through a ViewHolder kept in the view tag, so the two text
 * views are looked up only when a row is first inflated. A name ending with the "official" string
 * resource gets one colour and every other name gets another. The adapter keeps the caller's list
 * itself, not a copy, and reads it on each call.
 */
package app.support;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sdsdsd.gncij.R;

import java.util.List;

public final class IniListAdapter extends BaseAdapter {

    /**
     * Two items are equal when their names match. equals assumes the other object is an IniItem
     * and that name is non-null.
     */
    public static final class IniItem {
        public String name;
        public String state;
        public String extra;

        @Override
        public boolean equals(Object obj) {
            IniItem objFile = (IniItem) obj;
            return this.name.equals(objFile.name);
        }

    }
    final class ViewHolder {
        TextView stateView;
        TextView nameView;
    }
    private Context context;
    private List<IniItem> items;
    private LayoutInflater inflater;

    public IniListAdapter(Context ctx, List<IniItem> objects) {
        context = ctx;
        inflater = LayoutInflater.from(this.context);
        items = objects;
    }

    @Override
    public int getCount() {
        return items.size();
    }
    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so an item's id changes when items before it are
        // added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if(convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.iniitem, null);
            holder.nameView = convertView.findViewById(R.id.ininame);
            holder.stateView = convertView.findViewById(R.id.inistate);
            convertView .setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.nameView.setText(items.get(position).name);

        if(items.get(position).name.endsWith(context.getString(R.string.official))) {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.truered));
        } else {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.mk_white));
        }
        // A null state hides the state view; any non-null state, even an empty one, shows it.
        if(items.get(position).state != null) {
            holder.stateView.setVisibility(View.VISIBLE);
            holder.stateView.setTextColor(context.getResources().getColor(R.color.color_union_button));
            holder.stateView.setText(items.get(position).state);
        } else {
            // INVISIBLE rather than GONE keeps the row's height the same whether or not a state is
            // shown.
            holder.stateView.setVisibility(View.INVISIBLE);
        }

        return convertView;

    }
}
