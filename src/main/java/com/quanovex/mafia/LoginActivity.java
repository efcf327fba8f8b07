/*
 * Signs in or registers an account through the shared API object, then opens the home screen in a
 * fresh task. The submit button's label selects the mode. changeAction copies the tapped label
 * onto it and shows the confirmation and referrer fields only for account creation. Credentials
 * saved in this activity's preferences refill the fields and trigger an automatic login when the
 * launch intent has no extras. If extras are present there is no automatic login, and a loggedOut
 * key erases the saved pair. Both request kinds report through OnAuthenticate and OnError, and
 * each of them hides the progress bar.
 */
package com.quanovex.mafia;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quanovex.mafia.api.ApiConfig;
import com.quanovex.mafia.api.MafiaApi;
import com.quanovex.mafia.api.model.AccountModel;

public class LoginActivity extends Activity {

	private EditText mUsernameEditText;
	private EditText mPasswordEditText;
	private ProgressBar mProgress;

	private MafiaApi mApi;
	private Button referrer;
	// Referrer chosen when creating a new account
	private long referrerID;

	private static final String USERNAME_KEY = "com.quanovex.mafia.save_username";
	private static final String PASSWORD_KEY = "com.quanovex.mafia.save_password";

	/**
	 * loginAction reads the fields again into locals with the same names, so these hold only the
	 * values loaded at creation.
	 */
	private String username;
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mUsernameEditText = (EditText) findViewById(R.id.login_username);
		mPasswordEditText = (EditText) findViewById(R.id.login_password);
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		// empty when nothing was saved
		mUsernameEditText.setText(preferences.getString(USERNAME_KEY, ""));
		mPasswordEditText.setText(preferences.getString(PASSWORD_KEY, ""));
		username = mUsernameEditText.getText().toString();
		password = mPasswordEditText.getText().toString();
		mApi = ApiConfig.getApi(getApplicationContext());
		// Automatic handling needs both saved values to be non-empty.
		if (!username.equals("") && !password.equals("")) {
			Intent i = this.getIntent();
			Bundle extras = i.getExtras();
			if (extras != null) {
				if (extras.containsKey("loggedOut")) {
					clearLogin();
				}
			} else {
				loginAction();
			}
		}
		referrer = (Button) findViewById(R.id.login_referrer);
		referrer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(LoginActivity.this,
						ReferrerSelectionActivity.class);
				startActivityForResult(i, 0);

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, including cancel, clears the label and the id, so 0 stands for no
		// referrer.
		if (resultCode == RESULT_OK) {
			String referrerString = data.getStringExtra("Name");
			referrerString += " referred you.";
			referrer.setText(referrerString);
			referrerID = data.getLongExtra("Id", 0);

		} else {
			referrer.setText("");
			referrerID = 0;
		}

	}

	public void clearLogin() {
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		// commit writes synchronously before returning.
		preferences.edit().remove(USERNAME_KEY).remove(PASSWORD_KEY).commit();
	}

	public void login(View view) {
		loginAction();
	}

	public void loginAction() {
		String username = mUsernameEditText.getText().toString();
		String password = mPasswordEditText.getText().toString();
		String confirmPassword;
		confirmPassword = ((TextView) findViewById(R.id.login_password_confirmation))
				.getText().toString();
		mProgress = (ProgressBar) findViewById(R.id.login_progress);

		// The submit label picks the mode: the login text means sign in, and any other label means
		// register.
		if (TextUtils.equals((((TextView) findViewById(R.id.login_submit)))
				.getText().toString(), getResources()
				.getString(R.string.login_text))) {
			mProgress.setVisibility(View.VISIBLE);
			// Credentials are saved as soon as the request is sent, before the server answers, so
			// a failed login still stores them.
			AccountModel.fromCredentials(username, password).login(mApi,
					new OnAuthenticate(), new OnError());
			// save the username and password to the shared preferences
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			preferences.edit().putString(USERNAME_KEY, username)
					.putString(PASSWORD_KEY, password).commit();

		} else {
			// register

			mProgress.setVisibility(View.VISIBLE);
			// The confirmation field is checked only when registering; on a mismatch no request is
			// sent and the progress bar is hidden again.
			if (TextUtils.equals(password, confirmPassword)) {
				AccountModel.register(mApi, new OnAuthenticate(), new OnError(),
						username, password, referrerID);
			} else {
				Toast.makeText(LoginActivity.this, "Passwords don't match!",
						Toast.LENGTH_SHORT).show();
				mProgress.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * The tapped view's text becomes the submit label, and only the create-character text shows
	 * the confirmation and referrer fields.
	 */
	public void changeAction(View view) {
		Button text = (Button) findViewById(R.id.login_submit);
		text.setText(((TextView) view).getText());

		((EditText) findViewById(R.id.login_password_confirmation))
				.setVisibility(TextUtils.equals(((TextView) view).getText(),
						getString(R.string.login_create_character)) ? View.VISIBLE
						: View.GONE);
		((Button) findViewById(R.id.login_referrer))
				.setVisibility(TextUtils.equals(((TextView) view).getText(),
						getString(R.string.login_create_character)) ? View.VISIBLE
						: View.GONE);
	}

	class OnAuthenticate implements Response.Listener<AccountModel> {

		@Override
		public void onResponse(AccountModel pResponse) {
			if (pResponse.isValid()) {
				// The account must be set before leaving, since other screens check getAccount.
				// CLEAR_TASK with NEW_TASK makes home the only activity, so back does not return
				// here.
				mApi.setAccount(pResponse);
				Intent intent = new Intent(LoginActivity.this,
						HomeActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} else {
				Toast.makeText(LoginActivity.this, pResponse.getErrorMessage(),
						Toast.LENGTH_LONG).show();
			}
			// Runs for valid and invalid responses alike.
			mProgress.setVisibility(View.INVISIBLE);
		}
	}

	class OnError implements Response.ErrorListener {

		@Override
		public void onErrorResponse(VolleyError pError) {
			Toast.makeText(LoginActivity.this, pError.getMessage(),
					Toast.LENGTH_LONG).show();
			mProgress.setVisibility(View.INVISIBLE);
		}
	}
}
