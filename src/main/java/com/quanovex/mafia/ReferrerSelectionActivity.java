/*
 * Lets the user search players by name and pick one as referrer, returning the choice to the
 * caller. Typed text triggers a search, and its results, minus the user's own account, replace the
 * list shown in the hosted fragment. Tapping a player sets a result with its name and id and
 * closes the screen, while back sets a cancelled result.
 */
package com.quanovex.mafia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quanovex.mafia.adapter.PlayerAdapter;
import com.quanovex.mafia.api.ApiConfig;
import com.quanovex.mafia.api.MafiaApi;
import com.quanovex.mafia.api.model.AccountModel;

public class ReferrerSelectionActivity extends Activity
        implements Response.Listener<AccountModel.AccountListModel>,
        Response.ErrorListener, PlayerAdapter.PageListener {

    FriendListFragment friendListFragment;
    private PlayerAdapter mAdapter;
    private MafiaApi mApi;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // On recreation the fragment manager already holds the fragment, so it is looked up
        // instead of being added twice.
        if (savedInstanceState == null) {
            friendListFragment = new FriendListFragment();
            getFragmentManager().beginTransaction()
                    .add(R.id.container, friendListFragment)
                    .commit();
        } else {
            friendListFragment = (FriendListFragment) getFragmentManager().findFragmentById(R.id.container);
        }
        EditText input = (EditText) findViewById(R.id.input);
        mAdapter = new PlayerAdapter(this, 0, new Response.Listener<AccountModel>() {
            @Override
            public void onResponse(AccountModel response) {
                // Return the user-selected friend
                Intent i = new Intent();
                // The caller reads the pick from the Name and Id extras.
                i.putExtra("Name", response.getName());
                i.putExtra("Id", response.getId());
                setResult(RESULT_OK, i);
                finish();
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
                // search. Each insertion sends its own search for the whole current text.
                if (count != 0) {
                    AccountModel.search(mApi, ReferrerSelectionActivity.this, ReferrerSelectionActivity.this, s.toString(), null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }


    @Override
    public void onBackPressed() {
        this.setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void onStart() {
        super.onStart();
        // mApi is set here, after onCreate, and both the text watcher's searches and the result
        // filtering use it.
        mApi = ApiConfig.getApi(getApplicationContext());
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
            // Each valid result set replaces the list rather than adding to it; an invalid one
            // leaves the list unchanged and shows nothing.
            mAdapter.clear();

            // remove yourself from results
            response.getAccounts().remove(mApi.getAccount());

            // Load results
            mAdapter.addAll(response.getAccounts());

        }
    }

}
