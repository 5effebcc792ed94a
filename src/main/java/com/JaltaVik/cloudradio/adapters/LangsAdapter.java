/*
 * Shows languages as rows, each with its name and a rounded tile holding the name's first letter
 * in a randomly picked material colour. Tapping a row opens StationActivity with that language's
 * id and name as extras.
 */
package com.JaltaVik.cloudradio.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.JaltaVik.cloudradio.Activities.StationActivity;
import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.data.Langs;
import com.JaltaVik.cloudradio.util.Database;
import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;

import java.util.List;

public class LangsAdapter extends RecyclerView.Adapter<LangsAdapter.CustomViewHolder> {

    DrawableCrossFadeFactory factory = new DrawableCrossFadeFactory.Builder()
            .setCrossFadeEnabled(true)
            .build();

    private Context context;

    private List<Langs> item_list;

    public LangsAdapter(Context context, List<Langs> item_list) {
        this.context = context;
        this.item_list = item_list;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the root's layout_ attributes in lang_single_item are not
        // resolved against the RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lang_single_item, null);
        CustomViewHolder viewHolder = new CustomViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        Langs langs=item_list.get(position);
        holder.textView_single_item.setText(langs.lang_name);
        try {
            // A colour is picked again on every bind, so a row's tile can change colour when it
            // scrolls back into view.
            int color = ColorGenerator.MATERIAL.getRandomColor();
            // An empty name makes charAt(0) throw, and the catch below then leaves the tile unset
            // for this bind.
            String s = String.valueOf(langs.lang_name.charAt(0));
            // Draws the letter in bold uppercase on a rectangle with corner radius 10.
            TextDrawable drawable = TextDrawable.builder().beginConfig().bold().toUpperCase().endConfig().buildRoundRect(s, color, 10);
            holder.ImageView_single_item.setImageDrawable(drawable);
        } catch (Exception e) {}
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        return (null != item_list ? item_list.size() : 0);
    }

    class CustomViewHolder extends RecyclerView.ViewHolder  implements View.OnClickListener  {
        ImageView ImageView_single_item;
        TextView textView_single_item;
        LinearLayout linearLayout_single_item;

        CustomViewHolder(View view) {
            super(view);
            ImageView_single_item = (ImageView) view.findViewById(R.id.ImageView_single_item);
            textView_single_item = (TextView) view.findViewById(R.id.textView_single_item);
            linearLayout_single_item = (LinearLayout) view.findViewById(R.id.linearLayout_single_item);
            linearLayout_single_item.setOnClickListener(this);

            Database.FontSize(context, textView_single_item);

        }
        @Override
        public void onClick(View v) {
            // NO_POSITION occurs while the row is being removed or the data was just changed, so
            // such a tap is ignored.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            Intent i=new Intent(context,StationActivity.class);
            // StationActivity receives both lang_id and lang_name.
            i.putExtra("lang_id",item_list.get(position).lang_id);
            i.putExtra("lang_name",item_list.get(position).lang_name);
            context.startActivity(i);
        }
    }

}
