/*
 * Covers the account screens reached from Settings: editing name and email with availability
 * checks, changing the password, About us, and signing out. Each test signs a user into the
 * in-memory Backend and drives the screens by typing, clicking and menu items. Results are read
 * from toasts, icons, started intents, values the app stored and the Backend's users. The first
 * test also holds the Backend's lock to force two availability checks to overlap.
 */
package com.garnolia.GarnoliaApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.garnolia.GarnoliaApp.entity.GetStarted;
import com.garnolia.GarnoliaApp.main.Settings;
import com.garnolia.GarnoliaApp.main.Timeline;
import com.garnolia.GarnoliaApp.screens.AboutUs;
import com.garnolia.GarnoliaApp.screens.ChangePassword;
import com.garnolia.stub.Backend;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTestCase {

    @Test
    public void settingsCheckTheNewNameAndEmailAndSaveThem() {
        Backend.User alice = user("alice", "pw");
        user("bob", "pw");
        signIn(alice);
        Settings settings = launch(Settings.class);
        View screen = screen(settings);
        assertEquals("alice", text(screen, R.id.settings_etUsername));
        assertEquals("alice@mail.example", text(screen, R.id.settings_etEmail));

        type(settings, R.id.settings_etUsername, "bob");
        // The Backend's checkUsername answers 1 when any user already has the name, ignoring case.
        // The app shows this as the false icon and a toast.
        waitFor("the username check", () -> drawn(screen, R.id.iconUsername) == R.drawable.icon4username_false);
        assertEquals("Username is not available", ShadowToast.getTextOfLatestToast());
        type(settings, R.id.settings_etEmail, "bob@mail.example");
        waitFor("the email check", () -> drawn(screen, R.id.settings_emailIcon) == R.drawable.icon4email_false);
        assertEquals("Email is not available", ShadowToast.getTextOfLatestToast());

        // Both checks asked before either is answered: each answer is read as its own check's
        synchronized (backend) {
            type(settings, R.id.settings_etUsername, "alicia");
            type(settings, R.id.settings_etEmail, "alicia@mail.example");
        }
        waitFor("both checks", () -> drawn(screen, R.id.iconUsername) == R.drawable.icon4username_true
                && drawn(screen, R.id.settings_emailIcon) == R.drawable.icon4email_true);
        // The name is taken before the update comes: the server refuses it, and nothing is stored
        Backend.User other = user("alicia", "pw");
        // The Backend's updateUserAccount answers "taken" when another user has the name or email.
        // The app must then keep the stored name and not move on to the Timeline.
        clickMenu(settings, R.id.action_done);
        waitFor("the refusal", () -> "Account is not updated".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("alice", stored("userName"));
        assertEquals(null, org.robolectric.Shadows.shadowOf(settings).peekNextStartedActivity());
        backend.users.remove(other.id);
        clickMenu(settings, R.id.action_done);
        // Removing the clashing user lets the same Done press succeed, after which the app opens
        // the Timeline.
        waitFor("the update", () -> alice.username.equals("alicia"));
        assertEquals("alicia@mail.example", alice.email);
        waitFor("the timeline", () -> org.robolectric.Shadows.shadowOf(settings).peekNextStartedActivity() != null);
        started(settings, Timeline.class);
        // A newly launched Settings shows the new values, so the change outlives the screen that
        // made it.
        View reopened = screen(launch(Settings.class));
        assertEquals("alicia", text(reopened, R.id.settings_etUsername));
        assertEquals("alicia@mail.example", text(reopened, R.id.settings_etEmail));
    }

    /**
     * Opens ChangePassword from a new Settings, fills the old, new and repeated password, and
     * presses save. It returns that screen so callers can see whether it closed.
     */
    private ChangePassword changePassword(String old, String fresh, String repeated) {
        Settings settings = launch(Settings.class);
        settings.findViewById(R.id.settings_bChangePassword).performClick();
        ChangePassword change = launch(ChangePassword.class, started(settings, ChangePassword.class));
        type(change, R.id.changePassword_etOldPassword, old);
        type(change, R.id.changePassword_etNewPassword, fresh);
        type(change, R.id.changePassword_etRNewPassword, repeated);
        clickMenu(change, R.id.action_save);
        return change;
    }

    @Test
    public void aPasswordChangeIsCheckedThenMadeOnTheServer() {
        Backend.User alice = user("alice", "old");
        signIn(alice);
        // Each row holds the three typed passwords and the toast its refusal must show. None may
        // close the screen or change the Backend's password.
        String[][] refused = { { "", "new", "new", "Please fill in every password field" },
                { "old", "new", "other", "The new passwords do not match" },
                { "wrong", "new", "new", "The old password is incorrect" } };
        for (String[] attempt : refused) {
            ChangePassword change = changePassword(attempt[0], attempt[1], attempt[2]);
            assertEquals(attempt[3], ShadowToast.getTextOfLatestToast());
            assertFalse(change.isFinishing());
        }
        assertEquals("old", alice.password);

        ChangePassword change = changePassword("old", "new", "new");
        waitFor("the change", change::isFinishing);
        assertEquals("new", alice.password);
        // A second change from "new" checks that the first change took effect for later requests.
        ChangePassword second = changePassword("new", "newer", "newer");
        waitFor("the second change", second::isFinishing);
        assertEquals("newer", alice.password);

        LogIn logIn = launch(LogIn.class);
        type(logIn, R.id.etUserName, "alice");
        type(logIn, R.id.etPassword, "newer");
        // The Backend's signin needs an exact match of username and password, so only "newer" gets
        // through to the Timeline.
        logIn.findViewById(R.id.bLogIn).performClick();
        waitFor("the sign in", () -> org.robolectric.Shadows.shadowOf(logIn).peekNextStartedActivity() != null);
        started(logIn, Timeline.class);
    }

    @Test
    public void aboutUsShowsTheAppAndEmailsTheTeam() {
        signIn(user("alice", "pw"));
        Settings settings = launch(Settings.class);
        settings.findViewById(R.id.settings_bAboutUs).performClick();
        AboutUs about = launch(AboutUs.class, started(settings, AboutUs.class));
        assertTrue(text(screen(about), R.id.aboutUs_emailUs).endsWith(".example"));
        about.findViewById(R.id.aboutUs_bEmailUs).performClick();
        Intent mail = org.robolectric.Shadows.shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:info@garnolia.example", mail.getDataString());
    }

    @Test
    public void signingOutResetsTheUserAndTheAppStartsOnGetStarted() {
        signIn(user("alice", "pw"));
        Settings settings = launch(Settings.class);
        settings.findViewById(R.id.settings_bSignOut).performClick();
        started(settings, GetStarted.class);
        assertEquals("DefaultId", stored("userId"));
        assertEquals("DefaultPassword", stored("userPassword"));

        // With the defaults stored the app treats the user as signed out, so Timeline closes
        // itself at start.
        Timeline timeline = launch(Timeline.class);
        assertTrue(timeline.isFinishing());
        started(timeline, GetStarted.class);
    }
}
