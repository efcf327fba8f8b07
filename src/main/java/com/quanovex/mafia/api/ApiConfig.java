/*
 * Holds the backend endpoint URLs as constants built from one base address, some with
 * String.format placeholders for game ids, timestamps and page tokens, and hands out one shared
 * MafiaApi instance.
 */
package com.quanovex.mafia.api;

import android.content.Context;

public class ApiConfig {

    private static MafiaApi mApi;
    /**
     * Read from the "mafia.api" system property once, when the class loads; every URL below is
     * concatenated from it then, so the property must be set before ApiConfig is first touched.
     */
    public static final String BASE = System.getProperty("mafia.api", "https://api.backend.example/api/");

    public static final String LOGIN = BASE + "auth/login";
    public static final String REGISTER = BASE + "auth/register";
    public static final String LOGOUT = BASE + "auth/logout";
    public static final String EDIT = BASE + "account/edit";

    public static final String GET_GAME = BASE + "game/";
    public static final String CREATE_GAME = BASE + "game";
    /**
     * The %d takes a game id, e.g. String.format(START_GAME, 12) gives BASE + "game/12/start".
     */
    public static final String START_GAME = BASE + "game/%d/start";
    public static final String JOIN_GAME = BASE + "game/%d/join";
    public static final String LEAVE_GAME = BASE + "game/%d/leave";
    public static final String INVITE = BASE + "game/%d/invite";
    public static final String MY_GAMES = BASE + "game/me";

    /**
     * Two placeholders: game id, then a since value, e.g. (5, 0) gives BASE +
     * "game/5/log?since=0".
     */
    public static final String GET_LOG = BASE + "game/%d/log?since=%d";
    public static final String GET_CHAT = BASE + "game/%d/chat?pageToken=%s&audience=%d";
    public static final String POST_CHAT = BASE + "game/%d/chat";

    public static final String PERFORM_ACTION = BASE + "game/%d/action";
    public static final String COMPLETED_GAMES = BASE + "game/complete?pageToken=%s";

    public static final String GET_FRIENDS = BASE + "social/friends";
    public static final String EDIT_FRIEND = BASE + "social/friends/";
    public static final String SEARCH_FRIENDS = BASE + "social/search";
    public static final String PROFILE_EVENTS = BASE + "social/profile";
    public static final String PROFILE_INFO = BASE + "social/player/%d";

    public static final String GET_BALANCE = BASE + "store/balance";
    public static final String MAKE_PURCHASE = BASE + "store/purchase";
    public static final String ADD_CREDIT = BASE + "store/credit";
    public static final String ROLL_CHANCE = BASE + "game/%d/rolechance";

    private ApiConfig() {}

    /**
     * Lazily creates the shared instance; only the Context from the first call is used, and later
     * calls ignore their argument.
     */
    public static MafiaApi getApi (Context pContext) {
        if (mApi == null) {
            mApi = new MafiaApi(pContext);
        }
        return mApi;
    }

}
