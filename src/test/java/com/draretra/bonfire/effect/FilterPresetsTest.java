/*
 * Plain JUnit checks of the filter catalogue that need no Android and no GL. The static block
 * stops libGDX native loading before any test runs; loadCatalogue then builds a MainScreen,
 * installs a proxy Gdx.app whose getApplicationListener returns it and whose other methods return
 * null, reads the i18n bundle from the assets folder and loads icons, then presets, into static
 * registries every test reads. dropApp clears Gdx.app so later test classes do not see the proxy.
 * File paths are relative, so they resolve against the working directory.
 */
package com.draretra.bonfire.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.badlogic.gdx.utils.I18NBundle;
import com.draretra.bonfire.MainScreen;
import com.draretra.bonfire.Settings;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The filter catalogue as the editor's create() builds it, read with the shipped
 * bonfire.properties. No GL here: only the GL-free rules are checked.
 */
public class FilterPresetsTest {
    static {
        // libGDX 1.9.10 has no desktop natives for aarch64.
        GdxNativesLoader.disableNativesLoading = true;
    }

    /**
     * The catalogue maps are compared by key order, so both must iterate in exactly this order,
     * not merely hold these keys.
     */
    private static final List<String> CATEGORIES = Arrays.asList(
            "orientation", "enhance", "effect", "art", "tone", "noir", "glass", "pop");

    private static MainScreen game;
    private static I18NBundle bundle;

    @BeforeClass
    public static void loadCatalogue() {
        game = new MainScreen(new Settings());
        // Every Filter looks up the running Game through Gdx.app.
        Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(),
                new Class<?>[] {Application.class},
                (proxy, method, args) -> "getApplicationListener".equals(method.getName()) ? game : null);
        // createBundle picks the properties file for the JVM's default locale and falls back to
        // the base bonfire.properties when none matches.
        bundle = I18NBundle.createBundle(new FileHandle(new File("src/main/assets/data/i18n/bonfire")));
        IconRegistry.load(bundle);
        FilterPresets.loadPresets(bundle);
    }

    @AfterClass
    public static void dropApp() {
        Gdx.app = null;
    }

    @Test
    public void everyCategoryHasItsListInOrder() {
        assertEquals(CATEGORIES, new ArrayList<>(IconRegistry.icons.keySet()));
        assertEquals(CATEGORIES, new ArrayList<>(FilterPresets.presetsByCategory.keySet()));
        for (String category : CATEGORIES) {
            assertEquals(bundle.get(category), IconRegistry.icons.get(category).label);
            // Each category needs at least one preset; the category name is the failure message.
            assertFalse(category, FilterPresets.presetsByCategory.get(category).isEmpty());
        }
        // Within a category the list keeps the order the presets are declared in.
        assertEquals(Arrays.asList("orientation.rotate270", "orientation.rotate90",
                "orientation.fliphorizontal", "orientation.flipvertical"),
                FilterPresets.presetsByCategory.get("orientation"));
        assertEquals("pop.comic1", FilterPresets.presetsByCategory.get("pop").get(0));
        // Index 16 means the pop list holds at least seventeen presets, with dots8 the
        // seventeenth.
        assertEquals("pop.dots8", FilterPresets.presetsByCategory.get("pop").get(16));
    }

    @Test
    public void everyListedIdIsRegisteredWithLabelAndIcon() {
        int listed = 0;
        for (List<String> ids : FilterPresets.presetsByCategory.values()) {
            for (String id : ids) {
                FilterEntry entry = FilterRegistry.getFilterEntry(id);
                assertNotNull(id, entry);
                // For every listed id the entry's name is the id, its title is the bundle text for
                // the id, and its icon is id.png under data/listview.
                assertEquals(id, entry.name);
                assertFalse(id, entry.title.isEmpty());
                assertEquals(bundle.get(id), entry.title);
                assertEquals(id + ".png", entry.imagePath);
                assertTrue(id, new File("src/main/assets/data/listview/" + entry.imagePath).isFile());
                listed++;
            }
        }
        // Total over all categories, so adding or dropping a preset in any list changes this
        // number.
        assertEquals(113, listed);
        // Registered but unlisted ids that other code names; they carry a label too.
        for (String id : new String[] {"orientation.custom", "orientation.normal", "orientation.rotate180"}) {
            assertEquals(bundle.get(id), FilterRegistry.getFilterEntry(id).title);
        }
        // The labels the edit screen reads.
        for (String key : new String[] {"ui.gesturedialog.close", "ui.gesturedialog.noshow",
                "ui.mainscreen.buttonalign", "ui.mainscreen.buttoncompare"}) {
            assertFalse(key, bundle.get(key).isEmpty());
        }
    }

    @Test
    public void createFilterMakesAConfiguredCopyOrNull() {
        Filter rotate = FilterRegistry.createFilter("orientation.rotate90");
        assertTrue(rotate instanceof Rotation);
        // createFilter returns a new instance, not the one held in the registry entry, yet with
        // the entry's settings: rotate90 carries orientation 6.
        assertNotSame(FilterRegistry.getFilterEntry("orientation.rotate90").filter, rotate);
        // The entry kept its own copy of the shared settings, so the copy is configured.
        assertEquals(6, ((Rotation) rotate).orientation);
        // app is the game the proxy returns.
        assertSame(game, rotate.app);

        assertTrue(FilterRegistry.createFilter("enhance.brightness") instanceof LinearFilter);
        assertTrue(FilterRegistry.createFilter("pop.dots1") instanceof DotsEffect);
        assertTrue(FilterRegistry.createFilter("glass.mag1") instanceof GlassEffect);
        // An unknown id gives null rather than throwing.
        assertNull(FilterRegistry.createFilter("no.such.effect"));
    }

    @Test
    public void setStrengthClampsToHalf() {
        Filter filter = FilterRegistry.createFilter("enhance.contrast");
        // Strength is clamped to the range -0.5 to 0.5: 0.8 becomes 0.5, -2 becomes -0.5, and 0.25
        // passes unchanged; the zero delta demands exact floats.
        filter.setStrength(0.8f);
        assertEquals(0.5f, filter.getStrength(), 0f);
        filter.setStrength(-2f);
        assertEquals(-0.5f, filter.getStrength(), 0f);
        filter.setStrength(0.25f);
        assertEquals(0.25f, filter.getStrength(), 0f);
    }

    @Test
    public void getOrDefaultFallsBackOnMissingOrNull() {
        Params params = new Params();
        params.put("art.scale_r", 3.0f);
        params.put("art.enable_dither", null);
        // getOrDefault returns the stored value when present (3.0 beats 5.0), and the default both
        // for a key mapped to null and for a key never put.
        assertEquals(3.0f, params.getOrDefault("art.scale_r", 5.0f), 0f);
        assertEquals(Boolean.TRUE, params.getOrDefault("art.enable_dither", true));
        assertEquals("orientation.normal", params.getOrDefault("param.background_effect", "orientation.normal"));
    }
}
