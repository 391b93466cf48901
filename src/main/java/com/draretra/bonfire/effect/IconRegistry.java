/*
 * Builds the ordered table of group icons. Each key's title comes from the strings bundle and its
 * icon from the matching png, except that "effect" reuses art.png. The LinkedHashMap keeps
 * insertion order, so the eight groups iterate in the order loaded; calling load again overwrites
 * the same keys.
 */
package com.draretra.bonfire.effect;

import com.badlogic.gdx.utils.I18NBundle;

import java.util.LinkedHashMap;

public class IconRegistry {
    public static LinkedHashMap<String, IconItem> icons = new LinkedHashMap<String, IconItem>();
    public static void load(I18NBundle strings) {
        String title = strings.get("orientation");
        icons.put("orientation", new IconItem(title, "orientation"+".png"));

        title = strings.get("enhance");
        icons.put("enhance", new IconItem(title, "enhance"+".png"));

        title = strings.get("effect");
        icons.put("effect", new IconItem(title, "art"+".png"));

        title = strings.get("art");
        icons.put("art", new IconItem(title, "art"+".png"));

        title = strings.get("tone");
        icons.put("tone", new IconItem(title, "tone"+".png"));

        title = strings.get("noir");
        icons.put("noir", new IconItem(title, "noir"+".png"));

        title = strings.get("glass");
        icons.put("glass", new IconItem(title, "glass"+".png"));
        
        title = strings.get("pop");
        icons.put("pop", new IconItem(title, "pop"+".png"));
    }
}
