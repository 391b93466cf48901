/*
 * Holds the written image and thumbnail paths that the export worker sends with message code 5.
 */
package com.draretra.bonfire;

public class ImageResult {
    public String filePath;
    public String thumbnailPath;

    ImageResult(String file, String thumbnail) {
        filePath = file;
        thumbnailPath = thumbnail;
    }
}
