/*
 * Builds one home-screen tile from the home_game_cell layout, either for an existing game or for a
 * fixed menu entry chosen by CellType. Both public constructors first run the private one, which
 * takes the Context as the OnCellClickListener. They then inflate the view, set its text and icon,
 * and hook a click handler that forwards to that listener. A game tile picks its icon from invite
 * status, state and the day flag; a menu tile maps its type to a title, an icon and a listener
 * method.
 */
package com.quanovex.mafia.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.quanovex.mafia.R;
import com.quanovex.mafia.api.ApiConfig;
import com.quanovex.mafia.api.MafiaApi;
import com.quanovex.mafia.api.model.GameModel;

public class HomeGameCell {
    /**
     * Set only by the GameModel constructor and read in getGameIcon; it stays null for menu tiles,
     * which never use it.
     */
    private MafiaApi api;

    public interface OnCellClickListener {
        public void launchGame(long id);
        public void createGame();
        public void joinGame();
        public void viewCompletedGames();
        public void viewTutorial();
        public void viewInvitedGames();
        public void goBack();
    }

    public enum CellType{GAME, CREATE_GAME, JOIN_GAME, COMPLETED_GAME, BACK, INVITED, TUTORIAL}

    private View mView;
    private OnCellClickListener mListener;

    public HomeGameCell(Context context, ViewGroup parent, final GameModel gameModel) {
        this(context);

        api = ApiConfig.getApi(context.getApplicationContext());

        mView = LayoutInflater.from(context).inflate(R.layout.home_game_cell, parent, false);

        final ImageButton button = (ImageButton) mView.findViewById(R.id.home_game_cell_button);
        TextView text = (TextView) mView.findViewById(R.id.home_game_cell_text);
        text.setText(gameModel.getName());
        button.setImageResource(getGameIcon(gameModel, context));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.launchGame(gameModel.getId());
            }
        });
    }

    /**
     * Checks run in priority order, so an invitation wins over any state. For example, a
     * "Complete" game that the account did not win and is not invited to gives ic_game_lost. Any
     * other state, including a null one (TextUtils.equals matches neither string), falls to the
     * day or night icon.
     */
    private int getGameIcon(GameModel gameModel, Context context) {
        int ret;

        if (gameModel.playerInvited(ApiConfig.getApi(context.getApplicationContext()).getAccount().getId()))
            ret = R.drawable.ic_game_invited;
        else if (TextUtils.equals(gameModel.getState(), "Matching"))
            ret = R.drawable.ic_lobby;
        else if (TextUtils.equals(gameModel.getState(), "Complete"))
            ret = gameModel.didWin(api.getAccount().getId()) ? R.drawable.ic_game_win : R.drawable.ic_game_lost;
        else
            ret = gameModel.isDay() ? R.drawable.ic_game_day : R.drawable.ic_game_night;

        return ret;
    }

    public HomeGameCell(final Context context, ViewGroup parent, final CellType type) {
        this(context);

        mView = LayoutInflater.from(context).inflate(R.layout.home_game_cell, parent, false);

        TextView text = (TextView) mView.findViewById(R.id.home_game_cell_text);
        ImageButton button = (ImageButton) mView.findViewById(R.id.home_game_cell_button);

        text.setText(getTitleForType(type));
        // mView must already be inflated here, because the TUTORIAL case shows the play_first view
        // inside it.
        button.setImageResource(getImageResourceForType(type));

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch(type) {
                    case CREATE_GAME:
                        mListener.createGame();
                        break;
                    case JOIN_GAME:
                        mListener.joinGame();
                        break;
                    case COMPLETED_GAME:
                        mListener.viewCompletedGames();
                        break;
                    case BACK:
                        mListener.goBack();
                        break;
                    case INVITED:
                        mListener.viewInvitedGames();
                        break;
                    case TUTORIAL:
                        mListener.viewTutorial();
                        break;
                    // GAME has no case above, so only a GAME-type menu tile reaches this toast.
                    default:
                        Toast.makeText(context, "OH GAWD WHAT'S HAPPENING", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The context must implement OnCellClickListener, or the cast throws ClassCastException; the
     * listener stays fixed for the tile's lifetime.
     */
    private HomeGameCell(Context context) {
        mListener = (OnCellClickListener) context;
    }

    private int getImageResourceForType(CellType type) {
        // GAME keeps the unknown icon here; game tiles get their icon from getGameIcon instead.
        int ret = R.drawable.ic_game_unkown;
        switch (type) {
            case GAME:
                break;
            case CREATE_GAME:
                ret = R.drawable.ic_create_game;
                break;
            case JOIN_GAME:
                ret = R.drawable.ic_join_game;
                break;
            case COMPLETED_GAME:
                ret = R.drawable.ic_game_complete;
                break;
            case BACK:
                ret = R.drawable.ic_back;
                break;
            case INVITED:
                ret = R.drawable.ic_game_invited;
                break;
            case TUTORIAL:
                ret = R.drawable.ic_game_day;
                // Only the tutorial tile makes play_first visible; for all other tiles it stays as
                // the layout defines it.
                mView.findViewById(R.id.play_first).setVisibility(View.VISIBLE);
                break;
        }
        return ret;
    }

    private int getTitleForType(CellType type) {
        int ret = R.string.home_unknown;
        switch (type) {
            case GAME:
                break;
            case CREATE_GAME:
                ret = R.string.home_create_game;
                break;
            case JOIN_GAME:
                ret = R.string.home_join_game;
                break;
            case COMPLETED_GAME:
                ret = R.string.home_completed_game;
                break;
            case BACK:
                ret = R.string.home_back;
                break;
            case INVITED:
                ret = R.string.home_invited_game;
                break;
            case TUTORIAL:
                ret = R.string.tutorial;
                break;
        }
        return ret;
    }

    /**
     * Returns the inflated tile, which is not yet attached to the parent, because inflation passed
     * false for attaching.
     */
    public View getView() {
        return mView;
    }
}
