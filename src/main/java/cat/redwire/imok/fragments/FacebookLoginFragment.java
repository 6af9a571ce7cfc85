/*
 * Base fragment that forwards its lifecycle calls to the Facebook SDK's UiLifecycleHelper and
 * turns an opened session into a call to the subclass's onFacebookLogin with the session's access
 * token and "facebook". Session changes reach onSessionStateChanged both through the helper's
 * status callback and from onResume.
 */
package cat.redwire.imok.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;

public abstract class FacebookLoginFragment extends Fragment {

	protected UiLifecycleHelper facebookHelper;

	private Session.StatusCallback statusCallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChanged(session, state, exception);
		}
	};

	abstract void onFacebookLogin(final String fbToken, final String socialNetwork);

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		facebookHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The helper is created here, so every later lifecycle forward depends on onCreate having
		// run first.
		facebookHelper = new UiLifecycleHelper(getActivity(), statusCallback);

		facebookHelper.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		facebookHelper.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		facebookHelper.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		Session session = Session.getActiveSession();
		// An already opened or closed active session is reported on resume, before the helper
		// resumes; only an opened state leads to a login call.
		if (session != null && (session.isOpened() || session.isClosed())) {
			onSessionStateChanged(session, session.getState(), null);
		}
		facebookHelper.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		facebookHelper.onSaveInstanceState(outState);
	}

	void onSessionStateChanged(Session session, SessionState state, Exception exception) {

		if (state.isOpened()) {
			onFacebookLogin(session.getAccessToken(), "facebook");

		}
	}
}
