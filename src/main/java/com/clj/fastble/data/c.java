package com.clj.fastble.data;

/**
 * Scan state of the BLE library (BleScanManager.c(), a.k()).
 */
public enum c {
    STATE_IDLE,
    STATE_SCANNING
}
