/*
 * Overrides the form-encoding serializer so bodies go out as UTF-8 JSON text. Any parameters that
 * are not a JsonObject, a Map or null included, give an empty body.
 */
package net.velbeza.android.utilities.http;

import java.nio.charset.StandardCharsets;

import net.velbeza.android.utilities.json.JsonObject;

/**
 * Sends bodies as JSON.
 */
public class JsonRequestSerializer extends RequestSerializer {
    @Override
    public String getContentType() {
        return "application/json; charset=UTF-8";
    }

    @Override
    public byte[] getBody(Object parameters) {
        return parameters instanceof JsonObject ? parameters.toString().getBytes(StandardCharsets.UTF_8) : new byte[0];
    }
}
