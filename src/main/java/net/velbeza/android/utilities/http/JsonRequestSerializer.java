package net.velbeza.android.utilities.http;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import net.velbeza.android.utilities.json.JsonObject;

/**
 * Sends bodies as JSON: a JsonObject as it is, a Map as an object of its entries.
 */
public class JsonRequestSerializer extends RequestSerializer {
    @Override
    public String getContentType() {
        return "application/json; charset=UTF-8";
    }

    @Override
    public byte[] getBody(Object parameters) {
        if (parameters instanceof Map) {
            JsonObject object = new JsonObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) parameters).entrySet()) {
                object.put(String.valueOf(entry.getKey()), entry.getValue());
            }
            parameters = object;
        }
        return parameters instanceof JsonObject ? parameters.toString().getBytes(StandardCharsets.UTF_8) : new byte[0];
    }
}
