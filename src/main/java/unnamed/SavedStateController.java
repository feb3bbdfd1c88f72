package unnamed;

/** Holds the activity's saved-state registry. */
public final class SavedStateController {

    public final SavedStateRegistry registry = new SavedStateRegistry();
}
