/*
 * Gives subclasses reflective access to their own instance fields. getAllPropertyNames walks from
 * propertyClass up to, but not including, ModelObject, skipping synthetic, static and
 * underscore-prefixed fields. getAllPropertiesForClass reads each named field's value, and
 * getAllProperties adds a "type" entry holding the class string. JSONRepresentation writes the map
 * from proxyForJson as one flat object. Subclasses can override propertyClass or proxyForJson to
 * change which class is inspected or which map is written.
 */
package com.belratix.base;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base class for model objects; exposes their non-static fields as properties and as JSON.
 */
public class ModelObject implements Cloneable
{

    /**
     * Every value, numbers and booleans included, is written as a quoted string built from
     * toString, and nested objects appear as their toString text. Entry order follows the map's
     * iteration order, which for a HashMap is not fixed.
     */
    public String JSONRepresentation()
    {
        Map<String, Object> proxy = this.proxyForJson();
        StringBuilder builder = new StringBuilder();
        builder.append("{");

        final int n = proxy.size();
        int i = 0;
        for (Map.Entry<String, Object> keyValue : proxy.entrySet())
        {
            builder.append("\"").append(keyValue.getKey()).append("\":\"")
                   .append(keyValue.getValue() != null ? keyValue.getValue().toString() : "null")
                   .append("\"");
            // The pre-incremented counter puts a comma after every entry but the last; with 3
            // entries, commas follow the first and second.
            if (++i < n)
            {
                builder.append(",");
            }
        }

        builder.append("}");
        return builder.toString();
    }

    /**
     * @return String the key under which this object is stored in cache
     */
    public String cacheKey()
    {
        // String.valueOf of a Class gives "class " plus the fully qualified name, so all instances
        // of one class share one key.
        return String.valueOf(getClass());
    }

    public Map<String, Object> proxyForJson()
    {
        return this.getAllProperties();
    }

    /**
     * Each name is first looked up among the fields declared directly on propertyClass; an
     * inherited name throws NoSuchFieldException there and is then found by findField, which
     * searches upward from cls. Null values are left out and errors in the fallback are swallowed,
     * so an unreadable field is simply absent from the map.
     */
    public Map<String, Object> getAllPropertiesForClass(Class<?> cls)
    {
        Map<String, Object> props = new HashMap<String, Object>();
        for (String key : this.getAllPropertyNames())
        {
            try {
                Field field = this.propertyClass().getDeclaredField(key);
                field.setAccessible(true);
                Object val = field.get(this);
                if (val != null) {
                    props.put(key, val);
                }
            }
            catch (NoSuchFieldException | IllegalAccessException e)
            {
                try
                {
                    Field field = findField(cls, key);
                    field.setAccessible(true);
                    Object val = field.get(this);
                    if (val != null)
                    {
                        props.put(key, val);
                    }
                }
                catch (Exception ee)
                {
                }
            }
        }
        return props;
    }

    /**
     * Returns the first field named key declared on cls or one of its superclasses, private ones
     * included, and throws only after every class up to the root has been checked.
     */
    private static Field findField(Class<?> cls, String key) throws NoSuchFieldException
    {
        for (Class<?> c = cls; c != null; c = c.getSuperclass())
        {
            try
            {
                return c.getDeclaredField(key);
            }
            catch (NoSuchFieldException e)
            {
            }
        }
        throw new NoSuchFieldException(key);
    }

    public Map<String, Object> getAllProperties()
    {
        Map<String, Object> props = new HashMap<String, Object>();
        // The "type" entry goes in before putAll, so a non-null field named type overwrites it.
        props.put("type", String.valueOf(this.getClass()));
        props.putAll(this.getAllPropertiesForClass(this.propertyClass()));
        return props;
    }

    public List<String> getAllPropertyNames()
    {
        List<String> names = new ArrayList<String>();
        Class<?> cls = this.propertyClass();
        // Walking stops before ModelObject, so its own fields and those of its superclasses are
        // never treated as properties.
        while (cls != null && cls != ModelObject.class)
        {
            for (Field f : cls.getDeclaredFields())
            {
                if (f.isSynthetic() || Modifier.isStatic(f.getModifiers()))
                {
                    continue;
                }
                // fields starting with an underscore are not properties
                if (f.getName().startsWith("_"))
                {
                    continue;
                }
                names.add(f.getName());
            }
            cls = cls.getSuperclass();
        }
        return names;
    }

    public Class<?> propertyClass()
    {
        return this.getClass();
    }

    public void addObserver(Object object, String selector)
    {
    }

    public void postNotification(String name, Map<String, Object> proxies)
    {
    }

    /**
     * Unlike getAllPropertyNames, this listing includes underscore-prefixed fields and null
     * values, one indented line per field.
     */
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append(getClass().getName());
        Class<?> cls = propertyClass();
        while (cls != null && cls != ModelObject.class)
        {
            for (Field f : cls.getDeclaredFields())
            {
                if (f.isSynthetic() || Modifier.isStatic(f.getModifiers()))
                {
                    continue;
                }
                f.setAccessible(true);
                builder.append("\n  ").append(f.getName()).append(" = ");
                try
                {
                    builder.append(f.get(this));
                }
                catch (IllegalAccessException e)
                {
                    builder.append("?access error?");
                }
            }
            cls = cls.getSuperclass();
        }
        return builder.toString();
    }

    /**
     * Object.clone makes a shallow copy: reference fields are shared with the original. The class
     * implements Cloneable, so the exception is wrapped only if a subclass makes super.clone throw
     * it.
     */
    public Object clone()
    {
        try
        {
            return super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new RuntimeException("Clone not supported for class " + getClass(), e);
        }
    }
}
