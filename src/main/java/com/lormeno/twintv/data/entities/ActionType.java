/*
 * Enumerates the actions an item or popup can trigger, each optionally tagged with the FeatureType
 * rights it needs. The constructor takes those rights as varargs, so constants declared without
 * arguments end up holding an empty array. getRequiredRights returns the stored array directly, so
 * callers share it and can see each other's changes.
 */
package com.lormeno.twintv.data.entities;

import com.lormeno.twintv.data2.model.FeatureType;

public enum ActionType
{
    PLAY, 
    PLAYREMOTE, 
    PLAYBG, 
    PLAYCHANNEL, 
    PLAYNEXT, 
    PREVIEW, 
    PREVIEWREMOTE, 
    RESTART, 
    RESTARTREMOTE, 
    RESTARTBG, 
    RECORD, 
    RECORDREMOTE, 
    BUYPPV, 
    BUYPRODUCT, 
    SETREMINDER, 
    ADDTOFAV, 
    SHAREFACEBOOK, 
    SHARETWITTER, 
    CFGAPP, 
    BLOCK, 
    OPENITEM, 
    ACTIONMENU, 
    EXECCMD, 
    NONE, 
    POPUPITEM, 
    CLOSEPOPUP, 
    RELOADPOPUP, 
    TUNE, 
    OPENTELETEXT, 
    CHANGESTATE, 
    PAUSE, 
    PLAYPAUSE, 
    STOP, 
    CONFIRM, 
    DIGITINPUT, 
    RELOADCURRENTPOPUP, 
    PLAYALL, 
    RESUME, 
    OPENEOSPOPUP, 
    /**
     * These five reminder, recording and message actions are the only constants that declare a
     * required right, each naming exactly one FeatureType.
     */
    CREATEREMINDER(FeatureType.fReminders), 
    DELETEREMINDER(FeatureType.fReminders), 
    CREATERECORDING(FeatureType.fNPVR), 
    DELETERECORDING(FeatureType.fNPVR), 
    DELETEMESSAGE(FeatureType.fMessages);
    
    private FeatureType[] requiredRights;
    
    private ActionType(final FeatureType... requiredRights) {
        if (requiredRights.length >= 0) {
            this.requiredRights = requiredRights;
        } else {
            (new FeatureType[1])[0] = FeatureType.none;
        }
    }
    
    /**
     * Returns the array the constructor stored; for most constants it is empty.
     */
    public final FeatureType[] getRequiredRights() {
        return this.requiredRights;
    }
}
