/*
 * Shows a player's profile: avatar, name, real name, win/loss text and a paged activity feed. The
 * target player id comes from the launching intent or the saved state. onStart either sends the
 * user to login or requests the profile, and the profile response fills the header views and
 * creates the feed adapter. That adapter fetches event pages itself, starting at construction and
 * continuing as rows near the end are drawn. It carries the page token the server returns from one
 * request to the next.
 */
package com.quanovex.mafia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quanovex.mafia.api.ApiConfig;
import com.quanovex.mafia.api.MafiaApi;
import com.quanovex.mafia.api.model.AccountModel;
import com.quanovex.mafia.util.AvatarFactory;
import com.quanovex.mafia.util.Constants;

public class ProfileActivity extends Activity
        implements Response.Listener<AccountModel>, Response.ErrorListener {
    private AccountModel mTargetAccount;
    private MafiaApi mApi;
    /**
     * Player whose profile is shown; 0 counts as no target and sends the user to login.
     */
    private long mTargetId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        // A fresh launch reads the id from the intent extras, while a recreated activity reads the
        // copy stored by onSaveInstanceState.
        if(savedInstanceState == null) {
            mTargetId = getIntent().getExtras().getLong(Constants.PLAYER_KEY);
        } else {
            mTargetId = savedInstanceState.getLong(Constants.PLAYER_KEY);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mApi = ApiConfig.getApi(getApplicationContext());
        // The profile is requested on every start, so coming back from the edit screen reloads the
        // header and the feed.
        if(mApi.getAccount() == null || mTargetId == 0) {
            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return;
        }
        AccountModel.getProfileInfo(mApi, this, this, mTargetId);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putLong(Constants.PLAYER_KEY, mTargetId);
        super.onSaveInstanceState(outState);
    }

    //Activity feed

    private void loadActivityFeed(){
        ListView listView = (ListView) findViewById(R.id.profile_activity_feed);

        // A new adapter is made for each profile response, and its constructor at once requests
        // the first page of events with no page token.
        ArrayAdapter<AccountModel.ProfileEventLogModel.ProfileEventModel> adapter =
                new ProfileAdapter(this, R.layout.profile_feed, android.R.id.text1);
        listView.setAdapter(adapter);
    }

    //Avatar and username

    private void displayTitle(){
        ImageButton button = (ImageButton) findViewById(R.id.profile_avatar);
        TextView textView = (TextView) findViewById(R.id.profile_name);

        AvatarFactory.createBitmap(button, this,
                mTargetAccount.getImageComponents(), Constants.SIZE_NORMAL, Constants.SIZE_NORMAL, false);


        // Only the viewer's own profile makes the avatar a link to the edit screen; on anyone
        // else's profile the avatar is disabled.
        if(mTargetId == mApi.getAccount().getId()) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(ProfileActivity.this, EditProfileActivity.class));
                }
            });
        } else {
            button.setEnabled(false);
        }


        textView.setText(mTargetAccount.toString());
        
        TextView realNameView = (TextView) findViewById(R.id.profile_real_name);
        realNameView.setText(mTargetAccount.getRealName());
    }

    //Wins and Loss

    private void displayWinLoss(){
        TextView view = (TextView) findViewById(R.id.profile_wins_losses);

        view.setText(mTargetAccount.getWinLossMessage());

    }

    public void viewFriends(View view){

        // The friend list opens for the profile's player, not the viewer, using the same
        // PLAYER_KEY extra.
        Intent intent = new Intent(this, FriendListActivity.class);

        Bundle bundle = new Bundle();
        bundle.putLong(Constants.PLAYER_KEY, mTargetId);

        intent.putExtras(bundle);

        startActivity(intent);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Toast.makeText(this, error.toString(), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onResponse(AccountModel response) {
        // Header, feed and win/loss are filled only for a valid response. Otherwise the server's
        // error message is shown and the views keep what they had.
        if(response.isValid()) {
            mTargetAccount = response;
            displayTitle();
            loadActivityFeed();
            displayWinLoss();
        } else {
            Toast.makeText(this, response.getErrorMessage(), Toast.LENGTH_LONG).show();
        }
    }



    private class ProfileAdapter extends ArrayAdapter<AccountModel.ProfileEventLogModel.ProfileEventModel>
            implements Response.Listener<AccountModel.ProfileEventLogModel>,
            Response.ErrorListener {

        /**
         * Token naming the next page to fetch; it is null until the first page arrives.
         */
        private String mPageToken;
        /**
         * Set when the server returns the same token as the one already held, which stops further
         * page requests.
         */
        private boolean EOF = false;
        /**
         * True while a page request is in flight, so repeated getView calls near the end do not
         * stack up requests.
         */
        private boolean mRequesting;

        public ProfileAdapter(Context context, int resource, int textViewResourceId) {
            super(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light), resource, textViewResourceId);
            AccountModel.getProfileEvents(mApi, this, this, mTargetId, mPageToken);
            mRequesting = true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A request starts when one of the last four rows is drawn, provided the end has not
            // been reached and no request is pending. With 20 events, positions 16 to 19 trigger
            // it.
            if(position > getCount() - 5 && !EOF && !mRequesting) {
                AccountModel.getProfileEvents(mApi, this, this, mTargetId, mPageToken);
                mRequesting = true;
            }


            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Each row is inflated fresh; convertView is not reused.
            View rowView = inflater.inflate(R.layout.profile_feed, parent, false);

            TextView eventFeed = (TextView) rowView.findViewById(android.R.id.text1);
            TextView coinNumber = (TextView) rowView.findViewById(R.id.coins);
            ImageView coin = (ImageView) rowView.findViewById(R.id.coin);


            // Rows whose text contains "Won a game as" show a +2 coin badge, and all other rows
            // hide both the count and the coin image.
            if(getItem(position).toString().contains("Won a game as")) {
                coinNumber.setText("+2");
            } else {
                coinNumber.setVisibility(View.GONE);
                coin.setVisibility(View.GONE);
            }
            eventFeed.setText(getItem(position).toString());

            return rowView;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // The page can be asked for again when a row near the end is drawn.
            mRequesting = false;
            Toast.makeText(getContext(), error.toString(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onResponse(AccountModel.ProfileEventLogModel response) {
            mRequesting = false;
            if (response.isValid()) {
                // Only the repeated-token case sets EOF, and that page's events are still added
                // below.
                if (mPageToken != null &&
                        mPageToken.equals(response.getPageToken())) {
                    EOF = true;
                } else {
                    mPageToken = response.getPageToken();
                }
                // Events go into the adapter, which getCount and getView read.
                addAll(response.getEvents());

                //Notify the listview of data change
                notifyDataSetChanged();
            } else {
                Toast.makeText(getContext(), response.getErrorMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

}
