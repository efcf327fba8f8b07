/*
 * Screen where a signed-in player sets up a new game: a name, privacy and auto-start flags, one
 * duration picked from two radio groups that act as a single choice, and an archetype list
 * returned by ArchetypeListActivity. onStart sends players without an account to LoginActivity and
 * otherwise fills a default name. createGame checks the fields with validate, sends them through
 * GameModel.createGame, and on a valid reply stores the game as current on the api and moves to
 * LobbyActivity.
 */
package com.quanovex.mafia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quanovex.mafia.api.ApiConfig;
import com.quanovex.mafia.api.MafiaApi;
import com.quanovex.mafia.api.model.GameModel;

public class CreateGameActivity extends Activity implements RadioGroup.OnCheckedChangeListener{
    /**
     * Request code for the archetype picker, matched again in onActivityResult.
     */
    public static final int ARCHETYPE_REQUEST = 1;

    private MafiaApi mApi;
    private EditText mNameEditText;
    private boolean mAutoStart;
    private boolean mPrivacyStatus;
    /**
     * Duration value sent to the server; 0 means none chosen yet, which validate rejects.
     */
    private int mGameTime;
    private RadioGroup mShortGames;
    private RadioGroup mLongGames;
    /**
     * Text returned by the archetype picker and sent as is; null until the picker first returns a
     * result.
     */
    private String mArchetypes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_game);

        mNameEditText = (EditText) findViewById(R.id.create_game_name);

        mAutoStart = false;
        mPrivacyStatus = false;
        mGameTime = 0;

        mShortGames = (RadioGroup)findViewById(R.id.short_game_group);
        mLongGames = (RadioGroup)findViewById(R.id.long_game_group);

        // Both groups report to onCheckedChanged, which clears the other group so only one
        // duration stays checked.
        mShortGames.setOnCheckedChangeListener(this);
        mLongGames.setOnCheckedChangeListener(this);

        // One listener serves both checkboxes, told apart by view id.
        CompoundButton.OnCheckedChangeListener checkBoxListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                switch (compoundButton.getId()) {
                    case R.id.create_game_privacy_checkbox:
                        mPrivacyStatus = b;
                        break;

                    case R.id.create_game_auto_start_checkbox:
                        mAutoStart = b;
                        break;
                }
            }
        };

        ((CompoundButton) findViewById(R.id.create_game_privacy_checkbox)).setOnCheckedChangeListener(checkBoxListener);
        ((CompoundButton) findViewById(R.id.create_game_auto_start_checkbox)).setOnCheckedChangeListener(checkBoxListener);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The api is looked up on every start. Without an account the login screen is started with
        // CLEAR_TOP and NEW_TASK, and this activity is not finished here.
        mApi = ApiConfig.getApi(getApplicationContext());
        if(mApi.getAccount() == null) {
            Intent i = new Intent(getApplicationContext(), LoginActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }
        else{
            // Only an empty field is filled, keeping text the player typed; an account whose
            // toString is P gives the name "P's Game".
            if(TextUtils.isEmpty(mNameEditText.getText())) {
                mNameEditText.setText(String.format("%s's Game", mApi.getAccount().toString()));
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onStart, so a saved name replaces the default set there.
        mNameEditText.setText(savedInstanceState.getString("name"));

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // An empty name is not saved, so no "name" key is written for it.
        if(!TextUtils.isEmpty(mNameEditText.getText())) {
            outState.putString("name", mNameEditText.getText().toString());
        }

        super.onSaveInstanceState(outState);
    }

    /**
     * Takes a View so it can serve as a click handler; the view itself is not used.
     */
    public void createGame(View v){
        if(validate()) {
            String name = mNameEditText.getText().toString();
            // The flags go out as "yeah" when set and as an empty string otherwise.
            String privacy = mPrivacyStatus ? "yeah" : "";
            String autoStart = mAutoStart ? "yeah" : "";

            GameModel.createGame(mApi, new Response.Listener<GameModel>() {
                @Override
                public void onResponse(GameModel gameModel) {
                    // finish() after starting the lobby removes this screen from the back stack.
                    if(gameModel.isValid()){
                        mApi.setCurrentGame(gameModel);

                        startActivity(new Intent(CreateGameActivity.this, LobbyActivity.class));
                        finish();
                    }
                    else{
                        // An invalid reply keeps the player here and shows the server's error
                        // message.
                        Toast.makeText(CreateGameActivity.this, String.format("Unable to create game. (%s)", gameModel.getErrorMessage()), Toast.LENGTH_LONG).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Toast.makeText(CreateGameActivity.this, volleyError.toString(), Toast.LENGTH_LONG).show();
                }
            }, name, mGameTime, privacy, autoStart, mArchetypes);
        }
        else{
            Toast.makeText(this, "Unable to create game.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The current list is passed to the picker; it is null before the first pick.
     */
    public void setArchetypes(View v){
        Intent i = new Intent(this, ArchetypeListActivity.class);
        Bundle b = new Bundle();
        b.putString(ArchetypeListActivity.ARCHETYPE_COUNTS, mArchetypes);
        i.putExtras(b);

        startActivityForResult(i, ARCHETYPE_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker leaves mArchetypes as it was.
        if(resultCode == Activity.RESULT_OK){
            switch (requestCode){
                case ARCHETYPE_REQUEST:
                    Log.i("Mafia", "Archetypes received = " + data.getStringExtra(ArchetypeListActivity.ARCHETYPE_COUNTS));
                    mArchetypes = data.getStringExtra(ArchetypeListActivity.ARCHETYPE_COUNTS);
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private boolean validate(){
        Log.i("Mafia", "Validating input.");
        // Every check runs even after one fails, so all problems are shown together.
        boolean status = true;

        if(mGameTime == 0){
            Toast.makeText(this, "No game time set.", Toast.LENGTH_SHORT).show();
            status = false;
        }

        String name = mNameEditText.getText().toString();

        if(TextUtils.isEmpty(name)){
            mNameEditText.setError("This field is required.");
            status = false;
        }
        else if(name.length() > 20){
            mNameEditText.setError("Name cannot be longer than 20 characters.");
            status = false;
        }

        // The list (such as "[0, 3, 3]") must hold at least 6 roles; null means the picker has never
        // returned a result.
        if(mArchetypes == null || mArchetypes.split(",").length < 6){
            Toast.makeText(this, "Not enough Archetypes to start the game (need at least 6)", Toast.LENGTH_LONG).show();
            status = false;
        }

        return status;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // checkedId is -1 when a group is cleared. Clearing the other group fires this listener
        // again with -1, which sets nothing, so the new pick survives: choosing short_option_2
        // (360) then long_option_1 clears the short group and leaves mGameTime at 3600.
        if(checkedId != -1 && (( RadioButton ) findViewById( checkedId )).isChecked()){
            if(group == mShortGames) {
                mLongGames.clearCheck();
            }
            if(group == mLongGames){
                mShortGames.clearCheck();
            }
        }

        // Each button id maps to the duration value sent with createGame.
        switch (checkedId){
            case R.id.short_option_1:
                mGameTime = 180;
                break;
            case R.id.short_option_2:
                mGameTime = 360;
                break;
            case R.id.short_option_3:
                mGameTime = 720;
                break;
            case R.id.long_option_1:
                mGameTime = 3600;
                break;
            case R.id.long_option_2:
                mGameTime = 43200;
                break;
            case R.id.long_option_3:
                mGameTime = 86400;
                break;
            // A cleared group (-1) or any other id leaves mGameTime unchanged.
            default: case -1:
                break;
        }
    }
}
