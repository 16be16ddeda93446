package com.allmodulelib.AdapterLib;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.allmodulelib.BeansLib.StateData;
import com.allmodulelib.R;

import java.util.ArrayList;

/**
 * Shows each state's name in the layout's desc TextView.
 */
public class SPStateAdapter extends ArrayAdapter<StateData> {
    public SPStateAdapter(Context context, int layout, ArrayList<StateData> states) {
        super(context, layout, R.id.desc, states);
    }
}
