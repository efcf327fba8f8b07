/*
 * Maps a player account returned by the server and builds the account-related requests:
 * registration, login, logout, profile editing, friends, search, profile events and the player's
 * own games. Server JSON is mapped by Gson onto the capitalized fields, whose names match the
 * response keys, while username, password and token are held only locally. Register chains into
 * login on the returned account, so the caller's listener receives the login response. Inner
 * classes map list-shaped responses with page tokens for paging, and ErrorModel supplies the
 * server's error check.
 */
package com.quanovex.mafia.api.model;

import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quanovex.mafia.api.ApiConfig;
import com.quanovex.mafia.api.GsonRequest;
import com.quanovex.mafia.api.MafiaApi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountModel extends ErrorModel{

    private long ID;
    private String Name, RealName;
    private int Wins, Losses;
    private boolean IsFriends;
    private int[] Image;

    /**
     * Kept on the client for login: set by fromCredentials, by register after success, and by
     * updateProfile.
     */
    private String mUsername, mPassword;
    /**
     * Session token from setToken; logout sends it, so it must be set before logout is called.
     */
    private String mToken;

    /**
     * Serves both the friends list and the search results: the server fills Friends for one and
     * Players for the other.
     */
    public class AccountListModel extends ErrorModel {
        private List<AccountModel> Friends;
        private List<AccountModel> Players;

        private String PageToken;

        public String getPageToken() {
            return PageToken;
        }

        public List<AccountModel> getUserFriends() {
            return Friends;
        }

        public List<AccountModel> getAccounts() {
            // Returns Friends when present and otherwise Players, so callers need not know which
            // request produced the list.
            return Friends == null ? Players : Friends;
        }
    }

    /**
     * One page of profile events; PageToken is passed back to getProfileEvents to fetch the next
     * page.
     */
    public class ProfileEventLogModel extends ErrorModel {
        List<ProfileEventModel> Events;

        String PageToken;

        public List<ProfileEventModel> getEvents() {
            return Events;
        }

        public String getPageToken() {
            return PageToken;
        }

      public class ProfileEventModel {
            String TimeStamp;
            String Body;

            public String toString() {
                return Body;
            }
        }
    }

    /**
     * The current player's games and pending invites, as returned by getMyGames.
     */
    public class MyGameModel extends ErrorModel {
        List<GameModel> Games, Invites;

        public List<GameModel> getGames() {
            return Games;
        }

        public List<GameModel> getInvites() {
            return Invites;
        }
    }

    /**
     * Sends username, password and referrer id as form fields. On a valid reply the password and
     * the server-assigned Name are copied into the returned account, which then logs in, so
     * pResponse is called only with the login result; a reply carrying an error goes to pError
     * with the server's message.
     */
    public static Request<AccountModel> register(final MafiaApi pQueue,
                               final Response.Listener<AccountModel> pResponse, final Response.ErrorListener pError,
                               final String pUsername, final String pPassword, final long referrerID) {
        final GsonRequest<AccountModel> req = new GsonRequest<AccountModel>(Request.Method.POST,
                ApiConfig.REGISTER, AccountModel.class, null, new Response.Listener<AccountModel>() {

            @Override
            public void onResponse(AccountModel pAccount) {
                // Registration succeeded: log in with the new account right away
                if (pAccount.isValid()) {
                    pAccount.mPassword = pPassword;
                    pAccount.mUsername = pAccount.Name;
                    pAccount.login(pQueue, pResponse, pError);
                } else {
                    pError.onErrorResponse(new VolleyError(pAccount.getErrorMessage()));
                }

            }
        }, pError) {
            // These form fields are sent because GsonRequest.getBody falls back to Volley's
            // default body when no object body is set.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                params.put("username", pUsername);
                params.put("password", pPassword);
                params.put("referrer", Long.toString(referrerID));
                return params;
            }
        };

        return pQueue.add(req);

    }

    public static Request<AccountListModel> search(MafiaApi queue,
                                                   Response.Listener<AccountListModel> listener, Response.ErrorListener error,
                                                   String query, String pageToken) {
        // The query is URI-encoded and a null page token becomes empty, e.g. query "ann b" with no
        // token gives ".../social/search?query=ann%20b&pageToken=".
        String url = String.format(ApiConfig.SEARCH_FRIENDS+ "?query=%s&pageToken=%s", Uri.encode(query),
                pageToken == null ? "" : pageToken);

        GsonRequest<AccountListModel> request =
                new GsonRequest<AccountListModel>(url, AccountListModel.class, null, listener, error);

        return queue.add(request);
    }

    /**
     * Uses this instance's stored username and password, so the account must come from
     * fromCredentials or from register's success path.
     */
    public Request<AccountModel> login(MafiaApi pQueue, Response.Listener<AccountModel> pResponse, Response.ErrorListener pError) {
        return pQueue.add(new GsonRequest<AccountModel>(Request.Method.POST, ApiConfig.LOGIN, AccountModel.class, null, pResponse, pError) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("username", mUsername);
                params.put("password", mPassword);
                return params;
            };
        });
    }


    public Request<AccountModel> logout(MafiaApi pQueue, Response.Listener<AccountModel> pResponse, Response.ErrorListener pError) {
        return pQueue.add(new GsonRequest<AccountModel>(Request.Method.POST, ApiConfig.LOGOUT, AccountModel.class, null, pResponse, pError) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", mToken);
                return params;
            };
        });
    }


    /**
     * Changes the profile on the server only; the local copy stays as it was until updateProfile
     * is called.
     */
    public Request<AccountModel> edit(MafiaApi queue, Response.Listener<AccountModel> response, Response.ErrorListener error, final String username, final String realName, final String avatarSpecs) {
        return queue.add(new GsonRequest<AccountModel>(Request.Method.POST, ApiConfig.EDIT, AccountModel.class, null, response, error) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("username", username);
                params.put("realname", realName);
                params.put("image", avatarSpecs);
                return params;
            }
        });
    }

    /**
     * POST to social/friends/{id} adds the friend; removeFriend sends DELETE to the same URL, and
     * takes the id before the listeners rather than after.
     */
    public Request<SuccessModel> addFriend(MafiaApi pQueue, Response.Listener<SuccessModel> pResponse, Response.ErrorListener pError, long id) {
        String url = ApiConfig.EDIT_FRIEND + id;
        GsonRequest<SuccessModel> request = new GsonRequest<SuccessModel>(Request.Method.POST, url, SuccessModel.class,
                null, pResponse, pError);
        return pQueue.add(request);
    }

    public Request<SuccessModel> removeFriend(MafiaApi pQueue, long pId, Response.Listener<SuccessModel> pResponse, Response.ErrorListener pError) {
        String url = ApiConfig.EDIT_FRIEND + pId;
        GsonRequest<SuccessModel> request = new GsonRequest<SuccessModel>(Request.Method.DELETE, url, SuccessModel.class,
                null, pResponse, pError);
        return pQueue.add(request);
    }

    public Request<AccountListModel> getFriends(MafiaApi queue, Response.Listener<AccountListModel> response, Response.ErrorListener error, long id) {
        // Own friends are fetched without an id in the path
        String url = ApiConfig.GET_FRIENDS +
                (id == this.ID ? "" : String.format("/%d", id));
        GsonRequest<AccountListModel> request = new GsonRequest<AccountModel.AccountListModel>(Request.Method.GET, url,
                AccountListModel.class, null, response, error);
        return queue.add(request);
    }

    public static Request<ProfileEventLogModel> getProfileEvents(MafiaApi queue,
            Response.Listener<ProfileEventLogModel> listener, Response.ErrorListener error, long id,
            String pageToken) {
        StringBuilder builder = new StringBuilder();
        builder.append(ApiConfig.PROFILE_EVENTS);
        // An id of 0 selects the caller's own profile: id 0 with a null token gives
        // ".../social/profile?pageToken=", while id 4 gives ".../social/profile/4?pageToken=".
        if (id != 0) builder.append(String.format("/%d", id));
        builder.append(String.format("?pageToken=%s", pageToken == null ? "" : pageToken));

        GsonRequest<ProfileEventLogModel> request = new GsonRequest<AccountModel.ProfileEventLogModel>(
                builder.toString(), ProfileEventLogModel.class, null, listener, error);

        return queue.add(request);
    }

    public static Request<AccountModel> getProfileInfo(MafiaApi queue,
                                                             Response.Listener<AccountModel> listener, Response.ErrorListener error,
                                                             long id) {
        // Fetches a single player's public account by id, e.g. 4 gives ".../social/player/4".
        String url = String.format(ApiConfig.PROFILE_INFO, id);

        GsonRequest<AccountModel> request = new GsonRequest<AccountModel>(
                url, AccountModel.class, null, listener, error);

        return queue.add(request);
    }

    public  Request<MyGameModel> getMyGames(MafiaApi queue,
                                                   Response.Listener<MyGameModel> listener, Response.ErrorListener error) {

        GsonRequest<MyGameModel> request = new GsonRequest<AccountModel.MyGameModel>(
                ApiConfig.MY_GAMES, MyGameModel.class, null, listener, error);

        return queue.add(request);
    }


    /**
     * Account with only credentials set, ready for login; ID, name and token stay unset until the
     * server replies.
     */
    public static AccountModel fromCredentials(String pUsername, String pPassword) {
        AccountModel model = new AccountModel();
        model.mUsername = pUsername;
        model.mPassword = pPassword;
        return model;
    }

    public long getId() {
        return ID;
    }

    public int[] getImageComponents() {
        return Image;
    }

    public String getRealName() {
        return RealName;
    }

    public String getName() {
        return Name;
    }

    public boolean isFriend() {
        return IsFriends;
    }
    public void setFriend(boolean friend) {
        this.IsFriends = friend;
    }

    public void setToken(String pToken) {
        mToken = pToken;
    }

    public String getToken() {
        return mToken;
    }

    public String getWinLossMessage() {
        // E.g. 3 wins and 2 losses give "3/2" with "W/L" on the next line.
        return String.format("%d/%d\nW/L", Wins, Losses);
    }

    /**
     * Changes only the local copy. The new name goes to Name (getName, toString) and mUsername.
     */
    public void updateProfile(String username, String realname, int[] imageComponents) {
        Name = mUsername = username;
        RealName = realname;
        Image = imageComponents;
    }

    public String toString() {
        return Name;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof AccountModel) {
            AccountModel other = (AccountModel) o;
            if (other.getId() == ID) result = true;
        }
        return result;
    }


}
