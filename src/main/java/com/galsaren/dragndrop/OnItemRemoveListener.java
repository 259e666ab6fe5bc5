/*
 * Receives the adapter position of a row whose deletion was confirmed.
 */
package com.galsaren.dragndrop;

public interface OnItemRemoveListener {
    void onItemRemove(int position);
}
