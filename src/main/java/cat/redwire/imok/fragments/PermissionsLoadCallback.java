/*
 * Answers the uninvite request sent by MeFragment.loadPermissions.
 */
package cat.redwire.imok.fragments;

import android.widget.Toast;

import cat.redwire.imok.R;
import cat.redwire.imok.callbacks.RefreshCallback;
import cat.redwire.imok.model.User;

import java.util.List;

class PermissionsLoadCallback implements RefreshCallback {

    MeFragment fragment;

    PermissionsLoadCallback(MeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefreshed(List<User> successful) {
        // Marks the request answered so updateWatcherText can leave loading, then removes the
        // friends the server confirmed.
        fragment.permissionsChecked = true;
        for (User user : successful)
            fragment.watcherList.deleteUser(user);

        fragment.updateWatcherText(false);
    }

    @Override
    public void onRefreshFailed(List<User> failed) {
        Toast.makeText(fragment.getActivity(), fragment.getActivity().getString(R.string.error_check_users), Toast.LENGTH_SHORT).show();
        fragment.updateWatcherText(true);
    }
}
