/*
 * Loads an image in S8i layout, from a file path or an app resource, into raw pixel data plus a
 * one-bit-per-pixel mask. Both entry points open a JFile and pass it to readS8iFromFileStream.
 * That method fills the caller's Header and PixelBufferBitMask as side effects and returns the
 * pixel arrays, or null on failure. The instance itself only holds a mask, a header, a file path
 * and load flags; setPixelFormat derives the header's format constant from its bit depth.
 */
package com.belratix.dolphin.drive.images;

import android.util.Log;

import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.drive.JFile;
import com.belratix.dolphin.drive.geometry.Rect;

public class PixelBuffer
{
    public static final int S8i_16_BIT = 1;
    public static final int S8i_32_BIT = 2;
    public static final int PB_RGB = 6407;
    public static final int PB_RGBA = 6408;
    public PixelBufferBitMask mask;
    public String filePath;
    protected boolean unloadable = false;
    public boolean unloaded;
    public Header header;
    
    public PixelBuffer() {
        this.mask = new PixelBufferBitMask();
        this.unloaded = false;
        this.header = new Header();
    }
    
    /**
     * Returns null if the file can't be opened; otherwise the header and mask passed in are filled
     * by the read.
     */
    public static RawPixelData readS8iFromFile(final String s, final PixelBufferBitMask pixelBufferBitMask, final Header header) {
        final JFile file = new JFile();
        RawPixelData rawPixelData = null;
        if (file.openFromFile(s)) {
            rawPixelData = readS8iFromFileStream(file, pixelBufferBitMask, header);
        }
        return rawPixelData;
    }
    
    /**
     * Reads in a fixed order: the header, then pixel data sized from the header rect, then the
     * mask's size, width and height as ints, then the mask bytes. Format 1 gives one short per
     * pixel and format 2 gives four bytes per pixel. Any other format sets the result to null but
     * still reads the mask section. The method is static synchronized, so only one load runs at a
     * time.
     */
    private static synchronized RawPixelData readS8iFromFileStream(final JFile jFile, final PixelBufferBitMask pixelBufferBitMask, final Header header) {
        RawPixelData rawPixelData = new RawPixelData();
        synchronized(pixelBufferBitMask) {
            if (jFile == null) {
                return null;
            }
            header.readFromJFile(jFile);
            switch (header.file_format) {
                default: {
                    rawPixelData = null;
                    break;
                }
                case 1: {
                    // A 4×3 image gives 12 shorts here, or 48 bytes in the 32-bit case below.
                    rawPixelData.pixel16Data = new short[(int)header.rect.width * (int)header.rect.height];
                    jFile.readShorts(rawPixelData.pixel16Data);
                    break;
                }
                case 2: {
                    rawPixelData.pixel32Data = new byte[(int)header.rect.width * (int)header.rect.height * 4];
                    jFile.readBytes(rawPixelData.pixel32Data);
                    break;
                }
            }
            // create overwrites this size with one recomputed from width and height, and the loop
            // below reads that many bytes.
            pixelBufferBitMask.size = jFile.readInt();
            pixelBufferBitMask.width = jFile.readInt();
            pixelBufferBitMask.height = jFile.readInt();
            // A non-positive mask dimension aborts the whole load with null.
            if (pixelBufferBitMask.width <= 0 || pixelBufferBitMask.height <= 0) {
                Log.d("opengl", "PixelBuffer.readS8iFromFileStream: mask had a bad width or height! (" + jFile.path() + "[" + pixelBufferBitMask.width + ", " + pixelBufferBitMask.height + "])");
                return null;
            }
            // Any exception while building or filling the mask turns the result into null. One
            // example is a missing array when create refused the size.
            try {
                pixelBufferBitMask.create(pixelBufferBitMask.width, pixelBufferBitMask.height);
                for (int i = 0; i < pixelBufferBitMask.size; ++i) {
                    pixelBufferBitMask.mask[i] = jFile.readByte();
                }
            }
            catch (Exception ex) {
                return null;
            }
        }
        jFile.close();
        return rawPixelData;
    }
    
    public static RawPixelData readS8iFromResource(final String s, final PixelBufferBitMask pixelBufferBitMask, final Header header) {
        final JFile file = new JFile();
        RawPixelData rawPixelData = null;
        if (file.openFromResource(s, CallCenter.getGameActivity())) {
            rawPixelData = readS8iFromFileStream(file, pixelBufferBitMask, header);
        }
        return rawPixelData;
    }
    
    public String getFilePath() {
        return this.filePath;
    }
    
    public PixelBufferBitMask getMask() {
        return this.mask;
    }
    
    /**
     * Only a depth of exactly 32 selects the RGBA constant; every other value selects RGB.
     */
    public void setPixelFormat(final int n) {
        this.header.bpp = n;
        if (this.header.bpp == 32) {
            this.header.format = PixelBuffer.PB_RGBA;
            return;
        }
        this.header.format = PixelBuffer.PB_RGB;
    }
    
    public static class Header
    {
        int file_format;
        long size;
        long format;
        long bpp;
        Rect rect;
        
        public Header() {
            this.rect = new Rect();
        }
        
        /**
         * Field order matters: one byte of file format, an int format, seven skipped bytes, an int
         * bit depth, then four floats for the rect. size is not read from the stream.
         */
        void readFromJFile(final JFile jFile) {
            this.file_format = jFile.readByte();
            this.format = jFile.readInt();
            jFile.readByte();
            jFile.readByte();
            jFile.readByte();
            jFile.readByte();
            jFile.readByte();
            jFile.readByte();
            jFile.readByte();
            this.bpp = jFile.readInt();
            this.rect.x = jFile.readFloat();
            this.rect.y = jFile.readFloat();
            this.rect.width = jFile.readFloat();
            this.rect.height = jFile.readFloat();
        }
        
        void reset() {
            this.file_format = 0;
            this.size = 0L;
            this.format = 0L;
            this.bpp = 0L;
            this.rect.x = 0.0f;
            this.rect.y = 0.0f;
            this.rect.width = 0.0f;
            this.rect.height = 0.0f;
        }
        
        /**
         * Copies every field, including the rect contents; a null source leaves this header
         * unchanged.
         */
        public void set(final Header header) {
            if (header == null) {
                return;
            }
            this.file_format = header.file_format;
            this.size = header.size;
            this.format = header.format;
            this.bpp = header.bpp;
            this.rect.set(header.rect);
        }
    }
}
