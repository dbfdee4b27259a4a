package com.belratix.base.util;

import android.util.Log;

import com.belratix.app.R;
import com.belratix.base.RootAppConfig;

import java.lang.reflect.Field;
import java.util.Locale;

// Looks up resource ids by name via reflection
public class ResourceHelper {
	public static int getAnim(String animName) {
		return getResource(R.anim.class, animName);
	}
	public static int getDrawable(String drawableName) {
		return getResource(R.drawable.class, drawableName);
	}
	public static int getId(String idName) {
		return getResource(R.id.class, idName);
	}
	public static int getLayout(String layoutName) {
		return getResource(R.layout.class, layoutName);
	}
	public static int getRaw(String layoutName) {
		return getResource(R.raw.class, layoutName);
	}
	/**
	 * Reads a static R field by name, so getDrawable("icon") returns R.drawable.icon. Returns 0
	 * when the name does not exist; 0 is never a valid resource id.
	 */
	protected static int getResource(Class<?> resourceClass, String idName) {
		try {
			Field f = resourceClass.getField(idName);
			int id = f.getInt(null);
			return id;
		} catch (Exception e) {
			if (RootAppConfig.RESOURCE_HELPER_LOGGING) {
				Log.d("Storm8", String.format(Locale.ENGLISH,"resource %s.%s doesn't exist", resourceClass.getName(), idName), e);
			}
			return 0;
		}
	}
	
	public static int getString(String stringName) {
		return getResource(R.string.class, stringName); 
	}
	
	public native static void setApkFile(String fileName);
	public native static byte[] readResource(String name);
	public native static byte[] readFile(String name);
}
