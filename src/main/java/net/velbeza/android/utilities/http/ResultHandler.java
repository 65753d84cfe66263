package net.velbeza.android.utilities.http;

/**
 * Receives the outcome of an operation: the response body, or an error.
 */
public abstract class ResultHandler {
    protected abstract void onResult(Request request, Response response, byte[] data, Error error);
}
