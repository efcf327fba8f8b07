/*
 * Shows the event log of the API's current game, one row per entry, grouped under day and night
 * headers. The constructor requests the logs, and onResponse appends the parsed entries. Each
 * bound row works out its cycle from the entry's time and the game's day length, and shows a
 * header only where the cycle changes. It builds its message by filling the event's message with
 * names and details looked up in the current game.
 */
package com.quanovex.mafia.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quanovex.mafia.R;
import com.quanovex.mafia.api.ApiConfig;
import com.quanovex.mafia.api.MafiaApi;
import com.quanovex.mafia.api.model.AccountModel;
import com.quanovex.mafia.api.model.LogModel;
import com.quanovex.mafia.util.AvatarFactory;
import com.quanovex.mafia.util.Constants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LogAdapter extends ArrayAdapter<LogModel> implements Response.Listener<JSONObject>, Response.ErrorListener {

    private LayoutInflater mInflater;
    private MafiaApi mApi;

    public LogAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_1);
        mInflater = LayoutInflater.from(context);
        mApi = ApiConfig.getApi(context.getApplicationContext());
        // Asks for the current game's logs, passing its id and 0; entries arrive later through
        // onResponse or onErrorResponse.
        mApi.getCurrentGame().getEventLogs(mApi, this, this, mApi.getCurrentGame().getId(), 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LogModel myLog = getItem(position);
        // The first row always shows a cycle header. Later rows show one only when their cycle
        // differs from the row above.
        boolean cycleChange = true;
        if (position > 0) {
            cycleChange = isNewCycle(myLog.getTime(), getItem(position - 1).getTime());
        }
        if (convertView == null) {
            // Every row uses the header layout; the header line is hidden with GONE rather than by
            // a second layout.
            convertView = mInflater.inflate(R.layout.cell_log_header, null);
        }
        TextView message = (TextView) convertView.findViewById(android.R.id.text1);
        TextView cycle = (TextView) convertView.findViewById(android.R.id.text2);
        if (cycleChange) {
            cycle.setVisibility(View.VISIBLE);
            cycle.setText(getCycle(myLog.getTime()));
        } else {
            cycle.setVisibility(View.GONE);
        }
        message.setText(getMessage(myLog));
        AccountModel target = mApi.getCurrentGame().findPlayer(myLog.getTargetId());
        if (target == null) {
            // With no player for the target id, the avatar is drawn from a new zero-filled int[3].
            AvatarFactory.createBitmap(message, getContext(), new int[3], Constants.SIZE_SMALL, Constants.SIZE_SMALL, false);
        } else {
            AvatarFactory.createBitmap(message, getContext(), target.getImageComponents(), Constants.SIZE_SMALL, Constants.SIZE_SMALL, false);
        }

        return convertView;
    }

    /**
     * Cycles are whole day lengths of game time, by integer division; with a day length of 600,
     * times 590 and 610 fall in cycles 0 and 1, so 610 starts a new header.
     */
    private boolean isNewCycle(int newTime, int oldTime) {
        int dayLength = mApi.getCurrentGame().getDayLength();
        return newTime / dayLength != oldTime / dayLength;
    }

    /**
     * Odd cycles are days and even ones nights, both numbered from one: with a day length of 600,
     * time 0 gives cycle 0, "NIGHT 1"; 700 gives cycle 1, "DAY 1"; 1300 gives cycle 2, "NIGHT 2".
     */
    private String getCycle(int time) {
        int cycle = time / mApi.getCurrentGame().getDayLength();
        if (cycle % 2 != 0) {
            return String.format("DAY %d", (cycle / 2) + 1);
        }
        return String.format("NIGHT %d", (cycle / 2) + 1);
    }

    private String getMessage(LogModel model) {
        String msg;
        List<String> params = new ArrayList<String>();
        Constants.Event event = model.getEvent();
        // Entries whose event is null show a fixed text; others format the event's message with
        // the parameters addParams lists, in order.
        if (event != null) {
            addParams(model, params);
            msg = event.getMessage(params.toArray());
        } else {
            msg = "UNKNOWN EVENT";
        }
        return msg;
    }

    private void addParams(LogModel model, List<String> params) {
        // Parameter order per event: COP_LEARN gives target name and verdict; CREEPER_LEARN gives
        // target name and visitor name; FACTION_WIN gives the winner; every other event gives
        // target name and archetype name.
        switch (model.getEvent()) {
        case COP_LEARN:
            params.add(getTargetName(model));
            params.add(model.isTargetMafia() ? "in cahoots with the Mafia!" : "clean.");
            break;
        case CREEPER_LEARN:
            params.add(getTargetName(model));
            // A visitor id of -1 prints "Someone"; any other id is looked up as a player.
            if (model.getVisitorId() == -1) {
                params.add("Someone");
            } else {
                params.add(mApi.getCurrentGame().findPlayer(model.getVisitorId()).toString());
            }
            break;
        case FACTION_WIN:
            params.add(model.getWinner());
            break;
        default:
            params.add(getTargetName(model));
            int arch = mApi.getCurrentGame().findParticipant(model.getTargetId()).getArch();
            // An arch of -1 prints "UNKNOWN"; any other value indexes Archetype.values() by
            // ordinal.
            if (arch == -1) {
                params.add("UNKNOWN");
            } else {
                params.add(Constants.Archetype.values()[arch].toString());
            }
            break;
        }
    }

    private String getTargetName(LogModel model) {
        AccountModel target = mApi.getCurrentGame().findPlayer(model.getTargetId());
        // A target id with no matching player prints "Missing No".
        return target == null ? "Missing No" : target.toString();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Toast.makeText(getContext(), error.toString(), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            // Each reply adds to the rows already shown; a parse failure is logged and shown, and
            // no rows are added.
            addAll(LogModel.EventLogFactory.getEventLogs(response));
            notifyDataSetChanged();
        } catch (JSONException e) {
            Log.e("Mafia", "Error parsing logs.", e);
            Toast.makeText(getContext(), "Error parsing logs", Toast.LENGTH_LONG).show();
        }
    }
}
