/*
 * Lazily loads three Roboto typefaces from the app's assets and caches each in a static field, so
 * later calls share one Typeface. Each getter loads its font on the first call. If loading throws,
 * the stack trace is printed and null is returned, and the field stays null so the next call tries
 * again.
 */
package cat.redwire.imok.utils;

import android.content.Context;
import android.graphics.Typeface;

public class FontLoader {
    /**
     * Each is null until its getter first loads it successfully, and is shared across the process.
     */
    private static Typeface boldFont, regularFont, condensedLightFont;

    public static Typeface getBoldFont(Context context) {
        if (boldFont == null) {
            try {
                boldFont = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return boldFont;
    }

    public static Typeface getCondensedLightFont(Context context) {
        if (condensedLightFont == null) {
            try {
                condensedLightFont = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Light.ttf");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return condensedLightFont;
    }

    public static Typeface getRegularFont(Context context) {
        if (regularFont == null) {
            try {
                regularFont = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return regularFont;
    }
}
