/*
 * Converts data between React Native bridge types (ReadableMap, ReadableArray, WritableMap) and
 * org.json objects or Java maps. toJsonObject and toJsonArray call each other to walk nested maps
 * and arrays. toHashMap converts only flat values. The two hashMap converters turn every value
 * into a string. Each method returns null for null input.
 */
package com.velreren.qyreact.utils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.WritableMap;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.basecore.util.ExceptionUtils;

public class ReactJsonConverter {

  /**
   * Handles only Null, Boolean, Number and String keys. Map and Array values match no case and are
   * left out of the result.
   */
  public static HashMap<String, Object> toHashMap(ReadableMap data) {
    if (data == null) {
      return null;
    }
    HashMap<String, Object> hashMap = new HashMap<>();
    ReadableMapKeySetIterator iterator = data.keySetIterator();
    while (iterator.hasNextKey()) {
      String key = iterator.nextKey();
      switch (data.getType(key)) {
        case Null:
          // Null is stored as JSONObject.NULL rather than Java null, so the key stays present.
          hashMap.put(key, JSONObject.NULL);
          break;
        case Boolean:
          hashMap.put(key, data.getBoolean(key));
          break;
        // A number is stored as an Integer when getInt succeeds. If getInt throws, it is read as a
        // double instead.
        case Number:
          try {
            hashMap.put(key, data.getInt(key));
          } catch (RuntimeException e) {
            ExceptionUtils.logException(e);
            double d = data.getDouble(key);
            // Doubles above Integer.MAX_VALUE become a truncated BigInteger, e.g. 3000000000.0
            // gives 3000000000. Smaller values, including negatives, stay Double.
            if (d > Integer.MAX_VALUE) {
              hashMap.put(key, new BigDecimal(d).toBigInteger());
            } else {
              hashMap.put(key, d);
            }
          }
          break;
        case String:
          hashMap.put(key, data.getString(key));
          break;
      }
    }
    return hashMap;
  }

  /**
   * Same number rules as toHashMap. In addition it recurses into nested maps and arrays through
   * toJsonArray, so the whole tree is converted.
   */
  public static JSONObject toJsonObject(ReadableMap data) throws JSONException {
    if (data == null) {
      return null;
    }
    JSONObject jsonObject = new JSONObject();
    ReadableMapKeySetIterator iterator = data.keySetIterator();
    while (iterator.hasNextKey()) {
      String key = iterator.nextKey();
      switch (data.getType(key)) {
        case Null:
          jsonObject.put(key, JSONObject.NULL);
          break;
        case Boolean:
          jsonObject.put(key, data.getBoolean(key));
          break;
        case Number:
          try {
            jsonObject.put(key, data.getInt(key));
          } catch (RuntimeException e) {
            ExceptionUtils.logException(e);
            double d = data.getDouble(key);
            if (d > Integer.MAX_VALUE) {
              jsonObject.put(key, new BigDecimal(d).toBigInteger());
            } else {
              jsonObject.put(key, d);
            }
          }
          break;
        case String:
          jsonObject.put(key, data.getString(key));
          break;
        case Map:
          jsonObject.put(key, toJsonObject(data.getMap(key)));
          break;
        case Array:
          jsonObject.put(key, toJsonArray(data.getArray(key)));
          break;
      }
    }
    return jsonObject;
  }
  /**
   * Every value is stored as its toString() text and null becomes "", so numbers and booleans
   * arrive on the JSON side as strings.
   */
  public static JSONObject hashMapToJson(HashMap<String, Object> map) {
    if (map == null) {
      return null;
    }
    JSONObject jsonObject = new JSONObject();
    Iterator iter = map.entrySet().iterator();
    while (iter.hasNext()) {
      Map.Entry<String, Object> entry = (Map.Entry<String, Object>)iter.next();
      try {
        jsonObject.put(entry.getKey(), entry.getValue()!=null?entry.getValue().toString():"");
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return jsonObject;
  }  
  
  /**
   * Each value is put as a string (null becomes "") through putString, so the React side receives
   * only string values.
   */
  public static WritableMap hashMapToWritableMap(HashMap<String, Object> map) {
    if (map == null) {
      return null;
    }
    WritableMap writableMap = Arguments.createMap();
    Iterator iter = map.entrySet().iterator();
    while (iter.hasNext()) {
      Map.Entry<String, Object> entry = (Map.Entry<String, Object>)iter.next();
      writableMap.putString(entry.getKey(), entry.getValue()!=null?entry.getValue().toString():"");
    }
    return writableMap;
  }

  /**
   * Numbers are always read with getDouble, so 3 becomes 3.0, unlike the int-first rule in the map
   * converters.
   */
  public static JSONArray toJsonArray(ReadableArray data) throws JSONException {
    if (data == null) {
      return null;
    }
    JSONArray jsonArray = new JSONArray();
    for (int i = 0; i < data.size(); i++) {
      // Null elements match no case and are not appended, so later elements move to lower indexes.
      switch (data.getType(i)) {
        case Boolean:
          jsonArray.put(data.getBoolean(i));
          break;
        case Number:
          jsonArray.put(data.getDouble(i));
          break;
        case String:
          jsonArray.put(data.getString(i));
          break;
        case Map:
          jsonArray.put(toJsonObject(data.getMap(i)));
          break;
        case Array:
          jsonArray.put(toJsonArray(data.getArray(i)));
          break;
      }
    }
    return jsonArray;
  }
}
