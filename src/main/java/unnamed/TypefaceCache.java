/*
 * Holds two typefaces in static fields, each set on first request and returned unchanged after
 * that.
 */
package unnamed;

import android.graphics.Typeface;

public class TypefaceCache {

    private static Typeface sansSerifLightTypeface;
    private static Typeface defaultTypeface;

    // Created lazily once, then the same instance is returned on every call
    public static Typeface getSansSerifLightTypeface() {
        if (sansSerifLightTypeface == null) {
            // Asks for the named family "sans-serif-light" in normal style once; later calls reuse
            // this instance.
            sansSerifLightTypeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
        }

        return sansSerifLightTypeface;
    }

    public static Typeface getDefaultTypeface() {
        if (defaultTypeface == null) {
            // Typeface.DEFAULT is already a shared constant, so this field just mirrors it.
            defaultTypeface = Typeface.DEFAULT;
        }

        return defaultTypeface;
    }

}
