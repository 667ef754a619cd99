/*
 * Two-state scan flag: idle or scanning.
 */
package com.clj.fastble.data;

/**
 * Scan state of the BLE library (BleScanManager.getScanState(), BleManager.getScanState()).
 */
public enum BleScanState {
    STATE_IDLE,
    STATE_SCANNING
}
