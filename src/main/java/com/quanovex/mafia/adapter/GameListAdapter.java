/*
 * Shows a paged list of games fetched through GameModel.getMatchingGames, one row per game with
 * its name, player count and day length. Each reply lands in onResponse, which appends the games
 * and saves the page token; getView asks for the next page as rows near the end. mRequesting keeps
 * getView from starting a second page request while one is out, and mListView, set only by a
 * pull-to-refresh, makes the next reply replace the whole list. The ListCallback hears when a
 * valid reply has no games while the list is still empty.
 */
package com.quanovex.mafia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.quanovex.mafia.api.ApiConfig;
import com.quanovex.mafia.api.MafiaApi;
import com.quanovex.mafia.api.model.GameModel;

public class GameListAdapter extends ArrayAdapter<GameModel> implements Response.Listener<GameModel.GameListModel>,
        Response.ErrorListener, PullToRefreshBase.OnRefreshListener<ListView> {

    private LayoutInflater mInflater;
    private MafiaApi mApi;
    private ListCallback mCallback;
    /**
     * Token from the latest valid reply, sent with the next page request; the first request and
     * every refresh send null instead.
     */
    private String mPageToken;
    private int mLayoutResource;
    private int mPrimaryTextViewResource;
    private int mSecondaryTextViewResource;
    private int mTertiaryTextViewResource;
    /**
     * True from each page request until a reply with games or an error arrives; while true,
     * getView starts no further page.
     */
    private boolean mRequesting;
    private PullToRefreshBase<ListView> mListView;

    public GameListAdapter(Context context, int layoutResource, int primaryTextViewResource,
            int secondaryTextViewResource, int tertiaryTextViewResource, ListCallback callback) {
        super(context, layoutResource, primaryTextViewResource);
        mLayoutResource = layoutResource;
        mPrimaryTextViewResource = primaryTextViewResource;
        mSecondaryTextViewResource = secondaryTextViewResource;
        mTertiaryTextViewResource = tertiaryTextViewResource;
        mApi = ApiConfig.getApi(context.getApplicationContext());
        mInflater = LayoutInflater.from(context);
        mCallback = callback;
        // Starts the first page with a null token as soon as the adapter exists.
        GameModel.getMatchingGames(mApi, this, this, null);
        mRequesting = true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Load the next page when nearing the end of the list
        if (!mRequesting && getCount() - position < 10) {
            // With 25 rows, binding position 16 gives 25 - 16 = 9, under 10, so the next page is
            // requested with the saved token.
            GameModel.getMatchingGames(mApi, this, this, mPageToken);
            mRequesting = true;
        }
        if (convertView == null) {
            convertView = mInflater.inflate(mLayoutResource, null);
        }
        convertView.setTag(getItem(position).getId());
        ((TextView) convertView.findViewById(mPrimaryTextViewResource)).setText(getItem(position).getName());
        ((TextView) convertView.findViewById(mSecondaryTextViewResource)).setText(String.format("%d / %d players",
                getItem(position).getPlayerCount(), getItem(position).getMaxPlayers()));
        ((TextView) convertView.findViewById(mTertiaryTextViewResource)).setText(String.format("%s days",
                getGameTime(getItem(position).getDayLength())));

        return convertView;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // A failed page can be asked for again, and a failed refresh ends its spinner.
        mRequesting = false;
        endRefresh();
        Toast.makeText(getContext(), error.toString(), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onResponse(GameModel.GameListModel response) {
        if (response.isValid()) {
            // A valid reply with games reopens paging; a valid empty reply leaves mRequesting
            // true, so getView asks for no more pages.
            if (response.getGames() != null && response.getGames().size() > 0) {
                mRequesting = false;
                // A set mListView means this reply answers a refresh, so the old rows are dropped
                // first.
                if (mListView != null) {
                    clear();
                }
                addAll(response.getGames());
                notifyDataSetChanged();
            } else if (getCount() == 0) {
                mCallback.onEmpty();
            }
            // Saved from every valid reply, empty or not; an invalid reply keeps the old token.
            mPageToken = response.getPageToken();
        } else {
            Toast.makeText(getContext(), response.getErrorMessage(), Toast.LENGTH_LONG).show();
        }
        // Any reply ends a refresh, so a later page's reply does not replace the list.
        endRefresh();
    }

    private void endRefresh() {
        if (mListView != null) {
            mListView.onRefreshComplete();
            mListView = null;
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // The next reply ends the refresh, and replaces the whole list if it has games, because
        // mListView is set here.
        // mRequesting is left as it is.
        mListView = refreshView;
        GameModel.getMatchingGames(mApi, this, this, null);
    }

    /**
     * Whole minutes below one hour, whole hours from one hour up, truncating: 1800 gives "30m",
     * and 5400 gives 5400 / 3600 = 1, so "1hr", which getView shows as "1hr days".
     */
    private String getGameTime(int gameTimeInSeconds) {
        String unit;
        int time;
        if (gameTimeInSeconds < 60 * 60) {
            unit = "m";
        } else {
            unit = "hr";
        }

        if (gameTimeInSeconds < 60 * 60) {
            time = gameTimeInSeconds / 60;
        } else {
            time = gameTimeInSeconds / (60 * 60);
        }
        return time + unit;
    }

    /**
     * Told only when a valid reply has no games and the adapter holds no rows.
     */
    public static interface ListCallback {
        public void onEmpty();
    }
}
