/*
 * Holds one loaded image's pixels, either as 16-bit shorts or as 32-bit data in groups of four
 * bytes.
 */
package com.belratix.dolphin.drive.images;

public class RawPixelData
{
    public short[] pixel16Data;
    public byte[] pixel32Data;
    
    public boolean is32Bit() {
        return this.pixel16Data == null && this.pixel32Data != null;
    }
    
    /**
     * Counts array elements, so a 32-bit image reports four per pixel.
     */
    public int length() {
        if (this.pixel16Data != null) {
            return this.pixel16Data.length;
        }
        if (this.pixel32Data != null) {
            return this.pixel32Data.length;
        }
        return 0;
    }
}
