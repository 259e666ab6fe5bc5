/*
 * Maps each StartupState constant, by its ordinal, to a fixed case number from 1 to 9 in the order
 * the states are declared. The static block fills the table once when the class loads, and a slot
 * whose constant cannot be resolved stays 0.
 */
package com.lormeno.twintv.application;

/**
 * Maps StartupState enumeration to its switch index.
 *
 */
final class StartupStateSwitchMap {
    /**
     * Field $SwitchMap$com$lormeno$twintv$application$StartupState.
     */
    static final int[] $SwitchMap$com$lormeno$twintv$application$StartupState = new int[StartupState.values().length];

    static {
        // NoSuchFieldError is caught for each entry, so one missing constant leaves only its own
        // slot at 0 rather than stopping class initialisation.
        try {
            $SwitchMap$com$lormeno$twintv$application$StartupState[StartupState.init.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {
        }
        try {
            $SwitchMap$com$lormeno$twintv$application$StartupState[StartupState.iViewDataLoading.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {
        }
        try {
            $SwitchMap$com$lormeno$twintv$application$StartupState[StartupState.languageSelection.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {
        }
        try {
            $SwitchMap$com$lormeno$twintv$application$StartupState[StartupState.updateCheck.ordinal()] = 4;
        } catch (NoSuchFieldError ex) {
        }
        try {
            // With the current declaration order, login has ordinal 4, so slot 4 holds 5. The
            // numbers stay tied to names if the enum is reordered.
            $SwitchMap$com$lormeno$twintv$application$StartupState[StartupState.login.ordinal()] = 5;
        } catch (NoSuchFieldError ex) {
        }
        try {
            $SwitchMap$com$lormeno$twintv$application$StartupState[StartupState.masterPincode.ordinal()] = 6;
        } catch (NoSuchFieldError ex) {
        }
        try {
            $SwitchMap$com$lormeno$twintv$application$StartupState[StartupState.dataLoading.ordinal()] = 7;
        } catch (NoSuchFieldError ex) {
        }
        try {
            $SwitchMap$com$lormeno$twintv$application$StartupState[StartupState.playerInitialize.ordinal()] = 8;
        } catch (NoSuchFieldError ex) {
        }
        try {
            $SwitchMap$com$lormeno$twintv$application$StartupState[StartupState.finished.ordinal()] = 9;
        } catch (NoSuchFieldError ex) {
        }
    }
}
