package unnamed;

/** Small string helpers. */
public final class Strings {

    /** For example prefixed(418, "Error ") gives "Error 418". */
    public static String prefixed(int value, String prefix) {
        return prefix + value;
    }
}
