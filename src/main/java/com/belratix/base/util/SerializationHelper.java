/*
 * Java object serialization to and from streams and files, with every error swallowed: reads
 * return null and writes do nothing. The file variants wrap buffered streams and close them in
 * finally.
 */
package com.belratix.base.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class SerializationHelper {	
	/**
	 * On success, closing the ObjectInputStream also closes the caller's stream.
	 */
	static public Object deserializeObject(InputStream input) {
        Object obj = null;
        try {
            ObjectInputStream inputObject = new ObjectInputStream(input);
            obj = inputObject.readObject();
            inputObject.close();
        } catch (ClassNotFoundException e) {
            return null;
        } catch (IOException e) {
        	return null;
        }
        return obj;
	}
	
	static public Object deserializeObjectFromFile(String filename) {
	    InputStream input = null;
	    
	    Object obj = null;
	    
	    try {
	        // deserializeObject closes the stream on success; the finally below covers the failure
	        // paths.
	        input = new BufferedInputStream(new FileInputStream(filename));
	        obj = deserializeObject(input);
	    } catch (Exception e) {
	        // Return null
	    } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e2) {
                    // Do nothing
                }
            }
	    }
	    
	    
	    return obj;
	}
		
	/**
	 * Closing the ObjectOutputStream flushes and closes output, so the buffered file data gets
	 * written.
	 */
	static public void serializeObject(Object object, OutputStream output) {
	    try {
	        ObjectOutput outputObject = new ObjectOutputStream(output);
	        outputObject.writeObject(object);
	        outputObject.close();
	    } catch (IOException e) {
	    }
	}
 
	static public void serializeObjectToFile(Object object, String filename) {
	    OutputStream output = null;
	    
	    try {
	        // FileOutputStream creates or truncates the file before anything is written.
	        output = new BufferedOutputStream(new FileOutputStream(filename));
	        serializeObject(object, output);
	    } catch (Exception e) {
	        // Nothing
	    } finally {
	        if (output != null) {
	            try {
	                output.close();
	            } catch (Exception e2) {
	                // Do nothing
	            }
	        }
	    }
	}

}
