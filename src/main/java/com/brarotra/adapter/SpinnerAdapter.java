/*
 * A plain ArrayAdapter of strings that shows each string in the TextView whose id is passed along
 * with the layout.
 */
package com.brarotra.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

public class SpinnerAdapter extends ArrayAdapter<String> {
    public SpinnerAdapter(Context context, int layout, int textViewId, ArrayList<String> items) {
        super(context, layout, textViewId, items);
    }
}
