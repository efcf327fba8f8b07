/*
 * Turns one game event into a typed entry: an owner archetype index, a time, an event type index,
 * a target ID and a free-form JSON payload. Getters map the indexes onto Constants enums. Payload
 * readers return a default when a key is missing. EventLogFactory builds the list of entries from
 * the JSONObject that GameModel.getEventLogs delivers.
 */
package com.quanovex.mafia.api.model;

import android.util.Log;

import com.quanovex.mafia.util.Constants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogModel extends ErrorModel
{
    private int OwnerArch;
    private int Time;
    private int Type;
    private long Target;
    private JSONObject Data;
    
    public LogModel(int ownerArch, int time, int eventType, long targetId, JSONObject data)
    {
    	OwnerArch = ownerArch;
    	Time = time;
    	Type = eventType;
    	Target = targetId;
    	Data = data;
    }

    public Constants.Archetype getArchetype()
    {
        // An OwnerArch at or past the number of Archetype constants throws
        // ArrayIndexOutOfBoundsException.
        return Constants.Archetype.values()[OwnerArch];
    }
    
    public Constants.Event getEvent()
    {
    	// A Type value at or past the number of Event constants returns null instead of throwing.
    	if(Type < Constants.Event.values().length)
    		return Constants.Event.values()[Type];
    	return null;
    }
    
    /**
     * The target of this event.
     * @return The id of the target.
     */
    public long getTargetId()
    {
    	return Target;
    }
    
    public int getTime()
    {
    	return Time;
    }
    
    public boolean isTargetMafia()
    {
    	boolean isMafia = false;
    	try 
    	{
			// A missing or non-boolean "isMafia" key is logged and the result stays false.
			isMafia = Data.getBoolean("isMafia");
		} 
    	catch (JSONException e)
		{
			e.printStackTrace();
		}
    	return isMafia;
    }
    
    public long getVisitorId()
    {
    	// -1 is returned when "visitedBy" is absent or not a number.
    	long visitedBy = -1;
    	
    	try 
    	{
			visitedBy = Data.getLong("visitedBy");
		} 
    	catch (JSONException e) 
    	{
			e.printStackTrace();
		}
    	
    	return visitedBy;
    }
    
    public String getWinner()
    {
    	String winner = "No one";
    	
    	try
    	{
    		int faction = Data.getInt("faction");
    		// Faction indexes Alignment.values(). If the key is missing, the result stays "No
    		// one".
    		winner = Constants.Alignment.values()[faction].toString();
    	}
    	catch (JSONException e)
    	{
    		e.printStackTrace();
    	}
    	
    	return winner;
    }
    

    
    public static class EventLogFactory
    {
    	/**
    	 * Replaced on every call, so the list that was returned is also what this field holds
    	 * until the next call.
    	 */
    	private static List<LogModel> mLogs;
    	
    	private EventLogFactory()
    	{
    		
    	}
    	
		/**
		 * Returns a list of all EventLogs associated with the specified JSONObject.
		 * @param messages The JSONObject that contains EventLogs in the "Logs" field.
		 * @return A List of EventLogs
		 */
    	public static List<LogModel> getEventLogs(JSONObject messages) throws JSONException
    	{
    		mLogs = new ArrayList<LogModel>();
    		
    		// Without a "Logs" key the result is an empty list. Any entry missing one of its five
    		// keys makes the JSONException propagate, and no list is returned.
    		if(messages.has("Logs"))
    		{
    			Log.d("MafiaLog", "Parsing logs.");
    			JSONArray array = messages.getJSONArray("Logs");
    			for(int i = 0; i < array.length(); i++)
    			{
    				JSONObject log = array.getJSONObject(i);
    				int ownerArch = log.getInt("OwnerArch");
    				int time = log.getInt("Time");
    				int type = log.getInt("Type");
    				long target = log.getLong("Target");
    				JSONObject data = log.getJSONObject("Data");
    				mLogs.add(new LogModel(ownerArch, time, type, target, data));
    			}
    		}
    		
    		for(LogModel i : mLogs)
    		{
    			Log.d("MafiaLog", i.toString());
    		}
    		
    		return mLogs;
    	}
    }
    
    public class EventLogModel extends ErrorModel
    {
        private List<LogModel> Logs;
        
        public List<LogModel> getLogs()
        {
            return Logs;
        }
    }
}
