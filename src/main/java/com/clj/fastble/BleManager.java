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
import app.support.BleDeviceNullException;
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
    private Application a_4;
    private BluetoothAdapter d;
    private BleScanManager scanManager;
    private BleScanRuleConfig b;

    private BleExceptionHandler exceptionHandler = new BleExceptionHandler();
    private BleConnectionPool e;
    private int g = 7;
    private int h = 5000;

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
     * gives no BluetoothManager, d stays null and n() reports Bluetooth as off.
     */
    public final void init(Application application) {
        if (this.a_4 == null && application != null) {
            this.a_4 = application;
            BluetoothManager bluetoothManager = (BluetoothManager) this.a_4.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager != null) {
                d = bluetoothManager.getAdapter();
            }
            this.exceptionHandler = new BleExceptionHandler();
            this.e = new BleConnectionPool();
            this.b = new BleScanRuleConfig();
            this.scanManager = BleScanManager.getInstance();
        }
    }

    public final Context getContext() {
        return a_4;
    }

    public final BluetoothAdapter getBluetoothAdapter() {
        return d;
    }

    public final BleScanManager getScanManager() {
        return scanManager;
    }

    private void a(BleException bleException) {
        this.exceptionHandler.handleException(bleException);
    }

    public final BleConnectionPool getConnectionPool() {
        return e;
    }

    /**
     * Later scans read their rules from here, and connections take b.isAutoConnect(), so a new config only
     * affects calls made after it.
     */
    public final void initScanRule(BleScanRuleConfig conf) {
        this.b = conf;
    }

    public final int getMaxConnectCount() {
        return g;
    }

    /**
     * Resets to the default of 7 rather than setting a value, and returns this for chaining.
     */
    public final BleManager setDefaultMaxConnectCount() {
        g = 7;
        return this;
    }

    public final int getOperateTimeout() {
        return h;
    }

    /**
     * Resets to the default of 5000 and returns this for chaining.
     */
    public final BleManager setDefaultOperateTimeout() {
        this.h = 5000;
        return this;
    }

    /**
     * The Bluetooth check comes first, so before init(Application) the null scan manager and rules
     * are never touched. Failures go to the exception handler, not the callback.
     */
    public final void scanAndConnect(final BleScanAndConnectCallback callback) {
        if (!n()) {
            a(new BleMessageException("BlueTooth not enable!"));
            return;
        }
        UUID[] serviceUuids = b.getServiceUuids();
        String[] deviceNames = b.getDeviceNames();
        String mac = b.getDeviceMac();
        boolean fuzzy = b.isFuzzy();
        long timeOut = b.getScanTimeOut();

        scanManager.scanAndConnect(serviceUuids, deviceNames, mac, fuzzy, timeOut, callback);
    }

    public final void scanAndConnect(final BleScanCallback callback) {
        if (!n()) {
            a(new BleMessageException("BlueTooth not enable!"));
            return;
        }
        UUID[] serviceUuids = b.getServiceUuids();
        String[] deviceNames = b.getDeviceNames();
        String mac = b.getDeviceMac();
        boolean fuzzy = b.isFuzzy();
        long timeOut = b.getScanTimeOut();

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

        if (!n()) {
            a(new BleMessageException("BlueTooth not enable!"));
            return null;
        }
        if (bleDevice == null || bleDevice.getDevice() == null) {
            new BleDeviceNullException();
            bleGattCallback.onConnectFail();
            return null;
        }

        return new BleGattConnection(bleDevice).connect(bleDevice, b.isAutoConnect(), bleGattCallback);
    }

    public final void cancelScan() {
        scanManager.stopLeScan();
    }

    /**
     * A device with no pooled connection gets o.onNotifyFailure() and no operation.
     */
    public final void notify(BleDevice bleDevice, String serviceUUID, String characteristicUUID, final BleOperateCallback o) {
        final BleGattConnection connection = e.getConnection(bleDevice);
        if (connection == null) {
            final BleException bleException = new BleMessageException("This device not connect!");
            o.onNotifyFailure();
            return;
        }
        BleServiceOperator bleServiceOperator = new BleServiceOperator(connection).withUUIDFromString(serviceUUID, characteristicUUID);
        bleServiceOperator.enableCharacteristicNotify(o, characteristicUUID);
    }


    private boolean n() {
        return d != null && d.isEnabled();
    }

    public final BleScanState getScanState() {
        return scanManager.getScanState();
    }

    /**
     * The null guard covers calls made before init(Application) has built the pool.
     */
    public final void disconnectAllDevices() {
        if (this.e != null) {
            this.e.disconnectAllDevices();
        }
    }

    public final void closeAllDevices() {
        if (this.e != null) {
            this.e.closeAllDevices();
        }
    }
}
