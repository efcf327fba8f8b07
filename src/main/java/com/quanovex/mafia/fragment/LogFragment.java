/*
 * Shows the current game's log as a card, with one button that switches the same list between the
 * log and the players. Both adapters are built once in getCardView and share a Holo Light themed
 * context. The player adapter starts from the game's participants and then gets the game's players
 * added. onStart sends the user to login when there is no API or no signed-in account.
 */
package com.quanovex.mafia.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quanovex.mafia.LoginActivity;
import com.quanovex.mafia.R;
import com.quanovex.mafia.adapter.LogAdapter;
import com.quanovex.mafia.adapter.PlayerAdapter;
import com.quanovex.mafia.api.ApiConfig;
import com.quanovex.mafia.api.MafiaApi;
import com.quanovex.mafia.api.model.LogModel;
import com.quanovex.mafia.dialog.CardFragment;

public class LogFragment extends CardFragment
{
    private ListView mListView;
    private MafiaApi mApi;
    private ArrayAdapter<LogModel> mAdapter;
    private PlayerAdapter mPlayerAdapter;

    @Override
    public View getCardView(LayoutInflater inflater)
    {
        mApi = ApiConfig.getApi(getActivity().getApplicationContext());
        ContextThemeWrapper themeWrapper = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light);
        mAdapter = new LogAdapter(themeWrapper);
        // The participants go into the constructor, and the players are then added on top of them.
        mPlayerAdapter = new PlayerAdapter(themeWrapper, mApi.getCurrentGame().getParticipants());
        mPlayerAdapter.addAll(mApi.getCurrentGame().getPlayers());
        // Cloning the inflater into the same Holo Light wrapper makes the layout match the
        // adapters' theme.
        inflater = inflater.cloneInContext(themeWrapper);
        View view = inflater.inflate(R.layout.fragment_logs, null);
        mListView = (ListView) view.findViewById(android.R.id.list);
        mListView.setAdapter(mAdapter);

        View button = view.findViewById(android.R.id.button1);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                TextView button = (TextView) v;
                // The button label holds the toggle state. It names the view a tap switches to, so
                // the label and the adapter must always change together.
                if (TextUtils.equals(button.getText(), getString(R.string.view_players)))
                {
                    mListView.setAdapter(mPlayerAdapter);
                    button.setText(R.string.view_logs);
                }
                else
                {
                    mListView.setAdapter(mAdapter);
                    button.setText(R.string.view_players);
                }

            }
        });

        return view;
    }

    @Override
    public void onStart()
    {
        // This check runs before super.onStart. mApi is also null if getCardView has not run, and
        // that case likewise leads to login.
        if (mApi == null || mApi.getAccount() == null)
        {
            Intent intent = new Intent(getActivity().getApplicationContext(), LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        super.onStart();
    }
}
