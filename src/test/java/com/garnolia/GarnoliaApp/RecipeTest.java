/*
 * Runs the timeline and recipe-posting screens against the in-memory Backend. Each test fills the
 * Backend's maps directly, signs a user in and launches a screen, then polls with waitFor until
 * the list or the Backend reaches the expected state. Together the tests check which recipes and
 * rechefs the timeline shows and in what order, how it pages and reloads, and that a posted recipe
 * with a photo comes back as the top row. They also check that a post without a title is refused
 * and nothing is stored.
 */
package com.garnolia.GarnoliaApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.garnolia.GarnoliaApp.main.Timeline;
import com.garnolia.GarnoliaApp.screens.AddRecipe;
import com.garnolia.stub.Backend;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.Shadows;

public class RecipeTest extends AppTestCase {

    @Test
    public void timelineShowsFollowedChefiesAndRechefsNewestFirst() {
        // Alice follows Bob and Carol but not Dave. The Backend's timeline takes the user's own
        // recipes, recipes by followed authors and rechefs by followed users, so of Dave's recipes
        // only Stew appears, and only through Carol's rechef.
        Backend.User alice = user("alice", "pw"), bob = user("bob", "pw"), carol = user("carol", "pw"), dave = user("dave", "pw");
        follow(alice, bob);
        follow(alice, carol);
        recipe(bob, "Pizza", 5);
        recipe(alice, "Soup", 120);
        Backend.Recipe stew = recipe(dave, "Stew", 3 * 24 * 60);
        recipe(dave, "Not followed", 1);
        recipe(alice, "Old", 22 * 24 * 60);
        // The inner map is a HashMap because the Backend's rechef and unrechef add to and remove
        // from this same map, which an immutable Map.of would reject. The rechef entry is dated by
        // Carol's rechef an hour ago, not by Stew's own date.
        backend.rechefs.put(stew.id, new java.util.HashMap<>(java.util.Map.of(carol.id, System.currentTimeMillis() - 60 * 60000L)));
        signIn(alice);

        Timeline timeline = launch(Timeline.class);
        ListView list = timeline.findViewById(R.id.timelineList);
        waitFor("the timeline", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);

        // Four rows, newest first by entry date: Pizza at 5 minutes, Carol's rechef of Stew at 60,
        // Soup at 120 and Old at 22 days. "Not followed" and Stew's own entry are left out.
        assertEquals(4, list.getAdapter().getCount());
        View pizza = row(list, 0);
        assertEquals("Pizza", text(pizza, R.id.timeline_itemTitle));
        assertEquals("bob", text(pizza, R.id.timeline_tUsername));
        assertEquals("5m", text(pizza, R.id.timeline_tDate));
        assertEquals("0", text(pizza, R.id.timeline_likesCount));
        View stewRow = row(list, 1);
        assertEquals("Stew", text(stewRow, R.id.timeline_itemTitle));
        assertEquals("carol", text(stewRow, R.id.timeline_recheferName));
        assertEquals(View.VISIBLE, stewRow.findViewById(R.id.timeline_recheferName).getVisibility());
        assertEquals("1h", text(stewRow, R.id.timeline_tDate));
        assertEquals("2h", text(row(list, 2), R.id.timeline_tDate));
        assertEquals(View.INVISIBLE, row(list, 2).findViewById(R.id.timeline_recheferName).getVisibility());
        // The test expects 22 days as 3w, whole weeks with the remainder dropped (22 / 7 = 3).
        assertEquals("3w", text(row(list, 3), R.id.timeline_tDate));
    }

    @Test
    public void timelineLoadsOlderRowsAtItsEndAndRefreshReloads() {
        Backend.User alice = user("alice", "pw");
        // Twenty recipes against the Backend's page size of 15 give a full first page and five
        // older rows for a second request.
        for (int i = 1; i <= 20; i++) {
            recipe(alice, "Dish " + i, i);
        }
        signIn(alice);
        Timeline timeline = launch(Timeline.class);
        ListView list = timeline.findViewById(R.id.timelineList);
        waitFor("the timeline", () -> list.getAdapter() != null && list.getAdapter().getCount() == 15);

        // Fetching row 14, the last of the first page, is what brings in the next page. The
        // Backend answers that request only with entries dated before the date sent with it.
        row(list, 14);
        waitFor("the older rows", () -> list.getAdapter().getCount() == 20);
        assertEquals("Dish 20", text(row(list, 19), R.id.timeline_itemTitle));

        recipe(alice, "Fresh", 0);
        clickMenu(timeline, R.id.miRefresh);
        // There are now 21 recipes, so a count of 15 shows the refresh replaced the list with a
        // new first page rather than appending to it.
        waitFor("the reload", () -> list.getAdapter().getCount() == 15 && text(row(list, 0), R.id.timeline_itemTitle).equals("Fresh"));
    }

    @Test
    public void addingARecipeWithAPhotoPutsItAtTheTopOfTheTimeline() throws Exception {
        Backend.User alice = user("alice", "pw");
        signIn(alice);
        Timeline timeline = launch(Timeline.class);
        ListView list = timeline.findViewById(R.id.timelineList);
        timeline.findViewById(R.id.bAddRecipe).performClick();
        // Robolectric only records the activity a click starts, so the test launches AddRecipe
        // itself from that started intent.
        AddRecipe add = launch(AddRecipe.class, started(timeline, AddRecipe.class));

        type(add, R.id.add_recipe_et_title, "Lemon tart");
        type(add, R.id.add_recipe_et_cuisine, "French");
        type(add, R.id.add_recipe_et_ingredients, "lemons");
        add.findViewById(R.id.add_recipe_b_cover).performClick();
        Intent pick = Shadows.shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        Shadows.shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo(30, 20))));
        // The Backend reads addRecipe as a multipart body of Base64 text parts. It stores a part
        // named final.jpg under chefie/final/<id>.jpg, which the assertions below check.
        clickMenu(add, R.id.action_post);
        waitFor("the upload", add::isFinishing);

        Backend.Recipe tart = backend.recipes.values().iterator().next();
        assertEquals("Lemon tart", tart.title);
        assertEquals("French", tart.cuisine);
        assertEquals("lemons", tart.ingredients);
        assertTrue(backend.photos.containsKey("chefie/final/" + tart.id + ".jpg"));

        clickMenu(timeline, R.id.miRefresh);
        waitFor("the new row", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View row = row(list, 0);
        assertEquals("Lemon tart", text(row, R.id.timeline_itemTitle));
        ImageView image = row.findViewById(R.id.timeline_resultImage);
        // A width of 30 tells the uploaded 30×20 photo apart from any other drawable the row may
        // hold while loading.
        waitFor("the photo", () -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 30);
    }

    @Test
    public void anEmptyTitlePostsNothing() {
        signIn(user("alice", "pw"));
        AddRecipe add = launch(AddRecipe.class);
        type(add, R.id.add_recipe_et_cuisine, "French");
        clickMenu(add, R.id.action_post);
        assertEquals("Please enter a title", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertTrue(backend.recipes.isEmpty());
    }
}
