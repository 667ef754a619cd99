/*
 * Adapter that shows games as rows of icon, title and delete button. It reads straight from the
 * games list that GameDeleteListener also edits. A game's checked flag puts its row in edit mode:
 * the delete button shows and the icon wobbles. Unchecked rows hide the button and clear any
 * animation.
 */
package com.teltalia.padtool.inject;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltalia.padtool.R;

import java.util.List;

import app.support.ListItem;

public class GameListAdapter extends BaseAdapter {
    protected Context context;
    protected List<ListItem> games;

    public GameListAdapter(Context context, List<ListItem> list) {
        this.context = context;
        this.games = list;
    }

    @Override
    public int getCount() {
        return this.games.size();
    }

    @Override
    public Object getItem(int i) {
        return getGame(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so ids shift when a game is removed.
        return i;
    }

    public final ListItem getGame(int i) {
        return this.games.get(i);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The recycled view argument is not used. Each call inflates a new row, so every row gets
        // a delete listener bound to its current index.
        View row = LayoutInflater.from(this.context).inflate(R.layout.mgx_mygame_item, null);
        ((ImageView) row.findViewById(R.id.mgx_mygame_item_icon)).setImageDrawable(this.games.get(i).getIcon());
        ((TextView) row.findViewById(R.id.mgx_mygame_item_name)).setText(this.games.get(i).getTitle());
        row.findViewById(R.id.mgx_mygame_item_del).setOnClickListener(new GameDeleteListener(this, i));
        // Only checked items show the delete button.
        row.findViewById(R.id.mgx_mygame_item_del).setVisibility(this.games.get(i).isChecked() ? View.VISIBLE : View.GONE);
        // Reads back the visibility set just above, so this branch follows the checked flag.
        if (row.findViewById(R.id.mgx_mygame_item_del).getVisibility() == View.VISIBLE) {
            // wobble the icon while the delete button is shown
            View icon = row.findViewById(R.id.mgx_mygame_item_icon);
            // Rotates between -5 and +5 degrees about the icon's center.
            Animation rotateAnimation = new RotateAnimation(-5.0f, 5.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(100);
            // REVERSE swings the icon back and forth. 10000 repeats of 100 ms each last
            // about 1000 s.
            rotateAnimation.setRepeatMode(Animation.REVERSE);
            rotateAnimation.setRepeatCount(10000);
            icon.startAnimation(rotateAnimation);
        } else {
            // Clears any wobble left on the icon from an earlier edit-mode row.
            row.findViewById(R.id.mgx_mygame_item_icon).clearAnimation();
        }
        return row;
    }
}
