/*
 * Write callback for McuUpdateTask. It sets the reader's shared state to 1 on success or 2 on
 * failure. The task's wait loop polls that state to end its wait and to decide whether to resend.
 */
package app.support;

import com.teltalia.padtool.util.AppUtil;

final class McuUpdateCallback extends McuCallbackBase {
    final McuUpdateTask task;

    McuUpdateCallback(McuUpdateTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess() {
        AppUtil.log("send the mcu update is ok!");
        task.updater.state = 1;
    }

    @Override
    public void onFailure(BleException exception) {
        AppUtil.log("send the mcu update is fai!\n" + exception.getDescription());
        task.updater.state = 2;
    }
}
