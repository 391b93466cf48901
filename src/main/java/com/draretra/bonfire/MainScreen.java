/*
 * A libGDX Game that sets up preferences, the GPU info cache, the i18n bundle and lookup tables in
 * create, then shows the splash screen. Outside callers send coded messages to handleMessage. It
 * turns each one into a runnable posted to the render thread, which works on the Page processor.
 * The busy flag is set by beginBusy and cleared by endBusy. It reports state 6 or 2 to
 * settings.listener, and messages are dropped while it is set. settings.listener must be non-null
 * before any message, because beginBusy and endBusy call it without a check. ready must also be
 * set true elsewhere, or isBusy reports busy forever.
 */
package com.draretra.bonfire;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.TimeUtils;
import com.draretra.bonfire.effect.FilterEntry;
import com.draretra.bonfire.effect.FilterPresets;
import com.draretra.bonfire.effect.FilterRegistry;
import com.draretra.bonfire.effect.IconItem;
import com.draretra.bonfire.effect.IconRegistry;
import com.draretra.bonfire.page.Page;
import com.draretra.bonfire.screen.SplashScreen;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class MainScreen extends Game {

    public Preferences preferences;

    /**
     * Set in create from the max_photo_size preference index.
     */
    public static int maxPhotoSize = 2048;
    public static float scaleDivisor = 3;
    public static float scale = 1.0f;

    public boolean ready = false;
    private boolean busy = false;

    public com.badlogic.gdx.assets.AssetManager assetManager = new com.badlogic.gdx.assets.AssetManager(
            new com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver());

    public I18NBundle bundle;

    public Page processor;

    private SaveHandler saveHandler = new SaveHandler();
    private ExportHandler exportHandler = new ExportHandler();

    public Settings settings;

    public MainScreen(Settings settings) {
        this.settings = settings;
        // The UI scale is the settings scale divided by scaleDivisor, with a floor of 1. For
        // example, 4.5 gives 1.5, and 2 gives about 0.67, which is raised to 1.
        scale = this.settings.scale / scaleDivisor;
        if (scale < 1)
            scale = 1;
    }

    /**
     * Runs on the render thread for message 1. The posted task calls finishExport in a separate
     * runnable after this one returns, and busy stays set across both.
     */
    private void beginExport(ExportRequest request) {
        this.beginBusy();

        boolean flag = request.flag;

        this.processor.loadEffect(request.path, flag);

        TaskBase task = new TaskBase() {
            @Override
            public void run() {
                ExportRequest request = (ExportRequest) payload;
                finishExport(request);
            }
        };
        task.setTask(2, request);

        Gdx.app.postRunnable(task);
    }

    /**
     * This is where the export work is cleared from busy. The listener gets code 7 with the same
     * request before the flag is cleared.
     */
    private void finishExport(ExportRequest request) {
        this.processor.tryLoadEffect(request.path, request.flag);

        settings.listener.sendMessage(7, request);

        this.endBusy();
    }

    private void loadGpuInfo() {
        String cached_info = this.preferences.getString("GPU_INFORMATION");

        // The GPU query needs a GL context, so it runs in create() and only when nothing is stored yet.
        if ("".equalsIgnoreCase(cached_info)) {
            String info = ImageUtils.getGpuInformation();
            this.preferences.putString("GPU_INFORMATION", info);
            // flush persists the value, so later launches find it stored and skip the GL query.
            this.preferences.flush();
        }
    }

    /**
     * Both loaders take the bundle, so this must run after the bundle is created in create.
     */
    private void loadLookupTables() {
        IconRegistry.load(this.bundle);
        FilterPresets.loadPresets(this.bundle);
    }

    @Override
    public void create() {
        this.preferences = Gdx.app
                .getPreferences("com.draretra.bonfire");

        // The preference holds an index rather than a pixel size. For example, index 3 gives 5120,
        // index 6 stores -1, and any unknown index falls back to 2048 like index 0.
        int sizeSetting = this.preferences.getInteger("max_photo_size", 0);
        switch (sizeSetting) {
        case 0:
            maxPhotoSize = 2048;
            break;
        case 1:
            maxPhotoSize = 3200;
            break;
        case 2:
            maxPhotoSize = 4096;
            break;
        case 3:
            maxPhotoSize = 5120;
            break;
        case 4:
            maxPhotoSize = 6144;
            break;
        case 5:
            maxPhotoSize = 7200;
            break;
        case 6:
            maxPhotoSize = -1;
            break;
        default:
            maxPhotoSize = 2048;
            break;
        }

        // This must follow the preferences assignment, because loadGpuInfo reads and writes them.
        loadGpuInfo();

        this.bundle = I18NBundle.createBundle(Gdx.files
                .internal("data/i18n/bonfire"));

        loadLookupTables();

        if (settings.listener != null) {
            settings.listener.setState(1);
        }

        this.setScreen(new SplashScreen(this));
    }

    private void exportPhoto() {
        this.beginBusy();

        if (this.processor != null && settings.listener != null) {
            int saveformat = this.preferences.getInteger("output_format", 0);
            String format;
            switch (saveformat) {
            case 0:
                format = ".jpg";
                break;
            case 1:
                format = ".png";
                break;
            // An unknown format index is reset to 0, so the code passed to exportImage matches the
            // ".jpg" extension.
            default:
                format = ".jpg";
                saveformat = 0;
                break;
            }

            String timestamp = Long.toString(TimeUtils.millis());
            // With outputDir "/out", thumbDir "thumbs" and millis 12345, this gives
            // "/out/12345.jpg" and "/out/thumbs/square_12345.jpg". Both names share the timestamp.
            String path = settings.outputDir + "/" + timestamp + format;
            String thumbPath = settings.outputDir + "/" + settings.thumbDir
                    + "/square_" + timestamp + ".jpg";

            // Notify and synchronous are both true. The join inside exportImage keeps this method,
            // and so busy, in place until the files are written and message 5 is sent.
            ImageUtils.exportImage(this.processor.getCurrent(), saveformat,
                    path, thumbPath, settings.listener, true, true);
        }

        this.endBusy();
    }

    private void resetProcessor() {
        this.beginBusy();
        this.processor.resetBase();
        this.endBusy();
    }

    private void releaseProcessor() {
        this.beginBusy();
        this.processor.resetAll();
        this.endBusy();
    }

    public FilterEntry findFilterEntry(String key) {
        return FilterRegistry.getFilterEntry(key);
    }

    /**
     * While busy, messages are dropped, not queued. The work itself runs on the render thread
     * through postRunnable, and busy is set here so a second message is dropped until it ends.
     */
    public synchronized void handleMessage(int what, Object message) {

        // Only codes 1 to 4 do anything. Code 1 requires message to be an ExportRequest, because
        // its runnable casts the payload. Codes 2 to 4 ignore the payload. Each runnable calls
        // beginBusy again, and its own endBusy clears the flag.
        if (!this.isBusy()) {
            switch (what) {
            case 1:
                TaskBase task = new TaskBase() {
                    @Override
                    public void run() {
                        ExportRequest request = (ExportRequest) payload;
                        beginExport(request);
                    }
                };
                task.setTask(what, message);

                this.beginBusy();
                Gdx.app.postRunnable(task);
                break;
            case 2:
                task = new TaskBase() {
                    @Override
                    public void run() {
                        resetProcessor();
                    }
                };
                task.setTask(what, message);

                this.beginBusy();
                Gdx.app.postRunnable(task);
                break;
            case 3:
                task = new TaskBase() {
                    @Override
                    public void run() {
                        exportPhoto();
                    }
                };
                task.setTask(what, message);

                this.beginBusy();
                Gdx.app.postRunnable(task);
                break;
            case 4:
                task = new TaskBase() {
                    @Override
                    public void run() {
                        releaseProcessor();
                    }
                };
                task.setTask(what, message);

                this.beginBusy();
                Gdx.app.postRunnable(task);
                break;
            }
        }

    }

    /**
     * Registered as the processor's redraw listener and reports state 3.
     */
    private class SaveHandler implements Job {

        @Override
        public void execute() {
            if (settings.listener != null) {
                settings.listener.setState(3);
            }
        }

    }

    /**
     * Registered as the processor's orientation listener and reports state 4.
     */
    private class ExportHandler implements Job {

        @Override
        public void execute() {
            if (settings.listener != null) {
                settings.listener.setState(4);
            }
        }

    }

    @Override
    public void dispose() {
        if (this.processor != null) {
            this.processor.dispose();
            this.processor = null;
        }
        // Clearing the asset manager unloads every asset it holds.
        this.assetManager.clear();
    }

    public synchronized boolean isBusy() {
        // Reports busy until ready is set true, so every message is ignored before that.
        return !this.ready || this.busy;
    }

    public void registerCallbacks() {
        // processor must already be assigned, or this throws NullPointerException.
        this.processor.addRedrawListener(this.saveHandler);
        this.processor.addOrientationListener(this.exportHandler);
    }

    public LinkedHashMap<String, IconItem> getIcons() {
        // Returns the registry's own static map rather than a copy, so callers see and can change
        // the shared data.
        return IconRegistry.icons;
    }

    public LinkedHashMap<String, ArrayList<String>> getPresetsByCategory() {
        return FilterPresets.presetsByCategory;
    }

    public void beginBusy() {
        this.busy = true;
        settings.listener.setState(6);
    }

    public void endBusy() {
        this.busy = false;
        settings.listener.setState(2);
    }
}
