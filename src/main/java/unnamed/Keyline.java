package unnamed;

/** One keyline of a carousel, where an item takes a set size; the debug decoration draws each. */
public final class Keyline {
}
