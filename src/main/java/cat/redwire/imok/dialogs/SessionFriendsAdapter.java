/*
 * Lists the signed-in user's accepted friends as switches, each starting on when that friend is
 * among the invited users read from the database. Toggling a switch moves the friend between the
 * owning dialog's selected and unselected lists, which the dialog later reports.
 */
package cat.redwire.imok.dialogs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;

import cat.redwire.imok.R;
import cat.redwire.imok.db.InvitedUsersDbHelper;
import cat.redwire.imok.model.User;
import cat.redwire.imok.utils.SessionManager;
import cat.redwire.imok.utils.SwitchCompatRoboto;

import java.util.List;

/**
 * Adapter for list of friends that retrieves accepted friends from SessionManager
 */
class SessionFriendsAdapter extends BaseAdapter {

	InvitedUsersDbHelper friendsRepository;
	final SessionFriendsDialog dialog;

	List<User> invitedUsers;

	public SessionFriendsAdapter(SessionFriendsDialog dialog) {
		super();
		this.dialog = dialog;

		// The invited users are read once here and the database closed again, so later changes to
		// it do not reach the initial switch states.
		friendsRepository = new InvitedUsersDbHelper(dialog.getActivity());
		friendsRepository.open();
		invitedUsers = friendsRepository.getAllUsers();
		friendsRepository.close();
	}

	/**
	 * Matches by id rather than by object identity.
	 */
	private boolean isInSession(User user) {
		for (User curUser : invitedUsers) {
			if (curUser.getId() == user.getId()) {
				return true;
			}
		}
		return false;
	}

	public User getFriend(int i) {
		return SessionManager.getInstance().getUser().getAcceptedFriends().get(i).getOtherUser();
	}

	@Override
	public int getCount() {
		return SessionManager.getInstance().getUser().getAcceptedFriends().size();
	}

	@Override
	public Object getItem(int i) {
		return getFriend(i);
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {

		LayoutInflater inflater = LayoutInflater.from(dialog.getActivity());

		SwitchCompatRoboto cb;

		if (view == null) {
			cb = (SwitchCompatRoboto) inflater.inflate(R.layout.session_user_single_row, viewGroup, false);
		} else {
			cb = (SwitchCompatRoboto) view;
		}

		cb.setText(getFriend(i).getNickname());
		// The listener is cleared before setChecked so a recycled switch does not fire its old
		// listener and move a user between the dialog's lists just by being rebound.
		cb.setOnCheckedChangeListener(null);
		cb.setChecked(isInSession(getFriend(i)));
		// The tag carries this row's friend so the listener acts on the user shown now, not the
		// one the recycled view held before.
		cb.setTag(getFriend(i));
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				User u = (User) compoundButton.getTag();
				if (isChecked) {
					dialog.unselected.remove(u);

					dialog.selected.add(u);
				} else {
					dialog.selected.remove(u);
					dialog.unselected.add(u);
				}
			}
		});

		return cb;
	}
}
