package com.JaltaVik.cloudradio.util;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Drag to reorder and swipe to remove, for the play list. Drags start from the row's handle
 * through startDrag; a swipe either way hands the row to the adapter's onSwiped.
 */
public class SimpleItemTouchHelperCallbackPlayList extends SimpleItemTouchHelperCallback {

    public SimpleItemTouchHelperCallbackPlayList(ItemTouchHelperAdapter adapter) {
        super(adapter);
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN,
                ItemTouchHelper.START | ItemTouchHelper.END);
    }
}
