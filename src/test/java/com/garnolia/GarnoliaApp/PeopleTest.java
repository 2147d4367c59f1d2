/*
 * Covers the slide-out menu, the profile screen, profile editing, following and the follower and
 * following lists. Each test seeds users, follows and recipes in the Backend stub and signs one
 * user in. It then walks from screen to screen by launching each activity with the intent that the
 * previous one started. Profile screens are opened through profile(), which waits until
 * ViewProfile has loaded its user, because the counts, buttons and grid are bound only after that.
 */
package com.garnolia.GarnoliaApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.garnolia.GarnoliaApp.main.Explore;
import com.garnolia.GarnoliaApp.main.Lists;
import com.garnolia.GarnoliaApp.main.Notifications;
import com.garnolia.GarnoliaApp.main.Search;
import com.garnolia.GarnoliaApp.main.Settings;
import com.garnolia.GarnoliaApp.main.Timeline;
import com.garnolia.stub.Backend;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class PeopleTest extends AppTestCase {

    @Test
    public void theHomeIconTogglesTheMenuAndEachEntryOpensItsScreen() {
        signIn(user("alice", "pw"));
        Timeline timeline = launch(Timeline.class);
        Lists lists = launch(Lists.class);
        // Opening the Lists menu shows only Lists' own menuHome; the Timeline's menu stays hidden
        // until its own home button is used.
        lists.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(lists.findViewById(R.id.menuHome).isShown());
        View home = timeline.findViewById(R.id.menuHome);
        assertFalse(home.isShown());
        timeline.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(home.isShown());
        timeline.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertFalse(home.isShown());

        // The Home entry on Timeline starts nothing, because that is the screen already shown.
        home.performClick();
        assertNull(shadowOf(timeline).getNextStartedActivity());
        // The two collections are parallel: entry i must start screens.get(i), for example menuFav
        // opens Lists.
        int[] entries = { R.id.menuProfile, R.id.menuNotifications, R.id.menuFav, R.id.menuExplore, R.id.menuSearch, R.id.menuSettings };
        List<Class<? extends Activity>> screens = List.of(ViewProfile.class, Notifications.class, Lists.class, Explore.class, Search.class, Settings.class);
        for (int i = 0; i < entries.length; i++) {
            timeline.findViewById(entries[i]).performClick();
            started(timeline, screens.get(i));
        }
        // After navigating away through the menu, the Timeline is finishing.
        assertTrue(timeline.isFinishing());

        Search search = launch(Search.class);
        // Search's own entry likewise starts nothing, while its Home entry returns to Timeline.
        search.findViewById(R.id.menuSearch).performClick();
        assertNull(shadowOf(search).getNextStartedActivity());
        search.findViewById(R.id.menuHome).performClick();
        started(search, Timeline.class);
    }

    /**
     * Launches ViewProfile and waits for its user field, which is set once the profile request has
     * answered.
     */
    private ViewProfile profile(Intent intent) {
        ViewProfile profile = launch(ViewProfile.class, intent);
        waitFor("the profile", () -> profile.user != null);
        return profile;
    }

    @Test
    public void ownProfileShowsDetailsCountsAndChefiesWithRechefsMarked() {
        Backend.User alice = user("alice", "pw"), bob = user("bob", "pw");
        alice.name = "Alice A.";
        alice.bio = "Cooks soup";
        follow(bob, alice);
        recipe(alice, "Soup", 10);
        Backend.Recipe pizza = recipe(bob, "Pizza", 20);
        // The rechefs map runs from recipe id to a map of user id to time, so alice rechefed bob's
        // pizza a minute ago.
        backend.rechefs.put(pizza.id, new java.util.HashMap<>(java.util.Map.of(alice.id, System.currentTimeMillis() - 60000)));
        signIn(alice);

        // The "self" extra opens the signed-in user's own profile rather than one named by
        // view_user_id.
        ViewProfile profile = profile(new Intent().putExtra("self", "yes"));
        View screen = screen(profile);
        // Shows one chefie (her own Soup), one follower (bob) and no followings.
        assertEquals(List.of("Alice A.", "Cooks soup", "1", "1", "0"), List.of(text(screen, R.id.profileUsername),
                text(screen, R.id.profileBio), text(screen, R.id.profileChefiesCount), text(screen, R.id.profileFollowersCount),
                text(screen, R.id.profileFollowingCount)));
        assertEquals("Edit Profile", text(screen, R.id.profileRightButton));
        GridView grid = profile.findViewById(R.id.timelineGrid);
        waitFor("the chefies", () -> grid.getAdapter() != null);
        // The grid holds two items: her own Soup and the Pizza she rechefed.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("Pizza", text(row(grid, 0), R.id.chefies_itemTitle));
        // Only the rechefed Pizza shows the rechef icon; Soup's icon is INVISIBLE, which still
        // keeps its space in the row.
        assertEquals(View.VISIBLE, row(grid, 0).findViewById(R.id.chefies_rechefsIcon).getVisibility());
        assertEquals(View.INVISIBLE, row(grid, 1).findViewById(R.id.chefies_rechefsIcon).getVisibility());

        // A recipe added to the backend after loading shows up only after the refresh, and it
        // lands first.
        recipe(alice, "Salad", 1);
        clickMenu(profile, R.id.miRefresh);
        waitFor("the reload", () -> grid.getAdapter().getCount() == 3);
        assertEquals("Salad", text(row(grid, 0), R.id.chefies_itemTitle));
    }

    @Test
    public void editingTheProfileSavesNameBioBirthdayAndGender() {
        Backend.User alice = user("alice", "pw");
        alice.gender = "female";
        signIn(alice);
        ViewProfile profile = profile(new Intent().putExtra("self", "yes"));
        profile.findViewById(R.id.profileRightButton).performClick();
        EditProfile edit = launch(EditProfile.class, started(profile, EditProfile.class));
        // The stored gender "female" is shown by the selected female drawable, while male is
        // unselected.
        assertEquals(R.drawable.edit_profile_female_button_selected, drawn(screen(edit), R.id.editProfile_Female));
        assertEquals(R.drawable.edit_profile_male_button, drawn(screen(edit), R.id.editProfile_Male));

        type(edit, R.id.editProfile_etUsername, "Alice Cook");
        type(edit, R.id.editProfile_etBio, "Soups and stews");
        type(edit, R.id.editProfile_etBirthday, "1990-04-01");
        // Tapping Male swaps the two drawables, so only one gender is ever drawn as selected.
        edit.findViewById(R.id.editProfile_Male).performClick();
        assertEquals(R.drawable.edit_profile_male_button_selected, drawn(screen(edit), R.id.editProfile_Male));
        assertEquals(R.drawable.edit_profile_female_button, drawn(screen(edit), R.id.editProfile_Female));
        clickMenu(edit, R.id.editProfile_action_Done);
        waitFor("the update", edit::isFinishing);
        // Done sends all four fields, and the backend user holds them once the edit screen
        // finishes.
        assertEquals(List.of("Alice Cook", "Soups and stews", "1990-04-01", "male"), List.of(alice.name, alice.bio, alice.dob, alice.gender));

        // The reopened profile loads from the backend, so it shows the saved name and bio.
        View reopened = screen(profile(new Intent().putExtra("self", "yes")));
        assertEquals("Alice Cook", text(reopened, R.id.profileUsername));
        assertEquals("Soups and stews", text(reopened, R.id.profileBio));
    }

    @Test
    public void followingAnotherUserFromTheirProfileTogglesAndCounts() {
        Backend.User alice = user("alice", "pw"), bob = user("bob", "pw");
        signIn(alice);
        // Bob posts 16 recipes and alice one; the first Explore row leads to bob's profile, whose
        // first chefie must keep its comma and the word null as typed.
        recipe(bob, "Pizza, null sugar", 5);
        for (int i = 1; i <= 15; i++) {
            recipe(bob, "Dish " + i, 5 + i);
        }
        recipe(alice, "Soup", 60);
        Explore explore = launch(Explore.class);
        GridView grid = explore.findViewById(R.id.exploreGrid);
        waitFor("explore", () -> grid.getAdapter() != null);
        row(grid, 0).findViewById(R.id.chefies_resultImage).performClick();
        ViewRecipe recipe = launch(ViewRecipe.class, started(explore, ViewRecipe.class));
        recipe.findViewById(R.id.recipeAvatar).performClick();
        ViewProfile profile = profile(started(recipe, ViewProfile.class));
        assertEquals("Follow", text(screen(profile), R.id.profileRightButton));
        GridView chefies = profile.findViewById(R.id.timelineGrid);
        waitFor("the chefies", () -> chefies.getAdapter() != null);
        assertEquals("Pizza, null sugar", text(row(chefies, 0), R.id.chefies_itemTitle));
        // Page two, missed while offline, is asked for when the last chefie shows again online
        ConnectivityManager manager = (ConnectivityManager) profile.getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager connectivity = shadowOf(manager);
        NetworkInfo online = manager.getActiveNetworkInfo();
        // With no active network, showing the last row of the first page (row 14) only raises the
        // connectionFaild toast.
        connectivity.setActiveNetworkInfo(null);
        row(chefies, 14);
        assertEquals(profile.getString(R.string.connectionFaild), ShadowToast.getTextOfLatestToast());
        connectivity.setActiveNetworkInfo(online);
        // With the network restored, showing row 14 again asks for page two, which brings the
        // count above 15.
        row(chefies, 14);
        waitFor("page two", () -> chefies.getAdapter().getCount() > 15);
        // By position, bob's chefies run from the Pizza through Dish 1 up to Dish 15 at row 15.
        assertEquals("Dish 15", text(row(chefies, 15), R.id.chefies_itemTitle));

        profile.findViewById(R.id.profileRightButton).performClick();
        // The label turns to "Following" at once, before the backend confirms.
        assertEquals("Following", text(screen(profile), R.id.profileRightButton));
        // Follows are stored as [follower, followee] pairs, and a follow also adds a "follow"
        // notification.
        waitFor("the follow", () -> backend.follows.contains(List.of(alice.id, bob.id)));
        assertEquals("follow", backend.notifications.get(0).type);
        // Opening bob's profile anew by view_user_id reads his follower count from the backend.
        Intent again = new Intent().putExtra("view_user_id", bob.id).putExtra("username", "bob");
        assertEquals("1", text(screen(profile(again)), R.id.profileFollowersCount));

        // A second tap unfollows; the label and, after the wait, the backend both return to the
        // unfollowed state.
        profile.findViewById(R.id.profileRightButton).performClick();
        assertEquals("Follow", text(screen(profile), R.id.profileRightButton));
        waitFor("the unfollow", backend.follows::isEmpty);
        assertEquals("0", text(screen(profile(again)), R.id.profileFollowersCount));
    }

    @Test
    public void followersAndFollowingListTheirUsersWhoCanBeFollowedAndOpened() {
        Backend.User alice = user("alice", "pw"), bob = user("bob", "pw"), carol = user("carol", "pw");
        // follow(a, b) makes a follow b, so bob and carol follow alice, and alice follows carol
        // back.
        follow(bob, alice);
        follow(carol, alice);
        follow(alice, carol);
        signIn(alice);
        ViewProfile profile = profile(new Intent().putExtra("self", "yes"));

        profile.findViewById(R.id.profileFollowersCount).performClick();
        Users followers = launch(Users.class, started(profile, Users.class));
        ListView list = followers.findViewById(R.id.usersList);
        waitFor("the followers", () -> list.getAdapter() != null);
        // Bob is not followed back, so his row offers "Follow"; carol's row shows "Following".
        assertEquals(List.of("bob", "Follow", "carol", "Following"), List.of(text(row(list, 0), R.id.users_tUsername),
                text(row(list, 0), R.id.users_bFollowing), text(row(list, 1), R.id.users_tUsername), text(row(list, 1), R.id.users_bFollowing)));
        View bobRow = row(list, 0);
        // Tapping the follow area flips bob's label at once; the backend pair follows after the
        // wait.
        bobRow.findViewById(R.id.users_vbFollowing).performClick();
        assertEquals("Following", text(bobRow, R.id.users_bFollowing));
        waitFor("the follow", () -> backend.follows.contains(List.of(alice.id, bob.id)));
        bobRow.findViewById(R.id.users_vbFollowing).performClick();
        waitFor("the unfollow", () -> !backend.follows.contains(List.of(alice.id, bob.id)));
        // Tapping a name starts ViewProfile with that user's id in view_user_id.
        bobRow.findViewById(R.id.users_tUsername).performClick();
        assertEquals(bob.id, started(followers, ViewProfile.class).getStringExtra("view_user_id"));

        profile.findViewById(R.id.profileFollowingCount).performClick();
        Users following = launch(Users.class, started(profile, Users.class));
        ListView followed = following.findViewById(R.id.usersList);
        waitFor("the following", () -> followed.getAdapter() != null);
        // Alice follows only carol, so the following list has one row.
        assertEquals(1, followed.getAdapter().getCount());
        assertEquals("carol", text(row(followed, 0), R.id.users_tUsername));
    }
}
