package unnamed;

/** Converts the seconds that timeouts are given in to the milliseconds that clients take. */
public final class TimeUtils {

    public static long toMillis(long seconds) {
        return seconds * 1000L;
    }
}
