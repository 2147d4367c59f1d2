/*
 * Exercises the recipe detail, likers and comments screens on one shared scene: Alice signed in,
 * following Bob, whose pizza Carol has liked and commented on. Tests reach each screen by clicking
 * a part of the pizza's timeline row and launching the activity that click started. They check
 * both what is shown and what the Backend records: counts, photos, replies with mentions, deletion
 * and a first comment.
 */
package com.garnolia.GarnoliaApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.garnolia.GarnoliaApp.main.Timeline;
import com.garnolia.stub.Backend;

import org.junit.Test;

import java.nio.file.Files;
import java.util.List;
import java.util.Set;

public class RecipeViewTest extends AppTestCase {

    /**
     * Set by timelineWithPizza and read by the tests and by comment, so a test must call
     * timelineWithPizza first.
     */
    Backend.User alice, bob, carol;
    Backend.Recipe pizza;
    Timeline timeline;
    ListView rows;

    /** Alice, signed in, follows Bob, whose pizza Carol liked and commented on. */
    private void timelineWithPizza() {
        alice = user("alice", "pw");
        bob = user("bob", "pw");
        carol = user("carol", "pw");
        follow(alice, bob);
        pizza = recipe(bob, "Pizza", 5);
        // Wrapped in a LinkedHashSet because the Backend's like and unlike add to and remove from
        // this same set. Carol's entry makes the like count 1.
        backend.likes.put(pizza.id, new java.util.LinkedHashSet<>(Set.of(carol.id)));
        comment(carol, "Looks great");
        signIn(alice);
        timeline = launch(Timeline.class);
        rows = timeline.findViewById(R.id.timelineList);
        waitFor("the timeline", () -> rows.getAdapter() != null);
    }

    /**
     * Stores a comment directly in the Backend on the pizza, so pizza must already be set. Ids
     * start at 700 to stay apart from the ids the Backend's own counter hands out from 1 upward.
     * The date is one minute old.
     */
    private void comment(Backend.User author, String text) {
        Backend.Comment comment = new Backend.Comment();
        comment.id = "" + (700 + backend.comments.size());
        comment.recipeId = pizza.id;
        comment.userId = author.id;
        comment.text = text;
        comment.date = System.currentTimeMillis() - 60000;
        backend.comments.put(comment.id, comment);
    }

    @Test
    public void aRecipeShowsItsDetailsCountsAndUploadedPhotos() throws Exception {
        timelineWithPizza();
        // The photo is stored only under the ingredients path, so the Backend's isPics reports
        // ingredients but not preparation. One image therefore loads, 12 px wide, and the
        // preparation image stays empty.
        backend.photos.put("chefie/ingredients/" + pizza.id + ".jpg", Files.readAllBytes(photo(12, 8).toPath()));
        row(rows, 0).findViewById(R.id.timeline_resultImage).performClick();
        ViewRecipe recipe = launch(ViewRecipe.class, started(timeline, ViewRecipe.class));
        View screen = screen(recipe);

        assertEquals(" Pizza", recipe.getActionBar().getTitle());
        assertEquals("bob", text(screen, R.id.tUsername));
        assertEquals("5m", text(screen, R.id.tDate));
        assertEquals("flour, water", text(screen, R.id.addIng));
        assertEquals("mix and bake", text(screen, R.id.addPrep));
        assertEquals(List.of("Italian", "Main", "Dinner"),
                List.of(text(screen, R.id.detailedCuisineR), text(screen, R.id.detailedTypeR), text(screen, R.id.detailedEventR)));
        // The labels follow the counts: "like" and "comment" for 1, "favorites" for 0. The
        // Backend's favourites figure is the favourite set's size plus the number of users listing
        // the recipe, here 0 + 0.
        assertEquals(List.of("1", "like", "1", "comment", "0", "favorites"),
                List.of(text(screen, R.id.detailedLikesC), text(screen, R.id.detailedLikes), text(screen, R.id.detailedCommentsC),
                        text(screen, R.id.detailedComments), text(screen, R.id.detailedFavoritesC), text(screen, R.id.detailedFavorites)));
        ImageView ingredients = recipe.findViewById(R.id.detailedIngredientsImage);
        waitFor("the ingredients photo", () -> ingredients.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) ingredients.getDrawable()).getBitmap().getWidth() == 12);
        assertNull(((ImageView) recipe.findViewById(R.id.detailedPreparationImage)).getDrawable());

        recipe.findViewById(R.id.recipeAvatar).performClick();
        assertEquals(bob.id, started(recipe, ViewProfile.class).getStringExtra("view_user_id"));
    }

    @Test
    public void theLikesCountOpensTheLikers() {
        timelineWithPizza();
        row(rows, 0).findViewById(R.id.timeline_likesCount).performClick();
        Users likers = launch(Users.class, started(timeline, Users.class));
        ListView list = likers.findViewById(R.id.usersList);
        waitFor("the likers", () -> list.getAdapter() != null);
        // The Backend's getLikers lists the ids in the recipe's like set, which holds only Carol.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("carol", text(row(list, 0), R.id.users_tUsername));
    }

    @Test
    public void commentsAreAddedRepliedWithMentionsAndDeleted() {
        timelineWithPizza();
        comment(bob, "Fresh from the oven");
        row(rows, 0).findViewById(R.id.timeline_commentsIcon).performClick();
        Comments comments = launch(Comments.class, started(timeline, Comments.class));
        ListView list = comments.findViewById(R.id.comments_List);
        waitFor("the comments", () -> list.getAdapter() != null);
        EditText field = comments.findViewById(R.id.comments_writeComments);

        View carols = row(list, 0);
        assertEquals("Looks great", text(carols, R.id.comments_comment));
        // Carol's comment is not Alice's, so its action is reply. Alice's own comment shows the
        // delete icon further down.
        assertEquals(R.drawable.reply_48, drawn(carols, R.id.comments_Action));
        assertEquals("Fresh from the oven", text(row(list, 1), R.id.comments_comment));
        // Carol's is answered, though Bob's row was drawn last
        carols.findViewById(R.id.comments_Action).performClick();
        assertEquals(" @carol ", field.getText().toString());
        field.append("thanks!");
        // Enter sends the comment. The Backend stores its toId, and addMentions records one
        // [recipe, author, name] triple for each colon-separated name.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor("the new comment", () -> list.getAdapter().getCount() == 3);

        View mine = row(list, 2);
        assertEquals("@carol thanks!", text(mine, R.id.comments_comment).trim());
        assertEquals("alice", text(mine, R.id.comments_tUsername));
        assertEquals("", field.getText().toString());
        waitFor("the mention", () -> backend.mentions.equals(List.of(List.of(pizza.id, alice.id, "carol"))));
        assertEquals(carol.id, backend.comments.values().stream().filter(c -> c.userId.equals(alice.id)).findFirst().get().toId);

        assertEquals(R.drawable.delete1_32, drawn(mine, R.id.comments_Action));
        mine.findViewById(R.id.comments_Action).performClick();
        // Waiting on both counts checks that the row left the screen and the comment left the
        // Backend.
        waitFor("the deletion", () -> list.getAdapter().getCount() == 2 && backend.comments.size() == 2);
    }

    @Test
    public void theFirstCommentOfARecipeIsUploadedFromTheField() {
        timelineWithPizza();
        backend.comments.clear();
        Comments comments = launch(Comments.class, new android.content.Intent()
                .putExtra("recipe_id", pizza.id).putExtra("user_id", bob.id));
        EditText field = comments.findViewById(R.id.comments_writeComments);
        field.setText("Yum");
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        ListView list = comments.findViewById(R.id.comments_List);
        waitFor("the comment", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("Yum", text(row(list, 0), R.id.comments_comment));
        // The stored author is the signed-in Alice, not the user_id extra, which is Bob's.
        assertEquals(alice.id, backend.comments.values().iterator().next().userId);
    }
}
