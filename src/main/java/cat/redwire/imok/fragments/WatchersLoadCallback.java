/*
 * Answers the invite request sent by MeFragment.loadWatchers.
 */
package cat.redwire.imok.fragments;

import android.widget.Toast;

import cat.redwire.imok.R;
import cat.redwire.imok.callbacks.SyncCallback;
import cat.redwire.imok.model.User;

import java.util.List;

class WatchersLoadCallback implements SyncCallback {

    MeFragment fragment;
    boolean forced;

    WatchersLoadCallback(MeFragment fragment, boolean forced) {
        this.fragment = fragment;
        this.forced = forced;
    }

    @Override
    public void onSynced(List<User> successful) {
        // Marks the request answered, then adds each confirmed friend whose id is not stored yet,
        // so no duplicates are inserted.
        fragment.watchersChecked = true;
        for (User user : successful) {
            if (!fragment.watcherList.existsUser(user.getId())) {
                fragment.watcherList.insertUser(user);
            }
        }

        // A forced request, sent at session start, shows the list whatever the other flags say.
        fragment.updateWatcherText(forced);
    }

    @Override
    public void onSyncFailed(List<User> failed) {
        // On failure nothing is added and watchersChecked stays unset; after the toast, the forced
        // update shows the stored list.
        Toast.makeText(fragment.getActivity(), fragment.getActivity().getString(R.string.error_check_users), Toast.LENGTH_SHORT).show();
        fragment.updateWatcherText(true);
    }
}
