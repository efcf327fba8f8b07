/*
 * Composes avatar bitmaps from a three-index component array and decides which parts an account
 * may choose. Drawing maps each index through its drawable table and stacks the layers onto one
 * scaled bitmap. The reverse lookups turn a drawable id back into a table index. The availability
 * lists hold drawable ids: the free prefix of a table, then the matching part of every ProductID
 * the Wallet has unlocked.
 */
package com.quanovex.mafia.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanovex.mafia.R;
import com.quanovex.mafia.api.model.ProductID;
import com.quanovex.mafia.api.model.Wallet;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds avatars from three component indexes: [0] face, [1] shirt, [2] accessory. Each index
 * picks a drawable from the tables below; index 0 of each table is a free part, so new int[3] is
 * the default avatar.
 */
public class AvatarFactory {

    /**
     * A face index selects from these 21 entries, so valid indexes run from 0 to 20.
     */
    public static final int[] FACE_COMPONENT_IDS = {
            R.drawable.hair_1, R.drawable.hair_2, R.drawable.hair_3, R.drawable.hair_4,
            R.drawable.hair_5, R.drawable.hair_6, R.drawable.hair_7, R.drawable.hair_8,
            R.drawable.hair_10, R.drawable.hair_11, R.drawable.hair_12, R.drawable.hair_13,
            R.drawable.hair_14, R.drawable.hair_15, R.drawable.hair_16, R.drawable.hair_17,
            R.drawable.hair_18, R.drawable.hair_19, R.drawable.hair_20, R.drawable.hair_21,
            R.drawable.hair_22 };

    public static final int[] SHIRT_COMPONENT_IDS = {
            R.drawable.shirt_1, R.drawable.shirt_2, R.drawable.shirt_3, R.drawable.shirt_4,
            R.drawable.shirt_5, R.drawable.shirt_6, R.drawable.shirt_7, R.drawable.shirt_8,
            R.drawable.shirt_9, R.drawable.shirt_10, R.drawable.shirt_11, R.drawable.shirt_12,
            R.drawable.shirt_13, R.drawable.shirt_14, R.drawable.shirt_15, R.drawable.shirt_16,
            R.drawable.shirt_17, R.drawable.shirt_18, R.drawable.shirt_19, R.drawable.shirt_20,
            R.drawable.shirt_21 };

    /**
     * An index is a position in this array, not the number in the resource name; for example,
     * getAccessory(R.drawable.accessory_1) returns 3.
     */
    public static final int[] ACCESSORY_COMPONENT_IDS = {
            R.drawable.accessory_2, R.drawable.accessory_3, R.drawable.accessory_4,
            R.drawable.accessory_1, R.drawable.accessory_5, R.drawable.accessory_6,
            R.drawable.accessory_7, R.drawable.accessory_8, R.drawable.accessory_9,
            R.drawable.accessory_10, R.drawable.accessory_11, R.drawable.accessory_12 };

    // Parts every account may wear; costume parts come with their unlock.
    private static final int FREE_FACES = 7;
    /**
     * Each free count is the length of a prefix of its table, so reordering a table changes which
     * parts are free.
     */
    private static final int FREE_SHIRTS = 8;
    private static final int FREE_ACCESSORIES = 3;

    /**
     * Draws the avatar at width x height dp, greyed out when dead, and shows it on the view:
     * ImageViews get it as their image, TextViews as their left compound drawable.
     */
    public static Bitmap createBitmap(View view, Context context, int[] components, int width,
                                      int height, boolean dead) {
        Resources res = context.getResources();
        float density = res.getDisplayMetrics().density;
        // Converts dp to pixels, rounding to the nearest pixel; for example, 45 dp at density 1.5
        // gives 67.5 + 0.5, which truncates to 68.
        Rect bounds = new Rect(0, 0, (int) (width * density + 0.5f), (int) (height * density + 0.5f));
        // ARGB_8888 keeps an alpha channel, so any area no layer covers stays transparent.
        Bitmap avatar = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(avatar);
        // Bitmap filtering smooths the scaling, because each decoded drawable is stretched to the
        // bounds.
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        if (dead) {
            ColorMatrix grey = new ColorMatrix();
            // Saturation 0 turns every colour grey, and the one paint applies this to all three
            // layers.
            grey.setSaturation(0);
            paint.setColorFilter(new ColorMatrixColorFilter(grey));
        }
        // Draw order is shirt, then face, then accessory, so each later layer covers the earlier
        // ones; components needs at least three entries, and an index outside its table throws
        // ArrayIndexOutOfBoundsException.
        int[] layers = { SHIRT_COMPONENT_IDS[components[1]], FACE_COMPONENT_IDS[components[0]],
                ACCESSORY_COMPONENT_IDS[components[2]] };
        for (int layer : layers) {
            // A null source rect scales the whole decoded bitmap into the bounds, whatever its own
            // size.
            canvas.drawBitmap(BitmapFactory.decodeResource(res, layer), null, bounds, paint);
        }
        // Any other kind of view is left unchanged, but the bitmap is still returned.
        if (view instanceof ImageView) {
            ((ImageView) view).setImageBitmap(avatar);
        } else if (view instanceof TextView) {
            ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(
                    new BitmapDrawable(res, avatar), null, null, null);
        }
        return avatar;
    }

    /**
     * Returns the first position holding drawableId, or -1 when the id is not in the face table.
     */
    public static int getFace(int drawableId) {
        return indexOf(FACE_COMPONENT_IDS, drawableId);
    }

    public static int getShirt(int drawableId) {
        return indexOf(SHIRT_COMPONENT_IDS, drawableId);
    }

    public static int getAccessory(int drawableId) {
        return indexOf(ACCESSORY_COMPONENT_IDS, drawableId);
    }

    public static Integer[] getAvailableFaces(Wallet wallet) {
        return available(FACE_COMPONENT_IDS, FREE_FACES, wallet, 0);
    }

    public static Integer[] getAvailableShirts(Wallet wallet) {
        return available(SHIRT_COMPONENT_IDS, FREE_SHIRTS, wallet, 1);
    }

    public static Integer[] getAvailableAccessories(Wallet wallet) {
        return available(ACCESSORY_COMPONENT_IDS, FREE_ACCESSORIES, wallet, 2);
    }

    /** The free parts of the table, then the part (0 face, 1 shirt, 2 accessory) of each unlocked costume. */
    private static Integer[] available(int[] table, int free, Wallet wallet, int part) {
        // The free parts come first, then the unlocked products in ProductID declaration order.
        List<Integer> ids = new ArrayList<Integer>();
        for (int i = 0; i < free; i++) {
            ids.add(table[i]);
        }
        for (ProductID product : ProductID.values()) {
            // Any part value other than 0 or 1 reads the accessory id.
            int id = part == 0 ? ProductID.getFaceId(product)
                    : part == 1 ? ProductID.getShirtId(product) : ProductID.getAccessoryId(product);
            // An id of -1 means the product has no part of this kind, so it is skipped even when
            // unlocked.
            if (wallet.isUnlocked(product) && id != -1) {
                ids.add(id);
            }
        }
        // The array holds drawable ids, not indexes; getFace, getShirt and getAccessory turn them
        // back into indexes for createBitmap.
        return ids.toArray(new Integer[ids.size()]);
    }

    private static int indexOf(int[] table, int drawableId) {
        for (int i = 0; i < table.length; i++) {
            if (table[i] == drawableId) {
                return i;
            }
        }
        return -1;
    }
}
