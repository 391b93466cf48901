/*
 * Callbacks the app uses to report state codes, send coded messages, write ARGB pixel arrays and
 * fetch scaled images.
 */
package com.draretra.bonfire;

import com.draretra.bonfire.page.RawImage;

public interface Engine {

    public void setState(int modeCode);

    public void sendMessage(int code, Object info);

    public void writeArgbImage(int[] pixels, int width, int height,
            String path, int format);

    public RawImage getScaledImage(int size);
}
