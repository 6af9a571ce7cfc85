/*
 * SwitchPreference whose row texts can wrap. After the standard binding it walks the row's view
 * tree and turns off single-line mode and ellipsizing on each TextView it finds.
 */
package cat.redwire.imok.views;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class MySwitchPreference extends SwitchPreference {
    public MySwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void resetTextViews(View v) {
        // Depth-first: groups recurse into every child, and only leaf TextViews are changed.
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                View child = vg.getChildAt(i);
                resetTextViews(child);
            }
        } else if (v instanceof TextView) {
            TextView tv = (TextView) v;
            tv.setSingleLine(false);
            tv.setEllipsize(null);
        }
    }

    @Override
    protected void onBindView(View view) {
        // super must run first so the standard texts are bound before their wrapping is changed.
        super.onBindView(view);
        resetTextViews(view);
    }
}
