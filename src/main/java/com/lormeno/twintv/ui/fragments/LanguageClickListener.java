/*
 * Click handler for the language list that makes the clicked entry the only selected one, shown in
 * the bold white style.
 */
package com.lormeno.twintv.ui.fragments;

import android.view.View;
import android.widget.TextView;

import com.lormeno.twintv.R;

final class LanguageClickListener implements View.OnClickListener {
    final SettingsLanguageSelectionFragment fragment;
    
    LanguageClickListener(final SettingsLanguageSelectionFragment fragment) {
        this.fragment = fragment;
    }
    
    @SuppressWarnings("synthetic-access")
    @Override
    public final void onClick(final View v) {     
        // First resets every child to unselected and normal style, then marks only v. The casts
        // require every child, and v, to be a TextView.
        for (int i = 0; i < fragment.languageList.getChildCount(); i++) {
            View child = fragment.languageList.getChildAt(i);
            child.setSelected(false);
            ((TextView) child).setTextAppearance(fragment.getActivity(), R.style.s12_normal_black);
        }
        v.setSelected(true);
        ((TextView) v).setTextAppearance(fragment.getActivity(), R.style.s12_bold_white_shadow_black);
    } 
}
