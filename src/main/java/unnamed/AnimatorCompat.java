/*
 * Declares an abstract animation engine that animates an integer between two bounds with a chosen
 * interpolator and calls back on each update. It also declares a listener interface for start,
 * cancel and end.
 */
package unnamed;

import android.view.animation.Interpolator;

public class AnimatorCompat {

    public abstract static class Engine {
        public abstract void start();

        public abstract void setInterpolator(Interpolator interpolator);

        public abstract void setCallback(EngineCallback callback);

        public abstract void setRange(int from, int to);

        public abstract int getAnimatedValue();

        public abstract void cancel();

        public interface EngineCallback {
            void onUpdate();
        }

        public interface EngineListener {
            void onStart();

            void onCancel();

            void onEnd();
        }
    }
}
