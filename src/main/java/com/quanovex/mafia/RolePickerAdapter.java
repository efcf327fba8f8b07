package com.quanovex.mafia;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.quanovex.mafia.util.ArchetypeLoader;
import com.quanovex.mafia.util.Constants;

import java.util.List;

/**
 * Grid of role icons. Items are indexes into Constants.Archetype.values(), and -1 stands for no
 * role.
 */
public class RolePickerAdapter extends ArrayAdapter<Integer> {
    private final Context context;
    private int prefered;

    private final Constants.Archetype[] values;

    public RolePickerAdapter(Context context, int resource, List<Integer> objects, int preferred) {
        super(context, resource, objects);
        this.context = context;
        this.prefered = preferred;
        values = Constants.Archetype.values();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView image;
        // Each cell is just an ImageView, so a recycled view is reused directly.
        if (convertView != null) {
            image = (ImageView) convertView;
        } else {
            image = new ImageView(context);
        }
        final int selectedDrawable = R.drawable.role_selected;

        Integer arch = getItem(position);

        Bitmap icon;
        // -1 must be handled before values is indexed, because a negative index would throw. For
        // example, item 2 uses values[2].getImage().
        if (arch == -1) {
            // The preferred item is drawn with role_selected passed in, and all others get 0.
            icon = ArchetypeLoader.loadIcon(context.getResources(), R.drawable.no_role, 100, 100, arch == prefered ? selectedDrawable : 0);
        } else {
            icon = ArchetypeLoader.loadIcon(context.getResources(), values[arch].getImage(), 100, 100, arch == prefered ? selectedDrawable : 0);
        }

        image.setImageBitmap(icon);
        return image;
    }

    /**
     * Callers must call notifyDataSetChanged afterwards for the highlight to move.
     */
    public void setPrefered(int prefered) {
        this.prefered = prefered;
    }
}
