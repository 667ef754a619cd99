/*
 * Holds the rules read through its getters; the arrays are returned as held, not copied.
 */
package app.support;

import java.util.UUID;

/**
 * Scan and connect rules. The defaults match every device: no service, name or MAC filter,
 * exact names, a 10 s scan and no auto connect.
 */
public class BleScanRuleConfig {
    private UUID[] serviceUuids;
    private String[] deviceNames;
    private String mac;
    private boolean autoConnect;
    private boolean fuzzy;
    /**
     * In milliseconds; 10000 gives the 10 s default scan time-out.
     */
    private long timeOut = 10000;

    public UUID[] getServiceUuids() {
        return serviceUuids;
    }

    public String[] getDeviceNames() {
        return deviceNames;
    }

    public String getDeviceMac() {
        return mac;
    }

    public boolean isAutoConnect() {
        return autoConnect;
    }

    public boolean isFuzzy() {
        return fuzzy;
    }

    public long getScanTimeOut() {
        return timeOut;
    }
}
