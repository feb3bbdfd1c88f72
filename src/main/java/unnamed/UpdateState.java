package unnamed;

/** The update dialog's steps; refreshDialogViews switches on the ordinal, so the order matters. */
public enum UpdateState {
    AVAILABLE,
    DOWNLOADING,
    READY,
    NEEDS_INSTALL_PERMISSION,
    FAILED
}
