/*
 * Mutable configuration given to MainScreen: the UI scale, the engine listener, and the export
 * directories.
 */
package com.draretra.bonfire;

public class Settings {

    public float scale = 1.0f;
    public Engine listener = null;
    public String outputDir = "";
    public String tempDir = "";
    public String thumbDir = "";

}
