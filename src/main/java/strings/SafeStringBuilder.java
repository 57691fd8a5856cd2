/*
 * Static helpers that start a StringBuilder from a text or append ints to one; a null text becomes
 * the letters "null", so none of them throws on it.
 */
package strings;

/**
 * The app's one string-builder helper: starts a StringBuilder with a text, or joins a message
 * with numbers.
 */
public final class SafeStringBuilder {

    private SafeStringBuilder() {
    }

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(String.valueOf(text));
    }

    public static String concat(String text, int value) {
        return text + value;
    }

    public static String concatSize(String text, int width, String separator, int height) {
        return text + width + separator + height;
    }
}
