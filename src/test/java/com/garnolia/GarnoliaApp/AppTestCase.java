package com.garnolia.GarnoliaApp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnolia.GarnoliaApp.network.Network;
import com.garnolia.stub.Backend;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/**
 * Runs the app's screens against a new, empty backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestCase {

    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
        // Each test gets a new request queue: an answer that an earlier test left undelivered
        // would hold back the same request here.
        Network queue = ReflectionHelpers.getStaticField(Network.class, "networkInstance");
        if (queue != null) {
            queue.getRequestQueue().cancelAll(request -> true);
            queue.getRequestQueue().stop();
            ReflectionHelpers.setStaticField(Network.class, "networkInstance", null);
        }
    }

    /** Lets the main looper run the network answers until the condition holds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** A user of the backend, as registering makes one. */
    protected Backend.User user(String username, String password) {
        Backend.User user = new Backend.User();
        user.id = "" + (backend.users.size() + 100);
        user.username = username;
        user.password = password;
        user.email = username + "@mail.example";
        backend.users.put(user.id, user);
        return user;
    }

    /** A recipe of the owner's, posted the given minutes ago. */
    protected Backend.Recipe recipe(Backend.User owner, String title, long minutesAgo) {
        Backend.Recipe recipe = new Backend.Recipe();
        recipe.id = "" + (backend.recipes.size() + 500);
        recipe.userId = owner.id;
        recipe.title = title;
        recipe.cuisine = "Italian";
        recipe.type = "Main";
        recipe.event = "Dinner";
        recipe.ingredients = "flour, water";
        recipe.preparation = "mix and bake";
        recipe.date = System.currentTimeMillis() - minutesAgo * 60000;
        backend.recipes.put(recipe.id, recipe);
        return recipe;
    }

    protected void follow(Backend.User follower, Backend.User followed) {
        backend.follows.add(java.util.List.of(follower.id, followed.id));
    }

    /** A PNG photo of the given size, as a gallery hands it to the app. */
    protected static java.io.File photo(int width, int height) throws java.io.IOException {
        java.io.File file = java.io.File.createTempFile("photo", ".png");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /** Picks the item of the screen's options menu, as a tap on the action bar does. */
    protected static void clickMenu(Activity screen, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        android.view.Menu menu = shadowOf(screen).getOptionsMenu();
        if (menu == null) {
            menu = new RoboMenu(screen);
            screen.onCreateOptionsMenu(menu);
        }
        screen.onOptionsItemSelected(menu.findItem(id));
    }

    /** The adapter's view of a row, as the list shows it. */
    protected static View row(android.widget.AdapterView<?> list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Stores the user as LogIn does after signing in. */
    protected static void signIn(Backend.User user) {
        RuntimeEnvironment.getApplication().getSharedPreferences("shared_preferences_aces", Context.MODE_PRIVATE)
                .edit().putString("userId", user.id).putString("userPassword", user.password)
                .putString("userName", user.username).putString("userEmail", user.email).commit();
    }

    protected static String stored(String key) {
        return RuntimeEnvironment.getApplication().getSharedPreferences("shared_preferences_aces", Context.MODE_PRIVATE)
                .getString(key, null);
    }

    protected static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static <T extends Activity> T launch(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** Follows the intent that the screen started last, and checks where it leads. */
    protected static Intent started(Activity from, Class<? extends Activity> to) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(to.getName())) {
            fail(from.getClass().getSimpleName() + " should open " + to.getSimpleName() + ", opened " + next);
        }
        return next;
    }

    protected static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** The whole window of the screen, action bar and menu included. */
    protected static View screen(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The drawable resource that the app last set on the view, as its image or its background. */
    protected static int drawn(View root, int id) {
        View view = root.findViewById(id);
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
        }
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }
}
