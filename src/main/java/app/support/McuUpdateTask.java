/*
 * Writes each MCU patch packet over the BLE connection in turn, one at a time. Before each write
 * it sets the shared state to 0. It then polls the state until McuUpdateCallback sets 1 or 2, or
 * until three seconds pass. It pauses for 250 ms, and resends only when the state is 2.
 */
package app.support;

import com.teltalia.padtool.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

final class McuUpdateTask implements Runnable {
    final DeviceVersionReader updater;

    McuUpdateTask(DeviceVersionReader updater) {
        this.updater = updater;
    }

    @Override
    public final void run() {
        List<byte[]> patches = new ArrayList<>();
        patches.add(new byte[]{});
        patches.add(new byte[]{});

        for (int c = 0; c < patches.size(); c++) {
            byte[] mcuPatch = patches.get(c);
            // a failed packet is sent again, at most three more times
            for (int retries = 0; retries <= 3; retries++) {
                updater.state = 0;
                long start = System.currentTimeMillis();
                AppUtil.log("send the mcu update:" + HexUtil.toHex(mcuPatch));
                AppUtil.bleConnection
                        .writeDefault(AppUtil.buildPacket(mcuPatch), new McuUpdateCallback(this));
                // wait up to three seconds for the write callback
                while (updater.state == 0) {
                    if (System.currentTimeMillis() - start < 3000) continue;
                    break;
                }
                AppUtil.sleep(250);
                // A timeout leaves the state at 0, which counts as done here. Only a reported
                // failure (2) causes a resend.
                if (updater.state != 2) {
                    break;
                }
            }
        }
    }
}
