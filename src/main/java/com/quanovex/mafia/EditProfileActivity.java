/*
 * Lets the signed-in player edit a username, a real name and a three-part avatar (face, shirt,
 * accessory), with each part browsed in its own flipper. onCreate binds the views and wires logout
 * to a confirmation dialog. onStart checks for an account and fills the text fields, then asks for
 * the wallet; that reply builds one ComponentAdapter per flipper and selects the account's current
 * parts. save reads the shown items and sends them as a face:shirt:accessory string. onResponse
 * then stores the result and closes the screen, or shows the error.
 */
package com.quanovex.mafia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterViewFlipper;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quanovex.mafia.api.ApiConfig;
import com.quanovex.mafia.api.MafiaApi;
import com.quanovex.mafia.api.model.AccountModel;
import com.quanovex.mafia.api.model.Wallet;
import com.quanovex.mafia.util.AvatarFactory;

/**
 * The activity is both success and error listener for the edit request sent from save; the wallet
 * request in onStart has its own success listener but also reports failures to onErrorResponse
 * here.
 */
public class EditProfileActivity extends Activity implements
		Response.Listener<AccountModel>, Response.ErrorListener {

	/**
	 * Assigned in onStart, and read by the logout dialog's Yes handler, so that handler depends on
	 * onStart having run first.
	 */
	private MafiaApi mApi;
	private EditText mUsername;
	private EditText mRealName;
	private AdapterViewFlipper faceFlipper;
	private AdapterViewFlipper accessoryFlipper;
	private AdapterViewFlipper shirtFlipper;
	private Button logout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_profile);
		
		faceFlipper = (AdapterViewFlipper) findViewById(R.id.customize_avatar_face_flipper);
		accessoryFlipper = (AdapterViewFlipper) findViewById(R.id.customize_avatar_accessory_flipper);
		shirtFlipper = (AdapterViewFlipper) findViewById(R.id.customize_avatar_shirt_flipper);
		mUsername = (EditText) findViewById(R.id.edit_profile_username);
		mRealName = (EditText) findViewById(R.id.edit_profile_real_name);
		logout = (Button) findViewById(R.id.logout_button);

		// The themed wrapper gives the dialog a Holo Light look whatever theme the activity itself
		// uses.
		ContextThemeWrapper wrapper = new ContextThemeWrapper(this,
				android.R.style.Theme_Holo_Light);
		final AlertDialog.Builder alertDialog = new AlertDialog.Builder(wrapper);

		alertDialog.setTitle("Confirm Logout...");
		alertDialog.setMessage("Are you sure you want to logout?");
		alertDialog.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Logout is sent while the account is still set, and only then is it
						// cleared; its result is ignored because both listeners are null.
						mApi.getAccount().logout(mApi, null, null);
						mApi.setAccount(null);
						Intent intent = new Intent(getApplicationContext(),
								LoginActivity.class);
						// NEW_TASK with CLEAR_TASK discards this screen and the rest of the back
						// stack, so Back cannot return to the profile after logout.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);
						intent.putExtra("loggedOut", true);
						startActivity(intent);
					}
				});
		alertDialog.setNegativeButton("No",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		logout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.show();
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		mApi = ApiConfig.getApi(getApplicationContext());

		// Without an account the user is sent to login; this activity is not finished here.
		if (mApi.getAccount() == null) {
			Intent intent = new Intent(getApplicationContext(),
					LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else {

			// The wallet decides which parts the player may choose, so the adapters exist only
			// after it arrives and the flippers stay empty until then.
			Wallet.get(mApi, new Response.Listener<Wallet>() {

				@Override
				public void onResponse(Wallet response) {
					ComponentAdapter faceAdapter = new ComponentAdapter(
							EditProfileActivity.this,
							AvatarFactory.getAvailableFaces(response));
					faceFlipper.setAdapter(faceAdapter);

					ComponentAdapter shirtAdapter = new ComponentAdapter(
							EditProfileActivity.this,
							AvatarFactory.getAvailableShirts(response));
					shirtFlipper.setAdapter(shirtAdapter);

					ComponentAdapter accessoryAdapter = new ComponentAdapter(
							EditProfileActivity.this,
							AvatarFactory.getAvailableAccessories(response));
					accessoryFlipper.setAdapter(accessoryAdapter);

					// components holds indexes into the AvatarFactory id tables ([0] face, [1]
					// shirt, [2] accessory); each is mapped to a resource id and then to its
					// position in the available list, and findSelection falls back to position 0
					// when that id is not offered.
					int[] components = mApi.getAccount().getImageComponents();
					// face
					int faceSelection = AvatarFactory.FACE_COMPONENT_IDS[components[0]];
					faceFlipper.setSelection(faceAdapter
							.findSelection(faceSelection));
					// shirt
					int shirtSelection = AvatarFactory.SHIRT_COMPONENT_IDS[components[1]];
					shirtFlipper.setSelection(shirtAdapter
							.findSelection(shirtSelection));
					// accessory
					int accessorySelection = AvatarFactory.ACCESSORY_COMPONENT_IDS[components[2]];
					accessoryFlipper.setSelection(accessoryAdapter
							.findSelection(accessorySelection));
				}
			}, this);

			mUsername.setText(mApi.getAccount().toString());
			mRealName.setText(mApi.getAccount().getRealName());
		}
	}

	/**
	 * Each flipper has a left and a right button: right shows the next item, left the previous
	 * one; other view ids are ignored.
	 */
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.customize_avatar_face_right:
			faceFlipper.showNext();
			break;
		case R.id.customize_avatar_face_left:
			faceFlipper.showPrevious();
			break;
		case R.id.customize_avatar_shirt_right:
			shirtFlipper.showNext();
			break;
		case R.id.customize_avatar_accessory_right:
			accessoryFlipper.showNext();
			break;
		case R.id.customize_avatar_accessory_left:
			accessoryFlipper.showPrevious();
			break;
		case R.id.customize_avatar_shirt_left:
			shirtFlipper.showPrevious();
			break;
		}
	}

	public void save(View v) {
		// The flippers have no items until the wallet has arrived, so there is nothing to save yet.
		if (faceFlipper.getAdapter() == null) {
			return;
		}
		// The item at the displayed position is the drawable resource id that
		// ComponentAdapter.getItem returns, unboxed here.
		int faceId = (Integer) faceFlipper.getItemAtPosition(faceFlipper
				.getDisplayedChild());
		int shirtId = (Integer) shirtFlipper.getItemAtPosition(shirtFlipper
				.getDisplayedChild());
		int accessoryId = (Integer) accessoryFlipper
				.getItemAtPosition(accessoryFlipper.getDisplayedChild());

		// Each resource id is turned back into a component number by AvatarFactory; for example,
		// numbers 2, 0 and 5 give the string "2:0:5".
		String avatarSpecs = String.format("%d:%d:%d",
				AvatarFactory.getFace(faceId),
				AvatarFactory.getShirt(shirtId),
				AvatarFactory.getAccessory(accessoryId));

		MafiaApi api = ApiConfig.getApi(getApplicationContext());
		api.getAccount().edit(api, this, this,
				mUsername.getText().toString(),
				mRealName.getText().toString(), avatarSpecs);
	}

	@Override
	public void onResponse(AccountModel response) {
		// An invalid reply keeps the screen open with the server's message, so the user can
		// correct the fields and save again.
		if (response.isValid()) {
			// store the edited profile on the current account
			ApiConfig.getApi(getApplicationContext()).getAccount()
					.updateProfile(
							response.toString(),
							response.getRealName(),
							response.getImageComponents());
			// Closing happens only after the local account has the new values, so the screens
			// beneath read the edited profile.
			finish();
		} else {
			Toast.makeText(EditProfileActivity.this, response.getErrorMessage(),
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// Failures of both the wallet request and the edit request end up here as a toast.
		Toast.makeText(EditProfileActivity.this, error.getMessage(),
				Toast.LENGTH_LONG).show();
	}

	/**
	 * Serves an array of drawable resource ids: an item is the resource id and an item id is its
	 * position.
	 */
	private class ComponentAdapter extends BaseAdapter {

		private Context mContext;
		private Integer[] mResources;

		public ComponentAdapter(Context c, Integer[] resources) {
			super();
			mContext = c;
			mResources = resources;
		}

		@Override
		public int getCount() {
			return mResources.length;
		}

		@Override
		public Integer getItem(int position) {
			return mResources[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Log.d("EditProfileActivity", "Position " + position);
			// getView only ever creates ImageViews, which the cast below relies on when a view is
			// reused.
			if (convertView == null) {
				convertView = new ImageView(mContext);
			}
			// The bitmap is decoded again on every call; nothing is cached between positions.
			Bitmap component = BitmapFactory.decodeResource(getResources(),
					mResources[position]);
			((ImageView) convertView).setImageBitmap(component);
			return convertView;
		}

		/**
		 * Linear search for a resource id; it returns 0 both when the id is absent and when the
		 * array is empty, so the first entry becomes the fallback.
		 */
		public int findSelection(int id) {
			for (int i = 0; i < mResources.length; i++) {
				if (id == mResources[i]) {
					return i;
				}
			}
			return 0;
		}

	}

}
