/*
 * Hosts the user's lists as a dialog-style screen for one action on saved places. The static
 * factories build intents whose action string is a PlaceListAction name and whose extras carry
 * either one Place, or a list of places plus a source list id, always with a cameFrom tag.
 * onCreate turns the action string back into the enum, reads only the extras that action uses, and
 * sets up the toolbar. The getters expose that parsed state to other code, and the unsave menu
 * item forwards to the hosted MyListsFragment.
 */
package com.elbedor.android.lib.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import com.elbedor.android.lib.R;
import com.elbedor.android.lib.hub.entities.HubList;
import com.elbedor.android.lib.poi.entities.Place;
import com.elbedor.android.lib.ui.activities.supertypes.ElbedorActivity;
import com.elbedor.android.lib.ui.fragments.MyListsFragment;

import java.util.ArrayList;
import java.util.List;

public class MyListsDialogActivity extends ElbedorActivity {

    /**
     * Each constant's name doubles as the intent action string, so renaming a constant breaks
     * intents built with the old name; NO_ACTION is only the fallback for an action that matches
     * no constant.
     */
    public enum PlaceListAction { NO_ACTION, GOTO_LIST, COPY, COPY_TO_MULTI, UNSAVE, MOVE_TO, MOVE_TO_MULTI };

    /**
     * Extra keys are private, so callers must use the static factories rather than filling the
     * intent themselves.
     */
    private static final String EXTRA_PLACE = "EXTRA_PLACE";
    private static final String EXTRA_PLACES = "EXTRA_PLACES";
    private static final String EXTRA_SOURCE_LIST_ID = "EXTRA_SOURCE_LIST_ID";
    private static final String EXTRA_CAME_FROM = "EXTRA_CAME_FROM";

    private PlaceListAction action;
    private Place place;
    private List<Place> places;
    /**
     * Set only for the two multi-place actions; it is -1 when the intent lacks the extra.
     */
    private Long sourceListId;
    private String cameFrom;

    public static Intent getGoToListIntent(@NonNull Context ctx, @NonNull Place place, @NonNull String cameFrom) {
        Intent intent = new Intent(ctx, MyListsDialogActivity.class);
        intent.putExtra(EXTRA_PLACE, place);
        intent.putExtra(EXTRA_CAME_FROM, cameFrom);
        // toString() of an enum is its name here, which is what PlaceListAction.valueOf in
        // onCreate parses back.
        intent.setAction(PlaceListAction.GOTO_LIST.toString());

        return intent;
    }

    public static Intent getCopyToListIntent(@NonNull Context ctx, @NonNull Place place, @NonNull String cameFrom) {
        Intent intent = new Intent(ctx, MyListsDialogActivity.class);
        intent.putExtra(EXTRA_PLACE, place);
        intent.putExtra(EXTRA_CAME_FROM, cameFrom);
        intent.setAction(PlaceListAction.COPY.toString());

        return intent;
    }

    /**
     * Multi-place variant: places travel as a parcelable list and the source list is passed by id
     * only, not as a HubList.
     */
    public static Intent getCopyToListIntent(@NonNull Context ctx, @NonNull HubList sourceList, @NonNull ArrayList<Place> places, @NonNull String cameFrom) {
        Intent intent = new Intent(ctx, MyListsDialogActivity.class);
        intent.putParcelableArrayListExtra(EXTRA_PLACES, places);
        intent.putExtra(EXTRA_SOURCE_LIST_ID, sourceList.getId());
        intent.putExtra(EXTRA_CAME_FROM, cameFrom);
        intent.setAction(PlaceListAction.COPY_TO_MULTI.toString());

        return intent;
    }

    public static Intent getUnsaveIntent(@NonNull Context ctx, @NonNull Place place, @NonNull String cameFrom) {
        Intent intent = new Intent(ctx, MyListsDialogActivity.class);
        intent.putExtra(EXTRA_PLACE, place);
        intent.putExtra(EXTRA_CAME_FROM, cameFrom);
        intent.setAction(PlaceListAction.UNSAVE.toString());

        return intent;
    }

    public static Intent getMoveToListIntent(@NonNull Context ctx, @NonNull Place place, @NonNull String cameFrom) {
        Intent intent = new Intent(ctx, MyListsDialogActivity.class);
        intent.putExtra(EXTRA_PLACE, place);
        intent.putExtra(EXTRA_CAME_FROM, cameFrom);
        intent.setAction(PlaceListAction.MOVE_TO.toString());

        return intent;
    }

    public static Intent getMoveToListIntent(@NonNull Context ctx, @NonNull HubList sourceList, @NonNull ArrayList<Place> places, @NonNull String cameFrom) {
        Intent intent = new Intent(ctx, MyListsDialogActivity.class);
        intent.putParcelableArrayListExtra(EXTRA_PLACES, places);
        intent.putExtra(EXTRA_SOURCE_LIST_ID, sourceList.getId());
        intent.putExtra(EXTRA_CAME_FROM, cameFrom);
        intent.setAction(PlaceListAction.MOVE_TO_MULTI.toString());

        return intent;
    }

    public static Intent getDefaultIntent(Context ctx, @NonNull String cameFrom) {
        Intent intent = new Intent(ctx, MyListsDialogActivity.class);
        intent.putExtra(EXTRA_CAME_FROM, cameFrom);
        // ACTION_VIEW matches no enum name, so onCreate's valueOf throws IllegalArgumentException
        // and the action stays NO_ACTION, reading no place extras.
        intent.setAction(Intent.ACTION_VIEW);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        // Assigned before the try so an unparsable action leaves NO_ACTION rather than the value
        // from an earlier call.
        action = PlaceListAction.NO_ACTION;
        try {
            action = PlaceListAction.valueOf(intent.getAction());
        }
        catch (IllegalArgumentException ignored) {}

        // Single-place actions fill place only and multi-place actions fill places and
        // sourceListId only; the unused fields stay null.
        switch (action) {
            case GOTO_LIST:
            case COPY:
            case UNSAVE:
            case MOVE_TO:
                place = intent.getParcelableExtra(EXTRA_PLACE);
                break;
            case COPY_TO_MULTI:
            case MOVE_TO_MULTI:
                places = intent.getParcelableArrayListExtra(EXTRA_PLACES);
                sourceListId = intent.getLongExtra(EXTRA_SOURCE_LIST_ID, -1);
                break;
            default:
                break;
        }
        cameFrom = intent.getStringExtra(EXTRA_CAME_FROM);

        setContentView(R.layout.activity_my_lists);

        RelativeLayout rl = (RelativeLayout) findViewById(R.id.rlMyLists);
        // Switched off at runtime so this layout does not pad itself for the status bar.
        rl.setFitsSystemWindows(false);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionbar = getSupportActionBar();

        if (actionbar != null) {
            actionbar.setTitle(R.string.my_lists_dialog_title);
            actionbar.setDisplayHomeAsUpEnabled(true);
        }

        // Cancelled is the default result, so leaving the screen before any later setResult
        // reports RESULT_CANCELED to the caller.
        setResult(RESULT_CANCELED);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean menuCreated = false;
        // A menu appears only in UNSAVE mode; returning false for every other action shows no
        // options menu.
        if (action != null && action == PlaceListAction.UNSAVE) {
            getMenuInflater().inflate(R.menu.only_unsave, menu);
            menuCreated = true;
        }
        return menuCreated;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.menu_unsave) return super.onOptionsItemSelected(item);
        // Unsave does what a tap on a list does in UNSAVE mode.
        ((MyListsFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_my_lists)).onItemClick(null, null, 0, 0);
        return true;
    }

    public PlaceListAction getAction() {
        return action;
    }

    public Place getPlace() {
        return place;
    }

    public List<Place> getPlaces() {
        return places;
    }

    public Long getSourceListId() {
        return sourceListId;
    }

    public String getCameFrom() {
        return cameFrom;
    }
}
