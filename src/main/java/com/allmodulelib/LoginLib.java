/*
 * Keeps an insertion-ordered map from service id to name and builds one grid tile per entry, in
 * that order. The icon for each tile is chosen by its id. setHashMap must have run before
 * setFunctions, or the map is empty and finalArray becomes an empty list.
 */
package com.allmodulelib;

import com.allmodulelib.BeansLib.GridItemGeSe;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Builds the home grid's service tiles: setHashMap names the services by id, setFunctions turns
 * them into Constants.finalArray.
 */
public class LoginLib {
    private static final LinkedHashMap<Integer, String> services = new LinkedHashMap<>();

    public static void setHashMap() {
        services.clear();
        services.put(405, "Money Transfer");
        services.put(424, "AEPS");
        services.put(474, "Micro ATM");
        services.put(642, "UPI Cash Collect");
    }

    public static void setFunctions() {
        ArrayList<GridItemGeSe> tiles = new ArrayList<>();
        for (int id : services.keySet()) {
            // Ids 424, 474 and 642 get their own icons; any other id, such as 405, gets
            // tile_service.
            int icon = id == 424 ? R.drawable.tile_aeps : id == 474 ? R.drawable.tile_matm
                    : id == 642 ? R.drawable.tile_upi : R.drawable.tile_service;
            tiles.add(new GridItemGeSe(id, services.get(id), icon));
        }
        Constants.finalArray = tiles;
    }
}
