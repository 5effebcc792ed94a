/*
 * Fills menu rows from MenuData, each row an icon loaded from the item's Id as a drawable resource
 * plus a title. When Utils.isDark reports a dark theme, the icon is tinted white. The rows have no
 * click handling in this adapter.
 */
package com.JaltaVik.cloudradio.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.data.MenuData;
import com.JaltaVik.cloudradio.util.Utils;

import java.util.Collections;
import java.util.List;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MyViewHolder> {
    Context context;
    /**
     * Starts as an empty list, but the constructor replaces it. getItemCount has no null check, so
     * the list passed in must not be null.
     */
    List<MenuData> MyData = Collections.emptyList();
    /**
     * Set in the constructor; rows are inflated with an inflater taken from the parent's context
     * instead.
     */
    private LayoutInflater inflater;

    public MenuAdapter(Context c, List<MenuData> data) {
        inflater = LayoutInflater.from(c);
        MyData = data;
        context = c;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int i) {

        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.custom_row, null);
        MyViewHolder MyViewHolder = new MyViewHolder(view);
        return MyViewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder myViewHolder, int i) {
        // The theme is checked on every bind, so a theme change appears the next time rows are
        // bound.
        boolean darkthem = Utils.isDark(context);
        // Id is used as a drawable resource id.
        Drawable icon_drawbale = context.getResources().getDrawable(MyData.get(i).Id);
        if (darkthem) {
            // SRC_ATOP keeps the icon's shape and alpha and paints its visible pixels white.
            icon_drawbale.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP));
        }
        myViewHolder.icon.setImageDrawable(icon_drawbale);
        myViewHolder.textView.setText(MyData.get(i).Title);
    }


    @Override
    public int getItemCount() {
        return MyData.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        ImageView icon;

        public MyViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iconViewList);
            textView = itemView.findViewById(R.id.textviewList);
        }
    }


}
