/*
 * Opens a byte stream either from a file path or from one or more bundled assets whose names match
 * a prefix, and decodes little-endian ints, floats and shorts from it. The read methods swallow
 * errors and return 0 or an empty string, or leave the buffer partly filled. A caller therefore
 * cannot tell the end of the data from a stored zero.
 */
package com.belratix.dolphin.drive;

import android.app.Activity;

import com.belratix.base.RootAppBase;
import com.belratix.base.util.DownloadManager;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

public class JFile {
	private String filePath;
	/**
	 * Null until an open call succeeds, and null again after close; reads then fall into their
	 * error paths.
	 */
	private DataInputStream realReader = null;

	// "abc/cde/abc.jpg?size=small" => "abc.jpg"
	private String extractFileName(String filePath) {
		// The query is removed before the directory, so a slash inside the query is not taken as
		// the last separator: "a/b.jpg?x=c/d" gives "b.jpg".
		String fileName = filePath;
		
		int idx = fileName.indexOf("?");
		if (idx >= 0) {
			fileName = fileName.substring(0, idx);
		}
		
		idx = fileName.lastIndexOf("/");
		if (idx >= 0) {
			fileName = fileName.substring(idx + 1);
		}

		return fileName;
	}

	private void openFromInputStream(InputStream stream) {
		BufferedInputStream bufStream = new BufferedInputStream(stream);
		realReader = new DataInputStream(bufStream);
	}

	public void close() {
		if (realReader != null) {
			try {
				realReader.close();
			} catch (IOException e) {
			}
			realReader = null;
		}
	}

	public boolean openFromFile(String filePath) {
		this.filePath = filePath;
		File file = new File(filePath);
		try {
			if (file.exists() && file.canRead()) {
				FileInputStream input = new FileInputStream(file);
				openFromInputStream(input);
				return true;
			}
		} catch (IOException e) {
			return false;
		}

		return false;
	}

	public boolean openFromResource(String filePath,Activity activity) {
		this.filePath = filePath;
		//need to convert path to prefix matching pattern	
		try {
			filePath=extractFileName(filePath);
			List<String> fileNames=DownloadManager.instance().getBundleFilesWithPrefix(filePath);
			// No match means failure, while filePath still keeps the original path.
			if(fileNames.size()==0) return false;
			if(fileNames.size()==1){
				openFromInputStream(RootAppBase.instance().getAssets().open(fileNames.get(0)));
			}else{		    			
		    	// With several matches, the assets are chained in list order into one stream, so
		    	// the list order decides the order of the bytes read back.
		    	Vector vs=new Vector();
    			for(String fileName:fileNames)
    			{
    				vs.add(RootAppBase.instance().getAssets().open(fileName));
    			}
    			Enumeration enumeration = vs.elements();
    			openFromInputStream(new SequenceInputStream(enumeration));
    		}
		} catch (IOException e) {
			return false;
		}
		return true;
	}

	public String path() {
		return filePath;
	}

	public byte readByte() {
		try {
			return realReader.readByte();
		} catch (Exception e) {
			return 0;
		}
	}

	public void readBytes(byte[] buffer) {
		try {
			realReader.readFully(buffer);
		} catch (Exception e) {
		}
	}

	public float readFloat() {
		try {
			// Reinterprets the bits of the little-endian int, so the bytes 00 00 80 3F give 1.0f.
			return Float.intBitsToFloat(readInt());
		} catch (Exception e) {
			return 0;
		}
	}

	public void readFloats(float[] buffer) {
		try {
			for (int i = 0; i < buffer.length; i++) {
				buffer[i] = readFloat();
			}
		} catch (Exception e) {
		}
	}

	public String readFully() {
		try {

			StringBuffer sb = new StringBuffer();
			int c;

			while ((c = realReader.read()) != -1) {
				// Each byte becomes one char from 0 to 255, so multi-byte UTF-8 text is not
				// decoded.
				sb.append((char) c);
			}
			return sb.toString();
		} catch (IOException e) {
			return "";
		}
	}

	public int readInt() {
		try {
			// DataInputStream reads big-endian, so the bytes are reversed: the bytes 01 00 00 00
			// read as 0x01000000 and become 1.
			return Integer.reverseBytes(realReader.readInt());
		} catch (Exception e) {
			return 0;
		}
	}

	public String readObj() {
		try {			
			return readFully();			
		} catch (Exception e) {
			return new String();
		}
	}

	public void readShorts(short[] buffer) {
		try {
			// Reads 2 bytes per short in one pass, then decodes them as little-endian.
			byte[] tbuffer = new byte[buffer.length*2];
			realReader.readFully(tbuffer);
			ShortBuffer b=ByteBuffer.wrap(tbuffer).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
			b.get(buffer);
		} catch (Exception e) {
		}
	}

	public void skip(int numBytes) {
		try {
			realReader.skip(numBytes);
		} catch (Exception e) {
		}
	}

}
