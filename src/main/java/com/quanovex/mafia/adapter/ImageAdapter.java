/*
 * Shows an array of Constants.ImageComponent in an AdapterView: each position is one component,
 * its id is the position itself, and its view is an ImageView holding the drawable that
 * component's getImage returns.
 */
package com.quanovex.mafia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.quanovex.mafia.util.Constants;

/**
 * Shows each component's image in an ImageView; the item at a position is the component itself.
 */
public class ImageAdapter extends BaseAdapter {
    private Context mContext;
    private Constants.ImageComponent[] mData;

    public ImageAdapter(Context context, Constants.ImageComponent[] data) {
        mContext = context;
        mData = data;
    }

    @Override
    public int getCount() {
        return mData.length;
    }

    @Override
    public Object getItem(int position) {
        return mData[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast assumes any recycled view is an ImageView made by this adapter.
        ImageView view = (ImageView) convertView;
        if (view == null) {
            view = new ImageView(mContext);
            // This lets the ImageView resize its bounds to keep the drawable's aspect ratio.
            view.setAdjustViewBounds(true);
        }
        // The image is set on every call, because a recycled view still shows the image of its
        // earlier position.
        view.setImageResource(mData[position].getImage());
        return view;
    }
}
