package com.quavovik.cameraview.camera;

/**
 * A width and height in pixels, such as a camera's preview resolution.
 */
public class Size {
    private final int width;
    private final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** The same size turned a quarter: width and height swapped. */
    public static Size inverse(Size size) {
        return new Size(size.height, size.width);
    }

    /** The aspect ratio, width / height. */
    public float toFloat() {
        return (float) width / height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
