/*
 * Receiver for one scan: called once at the start, once for each found device, and once with the
 * full result list at the end.
 */
package scan;

import com.clj.fastble.data.BleDevice;

import java.util.List;

/**
 * Plain scan callback: each new device, then the whole list when the scan ends.
 */
public abstract class DeviceScanCallback {
    public abstract void onScanStarted();

    public abstract void onScanning(BleDevice bleDevice);

    public abstract void onScanFinished(List<BleDevice> scanResultList);
}
