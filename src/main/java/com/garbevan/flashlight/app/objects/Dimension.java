package com.garbevan.flashlight.app.objects;

/**
 * Screen size in pixels; NextJsonUtil writes it as {"width":..,"height":..}.
 */
public class Dimension {
    private int height;
    private int width;

    /**
     * Takes height before width. Passing them the other way round swaps the reported sizes.
     */
    public Dimension(int height, int width) {
        this.height = height;
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }
}
