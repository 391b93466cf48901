/*
 * Export payload: the path and flag passed to the page's effect-loading calls.
 */
package com.draretra.bonfire;

public class ExportRequest {
    public boolean flag;
    public String path;
}
