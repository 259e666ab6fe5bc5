/*
 * Caption style that adds a char transparency level to the inherited display mode and color, all
 * fixed at construction; the overridden getters only return the base class values.
 */
package com.drataza.lvmediaplayer;

public final class TransparencyCaptionStyle extends CaptionStyle
{
    private char transparencyLevel;

    public TransparencyCaptionStyle(byte displayMode, int color, char transparencyLevel)
    {
        super(displayMode, color);
        this.transparencyLevel = transparencyLevel;
    }

    @Override
    public final int getColor()
    {
        return super.getColor();
    }

    @Override
    public final byte getDisplayMode()
    {
        return super.getDisplayMode();
    }

    public final char getTransparencyLevel()
    {
        return transparencyLevel;
    }
}
