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
        return (long) i;
    }

    public final ListItem getGame(int i) {
        return this.games.get(i);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new view is inflated on each call, so no animation or listener carries over from a
        // recycled row.
        View inflate = LayoutInflater.from(this.context).inflate(R.layout.mgx_mygame_item, null);
        ((ImageView) inflate.findViewById(R.id.mgx_mygame_item_icon)).setImageDrawable(this.games.get(i).getIcon());
        ((TextView) inflate.findViewById(R.id.mgx_mygame_item_name)).setText(this.games.get(i).getTitle());
        // The listener captures the position at bind time. After a delete, notifyDataSetChanged
        // rebinds the rows, so positions match the list again.
        inflate.findViewById(R.id.mgx_mygame_item_del).setOnClickListener(new GameDeleteListener(this, i));
        // 0 is VISIBLE and 8 is GONE. Only checked items show the delete button.
        inflate.findViewById(R.id.mgx_mygame_item_del).setVisibility(this.games.get(i).isChecked() ? 0 : 8);
        if (inflate.findViewById(R.id.mgx_mygame_item_del).getVisibility() == 0) {
            // wobble the icon while the delete button is shown
            View findViewById = inflate.findViewById(R.id.mgx_mygame_item_icon);
            // Rotates between -5 and +5 degrees about the icon's center (1 is RELATIVE_TO_SELF,
            // 0.5 is the middle).
            Animation rotateAnimation = new RotateAnimation(-5.0f, 5.0f, 1, 0.5f, 1, 0.5f);
            rotateAnimation.setDuration(100);
            // 2 is REVERSE, so the icon swings back and forth. 10000 repeats of 100 ms each last
            // about 1000 s.
            rotateAnimation.setRepeatMode(2);
            rotateAnimation.setRepeatCount(10000);
            findViewById.startAnimation(rotateAnimation);
        } else {
            inflate.findViewById(R.id.mgx_mygame_item_icon).clearAnimation();
        }
        return inflate;
    }
}
