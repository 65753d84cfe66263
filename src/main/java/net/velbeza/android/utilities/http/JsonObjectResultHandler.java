package net.velbeza.android.utilities.http;

import java.nio.charset.StandardCharsets;

import net.velbeza.android.utilities.json.JsonObject;

/**
 * Parses the response body into a JsonObject. A body that is not a JSON object gives an Error with
 * the response's status.
 */
public abstract class JsonObjectResultHandler extends ResultHandler {
    @Override
    protected void onResult(Request request, Response response, byte[] data, Error error) {
        JsonObject object = null;
        if (error == null) {
            try {
                object = JsonObject.fromString(new String(data, StandardCharsets.UTF_8));
            } catch (RuntimeException e) {
                error = new Error(e, response != null ? response.statusCode : -1);
            }
        }
        onResult(request, response, object, error);
    }

    public abstract void onResult(Request request, Response response, JsonObject object, Error error);
}
