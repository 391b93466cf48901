/*
 * A static name-to-entry table: register replaces any entry under the same name, and createFilter
 * builds a new filter from the entry's prototype and settings, or returns null for an unknown
 * name.
 */
package com.draretra.bonfire.effect;

import java.util.HashMap;

public class FilterRegistry {
    private static HashMap<String, FilterEntry> filters = new HashMap<String, FilterEntry>();

    public static FilterEntry getFilterEntry(String name) {
        return filters.get(name);
    }

    public static void register(String name, FilterEntry entry) {
        filters.put(name, entry);
    }

    public static Filter createFilter(String name) {
        FilterEntry entry = filters.get(name);
        if (entry == null) {
            return null;
        }
        return entry.filter.createInstance(entry.settings);
    }
}
