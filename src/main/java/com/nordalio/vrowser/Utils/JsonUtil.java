package com.nordalio.vrowser.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parse errors are turned into null, so callers must check for null.
 */
public class JsonUtil {
    /**
     * String to JSONObject, or null if it cannot be parsed
     */
    public static JSONObject getJSONObjectFrom(String json){
        try{
            return new JSONObject(json);
        }catch(JSONException e){
            return null;
        }
    }
}
