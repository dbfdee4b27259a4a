/*
 * HashMap from string keys to JSON-like values, used for API parameters and parsed replies, with
 * lenient typed getters. A missing key or a value of the wrong type gives a default such as false,
 * 0, "", null or a caller-given substitute instead of throwing.
 */
package com.belratix.base;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StormHashMap extends HashMap<String, Object> {
	public static final StormHashMap EMPTY_MAP = new ImmutableStormHashMap();
 
	/**
	 * This is an overload, chosen only when the argument's static type is StormHashMap. A null
	 * value matches only a key that other holds with an explicit null.
	 */
	public boolean equals(StormHashMap other) {
		if (size() != other.size())
			return false;

		for (String key : keySet()) {
			Object objA = get(key);
			if (objA == null && (other.get(key) != null || !other.containsKey(key)))
				return false;
			if (objA != null && !objA.equals(other.get(key)))
				return false;
		}
		return true;
	}

	private static final long serialVersionUID = -6716264854954954958L;

	public List<?> getArray(String key) {
		Object value = get(key);
		return (value != null && value instanceof List) ? (List<?>) value : null;
	}

	public List<?> getArray(String key, List<?> substitute) {
		Object value = get(key);
		return (value != null && value instanceof List) ? (List<?>) value
				: substitute;
	}

	/**
	 * Boolean values are returned as is, and an Integer counts as true when non-zero. Other values
	 * go through their text: "TRUE" or "2" give true, while "0" or "yes" give false.
	 */
	public boolean getBoolean(String key) {
		Object obj = get(key);
		if (obj == null) {
			return false;
		}

		if (obj instanceof Boolean) {
			return (Boolean) obj;
		}

		if (obj instanceof Integer) {
			return ((Integer) obj) != 0;
		}

		if ("true".equalsIgnoreCase(obj.toString())) {
			return true;
		} else {
			try {
				return Integer.parseInt(obj.toString()) != 0;
			} catch (NumberFormatException ne) {
				return Boolean.parseBoolean(obj.toString());			
			}
		}
	}

	public StormHashMap getDictionary(String key) {
		Object value = get(key);
		return (value != null && value instanceof StormHashMap) ? (StormHashMap) value
				: null;
	}

	public StormHashMap getDictionary(String key, StormHashMap substitute) {
		Object value = get(key);
		return (value != null && value instanceof StormHashMap) ? (StormHashMap) value
				: substitute;
	}

	/**
	 * Double and other types go through their text, so Double 1.5 gives 1.5f and unparseable text
	 * gives 0.
	 */
	public float getFloat(String key) {
		Object obj = get(key);
		if (obj == null) {
			return (float) 0.0;
		}
		if (obj instanceof Integer) {
			return ((Integer) obj).floatValue();
		}

		if (obj instanceof Long) {
			return ((Long) obj).floatValue();
		}

		if (obj instanceof Float) {
			return (Float) obj;
		}

		try {
			return Float.parseFloat(obj.toString());
		} catch (NumberFormatException ne) {
			return (float) 0.0;
		}
	}

	/**
	 * Non-Integer values are parsed from their text: Long 3 gives 3, while Double 2.0 ("2.0") or a
	 * Long outside int range gives 0.
	 */
	public int getInt(String key) {
		Object obj = get(key);
		if (obj == null) {
			return 0;
		}         
		if (obj instanceof Integer) {
			return (Integer) obj;
		}

		try {
			return Integer.parseInt(obj.toString());
		} catch (NumberFormatException ne) {
			return 0;
		}
	}

	/**
	 * As with getInt, Double values parse as text and give 0 unless the text is a whole number.
	 */
	public long getLong(String key) {
		Object obj = get(key);
		if (obj == null) {
			return 0;
		}
		if (obj instanceof Integer){
			return ((Integer)obj).longValue();
		}
		if (obj instanceof Long) {
			return (Long) obj;
		}

		try {
			return Long.parseLong(obj.toString());
		} catch (NumberFormatException ne) {
			return 0;
		}
	}
	
	/**
	 * A missing, null or empty value gives "No Name".
	 */
	public String getName(String key) {
		String value = getString(key);
		if (value.length() == 0) {
			return "No Name";
		}
		return value;
	}

	public String getString(String key) {
		Object obj = get(key);
		if (obj != null) {
			return obj.toString();
		}
		return "";
	}

    @Override
	public String toString () {
		StringBuilder result = new StringBuilder();
		for (Map.Entry<String, Object> entry : entrySet()) {
			result.append("(" + entry.getKey() + "=>" + entry.getValue() + ")");
		}
		return result.toString();
	}
}
