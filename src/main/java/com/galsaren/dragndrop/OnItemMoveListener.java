/*
 * Receives a finished drag as the old and new adapter positions.
 */
package com.galsaren.dragndrop;

public interface OnItemMoveListener {

    void onItemMove(int fromPosition, int toPosition);

}
