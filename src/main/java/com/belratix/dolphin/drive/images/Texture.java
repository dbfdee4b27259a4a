/*
 * Keeps an image's pixels in memory until it is first drawn, then uploads them to an OpenGL ES
 * texture and from then on only binds that texture. use() drives the flow: while texID is 0 it
 * calls sendImageToGraphicsCard, which makes a texture id, sets wrap and filter modes and hands
 * off to updateGraphicsCardImage to pick the pixel format and upload. All GL calls go through the
 * shared GLWrapper.gl, and the upload steps return early when it is null. freeGraphicsCardImage,
 * unload and finalize give the card texture back and reset texID to 0.
 */
package com.belratix.dolphin.drive.images;

import com.belratix.dolphin.drive.GLWrapper;
import com.belratix.dolphin.drive.MatrixTrackingGL;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public class Texture extends PixelBuffer {
	/**
	 * 48 bytes hold 12 floats and 32 bytes hold 8 floats; the static block views both in native
	 * byte order as float buffers.
	 */
	private static final ByteBuffer vertexByteBuffer = ByteBuffer.allocateDirect(48);
	private static final ByteBuffer texCoordByteBuffer = ByteBuffer.allocateDirect(32);
	private static final FloatBuffer verticesBuffer;
	private static final FloatBuffer texCoordsBuffer;
	/**
	 * Pixels waiting for upload; use() clears this after the first upload attempt.
	 */
	public RawPixelData pixelStore;
	/**
	 * 0 means no texture exists on the card, and every method here tests it that way.
	 */
	public int texID;
	public boolean tiled;
	/**
	 * Set by use() on every call; 0 means the texture has never been used, which unload() checks.
	 */
	public long lastUsedTime;
	public int loadPiority;
	public static final int COLOR_FULL = 0;
	public static final int COLOR_16_BIT = 1;
	public int color_type;

	public Texture() {
		this.texID = 0;
	}
	
	/**
	 * filePath belongs to PixelBuffer; nothing is read or uploaded here.
	 */
	public Texture(String filename, boolean tile){
		filePath = filename;
		tiled = tile;
	}
	static {
		Texture.vertexByteBuffer.order(ByteOrder.nativeOrder());
		verticesBuffer = Texture.vertexByteBuffer.asFloatBuffer();
		Texture.verticesBuffer.position(0);
		Texture.texCoordByteBuffer.order(ByteOrder.nativeOrder());
		texCoordsBuffer = Texture.texCoordByteBuffer.asFloatBuffer();
		Texture.texCoordsBuffer.position(0);
	}

	private void sendFullColorPixelDataToCard(final RawPixelData imageData, final int glColor) {
		// 32-bit data goes up as unsigned bytes in the format chosen by the caller (RGB or RGBA).
		if (imageData.is32Bit()) {
			final ByteBuffer byteBuffer = ByteBuffer.wrap(imageData.pixel32Data);
			GLWrapper.gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, glColor, (int)this.header.rect.width, (int)this.header.rect.height, 0, glColor, GL10.GL_UNSIGNED_BYTE, (Buffer)byteBuffer);
		}
		else {
			final ShortBuffer shortBuffer = ByteBuffer.allocateDirect(imageData.length() * 2 * 8).asShortBuffer();
			shortBuffer.put(imageData.pixel16Data);
			shortBuffer.position(0);
			GLWrapper.gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, glColor, (int)this.header.rect.width, (int)this.header.rect.height, 0, glColor, GL10.GL_UNSIGNED_SHORT, (Buffer)shortBuffer);
		}
	}

	private void sendImageToGraphicsCard(final RawPixelData imageData) {
		if (GLWrapper.gl == null) {
			return;
		}
		if (imageData == null) {
			return;
		}
		// The array carries the id to glGenTextures, which writes the new name back into slot 0.
		final int[] textures = {this.texID};
		ByteBuffer.allocateDirect(4).asIntBuffer();
		final IntBuffer textureBuffer = IntBuffer.wrap(textures);
		GLWrapper.gl.glGenTextures(1, textureBuffer);
		this.texID = textures[0];
		GLWrapper.gl.glEnable(GL10.GL_TEXTURE_2D);
		GLWrapper.gl.glBindTexture(GL10.GL_TEXTURE_2D, this.texID);
		// Settings and pixels are only sent when the bound name is a real, non-zero texture.
		if (GLWrapper.gl.glIsTexture(this.texID) && this.texID != 0) {
			// Tiled images repeat past the 0..1 coordinate range; others stretch their edge
			// texels.
			if (this.tiled) {
				GLWrapper.gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
				GLWrapper.gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
			}
			else {
				GLWrapper.gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
				GLWrapper.gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
			}
			GLWrapper.gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			GLWrapper.gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			this.updateGraphicsCardImage(imageData);
		}
	}

	/**
	 * Uploads pixels to the texture already named by texID, so sendImageToGraphicsCard must have
	 * made that id first.
	 */
	private void updateGraphicsCardImage(final RawPixelData imageData) {
		final MatrixTrackingGL gl = GLWrapper.gl;
		if (gl == null) {
			return;
		}
		if (imageData == null) {
			return;
		}
		// Alpha depends only on the header: 24 bpp gives GL_RGB, any other value such as 32 gives
		// GL_RGBA.
		final int glColor = (this.header.bpp == 24L) ? GL10.GL_RGB : GL10.GL_RGBA;
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, this.texID);
		// In 16-bit mode, 16-bit data is packed as 5-6-5 for 24 bpp images and as 4-4-4-4 for
		// others, so the alpha bits are kept.
		if (this.color_type == Texture.COLOR_16_BIT) {
			if (imageData.is32Bit()) {
				final ByteBuffer byteBuffer = ByteBuffer.wrap(imageData.pixel32Data);
				if (this.header.bpp == 24L) {
					gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, glColor, (int)this.header.rect.width, (int)this.header.rect.height, 0, glColor, GL10.GL_UNSIGNED_BYTE, byteBuffer);
				}
				else {
					gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, glColor, (int)this.header.rect.width, (int)this.header.rect.height, 0, glColor, GL10.GL_UNSIGNED_BYTE, byteBuffer);
				}
			}
			else {
				final ShortBuffer shortBuffer = ShortBuffer.wrap(imageData.pixel16Data);
				if (this.header.bpp == 24L) {
					gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, glColor, (int)this.header.rect.width, (int)this.header.rect.height, 0, glColor, GL10.GL_UNSIGNED_SHORT_5_6_5, shortBuffer);
				}
				else {
					gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, glColor, (int)this.header.rect.width, (int)this.header.rect.height, 0, glColor, GL10.GL_UNSIGNED_SHORT_4_4_4_4, shortBuffer);
				}
			}
		}
		else {
			this.sendFullColorPixelDataToCard(imageData, glColor);
		}
	}

	/**
	 * Copies the given mask and header, forces 16-bit mode and uploads the pixels right away
	 * without storing them in pixelStore.
	 */
	public void createAndSendS8iTexture(final RawPixelData rawPixel, final PixelBufferBitMask aMask, final Header aHeader) {
		this.mask.set(aMask);
		this.header.set(aHeader);
		this.color_type = Texture.COLOR_16_BIT;
		this.sendImageToGraphicsCard(rawPixel);
	}

	/**
	 * Frees the card texture when the object is collected, so GLWrapper.gl must still be set at
	 * that point if texID is non-zero.
	 */
	@Override
	public void finalize() {
		this.freeGraphicsCardImage();
		try {
			super.finalize();
		}
		catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Setting texID to 0 after the delete makes a second call do nothing.
	 */
	public void freeGraphicsCardImage() {
		if (this.texID != 0) {
			final int[] textures = { this.texID };
			GLWrapper.gl.glDeleteTextures(1, IntBuffer.wrap(textures));
			this.texID = 0;
		}
	}

	public void freeLocalCopy() {
		this.pixelStore = null;
		this.mask.reset();
	}

	public int getHeight() {
		return (int)this.header.rect.height;
	}

	public int getWidth() {
		return (int)this.header.rect.width;
	}

	public void setColorType(final int c) {
		this.color_type = c;
	}

	public void unload() {
		// Frees both copies when a card texture exists or the texture was never used; a used
		// texture with texID 0 keeps its local pixels.
		if (this.texID != 0 || this.lastUsedTime == 0L) {
			this.freeGraphicsCardImage();
			this.freeLocalCopy();
		}
	}

	/**
	 * Returns true only if a card texture exists after the call; with no texture and no pixelStore
	 * it returns false.
	 */
	public boolean use() {
		if (this.texID == 0) {
			if (this.pixelStore != null) {
				this.sendImageToGraphicsCard(this.pixelStore);
				this.pixelStore = null;
			}
		}
		else {
			GLWrapper.gl.glBindTexture(GL10.GL_TEXTURE_2D, this.texID);
		}
		this.lastUsedTime = System.currentTimeMillis();
		return this.texID != 0;
	}
}
