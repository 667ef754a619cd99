/*
 * Binds a list of ListItem entries (icon, title, enabled flag) into RecyclerView rows inflated
 * from app_repo_item. The list is swapped in through setItems and read directly by both binding
 * and the row click handler, so the adapter and its holders share that one list. Tapping a row's
 * icon flips that item's enabled flag and asks for the row to be rebound, which shows or hides its
 * menu icon.
 */
package app.support;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sdsdsd.gncij.R;

import java.util.List;

public final class AppListAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<ListItem> items;

    public AppListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Only replaces the reference and calls no notify method, so the RecyclerView shows the new
     * list only after a separate notify call.
     */
    public final void setItems(List<ListItem> items) {
        this.items = items;
    }

    @Override
    public final int getItemCount() {
        // A list that was never set counts as empty instead of failing.
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.app_repo_item, parent, false);
        return new AppViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final AppViewHolder viewHolder = (AppViewHolder) holder;
        ListItem item = items.get(position);
        // A null entry leaves the recycled row showing whatever it was last bound to.
        if (item != null) {
            Drawable icon = item.getIcon();
            String appTitle = item.getTitle();
            viewHolder.iconView.setImageDrawable(icon);
            viewHolder.titleView.setText(appTitle);
            // INVISIBLE keeps the icon's space, so titles stay aligned whether or not an item is
            // enabled.
            viewHolder.menuIconView.setVisibility(items.get(position).isEnabled() ? View.VISIBLE : View.INVISIBLE);
        }
    }


    public final class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView iconView;
        TextView titleView;
        ImageView menuIconView;

        public AppViewHolder(View itemView) {
            super(itemView);
            this.iconView = itemView.findViewById(R.id.app_icon_img);
            this.titleView = itemView.findViewById(R.id.app_title_txt);
            this.menuIconView = itemView.findViewById(R.id.menu_icon);
            this.iconView.setOnClickListener(this);
        }

        @Override
        public final void onClick(View view) {
            // Toggles the item at this row's current layout position; the notify that follows
            // reruns onBindViewHolder for that row so the menu icon matches the new flag.
            items.get(this.getLayoutPosition()).setEnabled(!items.get(this.getLayoutPosition()).isEnabled());
            AppListAdapter.this.notifyItemChanged(this.getLayoutPosition());
        }
    }
}
