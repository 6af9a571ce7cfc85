/*
 * TextView that applies the cached regular Roboto typeface. Its constructors only pass through to
 * FontTextView, which calls applyTypeface.
 */
package cat.redwire.imok.views;

import android.content.Context;
import android.util.AttributeSet;

import cat.redwire.imok.utils.FontLoader;

public class RobotoRegularTextView extends FontTextView {
    public RobotoRegularTextView(Context context) {
        super(context);
    }

    public RobotoRegularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RobotoRegularTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void applyTypeface() {
        // Skipped in the layout editor's edit mode, where the default typeface stays.
        if (!isInEditMode())
            setTypeface(FontLoader.getRegularFont(getContext()));
    }
}
