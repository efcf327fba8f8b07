/*
 * Shows paged account search results for a fixed query, each row with name, real name, avatar and
 * a friend toggle button. The constructor asks for the first page; onResponse appends each page
 * and saves its token, and getView asks for the next page near the end of the list. incPage holds
 * the request in flight, and getView sends another only while it is null.
 */
package com.quanovex.mafia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quanovex.mafia.R;
import com.quanovex.mafia.api.MafiaApi;
import com.quanovex.mafia.api.model.AccountModel;
import com.quanovex.mafia.api.model.SuccessModel;
import com.quanovex.mafia.util.AvatarFactory;

import java.util.List;

public class QueryAdapter extends ArrayAdapter<AccountModel> implements Response.Listener<AccountModel.AccountListModel>,
        Response.ErrorListener {

    private String mQuery;
    private MafiaApi mApi;
    private LayoutInflater inflater;
    /**
     * Non-null while a page request is outstanding; cleared by a non-empty reply or an error.
     */
    private Request<AccountModel.AccountListModel> incPage;
    private String mPageToken;

    public QueryAdapter(Context ctx, int layoutResource, int textViewResourceId, String query, MafiaApi api) {
        super(ctx, layoutResource, textViewResourceId);

        this.mApi = api;
        this.mQuery = query;

        inflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // mPageToken is still null here, so this asks for the first page.
        incPage = AccountModel.search(mApi, this, this, mQuery, mPageToken);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Request the next page when nearing the end of the list
        if (incPage == null) {
            // With 30 rows, position 21 passes 21 > 20 and sends the next page request with the
            // saved token.
            if (position > getCount() - 10) {
                incPage = AccountModel.search(mApi, this, this, mQuery, mPageToken);
            }
        }
        View row = convertView;

        if (row == null) {
            row = inflater.inflate(R.layout.friend_search_row, null);
        }

        // The holder is made once per inflated row and kept as its tag.
        Tag tag = (Tag) row.getTag();

        if (tag == null) {
            tag = new Tag();
            tag.profileName = (TextView) row.findViewById(R.id.profile_name);
            tag.realName = (TextView) row.findViewById(R.id.real_name);
            row.setTag(tag);
        }

        final AccountModel user = getItem(position);

        tag.profileName.setText(user.toString());
        // The avatar is drawn for the name view at 75 by 75.
        AvatarFactory.createBitmap(tag.profileName, getContext(), user.getImageComponents(), 75, 75, false);
        tag.realName.setText(user.getRealName());
        // The final copy lets the click listener below capture the holder.
        final Tag ftag = tag;
        // The button is looked up on every bind, not stored with the other views when the tag is
        // made.
        ftag.friendButton = (ImageButton) row.findViewById(R.id.add_friend_button);
        
        if(user.isFriend())
            ftag.friendButton.setBackgroundResource(R.drawable.friends_button);
        else
            ftag.friendButton.setBackgroundResource(R.drawable.ic_add_friend);
        
        ftag.friendButton.setOnClickListener( new View.OnClickListener()   {
            @Override
            public void onClick(View view)
            {
                // isFriend is read at tap time and changes only in the success callbacks, so until
                // a reply comes a second tap takes the same branch again; the icon flips at once.
                if (!user.isFriend()) {
                    Toast.makeText(getContext(), "Friend Added", Toast.LENGTH_LONG).show();
                    ftag.friendButton.setBackgroundResource(R.drawable.friends_button);

                    mApi.getAccount().addFriend(mApi, new Response.Listener<SuccessModel>(){
                        @Override
                        public void onResponse(SuccessModel response) {
                            user.setFriend(true);
                        }
                    },
                     null, user.getId());
                } else {
                    Toast.makeText(getContext(), "Already a Friend", Toast.LENGTH_LONG).show();
                    ftag.friendButton.setBackgroundResource(R.drawable.ic_add_friend);

                    mApi.getAccount().removeFriend(mApi, user.getId(), new Response.Listener<SuccessModel>(){
                        @Override
                        public void onResponse(SuccessModel response) {
                            user.setFriend(false);
                        }
                    }, null);
                }
            }
        });

        return row;
    }
    public class Tag {
        TextView profileName;
        TextView realName;
        ImageButton friendButton;
        ImageView profileImage;
    }

    /**
     * The error is shown, and incPage is cleared so the page can be asked for again.
     */
    @Override
    public void onErrorResponse(VolleyError error)
    {
        incPage = null;
        Toast.makeText(getContext(), error.toString(), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onResponse(AccountModel.AccountListModel response) {
        List<AccountModel> users;

        // The token is saved from every reply, even an empty one.
        mPageToken = response.getPageToken();

        users = response.getAccounts();

        // An empty page leaves incPage set, so getView sends no further requests.
        if (users != null && users.size() > 0) {
            addAll(users);
            notifyDataSetChanged();
            incPage = null;
        }
    }
}
