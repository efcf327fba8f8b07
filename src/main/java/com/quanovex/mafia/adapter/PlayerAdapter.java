/*
 * Shows a list of accounts in one of two row layouts chosen by the constructor. The display
 * layout, used with a participant list, adds an archetype icon and draws dead participants'
 * avatars with the dead flag set. The interactable layout adds a button whose icon and tag depend
 * on the button drawable passed in, for adding friends or inviting to the current game. Rows come
 * from mData through add and addAll, and a PageListener hears when binding nears the end. Row or
 * button taps go to the listener given or open the player's profile.
 */
package com.quanovex.mafia.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.quanovex.mafia.ProfileActivity;
import com.quanovex.mafia.R;
import com.quanovex.mafia.api.ApiConfig;
import com.quanovex.mafia.api.model.AccountModel;
import com.quanovex.mafia.api.model.GameModel;
import com.quanovex.mafia.api.model.ParticipantModel;
import com.quanovex.mafia.util.ArchetypeLoader;
import com.quanovex.mafia.util.AvatarFactory;
import com.quanovex.mafia.util.Constants;

import java.util.ArrayList;
import java.util.List;

public class PlayerAdapter extends BaseAdapter {
    /**
     * Display layout unless a constructor with a button resource switches it to the interactable
     * one; getView picks holders and branches on this value.
     */
    private int mResource = R.layout.cell_player;
    private View.OnClickListener mButtonListener;
    private Response.Listener<AccountModel> mAccountListener;
    private List<AccountModel> mData;
    private List<ParticipantModel> mParticipants;
    private LayoutInflater mInflater;
    /**
     * Drawable for the row button; getView compares it with ic_add_friend and ic_invite to pick
     * how the button's icon and tag are set.
     */
    private int mButtonResource;
    private ContextThemeWrapper mContext;
    private PageListener mListener;

    /**
     * Chained by each other constructor; used alone it leaves mData unset.
     */
    public PlayerAdapter(Context context) {
        mContext = new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light);
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Interactable rows whose button taps all go to one listener.
     */
    public PlayerAdapter(Context context, int resource, View.OnClickListener listener) {
        this(context);
        mResource = R.layout.cell_player_interactable;
        mButtonResource = resource;
        mButtonListener = listener;
        mData = new ArrayList<AccountModel>();
    }

    /**
     * Interactable rows with no button listener; a row tap hands its account to this listener.
     */
    public PlayerAdapter(Context context, int resource, Response.Listener<AccountModel> listener) {
        this(context);
        mResource = R.layout.cell_player_interactable;
        mButtonResource = resource;
        mAccountListener = listener;
        mData = new ArrayList<AccountModel>();
    }

    /**
     * Display rows; participants supplies each account's archetype and dead flag by matching ids.
     */
    public PlayerAdapter(Context context, List<ParticipantModel> participants) {
        this(context);
        mParticipants = participants;
        mData = new ArrayList<AccountModel>();
    }

    public void setPageListener(PageListener listener) {
        mListener = listener;
    }

    public void add(AccountModel account) {
        mData.add(account);
        notifyDataSetChanged();
    }

    public void addAll(List<AccountModel> data) {
        mData.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Empties the data without notifyDataSetChanged, so the list view is not told until the next
     * add, addAll or other notify.
     */
    public void clear() {
        mData.clear();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mData.get(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        BaseHolder holder;

        if (mListener != null) {
            // With 30 rows, every bind of positions 20 to 29 calls onNewPage, so the listener gets
            // repeats and must skip pages it already asked for.
            if (position >= getCount() - 10) {
                mListener.onNewPage();
            }
        }
        if (convertView == null) {
            convertView = mInflater.inflate(mResource, parent, false);
            // The holder class follows the layout, and the layout is fixed once constructed, so a
            // recycled row's tag matches the casts below.
            if (mResource == R.layout.cell_player) {
                holder = new DisplayHolder();
            } else {
                holder = new InteractHolder();
            }
            holder.mAvatar = (ImageView) convertView.findViewById(R.id.avatar);
            holder.mUsername = (TextView) convertView.findViewById(R.id.username);
            holder.mRealName = (TextView) convertView.findViewById(R.id.real_name);
            if (mResource == R.layout.cell_player) {
                ((DisplayHolder) holder).mArchetypeIcon = (ImageView) convertView.findViewById(R.id.detail);
            } else {
                ((InteractHolder) holder).mInteractable = (ImageButton) convertView.findViewById(android.R.id.button1);
            }
            convertView.setTag(holder);
        } else {
            holder = (BaseHolder) convertView.getTag();
        }
        final AccountModel account = mData.get(position);
        boolean isDead = false;
        if (mParticipants != null) {
            // Without participants no one is shown dead.
            isDead = isParticipantDead(account.getId());
        }
        Log.d("PlayerAdapter", "isDead = " + isDead);
        AvatarFactory.createBitmap(holder.mAvatar, mContext, account.getImageComponents(), Constants.SIZE_SMALL, Constants.SIZE_SMALL, isDead);
        holder.mUsername.setText(account.toString());
        holder.mRealName.setText(account.getRealName());
        if (mResource == R.layout.cell_player) {
            int arch = getArchetypeForId(account.getId());
            // -1, from no matching participant or a participant's own arch of -1, hides the icon;
            // any other value indexes Archetype.values() for its image.
            if (arch != -1) {
                ((DisplayHolder) holder).mArchetypeIcon.setVisibility(View.VISIBLE);
                Constants.Archetype archetype = Constants.Archetype.values()[arch];
                int resource = archetype.getImage();
                ((DisplayHolder) holder).mArchetypeIcon
                        .setImageBitmap(ArchetypeLoader.loadIcon(mContext.getResources(), resource, Constants.SIZE_SMALL, Constants.SIZE_SMALL, 0));
            } else {
                ((DisplayHolder) holder).mArchetypeIcon.setVisibility(View.GONE);
            }
        } else {
            AccountModel user = ApiConfig.getApi(mContext.getApplicationContext()).getAccount();
            // The signed-in user's own row hides the button; with no one signed in, every row
            // shows it.
            if (user == null || account.getId() != user.getId()) {
                ImageView button = ((InteractHolder) holder).mInteractable;
                button.setVisibility(View.VISIBLE);
                // For an existing friend with id 42 the tag is -42, and for a non-friend it is 42,
                // so a listener reading the tag can tell the cases apart.
                if (mButtonResource == R.drawable.ic_add_friend) {
                    button.setImageResource(account.isFriend() ? R.drawable.ic_already_friends : mButtonResource);
                    // A negative id marks an existing friend
                    button.setTag(account.isFriend() ? account.getId() * -1 : account.getId());
                } else if (mButtonResource == R.drawable.ic_invite) {
                    // Invite mode reads the current game, so one must be set; an invited player or
                    // one already in it gets the invited icon.
                    GameModel game = ApiConfig.getApi(mContext.getApplicationContext()).getCurrentGame();
                    boolean inGame = game.findPlayer(account.getId()) != null;
                    Log.d("Mafia", game.toString());
                    if (game.playerInvited(account.getId()) || inGame) {
                        button.setImageResource(R.drawable.ic_invited);
                    } else {
                        button.setImageResource(mButtonResource);
                    }
                    // The tag is 0, as for the invited icon, when the player is invited or in the game.
                    button.setTag(inGame || game.playerInvited(account.getId()) ? 0L : account.getId());
                }
                // With a button listener the button takes taps; otherwise the whole row reports
                // its account to mAccountListener when tapped.
                if (mButtonListener != null) {
                    button.setOnClickListener(mButtonListener);
                } else {
                    convertView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (mAccountListener != null) {
                                mAccountListener.onResponse(account);
                            }
                        }
                    });
                }
            } else {
                convertView.findViewById(android.R.id.button1).setVisibility(View.GONE);
            }
        }

        // When signed in, a row tap opens the profile, except in the account-listener mode, where it
        // reports the account as set above.
        if (mAccountListener == null && ApiConfig.getApi(mContext.getApplicationContext()).getAccount()!=null)
        {
            // The row opens ProfileActivity with the account id under PLAYER_KEY; setting it on
            // each bind replaces any listener left on a recycled row.
            convertView.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v)
                {   
                    Intent takeMeToProfile = new Intent(mContext, ProfileActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putLong(Constants.PLAYER_KEY, account.getId());
                    takeMeToProfile.putExtras(bundle);
                    mContext.startActivity(takeMeToProfile);
                }});
        }

        return convertView;
    }

    /**
     * Rows are never enabled for list selection, so taps reach only the click listeners set on the
     * row and its button.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Linear search by id; the first match's arch is returned, and no match gives -1.
     * mParticipants must be set.
     */
    private int getArchetypeForId(long id) {
        for (ParticipantModel player : mParticipants) {
            if (player.getId() == id) {
                return player.getArch();
            }
        }
        return -1;
    }

    /**
     * Linear search by id; an account with no matching participant counts as alive.
     */
    private boolean isParticipantDead(long id) {
        for (ParticipantModel participant : mParticipants) {
            if (id == participant.getId()) {
                return participant.isDead();
            }
        }
        return false;
    }

    /**
     * Views looked up once per inflated row and kept in its tag; the subclass matches the layout.
     */
    private abstract class BaseHolder {
        ImageView mAvatar;
        TextView mUsername;
        TextView mRealName;
    }

    private class DisplayHolder extends BaseHolder {
        ImageView mArchetypeIcon;
    }

    private class InteractHolder extends BaseHolder {
        ImageButton mInteractable;
    }

    /**
     * Told from getView as rows near the end of the list.
     */
    public static interface PageListener {
        public void onNewPage();
    }
}
