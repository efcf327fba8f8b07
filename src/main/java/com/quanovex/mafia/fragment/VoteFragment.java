package com.quanovex.mafia.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quanovex.mafia.LoginActivity;
import com.quanovex.mafia.R;
import com.quanovex.mafia.api.ApiConfig;
import com.quanovex.mafia.api.MafiaApi;
import com.quanovex.mafia.api.model.AccountModel;
import com.quanovex.mafia.api.model.ActionModel;
import com.quanovex.mafia.api.model.GameModel;
import com.quanovex.mafia.api.model.SuccessModel;
import com.quanovex.mafia.dialog.CardFragment;
import com.quanovex.mafia.util.AvatarFactory;
import com.quanovex.mafia.util.Constants;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * VoteFragment(mAction)
 * 
 * This fragment is to be used for making a day or a night vote.
 * 
 * Argument usage: the ordinal of the action that the voter is attempting to
 * assign is passed in under Constants.ARGUMENT_KEY.
 * 
 * Recent actions of the same type are listed below the targets, and new ones
 * are appended as they are pushed to the device.
 */
public class VoteFragment extends CardFragment implements Response.Listener<SuccessModel>, Response.ErrorListener {

    /*
     * the current target for the action that will be performed after this fragment
     * is committed
     */
    private long mVictimId;
    
    /*
     * the type of action to assign the person to (see Constants.java)
     */
    private int mAction;
    
    /*
     * set when the "Pass" option has been selected, so that the next vote is
     * submitted as a pass
     */
    private boolean passed = false;

    /*
     * The GameModel currently being played
     */
    private GameModel mGame;

    /*
     * the list of actions performed in this game
     */
    private List<ActionModel> mActions;

    /*
     * The API currently in use
     */
    private MafiaApi api;
    
    /*
     * The inflated view held by this fragment (used for easy retrieval)
     */
    private View mView;
    
    /*
     * boolean stating whether the swipe image should be shown
     */
    private boolean hasSwipe = false;

    /*
     * The list of targets (usually just all the players currently playing)
     */
    private List<AccountModel> mTargets;
    
    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
     * 
     * Here the argument under Constants.ARGUMENT_KEY is held for
     * the current action performed
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Requires arguments created by instantiate(); the value is an ordinal of Constants.Action
        // and is compared against ordinals in addTargets and showActions.
        mAction = args.getInt(Constants.ARGUMENT_KEY);
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onStart()
     * 
     * This is just used to make sure that the user is logged in.
     * The API will attempt to check if the user's login data is 
     * currently stored. If not, the user will be sent
     * back to the LoginActivity to sign in
     */
    @Override
    public void onStart() {
        super.onStart();
        // This lookup only serves the login check; the api field is set separately in getCardView.
        MafiaApi api = ApiConfig.getApi(getActivity().getApplicationContext());
        if (api == null || api.getAccount() == null) {
            Intent intent = new Intent(getActivity().getApplicationContext(), LoginActivity.class);
            // NEW_TASK is needed because the activity is started from the application context, and
            // CLEAR_TOP drops anything stacked above an existing LoginActivity.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }
    
    /**
     * This broadcast receiver listens for pushed notifications from  the server
     * for updates to actions so that you may be aware that somebody else has chosen
     * a different command so that you know what you are verifying yourself against
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle notification = intent.getExtras();
            String type = notification.getString("type");
            // Only "action" pushes are handled; any other type is ignored here.
            if (!TextUtils.isEmpty(type) && type.equals("action")) {
                // The "game", "owner", "target" and "action" extras are parsed as decimal strings,
                // and parsing throws if one is missing or not numeric.
                Long gameId = Long.parseLong(notification.getString("game"));
                // Pushes for other games, and pushes that arrive before the card view exists, are
                // dropped.
                if (mGame != null && mGame.getId() == gameId && mView != null) {
                    Long owner = Long.parseLong(notification.getString("owner"));
                    Long target = Long.parseLong(notification.getString("target"));
                    int typeId = Integer.parseInt(notification.getString("action"));
                    ActionModel action = new ActionModel(owner, target, typeId);
                    // A one-element list lets a push go through the same type filter and
                    // formatting as the initial load.
                    List<ActionModel> list = new ArrayList<ActionModel>();
                    list.add(action);
                    showActions(list);
                }
            }
        }
    };
    
    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();

        // set intent filter to receive only c2dm notifications
        IntentFilter filter = new IntentFilter();
        // The receiver gets only GCM receive intents, and only from senders holding the c2dm SEND
        // permission.
        filter.addAction("com.google.android.c2dm.intent.RECEIVE");
        
        // start catching notifications sent by the GCM service
        getActivity().registerReceiver(receiver, filter,
                "com.google.android.c2dm.permission.SEND", null);
    }
    
    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onPause()
     * 
     * Stops listening for pushed action updates while the fragment
     * is not in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
    
        // This is paired with the registration in onResume; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }

    /* (non-Javadoc)
     * @see com.quanovex.mafia.dialog.CardFragment#getCardView(android.view.LayoutInflater)
     * 
     * Here the fragment performs initializations based on action. After this
     * the inflated view is returned
     */
    @Override
    public View getCardView(final LayoutInflater inflater) {
        
        ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(),
                android.R.style.Theme_Holo_Light);
        LayoutInflater themed = inflater.cloneInContext(ctw);

        // With a null container, inflate returns the layout's own root without attaching it.
        mView = themed.inflate(R.layout.fragment_vote, null);
        
        // Assumes a current game is set, since getTargets is called on it directly below.
        api = ApiConfig.getApi(getActivity().getApplicationContext());
        
        // get the current game and its targets
        mGame = api.getCurrentGame();
        // The order of mTargets defines the radio ids: button i stands for mTargets.get(i), so
        // this list must not change after addTargets.
        mTargets = mGame.getTargets();
        
        // show a spin loading for now
        setProgressIndicator();

        // show the swipe image if it was requested
        ImageView swipe = (ImageView) mView.findViewById(R.id.swipe_image);
        // setSwipe only has an effect if it is called before this view is built.
        if (hasSwipe)
            swipe.setVisibility(View.VISIBLE);

        // instantiate the RadioGroup that is filled with players with the options
        // to vote for
        final RadioGroup content = (RadioGroup) mView.findViewById(R.id.vote_content);
        addTargets(content, mTargets);

        // check for changes to the selected radio button so that a victim may be
        // chosen
        content.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Ids 0 to n-1 index mTargets. n records a pass and leaves mVictimId at -1 until
                // the vote button sets it to 0; choosing a player afterwards drops the pass.
                if (checkedId != mTargets.size()) {
                    mVictimId = mTargets.get(checkedId).getId();
                    passed = false;
                } else if (checkedId == mTargets.size()) {
                    mVictimId = -1;
                    passed = true;
                }
            }
        });
        // the vote button submits the chosen target. Assigning the target to 0
        // means that the player decides to pass on this current action
        View vote = mView.findViewById(R.id.vote);
        vote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 0 is the field's default and -1 marks Pass, so only a chosen target is sent here.
                if (mVictimId > 0) {
                    mGame.performAction(api, VoteFragment.this, VoteFragment.this, mVictimId, mAction);
                }
                // A pass is submitted with target 0. The flag is then cleared so that a later
                // click does not pass again.
                if (passed) {
                    mVictimId = 0;
                    mGame.performAction(api, VoteFragment.this, VoteFragment.this, mVictimId,
                            mAction);
                    passed = false;
                }
            }
        });

        // bring in each action that's been taken so far
        mGame.getActions(api, new Response.Listener<ActionModel.ActionListModel>() {
            @Override
            public void onResponse(ActionModel.ActionListModel response) {
                // An invalid reply leaves the spinner showing and lists nothing.
                if (response.isValid()) {
                    removeProgressIndicator();
                    // Only actions for the game's current time are listed.
                    showActions(response.getActionsForTime(mGame.getGameTime()));
                }
            }
        }, this, mGame.getId());

        return mView;
    }

    /*
     * Output a list of items onto the view group specified having a full name avatar and
     * a text to correspond to this account's data
     */
    private void addTargets(ViewGroup parent, List<AccountModel> targets) {
        LayoutInflater li = LayoutInflater.from(getActivity());

        // make each target a radio button and make sure it has a button id
        for (int i = 0; i < targets.size(); i++) {
            // When a parent is given, inflate attaches the cell and returns the parent itself, so
            // content is the RadioGroup and not the cell.
            View content = li.inflate(R.layout.cell_vote, parent);

            // the newly added cell is the only one still holding the text1 id,
            // since earlier cells have been given their index as id below
            RadioButton textview = (RadioButton) content.findViewById(android.R.id.text1);
            textview.setText(targets.get(i).toString());

            // make the image of the player available to the user while he is making
            // his vote decision
            AvatarFactory.createBitmap(textview, getActivity(), targets.get(i).getImageComponents(),
                    Constants.SIZE_SMALL, Constants.SIZE_SMALL, false);

            // the id is the index of the target in the list
            textview.setId(i);
        }

        // for the day vote, an addition of "passing" is required to allow players to refrain from 
        // voting outright 
        if (mAction == Constants.Action.DAY_VOTE.ordinal() && mGame.getGameTime() / mGame.getDayLength() == 1) {

            // This is reached only for a day vote while gameTime / dayLength equals 1; the Pass
            // cell goes after all targets.
            View content = li.inflate(R.layout.cell_vote, parent);

            // same concept as above
            RadioButton textview = (RadioButton) content.findViewById(android.R.id.text1);
            textview.setText("Pass");
            // The id after the last target's index marks the pass option. It must be a real id
            // (not -1, View.NO_ID), so the group can uncheck it when a player is chosen.
            textview.setId(targets.size());

        }
    }
    
    /*
     * Adds a line to the recent actions view for each given action of this fragment's
     * action type, telling who voted for whom.
     */
    private void showActions(List<ActionModel> list) {
        // Pushes and network replies can arrive after the fragment has been detached.
        if (getActivity() == null)
            return;

        // Lines are only appended here and never cleared, so each call adds to what is already
        // shown.
        ViewGroup root = (ViewGroup) mView.findViewById(R.id.recent_actions);
        LayoutInflater li = LayoutInflater.from(getActivity());

        // eliminate duplicates and insert into array for quick access
        List<ActionModel> actions = new ArrayList<ActionModel>(new LinkedHashSet<ActionModel>(
                list));

        // Duplicates are removed only within this call's list, by ActionModel equality, keeping
        // first-seen order. An action shown by an earlier call is added again.
        for (ActionModel action : actions) {
            // only actions of this fragment's type are shown
            if (action.getActionType().ordinal() == mAction) {
                // A null root means layout params from the item's XML root are not applied.
                TextView content = (TextView) li.inflate(R.layout.profile_activity_feed_item, null);
                AccountModel player = mGame.findPlayer(action.getOwnerId());
                AccountModel target = mGame.findPlayer(action.getTargetId());

                // A target that is not found among the players, which includes target 0, is shown
                // as a pass. An unknown owner still adds the line, with its text left as inflated.
                if (player != null) {
                    if (target != null) {
                        content.setText(String.format("%s voted for %s.", player, target));
                    } else {
                        content.setText(String.format("%s voted to pass.", player));
                    }
                }

                root.addView(content);
            }
        }
    }
    
    /* (non-Javadoc)
     * @see com.android.volley.Response.ErrorListener#onErrorResponse(com.android.volley.VolleyError)
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            if (getActivity() != null) {
                Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_LONG).show();
            }
        } catch (NullPointerException e) {
            // A NullPointerException raised while building the message falls back to a generic
            // text.
            if (getActivity() != null) {
                Toast.makeText(getActivity(), "Unknown network error", Toast.LENGTH_LONG).show();
            }
        }
    }

    /* (non-Javadoc)
      * @see com.android.volley.Response.Listener#onResponse(java.lang.Object)
      */
    @Override
    public void onResponse(SuccessModel response) {
        // Skips the toast when the reply arrives after the fragment has been detached.
        if (getActivity() == null)
            return;

        if (response.isValid()) {
            if (response.isSuccessful()) {
                // mVictimId is read when the reply arrives, not when the vote was sent.
                if (mVictimId != 0) {
                    Toast.makeText(getActivity(), String.format("You voted for %s", mGame.findPlayer(mVictimId)),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), String.format("You voted to pass."),
                            Toast.LENGTH_SHORT).show();
                }
            }

            if (!response.isSuccessful()) {
                Toast.makeText(getActivity(), "Couldn't submit your vote. Please try again later.",
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity(), response.getErrorMessage(), Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * returns a new instance of VoteFragment that passes the action for the current vote
     * @param action the type of vote to be made
     * @return an instance of VoteFragment
     */
    public static VoteFragment instantiate(Constants.Action action) {
        VoteFragment f = new VoteFragment();
        final Bundle args = new Bundle();
        // Storing the ordinal in the arguments lets onCreate read it again when the fragment is
        // recreated.
        args.putInt(Constants.ARGUMENT_KEY, action.ordinal());
        f.setArguments(args);

        return f;
    }
    
    /**
     * Must be called before getCardView builds the view.
     */
    public void setSwipe() {
        this.hasSwipe = true;
    }
}
