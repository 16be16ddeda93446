/*
 * Binds service tiles into the home grid. It reuses a recycled view when one is passed and
 * inflates the given layout otherwise, then sets the icon, name and click listener. The adapter's
 * Context must implement DialogClickListener, because a tap casts it and calls selectCall with the
 * tile's id, not its grid position.
 */
package com.brarotra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allmodulelib.BeansLib.GridItemGeSe;
import com.allmodulelib.InterfaceLib.DialogClickListener;
import com.brarotra.R;

import java.util.ArrayList;

/**
 * The home grid: each tile shows a service's icon and name, and a tap hands its id to the
 * screen's selectCall.
 */
public class GridviewAdapter extends ArrayAdapter<GridItemGeSe> {
    private final int layout;

    public GridviewAdapter(Context context, int layout, ArrayList<GridItemGeSe> items, RelativeLayout root) {
        super(context, layout, items);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        GridItemGeSe item = getItem(position);
        ((ImageView) view.findViewById(R.id.grid_icon)).setImageResource(item.getIcon());
        ((TextView) view.findViewById(R.id.grid_text)).setText(item.getName());
        // The listener is set again on every bind, so a recycled view acts for the tile it now
        // shows. A Context that is not a DialogClickListener throws ClassCastException when
        // tapped.
        view.setOnClickListener(v -> ((DialogClickListener) getContext()).selectCall(item.getId()));
        return view;
    }
}
