/*
 * Converts model objects to and from the Map form that Firestore reads and writes, using
 * reflection over each class's declared fields. toMap reads each field directly or through a
 * matching getter and turns objects that are not Firestore types into nested maps. toObject goes
 * the other way: it builds an instance with the no-argument constructor and fills its fields
 * through generateValue, which recurses into nested maps and, through toList, into lists. Both
 * directions use the @PropertyName value or else the field name as the key, so they match. Fields
 * declared on superclasses are not visited.
 */
package com.dralavik.drd.controller.firestore;

import com.google.firebase.firestore.GeoPoint;
import com.google.firebase.firestore.PropertyName;
import com.google.firebase.firestore.ServerTimestamp;
import com.dralavik.drd.utils.ListUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirestoreMapper {

    /**
     * Only fields declared on the object's own class are read, and a field whose value and getter
     * both give null is left out of the map.
     */
    public static Map<String, Object> toMap(Object object) {
        Map<String, Object> map = new HashMap<>();
        Field[] superFields = object.getClass().getDeclaredFields();
        for (Field superField : superFields) {
            superField.setAccessible(true);
            Object value = getValue(superField, object.getClass(), object);
            if (value != null) {
                // Static fields and null values are skipped. Collections, maps and dates go in as
                // they are, enums by name, and any other object is turned into a nested map.
                if (!Modifier.isStatic(superField.getModifiers()) && isFirestoreType(superField, superField.getType())) {
                    map.put(getName(superField), value);
                } else if (!Modifier.isStatic(superField.getModifiers()) && !isFirestoreType(superField, superField.getType())) {
                    map.put(getName(superField), value instanceof Collection || value instanceof Map || value instanceof Date ? value
                            : value instanceof Enum ? ((Enum) value).name() : toMap(value));
                }
            }
        }

        return map;
    }

    private static String getName(Field field) {
        PropertyName castedField = field.getAnnotation(PropertyName.class);
        if (castedField != null) {
            return castedField.value();
        }
        return field.getName();
    }

    private static boolean isFirestoreType(Field field, Class clazz) {
        if (field != null && clazz.equals(Date.class)) {
            return field.getAnnotation(ServerTimestamp.class) != null;
        }
        return clazz.isPrimitive() || clazz.equals(GeoPoint.class) || clazz.equals(String.class) || clazz.equals(Long.class) || clazz.equals(Double.class) || clazz.equals(Float.class) || clazz.equals(Integer.class) || clazz.equals(Boolean.class);
    }

    /**
     * The field is read directly first, and a getter is tried only when that gives null or fails.
     */
    private static Object getValue(Field field, Class clazz, Object item) {

        try {
            field.setAccessible(true);
            Object value = field.get(item);
            if (value != null) return value;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // The getter must be "get" plus the field name ignoring case, with exactly three more
        // characters. For field "name", getName qualifies but getFirstName does not: it ends in
        // "name" but has length 12 rather than 7.
        for (Method method : clazz.getMethods()) {
            if (method.getName().startsWith("get")
                    && method.getName().length() == (field.getName().length() + 3)
                    && method.getName().toLowerCase().endsWith(field.getName().toLowerCase())) {

                try {
                    return method.invoke(item);
                } catch (IllegalAccessException | InvocationTargetException ignored) {

                }

            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static void setValue(Field field, Object item, Object value) {
        try {
            field.setAccessible(true);
            // String fields receive value.toString(), so a Long 42 from Firestore is stored as
            // "42".
            if (value != null && field.getType().equals(String.class)) {
                field.set(item, value.toString());
            } else {
                field.set(item, value);
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * The type needs an accessible no-argument constructor, or newInstance throws before any field
     * is read.
     */
    public static <T> T toObject(Map<String, Object> firestoreData, Class<T> type) throws IllegalAccessException, InstantiationException {
        final T item = type.newInstance();
        Object value;
        for (Field field : type.getDeclaredFields()) {
            field.setAccessible(true);
            String key = getName(field);
            // Missing or null keys leave the field at whatever value the constructor gave it.
            if (!firestoreData.containsKey(key)) continue;
            if (firestoreData.get(key) == null) continue;
            try {
                value = generateValue(field, firestoreData.get(key), field.getType());
                if (value != null) {
                    setValue(field, item, value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return item;
    }

    /**
     * Firestore types and fields declared as Object pass through unchanged. List fields go through
     * toList, and any other type is treated as a nested Map and rebuilt with toObject.
     */
    private static Object generateValue(Field field, Object value, Class clazz) throws InstantiationException, IllegalAccessException {
        if (!isFirestoreType(field, clazz)) {
            if (List.class.isAssignableFrom(clazz)) {
                value = toList(field, value);
            } else if (!Object.class.equals(clazz)) {
                value = toObject((Map<String, Object>) value, clazz);
            }
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    private static <T> ArrayList<T> toList(Field field, Object value) {
        if (value != null) {
            Class clazz = value.getClass();
            if (Collection.class.isAssignableFrom(clazz)) {
                Collection list = (Collection) value;
                Type[] types = null;
                if (field.getGenericType() instanceof ParameterizedType && !ListUtils.isEmptyArr(((ParameterizedType) field.getGenericType()).getActualTypeArguments())) {
                    types = ((ParameterizedType) field.getGenericType()).getActualTypeArguments();
                }
                // With no type argument, items stay as they are; in a List<String>, each string
                // also passes through unchanged because String is a Firestore type.
                Class clazz2 = ListUtils.isEmptyArr(types) ? Object.class : (Class) types[0];
                ArrayList<T> values = new ArrayList<>(list.size());
                for (Object item : list) {
                    try {
                        values.add((T) generateValue(null, item, clazz2));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return values;
            }
        }
        // A value that is not a Collection gives null, which toObject then does not set.
        return null;
    }

}
