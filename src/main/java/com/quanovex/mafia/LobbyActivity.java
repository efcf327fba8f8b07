/*
 * Shows the lobby for the game stored as the current game in the shared API object: its players,
 * archetype icons, size, day length and a join or leave button. onStart chooses between two views.
 * A finished game gets a view that toggles between players and logs. Any other game gets a lobby
 * with friend buttons, plus a start button for the owner. onStart then requests the game. Every
 * game fetch, whether from onStart, a swipe refresh or a gamejoin push broadcast, ends in
 * onResponse, which stores the game and rebuilds the list and controls. The push receiver is
 * registered only between onResume and onPause.
 */
package com.quanovex.mafia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quanovex.mafia.adapter.LogAdapter;
import com.quanovex.mafia.adapter.PlayerAdapter;
import com.quanovex.mafia.api.ApiConfig;
import com.quanovex.mafia.api.MafiaApi;
import com.quanovex.mafia.api.model.GameModel;
import com.quanovex.mafia.api.model.SuccessModel;
import com.quanovex.mafia.api.model.Wallet;
import com.quanovex.mafia.util.ArchetypeLoader;
import com.quanovex.mafia.util.Constants;
import com.quanovex.mafia.view.CustomSwipeRefreshLayout;

/**
 * The activity is the success and error listener for every getGame call, so all refreshes share
 * onResponse and onErrorResponse.
 */
public class LobbyActivity extends Activity implements Response.Listener<GameModel>, Response.ErrorListener {
	public static final String GAME_ID = "game id";

	/**
	 * Created in onStart, not onCreate, so onResponse depends on onStart having run; it backs the
	 * list in both lobby and finished modes.
	 */
	private PlayerAdapter mAdapter;
	private LogAdapter mLogAdapter;
	private MafiaApi mApi;
	private CustomSwipeRefreshLayout mRefreshLayout;
	private ListView mListView;
	/**
	 * Assigned only when the account owns an unfinished game; it stays null otherwise, which
	 * onResponse checks before showing it.
	 */
	private Button mStart;

	/**
	 * Assigned when the role footer is built; WalletListener reveals it and checks for null
	 * because the wallet answer can arrive without a footer.
	 */
	private ImageButton perferredRoleButton;
	/**
	 * Last valid wallet response, also stored on the API object.
	 */
	private Wallet wallet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lobby);

		mRefreshLayout = (CustomSwipeRefreshLayout) findViewById(R.id.refresh);
		mListView = (ListView) findViewById(android.R.id.list);
		ProgressBar progress = (ProgressBar) findViewById(android.R.id.empty);
		// A swipe re-fetches the current game, reading mApi at swipe time, so it relies on onStart
		// having set it.
		mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				GameModel.getGame(mApi, LobbyActivity.this, LobbyActivity.this, mApi.getCurrentGame().getId());
			}
		});
		mRefreshLayout.setColorScheme(android.R.color.white, android.R.color.black, android.R.color.darker_gray, android.R.color.transparent);
		mRefreshLayout.setListView(mListView);
		// The progress bar serves as the empty view, so it spins until the adapter has rows.
		mListView.setEmptyView(progress);

	}

	@Override
	protected void onStart() {
		super.onStart();
		// The API object is fetched again on each start; without an account the user is sent to
		// login and nothing else is set up.
		mApi = ApiConfig.getApi(getApplicationContext());
		if (mApi == null || mApi.getAccount() == null) {
			Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} else {
			if(mApi.getCurrentGame().getState().equals("Complete")) { //if the game is completed show end of game info instead
				// The finished view starts from getParticipants, but the fetch at the end of
				// onStart runs in this mode too, and onResponse then replaces the rows with
				// getPlayers.
				mAdapter = new PlayerAdapter(this, mApi.getCurrentGame().getParticipants());
				mLogAdapter = new LogAdapter(this);
				View lobbyButtons = findViewById(R.id.lobby_action);
				View scrollView = findViewById(R.id.scroll_view);
				Button logs = (Button) findViewById(R.id.lobby_logs);
				scrollView.setVisibility(View.GONE);
				lobbyButtons.setVisibility(View.GONE);
				logs.setVisibility(View.VISIBLE);
				// The button's own label records which list is showing: the view-logs label means
				// players are shown, so a tap swaps to the log adapter and flips the label.
				logs.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						String title = ((TextView)view).getText().toString();
						if(title.equals(getString(R.string.view_logs))) {
							mListView.setAdapter(mLogAdapter);
							((TextView)view).setText(R.string.lobby_view_players);
						}
						else {
							mListView.setAdapter(mAdapter);
							((TextView)view).setText(R.string.view_logs);
						}
					}
				});
			} 
			else {
				mAdapter = new PlayerAdapter(this, R.drawable.ic_add_friend, new View.OnClickListener() {
					@Override
					public void onClick(View pView) {
						// positive tag: not yet a friend, negative tag: already a friend
						Long id = (Long) pView.getTag();
						ImageButton pictureButton = (ImageButton) pView;
						// A zero tag matches neither branch, so nothing is sent, and the negation
						// below leaves it at zero.
						if (id > 0) {
							mApi.getAccount().addFriend(mApi, null, LobbyActivity.this, id);
							// change image
							pictureButton.setImageResource(R.drawable.ic_already_friends);
						} else if (id < 0) {
							mApi.getAccount().removeFriend(mApi, Math.abs(id), null, LobbyActivity.this);
							pictureButton.setImageResource(R.drawable.ic_add_friend);
						}
						// Flipping the sign makes the next tap undo this one: tag 42 adds friend
						// 42 and becomes -42, whose tap removes 42.
						pView.setTag(id * -1);
					}
				});
				// Only the owner gets a start button; here it appears only when the game is full,
				// for example 8 of 8 players.
				if(mApi.getAccount().getId() == mApi.getCurrentGame().getOwner()) {
					mStart = (Button) findViewById(R.id.start);
					if (mApi.getCurrentGame().getPlayerCount() == mApi.getCurrentGame().getMaxPlayers()) {
						mStart.setVisibility(View.VISIBLE);
						mStart.setEnabled(true);
					}
					mStart.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View pView) {
							// The game screen opens only when the server reports success; request
							// errors go to this activity's onErrorResponse, which shows a toast.
							GameModel.startGame(mApi, new Response.Listener<SuccessModel>() {
								@Override
								public void onResponse(SuccessModel response) {
									if(response.isSuccessful()) {
										startActivity(new Intent(LobbyActivity.this,GameActivity.class));
									}
								}
							}, LobbyActivity.this, mApi.getCurrentGame().getId());
						}
					});
				}
			}
			// Attaching the adapter and fetching here means every return to the screen reloads the
			// game.
			mListView.setAdapter(mAdapter);
			GameModel.getGame(mApi, LobbyActivity.this, LobbyActivity.this, mApi.getCurrentGame().getId());
		}
	}

	//Google Cloud Messaging catching

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			//Bundle is what the message sent is
			Bundle notification = intent.getExtras();
			String type = notification.getString("type");
			String id = notification.getString("game");

			// A missing or empty type is ignored, but the broadcast is still aborted below.
			if(type != null && !"".equals(type)) {
				if(type.equalsIgnoreCase("gamestart")){

					// Long.parseLong needs the game extra to be a decimal number; it throws
					// otherwise.
					Intent i = GameDispatchActivity.getLaunchIntent(LobbyActivity.this, Long.parseLong(id));
					startActivity(i);

				} 
				else if(type.equalsIgnoreCase("gamejoin")) {//This is when someone joins the game

					// A join only triggers a re-fetch; the new player list arrives through
					// onResponse.
					GameModel.getGame(mApi,LobbyActivity.this, LobbyActivity.this, mApi.getCurrentGame().getId());
					
				} 
			}
			// For an ordered broadcast this stops later receivers from getting the message, so the
			// lobby consumes it while in front.
			abortBroadcast();
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Registration here must stay paired with the removal in onPause, because
		// unregisterReceiver throws for a receiver that is not registered.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.google.android.c2dm.intent.RECEIVE");
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onPause() {
		super.onPause();

		unregisterReceiver(receiver);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// Shared by every game fetch and by startGame, so it always stops the refresh spinner.
		mRefreshLayout.setRefreshing(false);
		Toast.makeText(this, error.toString(), Toast.LENGTH_LONG).show();
	}

	@Override
	public void onResponse(GameModel response) {
		// An invalid model carries a server error message; that branch only stops the spinner and
		// shows the message.
		if (response.isValid()) {
			if (mRefreshLayout.isRefreshing()) {
				mRefreshLayout.setRefreshing(false);
			}
			// Storing the response makes it the game that every later getCurrentGame call reads.
			mApi.setCurrentGame(response);
			//Adding players to listView for adapter.
			mAdapter.clear();
			// Clearing first keeps refreshes from duplicating rows.
			mAdapter.addAll(response.getPlayers());
			loadArchetypeIcons();
			// Unlike onStart, this shows the button from 6 players even if the game is not full,
			// so 6 of 10 players shows it here.
			if (mStart != null && mApi.getCurrentGame().getPlayerCount()>= 6) {
				mStart.setVisibility(View.VISIBLE);
				mStart.setEnabled(true);
			}

			// Example: 5 players of a maximum of 10 with a 7200-second day gives "5 / 10 <count
			// label>  |  2 hour <day label>".
			String gameCount = String.format("%d / %d %s  |  %s %s", mAdapter.getCount(), response.getMaxPlayers(),
					getString(R.string.lobby_count), getGameTime(response.getDayLength()),
					getString(R.string.lobby_day));
			TextView countText = (TextView) findViewById(R.id.lobby_game_details);
			countText.setText(gameCount);

			TextView nameText = (TextView) findViewById(R.id.lobby_game_name);
			nameText.setText(response.getName());

			// The button is re-wired on every response, replacing its previous listener.
			final Button button = (Button) findViewById(R.id.lobby_action);
			//Check to see if user is already in the game
			if (response.getPlayers().contains(mApi.getAccount())) {
				//If the user is already in change Button text to Leave
				button.setText(R.string.game_detail_leave);
				//When clicked leave the game
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						confirmLeave();
					}
				});

				//If the player is in the game still waiting for a match the user is able to invite other players.
				if(mApi.getCurrentGame().getState().equals("Matching") && mListView.getFooterViewsCount() == 0) {
					//Creating Invite Button
					ImageButton imageButton = new ImageButton(this);
					// Resource 0 removes the default button background so only the icon shows.
					imageButton.setBackgroundResource(0);
					imageButton.setImageResource(R.drawable.ic_invite);
					imageButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent i = new Intent(LobbyActivity.this, FriendListActivity.class);
							Bundle b = new Bundle();
							b.putLong(Constants.PLAYER_KEY, mApi.getAccount().getId());
							i.putExtra(Constants.INVITE_KEY, true);
							i.putExtras(b);
							startActivity(i);
						}
					});
					
					//Role button that takes the user to the role selection screen
					View roleButtonView = getLayoutInflater().inflate(R.layout.role_button, null);
					perferredRoleButton = (ImageButton) roleButtonView.findViewById(R.id.select_role);
					perferredRoleButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent i = new Intent(LobbyActivity.this, PerferredRoleActivity.class);
							startActivity(i);
							
						}
					});
					// Hidden until WalletListener finds tokens or an earlier role choice.
					perferredRoleButton.setVisibility(View.INVISIBLE);
					// The footer count check above stops these two footers from being added again
					// on later refreshes.
					mListView.addFooterView(imageButton);
					mListView.addFooterView(roleButtonView);
					
					//for getting archetype tokens
					WalletListener walletListener = new WalletListener();
					// One listener object serves as both the success and the error callback.
					Wallet.get(mApi, walletListener, walletListener);
				}
			} else {//If user is not in the game then let the user join

				button.setText(R.string.game_detail_join);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						// Once the join is sent the button reads Leave, and then it leaves the game.
						if (TextUtils.equals(((TextView) v).getText(), getString(R.string.game_detail_leave))) {
							confirmLeave();
							return;
						}

						// After this call is sent, the label switches to leave at once. Each
						// failure path below sets it back to join. A second tap before the answer
						// arrives opens the leave dialog.
						GameModel.joinGame(mApi, new Response.Listener<SuccessModel>() {
							@Override
							public void onResponse(SuccessModel response) {
								if (response.isValid()) {
									if (response.isSuccessful()) {
										// Adding the account locally updates the list at once; the
										// re-fetch then replaces the rows with the server's list.
										mAdapter.add(mApi.getAccount());
										mAdapter.notifyDataSetChanged();
										GameModel.getGame(mApi, LobbyActivity.this, LobbyActivity.this, mApi.getCurrentGame().getId());

										Toast.makeText(LobbyActivity.this, "Joined " + mApi.getCurrentGame().getName(), Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(LobbyActivity.this, "Couldn't join for some reason.", Toast.LENGTH_SHORT).show();
										((TextView)v).setText(R.string.game_detail_join);
									}
								} else {
									Toast.makeText(LobbyActivity.this, response.getErrorMessage(), Toast.LENGTH_LONG).show();
									((TextView)v).setText(R.string.game_detail_join);
								}
							}

						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError pError) {
								Toast.makeText(LobbyActivity.this, pError.toString(), Toast.LENGTH_LONG).show();
								((TextView)v).setText(R.string.game_detail_join);
							}
						}, mApi.getCurrentGame().getId());
						((TextView)v).setText(R.string.game_detail_leave);
					}
				});
			}
		} else {
			mRefreshLayout.setRefreshing(false);
			Toast.makeText(this, response.getErrorMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Under 3600 seconds the length is given in whole minutes, otherwise in whole hours,
	 * truncated. For example, 5400 gives "1 hour" and 900 gives "15 minute"; no plural is added.
	 */
	private String getGameTime(int pDayLength) {
		String timeDenomination;
		int timeValue;
		if (pDayLength < 3600) {
			timeDenomination = "minute";
		} else {
			timeDenomination = "hour";
		}
		if (pDayLength < 3600) {
			timeValue = pDayLength / 60;
		} else {
			timeValue = pDayLength / 3600;
		}
		return timeValue + " " + timeDenomination;
	}

	private void loadArchetypeIcons() {
		ViewGroup list = (ViewGroup) findViewById(R.id.lobby_archetype_list);
		// Icons are built only when the row is empty, so those from the first response stay even
		// if later responses differ.
		if (list.getChildCount() <= 0) {
			for (int i : mApi.getCurrentGame().getArchetypeList()) {
				ImageView archImage = new ImageView(this);
				// Each int is an index into the Archetype enum's declared order.
				archImage.setImageBitmap(ArchetypeLoader.loadIcon(getResources(), Constants.Archetype.values()[i].getImage(), Constants.SIZE_SMALL, Constants.SIZE_SMALL, 0));
				archImage.setPadding(4, 0, 4, 0);
				list.addView(archImage);
			}
		}
	}
	
	private void confirmLeave() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Owners see a different warning text; the leave request itself is the same.
		boolean owner = (mApi.getAccount().getId() == mApi.getCurrentGame().getOwner());
		builder.setMessage(owner ? R.string.dialog_leave_game_owner : R.string.dialog_leave_game);
		builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface pDialog, int which) {
				mApi.getCurrentGame().leave(mApi, new Response.Listener<SuccessModel>() {
					@Override
					public void onResponse(SuccessModel response) {
						if (response.isValid()) {
							if (response.isSuccessful()) {
								Toast.makeText(LobbyActivity.this, "Left game " + mApi.getCurrentGame().getName(), Toast.LENGTH_SHORT).show();
								// Clearing the current game before finishing leaves no game set in
								// the API object.
								mApi.setCurrentGame(null);
								finish();
							} else {
								Toast.makeText(LobbyActivity.this, "Unable to leave for some reason.", Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(LobbyActivity.this, response.getErrorMessage(), Toast.LENGTH_LONG).show();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError pError) {
						Toast.makeText(LobbyActivity.this, pError.toString(), Toast.LENGTH_LONG).show();
					}
				});
			}
		});
		// A null listener means No just dismisses the dialog.
		builder.setNegativeButton(android.R.string.no, null);
		builder.create().show();
	}

	class WalletListener implements Response.Listener<Wallet>, Response.ErrorListener {

		@Override
		public void onErrorResponse(VolleyError pError) {
			// wallet errors are ignored
		}

		@Override
		public void onResponse(Wallet response) {

			if(response.isValid()) {
				//Sets the API account wallet
				mApi.setWallet(response);
				// Kept on the activity as well as on the API object.
				wallet = response;

				//A player should then be able to change his/her perferred archetype if they have tokens or if they already have in the past selected a role. 
				if((mApi.getWallet().getRoleChanceTokens() > 0 || mApi.getCurrentGame().getPreferredRole() != -1) && perferredRoleButton != null) {
					perferredRoleButton.setVisibility(View.VISIBLE);
				}
			}
		}
	}

}
