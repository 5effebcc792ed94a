/*
 * Callbacks letting a list row react when a gesture selects it and when it is released.
 */
package com.JaltaVik.cloudradio.util;

public interface ItemTouchHelperViewHolder {

    void onItemSelected();

    void onItemClear();
}
