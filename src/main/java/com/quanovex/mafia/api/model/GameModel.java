/*
 * Represents one game as the server describes it, together with the calls that enqueue Volley
 * requests about games on a MafiaApi queue. Each request method fills an ApiConfig URL template
 * with a game ID, page token or similar value. POST calls that need form fields add them by
 * overriding getParams in an anonymous GsonRequest. Every method returns whatever queue.add
 * returns. Instance queries work out the day or night phase, the living targets, invites and
 * participant status by matching account IDs between Players and Participants. getGame also
 * records the first valid game it fetches as the queue's current game.
 */
package com.quanovex.mafia.api.model;

import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.quanovex.mafia.api.ApiConfig;
import com.quanovex.mafia.api.CustomGsonRequest;
import com.quanovex.mafia.api.GsonRequest;
import com.quanovex.mafia.api.MafiaApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GameModel extends ErrorModel implements Comparable<GameModel>
{
    /**
     * Players and Participants are joined by account ID, not by position, in getTargets,
     * findPlayer and findParticipant.
     */
    private List<AccountModel> Players;
    private List<InviteModel> PlayerInvites;
    private List<ParticipantModel> Participants;
    private List<Integer> Archetypes;
    
    private long ID;    
    private int NumPlayers;
    private int MaxPlayers;
    private String Name;

    private int PreferredRole;
        
    private int Role;
    /**
     * Game time in the same units as DayLength; isDay divides it by DayLength.
     */
    private int Time;
    private int DayLength;
    
    /**
     * Only the values "Matching" and "Playing" carry meaning in this class, through compareTo.
     */
    private String State;
    private long Owner;
    private boolean Raining;
    
    private String NextCycle;
    
    public String getNextCycle()
    {
        return NextCycle;
    }
    
    public static Request<CompletedGamesModel> getCompletedGames(final MafiaApi queue, final Listener<CompletedGamesModel> listener, final ErrorListener error, final String pageToken)
    {
        // A null pageToken is formatted as an empty string, so the template always gets a value.
        final String url = String.format(ApiConfig.COMPLETED_GAMES, pageToken == null ? "" : pageToken);
        
        return queue.add(new GsonRequest<CompletedGamesModel>(url, GameModel.CompletedGamesModel.class, null, listener, error));   
    }
    
    /**
     * Start a game.
     * @param queue The API object that will create the requests.
     * @param listener A listener that will receive a SuccessModel on success.
     * @param error A listener for an errors.
     * @param id The id of the game to start.
     * @return The request object that will create the API call.
     */
    public static Request<SuccessModel> startGame(MafiaApi queue, final Listener<SuccessModel> listener, final ErrorListener error, final long id) 
    {
        final String url = String.format(ApiConfig.START_GAME, id);
        return queue.add(new GsonRequest<SuccessModel>(Request.Method.POST, url, SuccessModel.class, null, listener, error));
    }
    
    public String getName()
    {
        return Name;
    }
    
    public long getId()
    {
        return ID;
    }
    
    public int getPlayerCount()
    {
        return NumPlayers;
    }
    
    public int getMaxPlayers()
    {
    	return MaxPlayers;
    }
    
    public String getState()
    {
        return this.State;
    }
    
    public int getDayLength()
    {
        return DayLength;
    }
    
    public List<AccountModel> getPlayers()
    {
        return Players;
    }
    
    /**
     * Pulls the role of the player currently logged in.
     * @return An id indicating the players role.
     */
    public int getRole()
    {
        return Role;
    }
    
    public int getPreferredRole()
    {
    	return PreferredRole;
    }
    
    public void setPreferredRole(int role)
    {
    	PreferredRole = role;
    }
    
    /*
     * @return The time in this game.  Can be used in conjunction with isDay()
     * to determine the phase of the game.
     */
    public int getGameTime()
    {
        return Time;
    }
    
    /**
     * Gets the id of the account who created this game.
     * @return The account id of the creator.
     */
    public long getOwner()
    {
    	return Owner;
    }
    
    /**
     * Returns the archetype of a player based off
     * the id who's archetype to grab.
     * @param id The id of the player.
     * @return The archetype of the player who owns the id specified.
     */
    public int getParticipantArchetype(long id)
    {
    	// Reads the participant's fields directly through package access, and returns -1 when no
    	// ID matches, the same value InvalidParticipant.getArch gives.
    	for(ParticipantModel i : Participants)
    	{
    		if(id == i.ID)
    		{
    			return i.Arch;
    		}
    	}
    	
    	return -1;
    }
    
    public boolean isDay()
    {
        // Integer division counts whole DayLength periods, and odd periods are day. With DayLength
        // 60, Time 90 gives 1 (day), Time 30 gives 0 (night) and Time 150 gives 2 (night). A
        // DayLength of zero makes the division throw ArithmeticException.
        if((Time / DayLength) % 2 != 0)
        {
            return true;    
        }
        return false;
    }
    
    public boolean isRaining()
    {
    	return Raining;
    }
    
    /**
     * Determines the players that can still be targeted,
     * leaving out those whose participant is dead.
     * @return The list of players that are not dead.
     */
    public List<AccountModel> getTargets()
    {
        // Works on a copy, so removing dead players leaves the Players field unchanged.
        List<AccountModel> targets = new ArrayList<AccountModel>(Players);
        for(ParticipantModel i : Participants)
        {
            // A participant with no matching account is skipped, and a dead one is removed as the
            // very object findPlayer found in Players.
            AccountModel player = findPlayer(i.ID);
            if(player != null)
            {
                if(i.Dead)
                    targets.remove(player);
            }
        }
        return targets;
    }
    
    public boolean playerInvited(long id)
    {
        // Matches only on the invitee's ID; the inviter is not considered.
        for(InviteModel i : PlayerInvites)
        {
            if(i.getInvitee() == id)
                return true;
        }
        return false;
    }
    
    public int compareTo(GameModel anotherGame)
    {
        // Ranks a "Matching" game after a "Playing" one and the reverse before it. Every other
        // pair of states compares as 0, whatever the IDs.
        if("Matching".equals(this.State) && "Playing".equals(anotherGame.State))
            return 1;
        else if("Playing".equals(this.State) && "Matching".equals(anotherGame.State))
            return -1;
        else
            return 0;
    }
    
    /**
     * Returns null both when Players is null and when no account has the ID, so callers must check
     * for null.
     */
    public AccountModel findPlayer(long id)
    {
        if(Players != null)
        {
            for(AccountModel i : Players)
            {
                if(i.getId() == id)
                    return i;
            }
            return null;
        }
        return null;
    }
    
    /**
     * Never returns null: an unknown ID or a null Participants list gives an InvalidParticipant,
     * which reports archetype -1, dead and not a winner.
     */
    public ParticipantModel findParticipant(long id)
    {
        if(Participants != null)
        {
            for(ParticipantModel i : Participants)
            {
                if(i.getId() == id)
                    return i;
            }
            return new InvalidParticipant();
        }
        return new InvalidParticipant();
    }
    
    public List<ParticipantModel> getParticipants()
    {
        return Participants;
    }
    
    /**
     * Unknown IDs give false here, whereas findParticipant(id).isDead() gives true for the same
     * ID.
     */
    public boolean isPlayerDead(long id)
    {
        for(ParticipantModel i : Participants)
            if(i.getId() == id)
                return i.isDead();
        return false;
    }
    
    /**
     * Two games are equal when their IDs match, whatever their other fields hold.
     */
    public boolean equals(Object anotherObject)
    {            
        if(anotherObject instanceof GameModel)
        {
            GameModel anotherGame = (GameModel)anotherObject;
            return anotherGame.getId() == this.ID;
        }
        
        return false;
    }

    /**
     * By ID, as equals is, so equal games hash alike.
     */
    @Override
    public int hashCode()
    {
        // Folds the upper 32 bits into the lower ones. For ID 4294967297 (2^32 + 1), ID >>> 32 is
        // 1, the XOR is 4294967296, and the int cast gives 0.
        return (int) (ID ^ (ID >>> 32));
    }

    /**
     * Day length is converted to a string, and the other settings are sent exactly as the caller
     * passed them.
     */
    public static Request<GameModel> createGame(MafiaApi pQueue, Listener<GameModel> pListener, ErrorListener pError, final String pName, final int pDayLength, final String pPrivate, final String autoStart, final String archetypes)
    {
        // Post parameters go here.

        return pQueue.add(new GsonRequest<GameModel>(Request.Method.POST, ApiConfig.CREATE_GAME, GameModel.class, null, pListener, pError)
        {
            // The parameters are captured by this anonymous subclass, and the map is rebuilt each
            // time Volley asks for it.
            protected Map<String, String> getParams() throws com.android.volley.AuthFailureError
            {
                Map<String, String> params = new HashMap<String, String>();
                params.put("name", pName);
                params.put("dayLength", Integer.toString(pDayLength));
                params.put("private", pPrivate);
                params.put("archetypes", archetypes);
                params.put("autostart", autoStart);
                return params;
            }
        });
    }

    public static Request<GameModel> getGame(final MafiaApi pQueue, final Listener<GameModel> pListener, ErrorListener pError, long pGameId)
    {
        // The game ID is appended directly to the end of GET_GAME instead of being formatted into
        // it.
        String url = ApiConfig.GET_GAME + pGameId;

        // Wraps the caller's listener so the queue's current game can be set before the caller
        // sees the response.
        return pQueue.add(new GsonRequest<GameModel>(url, GameModel.class, null, new Listener<GameModel>() {
            @Override
            public void onResponse(GameModel response) {
                // The first valid game fetched becomes the current game, and later fetches
                // do not replace it. Every response reaches the listener.
                if(response.isValid()) {
                    if(pQueue.getCurrentGame() == null) {
                        pQueue.setCurrentGame(response);
                    }
                }
                pListener.onResponse(response);
            }
        }, pError));
    }
    
    public static Request<SuccessModel> joinGame(MafiaApi pQueue, Listener<SuccessModel> pListener, ErrorListener pError, long pId)
    {
        // Fills only the first "%d" in JOIN_GAME with the decimal ID.
        final String url = ApiConfig.JOIN_GAME.replaceFirst("%d", String.valueOf(pId));
        return pQueue.add(new GsonRequest<SuccessModel>(Request.Method.POST, url, SuccessModel.class, null, pListener, pError));
    }

    public static Request<GameListModel> getMatchingGames(MafiaApi pQueue, Listener<GameListModel> pListener, ErrorListener pError, String pToken)
    {
        // Reuses the CREATE_GAME URL for listing, adding a pageToken query that is empty when the
        // token is null.
        return pQueue.add(new GsonRequest<GameListModel>(ApiConfig.CREATE_GAME + String.format("?pageToken=%s", pToken == null ? "" : pToken), GameListModel.class, null, pListener, pError));
    }

    public Request<SuccessModel> leave(MafiaApi queue, final Listener<SuccessModel> listener, final ErrorListener error)
    {
        // Uses this game's own ID, so it needs a model that has already been filled.
        final String url = String.format(ApiConfig.LEAVE_GAME, ID);
        return queue.add(new GsonRequest<SuccessModel>(Request.Method.POST, url, SuccessModel.class, null, listener, error));
    }

    public Request<SuccessModel> performAction(MafiaApi queue, final Listener<SuccessModel> listener, final ErrorListener error, final long victimId, final int action)
    {
        // Post parameters go here

        final String url = String.format(ApiConfig.PERFORM_ACTION, ID);
        // Sends the target account ID and the numeric action code as form fields to this game's
        // PERFORM_ACTION URL.
        return queue.add(new GsonRequest<SuccessModel>(Request.Method.POST, url, SuccessModel.class, null, listener, error) {
            protected Map<String, String> getParams() throws com.android.volley.AuthFailureError
            {
                Map<String, String> params = new HashMap<String, String>();
                params.put("target", Long.toString(victimId));
                params.put("action", Integer.toString(action));
                return params;
            }
        });
    }

    public Request<JSONObject> getEventLogs(MafiaApi queue, final Listener<JSONObject> listener, final ErrorListener error, final long id, final int time)
    {
        // Passes the game ID and the time into the template. The raw JSONObject handed to the
        // listener can be turned into LogModel objects by LogModel.EventLogFactory.getEventLogs.
        final String url = String.format(ApiConfig.GET_LOG, id, time);
        return queue.add(new CustomGsonRequest(url, null, listener, error));
    }
    
    public Request<ActionModel.ActionListModel> getActions(MafiaApi queue, final Listener<ActionModel.ActionListModel> listener, final ErrorListener error, final long id)
    {
        // Uses the same URL template as performAction but the GsonRequest constructor with no
        // method argument, and takes the game ID as a parameter rather than reading this.ID.
        final String url = String.format(ApiConfig.PERFORM_ACTION, id);
        return queue.add(new GsonRequest<ActionModel.ActionListModel>(url, ActionModel.ActionListModel.class, null, listener, error));
    }

    public static Request<SuccessModel> invite(MafiaApi queue, final Listener<SuccessModel> listener, final ErrorListener error, final long id, final long player)
    {
        // POST parameters here

        final String url = String.format(ApiConfig.INVITE, id); 
        // The invited account ID goes in the "player" form field; the game ID goes in the URL.
        return queue.add(new GsonRequest<SuccessModel>(Request.Method.POST, url, SuccessModel.class, null, listener, error){
            protected Map<String, String> getParams() throws com.android.volley.AuthFailureError
            {
                Map<String, String> params = new HashMap<String, String>();
                params.put("player", Long.toString(player));
                return params;
            }
        });
    }

    /**
     * One page of games along with the token returned by the server for the page.
     */
    public class GameListModel extends ErrorModel
    {
        private List<GameModel> Games;
        private String PageToken;

        public List<GameModel> getGames()
        {
            // Sorts the stored list in place with compareTo on every call, so the list the caller
            // gets is the field itself.
            Collections.sort(Games);
            return Games;
        }

        public String getPageToken()
        {
            return PageToken;
        }
    }
    
    /**
     * One page of completed games; unlike GameListModel, the list is returned unsorted.
     */
    public class CompletedGamesModel extends ErrorModel
    {
        List<GameModel> CompletedGames;
        String PageToken;
        
        public List<GameModel> getCompletedGames()
        {
            return CompletedGames;
        }
        
        public String getPageToken()
        {
            return PageToken;
        }
    }
    
    /**
     * One invitation, read by playerInvited through getInvitee.
     */
    public class InviteModel extends ErrorModel
    {
        long Invitee;
        long Inviter;
        
        public long getInvitee()
        {
            return Invitee;
        }
    }
    
    public List<Integer> getArchetypeList()
    {
        return Archetypes;
    }
    
    public boolean didWin(long target)
    {
        // Relies on findParticipant never returning null, so an unknown ID yields false rather
        // than an exception.
        return findParticipant(target).isWinner();
    }
    
    /**
     * Keeps the order of Participants and keeps duplicates, so two dead villagers add the same
     * archetype twice.
     */
    public List<Integer> getDeadArchetypes()
    {
        List<Integer> deadList = new ArrayList<Integer>();
        
        for(ParticipantModel i : Participants)
            if(i.isDead())
                deadList.add(i.getArch());
                
        return deadList;
    }
}
