package unnamed;

/** One change to a fragment: the fragment and the state its view ends in. */
public final class FragmentOperation {

    public final BaseFragment fragment;
    public final OperationState finalState;

    public FragmentOperation(BaseFragment fragment, OperationState finalState) {
        this.fragment = fragment;
        this.finalState = finalState;
    }
}
