/*
 * An EditText styled as a rounded single-line field that attaches a RemoteTextWatcher, a key
 * listener and an editor-action listener to itself and holds the RemoteDevice passed to
 * setRemoteListener. setTextSilently lets outside code replace the text without triggering the
 * watcher, and the keyPressed flag, set between onKeyDown and onKeyUp, makes it skip updates while
 * the user is pressing a key.
 */
package com.lormeno.twintv.ui2.views.components;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.lormeno.twintv.R;
import com.lormeno.twintv.data2.model.RemoteDevice;
import com.lormeno.twintv.ui.layout.DisplayUtils;
import com.lormeno.twintv.ui.layout.RtlLayout;
import com.lormeno.twintv.ui.views.components.ZWEditText;

public class RemoteTextView extends ZWEditText {

    /**
     * True from onKeyDown until super.onKeyUp has returned.
     */
    private boolean keyPressed = false;

    RemoteDevice remoteListener;

    /**
     * A single instance is kept so setTextSilently can remove and re-add the same watcher.
     */
    private TextWatcher textWatcher = new RemoteTextWatcher(this);

    public RemoteTextView(Context context, AttributeSet attributeSet, int style) {
        super(context, attributeSet, style);

        init();
    }

    public RemoteTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        init();
    }

    public RemoteTextView(Context context) {
        super(context);

        init();
    }


    /**
     * Sets the remote device.
     *
     * @param listener The remote device.
     */
    public final void setRemoteListener(RemoteDevice listener) {
        remoteListener = listener;
    }

    private void init() {
        setBackgroundResource(R.drawable.rounded_edittext);
        RtlLayout.setMirroredPadding(this, DisplayUtils.scaleByDensity(5), DisplayUtils.scaleByDensity(8), DisplayUtils.scaleByDensity(5), DisplayUtils.scaleByDensity(8));
        setMaxLines(1);
        setSingleLine();

        this.addTextChangedListener(textWatcher);
        setOnKeyListener(new RemoteTextKeyListener(this));
        setOnEditorActionListener(new RemoteTextEditorListener(this));

    }

    /**
     * Sets the text without notifying the text watcher; does nothing while a key is held down.
     * @param text The text to set.
     */
    public final synchronized void setTextSilently(String text) {
        if (!keyPressed) {
            this.removeTextChangedListener(textWatcher);

            // The cursor is restored but clamped to the new length: a cursor at 8 with the new
            // text "abc" ends at 3.
            int index = this.getSelectionStart();
            this.setText(text);
            try {
                this.setSelection(Math.min(index, this.getEditableText().length()));
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.addTextChangedListener(textWatcher);
        }

    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        keyPressed = true;

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = super.onKeyUp(keyCode, event);
        // Cleared only after super has handled the key, so updates that arrive during that
        // handling are still skipped.
        keyPressed = false;
        return result;
    }
}
