package com.teltalia.padtool.inject;

// Maps InjectController.StateType values to the branches used in ConnectStateUpdateTask
final class StateTypeSwitch {
    /**
     * Indexed by StateType value minus 1. CONNECT maps to 1, USB to 2, and every other type to 0,
     * which hits no case.
     */
    static final int[] CASES = new int[InjectController.StateType.values().length];

    static {
        try {
            CASES[InjectController.StateType.CONNECT - 1] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            CASES[InjectController.StateType.USB - 1] = 2;
        } catch (NoSuchFieldError e) {}
    }
}
