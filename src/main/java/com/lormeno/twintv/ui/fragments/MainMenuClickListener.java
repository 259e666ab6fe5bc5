/*
 * Click handler bound to one fixed menu position that forwards each click to the fragment's
 * selectItem.
 */
package com.lormeno.twintv.ui.fragments;

import android.view.View;

final class MainMenuClickListener implements View.OnClickListener {
    final SettingsMainFragment fragment;
    /**
     * Fixed when the listener is built, so each menu row needs its own instance.
     */
    final int position;
    
    MainMenuClickListener(final SettingsMainFragment fragment, final int position) {
        this.fragment = fragment;
        this.position = position; 
    }
    
    @SuppressWarnings("synthetic-access")
    @Override
    public final void onClick(final View v) {        
        fragment.selectItem(position);
    } 

}
