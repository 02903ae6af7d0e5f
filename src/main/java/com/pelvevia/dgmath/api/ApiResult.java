package com.pelvevia.dgmath.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The backend's answer: type, content (a message shown as it is), data (an array, empty when the
 * answer has none), and the public key's parts for the public_key call.
 */
public class ApiResult {

    public enum Type {
        success, warn, error
    }

    private Type type;
    private String content;
    private JSONArray data;
    private String publicKeyModulus;
    private String publicKeyExpoent;

    /**
     * Throws JSONException (or IllegalArgumentException for an unknown type) when the text is not
     * such an answer.
     */
    public ApiResult(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        // A missing type throws JSONException. valueOf matches case exactly and throws for any
        // other text.
        type = Type.valueOf(jsonObject.getString("type"));
        // An empty string when absent.
        content = jsonObject.optString("content");
        data = jsonObject.optJSONArray("data");
        // data is never null, so callers can iterate it without a check.
        if (data == null) {
            data = new JSONArray();
        }
        // These two are null when the answer does not carry them.
        publicKeyModulus = jsonObject.optString("publicKeyModulus", null);
        publicKeyExpoent = jsonObject.optString("publicKeyExpoent", null);
    }

    public Type getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public JSONArray getData() {
        return data;
    }

    public String getPublicKeyModulus() {
        return publicKeyModulus;
    }

    public String getPublicKeyExpoent() {
        return publicKeyExpoent;
    }
}
