/*
 * Shows a single string resource as a card. instantiate puts the resource id in the arguments,
 * onCreate reads it and logs its text, and getCardView displays it.
 */
package com.quanovex.mafia.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quanovex.mafia.R;
import com.quanovex.mafia.dialog.CardFragment;
import com.quanovex.mafia.util.Constants;

public class MessageFragment extends CardFragment
{
    private int mMessage;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();

        // Without arguments, mMessage keeps its default of 0 and nothing is logged.
        if(bundle != null)
        {
            mMessage = bundle.getInt(Constants.ARGUMENT_KEY);
            Log.d("Mafia", "Message = " + getString(mMessage));
        }
    }

    @Override
    public View getCardView(LayoutInflater inflater)
    {
        View view = inflater.inflate(R.layout.fragment_message, null);
        TextView text = (TextView) view.findViewById(android.R.id.text1);
        text.setText(getString(mMessage));

        return view;
    }

    /**
     * The int must be a string resource id, because both onCreate and getCardView resolve it with
     * getString.
     */
    public static MessageFragment instantiate(int message)
    {
        MessageFragment fragment = new MessageFragment();
        Bundle args = new Bundle();
        args.putInt(Constants.ARGUMENT_KEY, message);
        fragment.setArguments(args);
        return fragment;
    }
}
