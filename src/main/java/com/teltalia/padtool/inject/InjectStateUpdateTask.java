/*
 * Runnable that updates the inject status icon on the first home page. Only type 5 is handled, and
 * for it data must be a Boolean. True shows the active image with a pulse, and false shows the
 * inactive image without one. Every other type is ignored.
 */
package com.teltalia.padtool.inject;

import android.widget.ImageView;

import com.teltalia.padtool.R;

final class InjectStateUpdateTask implements Runnable {
    final MGXHomeActivity activity;
    final int type;
    final Object data;

    InjectStateUpdateTask(MGXHomeActivity activity, int type, Object data) {
        this.activity = activity;
        this.type = type;
        this.data = data;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 5:
                if (((Boolean) this.data).booleanValue()) {
                    ((ImageView) this.activity.pagerViews.get(0).findViewById(R.id.mgx_home_game_pager_inject_img)).setImageResource(R.mipmap.mgx_home_game_pager_inject_1);
                    // There is no tag check here, unlike the USB icons, so every true update
                    // pulses again.
                    ViewPulseHelper.pulse(this.activity.pagerViews.get(0).findViewById(R.id.mgx_home_game_pager_inject_img));
                    return;
                }
                ((ImageView) this.activity.pagerViews.get(0).findViewById(R.id.mgx_home_game_pager_inject_img)).setImageResource(R.mipmap.mgx_home_game_pager_inject_0);
                return;
            default:
                return;
        }
    }
}
