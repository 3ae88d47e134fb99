package com.dralavik.drd.utils;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public abstract class ListUtils {

    /**
     * Search for element in collection/list
     * @param obj Element to search for
     * @return True if element is in list
     */
    public static boolean contains(Collection list, Object obj) {
        // The list and its elements must be non-null. Matching uses equals, not identity.
        for (Object object : list) {
            if (object.equals(obj))
                return true;
        }
        return false;
    }

    /**
     * Search for element in collection/list
     * @param obj Element to search for
     * @return True if element is in list
     */
    public static <T> boolean contains(T[] items, Object obj) {
        // A null array or null obj gives false, but entries in the array must be non-null.
        if (items == null || obj == null) return false;
        for (T object : items) {
            if (object.equals(obj))
                return true;
        }
        return false;
    }

    /**
     * @param collection Collection to be transformed to list
     * @return List containing collection objects
     */
    public static <T> List<T> toList(Collection<T> collection) {
        List<T> result = new ArrayList<>(collection.size());
        for (T element : collection)
            result.add(element);
        return result;
    }

    /**
     * @param firstElements First list, skipped if null
     * @param secondElements Second list, skipped if null
     * @return New list containing the elements of both lists
     */
    public static <T, E extends T, K extends T> List<T> merge2Lists(Class<T> clazz, List<E> firstElements, List<K> secondElements) {
        // E and K both extend T, so both lists fit into one List<T>. clazz only fixes T.
        List<T> result = new ArrayList<>();
        if (firstElements != null)
            result.addAll(firstElements);
        if (secondElements != null)
            result.addAll(secondElements);
        return result;
    }

    public static <T> List<T> toList(T... elements) {
        List<T> result = new ArrayList<>(elements.length);
        if (elements != null)
            for (T e : elements)
                result.add(e);
        return result;
    }

    public static <T> T[] toArray(List<T> items, Class<T> clazz) {
        if (items == null)
            return null;
        // Array.newInstance gives a real array of clazz, not Object[]. A null list gives null and
        // an empty list gives a zero-length array.
        final T[] result = (T[]) Array.newInstance(clazz, items.size());
        for (int i=0; i<items.size(); i++) {
            result[i] = items.get(i);
        }
        return result;
    }

    public static <T> ArrayList<T> copyList(List<T> items) {
        // items must be non-null. This is a shallow copy, so the elements are shared.
        final ArrayList<T> result = new ArrayList<>(items.size());
        for (T item : items)
            result.add(item);
        return result;
    }

    /**
     * @return Number of items in a list
     */
    public static int listSize(List list) {
        return list==null ? 0 : list.size();
    }

    /**
     * Removes equal element from list c
     * @return True if element was removed
     */
    public static boolean removeItem(List c, Object item) {
        // Only the first equal element is removed. Returning right after remove keeps the for-each
        // iterator from being used on the changed list. Elements of c must be non-null.
        if (c!=null && item != null) {
            for (Object Oitem : c) {
                if (Oitem.equals(item)) {
                    c.remove(Oitem);
                    return true;
                }
            }
            return false;
        } else
            return false;
    }


    public static <T> List<T> reverseList(List<T> items) {
        // Reverses a copy and leaves the input untouched. Null input throws.
        final List<T> reversedList = copyList(items);
        Collections.reverse(reversedList);
        return reversedList;
    }

    /**
     * @return True if list is null or there are zero items
     */
    public static boolean isEmpty(List c) {
        return (c == null || c.size() == 0);
    }

    /**
     * @return True if array is null or there are zero items
     */
    public static <T> boolean isEmptyArr(T[] items) {
        return items == null || items.length == 0;
    }

    public static <T> T firstItem(List<T>items) {
        if (items == null || items.size() == 0)
            return null;
        else
            return items.get(0);
    }

    public static <T> T lastElementOf(List<T> items) {
        if (isEmpty(items))
            return null;
        else
            return items.get(items.size()-1);
    }

    /**
     * @return item from the list if is contained thru equals method
     */
    public static Object getItem(List list, Object item) {
        // Returns the stored instance, which is equal to item but may be a different object.
        if (isEmpty(list) || item == null) return null;

        for (Object object : list) {
            if (object.equals(item))
                return object;
        }
        return null;
    }

    /**
     * Both lists must be non-null, unlike in merge2Lists.
     */
    public static <T> ArrayList<T> appendInNewList(List<T> list1, List<T> list2) {
        ArrayList<T> result = new ArrayList<>();
        result.addAll(list1);
        result.addAll(list2);
        return result;
    }
}
