package unnamed;

/** The state a fragment's view ends in after an operation: shown, or taken away. */
public enum OperationState {
    VISIBLE,
    REMOVED
}
