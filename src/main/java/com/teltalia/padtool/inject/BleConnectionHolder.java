package com.teltalia.padtool.inject;

/**
 * The owner GattCloseTask is made for.
 */
final class BleConnectionHolder {
}
