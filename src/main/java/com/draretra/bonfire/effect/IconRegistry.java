package com.draretra.bonfire.effect;

import com.badlogic.gdx.utils.j;

import java.util.LinkedHashMap;

public class IconRegistry {
    /**
     * LinkedHashMap keeps insertion order, so the icons iterate in the order load adds them.
     */
    public static LinkedHashMap<String, IconItem> icons = new LinkedHashMap<String, IconItem>();
    /**
     * Calling load again replaces the titles under the same keys without changing their order.
     */
    public static void load(j strings) {
        String title = strings.a("orientation");
        icons.put("orientation", new IconItem(title, "orientation"+".png"));

        title = strings.a("enhance");
        icons.put("enhance", new IconItem(title, "enhance"+".png"));

        title = strings.a("effect");
        // The "effect" key uses art.png, so it shares its icon with "art".
        icons.put("effect", new IconItem(title, "art"+".png"));

        title = strings.a("art");
        icons.put("art", new IconItem(title, "art"+".png"));

        title = strings.a("tone");
        icons.put("tone", new IconItem(title, "tone"+".png"));

        title = strings.a("noir");
        icons.put("noir", new IconItem(title, "noir"+".png"));

        title = strings.a("glass");
        icons.put("glass", new IconItem(title, "glass"+".png"));
        
        title = strings.a("pop");
        icons.put("pop", new IconItem(title, "pop"+".png"));
    }
}
