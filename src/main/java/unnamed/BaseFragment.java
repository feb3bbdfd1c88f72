package unnamed;

import android.view.ViewGroup;

/** The fragment side that FragmentAnimationLoader reads: its animations and its view's container. */
public class BaseFragment {

    /** Null until an animation or a transition is set. */
    public FragmentAnimInfo animationInfo;
    public ViewGroup container;

    /** Sets the four animation ids; all zero on a fragment without animation info changes nothing. */
    public void setAnimations(int enter, int exit, int popEnter, int popExit) {
        if (animationInfo == null && enter == 0 && exit == 0 && popEnter == 0 && popExit == 0) {
            return;
        }
        if (animationInfo == null) {
            animationInfo = new FragmentAnimInfo();
        }
        animationInfo.enterAnim = enter;
        animationInfo.exitAnim = exit;
        animationInfo.popEnterAnim = popEnter;
        animationInfo.popExitAnim = popExit;
    }
}
