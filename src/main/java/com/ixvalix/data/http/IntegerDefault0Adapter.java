/*
 * A Gson adapter for JsonObject values. Any JSON element that is not an object, such as a string
 * or an array, deserializes to an empty JsonObject instead of failing, and objects pass through
 * unchanged. serialize always returns null.
 */
package com.ixvalix.data.http;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

/**
 * 序列化问题
 */
public class IntegerDefault0Adapter implements JsonSerializer<JsonObject>, JsonDeserializer<JsonObject> {
    @Override
    public JsonObject deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        try {
            // A field sent as "" or [] becomes {} here.
            if (!json.isJsonObject()) {
                return new JsonObject();
            }
        } catch (Exception ignore) {

        }
        try {
            return json.getAsJsonObject();
        } catch (NumberFormatException e) {
            throw new JsonSyntaxException(e);
        }
    }

    @Override
    public JsonElement serialize(JsonObject src, Type typeOfSrc, JsonSerializationContext context) {
        return null;
    }

}
