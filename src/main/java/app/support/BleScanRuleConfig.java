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
    private long timeOut = 10000;

    public UUID[] a() {
        return serviceUuids;
    }

    public String[] b() {
        return deviceNames;
    }

    public String c() {
        return mac;
    }

    public boolean d() {
        return autoConnect;
    }

    public boolean e() {
        return fuzzy;
    }

    public long f() {
        return timeOut;
    }
}
