/*
 * Stores a one-bit-per-pixel mask in a byte array, most significant bit first within each byte,
 * with rows stored bottom-up. create sizes and clears the array, getPixel and setPixel map (x, y)
 * to a byte and bit, and set deep-copies another mask. Out-of-range coordinates or a missing array
 * make reads return false and writes do nothing.
 */
package com.belratix.dolphin.drive.images;

import java.util.Arrays;

public class PixelBufferBitMask
{
    private static final int hardLimitOnSize = 2000000;
    public int width;
    public int height;
    int size;
    byte[] mask;
    
    private static void setBit(final byte[] array, final int n, final int n2) {
        final int n3 = n / 8;
        final int n4 = n % 8;
        // clear the target bit (most significant first), then set it to the given value
        array[n3] = (byte)(n2 << 8 - (n4 + 1) | (byte)(array[n3] & 65407 >> n4 & 0xff));
    }
    
    /**
     * Each row takes width/8 + 1 bytes, so width 10 and height 4 give 2 × 4 = 8 bytes. Above the
     * 2,000,000-byte limit no array is allocated, although width, height and size have already
     * been updated.
     */
    public synchronized void create(final int width, final int height) throws Exception {
        this.width = width;
        this.height = height;
        int n;
        if ((n = width / 8 + 1) < 1) {
            n = 1;
        }
        int n2 = height;
        if (n2 < 1) {
            n2 = 1;
        }
        this.size = n * 8 / 8 * n2;
        if (this.size > 2000000) {
            return;
        }
        this.mask = new byte[this.size];
        Arrays.fill(this.mask, (byte)0);
    }
    
    /**
     * For width 10 and height 4, pixel (9, 0) sits in byte 9/8 + 3 × 2 = 7 and is shifted right by
     * 6, which makes it the second-highest bit.
     */
    public boolean getPixel(final int n, final int n2) {
        if (this.mask == null) {
            return false;
        }
        if (n < 0 || n2 < 0 || n >= this.width || n2 >= this.height) {
            return false;
        }
        // Rows are read bottom-up, with a stride of width/8 + 1 bytes.
        return (this.mask[n / 8 + (this.height - 1 - n2) * (this.width / 8 + 1)] >> 8 - (n % 8 + 1) & 0x1) != 0x0;
    }
    
    public byte[] mask() {
        return this.mask;
    }
    
    public void reset() {
        final int n = 0;
        this.height = n;
        this.width = n;
        this.size = n;
        this.mask = null;
    }
    
    /**
     * A source without an array leaves this mask unchanged. Otherwise the bytes are copied into a
     * new array, so later changes to either mask don't affect the other.
     */
    public void set(final PixelBufferBitMask pixelBufferBitMask) {
        if (pixelBufferBitMask == null) {
            return;
        }
        if (pixelBufferBitMask.mask == null) {
            return;
        }
        this.width = pixelBufferBitMask.width;
        this.height = pixelBufferBitMask.height;
        this.size = pixelBufferBitMask.size;
        if (this.size < 0) {
            return;
        }
        System.arraycopy(pixelBufferBitMask.mask, 0, this.mask = new byte[this.size], 0, this.size);
    }
    
    public void setPixel(final int n, final int n2, final boolean b) {
        if (this.mask == null) {
            return;
        }
        if (n < 0 || n2 < 0 || n >= this.width || n2 >= this.height) {
            return;
        }
        // Same layout as getPixel: rows bottom-up, with a stride of width/8 + 1 bytes.
        setBit(this.mask, n + (this.height - 1 - n2) * (this.width / 8 + 1) * 8, b ? 1 : 0);
    }
    
    public int size() {
        return this.size;
    }
}
