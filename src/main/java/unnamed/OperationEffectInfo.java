package unnamed;

import androidx.core.os.CancellationSignal;

/** The base of an effect (an animation or a transition) run for one fragment operation. */
public class OperationEffectInfo {

    public final FragmentOperation operation;

    /** The signal belongs to the caller, which cancels the effect through it. */
    public OperationEffectInfo(FragmentOperation operation, CancellationSignal signal) {
        this.operation = operation;
    }
}
