/*
 * On first use of the class, loads the native library "bonfire" from the bundled natives jar.
 */
package com.draretra.bonfire;

import com.badlogic.gdx.utils.SharedLibraryLoader;

public final class NativeLib {
    static {
        new SharedLibraryLoader("libs/bonfire-natives.jar").load("bonfire");
    }

    public static native String a(int i);
}
