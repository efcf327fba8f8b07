/*
 * Shows a target player's friends, with one action button per row. The target id comes from the
 * intent or from saved state. With the invite extra, the button invites that player to the current
 * game and the add view is hidden; otherwise it toggles friendship. onStart loads the list into
 * the adapter and, in a second request, the friend count. Invite replies arrive in onResponse,
 * which reloads the current game so the rows can redraw.
 */
package com.quanovex.mafia;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quanovex.mafia.adapter.PlayerAdapter;
import com.quanovex.mafia.api.ApiConfig;
import com.quanovex.mafia.api.MafiaApi;
import com.quanovex.mafia.api.model.AccountModel;
import com.quanovex.mafia.api.model.GameModel;
import com.quanovex.mafia.api.model.SuccessModel;
import com.quanovex.mafia.util.Constants;

public class FriendListActivity extends ListActivity implements
		Response.Listener<SuccessModel>, Response.ErrorListener {

	private PlayerAdapter mAdapter;
	private MafiaApi mApi;
	/**
	 * Saved in onSaveInstanceState so a recreated activity keeps showing the same player's
	 * friends.
	 */
	private long mTargetId;
	private int numFriends;
	TextView friendCount = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_list);

		if (savedInstanceState == null) {
			// On first creation the intent must carry extras holding PLAYER_KEY.
			mTargetId = getIntent().getExtras().getLong(Constants.PLAYER_KEY);
		} else {
			mTargetId = savedInstanceState.getLong(Constants.PLAYER_KEY);
		}

		if (getIntent().hasExtra(Constants.INVITE_KEY)) {
			View v = findViewById(R.id.add);
			mAdapter = new PlayerAdapter(this, R.drawable.ic_invite,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The tag is a player id whose sign carries state; after an invite it
							// becomes 0, so further clicks send nothing.
							Long tag = (Long) v.getTag(); // positive if not
															// already invited
							if (tag > 0) {
								GameModel.invite(mApi, FriendListActivity.this,
										FriendListActivity.this,
										mApi.getCurrentGame().getId(), tag);
								ImageButton button = (ImageButton) v;
								button.setImageResource(R.drawable.ic_invited);
								v.setTag(0L);
							}
						}
					});
			// In invite mode the add view is hidden.
			v.setVisibility(View.GONE);
		} else {
			mAdapter = new PlayerAdapter(this, R.drawable.ic_add_friend,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The sign flips on each click: tag 42 sends addFriend(42) and becomes
							// -42, and the next click sends removeFriend(42) and restores 42; tag
							// 0 sends nothing.
							Long tag = (Long) v.getTag(); // positive if not
															// already friend,
															// negative otherwise
							ImageButton button = (ImageButton) v;
							if (tag > 0) {
								mApi.getAccount().addFriend(mApi, null,
										FriendListActivity.this, tag);
								button.setImageResource(R.drawable.ic_already_friends);
							} else if (tag < 0) {
								mApi.getAccount().removeFriend(mApi,
										Math.abs(tag), null,
										FriendListActivity.this);
								button.setImageResource(R.drawable.ic_add_friend);
							}
							v.setTag(tag * -1);
						}
					});
		}

		friendCount = (TextView) findViewById(R.id.friend_list_count);

		// The adapter stays empty until the friends request in onStart answers.
		setListAdapter(mAdapter);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putLong(Constants.PLAYER_KEY, mTargetId);
		super.onSaveInstanceState(outState);
	}

	public void StartSearch(View v) {
		// switch to search menu
		Intent intent = new Intent(getApplicationContext(), SearchActivity.class);
		startActivity(intent);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		mApi = ApiConfig.getApi(getApplicationContext());
		if (mApi.getAccount() == null) {
			Intent intent = new Intent(getApplicationContext(),
					LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else {
			// The adapter contents are replaced only on a valid reply; request errors become a
			// toast through this activity.
			mApi.getAccount().getFriends(mApi,
					new Response.Listener<AccountModel.AccountListModel>() {

						@Override
						public void onResponse(AccountModel.AccountListModel response) {
							if (response.isValid()) {
								mAdapter.clear();
								mAdapter.addAll(response.getAccounts());
							}
						}
					}, this, mTargetId);
			// A separate friends request that runs alongside the one above and only updates the
			// count.
			getFriendCount();

		}
	}

	public void addFriend(View view) {
		onSearchRequested();
	}

	public void getFriendCount() {
		mApi.getAccount().getFriends(mApi,
				new Response.Listener<AccountModel.AccountListModel>() {

					@Override
					public void onResponse(AccountModel.AccountListModel response) {
						// The count text changes only when the reply is valid and non-empty, so an
						// empty result leaves the previous text in place; errors are not reported
						// because the error listener is null.
						if (response.isValid()
								&& response.getUserFriends().size() > 0) {
							numFriends = response.getAccounts().size();
							friendCount.setText(Integer.toString(numFriends));
						}
					}
				}, null, mTargetId);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		Toast.makeText(FriendListActivity.this, error.toString(),
				Toast.LENGTH_LONG).show();
	}

	@Override
	public void onResponse(SuccessModel response) {
		// Only a valid and successful reply triggers the game reload.
		if (response.isValid()) {
			if (response.isSuccessful()) {
				// reload the current game so the adapter reflects the change
				class ReloadListener implements Response.Listener<GameModel>,
						Response.ErrorListener {

					/**
					 * Errors from the reload are ignored.
					 */
					@Override
					public void onErrorResponse(VolleyError error) {
					}

					@Override
					public void onResponse(GameModel response) {
						Log.d("game", "hello");
						if (!response.isValid()) return;
						// The fresh game replaces the current one before the rows are redrawn.
						mApi.setCurrentGame(response);
						mAdapter.notifyDataSetChanged();
					}
				}

				ReloadListener listener = new ReloadListener();
				GameModel.getGame(mApi, listener, listener, mApi.getCurrentGame()
						.getId());
			}
		}
	}
}
