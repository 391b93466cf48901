/*
 * Static helpers for GL queries, aspect-ratio fitting, pixel conversion, pan clamping and image
 * export. exportImage is the main path. It reads a render target's pixels on the calling thread,
 * which must have the GL context. It can also build a 2048-based square thumbnail through scaled
 * and makeSquare. It then hands the pixmaps to a worker thread. That thread converts them with
 * toArgbPixels and passes them to Engine.writeArgbImage. The GL query methods likewise need a
 * current GL context.
 */
package com.draretra.bonfire;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.BufferUtils;
import com.draretra.bonfire.page.RawImage;
import com.draretra.bonfire.page.RenderTarget;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;

public class ImageUtils {

    public static int getMaxTextureSize() {
        // Only the first element is read, so the remaining room in the 16-int buffer is unused.
        IntBuffer buffer = BufferUtils.newIntBuffer(16);
        Gdx.gl.glGetIntegerv(GL20.GL_MAX_TEXTURE_SIZE, buffer);
        return buffer.get(0);
    }

    /**
     * Scales max size into the target box keeping aspect ratio. Example: 4000x3000 into 2048x2048
     * gives x=2048, y=1536. A negative max size returns the result untouched.
     */
    public static Vector2 fitSize(float max_width, float max_height,
            float target_width, float target_height) {

        Vector2 result = new Vector2();

        if (!(max_width < 0) && !(max_height < 0)) {
            // resize to fit best while maintaining aspect ratio and fitting
            // within target size constraints
            if (target_width == -1 && target_height == -1) {
                result.x = max_width;
                result.y = max_height;
            } else {

                // A source at least as wide, relative to its height, as the box fills the width.
                // Otherwise it fills the height. For 3000x3000 into a 2048x1536 box, 1.0 >= 1.33
                // is false, giving x=2048*3000/3000=2048 and y=1536. A zero max_height with a
                // positive width gives an infinite ratio, so x=target_width and y=0.
                if ((max_width / max_height) >= (target_width / target_height)) {
                    result.x = target_width;
                    result.y = (target_width * max_height) / max_width;
                } else {
                    result.x = (target_height * max_width) / max_height;
                    result.y = target_height;
                }
            }
        }

        return result;
    }

    public static RawImage scaleImage(Engine callback, int max_width,
            int max_height) {
        // Only the smaller bound reaches the engine, so 2048 by 1536 requests 1536.
        return callback.getScaledImage(Math.min(max_width, max_height));
    }

    public static void sleepQuietly(long milliseconds) {
        try {
            Thread.sleep(milliseconds);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public static void toArgbPixels(com.badlogic.gdx.graphics.Pixmap pixmap, int[] pixels,
            int width, int height) {
        // pixels is filled row-major, so the entry for (x, y) is y*width+x. The array must hold at
        // least width*height ints, or the loop throws ArrayIndexOutOfBoundsException.
        int i = 0;
        int p = 0;
        ((Buffer) pixmap.getPixels()).rewind();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++, i++) {
                p = pixmap.getPixel(x, y);
                // getPixel returns RGBA8888, so the alpha byte moves from the low byte to the top
                // and RGB shifts down one byte. For example, 0x11223344 becomes 0x44112233.
                pixels[i] = (p << 24) | (p >>> 8);
            }
        }
    }

    public static void exportImage(RenderTarget target, final int format,
            final String path, final String thumbPath, final Engine listener,
            boolean notifyOnFinish, boolean synchronous) {

        // The float target size is truncated to whole pixels for the pixmap.
        final int width = (int) target.getWidth();
        final int height = (int) target.getHeight();

        final com.badlogic.gdx.graphics.Pixmap image = new com.badlogic.gdx.graphics.Pixmap(width, height,
                com.badlogic.gdx.graphics.Pixmap.Format.RGBA8888);
        ByteBuffer imageBuffer = image.getPixels();

        // Read the rendered pixels
        target.begin();
        target.readPixels(imageBuffer);
        target.end();

        com.badlogic.gdx.graphics.Pixmap temp_image = null;
        if (thumbPath != null) {
            // generate a thumbnail
            RenderTarget temp = target.scaled(2048.0f / Math.max(target.getWidth(),
                    target.getHeight()));
            RenderTarget temp2 = temp.makeSquare();

            // Discard pre-scaled render
            temp.dispose();

            // The square's width is used for both dimensions of the thumbnail pixmap.
            final int squareWidth = (int) temp2.getWidth();
            temp_image = new com.badlogic.gdx.graphics.Pixmap(squareWidth, squareWidth,
                    com.badlogic.gdx.graphics.Pixmap.Format.RGBA8888);
            ByteBuffer squareImageBuffer = temp_image.getPixels();

            temp2.begin();
            temp2.readPixels(squareImageBuffer);
            temp2.end();

            // Discard the square render, only the thumbnail pixels remain
            temp2.dispose();
        }

        // Save the final image(s) to disk
        final com.badlogic.gdx.graphics.Pixmap thumbnail = temp_image;

        // The worker owns both pixmaps from here on and disposes each after writing it. The caller
        // must not touch them after start.
        class ExportThread extends Thread {
            int format;
            int width;
            int height;
            com.badlogic.gdx.graphics.Pixmap image;
            com.badlogic.gdx.graphics.Pixmap thumbnail;
            Engine engine;
            String path;
            boolean flag;
            String thumbnailPath;

            public ExportThread(int format, int width, int height, com.badlogic.gdx.graphics.Pixmap image, com.badlogic.gdx.graphics.Pixmap thumbnail,
                    Engine engine, String path, String thumbnailPath, boolean flag) {

                this.format = format;
                this.width = width;
                this.height = height;
                this.image = image;
                this.thumbnail = thumbnail;
                this.engine = engine;
                this.path = path;
                this.flag = flag;
                this.thumbnailPath = thumbnailPath;
            }

            /**
             * Dimensions come from the pixmap itself, so the same method serves the full image and
             * the square thumbnail.
             */
            private void writeImage(com.badlogic.gdx.graphics.Pixmap image, String path, int format) {
                int width = image.getWidth();
                int height = image.getHeight();

                int[] pixels = new int[width * height];

                toArgbPixels(image, pixels, width, height);
                engine.writeArgbImage(pixels, width, height, path,
                        format);
            }

            @Override
            public void run() {
                super.run();

                this.writeImage(image, path, format);
                image.dispose();
                image = null;

                if (thumbnail != null) {
                    // The thumbnail is always written with format code 0, matching the ".jpg"
                    // thumbnail name MainScreen builds, whatever format the main image uses.
                    this.writeImage(thumbnail, thumbnailPath, 0);
                    thumbnail.dispose();
                    thumbnail = null;
                }

                // The result is sent only after both writes have finished, so the receiver can
                // rely on the files being written.
                if (flag) {
                    ImageResult result = new ImageResult(path, thumbnailPath);
                    engine.sendMessage(5, result);
                }
            }
        }

        ExportThread thread = new ExportThread(format, width, height, image,
                thumbnail, listener, path, thumbPath, notifyOnFinish);

        thread.start();

        // When synchronous, the caller blocks until the files are written and the optional message
        // is sent. Otherwise it returns right after starting the worker.
        if (synchronous) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public static float clampOffset(float offset,
            float maxOffset, float imageRenderedSize,
            float viewPortRenderedSize) {

        float max_start;
        float max_end;

        // A larger image may pan until either edge meets the viewport, plus maxOffset of slack.
        // With image 1000, viewport 800 and maxOffset 50, the range is -250 to 50.
        if (imageRenderedSize > viewPortRenderedSize) {
            max_start = viewPortRenderedSize - imageRenderedSize - maxOffset;
            max_end = maxOffset;
        } else {
            // A smaller image stays within the viewport, plus maxOffset of slack on each side.
            // With image 600, viewport 800 and maxOffset 50, the range is -50 to 250.
            max_start = -maxOffset;
            max_end = maxOffset + (viewPortRenderedSize - imageRenderedSize);
        }

        return com.badlogic.gdx.math.MathUtils.clamp(offset, max_start, max_end);
    }

    public static String getGpuInformation() {
        return Gdx.gl.glGetString(GL20.GL_VENDOR) + " "
                + Gdx.gl.glGetString(GL20.GL_RENDERER);
    }
}
