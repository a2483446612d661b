/*
 * Drives a timed animation on the main thread by reposting a frame task every 10 ms. Each frame
 * turns elapsed time into a fraction of duration, shapes it into progress through the interpolator
 * and tells the callback, which reads the current value from getAnimatedValue. The engine listener
 * hears start, cancel and end. start does nothing while a run is already in progress.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

class EaseAnimator extends AnimatorCompat.Engine {

    private final static Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    private Interpolator interpolator;
    private long startTime;
    private EngineCallback updateListener;
    private float progress;
    /**
     * Length of one run in milliseconds; nothing here changes it.
     */
    private int duration = 200;
    private boolean running;
    private EngineListener listener;
    private final int[] intValues = new int[2];
    private final float[] floatValues = new float[2];

    private final Runnable frameCallback = new Runnable() {
        @Override
        public void run() {
            doFrame();
        }

    };

    @Override
    public void start() {
        if (!running) {
            if (interpolator == null) {
                // Used only when no interpolator was set before start.
                interpolator = new AccelerateDecelerateInterpolator();
            }
            startTime = SystemClock.uptimeMillis();
            running = true;

            if (listener != null) {
                listener.onStart();
            }

            // The first frame runs 10 ms after start, not at once.
            MAIN_HANDLER.postDelayed(frameCallback, 10);
        }
    }

    @Override
    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    @Override
    public void setCallback(EngineCallback updateListener) {
        this.updateListener = updateListener;
    }

    @Override
    public void setRange(int from, int to) {
        intValues[0] = from;
        intValues[1] = to;
    }

    @Override
    public int getAnimatedValue() {
        // The value between the range ends at the current progress; for the range 0..100 at
        // progress 0.5 it gives 50.
        return AnimationMath.lerp(intValues[0], intValues[1], getProgress());
    }

    @Override
    public void cancel() {
        // running is cleared before the frame task is removed, so a frame that is already running
        // stops rescheduling itself. onCancel is called even when nothing was running.
        running = false;
        MAIN_HANDLER.removeCallbacks(frameCallback);

        if (listener != null) {
            listener.onCancel();
        }
    }

    private void doFrame() {
        if (running) {
            long currentTime = SystemClock.uptimeMillis();
            // Clamped, so a last frame at 210 ms out of 200 still ends on a fraction of 1.
            float fraction = Math.min(1f, (float) (currentTime - startTime) / duration);
            // At 100 ms of 200 the fraction is 0.5, and the accelerate-decelerate curve also maps
            // 0.5 to 0.5. Near either end the curve moves more slowly than time.
            progress = interpolator != null ? interpolator.getInterpolation(fraction) : fraction;
            if (updateListener != null) {
                updateListener.onUpdate();
            }
            // Once the run is over, onEnd is called after the final update has gone to the
            // callback.
            if (SystemClock.uptimeMillis() >= startTime + duration) {
                running = false;

                if (listener != null) {
                    listener.onEnd();
                }
            }
        }

        // Checked again because the block above may have just ended the run, or cancel may have
        // cleared it.
        if (running) {
            MAIN_HANDLER.postDelayed(frameCallback, 10);
        }
    }

    public float getProgress() {
        return this.progress;
    }
}
