package com.drataza.lvmediaplayer;

import java.io.UnsupportedEncodingException;

/**
 * The subtitle on screen: the native engine fills its format and raw bytes, and the player decodes
 * them into the text.
 */
public class LVSubtitle {
    int format = 0;
    byte[] rawText = new byte[0];
    private String text;

    public LVSubtitle(String text) {
        this.text = text;
    }

    public int getFormat() {
        return format;
    }

    public byte[] getRAWText() {
        return rawText;
    }

    public void setText(byte[] raw, String charsetName) throws UnsupportedEncodingException {
        text = new String(raw, charsetName);
    }

    public String getText() {
        return text;
    }
}
