/*
 * Lists games in a pull-to-refresh list whose adapter also handles the refresh gesture, with a
 * progress bar as the empty view. Tapping a game makes it the API's current game and opens the
 * lobby. onEmpty, the adapter's ListCallback hook, clears the list's views and shows the
 * lobby_empty text.
 */
package com.quanovex.mafia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quanovex.mafia.adapter.GameListAdapter;
import com.quanovex.mafia.api.ApiConfig;
import com.quanovex.mafia.api.MafiaApi;
import com.quanovex.mafia.api.model.GameModel;

public class GameListActivity extends Activity implements
		AdapterView.OnItemClickListener, GameListAdapter.ListCallback {

	PullToRefreshListView mListView;
	GameListAdapter mAdapter;
	private MafiaApi api;

	long mSelectedGameId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_game_list);
		
		api = ApiConfig.getApi(getApplicationContext());
		
		TextView title = (TextView) findViewById(R.id.title);
		// This reads the account name with no null check, so an account must already be set.
		title.setText(api.getAccount().getName());


		ProgressBar progress = (ProgressBar) findViewById(android.R.id.empty);

		mListView = (PullToRefreshListView) findViewById(android.R.id.list);
		// The Holo Light wrapper styles the cells; the ids name the cell layout and its name,
		// player-count and day-length views.
		mAdapter = new GameListAdapter(new ContextThemeWrapper(this,
				android.R.style.Theme_Holo_Light),
				R.layout.activity_game_list_cell, R.id.game_list_cell_name,
				R.id.game_list_cell_player_count,
				R.id.game_list_cell_day_length,
				this);
		mListView.setEmptyView(progress);
		mListView.setAdapter(mAdapter);
		// The adapter itself reloads the games when the list is pulled.
		mListView.setOnRefreshListener(mAdapter);
		mListView.setOnItemClickListener(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		GameModel selectedGame = (GameModel) parent.getItemAtPosition(position);
		mSelectedGameId = selectedGame.getId();
		// The lobby is started without extras; the chosen game reaches it through the API's
		// current game.
		api.setCurrentGame(selectedGame);
		startActivity(new Intent(this, LobbyActivity.class));
	}

	@Override
	public void onEmpty() {
		TextView emptyText = (TextView) findViewById(R.id.lobby_empty);
		mListView.removeAllViews();
		emptyText.setVisibility(View.VISIBLE);
	}

}
