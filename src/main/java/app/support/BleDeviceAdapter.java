/*
 * Feeds a ListView with BLE devices, one btlistitem row each showing the name, the MAC in brackets
 * and a connected label. Callers fill the list returned by getDevices, and the adapter reads it on
 * every count and bind, using row positions as ids. Row views are recycled through a
 * DeviceViewHolder stored in each view's tag.
 */
package app.support;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.clj.fastble.data.BleDevice;
import com.sdsdsd.gncij.R;
import com.teltalia.padtool.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

public final class BleDeviceAdapter extends BaseAdapter {
    private Context context;
    private List<BleDevice> devices;
    private LayoutInflater inflater;

    public BleDeviceAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        devices = new ArrayList<>();
    }

    /**
     * Returns the adapter's own list rather than a copy, so additions show up once
     * notifyDataSetChanged is called on this adapter.
     */
    public final List<BleDevice> getDevices() {
        return devices;
    }

    @Override
    public final int getCount() {
        return devices.size();
    }

    @Override
    public final Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Ids are plain positions, so a device's id changes when entries before it are inserted or
        // removed.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        DeviceViewHolder holder;
        // A new row is inflated once and its child views are cached in the tag; a recycled row
        // reuses the cached holder instead of searching again.
        if (convertView == null) {
            holder = new DeviceViewHolder();
            convertView = inflater.inflate(R.layout.btlistitem, null);
            holder.nameView = convertView.findViewById(R.id.btlistitemname);
            holder.macView = convertView.findViewById(R.id.btlistitemmac);
            holder.connectView = convertView.findViewById(R.id.btlistitemconnect);
            convertView.setTag(holder);
        } else {
            holder = (DeviceViewHolder) convertView.getTag();
        }
        holder.nameView.setText(devices.get(position).getName());
        holder.macView.setText("[" + devices.get(position).getMac() + "]");
        // The label is the same connected string on every row, whatever the device.
        holder.connectView.setText("[" + AppUtil.getString(R.string.connected) + "]");
        return convertView;
    }

    final class DeviceViewHolder {
        TextView nameView;
        TextView macView;
        TextView connectView;
    }
}
