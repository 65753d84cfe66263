package net.velbeza.android.utilities.http;

/**
 * The request that a result answers.
 */
public class Request {
    Request(VolleyRequest request) {
    }
}
