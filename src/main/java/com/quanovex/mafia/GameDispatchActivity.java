/*
 * A routing screen. It takes a game id from the launch intent, fetches that game, stores it as the
 * current game and opens the lobby or the game screen according to its state. A missing id, no
 * account, an unrecognised state or used-up retries send the user home with a cleared task. done
 * marks that a game screen was launched, so coming back here also goes home.
 */
package com.quanovex.mafia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quanovex.mafia.api.ApiConfig;
import com.quanovex.mafia.api.MafiaApi;
import com.quanovex.mafia.api.model.GameModel;
import com.quanovex.mafia.util.Constants;

public class GameDispatchActivity extends Activity implements
		Response.Listener<GameModel>, Response.ErrorListener {

	private MafiaApi api;
	private long gameID;
	/**
	 * Extra attempts allowed after the first request, so up to four requests are made in total.
	 */
	int retries = 3;
	private boolean done = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_dispatch);
		
		done = false;
		
		Intent startIntent = getIntent();

		// 0 is the default when the extra is absent, and it triggers abort.
		gameID = startIntent.getLongExtra(Constants.ARGUMENT_KEY, 0);

		if (gameID == 0)

		{
			abort();
		} else {

			api = ApiConfig.getApi(getApplicationContext());

			if (api.getAccount() == null) {
				abort();
			} else {
				// contact server to resolve game state
				GameModel.getGame(api, this, this, gameID);
			}
		}
	}

	/**
	 * Opens home as the root of a fresh task and closes this screen.
	 */
	private void abort() {
		Intent i = new Intent(this, HomeActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(i);
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// coming back after the game screen was launched returns home
		if(done){
			abort();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.game_dispatch, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		retry();
	}

	/**
	 * retries is checked before it is decremented, so with 3 the fourth failure shows the toast
	 * and goes home.
	 */
	private void retry() {
		if (retries > 0) {
			Log.i(getClass().getSimpleName(), "Retrying");
			GameModel.getGame(api, this, this, gameID);
			retries--;
		} else {
			Toast.makeText(this, "Could not connect to server.",
					Toast.LENGTH_LONG).show();
			abort();
		}
	}

	@Override
	public void onResponse(GameModel response) {
		if (!response.isValid()) {
			retry();
		} else {
			api.setCurrentGame(response);
			Intent i = null;

			// Complete and Matching games both open the lobby; only Playing opens the game screen.
			if (response.getState().equals("Complete")) {
				i = new Intent(this, LobbyActivity.class);
			} else if (response.getState().equals("Matching")) {
				i = new Intent(this, LobbyActivity.class);
			} else if (response.getState().equals("Playing")) {
				i = new Intent(this, GameActivity.class);
			}

			if (i != null) {
				// Set before launching, so the next onStart of this screen returns home.
				done = true;
				startActivity(i);
			} else {
				abort();
			}
		}
	}

	/**
	 * Puts the id under the same key that onCreate reads.
	 */
	public static Intent getLaunchIntent(Activity activity, long gameID) {
		Intent i = new Intent(activity, GameDispatchActivity.class);
		i.putExtra(Constants.ARGUMENT_KEY, gameID);
		return i;
	}
}
