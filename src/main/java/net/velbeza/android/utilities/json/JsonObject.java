/*
 * Holds a JSON object as an insertion-ordered map and reads and writes its text. fromString drives
 * a recursive-descent Parser: value peeks at the next non-space character and dispatches to
 * object, array, string, literal or number parsing, each advancing the shared position. toString
 * and JsonArray.toString both go through write, which quotes and escapes strings and appends every
 * other value by its own toString, so nested objects and arrays serialise recursively.
 */
package net.velbeza.android.utilities.json;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A JSON object. Numbers parse as Integer when written without a fraction or exponent and within
 * int range, otherwise as Double; toString writes a Double with its fraction ("3.0"), so values
 * read back with the same boxed types.
 */
public class JsonObject {
    /**
     * Keys stay in first-insertion order, so toString writes them in the order parsed or put; a
     * duplicate key keeps its first position but takes the last value.
     */
    private final LinkedHashMap<String, Object> _values = new LinkedHashMap<>();

    /**
     * Parses a JSON object; text that is not one throws IllegalArgumentException.
     */
    public static JsonObject fromString(String string) {
        Parser parser = new Parser(string);
        Object value = parser.value();
        // Only whitespace may follow the value: e.g. "{} x" leaves position at 3 of length 4 and
        // fails, as does a top-level array or string.
        parser.skipWhitespace();
        if (!(value instanceof JsonObject) || parser.position != string.length()) {
            throw new IllegalArgumentException("Not a JSON object");
        }
        return (JsonObject) value;
    }

    public void put(String key, Object value) {
        _values.put(key, value);
    }

    public Object get(String key) {
        return _values.get(key);
    }

    /** 0 for an absent or non-numeric value. */
    public int getInt(String key) {
        Object value = _values.get(key);
        // intValue truncates a Double, e.g. 2.9 gives 2.
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    /** 0 for an absent or non-numeric value. */
    public double getDouble(String key) {
        Object value = _values.get(key);
        return value instanceof Number ? ((Number) value).doubleValue() : 0;
    }

    /** False unless the value is true. */
    public boolean getBoolean(String key) {
        return Boolean.TRUE.equals(_values.get(key));
    }

    /** Null for an absent or null value; other values give their JSON text. */
    public String getString(String key) {
        Object value = _values.get(key);
        // A number, boolean, object or array gives its toString, e.g. Integer 5 gives "5".
        return value == null ? null : value instanceof String ? (String) value : value.toString();
    }

    /** Null unless the value is an array. */
    public JsonArray getArray(String key) {
        Object value = _values.get(key);
        return value instanceof JsonArray ? (JsonArray) value : null;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("{");
        for (Map.Entry<String, Object> entry : _values.entrySet()) {
            // A length above 1 means an entry already follows the opening brace, so a comma goes
            // before the next one.
            if (builder.length() > 1) {
                builder.append(',');
            }
            write(builder, entry.getKey());
            builder.append(':');
            write(builder, entry.getValue());
        }
        return builder.append('}').toString();
    }

    static void write(StringBuilder builder, Object value) {
        if (value instanceof String) {
            builder.append('"');
            for (char c : ((String) value).toCharArray()) {
                if (c == '"' || c == '\\') {
                    builder.append('\\').append(c);
                } else if (c < 0x20) {
                    builder.append(String.format("\\u%04x", (int) c));
                } else {
                    builder.append(c);
                }
            }
            builder.append('"');
        } else {
            // A nested JsonObject or JsonArray appends its own text, which recurses through write;
            // a null value appends null.
            builder.append(value);
        }
    }

    private static class Parser {
        private final String _text;
        /**
         * Index of the next unread character; every parsing method reads and advances it, and
         * fromString compares it with the length at the end.
         */
        int position;

        Parser(String text) {
            _text = text;
        }

        void skipWhitespace() {
            while (position < _text.length() && Character.isWhitespace(_text.charAt(position))) {
                position++;
            }
        }

        /**
         * Skips whitespace and peeks without consuming; callers move position past the character
         * themselves.
         */
        private char next() {
            skipWhitespace();
            if (position >= _text.length()) {
                throw new IllegalArgumentException("Unexpected end of JSON");
            }
            return _text.charAt(position);
        }

        private void expect(char c) {
            if (next() != c) {
                throw new IllegalArgumentException("Expected '" + c + "' at " + position);
            }
            position++;
        }

        Object value() {
            char c = next();
            if (c == '{') {
                JsonObject object = new JsonObject();
                position++;
                // An empty object returns at once; otherwise each member is a quoted key, a colon
                // and a value, repeated while separator finds a comma.
                if (next() == '}') {
                    position++;
                    return object;
                }
                do {
                    String key = string();
                    expect(':');
                    object.put(key, value());
                } while (separator('}'));
                return object;
            } else if (c == '[') {
                JsonArray array = new JsonArray();
                position++;
                if (next() == ']') {
                    position++;
                    return array;
                }
                do {
                    array.values.add(value());
                } while (separator(']'));
                return array;
            } else if (c == '"') {
                return string();
            } else if (_text.startsWith("true", position)) {
                position += 4;
                return Boolean.TRUE;
            } else if (_text.startsWith("false", position)) {
                position += 5;
                return Boolean.FALSE;
            } else if (_text.startsWith("null", position)) {
                position += 4;
                return null;
            }
            // Anything else is taken as a number; text such as x scans to an empty number, which
            // fails to parse.
            return number();
        }

        /** Consumes ',' (more to come, true) or the closing character (false). */
        private boolean separator(char close) {
            char c = next();
            // Position moves past the character before it is checked, so the error reports
            // position - 1, the offending character.
            position++;
            if (c == ',') {
                return true;
            } else if (c == close) {
                return false;
            }
            throw new IllegalArgumentException("Expected ',' or '" + close + "' at " + (position - 1));
        }

        private String string() {
            expect('"');
            StringBuilder builder = new StringBuilder();
            while (true) {
                if (position >= _text.length()) {
                    throw new IllegalArgumentException("Unterminated string");
                }
                // Raw characters, control characters included, are kept as they are; only a quote
                // or backslash is special here.
                char c = _text.charAt(position++);
                if (c == '"') {
                    return builder.toString();
                } else if (c != '\\') {
                    builder.append(c);
                    continue;
                }
                char escaped = _text.charAt(position++);
                switch (escaped) {
                    case 'b': builder.append('\b'); break;
                    case 'f': builder.append('\f'); break;
                    case 'n': builder.append('\n'); break;
                    case 'r': builder.append('\r'); break;
                    case 't': builder.append('\t'); break;
                    case 'u':
                        builder.append((char) Integer.parseInt(_text.substring(position, position + 4), 16));
                        position += 4;
                        break;
                    // Any other escaped character stands for itself, so \", \\ and \/ give ", \
                    // and /.
                    default: builder.append(escaped);
                }
            }
        }

        private Object number() {
            int start = position;
            // Takes the longest run of sign, digit, point and exponent characters; whether they
            // are arranged validly is left to the parsers below.
            while (position < _text.length() && "+-0123456789.eE".indexOf(_text.charAt(position)) >= 0) {
                position++;
            }
            String number = _text.substring(start, position);
            try {
                // Up to ten digits with an optional minus are read as long and become Integer only
                // if the int cast keeps the value: 2147483647 stays int, while 2147483648 becomes
                // Double 2.147483648E9, as does 1e3 as 1000.0.
                if (number.matches("-?\\d{1,10}")) {
                    long value = Long.parseLong(number);
                    if (value == (int) value) {
                        return (int) value;
                    }
                }
                return Double.parseDouble(number);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Unexpected '" + number + "' at " + start);
            }
        }
    }
}
