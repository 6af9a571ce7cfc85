/*
 * Collects an email and password in a dialog that switches between a login form and a register
 * form, checks the input locally and then calls the API's email login, passing true from the
 * register form and false from the login form. A returned cookie is forwarded to the fragment
 * tagged LoginFragment.TAG, which onAttach looks up and treats as an AuthCallback; a failure
 * re-enables the button and shows an error. The views are found in onCreateView, and the click
 * listeners, created with the fragment, read them only when clicked.
 */
package cat.redwire.imok.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cat.redwire.imok.R;
import cat.redwire.imok.callbacks.AuthCallback;
import cat.redwire.imok.network.ApiClient;
import cat.redwire.imok.utils.FontLoader;

public class EmailLoginDialog extends DialogFragment {

	private View noAccountYetView;
	private View noNeedRegisterView;

	View loginHolder;
	View registerHolder;

	EditText registerEmailField;
	EditText registerPasswordField;
	EditText registerRepasswordField;
	private Button registerButton;

	EditText loginEmailField;
	EditText loginPasswordField;
	private Button loginButton;

	ApiClient api;
	/**
	 * Set in onAttach; both API callbacks hand the cookie to it, so a fragment with that tag must
	 * be present and implement AuthCallback.
	 */
	AuthCallback loginMethodFragment;

	private View.OnClickListener showRegisterListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) { // shows the register view, hides the
											// login view

			loginHolder.setVisibility(View.GONE);
			registerHolder.setVisibility(View.VISIBLE);
		}
	};
	private View.OnClickListener showLoginListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) { // shows the login view, hides the
											// register view

			registerHolder.setVisibility(View.GONE);
			loginHolder.setVisibility(View.VISIBLE);
		}
	};

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		return dialog;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// A found fragment that is not an AuthCallback makes this cast throw, and a missing one
		// leaves the field null.
		loginMethodFragment = (AuthCallback) ((FragmentActivity) activity).getSupportFragmentManager()
				.findFragmentByTag(LoginFragment.TAG);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated into the container directly; the font and listener setup below needs every id
		// it looks up to exist in this layout.
		View v = inflater.inflate(R.layout.dialog_email_login, container);

		api = ApiClient.getInstance();

		noAccountYetView = v.findViewById(R.id.dialog_email_login_no_account_yet);
		noNeedRegisterView = v.findViewById(R.id.dialog_email_login_no_need_register);

		loginHolder = v.findViewById(R.id.dialog_email_login_holder_login);
		registerHolder = v.findViewById(R.id.dialog_email_login_holder_register);

		registerEmailField = (EditText) v.findViewById(R.id.dialog_email_login_register_et_mail);
		registerPasswordField = (EditText) v.findViewById(R.id.dialog_email_login_register_et_pwd);
		registerRepasswordField = (EditText) v.findViewById(R.id.dialog_email_login_register_et_repwd);

		registerButton = (Button) v.findViewById(R.id.dialog_email_login_register_button);

		loginEmailField = (EditText) v.findViewById(R.id.dialog_email_login_login_et_email);
		loginPasswordField = (EditText) v.findViewById(R.id.dialog_email_login_login_et_pwd);

		loginButton = (Button) v.findViewById(R.id.dialog_email_login_login_button);

		// Set font
		loginEmailField.setTypeface(FontLoader.getRegularFont(getActivity()));
		loginPasswordField.setTypeface(FontLoader.getRegularFont(getActivity()));

		registerEmailField.setTypeface(FontLoader.getRegularFont(getActivity()));
		registerPasswordField.setTypeface(FontLoader.getRegularFont(getActivity()));
		registerRepasswordField.setTypeface(FontLoader.getRegularFont(getActivity()));

		loginButton.setTypeface(FontLoader.getRegularFont(getActivity()));
		registerButton.setTypeface(FontLoader.getRegularFont(getActivity()));

		// noNeedRegisterView switches to the login form and noAccountYetView to the register form.
		noNeedRegisterView.setOnClickListener(showLoginListener);
		noAccountYetView.setOnClickListener(showRegisterListener);

		loginButton.setOnClickListener(loginClickListener);
		registerButton.setOnClickListener(registerClickListener);
		return v;
	}

	private View.OnClickListener registerClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			String email = registerEmailField.getText().toString();
			String pwd = registerPasswordField.getText().toString();
			String repwd = registerRepasswordField.getText().toString();

			// An address passes if it is non-empty and holds an '@' anywhere, so "a@" passes and
			// "abc" does not; no further format check is made.
			if (email.isEmpty() || !email.contains("@")) {
				Toast.makeText(getActivity(), getActivity().getString(R.string.email_invalid), Toast.LENGTH_SHORT).show();
				return;
			}

			// The toast shows only when both fields are under six characters; when just one is
			// short the two differ and the match check below stops it, so reaching the API call
			// needs both equal and at least six long.
			if ((pwd.isEmpty() || pwd.length() < 6) && (repwd.isEmpty() || repwd.length() < 6)) {
				Toast.makeText(getActivity(), getActivity().getString(R.string.password_too_short), Toast.LENGTH_SHORT)
						.show();
				return;
			}

			if (!pwd.equals(repwd)) {
				Toast.makeText(getActivity(), getActivity().getString(R.string.both_passwords_not_match), Toast.LENGTH_SHORT)
						.show();
				return;
			}

			// The button stays disabled until a failure re-enables it, so repeated taps cannot
			// send overlapping requests; on success it is left disabled.
			v.setEnabled(false);
			api.loginEmail(getActivity(), email, pwd, true, new AuthCallback() {
				@Override
				public void onCookieReceived(String cookie) {

					loginMethodFragment.onCookieReceived(cookie);
				}

				@Override
				public void onFailure() {

					// Every failure on this path is reported as the address being in use.
					v.setEnabled(true);
					Toast.makeText(getActivity(), getActivity().getString(R.string.email_inuse), Toast.LENGTH_SHORT).show();

				}

				@Override
				public void onInvalidSession() {
				}

				@Override
				public void onValidSession() {
				}
			});
		}
	};
	private View.OnClickListener loginClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			String email = loginEmailField.getText().toString();
			String pwd = loginPasswordField.getText().toString();

			if (email.isEmpty() || !email.contains("@")) {
				Toast.makeText(getActivity(), getActivity().getString(R.string.email_invalid), Toast.LENGTH_SHORT).show();
				return;
			}

			// Six characters is the minimum: "12345" is rejected and "123456" accepted.
			if (pwd.isEmpty() || pwd.length() < 6) {
				Toast.makeText(getActivity(), getActivity().getString(R.string.password_too_short), Toast.LENGTH_SHORT)
						.show();
				return;
			}

			v.setEnabled(false);
			// The boolean, false here and true on the register path, is the only difference
			// between the two API calls.
			api.loginEmail(getActivity(), email, pwd, false, new AuthCallback() {
				@Override
				public void onCookieReceived(String cookie) {

					loginMethodFragment.onCookieReceived(cookie);
				}

				@Override
				public void onFailure() {

					Toast.makeText(getActivity(), getActivity().getString(R.string.email_or_pwd_incorrect), Toast.LENGTH_SHORT)
							.show();
					v.setEnabled(true);
				}

				// The session callbacks are left empty; this dialog only acts on a cookie or a
				// failure.
				@Override
				public void onInvalidSession() {
				}

				@Override
				public void onValidSession() {
				}
			});
		}
	};
}
