package com.allmodulelib;

import com.allmodulelib.BeansLib.GridItemGeSe;

import java.util.ArrayList;

public class Constants {
    public static int membertype;
    public static int rtlevel;
    /**
     * The home grid's service tiles, built by LoginLib; null until then and after logout.
     */
    public static ArrayList<GridItemGeSe> finalArray;
}
