/*
 * Holds a group's display label and icon file name.
 */
package com.draretra.bonfire.effect;

public class IconItem {
    public String label = "";
    public String iconFile = "";

    public IconItem(String label, String path) {
        this.label = label;
        this.iconFile = path;
    }
    
}
