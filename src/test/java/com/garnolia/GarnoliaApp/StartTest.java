package com.garnolia.GarnoliaApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.garnolia.GarnoliaApp.entity.GetStarted;
import com.garnolia.GarnoliaApp.main.Timeline;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherWithNoUserLandsOnGetStartedThenLogIn() {
        Timeline timeline = Robolectric.buildActivity(Timeline.class).setup().get();
        Intent next = shadowOf(timeline).getNextStartedActivity();
        assertEquals(GetStarted.class.getName(), next.getComponent().getClassName());

        GetStarted getStarted = Robolectric.buildActivity(GetStarted.class, next).setup().get();
        getStarted.findViewById(R.id.bGetStarted).performClick();
        Intent login = shadowOf(getStarted).getNextStartedActivity();
        LogIn logIn = Robolectric.buildActivity(LogIn.class, login).setup().get();
        assertNotNull(logIn.findViewById(R.id.etUserName));
    }
}
