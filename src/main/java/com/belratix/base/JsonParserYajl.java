/*
 * Registers the reflective shape of every class in RootAppConfig.nameClassMap with a native JSON
 * parser, then hands parsing of strings, files and cached results to native code. A static
 * initializer calls nativeInit once when the class loads and logs rather than throws if it fails.
 * The constructor, reached through instance(), then sends each class with its single-argument
 * setters and its non-final, non-static public fields, each carrying a JNI type descriptor and bit
 * flags. The native side reads those flags, so their values are a contract shared with it.
 */
package com.belratix.base;

import android.util.Log;

import com.belratix.dolphin.AppBase;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.Set;

public class JsonParserYajl {
	static JsonParserYajl instance;

	// CONSTRUCTOR
	JsonParserYajl() {
		AppBase.markTime("start setting JsonParserYajl info");
		addClassInfos();
		AppBase.markTime("end setting JsonParserYajl info");
	}

	static final String PARSER_TAG = "S8Parser";

	// type flags shared with the native parser
	static final int UNKNOWN_TYPE = 0x00;
	static final int OBJECT_TYPE = 0x01;
	static final int STRING_TYPE = 0x02;
	static final int ENUM_TYPE = 0x04;

	static final int BOOL_TYPE = 0x08;
	static final int INT_TYPE = 0x10;
	static final int LONG_TYPE = 0x20;
	static final int FLOAT_TYPE = 0x40;
	static final int DOUBLE_TYPE = 0x80;

	/**
	 * Selects the primitive kind bits, 0xF8, ignoring OBJECT_TYPE, STRING_TYPE and ENUM_TYPE.
	 */
	static final int PRIMITIVE_TYPE_MASK = BOOL_TYPE | INT_TYPE | LONG_TYPE
			| FLOAT_TYPE | DOUBLE_TYPE;

	// OPERATIONS
	static native void nativeInit();

	static {
		try {
			nativeInit();
		} catch (Throwable t) {
			Log.e(PARSER_TAG, "nativeInit()", t);
		}
	}

	private native void addClassInfo(String className, Class<?> classObject);

	private native void addSetterInfo(String className, String setterName,
			String methodName, String signature, int type,
			int genericType, Object[] enumConstants);

	private native void addFieldInfo(String className, String fieldName,
			String signature, int type, int genericType,
			Object[] enumConstants);

	private native Object nativeParse(String jsonString);

	private native Object nativeParseFromFile(String filePath);

	public native Object parseFromCache(long cacheKey);

	public native void removeCache(long cacheKey);

	public static JsonParserYajl instance() {
		// Locking on the class lets only one thread create and register the instance; later calls
		// return that same one.
		synchronized (JsonParserYajl.class) {
			JsonParserYajl localInstance = instance;

			if (localInstance == null) {
				instance = localInstance = new JsonParserYajl();
			}
			return localInstance;
		}
	}

	// PUBLIC OPERATIONS
	public void addClassInfos() {
		// Each native call is wrapped on its own, so a failure for one class, setter or field is
		// logged and registration goes on.
		Set<Map.Entry<String, Class<?>>> entrySet = RootAppConfig.nameClassMap
				.entrySet();
		for (Map.Entry<String, Class<?>> entry : entrySet) {
			String name = entry.getKey();
			Class<?> classObject = entry.getValue();

			try {
				addClassInfo(name, classObject);
			} catch (Throwable t) {
				Log.e(PARSER_TAG, "addClassInfo()", t);
			}

			for (Method setter : classObject.getMethods()) {
				String setterName = setter.getName();
				if (setterName.length() >= 4 && setterName.startsWith("set")) {
					Type[] setterArguments = setter.getGenericParameterTypes();
					if (setterArguments.length == 1) {
						// Only the first letter after "set" is lowercased, so setUserId registers
						// as "userId", unlike the fully lowercased keys in JsonParserJackson.
						String fieldName = Character.toLowerCase(setterName
								.charAt(3)) + setterName.substring(4);

						Class<?>[] types = typeToClass(setterArguments[0]);

						int type = classTypeToFieldType(types[0]);
						String signature = classTypeToTypeSig(types[0], type);
						int genericType = classTypeToFieldType(types[1]);

						try {
							// The method descriptor takes the one argument and returns void, for
							// example "(I)V" for an int setter or "(Ljava/lang/String;)V" for a
							// String one; getEnumConstants is null for non-enum classes.
							addSetterInfo(name, fieldName, setterName, "("
									+ signature + ")V", type, genericType,
									types[0].getEnumConstants());
						} catch (Throwable t) {
							Log.e(PARSER_TAG, "addSetterInfo()", t);
						}
					}
				}
			}

			for (Field field : classObject.getFields()) {
				// Final or static fields are never registered.
				final int mask = Modifier.FINAL | Modifier.STATIC;
				if ((field.getModifiers() & mask) == 0) {
					String fieldName = field.getName();

					Class<?>[] types = typeToClass(field.getGenericType());

					int type = classTypeToFieldType(types[0]);
					String signature = classTypeToTypeSig(types[0], type);
					int genericType = classTypeToFieldType(types[1]);

					try {
						addFieldInfo(name, fieldName, signature, type,
								genericType, types[0].getEnumConstants());
					} catch (Throwable t) {
						Log.e(PARSER_TAG, "addFieldInfo()", t);
					}
				}
			}
		}
	}

	/**
	 * Unlike JsonParserJackson, primitive and boxed forms differ: boxed ones also carry
	 * OBJECT_TYPE, and enums are OBJECT_TYPE | ENUM_TYPE.
	 */
	int classTypeToFieldType(Class<?> classObject) {
		if (classObject != null) {
			if (classObject.isEnum()) {
				return OBJECT_TYPE | ENUM_TYPE;
			} else if (classObject == boolean.class) {
				return BOOL_TYPE;
			} else if (classObject == Boolean.class) {
				return BOOL_TYPE | OBJECT_TYPE;
			} else if (classObject == int.class) {
				return INT_TYPE;
			} else if (classObject == Integer.class) {
				return INT_TYPE | OBJECT_TYPE;
			} else if (classObject == long.class) {
				return LONG_TYPE;
			} else if (classObject == Long.class) {
				return LONG_TYPE | OBJECT_TYPE;
			} else if (classObject == float.class) {
				return FLOAT_TYPE;
			} else if (classObject == Float.class) {
				return FLOAT_TYPE | OBJECT_TYPE;
			} else if (classObject == double.class) {
				return DOUBLE_TYPE;
			} else if (classObject == Double.class) {
				return DOUBLE_TYPE | OBJECT_TYPE;
			} else if (classObject == String.class) {
				return STRING_TYPE | OBJECT_TYPE;
			} else {
				return OBJECT_TYPE;
			}
		}

		return UNKNOWN_TYPE;
	}

	/**
	 * Builds the JNI descriptor. Any type with the OBJECT_TYPE bit becomes an "L...;" form, such
	 * as "Ljava/lang/Integer;" for java.lang.Integer; primitives map to one letter, and
	 * UNKNOWN_TYPE gives an empty string.
	 */
	String classTypeToTypeSig(Class<?> classObject, int fieldType) {
		String sig;
		if (((fieldType & OBJECT_TYPE) & OBJECT_TYPE) == OBJECT_TYPE) {
			sig = "L" + classObject.getName().replace('.', '/') + ";";
		} else {
			switch (fieldType & PRIMITIVE_TYPE_MASK) {
			case BOOL_TYPE:
				sig = "Z";
				break;

			case INT_TYPE:
				sig = "I";
				break;

			case LONG_TYPE:
				sig = "J";
				break;

			case FLOAT_TYPE:
				sig = "F";
				break;

			case DOUBLE_TYPE:
				sig = "D";
				break;

			default:
				sig = "";
				break;
			}
		}
		return sig;
	}

	public StormHashMap parse(String jsonString) {
		Object result = null;
		// A native result that isn't a StormHashMap gives null, and so does a Throwable from
		// native code, which is logged first.
		try {
			result = nativeParse(jsonString);
			if (result == null || !(result instanceof StormHashMap)) {
				return null;
			}
		} catch (Throwable t) {
			Log.e(PARSER_TAG, "nativeParse()", t);
		}

		return (StormHashMap) result;
	}

	public StormHashMap parseFromFile(String filePath) {
		Object result = null;
		// Does the same as parse for a path that native code reads; its log tag also reads
		// nativeParse().
		try {
			result = nativeParseFromFile(filePath);
			if (result == null || !(result instanceof StormHashMap)) {
				return null;
			}
		} catch (Throwable t) {
			Log.e(PARSER_TAG, "nativeParse()", t);
		}

		return (StormHashMap) result;
	}

	@SuppressWarnings("rawtypes")
	Class<?>[] typeToClass(Type type) {
		// Returns the raw class and the element class, in that order. The element is the second
		// type argument of two, otherwise the first, and stays null unless it is a plain class; a
		// type that is neither parameterized nor a class yields Object.
		Class<?> mainClass = null;
		Class<?> genericClass = null;

		if (type instanceof ParameterizedType) {
			ParameterizedType paramType = (ParameterizedType) type;
			Type rawType = paramType.getRawType();
			if (rawType instanceof Class<?>) {
				mainClass = (Class<?>) rawType;
			}

			Type[] typeArguments = paramType.getActualTypeArguments();
			Type genericTypeArg = null;

			// with two type arguments (e.g. a map) the second one is the element type
			if (typeArguments.length >= 2) {
				genericTypeArg = typeArguments[1];
			} else if (typeArguments.length >= 1) {
				genericTypeArg = typeArguments[0];
			}
			if (genericTypeArg instanceof Class<?>) {
				genericClass = (Class<?>) genericTypeArg;
			}
		} else if (type instanceof Class<?>) {
			mainClass = (Class<?>) type;
		} else {
			mainClass = Object.class;
		}

		return new Class<?>[] { mainClass, genericClass };
	}
}
