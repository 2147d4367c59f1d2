/*
 * Checks the search, explore and notifications screens against the test backend with a signed-in
 * user. A search's results open in a new screen, so the helpers press Enter, wait for the intent
 * that the answer starts and launch its target by hand. Rows of explore and notifications are read
 * and clicked through the adapter's views, and each click is checked by the intent it starts or
 * the backend state it changes.
 */
package com.garnolia.GarnoliaApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.garnolia.GarnoliaApp.main.Explore;
import com.garnolia.GarnoliaApp.main.Notifications;
import com.garnolia.GarnoliaApp.main.Search;
import com.garnolia.GarnoliaApp.screens.ChefiesResult;
import com.garnolia.stub.Backend;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class DiscoveryTest extends AppTestCase {

    private static void search(Search search, String key) {
        EditText field = search.findViewById(R.id.search_etSearch);
        field.setText(key);
        // A single key-down of Enter is enough to start the search.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /** Searches, and opens the result screen that the answer starts. */
    private static <T extends android.app.Activity> T results(Search search, String key, Class<T> screen) {
        search(search, key);
        // peek leaves the intent in place, so started can take it and check its target.
        waitFor("the results", () -> shadowOf(search).peekNextStartedActivity() != null);
        // Robolectric records the intent without opening the screen, so the result screen is
        // launched here with that intent.
        return launch(screen, started(search, screen));
    }

    @Test
    public void searchFindsChefiesByTitleCuisineTypeOrEventAndUsersByName() {
        Backend.User alice = user("alice", "pw"), bob = user("bob", "pw");
        user("bobby", "pw");
        // Only the event holds "Party" and the key is lower case, so this match on the event
        // ignores case.
        recipe(bob, "Pizza", 5).event = "Party";
        recipe(bob, "Salad", 6);
        signIn(alice);
        Search search = launch(Search.class);

        ChefiesResult result = results(search, "party", ChefiesResult.class);
        // The result screen's title is the key with a leading space, as the app's other titles
        // are.
        assertEquals(" party", result.getActionBar().getTitle());
        GridView grid = result.findViewById(R.id.chefiesResultGrid);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("Pizza", text(row(grid, 0), R.id.chefies_itemTitle));
        GridView again = results(search, "salad", ChefiesResult.class).findViewById(R.id.chefiesResultGrid);
        assertEquals(List.of(1, "Salad"), List.of(again.getAdapter().getCount(), text(row(again, 0), R.id.chefies_itemTitle)));

        // Switches the search to users, so the next keys are looked up among usernames.
        search.findViewById(R.id.search_bUsers).performClick();
        ListView list = results(search, "bob", Users.class).findViewById(R.id.usersList);
        // "bob" matches both bob and bobby, listed in that order.
        assertEquals(List.of("bob", "bobby"), List.of(text(row(list, 0), R.id.users_tUsername), text(row(list, 1), R.id.users_tUsername)));
        ListView only = results(search, "bobby", Users.class).findViewById(R.id.usersList);
        assertEquals(1, only.getAdapter().getCount());
    }

    @Test
    public void aSearchThatFindsNothingSaysSoAndAnEmptyFieldSendsNothing() {
        signIn(user("alice", "pw"));
        Search search = launch(Search.class);
        search(search, "");
        // An empty key sends no request, so no toast appears.
        assertNull(ShadowToast.getLatestToast());

        search(search, "nothing");
        waitFor("the answer", () -> "No Chefies with this key".equals(ShadowToast.getTextOfLatestToast()));
        search.findViewById(R.id.search_bUsers).performClick();
        search(search, "nobody");
        waitFor("the answer", () -> "No users".equals(ShadowToast.getTextOfLatestToast()));
        // Neither empty answer opens a result screen.
        assertNull(shadowOf(search).getNextStartedActivity());
    }

    @Test
    public void exploreShowsRecipesOfUsersNotFollowedToLikeOpenAndSeeLikers() {
        Backend.User alice = user("alice", "pw"), bob = user("bob", "pw"), carol = user("carol", "pw");
        follow(alice, bob);
        recipe(bob, "Pizza", 5);
        recipe(alice, "Soup", 5);
        Backend.Recipe stew = recipe(carol, "Stew", 5);
        signIn(alice);
        Explore explore = launch(Explore.class);
        GridView grid = explore.findViewById(R.id.exploreGrid);
        // The adapter is set only once explore's answer arrives, so its presence marks the load.
        waitFor("explore", () -> grid.getAdapter() != null);
        // Alice's own Soup and Pizza by bob, whom she follows, are left out; only carol's Stew
        // remains.
        assertEquals(1, grid.getAdapter().getCount());
        View row = row(grid, 0);
        assertEquals("Stew", text(row, R.id.chefies_itemTitle));

        row.findViewById(R.id.chefies_LikesIcon).performClick();
        // Count and icon change right on the tap, before the backend has recorded the like, which
        // is waited for next.
        assertEquals("1", text(row(grid, 0), R.id.chefies_likesCount));
        assertEquals(R.drawable.liked, drawn(row(grid, 0), R.id.chefies_LikesIcon));
        waitFor("the like", () -> backend.likes.get(stew.id).contains(alice.id));

        row.findViewById(R.id.chefies_resultImage).performClick();
        // The recipe reaches ViewRecipe as Chefie JSON under the "chefie" extra.
        assertEquals(stew.id, new com.google.gson.Gson().fromJson(started(explore, ViewRecipe.class).getStringExtra("chefie"),
                com.garnolia.GarnoliaApp.entity.Chefie.class).getId());
        row.findViewById(R.id.chefies_likesCount).performClick();
        // Tapping the count opens the likers list for this recipe.
        assertEquals(stew.id, started(explore, Users.class).getStringExtra("likers_recipeId"));
    }

    @Test
    public void notificationsTellOfFollowsLikesAndFavouritesAndOpenThem() {
        Backend.User alice = user("alice", "pw"), bob = user("bob", "pw");
        Backend.Recipe soup = recipe(alice, "Soup", 30);
        notification(alice, bob, "follow", "", 3 * 60);
        notification(alice, bob, "like", soup.id, 20);
        notification(alice, bob, "favorite", soup.id, 2 * 24 * 60);
        signIn(alice);
        Notifications notifications = launch(Notifications.class);
        ListView list = notifications.findViewById(R.id.notificationsList);
        waitFor("the notifications", () -> list.getAdapter() != null);

        // Rows come newest first, and each date shows as minutes, hours or days: 20 minutes as
        // 20m, 3·60 as 3h, 2·24·60 as 2d.
        assertEquals(List.of("bob liked your chefie", "20m", "bob started following you", "3h", "bob favorited your chefie", "2d"),
                List.of(text(row(list, 0), R.id.notification_message), text(row(list, 0), R.id.notifications_date),
                        text(row(list, 1), R.id.notification_message), text(row(list, 1), R.id.notifications_date),
                        text(row(list, 2), R.id.notification_message), text(row(list, 2), R.id.notifications_date)));
        row(list, 0).findViewById(R.id.notification_message).performClick();
        // The recipe screen is started only after an answer arrives, so the test waits for its
        // intent.
        waitFor("the recipe", () -> shadowOf(notifications).peekNextStartedActivity() != null);
        ViewRecipe recipe = launch(ViewRecipe.class, started(notifications, ViewRecipe.class));
        // The recipe screen's title is the fetched recipe's title with a leading space.
        assertEquals(" Soup", recipe.getActionBar().getTitle());

        row(list, 1).findViewById(R.id.notifications_avatar).performClick();
        // The avatar opens the sender's profile, passed by id.
        assertEquals(bob.id, started(notifications, ViewProfile.class).getStringExtra("view_user_id"));
        // Reuses the like row's view for the follow row, as a scrolling list does.
        View recycled = list.getAdapter().getView(1, row(list, 0), list);
        // performClick returns false when no click listener is set, so a follow row's message must
        // drop the listener left on the reused view.
        assertFalse(recycled.findViewById(R.id.notification_message).performClick());
    }

    /**
     * Adds a notification to the backend dated minutesAgo before now; tests pass an empty recipeId
     * for a follow.
     */
    private void notification(Backend.User to, Backend.User from, String type, String recipeId, long minutesAgo) {
        Backend.Notification note = new Backend.Notification();
        note.toId = to.id;
        note.fromId = from.id;
        note.type = type;
        note.recipeId = recipeId;
        note.date = System.currentTimeMillis() - minutesAgo * 60000;
        backend.notifications.add(note);
    }
}
