/*
 * A Runnable that applies a connection or USB state change to the first home pager page. The type
 * picks a branch through StateTypeSwitch.CASES. The connect branch swaps the connect circle image
 * and its label. The USB branch records both port states on the inject controller and updates the
 * two port icons. Each port icon keeps its current image resource id in its view tag, so a pulse
 * plays only when a port changes to connected.
 */
package com.teltalia.padtool.inject;

import android.widget.ImageView;
import android.widget.TextView;

import com.teltalia.padtool.R;
import com.teltalia.padtool.util.AppUtil;

final class ConnectStateUpdateTask implements Runnable {
    final MGXHomeActivity activity;
    final int type;
    final int state;
    final Object data;

    ConnectStateUpdateTask(MGXHomeActivity activity, int type, int state, Object data) {
        this.activity = activity;
        this.type = type;
        this.state = state;
        this.data = data;
    }

    @Override
    public final void run() {
        ImageView usb1Image;
        // The type is 1-based, so type 1 reads CASES[0]. Types whose entry stays 0 reach default
        // and do nothing. A type of 0 or less indexes below the array and throws.
        switch (StateTypeSwitch.CASES[this.type - 1]) {
            // When state is 1, data must be a String, which is shown as the connected label. Any
            // other state shows the prompt to connect.
            case 1:
                ((ImageView) this.activity.pagerViews.get(0).findViewById(R.id.mgx_home_game_pager_connect_circle)).setImageResource(this.state == 1 ? R.mipmap.mgx_home_game_connect_1 : R.mipmap.mgx_home_game_connect_0);
                ((TextView) this.activity.pagerViews.get(0).findViewById(R.id.mgx_home_game_pager_connect_bt)).setText(this.state == 1 ? (String) this.data : AppUtil.getString(R.string.mgx_clicktoconnect));
                return;
            case 2:
                // data must be a byte array with at least two entries, one per port, where any
                // nonzero byte means connected. For example, {1, 0} marks port 0 connected and
                // port 1 not.
                byte[] usbStates = (byte[]) this.data;
                this.activity.injectController.setUsbState(0, usbStates[0] != 0);
                this.activity.injectController.setUsbState(1, usbStates[1] != 0);
                ImageView usb0Image = (ImageView) this.activity.pagerViews.get(0).findViewById(R.id.mgx_home_game_pager_usb0_img);
                usb1Image = (ImageView) this.activity.pagerViews.get(0).findViewById(R.id.mgx_home_game_pager_usb1_img);
                if (usbStates[0] != 0) {
                    usb0Image.setImageResource(R.mipmap.mgx_home_game_pager_usb_1);
                    // The tag holds the image id set on the previous run. A null tag (first run)
                    // or a different id means the port has just become connected, so the icon
                    // pulses once. Repeated connected updates leave it still.
                    if (usb0Image.getTag() == null || ((Integer) usb0Image.getTag()).intValue() != R.mipmap.mgx_home_game_pager_usb_1) {
                        ViewPulseHelper.pulse(usb0Image);
                    }
                    usb0Image.setTag(Integer.valueOf(R.mipmap.mgx_home_game_pager_usb_1));
                } else {
                    usb0Image.setImageResource(R.mipmap.mgx_home_game_pager_usb_0);
                    usb0Image.setTag(Integer.valueOf(R.mipmap.mgx_home_game_pager_usb_0));
                }
                if (usbStates[1] != 0) {
                    usb1Image.setImageResource(R.mipmap.mgx_home_game_pager_usb_1);
                    if (usb1Image.getTag() == null || ((Integer) usb1Image.getTag()).intValue() != R.mipmap.mgx_home_game_pager_usb_1) {
                        ViewPulseHelper.pulse(usb1Image);
                    }
                    usb1Image.setTag(Integer.valueOf(R.mipmap.mgx_home_game_pager_usb_1));
                    return;
                }
                usb1Image.setImageResource(R.mipmap.mgx_home_game_pager_usb_0);
                usb1Image.setTag(Integer.valueOf(R.mipmap.mgx_home_game_pager_usb_0));
            // The port 1 disconnected path falls through to here and does nothing more.
            default:
        }
    }
}
