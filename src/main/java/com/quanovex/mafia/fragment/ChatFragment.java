/*
 * Shows one chat channel of the current game as a card. It loads the history page by page through
 * Volley and adds live messages that arrive as push broadcasts. instantiate stores the audience
 * ordinal and an active flag as arguments, and onCreate reads them before getCardView builds the
 * list, the adapter and, when the chat is active, the send handler. The inner adapter owns the
 * message list and the page token, and it asks for older pages as the top rows are drawn. Sending
 * posts through ChatModel with this fragment as the listener, and the push receiver is registered
 * only between onResume and onPause.
 */
package com.quanovex.mafia.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quanovex.mafia.LoginActivity;
import com.quanovex.mafia.R;
import com.quanovex.mafia.api.ApiConfig;
import com.quanovex.mafia.api.MafiaApi;
import com.quanovex.mafia.api.model.AccountModel;
import com.quanovex.mafia.api.model.ChatModel;
import com.quanovex.mafia.api.model.GameModel;
import com.quanovex.mafia.api.model.SuccessModel;
import com.quanovex.mafia.dialog.CardDialog;
import com.quanovex.mafia.dialog.CardFragment;
import com.quanovex.mafia.util.AvatarFactory;
import com.quanovex.mafia.util.Constants;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ChatFragment extends CardFragment implements Response.Listener<SuccessModel>, Response.ErrorListener
{
    private EditText mEditText;
    private ChatAdapter mAdapter;
    private MafiaApi mApi;
    private View mView;
    /**
     * Ordinal of Constants.Audience, used both in API calls and to filter incoming pushes.
     */
    private int mAudience;
    private boolean mActive;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // The arguments bundle must already be set, as instantiate does, because it is read here
        // without a null check.
        mAudience = arguments.getInt(Constants.ARGUMENT_KEY);
        mActive = arguments.getBoolean(Constants.ACTIVE_KEY);
    }

    @Override
    public View getCardView(LayoutInflater inflater)
    {
        mView = inflater.inflate(R.layout.dialog_chat, null);
        mEditText = (EditText) mView.findViewById(android.R.id.input);
        // mApi is assigned here, so the adapter built next and the push receiver depend on
        // getCardView having run.
        mApi = ApiConfig.getApi(getActivity().getApplicationContext());
        // Constructing the adapter starts the first chat-log request right away.
        mAdapter = new ChatAdapter();
        ImageButton button = (ImageButton) mView.findViewById(R.id.send_chat);
        ListView list = (ListView) mView.findViewById(android.R.id.list);

        // The spinner stays until the adapter's first page response or error removes it.
        setProgressIndicator();

        // An inactive chat is read-only, so its input box and send button are hidden.
        if (!mActive)
        {
            mEditText.setVisibility(View.GONE);
            button.setVisibility(View.GONE);
        }
        else
        {
            mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
            {
                @Override
                public boolean onEditorAction(TextView tv, int actionId, KeyEvent event)
                {
                    boolean handled = false;
                    // Only the IME send action posts; any other editor action returns false and
                    // keeps the default handling.
                    if (actionId == EditorInfo.IME_ACTION_SEND)
                    {
                        handled = true;
                        long id = mApi.getCurrentGame().getId();
                        String message = mEditText.getText().toString();
                        // The box is not cleared here; onResponse clears it once the server
                        // reports success.
                        ChatModel.postMessage(mApi, ChatFragment.this, ChatFragment.this, id, mAudience, message);
                    }
                    return handled;
                }
            });
        }

        list.setAdapter(mAdapter);

        // The listener is set in both modes, but in read-only mode the button is GONE and so
        // cannot be tapped.
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                long id = mApi.getCurrentGame().getId();
                String message = mEditText.getText().toString();
                ChatModel.postMessage(mApi, ChatFragment.this, ChatFragment.this, id, mAudience, message);
            }
        });

        return mView;
    }

    public void setCache(CardDialog.CardCache<List<ChatModel>> messageCache, CardDialog.CardCache<String> tokenCache)
    {
        // Caching is not implemented.
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // With no API or no signed-in account, the user is sent to login in a new task with the
        // activities above it cleared.
        if (mApi == null || mApi.getAccount() == null)
        {
            Intent intent = new Intent(getActivity().getApplicationContext(), LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        IntentFilter filter = new IntentFilter();
        // Listens for the GCM receive action and accepts it only from senders holding the c2dm
        // SEND permission.
        filter.addAction("com.google.android.c2dm.intent.RECEIVE");
        getActivity().registerReceiver(receiver, filter, "com.google.android.c2dm.permission.SEND", null);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Paired with the registration in onResume, so the receiver is live only while this card
        // is resumed.
        getActivity().unregisterReceiver(receiver);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            final Bundle notification = intent.getExtras();
            String type = notification.getString("type");

            // Only pushes whose type extra is "chat" are handled, and other pushes pass through
            // untouched.
            if (!TextUtils.isEmpty(type) && type.equals("chat"))
            {
                Log.i("Received Chat Push", notification.toString());

                // The game, id, sender and audience extras must be numeric strings, because they
                // are parsed without a guard.
                Long game = Long.parseLong(notification.getString("game"));
                if (mApi != null && mApi.getCurrentGame().getId() == game && mAdapter != null)
                {
                    String message = notification.getString("body");
                    String sender = notification.getString("sender");
                    String id = notification.getString("id");
                    String audience = notification.getString("audience");

                    // On a matching audience the message is appended as the newest, and
                    // abortBroadcast then stops lower-priority receivers of an ordered broadcast
                    // from getting it.
                    if (Integer.parseInt(audience) == mAudience)
                    {
                        mAdapter.add(new ChatModel(Long.parseLong(id), Long.parseLong(sender), message));
                        abortBroadcast();
                    }
                }
            }
        }
    };

    private class ChatAdapter extends BaseAdapter implements Response.Listener<ChatModel.ChatLogModel>, Response.ErrorListener
    {
        /**
         * Non-null while a page request is pending; getView checks it so that only one request
         * runs at a time.
         */
        private Request<ChatModel.ChatLogModel> mRequesting;
        private LayoutInflater mInflater;
        private List<ChatModel> mData;
        private GameModel mGame;
        /**
         * Token of the last page received, null before the first one; it is sent with the next
         * request to fetch older messages.
         */
        private String mPageToken;

        public ChatAdapter()
        {
            ContextThemeWrapper themeWrapper = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light);
            mInflater = LayoutInflater.from(themeWrapper);
            mData = new ArrayList<ChatModel>();
            mGame = mApi.getCurrentGame();
            startRequest();
        }

        private void startRequest()
        {
            mRequesting = ChatModel.getChatLog(mApi, this, this, mGame.getId(), mPageToken, mAudience);
        }

        @Override
        public int getCount()
        {
            return mData.size();
        }

        @Override
        public ChatModel getItem(int position)
        {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // Item ids are not used, and every row reports 0.
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent)
        {
            // Near the top of the list: load the next older page of the chat log
            if (mRequesting == null && position < 10)
            {
                startRequest();
            }

            if (view == null)
            {
                view = mInflater.inflate(R.layout.cell_text_view_light, null);
            }

            // The sender is looked up in the game captured when the adapter was built, while the
            // dead flag below comes from the current game.
            long senderID = mData.get(position).getSenderId();
            AccountModel sender = mGame.findPlayer(senderID);

            TextView text = (TextView) view.findViewById(android.R.id.text1);
            // The name and the body are HTML-escaped before they go into the bold-name template,
            // so markup in a message shows as plain text.
            String html = String.format("<b>%s:</b> %s", TextUtils.htmlEncode(sender.toString()), TextUtils.htmlEncode(String.valueOf(mData.get(position).getBody())));
            text.setText(Html.fromHtml(html));
            boolean dead = mApi.getCurrentGame().isPlayerDead(senderID);
            AvatarFactory.createBitmap(text, getActivity(), sender.getImageComponents(), Constants.SIZE_SMALL, Constants.SIZE_SMALL, dead);
            view.setPadding(8, 8, 8, 8);
            return view;
        }

        @Override
        public void notifyDataSetChanged()
        {
            // Each change rebuilds the list through a LinkedHashSet, which drops entries that are
            // equal as ChatModel and keeps the first one seen in list order.
            Set<ChatModel> unique = new LinkedHashSet<>(mData);
            mData = new ArrayList<>(unique);

            super.notifyDataSetChanged();
        }

        @Override
        public void onErrorResponse(VolleyError error)
        {
            // A failed page can be asked for again, and its spinner goes. A late error after the
            // card is gone is dropped.
            mRequesting = null;
            if (getActivity() == null)
            {
                return;
            }
            removeProgressIndicator();
            Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onResponse(ChatModel.ChatLogModel model)
        {
            // The spinner goes on any response, even an invalid one.
            removeProgressIndicator();

            if (model.isValid())
            {
                // A token equal to the previous one means there is no older page. mRequesting then
                // stays set, so getView never asks again.
                if (TextUtils.equals(mPageToken, model.getPageToken()))
                {
                    Log.i("Mafia", "done loading chat");
                }
                else
                {
                    mRequesting = null;
                    mPageToken = model.getPageToken();
                    // Older messages go in at index 0, ahead of those already shown.
                    mData.addAll(0, model.getChatLog());
                    notifyDataSetChanged();
                }
            }
        }

        public void add(ChatModel model)
        {
            // Live messages are appended at the end. A sound plays and its player releases itself
            // on completion, and if create returns null only the sound is skipped.
            mData.add(model);
            MediaPlayer mediaPlayer = MediaPlayer.create(getActivity(), R.raw.new_message);
            if (mediaPlayer != null)
            {
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                {
                    @Override
                    public void onCompletion(MediaPlayer mp)
                    {
                        mp.release();
                    }
                });
                mediaPlayer.start();
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error)
    {
        // getActivity is null once the fragment is detached, and a late error is then ignored.
        if (getActivity() == null)
        {
            return;
        }
        // If building this toast throws a NullPointerException, a fixed message is shown instead.
        try
        {
            Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_LONG).show();
        }
        catch (NullPointerException e)
        {
            Toast.makeText(getActivity(), "Unknown network error", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onResponse(SuccessModel model)
    {
        // Only a valid, successful reply clears the box and hides the keyboard; otherwise the text
        // stays so it can be sent again.
        if (model.isValid() && model.isSuccessful() && getActivity() != null)
        {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            mEditText.setText("");
            imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        }
    }

    /**
     * Stores the audience ordinal and the active flag in the arguments that onCreate reads, so
     * this should be used instead of the bare constructor.
     */
    public static ChatFragment instantiate(Constants.Audience audience, boolean active)
    {
        ChatFragment fragment = new ChatFragment();
        Bundle args = new Bundle();
        args.putInt(Constants.ARGUMENT_KEY, audience.ordinal());
        args.putBoolean(Constants.ACTIVE_KEY, active);
        fragment.setArguments(args);
        return fragment;
    }
}
