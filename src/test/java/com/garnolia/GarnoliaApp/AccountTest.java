/*
 * Drives the Register and LogIn screens against the test backend and checks what they leave
 * behind: the users created there, the id and password stored in shared preferences, the toast
 * shown and the screen started next. Each test types into fields, clicks, and waits through
 * waitFor while the main looper delivers the network answers.
 */
package com.garnolia.GarnoliaApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import com.garnolia.GarnoliaApp.main.Timeline;
import com.garnolia.stub.Backend;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTestCase {

    @Test
    public void registeringChecksNameAndEmailThenLandsOnTimeline() {
        Register register = launch(Register.class);
        type(register, R.id.etNewUsername, "alice");
        // The username icon switches to its true drawable only once the backend's availability
        // answer has been shown.
        waitFor("the username check", () -> drawn(screen(register), R.id.iconUsername) == R.drawable.icon4username_true);
        type(register, R.id.etNewPassword, "Thyme\"Rust");
        type(register, R.id.etNewEmail, "alice@mail.example");
        waitFor("the email check", () -> drawn(screen(register), R.id.iconEmail) == R.drawable.icon4email_true);
        type(register, R.id.etNewPassword, "secret1");
        type(register, R.id.etNewPassword, "Basil\"9");
        // This click is made while the password holds a double quote; the checks below expect the
        // user to end up with secret1, the password typed before the second click.
        register.findViewById(R.id.bNewRegister).performClick();
        type(register, R.id.etNewPassword, "secret1");

        register.findViewById(R.id.bNewRegister).performClick();
        // Both are needed, since the backend may hold the user before the app has stored its id.
        waitFor("the registration", () -> !backend.users.isEmpty() && stored("userId") != null);

        // The backend started empty for this test, so the first user in its map is the one just
        // registered.
        Backend.User alice = backend.users.values().iterator().next();
        assertEquals("alice", alice.username);
        assertEquals("secret1", alice.password);
        assertEquals(alice.id, stored("userId"));
        // The typed password is kept in the preferences, where screens such as EditProfile and
        // AddRecipe read it for later requests.
        assertEquals("secret1", stored("userPassword"));
        started(register, Timeline.class);
    }

    @Test
    public void signingInWithTheRightPasswordLandsOnTimeline() {
        Backend.User bob = user("bob", "pw1");
        LogIn logIn = launch(LogIn.class);
        type(logIn, R.id.etUserName, "bob");
        type(logIn, R.id.etPassword, "pw1");
        logIn.findViewById(R.id.bLogIn).performClick();
        // Sign-in counts as done once LogIn has stored the user id.
        waitFor("the sign in", () -> stored("userId") != null);

        assertEquals(bob.id, stored("userId"));
        started(logIn, Timeline.class);
    }

    @Test
    public void aWrongPasswordSaysSoAndStaysOnLogIn() {
        user("bob", "pw1");
        LogIn logIn = launch(LogIn.class);
        type(logIn, R.id.etUserName, "bob");
        type(logIn, R.id.etPassword, "wrong");
        logIn.findViewById(R.id.bLogIn).performClick();
        waitFor("the answer", () -> ShadowToast.getLatestToast() != null);

        // A wrong password gives this toast, stores no id and leaves LogIn open.
        assertEquals("Invalid Login Details", ShadowToast.getTextOfLatestToast());
        assertEquals(null, stored("userId"));
        assertEquals(false, logIn.isFinishing());
    }

    @Test
    public void registeringRefusesATakenNameAndAMalformedEmail() throws Exception {
        user("bob", "pw");
        Register register = launch(Register.class);
        // Taken once; the decor view stays the same window for every check below.
        View screen = screen(register);
        // The email's answer comes back first, and is still read as the email's
        type(register, R.id.etNewEmail, "carol@mail.example");
        // Gives the email check a one-second lead, so its answer returns before the username check
        // is even sent.
        Thread.sleep(1000);
        type(register, R.id.etNewUsername, "bob");
        waitFor("both checks", () -> drawn(screen, R.id.iconUsername) == R.drawable.icon4username_false
                && drawn(screen, R.id.iconEmail) == R.drawable.icon4email_true);
        // A taken name shows this toast along with the false icon.
        assertEquals("Username is not available", ShadowToast.getTextOfLatestToast());
        type(register, R.id.etNewPassword, "secret1");

        // A free name changed into a taken one can't be registered
        type(register, R.id.etNewUsername, "carol");
        waitFor("the username check", () -> drawn(screen, R.id.iconUsername) == R.drawable.icon4username_true);
        type(register, R.id.etNewUsername, "bob");
        waitFor("the username check", () -> drawn(screen, R.id.iconUsername) == R.drawable.icon4username_false);
        register.findViewById(R.id.bNewRegister).performClick();
        // isRegister staying false means the click did not go ahead with registering.
        assertFalse(register.isRegister);

        // Nor can a free email changed into no address
        type(register, R.id.etNewUsername, "carol");
        waitFor("the username check", () -> drawn(screen, R.id.iconUsername) == R.drawable.icon4username_true);
        type(register, R.id.etNewEmail, "not an address");
        // The email icon turns false with no wait, so a malformed address is judged before any
        // answer arrives.
        assertEquals(R.drawable.icon4email_false, drawn(screen, R.id.iconEmail));
        register.findViewById(R.id.bNewRegister).performClick();
        assertFalse(register.isRegister);
        // Only bob, made by user() at the start, is in the backend: neither refused click created
        // anyone.
        assertEquals(1, backend.users.size());
    }
}
