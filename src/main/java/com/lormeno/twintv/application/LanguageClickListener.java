/*
 * Click handler that makes the clicked entry the single selected language: every child of the
 * selection's language list is first deselected and given the plain black style, then the clicked
 * view is selected and given the bold white style.
 */
package com.lormeno.twintv.application;

import android.view.View;
import android.widget.TextView;

import com.lormeno.twintv.R;

final class LanguageClickListener implements View.OnClickListener {
    final LanguageSelection selection;

    LanguageClickListener(final LanguageSelection selection) {
        this.selection = selection;
    }

    @Override
    public final void onClick(final View view) {
        for (int idx = 0; idx < selection.languageList.getChildCount(); ++idx) {
            final View next = selection.languageList.getChildAt(idx);
            next.setSelected(false);
            ((TextView) next).setTextAppearance(selection, R.style.s12_normal_black);
        }
        // Runs after the reset loop so the clicked view, which is itself one of the children, ends
        // up selected.
        view.setSelected(true);
        ((TextView) view).setTextAppearance(selection, R.style.s12_bold_white_shadow_black);
    }
}
