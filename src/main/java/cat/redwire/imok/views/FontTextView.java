/*
 * Abstract TextView whose constructors all chain to the three-argument form, which calls
 * applyTypeface so each subclass picks its font. This runs during construction, before subclass
 * field initializers.
 */
package cat.redwire.imok.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

abstract public class FontTextView extends TextView {
    public FontTextView(Context context) {
        this(context, null);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyTypeface();
    }

    protected abstract void applyTypeface();
}
