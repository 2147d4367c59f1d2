/*
 * Exercises liking, rechefing, favouriting, adding to lists and deleting recipes, both from
 * timeline rows and from the ViewRecipe screen. timelineWithPizza fills the shared fields alice,
 * bob and pizza and returns a Timeline that already shows at least one row. of() reads pizza's
 * entry from a map keyed by recipe id, so it may only run after that helper. Each action changes
 * the screen at once, and the test then waits until the backend reflects it. One test also checks
 * that a like the server refuses is reverted on its row.
 */
package com.garnolia.GarnoliaApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.garnolia.GarnoliaApp.main.Timeline;
import com.garnolia.GarnoliaApp.screens.AddList;
import com.garnolia.stub.Backend;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.List;
import java.util.Set;

public class RecipeActionsTest extends AppTestCase {

    /**
     * Assigned by timelineWithPizza; they stay null in tests that do not call it.
     */
    Backend.User alice, bob;
    Backend.Recipe pizza;

    /** Alice, signed in, follows Bob, who posted a pizza. */
    private Timeline timelineWithPizza() {
        alice = user("alice", "pw");
        bob = user("bob", "pw");
        follow(alice, bob);
        pizza = recipe(bob, "Pizza", 5);
        signIn(alice);
        Timeline timeline = launch(Timeline.class);
        // The row check matters, because an adapter can be present before any row has been loaded.
        waitFor("the timeline", () -> rows(timeline).getAdapter() != null && rows(timeline).getAdapter().getCount() > 0);
        return timeline;
    }

    private static ListView rows(Activity timeline) {
        return timeline.findViewById(R.id.timelineList);
    }

    /**
     * Works for both the likes and the favorites maps; a recipe with no entry reads as an empty
     * set.
     */
    private Set<String> of(java.util.Map<String, Set<String>> sets) {
        return sets.getOrDefault(pizza.id, Set.of());
    }

    @Test
    public void likingFromARowAndUnlikingFromTheRecipeReachTheServer() {
        Timeline timeline = timelineWithPizza();
        // The count and the liked icon change at once, before the server has answered.
        row(rows(timeline), 0).findViewById(R.id.timeline_LikesIcon).performClick();
        assertEquals("1", text(row(rows(timeline), 0), R.id.timeline_likesCount));
        assertEquals(R.drawable.liked, drawn(row(rows(timeline), 0), R.id.timeline_LikesIcon));
        waitFor("the like", () -> of(backend.likes).contains(alice.id));
        Backend.Notification note = backend.notifications.get(0);
        // The like notifies bob, the pizza's author, that alice liked the pizza.
        assertEquals(List.of(bob.id, alice.id, "like", pizza.id), List.of(note.toId, note.fromId, note.type, note.recipeId));

        // A refresh installs a new adapter, so the old one is kept to tell when the reload has
        // arrived.
        ListAdapter before = rows(timeline).getAdapter();
        clickMenu(timeline, R.id.miRefresh);
        // The list lays out its rows again while the reload is on its way
        rows(timeline).layout(0, 0, 480, 800);
        waitFor("the reload", () -> rows(timeline).getAdapter() != before);
        // After the reload the count of 1 comes from the server, not from the earlier local
        // change.
        assertEquals("1", text(row(rows(timeline), 0), R.id.timeline_likesCount));

        row(rows(timeline), 0).findViewById(R.id.timeline_resultImage).performClick();
        ViewRecipe recipe = launch(ViewRecipe.class, started(timeline, ViewRecipe.class));
        // The recipe screen opens in the liked state, and tapping it lowers the count and swaps
        // the drawable back.
        assertEquals(R.drawable.detailed2view2like2button2selected, drawn(screen(recipe), R.id.bLike));
        recipe.findViewById(R.id.bLike).performClick();
        assertEquals("0", text(screen(recipe), R.id.detailedLikesC));
        assertEquals(R.drawable.detailed2view2like2button, drawn(screen(recipe), R.id.bLike));
        waitFor("the unlike", () -> of(backend.likes).isEmpty());
        // A like and a rechef tapped before either is answered are each sent as themselves
        recipe.findViewById(R.id.bLike).performClick();
        recipe.findViewById(R.id.bRechef).performClick();
        // Both must land: alice in pizza's likes and alice as a key in pizza's rechefs.
        waitFor("the like and the rechef", () -> of(backend.likes).contains(alice.id)
                && backend.rechefs.getOrDefault(pizza.id, java.util.Map.of()).containsKey(alice.id));
    }

    @Test
    public void aLikeAndARechefTappedTogetherAreEachSentAndARefusedLikeIsUndone() {
        Timeline timeline = timelineWithPizza();
        // Soup is posted after the timeline loaded, so it appears only after the refresh, as row 0
        // with pizza as row 1.
        Backend.Recipe soup = recipe(bob, "Soup", 1);
        clickMenu(timeline, R.id.miRefresh);
        waitFor("the reload", () -> rows(timeline).getAdapter().getCount() == 2);
        row(rows(timeline), 1).findViewById(R.id.timeline_LikesIcon).performClick();
        row(rows(timeline), 0).findViewById(R.id.timeline_rechefiesIcon).performClick();
        waitFor("the like and the rechef", () -> of(backend.likes).contains(alice.id)
                && backend.rechefs.getOrDefault(soup.id, java.util.Map.of()).containsKey(alice.id));
        // Soup got no like, which shows that each tap went to its own recipe.
        assertTrue(backend.likes.getOrDefault(soup.id, Set.of()).isEmpty());

        // The soup is deleted meanwhile: its like is refused, and the row shows it unliked again
        backend.recipes.remove(soup.id);
        row(rows(timeline), 0).findViewById(R.id.timeline_LikesIcon).performClick();
        // The count first rises to 1 and is set back to 0 only when the refusal comes in, together
        // with the unliked icon.
        assertEquals("1", text(row(rows(timeline), 0), R.id.timeline_likesCount));
        waitFor("the refusal", () -> text(row(rows(timeline), 0), R.id.timeline_likesCount).equals("0"));
        assertEquals(R.drawable.icon4likes, drawn(row(rows(timeline), 0), R.id.timeline_LikesIcon));
    }

    @Test
    public void aTimelineThatCannotBeLoadedStopsItsProgressAndSaysSo() {
        // Alice is the only user, so the iterator yields her; the changed password makes the
        // timeline request fail.
        signIn(user("alice", "pw"));
        backend.users.values().iterator().next().password = "changed elsewhere";
        Timeline timeline = launch(Timeline.class);
        waitFor("the answer", () -> org.robolectric.shadows.ShadowToast.getLatestToast() != null);
        assertEquals(timeline.getString(R.string.connectionFaild), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The failure hides the progress bar as GONE and shows the connectionFaild toast.
        assertEquals(View.GONE, timeline.findViewById(R.id.timeline_progressBar).getVisibility());
    }

    @Test
    public void aRechefShowsOnFollowersTimelinesWithTheRechefersName() {
        Timeline timeline = timelineWithPizza();
        row(rows(timeline), 0).findViewById(R.id.timeline_rechefiesIcon).performClick();
        // The rechef count and icon change before the backend records it.
        assertEquals("1", text(row(rows(timeline), 0), R.id.timeline_rechefiesCount));
        assertEquals(R.drawable.rechefed, drawn(row(rows(timeline), 0), R.id.timeline_rechefiesIcon));
        waitFor("the rechef", () -> backend.rechefs.get(pizza.id).containsKey(alice.id));

        Backend.User carol = user("carol", "pw");
        // Carol follows only alice, so the pizza can reach her timeline only through alice's
        // rechef, which is labelled with alice's name.
        follow(carol, alice);
        signIn(carol);
        Timeline carols = launch(Timeline.class);
        waitFor("carol's timeline", () -> rows(carols).getAdapter() != null);
        View rechef = row(rows(carols), 0);
        assertEquals("Pizza", text(rechef, R.id.timeline_itemTitle));
        assertEquals("alice", text(rechef, R.id.timeline_recheferName));

        // Signing back in as alice reuses the first Timeline; on the recipe screen the same button
        // undoes the rechef.
        signIn(alice);
        row(rows(timeline), 0).findViewById(R.id.timeline_resultImage).performClick();
        ViewRecipe recipe = launch(ViewRecipe.class, started(timeline, ViewRecipe.class));
        recipe.findViewById(R.id.bRechef).performClick();
        assertEquals("0", text(screen(recipe), R.id.detailedRechefsC));
        waitFor("the unrechef", () -> backend.rechefs.get(pizza.id).isEmpty());
    }

    @Test
    public void favouritingOffersFavoritesListsAndANewListAndTappingAgainRemoves() {
        Timeline timeline = timelineWithPizza();
        // Alice has no lists yet, so the dialog offers just Favorites and the new-list entry.
        row(rows(timeline), 0).findViewById(R.id.timeline_favoritesIcon).performClick();
        ListView choices = choices();
        assertEquals(List.of("Favorites", "+ New list"), titles(choices));
        pick(choices, 0);
        assertEquals(R.drawable.favorited, drawn(row(rows(timeline), 0), R.id.timeline_favoritesIcon));
        waitFor("the favourite", () -> of(backend.favorites).contains(alice.id));

        // Tapping a favourited row removes the favourite without a dialog, and the count drops to
        // 0.
        row(rows(timeline), 0).findViewById(R.id.timeline_favoritesIcon).performClick();
        assertEquals("0", text(row(rows(timeline), 0), R.id.timeline_favoritesCount));
        waitFor("the unfavourite", () -> of(backend.favorites).isEmpty());

        row(rows(timeline), 0).findViewById(R.id.timeline_favoritesIcon).performClick();
        choices = choices();
        // The new-list entry starts AddList for a result from the Timeline.
        pick(choices, 1);
        Intent addList = shadowOf(timeline).getNextStartedActivityForResult().intent;
        AddList add = launch(AddList.class, addList);
        type(add, R.id.add_list_list_name_et, "Weekend");
        clickMenu(add, R.id.action_add_list);
        waitFor("the new list", add::isFinishing);
        shadowOf(timeline).receiveResult(addList, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        // The dialog is still open, and the new list is inserted before the new-list entry.
        assertEquals(List.of("Favorites", "Weekend", "+ New list"), titles(choices));

        pick(choices, 1);
        // Weekend is the only list, so the iterator yields it.
        Backend.UserList weekend = backend.lists.values().iterator().next();
        waitFor("the listing", () -> weekend.recipeIds.contains(pizza.id));
        // The count also includes list membership, and the next tap removes pizza from Weekend.
        assertEquals("1", text(row(rows(timeline), 0), R.id.timeline_favoritesCount));
        row(rows(timeline), 0).findViewById(R.id.timeline_favoritesIcon).performClick();
        waitFor("the removal", () -> weekend.recipeIds.isEmpty());
        assertEquals(R.drawable.icon4favorites, drawn(row(rows(timeline), 0), R.id.timeline_favoritesIcon));
    }

    @Test
    public void aRecipeListedFromItsScreenIsRemovedByTheNextTap() {
        Timeline timeline = timelineWithPizza();
        // The list is seeded after the timeline loaded, so the recipe screen sees it when it
        // fetches the lists.
        Backend.UserList weekend = new Backend.UserList();
        weekend.id = "900";
        weekend.userId = alice.id;
        weekend.title = "Weekend";
        backend.lists.put(weekend.id, weekend);
        row(rows(timeline), 0).findViewById(R.id.timeline_resultImage).performClick();
        ViewRecipe recipe = launch(ViewRecipe.class, started(timeline, ViewRecipe.class));
        // The wait lets the recipe screen fetch its lists first, so the dialog built on tapping
        // includes Weekend.
        waitFor("the lists", () -> recipe.listEntities.size() == 3);
        recipe.findViewById(R.id.bFavorite).performClick();
        // Cancelling with the negative button and, below, with back both leave the count at 0; the
        // looper idle lets each dismissal run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("0", text(screen(recipe), R.id.detailedFavoritesC));
        recipe.findViewById(R.id.bFavorite).performClick();
        ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("0", text(screen(recipe), R.id.detailedFavoritesC));
        recipe.findViewById(R.id.bFavorite).performClick();
        // Index 1 is Weekend; picking it raises the count to 1 at once.
        pick(choices(), 1);
        assertEquals("1", text(screen(recipe), R.id.detailedFavoritesC));
        waitFor("the listing", () -> weekend.recipeIds.contains(pizza.id));
        // Once listed, a tap removes the recipe from Weekend without a dialog and restores the
        // unselected drawable.
        recipe.findViewById(R.id.bFavorite).performClick();
        assertEquals("0", text(screen(recipe), R.id.detailedFavoritesC));
        assertEquals(R.drawable.detailed2view2favorite2button, drawn(screen(recipe), R.id.bFavorite));
        waitFor("the removal", () -> weekend.recipeIds.isEmpty());
    }

    @Test
    public void onlyOnesOwnRecipeOffersDeleteAndDeletingRemovesIt() {
        Timeline timeline = timelineWithPizza();
        Backend.Recipe soup = recipe(alice, "Soup", 1);
        // The pizza is bob's, so its options icon opens no popup for alice.
        row(rows(timeline), 0).findViewById(R.id.timeline_optionsIcon).performClick();
        assertNull(ShadowPopupMenu.getLatestPopupMenu());

        // The refresh brings alice's Soup in as row 0, whose options popup offers delete.
        ListAdapter before = rows(timeline).getAdapter();
        clickMenu(timeline, R.id.miRefresh);
        waitFor("the reload", () -> rows(timeline).getAdapter() != before);
        row(rows(timeline), 0).findViewById(R.id.timeline_optionsIcon).performClick();
        deleteFromPopup();
        // The deletion must both remove soup from the backend and leave a single row.
        waitFor("the deletion", () -> !backend.recipes.containsKey(soup.id) && rows(timeline).getAdapter().getCount() == 1);
        assertEquals("Pizza", text(row(rows(timeline), 0), R.id.timeline_itemTitle));

        // As bob, deleting his pizza from its recipe screen leaves no recipes and starts Timeline.
        signIn(bob);
        row(rows(timeline), 0).findViewById(R.id.timeline_resultImage).performClick();
        ViewRecipe recipe = launch(ViewRecipe.class, started(timeline, ViewRecipe.class));
        recipe.findViewById(R.id.viewRecipe_bOptions).performClick();
        deleteFromPopup();
        waitFor("the deletion", () -> backend.recipes.isEmpty() && shadowOf(recipe).peekNextStartedActivity() != null);
        started(recipe, Timeline.class);
    }

    /**
     * Calls the popup's click listener directly with its delete item.
     */
    private static void deleteFromPopup() {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.action_delete));
    }

    /**
     * Requires the latest dialog to be showing and returns the list view inside it.
     */
    private static ListView choices() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog.findViewById(R.id.popup_list_list);
    }

    private static List<String> titles(ListView choices) {
        List<String> titles = new java.util.ArrayList<>();
        for (int i = 0; i < choices.getAdapter().getCount(); i++) {
            titles.add(text(row(choices, i), R.id.list_row_listName));
        }
        return titles;
    }

    /**
     * Passes the row view, its position and id 0 to the list's item click listener.
     */
    private static void pick(ListView choices, int position) {
        choices.performItemClick(row(choices, position), position, 0);
    }
}
