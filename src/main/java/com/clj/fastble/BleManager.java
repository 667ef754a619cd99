/*
 * Process-wide BLE entry point: a single instance holding the adapter, scan manager, scan rules,
 * connection pool and exception handler. init(Application) must run first. Until it does, the
 * adapter is null, so scan and connect calls fail the Bluetooth check and go to the exception
 * handler. Scans read the rules current at call time and pass them to BleScanManager. connect
 * builds a BleGattConnection for each call, and notify hands a pooled connection to
 * BleServiceOperator. maxConnectCount and operateTimeout only have setters that reset them to
 * their defaults.
 */
package com.clj.fastble;

import android.annotation.TargetApi;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;

import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.BleScanState;

import java.util.UUID;

import app.support.BleConnectionPool;
import app.support.BleException;
import app.support.BleExceptionHandler;
import app.support.BleGattCallback;
import app.support.BleGattConnection;
import app.support.BleMessageException;
import app.support.BleOperateCallback;
import app.support.BleScanAndConnectCallback;
import app.support.BleScanCallback;
import app.support.BleScanManager;
import app.support.BleScanRuleConfig;
import app.support.BleServiceOperator;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public final class BleManager {
    private Application application;
    private BluetoothAdapter bluetoothAdapter;
    private BleScanManager scanManager;
    private BleScanRuleConfig scanRuleConfig;

    /**
     * Created at field initialisation, so handleException works even if init never ran; init then
     * replaces it.
     */
    private BleExceptionHandler exceptionHandler = new BleExceptionHandler();
    private BleConnectionPool connectionPool;
    private int maxConnectCount = 7;
    private int operateTimeout = 5000;

    /**
     * Holder idiom: the instance is built when getInstance() first loads this class, and JVM class
     * initialisation makes that lazy and thread-safe.
     */
    private static final class InstanceHolder {
        private static final BleManager INSTANCE = new BleManager();
    }

    public static BleManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Only the first non-null Application takes effect, and later calls are ignored. If the system
     * gives no BluetoothManager, bluetoothAdapter stays null and isBlueEnable() reports Bluetooth as
     * off.
     */
    public final void init(Application application) {
        if (this.application == null && application != null) {
            this.application = application;
            BluetoothManager bluetoothManager = (BluetoothManager) application.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager != null) {
                bluetoothAdapter = bluetoothManager.getAdapter();
            }
            // Replaces the handler made at construction, so only handlers built from init onward
            // are used after it.
            this.exceptionHandler = new BleExceptionHandler();
            this.connectionPool = new BleConnectionPool();
            this.scanRuleConfig = new BleScanRuleConfig();
            // The same shared BleScanManager instance that KeyboardService scans with.
            this.scanManager = BleScanManager.getInstance();
        }
    }

    public final Context getContext() {
        return application;
    }

    public final BluetoothAdapter getBluetoothAdapter() {
        return bluetoothAdapter;
    }

    public final BleScanManager getScanManager() {
        return scanManager;
    }

    private void handleException(BleException bleException) {
        this.exceptionHandler.handleException(bleException);
    }

    public final BleConnectionPool getConnectionPool() {
        return connectionPool;
    }

    /**
     * Later scans read their rules from here, and connections take scanRuleConfig.isAutoConnect(),
     * so a new config only affects calls made after it.
     */
    public final void initScanRule(BleScanRuleConfig conf) {
        this.scanRuleConfig = conf;
    }

    public final int getMaxConnectCount() {
        return maxConnectCount;
    }

    /**
     * Resets to the default of 7 rather than setting a value, and returns this for chaining.
     */
    public final BleManager setDefaultMaxConnectCount() {
        maxConnectCount = 7;
        return this;
    }

    public final int getOperateTimeout() {
        return operateTimeout;
    }

    /**
     * Resets to the default of 5000 and returns this for chaining.
     */
    public final BleManager setDefaultOperateTimeout() {
        this.operateTimeout = 5000;
        return this;
    }

    /**
     * The Bluetooth check comes first, so before init(Application) the null scan manager and rules
     * are never touched. Failures go to the exception handler, not the callback.
     */
    public final void scanAndConnect(final BleScanAndConnectCallback callback) {
        if (!isBlueEnable()) {
            handleException(new BleMessageException("BlueTooth not enable!"));
            return;
        }
        // The rules are read at call time, so a later initScanRule does not change a scan already
        // started.
        UUID[] serviceUuids = scanRuleConfig.getServiceUuids();
        String[] deviceNames = scanRuleConfig.getDeviceNames();
        String mac = scanRuleConfig.getDeviceMac();
        boolean fuzzy = scanRuleConfig.isFuzzy();
        long timeOut = scanRuleConfig.getScanTimeOut();

        scanManager.scanAndConnect(serviceUuids, deviceNames, mac, fuzzy, timeOut, callback);
    }

    /**
     * Same steps as the overload above; the callback's type decides which BleScanManager overload
     * runs.
     */
    public final void scanAndConnect(final BleScanCallback callback) {
        if (!isBlueEnable()) {
            handleException(new BleMessageException("BlueTooth not enable!"));
            return;
        }
        UUID[] serviceUuids = scanRuleConfig.getServiceUuids();
        String[] deviceNames = scanRuleConfig.getDeviceNames();
        String mac = scanRuleConfig.getDeviceMac();
        boolean fuzzy = scanRuleConfig.isFuzzy();
        long timeOut = scanRuleConfig.getScanTimeOut();

        scanManager.scanAndConnect(serviceUuids, deviceNames, mac, fuzzy, timeOut, callback);
    }

    /**
     * A null callback throws even when Bluetooth is off. A null device or a null getDevice() reports
     * through bleGattCallback.onConnectFail() and returns null.
     */
    public final BluetoothGatt connect(BleDevice bleDevice, final BleGattCallback bleGattCallback) {
        if (bleGattCallback == null) {
            throw new IllegalArgumentException("BleGattCallback can not be Null!");
        }

        if (!isBlueEnable()) {
            handleException(new BleMessageException("BlueTooth not enable!"));
            return null;
        }
        if (bleDevice == null || bleDevice.getDevice() == null) {
            bleGattCallback.onConnectFail();
            return null;
        }

        // autoConnect comes from the rule config current at this call.
        return new BleGattConnection(bleDevice).connect(bleDevice, scanRuleConfig.isAutoConnect(), bleGattCallback);
    }

    /**
     * Requires init(Application) first, since scanManager is null until then.
     */
    public final void cancelScan() {
        scanManager.stopLeScan();
    }

    /**
     * A device with no pooled connection gets callback.onNotifyFailure() and no operation.
     */
    public final void notify(BleDevice bleDevice, String serviceUUID, String characteristicUUID, final BleOperateCallback callback) {
        // Requires init(Application) first, since connectionPool is null until then. The callback
        // must be non-null, because the no-connection branch calls it.
        final BleGattConnection connection = connectionPool.getConnection(bleDevice);
        if (connection == null) {
            callback.onNotifyFailure();
            return;
        }
        // The operator is bound to the service and characteristic by their string UUIDs. The
        // characteristic UUID is passed again to enableCharacteristicNotify.
        BleServiceOperator bleServiceOperator = new BleServiceOperator(connection).withUUIDFromString(serviceUUID, characteristicUUID);
        bleServiceOperator.enableCharacteristicNotify(callback, characteristicUUID);
    }


    private boolean isBlueEnable() {
        // isEnabled is only asked when an adapter exists, so a missing adapter counts as Bluetooth
        // off.
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    public final BleScanState getScanState() {
        // Requires init(Application) first, like cancelScan.
        return scanManager.getScanState();
    }

    /**
     * The null guard covers calls made before init(Application) has built the pool.
     */
    public final void disconnectAllDevices() {
        if (this.connectionPool != null) {
            this.connectionPool.disconnectAllDevices();
        }
    }

    /**
     * Has the same null guard as disconnectAllDevices for calls made before init.
     */
    public final void closeAllDevices() {
        if (this.connectionPool != null) {
            this.connectionPool.closeAllDevices();
        }
    }
}
