package com.allmodulelib.BeansLib;

/**
 * One service tile of the home grid: the id handed to selectCall, its name and its icon.
 */
public class GridItemGeSe {
    private final int id;
    private final String name;
    private final int icon;

    public GridItemGeSe(int id, String name, int icon) {
        this.id = id;
        this.name = name;
        this.icon = icon;
    }

    public int getId() { return id; }

    public String getName() { return name; }

    public int getIcon() { return icon; }
}
