package com.tf.calc.doc;

/**
 * The class to represent options of a sheet.
 */
public class SheetOptions {
    public int level;
    public boolean enabled;
    public boolean locked = false;
    public boolean showGrid = true;
    public boolean showHeaders = true;
    public boolean autoFit = true;

    /**
     * New options are enabled at level 0, unlocked, with grid, headers and auto-fit on.
     */
    public SheetOptions() {
        enabled = true;
        level = 0;
    }
}
