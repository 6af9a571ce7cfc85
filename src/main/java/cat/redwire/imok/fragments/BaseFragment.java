package cat.redwire.imok.fragments;

import android.app.Activity;
import android.support.v4.app.Fragment;

import cat.redwire.imok.network.ApiClient;
import cat.redwire.imok.utils.SessionManager;
import cat.redwire.imok.utils.SessionPrefs;

public class BaseFragment extends Fragment {

	protected SessionManager dataManager;
	protected ApiClient api;
	protected SessionPrefs sessionPrefs;

	/**
	 * The shared instances are set on attach, so subclasses can use dataManager, sessionPrefs and api
	 * from onAttach onward, not earlier.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.dataManager = SessionManager.getInstance();
		sessionPrefs = SessionPrefs.getInstance(activity);

		this.api = ApiClient.getInstance();
	}
}
