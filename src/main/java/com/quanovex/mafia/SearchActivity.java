/*
 * Searches players by name and lets the user add or remove each one as a friend from the result
 * list. Typed text triggers a search, and its results, minus the user's own account, replace the
 * list in the hosted fragment. Each row's button carries the player id as a tag whose sign tracks
 * whether the next tap adds or removes. onStart sends a logged-out user to the login screen.
 */
package com.quanovex.mafia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quanovex.mafia.adapter.PlayerAdapter;
import com.quanovex.mafia.api.ApiConfig;
import com.quanovex.mafia.api.MafiaApi;
import com.quanovex.mafia.api.model.AccountModel;

public class SearchActivity extends Activity
        implements Response.Listener<AccountModel.AccountListModel>,
        Response.ErrorListener, PlayerAdapter.PageListener {

    FriendListFragment friendListFragment;
    private PlayerAdapter mAdapter;
    private MafiaApi mApi;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        if (savedInstanceState == null) {
            friendListFragment = new FriendListFragment();
            getFragmentManager().beginTransaction()
                    .add(R.id.container, friendListFragment)
                    .commit();
        } else {
            friendListFragment = (FriendListFragment) getFragmentManager().findFragmentById(R.id.container);
        }
        EditText input = (EditText) findViewById(R.id.input);
        mAdapter = new PlayerAdapter(this, R.drawable.ic_add_friend, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A positive tag is a player to add, a negative tag is a friend to remove
                Long tag = (Long) v.getTag();
                ImageButton button = (ImageButton) v;
                // Tag 5 adds player 5 and becomes -5, and a second tap removes player 5 and flips
                // the tag back to 5. A tag of 0 sends nothing and stays 0.
                if (tag > 0) {
                    mApi.getAccount().addFriend(mApi, null, SearchActivity.this, tag);
                    // The icon changes as soon as the request is sent, without waiting for the
                    // server.
                    button.setImageResource(R.drawable.ic_already_friends);
                } else if (tag < 0) {
                    mApi.getAccount().removeFriend(mApi, Math.abs(tag), null, SearchActivity.this);
                    button.setImageResource(R.drawable.ic_add_friend);
                }
                v.setTag(tag * -1);
            }
        } );
        mAdapter.setPageListener(this);
        friendListFragment.setListAdapter(mAdapter);

        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count is the number of characters just inserted, so deletions alone start no
                // search. Each insertion searches the whole current text.
                if (count != 0) {
                    AccountModel.search(mApi, SearchActivity.this, SearchActivity.this, s.toString(), null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
        mApi = ApiConfig.getApi(getApplicationContext());
        // Without a logged-in account the login screen opens with the task cleared, and this
        // activity does not finish itself.
        if (mApi.getAccount() == null) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.setFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }


    @Override
    public void onErrorResponse(VolleyError error) {
        Toast.makeText(this, error.toString(), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onNewPage() {

    }

    @Override
    public void onResponse(AccountModel.AccountListModel response) {
        if (response.isValid()) {
            // Each valid result set replaces the list, and the user's own account is dropped by
            // equality before loading.
            mAdapter.clear();

            // remove yourself from results
            response.getAccounts().remove(mApi.getAccount());

            // Load results
            mAdapter.addAll(response.getAccounts());

        }
    }

}
