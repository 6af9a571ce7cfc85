/*
 * Shows the users returned by the API's friend-sessions call in a pull-to-refresh list, with an
 * empty-state view when there are none. The callback replaces the sessions field, which the
 * adapter reads on each call, and then notifies the adapter. onActivityCreated finds the views,
 * starts the first load only while the list is still null, and builds the adapter.
 */
package cat.redwire.imok.fragments;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cat.redwire.imok.R;
import cat.redwire.imok.callbacks.ContactsCallback;
import cat.redwire.imok.model.User;

import java.util.ArrayList;
import java.util.List;

public class SessionsListFragment extends BaseFragment {

	private ListView sessionsList;

	SessionsAdapter adapter;

	SwipeRefreshLayout refreshLayout;

	List<User> sessions;

	final void loadSessions() {
		api.getFriendSessions(getActivity(), sessionsCallback);
	}

	private ContactsCallback sessionsCallback = new ContactsCallback() {

		@Override
		public void onError() {
			refreshLayout.setRefreshing(false);
		}

		@Override
		public void onResults(List<User> sessionContacts) {
			// The field is replaced, not filled, which works because the adapter looks it up
			// through the fragment each time.
			sessions = sessionContacts;

			adapter.notifyDataSetChanged();

			refreshLayout.setRefreshing(false);

			// Without a view only the data is updated; the empty-state view is left alone.
			if (getView() != null) {
				if (sessions.isEmpty()) {
					getView().findViewById(R.id.friends_session_no_sessions_indicator).setVisibility(View.VISIBLE);
				} else {
					getView().findViewById(R.id.friends_session_no_sessions_indicator).setVisibility(View.GONE);
				}
			}
		}

	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (getView() != null) {
			sessionsList = (ListView) getView().findViewById(R.id.friends_sessions_list);
			refreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.friends_sessions_list_refresh_container);

			refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					refreshLayout.setRefreshing(true);
					loadSessions();
				}
			});
		}

		// The list is created and loaded once for each fragment instance, also when restoring
		// saved state.
		if (sessions == null) {
			sessions = new ArrayList<User>();
			loadSessions();
		}

		// Covers the case where the empty list from just above is still awaiting its first result.
		if (sessions.isEmpty() && getView() != null) {
			getView().findViewById(R.id.friends_session_no_sessions_indicator).setVisibility(View.VISIBLE);
		}

		// onResults uses adapter and refreshLayout, so it relies on both being assigned by the
		// time a result is delivered.
		adapter = new SessionsAdapter(this);

		sessionsList.setAdapter(adapter);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.friends_sessions_list_fragment, container, false);
	}
}
