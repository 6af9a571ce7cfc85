/*
 * Binds the fragment's sessions list to list rows, reading the fragment's field on every call so a
 * list the fragment swaps in is used after the next change notice. Row views are reused when the
 * offered view is already a session row.
 */
package cat.redwire.imok.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cat.redwire.imok.model.User;
import cat.redwire.imok.views.SessionRowView;

class SessionsAdapter extends BaseAdapter {

	final SessionsListFragment fragment;

	SessionsAdapter(SessionsListFragment fragment) {
		super();
		this.fragment = fragment;
	}

	public User getUserWithSession(int i) {
		return fragment.sessions.get(i);
	}

	@Override
	public int getCount() {
		return fragment.sessions.size();
	}

	@Override
	public Object getItem(int i) {
		return getUserWithSession(i);
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {

		final SessionRowView rowView;

		if (SessionRowView.isSessionRow(view)) {
			rowView = SessionRowView.fromView(view);
		} else {
			rowView = new SessionRowView(fragment.getActivity());
		}
		rowView.setUserWithSession(getUserWithSession(i));

		return rowView;
	}
}
