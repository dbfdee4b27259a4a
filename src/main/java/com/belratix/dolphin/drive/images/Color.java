/*
 * Stores an RGBA colour as four shorts and supports copying, comparison, linear blending and
 * packing into an Android ARGB int.
 */
package com.belratix.dolphin.drive.images;

public class Color {
    public short a;
    public short b;
    public short g;
    public short r;

    /**
     * Alpha defaults to 255.
     */
    public Color(final int n, final int n2, final int n3) {
        this.set(n, n2, n3, 255);
    }

    public Color(final int n, final int n2, final int n3, final int n4) {
        this.set(n, n2, n3, n4);
    }

    public Color(final Color color) {
        this.set(color.r, color.g, color.b, color.a);
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof Color && ((Color)o).r == this.r && ((Color)o).g == this.g && ((Color)o).b == this.b && ((Color)o).a == this.a;
    }

    /**
     * Blends each component, where n = 0 gives this colour and n = 1 gives the other. For example,
     * red 0 and red 200 at n = 0.5 give 100. The casts truncate any fraction.
     */
    public Color lerp(final Color color, final float n) {
        return new Color((short)(this.r * (1.0f - n) + color.r * n), (short)(this.g * (1.0f - n) + color.g * n), (short)(this.b * (1.0f - n) + color.b * n), (short)(this.a * (1.0f - n) + color.a * n));
    }

    /**
     * Sets red, green and blue to 255 but keeps the current alpha.
     */
    public void reset() {
        this.set(255, 255, 255);
    }

    /**
     * Values are cast to short without clamping to 0–255.
     */
    public void set(final int n, final int n2, final int n3) {
        this.r = (short)n;
        this.b = (short)n3;
        this.g = (short)n2;
    }

    public void set(final int n, final int n2, final int n3, final int n4) {
        this.r = (short)n;
        this.b = (short)n3;
        this.g = (short)n2;
        this.a = (short)n4;
    }

    public void set(final Color color) {
        this.r = color.r;
        this.g = color.g;
        this.b = color.b;
        this.a = color.a;
    }

    public int toARGB() {
        return android.graphics.Color.argb((int)this.a, this.r, this.g, this.b);
    }
}
