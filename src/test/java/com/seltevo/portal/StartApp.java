/*
 * Launches SplashActivity and runs the main looper until it starts another activity. It then
 * builds that activity from the captured intent and prints the server URL, the screen's class name
 * and the texts the screen shows.
 */
package com.seltevo.portal;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seltevo.portal.activity.home.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app as on a new install (README: mvn -q test -Dtest=StartApp): the launcher activity
 * under Robolectric against the portal stand-in, and reports the screen it reaches.
 */
public class StartApp extends PortalTest {

    @Test
    public void start() {
        System.out.println("Portal stand-in at " + server.baseUrl());
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent[] next = new Intent[1];
        // getNextStartedActivity hands each intent out only once, so the lambda stores it in an
        // array, the only way a lambda can write to a captured local.
        waitUntil("the first screen", () -> (next[0] = org.robolectric.Shadows.shadowOf(splash).getNextStartedActivity()) != null);
        Activity screen = Robolectric.buildActivity(classOf(next[0]), next[0]).setup().get();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        printTexts(screen.getWindow().getDecorView());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // Loads the target class by its component name; a missing class becomes an
            // IllegalStateException.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void printTexts(View view) {
        // A hidden view's whole subtree is skipped; the other views print depth-first in child
        // order.
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field prints its hint instead, and nothing prints when both the text and
            // the hint are empty.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) System.out.println("  " + shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
