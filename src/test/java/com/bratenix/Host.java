package com.bratenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.bratenix.ad.CustomAdActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.InstagramStandIn;

/**
 * The host's part: Android is Robolectric here. Starts the Instagram stand-in once, signs the
 * user in as the login page would leave it, and runs the main thread until background work lands.
 */
public final class Host {

    static InstagramStandIn instagram;

    private Host() {
    }

    /** Starts the stand-ins (once per JVM) and grants what a user would grant. */
    static Application start() {
        // Static state outlives a test in Robolectric's sandbox: no session carries over.
        InstagramAPI.sessionid = null;
        InstagramAPI.ds_user_id = null;
        // Each test gets new storage folders; the provider must not keep the last test's.
        ((java.util.Map<?, ?>) staticField(androidx.core.content.FileProvider.class, "sCache")).clear();
        try {
            if (instagram == null) {
                instagram = new InstagramStandIn(Paths.get(System.getProperty("bratenix.stubs.data", "../stubs/data")));
                instagram.start();
            } else {
                System.setProperty("bratenix.instagram.url", instagramUrl);
            }
            instagramUrl = System.getProperty("bratenix.instagram.url");
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        Application application = RuntimeEnvironment.getApplication();
        // A device starts the manifest's content providers with the app; Robolectric does not.
        org.robolectric.Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "com.bratenix.com.squareup.picasso");
        // The settings screen binds the bubbles service, which the host runs.
        ChatHeadService service = Robolectric.setupService(ChatHeadService.class);
        shadowOf(application).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(application, ChatHeadService.class), service.onBind(null));
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        return application;
    }

    private static String instagramUrl;
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    /** Starts an activity as the system would for the intent (null: its plain start). */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /**
     * Ends the activities a test opened, as leaving them would, so players and other work they
     * started stop with the test.
     */
    static void closeAll() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            try {
                opened.get(i).pause().stop().destroy();
            } catch (RuntimeException alreadyEnded) {
                // An activity the test already finished and destroyed.
            }
        }
        opened.clear();
    }

    /** Recreates an activity that the test opened, as a rotation does, and gives the new one. */
    static <T extends Activity> T recreate(T activity) {
        for (ActivityController<?> controller : opened) {
            if (controller.get() == activity) {
                @SuppressWarnings("unchecked") T again = (T) controller.recreate().get();
                settle();
                return again;
            }
        }
        throw new AssertionError("not opened by the test: " + activity);
    }

    /** Binds the row at first, then the row at second, to one holder, as a list that reuses rows does. */
    static View rebind(RecyclerView list, int first, int second) {
        @SuppressWarnings("unchecked") RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(first));
        adapter.bindViewHolder(holder, first);
        adapter.bindViewHolder(holder, second);
        return holder.itemView;
    }

    /** Starts the app signed in, as a user who logged in before: its launcher activity. */
    static MainActivity signedInMain() {
        start();
        signIn();
        MainActivity main = open(MainActivity.class, null);
        settle();
        return main;
    }

    /** The session a finished login leaves; the stand-in takes any non-empty sessionid. */
    static void signIn() {
        InstagramAPI.sessionid = "standin-session";
        new TinyDB(RuntimeEnvironment.getApplication()).putString("sessionid", "standin-session");
    }

    /** Runs the main thread, letting background work land, until the condition holds. */
    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets pending background work and posted tasks finish. */
    static void settle() {
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the shown views under root, in layout order. */
    static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** Searches the name and taps its suggestion, as a user would; gives the profile opened. */
    static ProfileActivity openProfile(MainActivity main, String username) {
        SearchView searchView = main.findViewById(R.id.searchView);
        searchView.setQuery(username, false);
        waitUntil(() -> {
            android.database.Cursor row = searchView.getSuggestionsAdapter().getCursor();
            return row != null && row.moveToFirst() && row.getString(1).equals(username);
        });
        // What SearchView does when its first suggestion row is tapped.
        try {
            java.lang.reflect.Field field = SearchView.class.getDeclaredField("mOnSuggestionListener");
            field.setAccessible(true);
            ((SearchView.OnSuggestionListener) field.get(searchView)).onSuggestionClick(0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        Intent started = nextStarted(main);
        assertEquals(ProfileActivity.class.getName(), started.getComponent().getClassName());
        ProfileActivity profile = open(ProfileActivity.class, started);
        settle();
        return profile;
    }

    /**
     * Waits for the activity to start another one, and gives its intent. The house ad that an
     * unpaid start opens is passed over.
     */
    static Intent nextStarted(Activity activity) {
        Intent[] started = new Intent[1];
        android.content.ComponentName houseAd = new android.content.ComponentName(activity, CustomAdActivity.class);
        waitUntil(() -> {
            do started[0] = shadowOf(activity).getNextStartedActivity();
            while (started[0] != null && houseAd.equals(started[0].getComponent()));
            return started[0] != null;
        });
        return started[0];
    }

    /** Checks that the activity started no screen of the type, passing over what else it started. */
    static void assertNotStarted(Activity activity, Class<? extends Activity> type) {
        Intent started;
        while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
            assertNotEquals(type.getName(), started.getComponent().getClassName());
        }
    }

    static Object staticField(Class<?> owner, String name) {
        try {
            java.lang.reflect.Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static Object field(Object owner, String name) {
        try {
            java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }


    /** The content of the dialog shown last. */
    static View latestDialogView(Activity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        settle();
        return org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Taps the profile grid's tile of the post at index and opens the post screen it starts. */
    static FeedItemActivity openPost(ProfileActivity profile, int index) {
        RecyclerView list = profile.findViewById(R.id.profileRecycler);
        list.scrollToPosition(2 + index);
        settle();
        list.findViewHolderForAdapterPosition(2 + index).itemView.findViewById(R.id.picture).performClick();
        FeedItemActivity post = open(FeedItemActivity.class, nextStarted(profile));
        settle();
        return post;
    }

}
