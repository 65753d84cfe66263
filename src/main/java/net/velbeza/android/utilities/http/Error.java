/*
 * An Exception that carries an integer code and a mutable user-info map. A "Description" entry in
 * that map replaces the message.
 */
package net.velbeza.android.utilities.http;

import java.util.HashMap;
import java.util.Map;

/**
 * An extension of {@link Exception} that adds a user info dictionary and an error code.
 */
public class Error extends Exception {
    public static final String DESCRIPTION_KEY = "Description";
    
    private Map<String, Object> _userInfo = new HashMap<>();
    private int _code;
    
    public Error(Throwable cause, int code) {
        super(cause);
        _code = code;
    }
    
    public int getCode() {
        return _code;
    }
    
    public Map<String, Object> getUserInfo() {
        return _userInfo;
    }

    @Override
    public String getMessage() {
        // The cast assumes the stored value is a String. Any other type throws ClassCastException.
        if (_userInfo != null && _userInfo.containsKey(DESCRIPTION_KEY)) {
            return (String) _userInfo.get(DESCRIPTION_KEY);
        }
        
        // With no description, this is Exception's own message. For an exception built from a
        // cause, that is the cause's toString().
        return super.getMessage();
    }
}
