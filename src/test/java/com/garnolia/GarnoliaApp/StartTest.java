/*
 * Follows a first start with no signed-in user: the launcher intent opens Timeline, which finishes
 * at once and starts GetStarted, whose button leads to LogIn with its hints and button labels.
 * Robolectric only records started activities, so the test launches each next screen from the
 * intent the previous one started.
 */
package com.garnolia.GarnoliaApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.garnolia.GarnoliaApp.entity.GetStarted;
import com.garnolia.GarnoliaApp.main.Timeline;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTestCase {

    @Test
    public void theLauncherWithNoUserLandsOnGetStartedWhichOpensLogIn() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(Timeline.class.getName(), launcher.getComponent().getClassName());
        Timeline timeline = launch(Timeline.class, launcher);
        assertTrue(timeline.isFinishing());

        GetStarted getStarted = launch(GetStarted.class, started(timeline, GetStarted.class));
        getStarted.findViewById(R.id.bGetStarted).performClick();
        LogIn logIn = launch(LogIn.class, started(getStarted, LogIn.class));
        View screen = screen(logIn);
        assertEquals("Username", ((EditText) logIn.findViewById(R.id.etUserName)).getHint().toString());
        assertEquals("Password", ((EditText) logIn.findViewById(R.id.etPassword)).getHint().toString());
        assertEquals("Sign in", text(screen, R.id.bLogIn));
        assertEquals("Register", text(screen, R.id.bRegister));
        assertTrue(logIn.findViewById(R.id.bLogIn).isShown());
    }
}
