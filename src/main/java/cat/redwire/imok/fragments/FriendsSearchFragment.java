/*
 * Screen for searching users by name and listing each beside the current user's friendship state
 * with them. The search button and the keyboard's Done action both go through SearchClickListener,
 * which sets the searching flag, swaps the button for a spinner and sends the query.
 * SearchResultCallback then clears the flag, restores the button and refills the results through
 * buildEntries. The flag is read and written only through synchronized accessors, and a click is
 * ignored while it is set.
 */
package cat.redwire.imok.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import cat.redwire.imok.R;
import cat.redwire.imok.adapters.FriendsAdapter;
import cat.redwire.imok.callbacks.ContactListCallback;
import cat.redwire.imok.model.Friendship;
import cat.redwire.imok.model.User;
import cat.redwire.imok.utils.SessionManager;

import java.util.ArrayList;
import java.util.List;

public class FriendsSearchFragment extends BaseFragment {
    EditText searchField;
    /**
     * Users from the latest search; starts empty, so the list stays empty until the first search
     * returns.
     */
    List<User> friends = new ArrayList<>();
    /**
     * The list handed to the adapter; SearchResultCallback clears and refills this same object
     * instead of replacing it.
     */
    List<Friendship> results;
    FriendsAdapter resultsAdapter;
    View.OnClickListener searchClickListener = new SearchClickListener(this);

    ContactListCallback resultsCallback = new SearchResultCallback(this);
    private boolean searching = false;

    /**
     * Linear scan of the current user's friendships for one whose other side has the searched
     * user's id; null when there is none.
     */
    private Friendship findFriendship(User search) {
        List<Friendship> allFriendships = SessionManager.getInstance().getUser().getFriends();
        for (Friendship friendship : allFriendships) {
            if (friendship.getOtherUser().getId() == search.getId())
                return friendship;
        }
        return null;
    }

    /**
     * Builds one entry per user, in the same order. An entry is the existing friendship when there
     * is one; otherwise it is an unaccepted placeholder from the current user to that user, marked
     * seen, so the adapter can show every result in the same form.
     */
    List<Friendship> buildEntries(List<User> friends) {
        List<Friendship> entries = new ArrayList<>();
        for (User user : friends) {
            Friendship f = findFriendship(user);
            if (f != null)
                entries.add(f);
            else {
                Friendship placeholder = new Friendship();
                placeholder.setAccepted(false);
                placeholder.setUserRequester(SessionManager.getInstance().getUser());
                placeholder.setUserReceiver(user);
                placeholder.setSeen(true);
                entries.add(placeholder);
            }
        }

        return entries;
    }

    /**
     * Swaps the search button for the progress spinner while searching, and back afterwards; does
     * nothing once the fragment has no view.
     */
    void setSearchingUi(boolean searching) {
        if (getView() == null)
            return;

        getView().findViewById(R.id.friends_results_search_button).setVisibility(searching ? View.GONE : View.VISIBLE);
        getView().findViewById(R.id.friends_results_spinner_searching).setVisibility(searching ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getView() != null) {
            ListView listView = (ListView) getView().findViewById(R.id.activity_friends_list_results);
            searchField = (EditText) getView().findViewById(R.id.friends_results_et_search);
            // Builds entries from whatever users the fragment already holds, which is none on a
            // fresh instance.
            results = buildEntries(friends);
            resultsAdapter = new FriendsAdapter(results, getActivity());
            resultsAdapter.setSelectable(true);
            listView.setAdapter(resultsAdapter);

            ((ImageButton) getView().findViewById(R.id.friends_results_search_button)).setOnClickListener(searchClickListener);

            searchField.setOnEditorActionListener(new SearchEditorActionListener(this));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.search_friends_fragment, container, false);
    }

    /**
     * Synchronized, so the flag is read and written under the fragment's lock.
     */
    final synchronized boolean isSearching() {
        return searching;
    }

    final synchronized void setSearching(boolean searching) {
        this.searching = searching;
    }
}
