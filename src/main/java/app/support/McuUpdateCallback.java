package app.support;

final class McuUpdateCallback extends McuCallbackBase {
    final McuUpdateTask task;

    McuUpdateCallback(McuUpdateTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess() {
        com.teltalia.padtool.util.AppUtil.log("send the mcu update is ok!");
        task.updater.state = 1;
    }

    @Override
    public void onFailure(BleException exception) {
        com.teltalia.padtool.util.AppUtil.log("send the mcu update is fai!\n" + exception.getDescription());
        task.updater.state = 2;
    }
}
