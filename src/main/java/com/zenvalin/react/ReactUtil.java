/*
 * Converts data between plain Java lists, org.json trees and React Native bridge containers, in
 * both directions. JSON objects and arrays are walked recursively, and the map and array
 * converters call each other at every nested level, so a tree of any depth maps to a tree of the
 * same shape. Each converter returns a new empty container for null input. When one element throws
 * a JSONException, the converter logs it and goes on with the rest, so a result can hold fewer
 * entries than its source.
 */
package com.zenvalin.react;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Common React Native related utils methods
 */
public class ReactUtil {

    /**
     * Convert a List of String items into a React Native WritableArray
     *
     * @param list List<String> with string data to convert
     * @return WritableArray
     */
    public static WritableArray stringListToArray(List<String> list) {
        // A null list gives an empty array rather than null, so the result can be used without a
        // null check.
        WritableArray array = Arguments.createArray();
        if (list != null) {
            for (int i = 0; i < list.size();  i++) {
                array.pushString(list.get(i));
            }
        }
        return array;
    }

    /**
     * Convert a List of ReactModel items into a React Native WritableArray
     *
     * @param list List<? extends ReactModel> to convert
     * @return WritableArray
     */
    public static WritableArray modelListToArray(List<? extends ReactModel> list) {
        WritableArray array = Arguments.createArray();
        if (list != null) {
            for (ReactModel model : list) {
                // Each model decides its own map shape through toWritableMap, and the maps are
                // pushed in list order.
                array.pushMap(model.toWritableMap());
            }
        }
        return array;
    }

    /**
     * Convert a JSONArray to a React-Native WritableArray.
     *
     * @param jsonArray {@link JSONArray} to convert.
     * @return Converted WritableArray.
     */
    public static WritableArray convertJsonArrayToArray(JSONArray jsonArray) {
        WritableArray array = Arguments.createArray();

        if (jsonArray != null) {
            // Indexes are walked in order, so the pushed array keeps the JSON order, and a skipped
            // element shifts later ones down by one place.
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    // The instanceof chain is checked from top to bottom, and nested objects and
                    // arrays recurse into the matching converter.
                    Object object = jsonArray.get(i);
                    if (object instanceof JSONObject) {
                        array.pushMap(convertJsonObjectToMap((JSONObject) object));
                    } else if (object instanceof JSONArray) {
                        array.pushArray(convertJsonArrayToArray((JSONArray) object));
                    } else if (object instanceof Boolean) {
                        array.pushBoolean((Boolean) object);
                    } else if (object instanceof Integer) {
                        // Integer and Double values keep their own bridge types, so 3 stays an int
                        // and 2.5 stays a double.
                        array.pushInt((Integer) object);
                    } else if (object instanceof Double) {
                        array.pushDouble((Double) object);
                    } else if (object instanceof String) {
                        array.pushString((String) object);
                    } else {
                        // Any other value, such as a Long or JSONObject.NULL, is pushed as its
                        // toString text.
                        array.pushString(object.toString());
                    }
                } catch (JSONException e) {
                    // The failing element is left out, and the loop moves on to the next index.
                    e.printStackTrace();
                }
            }
        }

        return array;
    }

    /**
     * Convert a JSONObject to a React-Native WritableMap.
     *
     * @param jsonObject {@link JSONObject} to convert.
     * @return Converted WritableMap.
     */
    public static WritableMap convertJsonObjectToMap(JSONObject jsonObject) {
        WritableMap map = Arguments.createMap();

        if (jsonObject != null) {
            // Every key is visited once. Because next() sits inside the try, a key whose get fails
            // is skipped and iteration continues with the next key.
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                try {
                    String key = iterator.next();
                    Object object = jsonObject.get(key);

                    if (object instanceof JSONObject) {
                        map.putMap(key, convertJsonObjectToMap((JSONObject) object));
                    } else if (object instanceof JSONArray) {
                        map.putArray(key, convertJsonArrayToArray((JSONArray) object));
                    } else if (object instanceof Boolean) {
                        map.putBoolean(key, (Boolean) object);
                    } else if (object instanceof Integer) {
                        map.putInt(key, (Integer) object);
                    } else if (object instanceof Double) {
                        map.putDouble(key, (Double) object);
                    } else if (object instanceof String) {
                        map.putString(key, (String) object);
                    } else {
                        // Values of any type not listed above are stored as their toString text,
                        // the same rule convertJsonArrayToArray uses.
                        map.putString(key, object.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return map;
    }

    /**
     * Convert a ReadableMap into a org.json.JSONObject
     *
     * @param readableMap to convert
     * @return theReadableMap as JSONObject
     */
    public static JSONObject convertMapToJson(ReadableMap readableMap) {
        JSONObject object = new JSONObject();

        if (readableMap != null) {
            ReadableMapKeySetIterator iterator = readableMap.keySetIterator();
            while (iterator.hasNextKey()) {
                try {
                    String key = iterator.nextKey();
                    // Every bridge type has its own case, so each key is copied with a matching
                    // JSON type. Null becomes JSONObject.NULL, so the key is kept in the result
                    // rather than dropped.
                    switch (readableMap.getType(key)) {
                        case Null:
                            object.put(key, JSONObject.NULL);
                            break;
                        case Boolean:
                            object.put(key, readableMap.getBoolean(key));
                            break;
                        case Number:
                            // Numbers are read as double, so an int 5 from the bridge is stored as
                            // 5.0. Converting it back through convertJsonObjectToMap then yields a
                            // double rather than an int.
                            object.put(key, readableMap.getDouble(key));
                            break;
                        case String:
                            object.put(key, readableMap.getString(key));
                            break;
                        case Map:
                            // Nested maps and arrays recurse through this method and
                            // convertArrayToJson, so the JSON tree mirrors the readable one at
                            // every depth.
                            object.put(key, convertMapToJson(readableMap.getMap(key)));
                            break;
                        case Array:
                            object.put(key, convertArrayToJson(readableMap.getArray(key)));
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return object;
    }

    /**
     * Convert a ReadableArray into a org.json.JSONArray
     *
     * @param readableArray to convert
     * @return the ReadableArray as JSONArray
     */
    public static JSONArray convertArrayToJson(ReadableArray readableArray) {
        JSONArray array = new JSONArray();

        if (readableArray != null) {
            for (int i = 0; i < readableArray.size(); i++) {
                try {
                    // Uses the same type mapping as convertMapToJson, applied by index so the JSON
                    // array keeps the element order. A Number at index i is appended as a double.
                    switch (readableArray.getType(i)) {
                        case Null:
                            array.put(JSONObject.NULL);
                            break;
                        case Boolean:
                            array.put(readableArray.getBoolean(i));
                            break;
                        case Number:
                            array.put(readableArray.getDouble(i));
                            break;
                        case String:
                            array.put(readableArray.getString(i));
                            break;
                        case Map:
                            array.put(convertMapToJson(readableArray.getMap(i)));
                            break;
                        case Array:
                            array.put(convertArrayToJson(readableArray.getArray(i)));
                            break;
                    }
                } catch (JSONException e) {
                    // An element that throws is left out, so later elements move up one index in
                    // the result.
                    e.printStackTrace();
                }
            }
        }

        return array;
    }

}
