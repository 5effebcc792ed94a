/*
 * Callbacks through which swipe and drag gestures tell a list adapter to dismiss, move or drop
 * items.
 */
package com.JaltaVik.cloudradio.util;

import androidx.recyclerview.widget.RecyclerView;

public interface ItemTouchHelperAdapter {

    void onItemDismiss(int position);

    void onItemMove(int fromPosition, int toPosition);

    void onSwiped(RecyclerView.ViewHolder viewHolder, int i, int j);

    void onDrop();
}
