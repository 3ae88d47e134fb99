/*
 * Turns a JSON array string into a list by parsing it with JsonParser and passing each element to
 * Gson.fromJson for the requested class.
 */
package com.dralavik.drd.utils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class ParserUtils {

    public static <T> List<T> fromJsonString(String jsonString, Class<T> clazz) {
        // Uses a default Gson; the overload below accepts a configured one.
        return fromJsonString(new Gson(), jsonString, clazz);
    }

    public static <T> List<T> fromJsonString(Gson gson, String jsonString, Class<T> clazz) {
        // Null or empty input gives null, not an empty list.
        if (jsonString == null || jsonString.isEmpty()) return null;
        final JsonParser parser = new JsonParser();
        // getAsJsonArray throws IllegalStateException when the top-level value is not an array.
        final JsonArray Jarray = parser.parse(jsonString).getAsJsonArray();
        if (Jarray != null) {
            List<T> list = new ArrayList<>();
            for(int i=0;i<Jarray.size();i++){
                list.add(gson.fromJson(Jarray.get(i), clazz));
            }
            return list;
        } else {
            return null;
        }
    }
}
