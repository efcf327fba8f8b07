/*
 * Builds the signed-in player's home screen. When no account exists, onStart opens the login
 * screen. Otherwise it sends three server requests: the player's games and invites, the completed
 * games, and the wallet. Their listeners share a counter and the list fields, and the listener
 * that completes the count draws the game cells and menu. Cell clicks return through the
 * HomeGameCell listener methods, which swap the row between current, completed and invited views
 * or start other activities. GCM registration starts in onCreate, and the token it reports is
 * posted to a push server.
 */
package com.quanovex.mafia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quanovex.mafia.api.ApiConfig;
import com.quanovex.mafia.api.MafiaApi;
import com.quanovex.mafia.api.model.AccountModel;
import com.quanovex.mafia.api.model.GameModel;
import com.quanovex.mafia.api.model.ProductID;
import com.quanovex.mafia.api.model.Wallet;
import com.quanovex.mafia.gcm.GCMHelper;
import com.quanovex.mafia.util.AvatarFactory;
import com.quanovex.mafia.util.Constants;
import com.quanovex.mafia.view.HomeGameCell;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A class representing the current user's home page, which contains 
 * information such as current game, game invites, etc.
 */
public class HomeActivity extends Activity implements HomeGameCell.OnCellClickListener, GCMHelper.GCMStateListener, Response.ErrorListener, Response.Listener<String> {

	/**
	 * Number of listeners that must report a valid response before the screen is drawn:
	 * MyGameListener, CompleteGameListener and WalletListener.
	 */
	private static final int REQUEST_TOTAL = 3;
	/**
	 * Counts valid responses since the last onStart; being static, it is shared by every instance
	 * of this activity. For example, if the wallet arrives first, then completed games, then my
	 * games, the count goes 1, 2, 3 and the games listener draws the screen.
	 */
	private static int mRequestsMade;
	
	private MafiaApi mApi;
	
	/**
	 * Filled by the listeners so that goBack, viewCompletedGames and viewInvitedGames can redraw
	 * without asking the server again; each may be null until its response arrives.
	 */
	private List<GameModel> mCurrent;
	private List<GameModel> mComplete;
	private List<GameModel> mInvited;
	
	/**
	 * Row of cells inside mScroll; every cell added or animated out lives here.
	 */
	private ViewGroup mContent;
	private HorizontalScrollView mScroll;
	
	private TextView mTitle;
	
	/**
	 * Null until WalletListener receives a valid wallet; loadMenu shows the create game cell only
	 * when unlock_create_game is unlocked in it.
	 */
	private Wallet mWallet;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_home);
		mTitle = (TextView) this.findViewById(R.id.game_list_title);
		// Registration results come back through onDeviceNotSupported, onError and onToken.
		new GCMHelper("YOUR_GCM_SENDER_ID", this, this).onCreate();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The API and views are fetched here rather than in onCreate, and the whole screen is
		// rebuilt on every start.
		mApi = ApiConfig.getApi(this.getApplicationContext());
		mContent = (ViewGroup) this.findViewById(R.id.home_content);
		mScroll = (HorizontalScrollView) this.findViewById(R.id.scroll);
		
		ImageButton button = (ImageButton) this.findViewById(R.id.home_avatar);
		TextView username = (TextView) this.findViewById(R.id.home_name);
		
		// Without an account the login activity is opened with NEW_TASK and CLEAR_TOP, and no
		// requests are sent.
		if (mApi.getAccount() == null) {
			this.startActivity(new Intent(this.getApplicationContext(), LoginActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
							Intent.FLAG_ACTIVITY_CLEAR_TOP));
		}
		else {
			/* Set user information */
			username.setText(mApi.getAccount().toString());
			AvatarFactory.createBitmap(button, this, mApi.getAccount().getImageComponents(), Constants.SIZE_NORMAL, Constants.SIZE_NORMAL, false);
			
			/* Generate menu */
			mTitle.setText("current games");
			this.findViewById(android.R.id.progress).setVisibility(View.VISIBLE);
			// Reset before the three requests so that counts from an earlier start cannot trigger
			// an early draw.
			mRequestsMade = 0;
			mApi.getAccount().getMyGames(mApi, new MyGameListener(), this);
			GameModel.getCompletedGames(mApi, new CompleteGameListener(), this, null);
			Wallet.get(mApi, new WalletListener(), this);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// Removing the cells here keeps the rebuild in onStart from adding a second copy of them.
		ViewGroup content = (ViewGroup) this.findViewById(R.id.home_content);
		if (content.getChildCount() > 0) content.removeAllViews();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the one viewTutorial uses, and only a RESULT_OK return stores the
		// flag. The tutorial cell is hidden by the key being present, not by its value.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			/* Signal that the user has viewed the tutorial. */
			this.getPreferences(Context.MODE_PRIVATE).edit().putBoolean("tutorial", true).commit();
		}
	}

	/**
	 * Generates the main menu.
	 * @param current - true if generating the main menu, false if generating a submenu
	 */
	private void loadMenu(boolean current) {
		/* Generate the main menu */
		if (current) {
			/* Show completed games */
			if (mComplete != null && !mComplete.isEmpty()) {
				// The completed and invited cells are added only when their list has entries, and
				// the join cell is always added, so the main menu holds one to four cells after
				// the games.
				HomeGameCell completedGames = new HomeGameCell(this, mContent, HomeGameCell.CellType.COMPLETED_GAME);
				mContent.addView(completedGames.getView());
			}
			
			/* Show game invites */
			if (mInvited != null && !mInvited.isEmpty()) {
				HomeGameCell invitedGames = new HomeGameCell(this, mContent, HomeGameCell.CellType.INVITED);
				mContent.addView(invitedGames.getView());
			}
			
			/* Show the create game option if unlocked */
			if (mWallet != null && mWallet.isUnlocked(ProductID.unlock_create_game)) {
				HomeGameCell createGame = new HomeGameCell(this, mContent, HomeGameCell.CellType.CREATE_GAME);
				mContent.addView(createGame.getView());
			}
			
			/* Show the join game option */
			HomeGameCell joinGame = new HomeGameCell(this, mContent, HomeGameCell.CellType.JOIN_GAME);
			mContent.addView(joinGame.getView());
		}
		
		/* Generate the submenu */
		else {
			/* Show a back button */
			HomeGameCell back = new HomeGameCell(this, mContent, HomeGameCell.CellType.BACK);
			// In a submenu the back cell leads the row because callers add it before the games.
			mContent.addView(back.getView());
		}
	}
	
	/**
	 * Generates a list of game cells for the given games, optionally preceded by the tutorial cell.
	 */
	private void loadGames(List<GameModel> games, boolean showTutorial) {
		// Callers pass true only when no tutorial preference has been stored yet.
		if (showTutorial) {
			HomeGameCell gameCell = new HomeGameCell(this, mContent, HomeGameCell.CellType.TUTORIAL);
			mContent.addView(gameCell.getView());
		}
		
		// A null list, as when its response has not arrived, adds no game cells.
		if (games != null) {
			for (GameModel game : games) {
				HomeGameCell gameCell = new HomeGameCell(this, mContent, game);
				mContent.addView(gameCell.getView());
			}
		}
	}
	
	private void swipeAndClear() {
		// Each existing child gets its own slide-out animation and is removed only when that
		// animation ends. The removal uses the captured view, so cells the caller adds in the
		// meantime stay. Callers must therefore run this before adding new cells, or the new ones
		// would be swiped out too.
		for (int i = 0; i < mContent.getChildCount(); i++) {
			final View view = mContent.getChildAt(i);
			Animation slideOut = AnimationUtils.loadAnimation(this, R.anim.slide_out);
			slideOut.setAnimationListener(new Animation.AnimationListener() {
	
				@Override
				public void onAnimationStart(Animation animation) {
				}
	
				@Override
				public void onAnimationEnd(Animation animation) {
					mContent.removeView(view);
					// Returns the row to its start so the newly added cells are in view.
					mScroll.setScrollX(0);
				}
	
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
			});
			view.startAnimation(slideOut);
		}
	}
	
	public void viewProfile(View v) {
		Bundle bundle = new Bundle();
		Intent intent = new Intent(this, ProfileActivity.class);
		// Opens the profile of the signed-in account, so an account must exist when this is
		// tapped.
		bundle.putLong(Constants.PLAYER_KEY, mApi.getAccount().getId());
		intent.putExtras(bundle);
		this.startActivity(intent);
	}

	@Override
	public void launchGame(long gameId) {
		this.startActivity(GameDispatchActivity.getLaunchIntent(this, gameId));
	}
	
	@Override
	public void createGame() {
		this.startActivity(new Intent(this, CreateGameActivity.class));
	}
	

	@Override
	public void joinGame() {
		this.startActivity(new Intent(this, GameListActivity.class));
	}

	@Override
	public void goBack() {
		mTitle.setText("current games");
		this.swipeAndClear();
		// Games are added before the menu, so the current games lead the row and the menu cells
		// follow.
		this.loadGames(mCurrent, !this.getPreferences(Context.MODE_PRIVATE).contains("tutorial"));
		this.loadMenu(true);
	}

	@Override
	public void viewCompletedGames() {
		mTitle.setText("completed games");
		this.swipeAndClear();
		this.loadMenu(false);
		this.loadGames(mComplete, false);
	}

	@Override
	public void viewInvitedGames() {
		mTitle.setText("game invites");
		this.swipeAndClear();
		this.loadMenu(false);
		this.loadGames(mInvited, false);
	}

	@Override
	public void viewTutorial() {
		this.startActivityForResult(new Intent(this, TutorialActivity.class), 1);
	}
	
	public void learn(View v) {
		this.startActivity(new Intent(this, ArchetypeListActivity.class));
	}
	
	public void store(View v) {
		this.startActivity(new Intent(this, StoreActivity.class));
	}

	@Override
	public void onDeviceNotSupported() {
		Toast.makeText(this, "This device does not support push notifications.", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onError(final Exception e) {
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(HomeActivity.this, e.toString(), Toast.LENGTH_LONG)
					.show();
			}
			
		});
	}

	@Override
	public void onToken(final String regid) {
		// With no account the login screen is open, and there is no account to register for.
		if (mApi.getAccount() == null) {
			return;
		}
		/* Set current account's notification token */
		mApi.getAccount().setToken(regid);
		/* Notify server of new token */
		mApi.add(new StringRequest(Request.Method.POST, System.getProperty("mafia.push", "https://push-server.example/api/push"), this, this) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("device_type", "android");
				params.put("token", regid);
				return params;
			}
			
		});
	}

	@Override
	public void onResponse(String response) {
		// Shows the push server's reply text from the token registration.
		Toast.makeText(this, response, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		Toast.makeText(this, error.toString(), Toast.LENGTH_LONG).show();
	}
	
	private class MyGameListener implements Response.Listener<AccountModel.MyGameModel> {

		@Override
		public void onResponse(AccountModel.MyGameModel response) {
			// Only a valid response counts toward REQUEST_TOTAL; otherwise the server's error
			// message is shown.
			if (response.isValid()) {
				mCurrent = response.getGames();
				mInvited = response.getInvites();
				mRequestsMade++;
				// The listener that brings the count to REQUEST_TOTAL draws the current games,
				// then the main menu, and hides the progress indicator; the other two listeners
				// repeat this block.
				if (mRequestsMade == REQUEST_TOTAL) {
					loadGames(mCurrent, !getPreferences(Context.MODE_PRIVATE).contains("tutorial"));
					loadMenu(true);
					findViewById(android.R.id.progress).setVisibility(View.INVISIBLE);
				}
			}
			else {
				Toast.makeText(HomeActivity.this, response.getErrorMessage(), Toast.LENGTH_LONG).show();
			}
		}
		
	}
	
	private class CompleteGameListener implements Response.Listener<GameModel.CompletedGamesModel>{

		@Override
		public void onResponse(GameModel.CompletedGamesModel response) {
			if (response.isValid()) {
				mComplete = response.getCompletedGames();
				mRequestsMade++;
				if (mRequestsMade == REQUEST_TOTAL) {
					loadGames(mCurrent, !getPreferences(Context.MODE_PRIVATE).contains("tutorial"));
					loadMenu(true);
					findViewById(android.R.id.progress).setVisibility(View.INVISIBLE);
				}
			}
			else {
				Toast.makeText(HomeActivity.this, response.getErrorMessage(), Toast.LENGTH_LONG).show();
			}
		}
		
	}
	
	private class WalletListener implements Response.Listener<Wallet> {

		@Override
		public void onResponse(Wallet response) {
			// An invalid wallet is neither counted nor reported.
			if (response.isValid()) {
				mWallet = response;
				mRequestsMade++;
				if (mRequestsMade == REQUEST_TOTAL) {
					loadGames(mCurrent, !getPreferences(Context.MODE_PRIVATE).contains("tutorial"));
					loadMenu(true);
					findViewById(android.R.id.progress).setVisibility(View.INVISIBLE);
				}
			}
		}
		
	}
	
}
