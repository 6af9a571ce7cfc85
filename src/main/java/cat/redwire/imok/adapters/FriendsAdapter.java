/*
 * Feeds a list view with one row per Friendship from the list it is given, reading that list live
 * so later changes show after a data-set-changed notice. Rows are recycled when the offered view
 * is already a friend row, then refilled and refreshed.
 */
package cat.redwire.imok.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cat.redwire.imok.model.Friendship;
import cat.redwire.imok.views.FriendRowView;

import java.util.List;

public class FriendsAdapter extends BaseAdapter {

	private final Context context;
	/**
	 * False until setSelectable is called; it is read each time a row is bound, so a change
	 * affects only rows bound afterwards.
	 */
	private boolean selectable;

	private List<Friendship> items;

	public FriendsAdapter(List<Friendship> items, Context context) {
		this.items = items;
		this.context = context;
	}

	public Friendship getFriendship(int i) {
		return items.get(i);
	}

	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int i) {
		return getFriendship(i);
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		final FriendRowView rowView;

		if (FriendRowView.isFriendRow(view)) {
			rowView = FriendRowView.fromView(view);
		} else {
			rowView = new FriendRowView(context);
		}
		rowView.setFriendship(getFriendship(i));

		// Location requests show in the friends list, not among selectable search results
		rowView.setLocationRequestVisible(!selectable);

		rowView.refreshState();

		return rowView;
	}
}
