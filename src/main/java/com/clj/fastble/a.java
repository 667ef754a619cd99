package com.clj.fastble;

import android.annotation.TargetApi;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;

import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.c;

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
public final class a {
    private Application a_4;
    private BluetoothAdapter d;
    private BleScanManager c;
    private BleScanRuleConfig b;

    private BleExceptionHandler f = new BleExceptionHandler();
    private BleConnectionPool e;
    private int g = 7;
    private int h = 5000;

    /**
     * Holder idiom: the instance is built when a() first loads this class, and JVM class
     * initialisation makes that lazy and thread-safe.
     */
    private static final class a_2 {
        private static final a a = new a();
    }

    public static a a() {
        return a_2.a;
    }

    /**
     * Only the first non-null Application takes effect, and later calls are ignored. If the system
     * gives no BluetoothManager, d stays null and n() reports Bluetooth as off.
     */
    public final void a(Application application) {
        if (this.a_4 == null && application != null) {
            this.a_4 = application;
            BluetoothManager bluetoothManager = (BluetoothManager) this.a_4.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager != null) {
                d = bluetoothManager.getAdapter();
            }
            this.f = new BleExceptionHandler();
            this.e = new BleConnectionPool();
            this.b = new BleScanRuleConfig();
            this.c = BleScanManager.a();
        }
    }

    public final Context b() {
        return a_4;
    }

    public final BluetoothAdapter c() {
        return d;
    }

    public final BleScanManager d() {
        return c;
    }

    private void a(BleException bleException) {
        this.f.a(bleException);
    }

    public final BleConnectionPool e() {
        return e;
    }

    /**
     * Later scans read their rules from here, and connections take b.d(), so a new config only
     * affects calls made after it.
     */
    public final void a(BleScanRuleConfig conf) {
        this.b = conf;
    }

    public final int f() {
        return g;
    }

    /**
     * Resets to the default of 7 rather than setting a value, and returns this for chaining.
     */
    public final a g() {
        g = 7;
        return this;
    }

    public final int h() {
        return h;
    }

    /**
     * Resets to the default of 5000 and returns this for chaining.
     */
    public final a i() {
        this.h = 5000;
        return this;
    }

    /**
     * The Bluetooth check comes first, so before a(Application) the null scan manager and rules
     * are never touched. Failures go to the exception handler, not the callback.
     */
    public final void a(final BleScanAndConnectCallback callback) {
        if (!n()) {
            a(new BleMessageException("BlueTooth not enable!"));
            return;
        }
        UUID[] serviceUuids = b.a();
        String[] deviceNames = b.b();
        String mac = b.c();
        boolean fuzzy = b.e();
        long timeOut = b.f();

        c.a(serviceUuids, deviceNames, mac, fuzzy, timeOut, callback);
    }

    public final void a(final BleScanCallback callback) {
        if (!n()) {
            a(new BleMessageException("BlueTooth not enable!"));
            return;
        }
        UUID[] serviceUuids = b.a();
        String[] deviceNames = b.b();
        String mac = b.c();
        boolean fuzzy = b.e();
        long timeOut = b.f();

        c.a(serviceUuids, deviceNames, mac, fuzzy, timeOut, callback);
    }

    /**
     * A null callback throws even when Bluetooth is off. A null device or a null getDevice() reports
     * through bleGattCallback.b() and returns null.
     */
    public final BluetoothGatt a(BleDevice bleDevice, final BleGattCallback bleGattCallback) {
        if (bleGattCallback == null) {
            throw new IllegalArgumentException("BleGattCallback can not be Null!");
        }

        if (!n()) {
            a(new BleMessageException("BlueTooth not enable!"));
            return null;
        }
        if (bleDevice == null || bleDevice.getDevice() == null) {
            new BleDeviceNullException();
            bleGattCallback.b();
            return null;
        }

        return new BleGattConnection(bleDevice).a(bleDevice, b.d(), bleGattCallback);
    }

    public final void j() {
        c.b();
    }

    /**
     * A device with no pooled connection gets o.onNotifyFailure() and no operation.
     */
    public final void a(BleDevice bleDevice, String serviceUUID, String characteristicUUID, final BleOperateCallback o) {
        final BleGattConnection connection = e.a(bleDevice);
        if (connection == null) {
            final BleException bleException = new BleMessageException("This device not connect!");
            o.onNotifyFailure();
            return;
        }
        BleServiceOperator bleServiceOperator = new BleServiceOperator(connection).a(serviceUUID, characteristicUUID);
        bleServiceOperator.a(o, characteristicUUID);
    }


    private boolean n() {
        return d != null && d.isEnabled();
    }

    public final c k() {
        return c.c();
    }

    /**
     * The null guard covers calls made before a(Application) has built the pool.
     */
    public final void l() {
        if (this.e != null) {
            this.e.a();
        }
    }

    public final void m() {
        if (this.e != null) {
            this.e.b();
        }
    }
}
