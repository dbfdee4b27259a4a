/*
 * Lazily created single instance caching Model3D objects by file name; lookups return the cached
 * model or load and cache a new one, and failed loads return null without caching.
 */
package com.belratix.dolphin.drive;

import java.util.HashMap;
import java.util.Map;

public class Model3DManager {

	private static Model3DManager instance;
	
	private Map<String, Model3D> models = new HashMap<String, Model3D>();
	
	public static Model3DManager instance() {
		if (instance == null)
		{
			instance = new Model3DManager();
		}
		return instance;
	}
	
	public Model3D loadWithFileName(String fileName) {
		
		Model3D ret = models.get(fileName);
		if (ret != null)
		{
			return ret;
		}
		else
		{
			ret = new Model3D();
			if (ret.loadWithFileName(fileName))
			{
				models.put(fileName, ret);
			}
			else
			{
				ret = null;
			}
			return ret;
		}		
	}
	
	/**
	 * An existing entry is kept, not replaced.
	 */
	public void registerModel3D(Model3D model, String fileName) {
		
		if (model != null && fileName != null)
		{
			Model3D model3d = models.get(fileName);
			
			// save this object
			if (model3d == null)
			{
				models.put(fileName, model);
			}
		}
	}
}
