package unnamed;

import android.animation.AnimatorListenerAdapter;

/**
 * Animator listener whose methods do nothing; callers override the one they need.
 */
public class SimpleAnimatorListener extends AnimatorListenerAdapter {
}
