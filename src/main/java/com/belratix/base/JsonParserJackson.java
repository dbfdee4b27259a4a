/*
 * Parses JSON text with the Jackson streaming parser into StormHashMap trees and ArrayLists,
 * turning any object whose "type" value names a class in RootAppConfig.nameClassMap into an
 * instance of that class, filled through its setters or public fields. parse drives a recursive
 * descent: parseObject and parseArray call each other for nested containers, parsePrimitive
 * converts scalars, and parseTypedObject takes over the rest of an object once its class is known.
 * Property lookups go through a static per-class cache built by reflection on first use. A second
 * path copies chosen fields of one named top-level object to an output stream, skipping everything
 * else with passArray and passObject.
 */
package com.belratix.base;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

public class JsonParserJackson {
	static JsonParserJackson instance;

	/**
	 * Per-class cache from lowercase property name to its FieldInfo; it is filled on the first
	 * lookup for a class, shared by every instance, and entries are never removed.
	 */
	private static HashMap<Class<?>, HashMap<String, FieldInfo>> classFieldsInfo = new HashMap<Class<?>, HashMap<String, FieldInfo>>();
	public JsonFactory jsonFactory = new JsonFactory();

	// OPERATIONS
	private Class<?> findType(String typeName) {
		return RootAppConfig.nameClassMap.get(typeName);
	}

	/**
	 * Matches a JSON key to a property without regard to case, building the class's table on the
	 * first call. For example a setter setUserId(long) is stored as "userid", so the keys "userId"
	 * and "USERID" both reach it. Returns null when nothing matches.
	 */
	private FieldInfo getFieldInfo(Class<?> classOfJsonObject,
			String fieldOrMethodName) {
		HashMap<String, FieldInfo> fieldsInfo = classFieldsInfo
				.get(classOfJsonObject);
		if (fieldsInfo == null) {
			fieldsInfo = new HashMap<String, FieldInfo>();

			// single-argument setters are keyed by their lowercase name without "set"
			for (Method setter : classOfJsonObject.getMethods())
			{
				String name = setter.getName();
				if (name.length() >= 4 && name.startsWith("set")) {
					Type[] setterArguments = setter.getGenericParameterTypes();
					if (setterArguments.length == 1) {
						// Overloaded setters share one key, so the one that getMethods lists last
						// wins.
						String field = name.substring(3).toLowerCase(Locale.ROOT);

						FieldInfo fieldInfo = new FieldInfo();
						fieldsInfo.put(field, fieldInfo);
						fieldInfo.setter = setter;
						fieldInfo.field = null;
						fieldInfo.setType(setterArguments[0]);
					}
				}
			}

			// public fields are only used where no setter has the same name
			for (Field field : classOfJsonObject.getFields()) {
				String name = field.getName().toLowerCase(Locale.ROOT);
				if (fieldsInfo.get(name) == null) {
					FieldInfo fieldInfo = new FieldInfo();
					fieldInfo.setter = null;
					fieldInfo.field = field;
					fieldInfo.setType(field.getGenericType());
					fieldsInfo.put(name, fieldInfo);
				}
			}

			classFieldsInfo.put(classOfJsonObject, fieldsInfo);
		}

		return fieldsInfo.get(fieldOrMethodName.toLowerCase(Locale.ROOT));
	}

	public static JsonParserJackson instance() {
		if (instance == null) {
			instance = new JsonParserJackson();
		}
		return instance;
	}

	/**
	 * Reads the elements after a START_ARRAY token up to its END_ARRAY, or to the end of input,
	 * into an ArrayList. Nested containers are parsed untyped and kept only when they are
	 * instances of genericType. Scalars are converted for genericFieldType and dropped when the
	 * conversion yields null, so untyped JSON nulls and out-of-range enum ordinals leave no
	 * element.
	 */
	private Object parseArray(JsonParser parser,
			Class<?> genericType, FieldType genericFieldType)
			throws JsonParseException, IOException
	{
		ArrayList<Object> result = new ArrayList<Object>();

		JsonToken jsonToken = parser.nextToken();
		while (jsonToken != null && jsonToken != JsonToken.END_ARRAY)
		{
			if (jsonToken == JsonToken.START_ARRAY)
			{
				Object innerObject = parseArray(parser, null,
						FieldType.UNKNOWN_TYPE);
				if (genericType == null || genericType.isInstance(innerObject)) {
					result.add(innerObject);
				}
			} else if (jsonToken == JsonToken.START_OBJECT)
			{
				Object innerObject = parseObject(parser, null,
						FieldType.UNKNOWN_TYPE);
				if (genericType == null || genericType.isInstance(innerObject)) {
					result.add(innerObject);
				}
			} else {
				Object innerObject = parsePrimitive(parser, jsonToken, genericType,
						genericFieldType);
				if (innerObject != null) {
					result.add(innerObject);
				}
			}
			
			jsonToken = parser.nextToken();
		}
		return result;
	}

	/**
	 * "true" and "TRUE" give true through Boolean.parseBoolean, and "1" or "7abc" give true by the
	 * digit rule; "0", "false" and the empty string give false.
	 */
	private boolean parseBoolean(String valueString) {
		// strings starting with a non-zero digit also count as true
		boolean value = Boolean.parseBoolean(valueString);
		if (!value && valueString.length() > 0)
		{
			char firstChar = valueString.charAt(0);
			if (Character.isDigit(firstChar)) {
				if (firstChar != '0') {
					value = true;
				}
			}
		}

		return value;
	}

	/**
	 * Reads the members after a START_OBJECT up to the matching END_OBJECT. Without a recognised
	 * "type" member the result is a StormHashMap keyed by the JSON names, and a later duplicate
	 * name overwrites an earlier one.
	 */
	private Object parseObject(JsonParser parser,
			Class<?> genericType, FieldType genericFieldType)
			throws JsonParseException, IOException
	{
		StormHashMap result = new StormHashMap();

		JsonToken jsonToken = parser.nextToken();

		String name = null;

		// A null token means the input ended early; the loop stops and returns what it has read.
		while (jsonToken != null && jsonToken != JsonToken.END_OBJECT)
		{
			if (jsonToken == JsonToken.FIELD_NAME)
			{
				name = parser.getCurrentName();
			} else if (jsonToken == JsonToken.START_ARRAY)
			{
				Object tempObj = parseArray(parser, null, FieldType.UNKNOWN_TYPE);
				if (name != null && (genericType == null || genericType.isInstance(tempObj))) {
					result.put(name, tempObj);
				}
			} else if (jsonToken == JsonToken.START_OBJECT)
			{
				Object tempObj = parseObject(parser, null, FieldType.UNKNOWN_TYPE);
				if (name != null && (genericType == null || genericType.isInstance(tempObj))) {
					result.put(name, tempObj);
				}
			} else {
				Object tempObj = parsePrimitive(parser, jsonToken, genericType,
						genericFieldType);

				if (name != null && tempObj != null) {
					// Only a scalar "type" member can select a class; its text, such as "Item", is
					// looked up in RootAppConfig.nameClassMap.
					if (name.equals("type"))
					{
						Class<?> desiredClass = findType(tempObj.toString());

						if (desiredClass != null) {
							try {
								// newInstance needs an accessible no-argument constructor. If it
								// fails, the "type" member is dropped and the remaining members go
								// on into the map.
								Object newObj = desiredClass.newInstance();
								if (result.size() > 0)
								{
									Log.d("Storm8", desiredClass.getName()
											+ " doesn't have type as first entry");
								}
								// entries read before "type" are copied into the typed object
								setObjectFields(newObj, result);
								// parseTypedObject consumes the rest of this object through its
								// END_OBJECT, so returning here leaves the parser just past the
								// object, where the caller's loop expects it.
								parseTypedObject(parser, newObj);

								return newObj;
							} catch (IllegalAccessException e) {
								// skip errors
							} catch (InstantiationException e) {
								// skip errors
							}
						} else {
							result.put(name, tempObj);
						}
					} else {
						result.put(name, tempObj);
					}
				} else if (name != null && jsonToken == JsonToken.VALUE_NULL) {
					result.put(name, null);
				}
			}
			
			jsonToken = parser.nextToken();
		}

		return result;
	}

	/**
	 * Converts the current scalar token to the Java value for genericFieldType. The typed cases
	 * coerce whatever token is present, while the default case keeps JSON's own kind. A JSON null
	 * gives null only in the string and untyped cases.
	 */
	private Object parsePrimitive(JsonParser parser, JsonToken jsonToken,
			Class<?> genericType, FieldType genericFieldType)
			throws JsonParseException, IOException
	{
		Object tempObj = null;
		switch (genericFieldType) {
		case STRING_TYPE:
			tempObj = jsonToken == JsonToken.VALUE_NULL ? null : parser.getText();
			break;

		case BOOL_TYPE:
			// The token's text is used, so the number 1 gives "1" and becomes true, while a JSON
			// null gives "null" and becomes false.
			tempObj = parseBoolean(parser.getText());
			break;

		case INT_TYPE:
			// getValueAsInt falls back to 0 when the token can't be converted: "12" becomes 12,
			// and text that isn't a number becomes 0.
			tempObj = parser.getValueAsInt(0);
			break;

		case LONG_TYPE:
			tempObj = parser.getValueAsLong(0);
			break;

		case FLOAT_TYPE:
			tempObj = (float) parser.getValueAsDouble(0.0);
			break;

		case DOUBLE_TYPE:
			tempObj = parser.getValueAsDouble(0.0);
			break;

		case ENUM_TYPE:
			// The JSON number is used as an ordinal into the enum constants; an out-of-range value
			// gives null, so nothing is assigned.
			Object[] enumConstants = genericType.getEnumConstants();
			int enumIndex = parser.getValueAsInt(0);
			if (enumIndex >= 0 && enumIndex < enumConstants.length) {
				tempObj = enumConstants[enumIndex];
			}
			break;

		default: {
			switch (jsonToken) {
			case VALUE_TRUE:
				tempObj = true;
				break;

			case VALUE_FALSE:
				tempObj = false;
				break;

			case VALUE_NUMBER_INT:
				try {
					// getIntValue throws for values outside the int range, so 3000000000 arrives
					// as a Long.
					tempObj = parser.getIntValue();
				} catch (Exception e) {
					tempObj = parser.getLongValue();
				}
				break;

			case VALUE_NUMBER_FLOAT:
				try {
					tempObj = parser.getFloatValue();
				} catch (Exception e) {
					tempObj = parser.getDoubleValue();
				}
				break;

			case VALUE_NULL:
				// a JSON null stays null
				break;

			default: {
				// Numeric strings turn into numbers here, e.g. "42" becomes Integer 42 and "1.5"
				// becomes Float 1.5; any other text stays a String.
				String valueString = parser.getText();
				tempObj = valueString;
				try {
					tempObj = Integer.valueOf(valueString);
				} catch (NumberFormatException e) {
					try {
						// "3000000000" overflows Integer and becomes a Long here.
						tempObj = Long.valueOf(valueString);
					} catch (NumberFormatException e2) {
						try {
							tempObj = Float.valueOf(valueString);
						} catch (NumberFormatException e3) {
							// the string object is already set
						}
					}
				}
			}
				break;
			}
			break;
		}
		}
		return tempObj;
	}

	/**
	 * Copies the object that starts at the current token to the generator, keeping only members
	 * whose names match fieldNames exactly and with case, in input order. Skipped containers are
	 * consumed with passArray or passObject so the parser stays aligned; skipped scalars need
	 * nothing because each is a single token.
	 */
	private void writeFields(JsonParser parser, JsonGenerator generator,
			String[] fieldNames) throws JsonParseException,
			IOException
	{
		HashSet<String> writableFields = new HashSet<String>();
		for (String fieldName : fieldNames) {
			writableFields.add(fieldName);
		}

		generator.writeStartObject();

		JsonToken jsonToken = parser.nextToken();

		// Holds the decision for the most recent name until the next FIELD_NAME.
		boolean writableObject = false;
		while (jsonToken != null && jsonToken != JsonToken.END_OBJECT)
		{
			if (jsonToken == JsonToken.FIELD_NAME)
			{
				String name = parser.getCurrentName();
				writableObject = writableFields.contains(name);
				if (writableObject) {
					generator.writeFieldName(name);
				}
			} else if (jsonToken == JsonToken.START_ARRAY)
			{
				if (writableObject) {
					writeArray(parser, generator);
				} else {
					passArray(parser);
				}
			} else if (jsonToken == JsonToken.START_OBJECT)
			{
				if (writableObject) {
					writeObject(parser, generator);
				} else {
					passObject(parser);
				}
			} else {
				if (writableObject) {
					writePrimitive(parser, jsonToken, generator);
				}
			}
			
			jsonToken = parser.nextToken();
		}

		generator.writeEndObject();
	}

	// PUBLIC OPERATIONS
	public StormHashMap parse(String jsonString) {
		// Only a document whose root is an object is parsed. Any other root, a malformed document
		// (JsonParseException is an IOException) or running out of memory gives null.
		try {
			JsonParser parser = jsonFactory.createParser(jsonString);

			if (parser.nextToken() != JsonToken.START_OBJECT)
			{
				return null;
			}

			StormHashMap result = (StormHashMap) parseObject(parser, null,
					FieldType.OBJECT_TYPE);

			parser.close();

			return result;
		} catch (IOException e) {
			// skip errors
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Fills object from the members that follow, up to the END_OBJECT of the current object,
	 * matching each name to a setter or public field through getFieldInfo. Members with no match
	 * are skipped, containers through passArray or passObject. Arrays and objects are assigned
	 * only when the parsed value is an instance of the declared raw type, so an ArrayList fits a
	 * List field but not a String[] one. Scalars are converted to the declared type first and
	 * assigned when not null; reflection failures are ignored and leave that property unchanged.
	 */
	public void parseTypedObject(JsonParser parser, Object object)
			throws JsonParseException, IOException {
		Class<?> classObject = object.getClass();

		JsonToken jsonToken = parser.nextToken();

		String name = null;

		while (jsonToken != null && jsonToken != JsonToken.END_OBJECT)
		{

			if (jsonToken == JsonToken.FIELD_NAME)
			{
				name = parser.getCurrentName();
			}
			else {
				FieldInfo fieldInfo = null;
				if (name != null && name.length() > 0) {
					fieldInfo = getFieldInfo(classObject, name);
				}

				if (jsonToken == JsonToken.START_ARRAY)
				{
					if (fieldInfo != null) {
						// The declared element type filters and converts: for a List<Integer>
						// field, "5" becomes 5 and nested objects are dropped.
						Object tempObj = parseArray(parser,
								fieldInfo.genericType, fieldInfo.genericFieldType);
						if (fieldInfo.type.isInstance(tempObj)) {
							try {
								if (fieldInfo.setter != null) {
									fieldInfo.setter.invoke(object, tempObj);
								} else if (fieldInfo.field != null) {
									fieldInfo.field.set(object, tempObj);
								}
							} catch (Exception e) {
								// skip errors
							}
						}
					} else {
						passArray(parser);
					}
				} else if (jsonToken == JsonToken.START_OBJECT)
				{
					if (fieldInfo != null) {
						// Nested containers inside the object are kept only as instances of the
						// declared value type, such as Item for a Map<String, Item> field.
						Object tempObj = parseObject(parser, fieldInfo.genericType,
								fieldInfo.genericFieldType);
						if (fieldInfo.type.isInstance(tempObj)) {
							try {
								if (fieldInfo.setter != null) {
									fieldInfo.setter.invoke(object, tempObj);
								} else if (fieldInfo.field != null) {
									fieldInfo.field.set(object, tempObj);
								}
							} catch (Exception e) {
								// skip errors
							}
						}
					} else {
						passObject(parser);
					}
				} else if (fieldInfo != null) {
					Object tempObj = parsePrimitive(parser, jsonToken,
							fieldInfo.type, fieldInfo.fieldType);
					if (tempObj != null) {
						try {
							if (fieldInfo.setter != null) {
								fieldInfo.setter.invoke(object, tempObj);
							} else if (fieldInfo.field != null) {
								fieldInfo.field.set(object, tempObj);
							}
						} catch (Exception e) {
							// skip errors
						}
					}
				}
			}
			
			jsonToken = parser.nextToken();
		}
	}

	/**
	 * Consumes tokens through the END_ARRAY that matches an already read START_ARRAY. Only nested
	 * containers need recursion, so nesting depth is tracked by the call stack.
	 */
	public void passArray(JsonParser parser) throws JsonParseException, IOException {
		JsonToken jsonToken = parser.nextToken();

		while (jsonToken != null && jsonToken != JsonToken.END_ARRAY)
		{
			if (jsonToken == JsonToken.START_ARRAY)
			{
				passArray(parser);
			} else if (jsonToken == JsonToken.START_OBJECT)
			{
				passObject(parser);
			}

			jsonToken = parser.nextToken();
		}
	}

	/**
	 * Works like passArray for an object; FIELD_NAME and scalar tokens are simply stepped over.
	 */
	public void passObject(JsonParser parser) throws JsonParseException, IOException {
		JsonToken jsonToken = parser.nextToken();

		while (jsonToken != null && jsonToken != JsonToken.END_OBJECT)
		{
			if (jsonToken == JsonToken.START_ARRAY)
			{
				passArray(parser);
			} else if (jsonToken == JsonToken.START_OBJECT)
			{
				passObject(parser);
			}

			jsonToken = parser.nextToken();
		}
	}

	/**
	 * Applies already parsed map entries to object; parseObject uses it for members read before
	 * the "type" key. Setters receive each value unchanged, so a mismatched type makes invoke
	 * fail, which is only logged. Public fields convert through the value's text: Integer 5 into a
	 * long field goes through "5", while Float 1.5 into an int field fails to parse and is logged.
	 * Unknown names are ignored.
	 */
	public void setObjectFields(Object object, StormHashMap fieldsToSet) {
		Class<?> classObject = object.getClass();
		for (Map.Entry<String, Object> entry : fieldsToSet.entrySet()) {
			String name = entry.getKey();
			FieldInfo fieldInfo = getFieldInfo(classObject, name);
			if (fieldInfo == null) {
				continue;
			}

			Object tempObj = entry.getValue();
			if (fieldInfo.setter != null) {
				try {
					fieldInfo.setter.invoke(object, tempObj);
				} catch (Exception e) {
					Log.d("Storm8", "error on calling "
							+ classObject.getName() + "."
							+ fieldInfo.setter.getName(), e);
				}
			} else {
				try {
					switch (fieldInfo.fieldType) {
					case STRING_TYPE:
						// A null value throws on toString in every converting case and is logged;
						// only the default case stores null.
						fieldInfo.field.set(object, tempObj.toString());
						break;

					case BOOL_TYPE:
						fieldInfo.field.setBoolean(object,
								parseBoolean(tempObj.toString()));
						break;

					case INT_TYPE:
						fieldInfo.field.setInt(object,
								Integer.parseInt(tempObj.toString()));
						break;

					case LONG_TYPE:
						fieldInfo.field.setLong(object,
								Long.parseLong(tempObj.toString()));
						break;

					case FLOAT_TYPE:
						fieldInfo.field.setFloat(object,
								Float.parseFloat(tempObj.toString()));
						break;

					case DOUBLE_TYPE:
						fieldInfo.field.setDouble(object,
								Double.parseDouble(tempObj.toString()));
						break;

					case ENUM_TYPE: {
						// The parsed number indexes the constants directly; an out-of-range index
						// throws and is caught below.
						int index = Integer.parseInt(tempObj.toString());
						fieldInfo.field.set(object, fieldInfo.type
								.getEnumConstants()[index]);
					}
						break;

					default:
						fieldInfo.field.set(object, tempObj);
						break;
					}
				} catch (Exception e) {
					Log.d("Storm8",
							"error on setting " + classObject.getName() + "."
									+ fieldInfo.field.getName(), e);
				}
			}
		}
	}

	/**
	 * Copies an array verbatim, starting after its START_ARRAY, recursing into writeArray or
	 * writeObject for nested containers.
	 */
	public void writeArray(JsonParser parser, JsonGenerator generator)
			throws JsonParseException, IOException {
		generator.writeStartArray();

		JsonToken jsonToken = parser.nextToken();
		while (jsonToken != null && jsonToken != JsonToken.END_ARRAY) {
			if (jsonToken == JsonToken.START_ARRAY) {
				writeArray(parser, generator);
			} else if (jsonToken == JsonToken.START_OBJECT) {
				writeObject(parser, generator);
			} else {
				writePrimitive(parser, jsonToken, generator);
			}

			jsonToken = parser.nextToken();
		}

		generator.writeEndArray();
	}

	/**
	 * Writes to os only the listed fieldNames of the top-level member named objectName, when that
	 * member is an object; all other members are skipped. If the name appears more than once, each
	 * object value is written, one after another. On success, closing the generator also closes os
	 * because AUTO_CLOSE_TARGET is on. Any exception is swallowed.
	 */
	public void writeGameDataFields(String jsonString,
			OutputStream os,
			String objectName, String[] fieldNames) {
		try {
			JsonParser parser = jsonFactory.createParser(jsonString);

			JsonGenerator generator = jsonFactory
					.createGenerator(os);
			generator.enable(JsonGenerator.Feature.AUTO_CLOSE_TARGET);

			if (parser.nextToken() != JsonToken.START_OBJECT) {
				return;
			}

			boolean writableObject = false;
			JsonToken jsonToken = parser.nextToken();
			while (jsonToken != null && jsonToken != JsonToken.END_OBJECT) {
				if (jsonToken == JsonToken.FIELD_NAME) {
					// The comparison is exact and case-sensitive; the flag matters only if the
					// next value is an object.
					writableObject = objectName.equals(parser.getCurrentName());
				} else if (jsonToken == JsonToken.START_ARRAY) {
					passArray(parser);
				} else if (jsonToken == JsonToken.START_OBJECT) {
					if (writableObject) {
						writeFields(parser, generator, fieldNames);
					} else {
						passObject(parser);
					}
				}

				jsonToken = parser.nextToken();
			}

			generator.flush();

			generator.close();
			parser.close();
		} catch (Exception e) {
			// skip errors
		}
	}

	/**
	 * Copies an object verbatim, member names included, starting after its START_OBJECT.
	 */
	public void writeObject(JsonParser parser, JsonGenerator generator)
			throws JsonParseException, IOException {
		generator.writeStartObject();

		JsonToken jsonToken = parser.nextToken();
		while (jsonToken != null && jsonToken != JsonToken.END_OBJECT) {
			if (jsonToken == JsonToken.FIELD_NAME) {
				generator.writeFieldName(parser.getCurrentName());
			} else if (jsonToken == JsonToken.START_ARRAY) {
				writeArray(parser, generator);
			} else if (jsonToken == JsonToken.START_OBJECT) {
				writeObject(parser, generator);
			} else {
				writePrimitive(parser, jsonToken, generator);
			}

			jsonToken = parser.nextToken();
		}
		generator.writeEndObject();

	}

	/**
	 * Re-emits one scalar. Integers are written as int, or as long when outside the int range;
	 * decimals go through BigDecimal so their digits are kept; strings and any other scalar, null
	 * included, are written as a string of their text.
	 */
	public void writePrimitive(JsonParser parser,
			JsonToken jsonToken, JsonGenerator generator)
			throws JsonParseException, IOException {
		switch (jsonToken) {
		case VALUE_TRUE:
		case VALUE_FALSE:
			generator.writeBoolean(parser.getBooleanValue());
			break;

		case VALUE_NUMBER_INT:
			try {
				generator.writeNumber(parser.getIntValue());
			} catch (Exception e) {
				generator.writeNumber(parser.getLongValue());
			}
			break;

		case VALUE_NUMBER_FLOAT:
			try {
				generator.writeNumber(parser.getDecimalValue());
			} catch (Exception e) {
				generator.writeNumber(parser.getDoubleValue());
			}
			break;

		default:
			generator.writeString(parser.getText());
			break;
		}
	}

	// INNER CLASSES
	enum FieldType {
		/**
		 * Coarse kind of a property or element that drives conversion in parsePrimitive and
		 * setObjectFields; primitive and boxed forms share one value.
		 */
		UNKNOWN_TYPE, OBJECT_TYPE, ENUM_TYPE, BOOL_TYPE, INT_TYPE, LONG_TYPE, FLOAT_TYPE, DOUBLE_TYPE, STRING_TYPE
	}

	/**
	 * Describes one settable property. Exactly one of setter and field is set; type is its raw
	 * class and genericType the element class of a parameterized type, each paired with its
	 * FieldType.
	 */
	class FieldInfo {
		Method setter = null;
		Field field = null;

		Class<?> type = null;
		FieldType fieldType = FieldType.UNKNOWN_TYPE;

		Class<?> genericType = null;
		FieldType genericFieldType = FieldType.UNKNOWN_TYPE;

		/**
		 * Any non-null class not listed, arrays and collections included, is OBJECT_TYPE; null, as
		 * for a missing element class, is UNKNOWN_TYPE.
		 */
		FieldType classTypeToFieldType(Class<?> classObject) {
			if (classObject != null) {
				if (classObject.isEnum()) {
					return FieldType.ENUM_TYPE;
				} else if (classObject == boolean.class
						|| classObject == Boolean.class) {
					return FieldType.BOOL_TYPE;
				} else if (classObject == int.class
						|| classObject == Integer.class) {
					return FieldType.INT_TYPE;
				} else if (classObject == long.class
						|| classObject == Long.class) {
					return FieldType.LONG_TYPE;
				} else if (classObject == float.class
						|| classObject == Float.class) {
					return FieldType.FLOAT_TYPE;
				} else if (classObject == double.class
						|| classObject == Double.class) {
					return FieldType.DOUBLE_TYPE;
				} else if (classObject == String.class) {
					return FieldType.STRING_TYPE;
				} else {
					return FieldType.OBJECT_TYPE;
				}
			}

			return FieldType.UNKNOWN_TYPE;
		}

		/**
		 * Resets and then derives both classes. List<Item> gives type List and genericType Item. A
		 * type argument that is a wildcard or type variable leaves genericType null, and a bare
		 * type variable or generic array makes type Object.
		 */
		void setType(Type newType) {
			type = null;
			genericType = null;

			fieldType = FieldType.UNKNOWN_TYPE;

			if (newType instanceof ParameterizedType) {
				ParameterizedType paramType = (ParameterizedType) newType;
				Type rawType = paramType.getRawType();
				if (rawType instanceof Class<?>) {
					type = (Class<?>) rawType;
				}

				Type[] typeArguments = paramType.getActualTypeArguments();
				Type genericTypeArg = null;

				// with two type arguments (e.g. a map) the second one is the element type
				if (typeArguments.length >= 2) 
				{
					genericTypeArg = typeArguments[1];
				}
				else if (typeArguments.length >= 1) {
					genericTypeArg = typeArguments[0];
				}
				if (genericTypeArg instanceof Class<?>) {
					genericType = (Class<?>) genericTypeArg;
				}
			} else if (newType instanceof Class<?>) {
				type = (Class<?>) newType;
			} else {
				type = Object.class;
			}

			fieldType = classTypeToFieldType(type);
			genericFieldType = classTypeToFieldType(genericType);
		}
	}
}
