/*
 * Receives search replies, and either way resets the searching flag and spinner so another search
 * can start.
 */
package cat.redwire.imok.fragments;

import cat.redwire.imok.callbacks.ContactListCallback;
import cat.redwire.imok.model.User;

import java.util.List;

class SearchResultCallback implements ContactListCallback {

    FriendsSearchFragment fragment;

    SearchResultCallback(FriendsSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onList(List<User> users) {
        fragment.setSearching(false);
        fragment.setSearchingUi(false);

        // Leave the current user out of the results
        User toRemove = null;
        for (User user : users) {
            if (user.getId() == fragment.dataManager.getUser().getId()) {
                toRemove = user;
                break;
            }
        }
        // Only the first match is removed, and the removal changes the list passed in.
        if (toRemove != null)
            users.remove(toRemove);
        fragment.friends = users;
        // Refilled in place, which keeps the list object the adapter was built with; the adapter
        // is then told to redraw.
        fragment.results.clear();
        fragment.results.addAll(fragment.buildEntries(fragment.friends));
        fragment.resultsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onError() {
        // On error, the previous results stay shown.
        fragment.setSearching(false);
        fragment.setSearchingUi(false);
    }
}
