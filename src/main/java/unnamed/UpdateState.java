package unnamed;

/** The update dialog's steps. */
public enum UpdateState {
    AVAILABLE,
    DOWNLOADING,
    READY,
    NEEDS_INSTALL_PERMISSION,
    FAILED
}
