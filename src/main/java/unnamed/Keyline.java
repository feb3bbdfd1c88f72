package unnamed;

/** One keyline of a carousel, where an item takes a set size; the debug decoration draws each. */
public final class Keyline {
    /** The keyline's offset along the carousel's scroll axis, in pixels. */
    public final float loc;

    public Keyline(float loc) {
        this.loc = loc;
    }
}
