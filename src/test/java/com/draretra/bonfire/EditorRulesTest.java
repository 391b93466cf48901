package com.draretra.bonfire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.draretra.bonfire.page.Page;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The editor's GL-free rules: image fitting, pan clamping, the Game's message gate and its
 * preference mapping. No GL here, so nothing that needs a context is reached.
 */
public class EditorRulesTest {
    static {
        // libGDX 1.9.10 has no desktop natives for aarch64.
        GdxNativesLoader.disableNativesLoading = true;
    }

    /** Thrown by a stand-in to stop create() where the next step would need GL. */
    private static class Stop extends RuntimeException {
    }

    private final List<Runnable> posted = new ArrayList<>();
    private final List<String> calls = new ArrayList<>();
    private Object message;
    private int photoSizeSetting;
    private MainScreen game;

    @Before
    public void setUp() {
        Settings settings = new Settings();
        settings.listener = (Engine) proxy(Engine.class, (name, args) -> {
            calls.add(name + ":" + args[0]);
            if ("sendMessage".equals(name))
                message = args[1];
            return null;
        });
        game = new MainScreen(settings);
        Preferences prefs = (Preferences) proxy(Preferences.class, (name, args) -> {
            if ("getInteger".equals(name) && "max_photo_size".equals(args[0]))
                return photoSizeSetting;
            if ("getString".equals(name) && "GPU_INFORMATION".equals(args[0]))
                throw new Stop(); // the next step queries the GPU
            return null;
        });
        Gdx.app = (Application) proxy(Application.class, (name, args) -> {
            if ("postRunnable".equals(name))
                posted.add((Runnable) args[0]);
            return "getPreferences".equals(name) ? prefs : null;
        });
        game.processor = new Page(null) {
            @Override
            public void loadEffect(String name, boolean forcePhotoSize) {
                calls.add("loadEffect:" + name + "," + forcePhotoSize);
            }

            @Override
            public boolean tryLoadEffect(String name, boolean forcePhotoSize) {
                calls.add("tryLoadEffect:" + name + "," + forcePhotoSize);
                return true;
            }

            @Override
            public void resetBase() {
                calls.add("resetBase");
            }

            @Override
            public void resetAll() {
                calls.add("resetAll");
            }
        };
    }

    @After
    public void tearDown() {
        Gdx.app = null;
    }

    interface Handler {
        Object call(String name, Object[] args);
    }

    private static Object proxy(Class<?> type, Handler handler) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (p, method, args) -> handler.call(method.getName(), args));
    }

    @Test
    public void fitSizeKeepsTheAspectRatioInsideTheBox() {
        Vector2 wider = ImageUtils.fitSize(4000, 3000, 2048, 2048);
        assertEquals(2048f, wider.x, 0f);
        assertEquals(1536f, wider.y, 0f);
        Vector2 taller = ImageUtils.fitSize(3000, 4000, 2048, 2048);
        assertEquals(1536f, taller.x, 0f);
        assertEquals(2048f, taller.y, 0f);
        // A -1 box keeps the size as it is; a negative size gives the untouched zero vector.
        Vector2 unbounded = ImageUtils.fitSize(4000, 3000, -1, -1);
        assertEquals(4000f, unbounded.x, 0f);
        assertEquals(3000f, unbounded.y, 0f);
        Vector2 negative = ImageUtils.fitSize(-1, 3000, 2048, 2048);
        assertEquals(0f, negative.x, 0f);
        assertEquals(0f, negative.y, 0f);
    }

    @Test
    public void panOffsetIsClampedToTheViewWithAMargin() {
        // Image 1200 in a 1000 view with margin 50: offsets range over -250..50.
        assertEquals(-250f, ImageUtils.clampOffset(-400f, 50f, 1200f, 1000f), 0f);
        assertEquals(50f, ImageUtils.clampOffset(80f, 50f, 1200f, 1000f), 0f);
        assertEquals(-100f, ImageUtils.clampOffset(-100f, 50f, 1200f, 1000f), 0f);
        // Image 800 in the same view: -50..250.
        assertEquals(-50f, ImageUtils.clampOffset(-80f, 50f, 800f, 1000f), 0f);
        assertEquals(250f, ImageUtils.clampOffset(400f, 50f, 800f, 1000f), 0f);
        assertEquals(120f, ImageUtils.clampOffset(120f, 50f, 800f, 1000f), 0f);
    }

    @Test
    public void messagesAreDroppedUntilGuardedAndWhileBusy() {
        game.handleMessage(2, null);
        assertTrue(posted.isEmpty());
        game.ready = true;
        game.beginBusy();
        game.handleMessage(4, null);
        assertTrue(posted.isEmpty());
        game.endBusy();
        game.handleMessage(4, null);
        assertEquals(1, posted.size());
    }

    @Test
    public void eachCodePostsItsWork() {
        game.ready = true;
        ExportRequest request = new ExportRequest();
        request.path = "tone.sepia";
        request.flag = true;
        for (int code = 1; code <= 5; code++) {
            game.handleMessage(code, code == 1 ? request : null);
            game.endBusy(); // a posted message keeps the game busy until its work ends
        }
        assertEquals(4, posted.size()); // code 5 is not a message the Game handles
        calls.clear();

        posted.get(0).run(); // 1: load the effect now, finish the export in a later runnable
        assertEquals(Arrays.asList("setState:6", "loadEffect:tone.sepia,true"), calls);
        assertTrue(game.isBusy());
        assertEquals(5, posted.size());
        calls.clear();
        posted.get(4).run();
        assertEquals(Arrays.asList("tryLoadEffect:tone.sepia,true", "sendMessage:7",
                "setState:2"), calls);
        assertSame(request, message);

        calls.clear();
        posted.get(1).run(); // 2: commit the current image as the new base
        assertEquals(Arrays.asList("setState:6", "resetBase", "setState:2"), calls);
        calls.clear();
        posted.get(3).run(); // 4: back to the photo as loaded
        assertEquals(Arrays.asList("setState:6", "resetAll", "setState:2"), calls);

        calls.clear();
        game.processor = null;
        posted.get(2).run(); // 3: save; with no page there is nothing to write
        assertEquals(Arrays.asList("setState:6", "setState:2"), calls);
    }

    @Test
    public void maxPhotoSizeSettingMapsToPixels() {
        int[][] cases = {{0, 2048}, {1, 3200}, {2, 4096}, {3, 5120}, {4, 6144}, {5, 7200},
                {6, -1}, {9, 2048}};
        for (int[] c : cases) {
            photoSizeSetting = c[0];
            MainScreen.maxPhotoSize = 0;
            try {
                game.create();
                fail("create() went past the GPU query");
            } catch (Stop expected) {
                // create() maps the setting before it queries the GPU.
            }
            assertEquals("setting " + c[0], c[1], MainScreen.maxPhotoSize);
        }
    }
}
