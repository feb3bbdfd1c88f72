/*
 * Chooses and inflates the enter or exit animation for one fragment operation, once, caching the
 * result (null included) so repeat calls return the same holder. Order: the fragment's explicit
 * pop or normal enter/exit resource; if none, a transit code mapped to animators or theme
 * attributes. The resource is loaded as a view Animation when its type is "anim", otherwise as an
 * Animator, with fallbacks between the two.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.core.os.CancellationSignal;

import com.pandaludo.com.R;

public final class FragmentAnimationLoader extends OperationEffectInfo {

  public AnimHolder cachedAnimation;
  public boolean loaded;
  /**
   * Selects the pop-enter and pop-exit resources instead of the normal ones.
   */
  public boolean isPop;

  public FragmentAnimationLoader(
      FragmentOperation operation, CancellationSignal signal) {
    super(operation, signal);
  }

  public final AnimHolder loadAnimation(Context context) {
    // The loaded flag also caches a null result, so a failed lookup is not repeated.
    if (loaded) {
      return cachedAnimation;
    }
    final FragmentOperation operation = this.operation;
    final BaseFragment fragment = operation.fragment;
    // An operation that ends VISIBLE enters, so the enter animations are chosen.
    final boolean isEnter = operation.finalState == OperationState.VISIBLE;

    final boolean isPop = this.isPop;
    final FragmentAnimInfo anim = fragment.animationInfo;
    final int transit = anim == null ? 0 : anim.transition;
    int nextAnim = 0;
    if (isPop) {
      if (isEnter) {
        nextAnim = anim != null ? anim.popEnterAnim : 0;
      } else {
        nextAnim = anim != null ? anim.popExitAnim : 0;
      }
    } else {
      if (isEnter) {
        nextAnim = anim != null ? anim.enterAnim : 0;
      } else {
        nextAnim = anim != null ? anim.exitAnim : 0;
      }
    }

    // Clears the fragment's stored animations after they have been read into nextAnim above.
    fragment.setAnimations(0, 0, 0, 0);
    final View view = fragment.container;
    if(view != null && view.getTag(R.id.visible_removing_fragment_view_tag) != null) {
      fragment.container.setTag(R.id.visible_removing_fragment_view_tag, null);
    }

    AnimHolder loadedAnimation = null;
    // A container with a layout transition lets the View system handle the transition
    if (fragment.container == null || fragment.container.getLayoutTransition() == null) {
      // Transit codes apply only when the fragment set no explicit animation; unknown codes become
      // -1.
      if (nextAnim == 0 && transit != 0) {
        switch (transit) {
          case 4097:
            nextAnim = isEnter ? R.animator.fragment_open_enter : R.animator.fragment_open_exit;
            break;
          case 8194:
            nextAnim = isEnter ? R.animator.fragment_close_enter : R.animator.fragment_close_exit;
            break;
          case 8197:
            nextAnim = isEnter
                ? AnimResources.resolveTransitAttr(context, android.R.attr.activityCloseEnterAnimation)
                : AnimResources.resolveTransitAttr(context, android.R.attr.activityCloseExitAnimation);
            break;
          case 4099:
            nextAnim = isEnter ? R.animator.fragment_fade_enter : R.animator.fragment_fade_exit;
            break;
          case 4100:
            nextAnim = isEnter
                ? AnimResources.resolveTransitAttr(context, android.R.attr.activityOpenEnterAnimation)
                : AnimResources.resolveTransitAttr(context, android.R.attr.activityOpenExitAnimation);
            break;
          default:
            nextAnim = -1;
            break;
        }
      }
      if (nextAnim != 0) {
        // The resource type name decides which loader is tried first.
        boolean isAnim = "anim".equals(context.getResources().getResourceTypeName(nextAnim));
        boolean successfulLoad  = false;
        if (isAnim) {
          try {
            Animation animation = AnimationUtils.loadAnimation(context, nextAnim);
            if (animation != null) {
              loadedAnimation = new AnimHolder(animation);
            }
            // A null animation is accepted as well
            successfulLoad  = true;
          } catch (Resources.NotFoundException e) {
            throw e;
          } catch (RuntimeException ignored) {
            // Ignore, we'll try the other route...
          }
        }
        // Reached for non-"anim" types, or when loading as an Animation threw.
        if (!successfulLoad) {
          try {
            Animator animator = AnimatorInflater.loadAnimator(context, nextAnim);
            if (animator != null) {
              loadedAnimation = new AnimHolder(animator);
            }
          } catch (RuntimeException e) {
            if (isAnim) {
              // Rethrow the original RuntimeException
              throw e;
            }
            // Otherwise, it is an Animation resource, so try to load it as one
            Animation animation = AnimationUtils.loadAnimation(context, nextAnim);
            if (animation != null) {
              loadedAnimation = new AnimHolder(animation);
            }
          }
        }
      }
    }
    this.cachedAnimation = loadedAnimation;
    this.loaded = true;
    return loadedAnimation;
  }
}
