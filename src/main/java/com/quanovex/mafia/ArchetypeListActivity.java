/*
 * Shows a grid of game archetypes, marking locked ones with a lock overlay, and in selection mode
 * lets the user choose how many of each to include, up to 16 in all, then returns the picks as a
 * list string. The wallet is fetched first, and only its response installs the grid adapter, so
 * clicks and lock checks happen after the wallet is known. The per-archetype counts in
 * mArchetypeCounts are the source of truth. updateRequestList rebuilds the flat list, the icon row
 * and the alignment totals from them, and updateText redraws the count and balance labels.
 */
package com.quanovex.mafia;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quanovex.mafia.adapter.ImageAdapter;
import com.quanovex.mafia.api.ApiConfig;
import com.quanovex.mafia.api.model.ProductID;
import com.quanovex.mafia.api.model.Wallet;
import com.quanovex.mafia.dialog.ArchetypeDialog;
import com.quanovex.mafia.util.ArchetypeLoader;
import com.quanovex.mafia.util.Constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ArchetypeListActivity extends FragmentActivity implements AdapterView.OnItemClickListener,
    ArchetypeDialog.ArchetypeConfirmListener, Response.Listener<Wallet>, Response.ErrorListener {

  /**
   * Extra key for both the incoming request and the returned result: a list string such as "[0, 0,
   * 3]" that names an archetype index once for each copy chosen.
   */
  public static final String ARCHETYPE_COUNTS = "archetypes";

  /**
   * Upper bound on total selections, used for each dialog's limit and for the count label, which
   * turns red once the bound is reached.
   */
  private final int MAX = 16;
  private GridView grid;
  private List<Integer> mRequestList;
  private LinearLayout mArchetypeList;
  private String mTotalString;
  private TextView mTotal;
  private int mMafiaTotal;
  private int mVillageTotal;
  private TextView mAdvantage;
  /**
   * Count per archetype, indexed in Constants.Archetype order, which is also the grid position
   * order because the adapter is built from Archetype.values().
   */
  private Integer[] mArchetypeCounts;

  // Member used when selecting archetypes in confirm count
  private int mSelectedArchetypePosition;

  /**
   * True when the activity was started with any extras; only then are the selection views, the
   * counts and the submit button used.
   */
  private boolean isSelecting;

  private ImageAdapter mAdapter;
  private Wallet wallet;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_archetype_list);

    grid = (GridView) findViewById(R.id.archetype_grid);

    // Initialize the selection state
    mRequestList = new ArrayList<Integer>();
    mMafiaTotal = 0;
    mVillageTotal = 0;
    mArchetypeCounts = new Integer[Constants.Archetype.values().length];
    Arrays.fill(mArchetypeCounts, 0);

    isSelecting = getIntent().getExtras() != null;

    if (isSelecting) {
      mArchetypeList = (LinearLayout) findViewById(R.id.archetype_list);

      mTotalString = getString(R.string.selection);
      mTotal = (TextView) findViewById(R.id.archetype_count);
      mTotal.setVisibility(View.VISIBLE);
      mAdvantage = (TextView) findViewById(R.id.alignment_advantage);
      mAdvantage.setVisibility(View.VISIBLE);
      View button = findViewById(R.id.archetype_list_submit);
      button.setVisibility(View.VISIBLE);

      String request = getIntent().getExtras().getString(ARCHETYPE_COUNTS);
      if (request != null) {
        initializeArchetypeCounts(request);
      }

      // Fills the selection format with the current list size and MAX.
      mTotal.setText(String.format(mTotalString, mRequestList.size(), MAX));
    }

    // Remove the selected color when clicked
    grid.setSelector(android.R.color.transparent);
    grid.setOnItemClickListener(this);

    // Asynchronous fetch that calls back onResponse or onErrorResponse; until a response arrives
    // the grid has no adapter, so there is nothing to click.
    Wallet.get(ApiConfig.getApi(getApplicationContext()), this, this);
  }

  @Override

  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    Constants.Archetype selection = (Constants.Archetype) mAdapter.getItem(position);
    if (isUnlocked(selection)) {
      // Remembered for onConfirmCount, because the dialog calls back without a position.
      mSelectedArchetypePosition = position;
      // In selection mode the limit is the free slots plus this archetype's current count, so its
      // count can grow into the remaining room: with 10 chosen, 2 of them this one, the limit is
      // 16 - 10 + 2 = 8. Outside selection mode -1 is passed.
      DialogFragment dialog = selection.getDialog(this,
          isSelecting ? (MAX - mRequestList.size()) + mArchetypeCounts[position] : -1,
          mArchetypeCounts[position]);
      dialog.show(getSupportFragmentManager(), "dialog");
    } else {
      ContextThemeWrapper wrapper = new ContextThemeWrapper(this,
          android.R.style.Theme_Holo_Light);
      AlertDialog.Builder builder = new AlertDialog.Builder(wrapper);
      builder
          .setTitle("Role Locked")
          .setMessage("You can new unlock roles in the store.");
      builder.setNegativeButton("Ok", null);
      builder.create().show();
    }
  }

  /**
   * Five archetypes need a purchased unlock in the wallet, and every other archetype counts as
   * unlocked. Reads wallet, so it may only run after onResponse.
   */
  private boolean isUnlocked(Constants.Archetype role) {
    switch (role) {
    case BULLETPROOF:
      return wallet.isUnlocked(ProductID.unlock_role_bullet_proof);
    case FRAMER:
      return wallet.isUnlocked(ProductID.unlock_role_framer);
    case GODFATHER:
      return wallet.isUnlocked(ProductID.unlock_role_godfather);
    case KAMIKAZE:
      return wallet.isUnlocked(ProductID.unlock_role_kamikaze);
    case TOASTER:
      return wallet.isUnlocked(ProductID.unlock_role_toaster);
    default:
      return true;
    }
  }

  @Override
  public void onConfirmCount(int count) {
    // Replaces this archetype's count rather than adding to it, then rebuilds everything derived
    // from the counts.
    mArchetypeCounts[mSelectedArchetypePosition] = count;
    updateRequestList();
  }

  /**
   * Handles submit button click, and returns the archetype selections as a string
   */
  public void onClick(View v) {
    Intent data = new Intent();
    Log.i("Mafia", "Archetypes = " + mRequestList.toString());
    // List.toString gives the bracketed, comma-separated form that initializeArchetypeCounts
    // parses, so a result can be passed back in as the next request.
    data.putExtra(ARCHETYPE_COUNTS, mRequestList.toString());
    setResult(RESULT_OK, data);
    finish();
  }

  /**
   * Derives the list, the icon row and both alignment totals from mArchetypeCounts alone, so the
   * totals are reset first to avoid counting earlier picks twice. The rebuilt list is grouped by
   * index: counts {2, 0, 1} give [0, 0, 2].
   */
  private void updateRequestList() {
    if (mRequestList == null) {
      mRequestList = new ArrayList<Integer>();
    } else {
      mRequestList.clear();
    }

    mMafiaTotal = 0;
    mVillageTotal = 0;
    mArchetypeList.removeAllViews();

    for (int i = 0; i < mArchetypeCounts.length; i++) {
      for (int j = 0; j < mArchetypeCounts[i]; j++) {
        updateAlignmentTotals(i);
        ImageView view = new ImageView(this);
        view.setImageResource(ArchetypeLoader.resourceForId(i, false));
        // Converts the small size from dp to pixels, rounding by adding 0.5 before truncating: a
        // size of 40 at density 1.5 gives 60.5, so 60 px.
        view.setLayoutParams(new LinearLayout.LayoutParams(
            (int) (getResources().getDisplayMetrics().density * Constants.SIZE_SMALL + 0.5f),
            (int) (getResources().getDisplayMetrics().density * Constants.SIZE_SMALL + 0.5f)));
        view.setPadding(8, 8, 8, 8);

        mArchetypeList.addView(view);
        mRequestList.add(i);
      }
    }

    updateText();
  }

  private void initializeArchetypeCounts(String requestString) {
    // Strips brackets and whitespace, so "[0, 0, 3]" becomes "0,0,3" and splits into ids 0, 0 and
    // 3; each copy adds one to that archetype's count.
    String formatted = requestString.replaceAll("\\[", "").replaceAll("\\]", "")
        .replaceAll("\\s", "");
    List<String> archetypeIds = Arrays.asList(formatted.split(","));
    List<Integer> archetypeSelections = new ArrayList<Integer>();

    // An empty request such as "[]" leaves an empty string, which split turns into one empty item
    // that parseInt would reject, so the string is skipped.
    if (!formatted.equals("")) {
      for (String id : archetypeIds) {
        archetypeSelections.add(Integer.parseInt(id));
      }

      // Unlike updateRequestList, this keeps the incoming order in mRequestList.
      for (Integer archetype : archetypeSelections) {
        updateAlignmentTotals(archetype);
        mRequestList.add(archetype);
        mArchetypeCounts[archetype] += 1;
        ImageView view = new ImageView(this);
        view.setImageResource(ArchetypeLoader.resourceForId(archetype, false));
        view.setLayoutParams(new LinearLayout.LayoutParams(
            (int) (getResources().getDisplayMetrics().density * Constants.SIZE_SMALL + 0.5f),
            (int) (getResources().getDisplayMetrics().density * Constants.SIZE_SMALL + 0.5f)));
        view.setPadding(8, 8, 8, 8);

        mArchetypeList.addView(view);
      }
    }
  }

  /**
   * Looks the id up in Constants.ArchetypeIds: five values count for the mafia, seven count for
   * the village, and any other value counts for neither.
   */
  private void updateAlignmentTotals(int id) {
    Constants.ArchetypeIds archetype = Constants.ArchetypeIds.values()[id];
    switch (archetype) {
    case MAFIA:
    case GODFATHER:
    case FRAMER:
    case KAMIKAZE:
    case TOASTER:
      mMafiaTotal += 1;
      break;
    case BULLETPROOF:
    case COP:
    case CREEPER:
    case DOCTOR:
    case GRANNY:
    case SNIPER:
    case VILLAGER:
      mVillageTotal += 1;
      break;
    default:
      break;
    }
  }

  private void updateText() {
    mTotal.setText(String.format(mTotalString, mRequestList.size(), MAX));

    // Uses the normal color only for 6 to 15 selections; fewer than 6, or exactly MAX, shows red.
    if (mRequestList.size() >= 6 && mRequestList.size() < MAX) {
      mTotal.setTextColor(getResources().getColor(android.R.color.primary_text_light));
    } else {
      mTotal.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
    }

    int orange = getResources().getColor(android.R.color.holo_orange_dark);
    int red = getResources().getColor(android.R.color.holo_red_dark);

    if (mMafiaTotal > 0 && mVillageTotal > 0) {
      // One mafia counts as much as three villagers. 2 mafia and 6 villagers give 6 / 6 = 1, no
      // advantage. 3 and 6 give 1.5, a mafia advantage; 2 and 3 give 2, a strong one.
      float ratio = (mMafiaTotal * 3f) / mVillageTotal;
      if (ratio == 1) {
        mAdvantage.setText(R.string.no_advantage);
        mAdvantage.setTextColor(getResources().getColor(android.R.color.primary_text_light));
      } else if (ratio > 1 && ratio < 2) {
        mAdvantage.setText(R.string.mafia_advantage);
        mAdvantage.setTextColor(orange);
      } else if (ratio >= 2) {
        mAdvantage.setText(R.string.high_mafia_advantage);
        mAdvantage.setTextColor(red);
      } else if (ratio < 1 && ratio > .5f) {
        mAdvantage.setText(R.string.village_advantage);
        mAdvantage.setTextColor(orange);
      } else if (ratio <= .5f) {
        mAdvantage.setText(R.string.high_village_advantage);
        mAdvantage.setTextColor(red);
      }
    } else if (mMafiaTotal == 0) {
      mAdvantage.setText(R.string.high_village_advantage);
      mAdvantage.setTextColor(red);
    } else if (mVillageTotal == 0) {
      mAdvantage.setText(R.string.high_mafia_advantage);
      mAdvantage.setTextColor(red);
    } else {
      Log.d("ArchetypeListActivity", "Removing text?");
      mAdvantage.setText("");
    }
  }

  @Override
  public void onErrorResponse(VolleyError error) {
    // On failure only a toast is shown and no adapter is set, so the grid stays empty.
    Toast.makeText(this, error.toString(), Toast.LENGTH_LONG).show();
  }

  @Override
  public void onResponse(Wallet response) {
    // Stored before the adapter is set, because getView and every click call isUnlocked, which
    // reads the wallet.
    wallet = response;
    mAdapter = new ArchetypeImageAdapter(this, Constants.Archetype.values());
    grid.setAdapter(mAdapter);
  }

  /**
   * Draws each locked archetype with the lock image laid over the role image; unlocked ones keep
   * the base adapter's view.
   */
  private class ArchetypeImageAdapter extends ImageAdapter {

    public ArchetypeImageAdapter(Context context, Constants.ImageComponent[] data) {
      super(context, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      Constants.Archetype role = (Constants.Archetype) getItem(position);
      View view;
      if (isUnlocked(role)) {
        view = super.getView(position, convertView, parent);
      } else {
        // Relies on the base adapter's view being an ImageView.
        ImageView imageView = (ImageView) super.getView(position, convertView, parent);
        view = imageView;
        Bitmap image = BitmapFactory.decodeResource(getResources(),
            role.getImage());
        Bitmap overlay = BitmapFactory.decodeResource(getResources(),
            R.drawable.locked_archetype);
        // The overlay is stretched to the role image's size so both can be drawn from the origin
        // onto a same-sized ARGB_8888 bitmap; both bitmaps are decoded again on each call for a
        // locked item.
        overlay = Bitmap.createScaledBitmap(overlay, image.getWidth(), image.getHeight(), false);

        Bitmap composite = Bitmap.createBitmap(image.getWidth(), image.getHeight(),
            Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(composite);
        canvas.drawBitmap(image, 0, 0, null);
        canvas.drawBitmap(overlay, 0, 0, null);

        imageView.setImageBitmap(composite);
        imageView.setPadding(4, 4, 4, 4);
      }

      return view;
    }
  }
}
