/*
 * Bundles a filter prototype with its settings, title and thumbnail path; all three are stored as
 * copies, and a null title or path throws.
 */
package com.draretra.bonfire.effect;

public class FilterEntry {
    public String name;
    public String title;
    public Params settings;
    public Filter filter;
    public String imagePath;

    public FilterEntry(String name, String title, Params settings, Filter filter, String imagePath) {
        this.name = name;
        this.title = new String(title);
        this.settings = new Params(settings);
        this.filter = filter;
        this.imagePath = new String(imagePath);
    }
}
