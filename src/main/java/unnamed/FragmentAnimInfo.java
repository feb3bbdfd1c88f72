package unnamed;

/**
 * A fragment's animations: the transaction's transit (e.g. 4097 open, 8194 close, 4099 fade) and
 * the explicit anim or animator ids, 0 when unset.
 */
public final class FragmentAnimInfo {

    public int transition;
    public int enterAnim;
    public int exitAnim;
    public int popEnterAnim;
    public int popExitAnim;
}
