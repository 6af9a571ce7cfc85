/*
 * Makes the keyboard's Done action run the same search as the button.
 */
package cat.redwire.imok.fragments;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class SearchEditorActionListener implements TextView.OnEditorActionListener {

    FriendsSearchFragment fragment;

    SearchEditorActionListener(FriendsSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        if (EditorInfo.IME_ACTION_DONE == i) {
            // Passes null as the view, which SearchClickListener does not use; true consumes Done,
            // and other actions fall through.
            fragment.searchClickListener.onClick(null);
            return true;
        }

        return false;
    }
}
