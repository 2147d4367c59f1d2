/*
 * Checks the lists screen against the in-process Backend stub. Each test puts users, lists and
 * recipes straight into the backend maps, signs a user in and launches an activity. It then
 * asserts both on the drawn rows and on the backend state that the app's requests change. Adding a
 * list spans two activities: Lists starts AddList for a result, the test launches AddList with
 * that intent, and the outcome is handed back to Lists through receiveResult.
 */
package com.garnolia.GarnoliaApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.ActionMode;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.garnolia.GarnoliaApp.api.ApiLists;
import com.garnolia.GarnoliaApp.entity.ListEntity;
import com.garnolia.GarnoliaApp.main.Favorites;
import com.garnolia.GarnoliaApp.main.Lists;
import com.garnolia.GarnoliaApp.network.GarnoliaNetworkInterface;
import com.garnolia.GarnoliaApp.screens.AddList;
import com.garnolia.stub.Backend;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

public class ListsTest extends AppTestCase {

    /**
     * Set at the start of each test; list() reads its id, so list() must only be called after this
     * is assigned.
     */
    Backend.User alice;

    /**
     * Builds the id from the current map size, so the first list gets "900" and the second "901",
     * and each list belongs to alice.
     */
    private Backend.UserList list(String title) {
        Backend.UserList list = new Backend.UserList();
        list.id = "" + (900 + backend.lists.size());
        list.userId = alice.id;
        list.title = title;
        backend.lists.put(list.id, list);
        return list;
    }

    /**
     * The adapter exists only once the app's load has finished, so waiting for it here keeps
     * titles() from reading a null adapter.
     */
    private Lists lists() {
        Lists lists = launch(Lists.class);
        waitFor("the lists", () -> ((ListView) lists.findViewById(R.id.lists_list)).getAdapter() != null);
        return lists;
    }

    /**
     * Reads the name of every adapter row in adapter order, so the assertions on this list also
     * check the sort order.
     */
    private static List<String> titles(Lists lists) {
        ListView list = lists.findViewById(R.id.lists_list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(text(row(list, i), R.id.list_row_listName));
        }
        return titles;
    }

    @Test
    public void favoritesComeFirstAndANewListAppearsOnceAdded() {
        alice = user("alice", "pw");
        list("Older");
        list("Newer");
        signIn(alice);
        Lists lists = lists();
        // Favorites comes first, then the lists in reverse creation order: "Newer" (901) before
        // "Older" (900).
        assertEquals(List.of("Favorites", "Newer", "Older"), titles(lists));

        clickMenu(lists, R.id.action_add_list);
        Intent addList = shadowOf(lists).getNextStartedActivityForResult().intent;
        AddList add = launch(AddList.class, addList);
        clickMenu(add, R.id.action_add_list);
        // An empty name is refused with a toast, and no list reaches the backend, so the count
        // stays at the two seeded lists.
        assertEquals("Please enter a list name", ShadowToast.getTextOfLatestToast());
        assertEquals(2, backend.lists.size());

        type(add, R.id.add_list_list_name_et, "Weekend");
        clickMenu(add, R.id.action_add_list);
        waitFor("the new list", add::isFinishing);
        // The two activities are launched separately, so AddList's result code and intent are
        // passed back to Lists by hand.
        shadowOf(lists).receiveResult(addList, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        assertEquals(List.of("Favorites", "Weekend", "Newer", "Older"), titles(lists));
    }

    @Test
    public void listsRefusedByTheServerStillOfferFavoritesAndTakeANewList() {
        alice = user("alice", "pw");
        list("Older");
        signIn(alice);
        // The stored password no longer matches the signed-in credentials, so the list request is
        // refused while the Favorites row is still shown.
        alice.password = "changed elsewhere";
        Lists lists = lists();
        assertEquals(List.of("Favorites"), titles(lists));

        // With the password restored, the add succeeds, and the reload after it also brings back
        // the list that was refused before.
        alice.password = "pw";
        clickMenu(lists, R.id.action_add_list);
        Intent addList = shadowOf(lists).getNextStartedActivityForResult().intent;
        AddList add = launch(AddList.class, addList);
        type(add, R.id.add_list_list_name_et, "Weekend");
        clickMenu(add, R.id.action_add_list);
        waitFor("the new list", add::isFinishing);
        shadowOf(lists).receiveResult(addList, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        assertEquals(List.of("Favorites", "Weekend", "Older"), titles(lists));
    }

    @Test
    public void favoritesAndEachListOpenTheirRecipes() {
        alice = user("alice", "pw");
        Backend.User bob = user("bob", "pw");
        Backend.Recipe pizza = recipe(bob, "Pizza", 5), soup = recipe(bob, "Soup", 6);
        // The favorites map runs from recipe id to the set of user ids, so pizza is favourited by
        // alice alone.
        backend.favorites.put(pizza.id, new java.util.LinkedHashSet<>(List.of(alice.id)));
        list("Weekend").recipeIds.add(soup.id);
        signIn(alice);
        Lists lists = lists();
        ListView list = lists.findViewById(R.id.lists_list);

        row(list, 0).findViewById(R.id.list_row_listName).performClick();
        // Row 0 is Favorites; tapping it starts Favorites, which the test launches with the
        // started intent.
        Favorites favorites = launch(Favorites.class, started(lists, Favorites.class));
        assertEquals("Pizza", firstTitle(favorites));
        // A like taken back shows as not liked on the row that the grid draws again
        GridView grid = favorites.findViewById(R.id.favoritesGrid);
        View pizzaRow = row(grid, 0);
        pizzaRow.findViewById(R.id.chefies_LikesIcon).performClick();
        // No likes entry exists before the first like, hence getOrDefault.
        waitFor("the like", () -> backend.likes.getOrDefault(pizza.id, java.util.Set.of()).contains(alice.id));
        // Passing pizzaRow as the convert view makes the adapter bind that same view again; the
        // second tap on it is the unlike.
        grid.getAdapter().getView(0, pizzaRow, grid).findViewById(R.id.chefies_LikesIcon).performClick();
        assertEquals(R.drawable.icon4likes, drawn(grid.getAdapter().getView(0, pizzaRow, grid), R.id.chefies_LikesIcon));
        // This expects the pizza entry to stay as an empty set after the unlike, since get() is
        // used without a default.
        waitFor("the unlike", () -> backend.likes.get(pizza.id).isEmpty());
        // Row 1 is the Weekend list; it opens the same Favorites activity, titled with the list's
        // name.
        row(list, 1).findViewById(R.id.list_row_listName).performClick();
        Favorites weekend = launch(Favorites.class, started(lists, Favorites.class));
        assertEquals("Weekend", weekend.getActionBar().getTitle());
        assertEquals("Soup", firstTitle(weekend));
    }

    /**
     * Waits for the grid's adapter, requires exactly one recipe and returns that recipe's title.
     */
    private static String firstTitle(Favorites favorites) {
        GridView grid = favorites.findViewById(R.id.favoritesGrid);
        waitFor("the recipes", () -> grid.getAdapter() != null);
        assertEquals(1, grid.getAdapter().getCount());
        return text(row(grid, 0), R.id.chefies_itemTitle);
    }

    @Test
    public void aLongPressAndAConfirmedDeleteRemoveAList() {
        alice = user("alice", "pw");
        list("Weekend");
        signIn(alice);
        Lists lists = lists();
        ListView list = lists.findViewById(R.id.lists_list);
        // getChildAt reads laid-out child views, so the main looper is run first to let the
        // ListView lay out its rows.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        list.getChildAt(1).findViewById(R.id.list_row_listName).performLongClick();
        // The contextual action mode is read from the action bar's private mActionMode field.
        ActionMode mode = ReflectionHelpers.getField(lists.getActionBar(), "mActionMode");
        assertEquals("Delete Weekend", mode.getTitle());
        mode.getMenu().performIdentifierAction(R.id.list_item_delete, 0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Choosing delete only opens the confirmation; nothing is removed until the positive
        // button is pressed.
        assertFalse(backend.lists.isEmpty());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The row leaves the screen as soon as the main looper runs, before the backend deletion
        // is awaited.
        assertEquals(List.of("Favorites"), titles(lists));
        waitFor("the deletion", backend.lists::isEmpty);
    }

    @Test
    public void editListRenamesAListOnTheServer() {
        alice = user("alice", "pw");
        Backend.UserList first = list("Weekend");
        list("Party");
        signIn(alice);
        Lists lists = lists();
        List<Object> answer = new ArrayList<>();
        // Calls ApiLists directly; the callback stores either the response or the VolleyError, so
        // the wait below ends in both cases.
        ApiLists.editList(alice.id, alice.password, first.id, "Sunday", lists, new GarnoliaNetworkInterface() {
            @Override
            public void onResponse(Object response) {
                answer.add(response);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                answer.add(error);
            }
        });
        waitFor("the answer", () -> !answer.isEmpty());
        assertEquals("Sunday", first.title);
        List<?> edited = (List<?>) answer.get(0);
        // The response carries all of alice's lists with the rename applied: "Sunday" (900) first,
        // then "Party" (901).
        assertEquals(List.of("Sunday", "Party"), List.of(((ListEntity) edited.get(0)).getTitle(), ((ListEntity) edited.get(1)).getTitle()));
    }
}
