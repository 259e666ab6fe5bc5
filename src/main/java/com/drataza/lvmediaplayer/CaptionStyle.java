/*
 * Holds a caption display mode and color, both fixed at construction; the font and transparency
 * subclasses each add one more value.
 */
package com.drataza.lvmediaplayer;

public class CaptionStyle
{
    private byte displayMode;
    private int color;

    public CaptionStyle(byte displayMode, int color)
    {
        this.displayMode = displayMode;
        this.color = color;
    }

    public int getColor()
    {
        return color;
    }

    public byte getDisplayMode()
    {
        return displayMode;
    }
}
