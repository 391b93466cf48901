package com.draretra.bonfire.effect;

/**
 * Pixel offset passed through Filter.getOutputSize.
 */
public class Offset {
    public int dx;
    public int dy;
}
