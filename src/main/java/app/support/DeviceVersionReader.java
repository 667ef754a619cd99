/*
 * The field is volatile so a writer's change is seen by the waiting thread.
 */
package app.support;

/**
 * Holds the state of the MCU update write McuUpdateTask waits on: 0 waiting, 1 sent, 2 failed.
 */
public class DeviceVersionReader {
    volatile int state;
}
