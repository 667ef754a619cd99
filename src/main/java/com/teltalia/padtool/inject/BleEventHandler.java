package com.teltalia.padtool.inject;

/**
 * The owner GattDisconnectTask and GattDisconnectRetryTask are made for.
 */
final class BleEventHandler {
}
