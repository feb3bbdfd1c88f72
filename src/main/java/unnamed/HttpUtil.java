package unnamed;

/** The updater's name for {@link TimeUtils#toMillis}. */
public final class HttpUtil {

    public static long checkDuration(long seconds) {
        return TimeUtils.toMillis(seconds);
    }
}
