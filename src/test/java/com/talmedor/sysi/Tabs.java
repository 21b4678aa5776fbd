package com.talmedor.sysi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Test helper: starts MainActivity as the app does and shows one of its tabs. */
final class Tabs {
    static final int SYSTEM = 0, DEVICE = 1, BATTERY = 2, NETWORK = 3, STORAGE = 4;

    static ActivityController<MainActivity> show(int tab) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ((ViewPager) controller.get().findViewById(R.id.pager)).setCurrentItem(tab, false);
        tick(0);
        return controller;
    }

    /** Runs what the main looper has due within the given seconds, as the clock advances. */
    static void tick(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static TextView view(Activity activity, int id) {
        return activity.findViewById(id);
    }

    static String text(Activity activity, int id) {
        return view(activity, id).getText().toString();
    }

    /** Taps the view and returns the intent of the activity that the tap started. */
    static Intent tap(Activity activity, int id) {
        view(activity, id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }
}
