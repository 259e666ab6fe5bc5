package com.lormeno.twintv.data2.model;

public enum FeatureType { 
  fCatchupTV,   // supports catchup streams
  fRestartTV,   // supports restart streams
  fServiceLists, // enabled service lists
  fSearch,      // enabled search
  fSelfCare,    // enabled self care
  fRemoteControl, // remote control enabled
  fNPVR,        // nPVR enabled
  fReminders,   // reminders enabled
  fMessages,    // messages enabled
  /**
   * Placeholder for no feature; every other constant carries the f prefix.
   */
  none;
}
