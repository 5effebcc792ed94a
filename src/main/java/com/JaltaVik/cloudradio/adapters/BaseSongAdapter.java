/*
 * Generic do-nothing RecyclerView adapter base: it reports zero items, creates no holders (returns
 * null) and binds nothing, and offers an empty removeSongAt hook and a plain ItemHolder for
 * subclasses to override.
 */
package com.JaltaVik.cloudradio.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class BaseSongAdapter<V extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<V> {

    @Override
    public int getItemViewType(int position){
          return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(V holder, int position) {

    }

    @Override
    public V onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public int getItemCount() {
        return 0;
    }

    public  class ItemHolder extends RecyclerView.ViewHolder{

        public ItemHolder(View itemView) {
            super(itemView);
        }

    }

    public void removeSongAt (int i){

    }
}
