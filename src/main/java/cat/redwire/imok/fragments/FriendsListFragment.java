/*
 * Shows the signed-in user's friends in a pull-to-refresh list and fetches them from the API on
 * start and on each swipe. The adapter is bound to the user's own friends list, so a fetch result
 * is copied into that list in place and the view then refreshed, toggling an empty-state view. A
 * synchronized loading flag keeps a second fetch from starting while one is running.
 */
package cat.redwire.imok.fragments;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cat.redwire.imok.R;
import cat.redwire.imok.adapters.FriendsAdapter;
import cat.redwire.imok.callbacks.ItemCallback;
import cat.redwire.imok.model.Friendship;
import cat.redwire.imok.model.User;
import cat.redwire.imok.utils.SessionManager;

import java.util.List;

public class FriendsListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

	private FriendsAdapter adapter;

	SwipeRefreshLayout refreshLayout;

	private boolean loading = false;

	private View noFriendsView;

	/**
	 * Both accessors share the fragment's lock, so the flag is read and written under one monitor.
	 */
	final synchronized void setLoading(boolean loading) {
		this.loading = loading;
	}

	private synchronized boolean isLoading() {
		return loading;
	}

	@Override
	public void onRefresh() {
		if (isLoading()) {
			return;
		}

		refreshLayout.setRefreshing(true);
		setLoading(true);

		// The flag is cleared in both onItem and onError, so a finished request of either kind
		// allows the next refresh.
		api.getFriendList(getActivity(), new ItemCallback() {
			@Override
			public void onItem(User user) {
				refreshLayout.setRefreshing(false);
				setLoading(false);

				// Copy over friends
				List<Friendship> friends = dataManager.getUser().getFriends();

				// Clear and addAll keep the same list object the adapter holds; assigning a new
				// list would leave the adapter showing the old one.
				friends.clear();
				friends.addAll(user.getFriends());
				refreshView();
			}

			@Override
			public void onError() {
				refreshLayout.setRefreshing(false);
				setLoading(false);
			}
		});
	}

	public void refreshView() {
		adapter.notifyDataSetChanged();

		boolean shouldShow = SessionManager.getInstance().getUser().getFriends().isEmpty();
		if (shouldShow) {
			noFriendsView.setVisibility(View.VISIBLE);
		} else {
			noFriendsView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (getView() != null) {
			// Setup list refresh
			refreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.fragment_friends_list_refresh_container);
			refreshLayout.setOnRefreshListener(this);

			// Get reference to "no friends" view
			noFriendsView = getView().findViewById(R.id.fragment_friends_no_friends_indicator);

			// Setup list
			ListView list = (ListView) getView().findViewById(R.id.fragment_friends_list);
			adapter = new FriendsAdapter(dataManager.getUser().getFriends(), getActivity());
			list.setAdapter(adapter);

			// Only shown here, never hidden; refreshView later sets both states.
			boolean shouldShow = SessionManager.getInstance().getUser().getFriends().isEmpty();
			if (shouldShow) {
				noFriendsView.setVisibility(View.VISIBLE);
			}
		}

		onRefresh();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.friends_fragment, container, false);
	}
}
