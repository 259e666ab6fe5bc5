package com.lormeno.twintv.application;

/**
 * Enumeration StartupState.
 *
 */
enum StartupState {
    /**
     * Field init.
     */
    init,
    /**
     * Field iViewDataLoading.
     */
    iViewDataLoading,
    /**
     * Field languageSelection.
     */
    languageSelection,
    /**
     * Field updateCheck.
     */
    updateCheck,
    /**
     * Field login.
     */
    login,
    /**
     * Field masterPincode.
     */
    masterPincode,
    /**
     * Field dataLoading.
     */
	dataLoading,
    /**
     * Field playerInitialize.
     */
    playerInitialize,
    /**
     * Field finished.
     */
    finished;

    /**
     * Next State to be accessed in enumeration.
     * @return StartupState
     */
    public final StartupState next() {
		// Wraps around: next() of finished gives init, since (8 + 1) % 9 is 0. The declaration
		// order defines the sequence.
		return values()[(ordinal()+1) % values().length];
	}
}
