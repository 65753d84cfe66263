package net.velbeza.android.utilities;

public class StringUtils {

    /**
     * Capitalises the first letter of each word and lower-cases the rest, e.g. "SPOTTED gum"
     * becomes "Spotted Gum". Null gives null.
     */
    public static String toTitleCase(String string) {
        if (string == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder(string.length());
        boolean startOfWord = true;
        for (char c : string.toCharArray()) {
            builder.append(startOfWord ? Character.toTitleCase(c) : Character.toLowerCase(c));
            startOfWord = Character.isWhitespace(c);
        }
        return builder.toString();
    }
}
