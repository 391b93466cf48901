package com.draretra.bonfire.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import com.badlogic.gdx.utils.GdxNativesLoader;
import com.draretra.bonfire.MainScreen;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Starts the editor as Android does: a SEND intent with a photo the test writes, storage granted
 * and OpenGL ES 2 reported. libGDX has no desktop natives for every machine, and the editor never
 * renders here, so native loading is off before the fragment class loads.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class EditorTestBase {
    static {
        GdxNativesLoader.disableNativesLoading = true;
    }

    protected Application app;
    protected File photo;

    @Before
    public void setUpEditor() throws IOException {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        setGles(0x20000);
        photo = writePhoto("photo.png", 40, 20, Bitmap.CompressFormat.PNG);
    }

    protected void setGles(int version) {
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = version;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
    }

    protected File writePhoto(String name, int width, int height, Bitmap.CompressFormat format) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.MAGENTA);
        File file = new File(app.getCacheDir(), name);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 100, out);
        }
        return file;
    }

    protected EditPhotoActivity start(File file) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        EditPhotoActivity activity = Robolectric.buildActivity(EditPhotoActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static EditPhotoActivity.PhotoEditFragment fragment(EditPhotoActivity activity) {
        return (EditPhotoActivity.PhotoEditFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The editor's game: it stays on its splash here, so it reports busy until it is let go. */
    protected static MainScreen editor(EditPhotoActivity activity) {
        return (MainScreen) fragment(activity).getApplicationListener();
    }
}
