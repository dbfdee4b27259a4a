/*
 * Converts values taken from org.json trees into Java objects. parseTree is the dispatcher: given
 * a target class it first tries to coerce the value to a number, boolean or String; JSON arrays
 * become ArrayLists; JSON objects whose "type" name is registered in RootAppConfig.nameClassMap
 * become instances of that class; other objects become StormHashMaps; and remaining scalars become
 * Integer, Long or Float when they parse. Typed objects are filled key by key, first through a
 * public setter and then through a public field of the same name, and the generic arguments of a
 * field guide how list elements and map values are converted. getSetterName reuses one
 * per-instance StringBuilder, so concurrent calls on one manager share that buffer.
 */
package com.belratix.base;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <P>Turns parsed JSON data into typed objects, maps and lists. Typed objects
 * are created through their no-argument constructor and filled through their
 * setters or public fields.</P>
 */
public class ModelObjectManager
{

    /**
     * Scratch buffer for getSetterName; it is cleared before each use, and the returned String is
     * a separate copy.
     */
    private StringBuilder setMethodName;

    public ModelObjectManager()
    {
        this.setMethodName = new StringBuilder();
    }

    /**
     * Looks up a public method, inherited ones included, whose single parameter is exactly
     * valueClass, and returns null instead of throwing when none exists.
     */
    private Method getSetter(String setterName, Class<?> cls, Class<?> valueClass)
    {
        try
        {
            return cls.getMethod(setterName, valueClass);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    private String getSetterName(String key)
    {
        if (key == null || key.length() == 0)
        {
            return null;
        }

        setMethodName.setLength(0);
        // Only the first character is upper-cased: "name" gives "setName" and "user_id" gives
        // "setUser_id".
        setMethodName.append("set").append(Character.toUpperCase(key.charAt(0)))
                     .append(key.substring(1));
        return setMethodName.toString();
    }

    /**
     * Accepts "true" in any letter case, plus any text whose first character is a digit other than
     * '0': "1" and "42" give true, while "0", "07", "yes" and an empty string give false. The
     * argument must not be null.
     */
    private boolean parseBoolean(Object b)
    {
        String value = b.toString();
        boolean converted = Boolean.parseBoolean(value);
        if (!converted && value.length() > 0)
        {
            char ch = value.charAt(0);
            if (Character.isDigit(ch) && ch != '0')
            {
                converted = true;
            }
        }

        return converted;
    }

    /**
     * A name that is not registered gives null, which makes parseTree treat the object as an
     * untyped map.
     */
    Class<?> findType(String type)
    {
        return RootAppConfig.nameClassMap.get(type);
    }

    /**
     * Returns null unless the root parses to a StormHashMap, so arrays, scalars and objects with a
     * registered type all give null.
     */
    public StormHashMap parseHashMap(Object obj)
    {
        Object tree = this.parseTree(obj);
        if (tree instanceof StormHashMap)
        {
            return (StormHashMap) tree;
        }
        return null;
    }

    ArrayList<Object> parseJSONArray(JSONArray jArray)
    {
        return this.parseJSONArray(jArray, null);
    }

    Object parseJSONObject(JSONObject jsonObjectValue)
    {
        return this.parseJSONObject(jsonObjectValue, null, null);
    }

    public Object parseTree(Object obj)
    {
        return this.parseTree(obj, null, null);
    }

    /**
     * The class needs an accessible no-argument constructor; if newInstance throws
     * IllegalAccessException or InstantiationException, the result stays null and no keys are
     * read.
     */
    Object parseTypedJSONObject(JSONObject jsonObjectValue, Class<?> type)
    {
        Object result = null;
        try
        {
            result = type.newInstance();
        }
        catch (IllegalAccessException e)
        {
        }
        catch (InstantiationException e)
        {
        }

        if (result == null)
        {
            return result;
        }
        else
        {
            Iterator<String> keys = jsonObjectValue.keys();
            while (keys.hasNext())
            {
                String key = keys.next();
                // The "type" key has already chosen the class, and an empty key has no setter
                // name, so both are skipped.
                if (key.equals("type") || key.length() == 0)
                {
                    continue;
                }
                Object jsonObject = jsonObjectValue.opt(key);
                if (jsonObject == null)
                {
                    continue;
                }
                String setterName = this.getSetterName(key);

                Type[] actualTypes = null;
                Class<?> valueClass = null;
                try
                {
                    // If a public field with this name exists, its declared type becomes the
                    // conversion target, and for List or HashMap fields other than StormHashMap
                    // its generic arguments are used too; for example, a List<Integer> field makes
                    // each array element an Integer.
                    Field field = type.getField(key);
                    valueClass = field.getType();
                    if ((List.class.isAssignableFrom(valueClass) ||
                         HashMap.class.isAssignableFrom(valueClass)) &&
                        StormHashMap.class != valueClass)
                    {
                        // A raw List or HashMap field makes this cast throw; the catch below
                        // leaves valueClass set and actualTypes null, so the elements are parsed
                        // without a target class.
                        ParameterizedType ptype = (ParameterizedType) field.getGenericType();
                        actualTypes = ptype.getActualTypeArguments();

                        if (valueClass == HashMap.class && actualTypes != null &&
                            actualTypes.length == 2)
                        {
                            Class<?> kclass = (Class<?>) actualTypes[0];
                            Class<?> vclass = (Class<?>) actualTypes[1];
                            if (kclass == String.class)
                            {

                            }
                            else
                            {
                                getSetter(setterName, type, StormHashMap.class);
                            }
                        }
                    }
                }
                catch (Exception e)
                {

                }

                // With no matching public field, valueClass is null and the value is parsed by
                // shape alone. A typed child whose class does not fit the field type comes back as
                // null.
                Object value = this.parseTree(jsonObject, valueClass, actualTypes);

                try
                {

                    // The setter is chosen by the runtime class of the converted value. Maps and
                    // lists need setters that take exactly StormHashMap or ArrayList; anything
                    // else tries a String setter with toString and then an Object setter. A key
                    // "count" holding 5 therefore calls setCount(String) with "5" if that setter
                    // exists, and never calls setCount(int). A null value makes getClass throw,
                    // which is logged below before the field fallback runs.
                    if (StormHashMap.class == value.getClass())
                    {
                        Method m = type.getMethod(setterName, StormHashMap.class);
                        m.invoke(result, (StormHashMap) value);
                    }
                    else if (ArrayList.class == value.getClass())
                    {
                        Method m = type.getMethod(setterName, ArrayList.class);
                        m.invoke(result, (ArrayList) value);
                    }
                    else
                    {
                        try
                        {
                            Method m = type.getMethod(setterName, String.class);
                            m.invoke(result, value.toString());
                        }
                        catch (NoSuchMethodException e)
                        {
                            Method m = type.getMethod(setterName, Object.class);
                            m.invoke(result, value);
                        }
                    }
                    // A setter succeeded, so the field fallback is skipped for this key.
                    continue;
                }
                catch (NoSuchMethodException e)
                {
                    // no setter: fall back to the public field
                }
                catch (Exception e)
                {
                    // Any other failure, such as an exception thrown inside the setter, is logged,
                    // and the field fallback below still runs.
                    Log.d("Storm8",
                          "error on calling " + type.getName() + "." + setterName.toString(), e);
                }

                try
                {
                    // getField sees only public fields, inherited ones included. Primitive fields
                    // are re-parsed from the value's text, so Integer 7 stored into a long field
                    // becomes 7L, while "7.5" into an int field throws NumberFormatException,
                    // which is logged. A missing field leaves the key ignored without a message.
                    Field field = type.getField(key);
                    if (field != null)
                    {
                        Class<?> fieldClass = field.getType();
                        if (fieldClass == int.class)
                        {
                            field.setInt(result, Integer.parseInt(value.toString()));
                        }
                        else if (fieldClass == long.class)
                        {
                            field.setLong(result, Long.parseLong(value.toString()));
                        }
                        else if (fieldClass == float.class)
                        {
                            field.setFloat(result, Float.parseFloat(value.toString()));
                        }
                        else if (fieldClass == double.class)
                        {
                            field.setDouble(result, Double.parseDouble(value.toString()));
                        }
                        else if (fieldClass == boolean.class)
                        {
                            field.setBoolean(result, this.parseBoolean(value));
                        }
                        else if (fieldClass == String.class)
                        {
                            field.set(result, value.toString());
                        }
                        else
                        {
                            field.set(result, value);
                        }
                    }
                }
                catch (NoSuchFieldException ee)
                {
                }
                catch (Exception ee)
                {
                    Log.d("Storm8",
                          "error on setting " + type.getName() + "." + key,
                          ee);
                }
            }
        }

        return result;
    }

    /**
     * Applies an already parsed map to an existing object, trying a setter first and then a field,
     * like parseTypedJSONObject. Unlike that method, it passes no target class to parseTree, and
     * any setter failure falls through to the field, not only a missing setter. It does nothing
     * when obj is null; hash must not be null.
     */
    public void setTypedJSONObject(StormHashMap hash, Object obj)
    {

        if (obj == null)
            return;

        Class<?> type = obj.getClass();
        Iterator<String> keys = hash.keySet().iterator();
        while (keys.hasNext())
        {
            String key = keys.next();
            if (key.equals("type") || key.length() == 0)
            {
                continue;
            }
            Object jsonObject = hash.get(key);
            if (jsonObject == null)
            {
                continue;
            }

            // With no target class, text values are narrowed by parseTree's scalar branch, so the
            // string "12" arrives as Integer 12 and goes to setKey(String) as "12" or to an int
            // field as 12.
            Object value = this.parseTree(jsonObject);
            String setterName = this.getSetterName(key);
            try
            {

                if (StormHashMap.class == value.getClass())
                {
                    Method m = type.getMethod(setterName, StormHashMap.class);
                    m.invoke(obj, (StormHashMap) value);
                }
                else if (ArrayList.class == value.getClass())
                {
                    Method m = type.getMethod(setterName, ArrayList.class);
                    m.invoke(obj, (ArrayList) value);
                }
                else
                {
                    try
                    {
                        Method m = type.getMethod(setterName, String.class);
                        m.invoke(obj, value.toString());
                    }
                    catch (NoSuchMethodException e)
                    {
                        Method m = type.getMethod(setterName, Object.class);
                        m.invoke(obj, value);
                    }
                }
            }
            catch (Exception e)
            {
                try
                {
                    Field field = type.getField(key);
                    if (field != null)
                    {
                        Class<?> fieldClass = field.getType();
                        if (fieldClass == int.class)
                        {
                            field.setInt(obj, Integer.parseInt(value.toString()));
                        }
                        else if (fieldClass == long.class)
                        {
                            field.setLong(obj, Long.parseLong(value.toString()));
                        }
                        else if (fieldClass == float.class)
                        {
                            field.setFloat(obj, Float.parseFloat(value.toString()));
                        }
                        else if (fieldClass == double.class)
                        {
                            field.setDouble(obj, Double.parseDouble(value.toString()));
                        }
                        else if (fieldClass == boolean.class)
                        {
                            field.setBoolean(obj, this.parseBoolean(value));
                        }
                        else if (fieldClass == String.class)
                        {
                            field.set(obj, value.toString());
                        }
                        else
                        {
                            field.set(obj, value);
                        }
                    }
                }
                catch (NoSuchFieldException ee)
                {
                }
                catch (Exception ee)
                {
                    Log.d("Storm8",
                          "error on setting " + type.getName() + "." + key,
                          ee);
                }
            }
        }
    }

    /**
     * Only an element type that is a plain Class becomes each element's target; a nested generic
     * such as List<List<String>> leaves the elements untargeted. Output order matches the array's
     * order.
     */
    ArrayList<Object> parseJSONArray(JSONArray jArray, Type type)
    {
        Class<?> valueClass = null;
        if (type != null && type instanceof Class<?>)
        {
            valueClass = (Class<?>) type;
        }

        ArrayList<Object> result = new ArrayList<Object>();
        for (int i = 0; i < jArray.length(); i++)
        {
            Object jObject = jArray.opt(i);
            result.add(this.parseTree(jObject, valueClass, null));
        }
        return result;
    }

    /**
     * Builds a StormHashMap that keeps every key, "type" included. A value type is applied only
     * when it is the second argument of a two-argument generic and is a plain Class; for
     * HashMap<String, Long>, each value is parsed as Long. valueClass itself is not used here.
     */
    Object parseJSONObject(JSONObject jsonObjectValue, Class<?> valueClass, Type[] generics)
    {
        StormHashMap result = new StormHashMap();

        Class<?> type = null;
        if (generics != null && generics.length == 2 && generics[1] instanceof Class<?>)
        {
            type = (Class<?>) generics[1];
        }

        Iterator<String> keys = jsonObjectValue.keys();
        while (keys.hasNext())
        {
            String key = keys.next();
            Object jsonObject = jsonObjectValue.opt(key);
            if (jsonObject == null)
            {
                continue;
            }

            Object o = this.parseTree(jsonObject, type, null);

            result.put(key, o);
        }
        return result;
    }

    public Object parseTree(Object obj, Class<?> valueClass, Type[] generics)
    {
        if (obj == null)
        {
            return obj;
        }

        // Scalar coercion to the requested class. If parsing fails, for example "abc" with Integer
        // as the target, the exception is swallowed and the value goes on to shape-based parsing
        // below. A String target returns even a JSON object or array as its text.
        if (valueClass != null)
        {
            try
            {
                String value = obj.toString();
                if (valueClass == int.class || valueClass == Integer.class)
                {
                    return Integer.valueOf(value);
                }
                else if (valueClass == long.class || valueClass == Long.class)
                {
                    return Long.valueOf(value);
                }
                else if (valueClass == float.class || valueClass == Float.class)
                {
                    return Float.valueOf(value);
                }
                else if (valueClass == double.class || valueClass == Double.class)
                {
                    return Double.valueOf(value);
                }
                else if (valueClass == boolean.class || valueClass == Boolean.class)
                {
                    return this.parseBoolean(obj);
                }
                else if (valueClass == String.class)
                {
                    return value;
                }
            }
            catch (Exception e)
            {
            }
        }

        if (obj instanceof JSONArray)
        {
            Type elmentType = null;
            if (generics != null && generics.length > 0)
            {
                elmentType = generics[0];
            }
            return this.parseJSONArray((JSONArray) obj, elmentType);
        }
        else if (obj instanceof JSONObject)
        {
            JSONObject jsonObjectValue = (JSONObject) obj;
            // org.json's optString returns an empty string rather than null when "type" is absent.
            String currentType = jsonObjectValue.optString("type");
            Class<?> type = null;
            if (currentType != null)
            {
                type = this.findType(currentType);
            }
            if (type != null)
            {
                // A registered class that does not fit the expected type gives null rather than an
                // object of the wrong class.
                if (valueClass != null && !valueClass.isAssignableFrom(type))
                {
                    return null;
                }
                else
                {
                    return this.parseTypedJSONObject(jsonObjectValue, type);
                }
            }

            else
            {
                return this.parseJSONObject(jsonObjectValue, valueClass, generics);
            }
        }
        else
        {
            // Untargeted scalars are narrowed in the order Integer, Long, Float: "42" becomes
            // Integer 42, "5000000000" is too big for int and becomes a Long, "1.5" becomes Float
            // 1.5, and "abc" or a Boolean is returned unchanged. Decimals therefore keep only
            // float precision.
            try
            {
                return Integer.valueOf(obj.toString());
            }
            catch (NumberFormatException e)
            {
                try
                {
                    return Long.valueOf(obj.toString());
                }
                catch (NumberFormatException ee)
                {
                    try
                    {
                        return Float.valueOf(obj.toString());
                    }
                    catch (NumberFormatException eee)
                    {
                        return obj;
                    }
                }
            }
        }
    }
}
