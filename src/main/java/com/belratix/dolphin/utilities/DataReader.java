/*
 * Wraps a DataInputStream to read big-endian ints and floats, single bytes as chars, and
 * newline-ended lines; after dealloc any read throws NullPointerException.
 */
package com.belratix.dolphin.utilities;

import java.io.DataInputStream;
import java.io.IOException;

public class DataReader {
	protected DataInputStream data;
	
	public DataReader(DataInputStream data) {
		this.data = data;
	}

	public void dealloc() {
		this.data = null;
	}

	public char readChar() throws IOException {
		// The 0xff mask maps each byte into 0..255, so byte -1 becomes char 255 rather than a
		// sign-extended value.
		return (char)(data.readByte() & 0xff);
	}

	public float readFloat() throws IOException {
		return data.readFloat();
	}

	public int readInt() throws IOException {
		return data.readInt();
	}

	/**
	 * Reads byte by byte until '\n', which is dropped; a stream that ends first raises
	 * EOFException from readByte.
	 */
	public String readLine() throws IOException {
		StringBuilder builder = new StringBuilder(128);
		char lastChar = this.readChar();
		while(lastChar != '\n') {
			builder.append(lastChar);
			lastChar = this.readChar();
		}
		return builder.toString();
	}
}
