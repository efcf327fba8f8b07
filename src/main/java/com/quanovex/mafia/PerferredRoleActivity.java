/*
 * Lets the player pick a preferred role for the current game from a grid, spending role-chance
 * tokens. onCreate closes the screen when there is no current game; otherwise it asks for the
 * wallet. The wallet response sets the token count and builds the grid from the game's archetypes
 * plus a -1 entry for no role. Each grid click updates the count and the adapter's highlight at
 * once, then posts the choice to the server. On an error or refusal it restores the previous role
 * and reloads the wallet, which rebuilds the grid.
 */
package com.quanovex.mafia;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quanovex.mafia.api.ApiConfig;
import com.quanovex.mafia.api.GsonRequest;
import com.quanovex.mafia.api.MafiaApi;
import com.quanovex.mafia.api.model.GameModel;
import com.quanovex.mafia.api.model.SuccessModel;
import com.quanovex.mafia.api.model.Wallet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PerferredRoleActivity extends Activity implements AdapterView.OnItemClickListener, Response.Listener<Wallet>, Response.ErrorListener {
    private RolePickerAdapter adapter;
    private ArrayList<Integer> options;
    private Wallet wallet;
    private MafiaApi api;
    /**
     * Token count shown to the player. It is seeded from the wallet and adjusted locally on each
     * pick before the server answers.
     */
    private int remainingUses;
    private TextView remainingUsesTV;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_perferred_role);

        super.onCreate(savedInstanceState);

        ImageButton confirmButton = (ImageButton) findViewById(R.id.confirm_button);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm button only closes the screen, because each pick is already sent
                // when it is clicked.
                finish();
            }
        });

        remainingUsesTV = (TextView) findViewById(R.id.uses_remaining);


        api = ApiConfig.getApi(getApplicationContext());
        game = api.getCurrentGame();
        if (game == null) {
            finish();
            return;
        }

        // The server's current wallet is fetched each time the picker opens; this activity's
        // onResponse builds the grid.
        Wallet.get(api, this, this);
    }

    private GameModel game;

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // options and adapter exist only after the wallet response, so clicks can arrive only once
        // the grid has been built.
        final Integer choice = options.get(position);

        // Tapping the role that is already preferred sends nothing and spends nothing.
        if (choice.equals(game.getPreferredRole())) {
            return;
        }


        // Going from no role to a role spends one use, and going back refunds one. For example,
        // with 3 uses and no role, picking role 2 leaves 2, and picking no role again gives 3.
        if (this.game.getPreferredRole() == -1 && choice >= 0) {
            this.remainingUses--;
        } else if (this.game.getPreferredRole() >= 0 && choice == -1) {
            this.remainingUses++;
        } // If its moving from a role to another role, its a noop.

        adapter.setPrefered(choice);
        adapter.notifyDataSetChanged();
        // Local state changes before the server confirms. On an error or a refusal the earlier
        // role is put back, and the wallet reload resets remainingUses from the server's token
        // count and rebuilds the grid.
        final int previous = game.getPreferredRole();
        game.setPreferredRole(choice);
        updateUses();
        // The id comes from the API's current game, and the POST sends the choice as the archetype
        // parameter; -1 is sent as is to clear the preference.
        final long gameID = api.getCurrentGame().getId();
        api.add(new GsonRequest<SuccessModel>(Request.Method.POST,
                String.format(ApiConfig.ROLL_CHANCE, gameID),
                SuccessModel.class,
                null,
                new Response.Listener<SuccessModel>() {
                    @Override
                    public void onResponse(SuccessModel response) {
                        if (!response.isValid()) {
                            game.setPreferredRole(previous);
                            Toast.makeText(PerferredRoleActivity.this, response.getErrorMessage(), Toast.LENGTH_LONG).show();
                            Wallet.get(api, PerferredRoleActivity.this, PerferredRoleActivity.this);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                game.setPreferredRole(previous);
                Toast.makeText(PerferredRoleActivity.this, "" + error.getMessage(), Toast.LENGTH_LONG).show();
                // Reload the wallet to resync the remaining uses
                Wallet.get(api, PerferredRoleActivity.this, PerferredRoleActivity.this);
            }
        } ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("archetype", Integer.toString(choice));
                return params;
            }
        });
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Without a wallet the grid is never built, so the count and the grid stay as they were.
        Toast.makeText(this, "Could not check balance.", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResponse(Wallet response) {
        this.wallet = response;
        this.remainingUses = wallet.getRoleChanceTokens();
        updateUses();

        GridView grid = (GridView) findViewById(R.id.grid);
        GameModel game = api.getCurrentGame();
        // The set drops duplicate archetypes, and its iteration order sets the grid order; the
        // no-role entry -1 is appended last.
        Set<Integer> archetypes = new HashSet<>(game.getArchetypeList());
        options = new ArrayList<>(archetypes);
        options.add(-1);
        // The highlight starts at the game's stored preference, and onItemClick moves it through
        // setPrefered.
        adapter = new RolePickerAdapter(this, 0, options, game.getPreferredRole());
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
    }

    private void updateUses() {
        remainingUsesTV.setText(String.format("%d uses remaining", this.remainingUses));
    }
}
