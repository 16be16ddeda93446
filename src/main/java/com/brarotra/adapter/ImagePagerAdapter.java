/*
 * Feeds a fixed array of three banner drawables to a RecyclerView-based pager, one full-size
 * ImageView per page.
 */
package com.brarotra.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brarotra.R;

/**
 * The home screen's banner slides.
 */
public class ImagePagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final int[] banners = {R.drawable.banner1, R.drawable.banner2, R.drawable.banner3};
    private final Context context;

    public ImagePagerAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView image = new ImageView(context);
        image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // FIT_XY stretches each banner to fill the page, ignoring its aspect ratio.
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        // The anonymous subclass is needed because RecyclerView.ViewHolder is abstract; the holder
        // only wraps the ImageView.
        return new RecyclerView.ViewHolder(image) {
        };
    }

    /**
     * Positions run from 0 to banners.length - 1, matching getItemCount, so the array index stays
     * in range.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ImageView) holder.itemView).setImageResource(banners[position]);
    }

    @Override
    public int getItemCount() {
        return banners.length;
    }
}
