/*
 * Resolves resource ids by name through reflection on the generated R inner classes, giving 0 for
 * an unknown name. Also reads raw bytes, either from an entry in the apk set by setApkFile or from
 * a file on disk. Every read returns null on any failure.
 */
package com.belratix.base.util;

import android.util.Log;

import com.belratix.app.R;
import com.belratix.base.RootAppConfig;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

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
	 * getField finds the public static id field, and getInt(null) works because the field is
	 * static. Any exception, including a missing field or a null name, yields 0, and logging
	 * happens only when the config flag is on.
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
	
	private static String apkFile;

	/**
	 * Must be called before readResource; with no apk path set, opening the zip throws and
	 * readResource returns null.
	 */
	public static void setApkFile(String fileName) {
		apkFile = fileName;
	}

	/**
	 * Bytes of an entry packed in the apk set by setApkFile, e.g. "res/drawable/icon.png"; null
	 * when there is no such entry or it cannot be read.
	 */
	public static byte[] readResource(String name) {
		try {
			// The apk is opened on each call and closed in the finally, whether or not the entry
			// exists.
			ZipFile zip = new ZipFile(apkFile);
			try {
				ZipEntry entry = zip.getEntry(name);
				return entry != null ? readAll(zip.getInputStream(entry)) : null;
			} finally {
				zip.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Bytes of a file on disk; null when it cannot be read.
	 */
	public static byte[] readFile(String name) {
		try {
			return readAll(new FileInputStream(name));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Reads to end of stream in 8 KB chunks, holding the whole content in memory, and closes the
	 * stream in every case.
	 */
	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
