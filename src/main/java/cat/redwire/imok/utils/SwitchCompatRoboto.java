/*
 * SwitchCompat that applies the cached condensed-light Roboto typeface in each of its three
 * constructors, after the superclass has built the view.
 */
package cat.redwire.imok.utils;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

public class SwitchCompatRoboto extends SwitchCompat {
    public SwitchCompatRoboto(Context context) {
        super(context);
        // If the font failed to load, FontLoader returns null and that null is passed to
        // setTypeface.
        setTypeface(FontLoader.getCondensedLightFont(getContext()));
    }

    public SwitchCompatRoboto(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(FontLoader.getCondensedLightFont(getContext()));
    }

    public SwitchCompatRoboto(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(FontLoader.getCondensedLightFont(getContext()));
    }
}
