/*
 * Opens the watcher selection dialog when the watchers text is tapped.
 */
package cat.redwire.imok.fragments;

import android.view.View;

import cat.redwire.imok.R;
import cat.redwire.imok.dialogs.SessionFriendsDialog;

class WatchersClickListener implements View.OnClickListener {

    MeFragment fragment;

    WatchersClickListener(MeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        String text = fragment.watchersText.getText().toString();
        // Taps are ignored while the text reads loading, so no new selection starts before pending
        // requests answer.
        if (!text.equals(fragment.getActivity().getString(R.string.loading))) {
            SessionFriendsDialog dialog = new SessionFriendsDialog();
            // The tag lookup stops a second dialog from stacking on repeated taps.
            if (fragment.getFragmentManager().findFragmentByTag("ContentChooserDialog") == null)
                dialog.show(fragment.getFragmentManager(), "ContentChooserDialog");
        }
    }
}
