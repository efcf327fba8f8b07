/*
 * Runs the in-game store screen: it asks the Mafia API for the player's wallet and binds to the
 * in-app billing service, and each callback builds its part of the screen when it arrives. Each
 * wallet reply clears and refills three grids of benefits, roles and costumes. Their buttons carry
 * a ProductID tag and spend coins after a confirmation dialog. When billing is supported,
 * real-money coin packs are listed from SKU details. A completed buy comes back through
 * onActivityResult and is credited through the wallet, whose reply redraws the screen through
 * onResponse.
 */
package com.quanovex.mafia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quanovex.mafia.api.ApiConfig;
import com.quanovex.mafia.api.MafiaApi;
import com.quanovex.mafia.api.model.ProductID;
import com.quanovex.mafia.api.model.Wallet;
import com.quanovex.mafia.dialog.ShareDialog;
import com.quanovex.mafia.util.ArchetypeLoader;
import com.quanovex.mafia.util.Constants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreActivity extends Activity implements ServiceConnection, 
		Response.Listener<Wallet>, Response.ErrorListener, View.OnClickListener {
	
	/**
	 * onClick reads the current wallet back from this api, so it must hold the wallet stored by
	 * onResponse.
	 */
	private MafiaApi api;
	/**
	 * Null until the first wallet reply; onServiceConnected checks it before starting purchase
	 * consumption.
	 */
	private Wallet wallet;
	
	private TextView coinCount;
	private GridLayout benefitsGrid;
	private GridLayout rolesGrid;
	private GridLayout avatarGrid;
	/**
	 * Holds the coin-pack cells added by mListener; it is hidden when billing is unsupported and,
	 * unlike the grids, is never emptied by bindToViews.
	 */
	private LinearLayout priceLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The billing bind and the wallet request are both asynchronous, so onServiceConnected or
		// onResponse may run first; the views are looked up here so the grids exist before the
		// wallet reply fills them.
		setContentView(R.layout.activity_store);
		bindToBilling();
		api = ApiConfig.getApi(getApplicationContext());
		Wallet.get(api, this, this);
		bindToViews();
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Called from onCreate and from every onResponse: the first call looks up the grids, and later
	 * calls empty them so a reload after a purchase does not duplicate buttons.
	 */
	private void bindToViews() {
		coinCount = (TextView)findViewById(R.id.store_coin_count);
		if (benefitsGrid == null) {
			benefitsGrid = (GridLayout)findViewById(R.id.store_benefits_grid);			
		} else {
			benefitsGrid.removeAllViews();
		}
		if (rolesGrid == null) {
			rolesGrid = (GridLayout)findViewById(R.id.store_roles_grid);
		} else {
			rolesGrid.removeAllViews();
		}
		if (avatarGrid == null) {
		avatarGrid = (GridLayout)findViewById(R.id.store_avatar_grid);
		} else {
			avatarGrid.removeAllViews();
		}
		if (priceLayout == null) {
			priceLayout = (LinearLayout)findViewById(R.id.linearLayout1);
		}
		// The share row is set to GONE on every call, including after each wallet reload.
		ViewGroup shareLayout = (ViewGroup)findViewById(R.id.share_layout);
		shareLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Both buttons send a plain-text ACTION_SEND straight to a matching installed app with request
	 * code 1, which onActivityResult turns into an unlock_share purchase; with no match, a
	 * ShareDialog names the service instead.
	 */
	private void bindToShare() {
		ImageButton fButton = (ImageButton)findViewById(R.id.facebook_share);
		fButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, "http://share.example/app");
				ComponentName chosenName = getAppForName("facebook", intent);
				if (chosenName != null) {
					intent.setComponent(chosenName);
					startActivityForResult(intent, 1);
				} else {
					DialogFragment alert = ShareDialog.newInstance("Facebook");
					alert.show(getFragmentManager(), "alert");
				}
			}
		});
		
		ImageButton tButton= (ImageButton)findViewById(R.id.twitter_share);
		tButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, "Check out Mafia Myster by @ExampleStudio! http://share.example/app");
				ComponentName chosenName = getAppForName("twitter", intent);
				if (chosenName != null) {
					intent.setComponent(chosenName);
					startActivityForResult(intent, 1);
				} else {
					DialogFragment alert = ShareDialog.newInstance("Twitter");
					alert.show(getFragmentManager(), "alert");
				}
			}
		});
	}
	
	/**
	 * Returns the first activity able to handle the intent whose class name contains the query as
	 * a case-sensitive substring, or null when none does, which sends the caller to the dialog
	 * branch.
	 */
	private ComponentName getAppForName(String query, Intent intent) {
		ComponentName result = null;
		PackageManager pm = getPackageManager();
		List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0);
		for (ResolveInfo info : activities) {
			if (info.activityInfo.name.contains(query)) {
				ActivityInfo actInfo = info.activityInfo;
				result = new ComponentName(actInfo.applicationInfo.packageName, actInfo.name);
				break;
			}
		}
		return result;
	}
	private void bindToBilling() {
		// Binds by action name; the binder arrives later in onServiceConnected.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		bindService(serviceIntent, this, Context.BIND_AUTO_CREATE);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// billing is null if the service never connected or has since disconnected, and then there
		// is nothing to unbind.
		if (billing != null) {
			unbindService(this);
		}
	}
	
	/**
	 * Builds the two benefit buttons; owned ones get the star overlay, and each tag lets onClick
	 * decide whether to offer a purchase.
	 */
	private void loadBenefits() {
		Context clear = new ContextThemeWrapper(this, R.style.ClearImageButtonStyle);
		ImageButton createGame = new ImageButton(clear, null, 0);
		ImageButton rolePlay = new ImageButton(clear, null, 0);
		Bitmap createGameBmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_create_game_purchase);
		
		if (wallet.isUnlocked(ProductID.unlock_create_game)) {
			createGame.setImageBitmap(addOverlay(createGameBmp));
		} else {
			createGame.setImageBitmap(createGameBmp);
		}
		createGame.setPadding(8, 8, 8, 8);
		createGame.setTag(ProductID.unlock_create_game);
		createGame.setOnClickListener(this);
		Bitmap rolePlayBmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_role_play_purchase);
		if (wallet.isUnlocked(ProductID.unlock_role_chance)) {
			rolePlay.setImageBitmap(addOverlay(rolePlayBmp));
		} else {
			rolePlay.setImageBitmap(rolePlayBmp);
		}
		rolePlay.setPadding(8, 8, 8, 8);
		rolePlay.setTag(ProductID.unlock_role_chance);
		rolePlay.setOnClickListener(this);
		benefitsGrid.addView(createGame);
		benefitsGrid.addView(rolePlay);
	}
	
	private void loadRoles() {
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		// Icons are a twelfth of the screen width, e.g. a 1080-pixel-wide screen gives 90-pixel
		// squares.
		int pixelWidth = metrics.widthPixels/12;
		
		// Need to map archetype to products
		int start = ProductID.unlock_role_bullet_proof.ordinal();
		// end is exclusive, so the loop covers bullet_proof through toaster inclusive.
		int end = ProductID.unlock_role_toaster.ordinal()+1;
		Constants.Archetype[] array = Constants.Archetype.values();
		for (int i = start; i < end; i++) {
			int overlayId = 0;
			// Locked roles get the lock overlay; unlocked ones pass 0 as the overlay id.
			if (!wallet.isUnlocked(ProductID.values()[i])) {
				overlayId = R.drawable.locked_archetype;
			}
			// Maps product position to archetype position by offset: the product at start pairs
			// with BULLETPROOF, start+1 with the archetype after it, so both enums must list these
			// roles in the same order.
			int imageId = array[i - start + Constants.Archetype.BULLETPROOF.ordinal()].getImage();
			Bitmap bitmap = ArchetypeLoader.loadIcon(getResources(), imageId, pixelWidth, pixelWidth, overlayId);
			ImageButton imageView = new ImageButton(this, null);
			imageView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			imageView.setImageBitmap(bitmap);
			imageView.setPadding(8, 8, 8, 8);
			imageView.setTag(ProductID.values()[i]);
			imageView.setOnClickListener(this);
			rolesGrid.addView(imageView);
		}
	}
	
	private void loadAvatarCustomization() {
		// Requires knowledge of order in which these enums are defined!
		int len = Constants.ArchetypeIds.values().length;
		// Costume product i is the ProductID i places after unlock_costume_mafia, e.g. i = 0 is
		// unlock_costume_mafia itself, with one product per ArchetypeIds value.
		int idOffset = ProductID.unlock_costume_mafia.ordinal();
		Context clear = new ContextThemeWrapper(this, R.style.ClearImageButtonStyle);
		for (int i = 0; i < len; i++) {
			int resId = ArchetypeLoader.resourceForId(i, true);
			Bitmap bmp = BitmapFactory.decodeResource(getResources(), resId);
			
			int nextId = idOffset+i;
			ProductID productId = ProductID.values()[nextId];
			// overlayId only acts as an owned flag here; addOverlay decodes its own star image.
			int overlayId = 0;
			if (wallet.isUnlocked(productId)) {
				overlayId = R.drawable.ic_owned;
			}
			ImageButton iButton = new ImageButton(clear, null, 0);
			if (overlayId == 0) {
				iButton.setImageBitmap(bmp);
			} else {
				Bitmap overlaid = addOverlay(bmp);
				iButton.setImageBitmap(overlaid);
			}
			iButton.setPadding(8, 8, 8, 8);
			iButton.setTag(productId);
			iButton.setOnClickListener(this);
			avatarGrid.addView(iButton);
		}
	}
	
	/**
	 * Draws a star scaled to a third of each dimension over a new ARGB copy, e.g. a 240x240 icon
	 * gets an 80x80 star at its top edge, 2.75 pixels from the left; the input bitmap is only
	 * read.
	 */
	private Bitmap addOverlay(Bitmap bitmap) {
		Bitmap star = BitmapFactory.decodeResource(getResources(), R.drawable.ic_owned);
		star = Bitmap.createScaledBitmap(star, bitmap.getWidth()/3, bitmap.getHeight()/3, true);
		Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(bitmap, 0f, 0f, null);
		canvas.drawBitmap(star, 2.75f, 0f, null);
		return result;
	}
	
	/**
	 * Receives the SKU details requested in onServiceConnected and builds one priced cell per
	 * product, each starting the billing flow when tapped.
	 */
	private Response.Listener<Bundle> mListener = new Response.Listener<Bundle>() {

		@Override
		public void onResponse(Bundle response) {
			int responseCode = response.getInt("RESPONSE_CODE");
			
			// Only response code 0 builds cells; any other code leaves the price row empty.
			if (responseCode == 0) {
				ArrayList<String> responseList = response.getStringArrayList("DETAILS_LIST");
				// Need to keep order
				ArrayList<View> views = new ArrayList<View>(4);
				Log.d("StoreActivity", responseList.toString());
				LayoutInflater inflater = LayoutInflater.from(StoreActivity.this);
				for (String thisResponse : responseList) {
					try {
						JSONObject object = new JSONObject(thisResponse);
						String productId = object.getString("productId");
						String price = object.getString("price");
						// Purchase.valueOf throws for a productId with no matching constant; the
						// catch below then skips just that entry.
						Purchase purchaseItem = Purchase.valueOf(productId);
						Log.d("StoreActivity", purchaseItem.toString());
						View v = inflater.inflate(R.layout.cell_purchase_coin, priceLayout, false);
						TextView cost = (TextView)v.findViewById(R.id.cost);
						cost.setText(price);
						TextView value = (TextView)v.findViewById(R.id.value);
						value.setText(Integer.toString(purchaseItem.getCoins()));
						
						// The 15-coin pack is put first and the 50-coin pack second, others
						// appended: arrivals 100, 15, 50 give [100], then [15, 100], then [15, 50,
						// 100].
						if (purchaseItem == Purchase.mafia_15_coins) {
							v.setTag(purchaseItem);
							views.add(0, v);
						} else if (purchaseItem == Purchase.mafia_50_coins) {
							v.setTag(purchaseItem);
							views.add(1, v);
						} else if (purchaseItem == Purchase.mafia_100_coins) {
							v.setTag(purchaseItem);
							views.add(views.size(), v);
						} else {
							v.setTag(purchaseItem);
							views.add(views.size(), v);
						}
						v.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (v.getTag() instanceof Purchase) {
									Purchase product = (Purchase)v.getTag();
									try {
										// Asks the bound service for a buy intent for this in-app
										// product using billing API version 3; request code 1001
										// routes the outcome to onActivityResult.
										Bundle buyIntentBundle = billing.getBuyIntent(3, getPackageName(), 
								                   product.toString(), "inapp", "");
										PendingIntent pendingIntent 
											= buyIntentBundle.getParcelable("BUY_INTENT");
										startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, 
												    new Intent(), 0, 0, 0);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						});
					} catch (Exception e) {
						// A failure while reading one entry drops only that cell; the rest are
						// still added below.
						e.printStackTrace();
					}
				}
				Log.d("StoreActivity", views.toString());
				for (View view : views) {
					priceLayout.addView(view);
				}
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This will pass the purchase to the Mafia API
		if (requestCode == 1001) {
			if (resultCode == RESULT_OK) {
				// The purchase data is JSON carrying productId, purchaseToken and purchaseState.
				String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
				try {
					JSONObject object = new JSONObject(purchaseData);
					String productId = object.getString("productId");
					String purchaseToken = object.getString("purchaseToken");
					String state = object.getString("purchaseState");
					// Only purchaseState "0" is credited; addCredit reports back to onResponse,
					// which redraws the coin count and grids.
					if (state.equals("0")) {
						wallet.addCredit(ApiConfig.getApi(getApplicationContext()), purchaseToken, productId, this, this);
						// TODO: Provide a message for success and failure?
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}				
			}
		} else if (requestCode == 1) {
			// Activity results are RESULT_OK (-1) or RESULT_CANCELED (0), so this test passes for
			// both and unlock_share is requested whatever the sharing app returns.
			if (resultCode <= 0) {
				//TODO: change to a 'genuine share' purchase... but not until
				// have a better way to ascertain whether the user has actually shared
				// this instance
				wallet.makePurchase(ApiConfig.getApi(getApplicationContext()), 
						ProductID.unlock_share, this, this);
			}
		}
		
	}
	
	/**
	 * Set on connect and cleared on disconnect; onDestroy and onResponse take null to mean not
	 * connected.
	 */
	IInAppBillingService billing;

	@Override
	public void onServiceDisconnected(ComponentName name) {
		Log.i("Mafia", "Disconnected from billing service");
		billing = null;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		Log.i("Mafia", "Connected to billing service");
		billing = IInAppBillingService.Stub.asInterface(service);
		
		int billingResponse;
		try {
			// Any result other than 0, including the value used when the call throws, hides the
			// coin packs below.
			billingResponse = billing.isBillingSupported(3, getPackageName(), "inapp");
		} catch (RemoteException e) {
			// Try not to hide this case
			billingResponse = 3;
		}
		
		if (billingResponse == 0) {
			// Requests details for every Purchase value by name; mListener receives the answer.
			ArrayList<String> productList = new ArrayList<String>();
			for (Purchase product : Purchase.values()) {
				productList.add(product.toString());
			}
			Log.d("StoreActivity", "Request details: " + productList.toString());
			GetSkuDetailsTask task = new GetSkuDetailsTask(billing, getPackageName(), mListener);
			task.execute(productList.toArray(new String[productList.size()]));
			
			// Consumption needs both the binder and the wallet; whichever of this callback and
			// onResponse runs second starts it.
			if (wallet != null) {
				new ConsumePurchasesTask(billing, getPackageName(), api).execute();
			}
		} else {
			priceLayout.setVisibility(View.GONE);
		}
		
	}

	@Override
	public void onResponse(Wallet response) {
		// Storing the wallet on the api lets onClick read the latest balance.
		api.setWallet(response);
		wallet = response;
		if (billing != null) {
			new ConsumePurchasesTask(billing, getPackageName(), api).execute();
		}
		coinCount.setText(Integer.toString(response.getCoins()));
		// bindToViews empties the grids before the three loaders refill them from the new wallet.
		bindToViews();
		bindToShare();
		loadBenefits();
		loadRoles();
		loadAvatarCustomization();
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		if (error == null) {
			Toast.makeText(this, "Unknown Network error", Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this, error.getMessage(), Toast.LENGTH_LONG).show();
		}		
	}

	@Override
	public void onClick(View v) {
		Object t = v.getTag();
		if (t instanceof ProductID) {
			final ProductID product = (ProductID)t;
		
			final Wallet wallet = api.getWallet();
			if (!wallet.isUnlocked(product)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        	builder.setTitle("Confirm Purchase");
	        	builder.setMessage(getString(R.string.confirm_purchase, product.getCost()));
	        	builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The balance is checked when Yes is pressed, against the wallet fetched
						// when the dialog opened; makePurchase replies to onResponse.
						if (wallet.getCoins() >= product.getCost()) {
							wallet.makePurchase(api, product, StoreActivity.this, StoreActivity.this);	
						} else {
							Toast.makeText(StoreActivity.this, "Insufficient Funds.", 
									Toast.LENGTH_SHORT).show();						
						}						
					}
				});
	        	builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						return;
					}
				});
	        	AlertDialog dialog = builder.create();
	        	dialog.show();
			}		
		}		
	}
}
