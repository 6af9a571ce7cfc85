/*
 * Shows a dialog listing the user's accepted friends as switches, or, when there are none, a
 * prompt that opens the friends screen. The adapter records each toggle in the selected and
 * unselected lists, and the done button hands both to a SelectionListener found among the host
 * activity's fragments in onAttach. onAttach throws if it finds none, so the dialog can only be
 * attached where such a fragment is present.
 */
package cat.redwire.imok.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;

import cat.redwire.imok.FriendsActivity;
import cat.redwire.imok.R;
import cat.redwire.imok.model.User;
import cat.redwire.imok.utils.SessionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog to select people in a session.
 */
public class SessionFriendsDialog extends DialogFragment {

	/**
	 * Only friends toggled during this dialog land here: switching a friend on then off leaves
	 * them in unselected only, and untouched friends are in neither list.
	 */
	List<User> selected = new ArrayList<User>();
	List<User> unselected = new ArrayList<User>();

	SelectionListener listener;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Get the layout inflater
		LayoutInflater inflater = LayoutInflater.from(getActivity());

		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.friends_in_session_dialog, null);

		ListView friendslist = (ListView) root.findViewById(R.id.friends_in_session_dialog_list_friends);
		final View noFriendsLayout = root.findViewById(R.id.friends_in_session_no_friends_indicator);

		// Inflate and set the layout for the dialog
		// Pass null as the parent view because its going in the dialog layout
		builder.setView(root);
		builder.setCancelable(true);

		// Checked up front so the adapter is only built, and the database only read, when there is
		// at least one friend to show.
		boolean hasFriends = !SessionManager.getInstance().getUser().getAcceptedFriends().isEmpty();

		if (hasFriends) {

			SessionFriendsAdapter adapter = new SessionFriendsAdapter(this);

			friendslist.setAdapter(adapter);
			builder.setNeutralButton(getActivity().getString(R.string.done), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					listener.onSelectionChanged(selected, unselected);
					dialog.dismiss();
				}
			});
		} else {
			noFriendsLayout.setVisibility(View.VISIBLE);
			friendslist.setVisibility(View.GONE);

			root.findViewById(R.id.friends_in_session_select_friends_tv).setVisibility(View.GONE);

			root.findViewById(R.id.friends_in_session_no_friends_search_friends).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent friendsActivity = new Intent(getActivity(), FriendsActivity.class);
					startActivity(friendsActivity);
					dismiss();
				}
			});
		}

		return builder.create();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Searches top-level fragments in order, and each one's child fragments; a later matching
		// child replaces an earlier match, and the loop stops at the next top-level fragment once
		// a listener is set.
		if (activity instanceof FragmentActivity) {
			List<Fragment> fragments = ((FragmentActivity) activity).getSupportFragmentManager().getFragments();

			if (fragments != null && !fragments.isEmpty()) {
				for (Fragment frag : fragments) {
					if (listener != null) {
						break;
					}
					if (frag instanceof SelectionListener) {
						listener = (SelectionListener) frag;
					}

					// Check child fragments
					FragmentManager childFragmentManager = frag.getChildFragmentManager();
					List<Fragment> children = childFragmentManager.getFragments();
					for (Fragment child : children) {
						if (child instanceof SelectionListener) {
							listener = (SelectionListener) child;
						}
					}
				}
			}
		}
		// Failing here, at attach time, stops the dialog before the done button could call a null
		// listener.
		if (listener == null) {
			throw new RuntimeException("Any active fragment must implementing OnUsersSelectedChange");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Tapping outside closes the dialog, and the window is asked to drop its title bar.
		this.getDialog().setCanceledOnTouchOutside(true);
		this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		return super.onCreateView(inflater, container, savedInstanceState);
	}
}
