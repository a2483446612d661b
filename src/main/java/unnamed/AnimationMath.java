package unnamed;

public class AnimationMath {

    /**
     * The value at fraction t between from and to.
     */
    public static int lerp(int from, int to, float t) {
        // t is not clamped, so values outside 0..1 extrapolate. For example, lerp(0, 10, 0.25f) is
        // 2.5, which rounds to 3.
        return Math.round(from + (to - from) * t);
    }
}
