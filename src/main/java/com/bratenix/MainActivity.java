/*
 * Launch screen. It restores a stored session into InstagramAPI and, when there is none and
 * useLogin is not off, hands over to the login screen. Otherwise it builds the three-tab pager,
 * the search box, billing, a first-run tip dialog and an optional house ad. Search runs in two
 * stages: every keystroke cancels the previous SearchTask and starts a lookup whose single result
 * replaces the suggestion cursor. Submitting the query or tapping a suggestion passes the username
 * to Utils.FetchUser.
 */
package com.bratenix;

import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.bratenix.ad.CustomAdActivity;
import com.bratenix.ad.interstitial.Interstitial;
import com.bratenix.api.requests.InstagramSearchUsernameRequest;
import com.bratenix.api.requests.payload.InstagramSearchUsernameResult;
import com.bratenix.api.requests.payload.InstagramUser;
import com.bratenix.billing.BillingManager;
import com.bratenix.billing.PremiumController;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.firestore.FirebaseFirestore;
import com.scwang.smartrefresh.layout.api.RefreshHeader;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * The launcher: the Popular, Favorites and History tabs, the user search box and the menu. A
 * user without a session is sent to the login first when the app asks for one.
 */
public class MainActivity extends AppCompatActivity implements PopularRefreshListener {

    /**
     * The order of these columns matters. "_id" is the id column a CursorAdapter needs,
     * onSuggestionClick reads column 1 as the username, and SearchTask builds its row in this same
     * order.
     */
    private static final String[] SUGGESTION_COLUMNS = {"_id", "username", "full_name", "profile_pic_url", "is_verified"};

    private TinyDB tinyDB;
    private BillingManager mBillingManager;
    private PremiumDialog premiumDialog;
    private UserCursorAdapter suggestionsAdapter;
    /**
     * The lookup currently running, kept so the next keystroke can cancel it.
     */
    private SearchTask searchTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tinyDB = new TinyDB(this);
        InstagramAPI.setup(this);
        // The stored session is loaded only when none is in memory, so a session already set
        // during this process is not overwritten by stored values.
        if (TextUtils.isEmpty(InstagramAPI.sessionid)) {
            InstagramAPI.sessionid = tinyDB.getString("sessionid");
            InstagramAPI.ds_user_id = tinyDB.getString("ds_user_id");
        }
        // useLogin defaults to true, so a user with no stored session goes to the login screen.
        // Returning here skips the whole screen setup, including billing.
        if (TextUtils.isEmpty(InstagramAPI.sessionid) && tinyDB.getBoolean("useLogin", true)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        setContentView(R.layout.activity_main);
        setSupportActionBar(findViewById(R.id.toolbar));

        // The notice view is changed only when urgentInfo is non-empty; otherwise it keeps the
        // visibility set in the layout.
        String urgentInfo = tinyDB.getString("urgentInfo");
        if (!TextUtils.isEmpty(urgentInfo)) {
            TextView urgentInfoView = findViewById(R.id.urgentInfo);
            urgentInfoView.setText(urgentInfo);
            urgentInfoView.setVisibility(View.VISIBLE);
        }

        ViewPager mainPager = findViewById(R.id.mainPager);
        // Because the limit of 2 covers all three pages, every tab's fragment stays alive once
        // created, and switching tabs does not rebuild them.
        mainPager.setOffscreenPageLimit(2);
        mainPager.setAdapter(new TabsAdapter());
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(mainPager);

        setUpSearch(findViewById(R.id.searchView));

        premiumDialog = new PremiumDialog(this);
        PremiumController premiumController = new PremiumController(this, premiumDialog, new PremiumController.PremiumListener() {
            @Override
            public void noadsNewPurchased() {
                new NoAdsPurchasedDialog(MainActivity.this).show();
            }

            @Override
            public void premiumNewPurchased() {
                new PremiumPurchasedDialog(MainActivity.this).show();
            }
        });
        // Purchase updates reach the controller's listener, which shows the confirmation dialog
        // for whichever product was just bought.
        mBillingManager = new BillingManager(this, premiumController.getUpdateListener());

        AppRater.app_launched(this);
        // The flag is written before the dialog is shown, so the tip appears at most once even if
        // the app is closed while it is open.
        if (!tinyDB.getBoolean("tipRemainderShown", false)) {
            tinyDB.putBoolean("tipRemainderShown", true);
            TipRemainderDialog tipRemainderDialog = new TipRemainderDialog(this);
            tipRemainderDialog.setBtnClickListener(view -> {
                tipRemainderDialog.dismiss();
                startActivity(new Intent(this, TipsActivity.class));
            });
            tipRemainderDialog.show();
        }

        // The house ad, once per start of the screen, for users who see ads.
        if (savedInstanceState == null && ((BratenixApplication) getApplication()).shouldShowAd()) {
            // The document is read from Firestore in the background, and only a success listener
            // is attached. A failed read, a missing document or a disabled interstitial all result
            // in no ad.
            FirebaseFirestore.getInstance().collection("data").document("interstitial").get().addOnSuccessListener(snapshot -> {
                Interstitial interstitial = snapshot.toObject(Interstitial.class);
                if (interstitial != null && interstitial.isEnabled()) {
                    startActivity(new Intent(this, CustomAdActivity.class).putExtra("interstitial", interstitial));
                }
            });
        }
    }

    private void setUpSearch(SearchView searchView) {
        // The adapter starts with no cursor. It binds the username and full-name columns to the
        // row's two text views.
        suggestionsAdapter = new UserCursorAdapter(this, R.layout.search_suggestion_row, null,
                new String[]{"username", "full_name"}, new int[]{R.id.sv_username, R.id.sv_name}, 0);
        searchView.setSuggestionsAdapter(suggestionsAdapter);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting the query skips the suggestions and fetches the trimmed name
                // directly.
                new Utils.FetchUser(MainActivity.this, query.trim()).execute();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // A cancelled AsyncTask does not run onPostExecute, so a slow earlier lookup can
                // never replace the suggestions for newer text.
                if (searchTask != null) searchTask.cancel(true);
                if (TextUtils.isEmpty(newText.trim())) {
                    // Blank or whitespace-only text clears the suggestions instead of sending a
                    // request.
                    suggestionsAdapter.changeCursor(null);
                } else {
                    searchTask = new SearchTask(MainActivity.this, newText.trim());
                    searchTask.execute();
                }
                return true;
            }
        });
        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int position) {
                // Returning false leaves keyboard selection of a suggestion to SearchView's
                // default handling.
                return false;
            }

            @Override
            public boolean onSuggestionClick(int position) {
                Cursor cursor = suggestionsAdapter.getCursor();
                // If the cursor is gone or no longer has that row, the tap does nothing. Column 1
                // is the username, as set by SUGGESTION_COLUMNS.
                if (cursor != null && cursor.moveToPosition(position)) {
                    new Utils.FetchUser(MainActivity.this, cursor.getString(1)).execute();
                }
                return true;
            }
        });
    }

    /** Looks the typed name up and shows the user found as the suggestion row. */
    private static class SearchTask extends AsyncTask<Void, Void, InstagramUser> {
        /**
         * A weak reference, so a pending lookup does not keep a closed screen in memory; once the
         * screen has been collected, the result is dropped.
         */
        private final WeakReference<MainActivity> activity;
        private final String username;

        SearchTask(MainActivity activity, String username) {
            this.activity = new WeakReference<>(activity);
            this.username = username;
        }

        @Override
        protected InstagramUser doInBackground(Void... voids) {
            try {
                InstagramSearchUsernameResult result = InstagramAPI.getInstagramApi().sendRequest(new InstagramSearchUsernameRequest(username));
                // An IOException or an empty response both give null.
                return result == null ? null : result.getUser();
            } catch (IOException e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(InstagramUser user) {
            MainActivity mainActivity = activity.get();
            if (mainActivity == null) return;
            // A cursor is installed even when no user was found. Typing "ab" might show one row,
            // and then "abx" with no match replaces it with an empty list rather than leaving the
            // old row.
            MatrixCursor cursor = new MatrixCursor(SUGGESTION_COLUMNS);
            if (user != null) {
                // The user's pk serves as the row id, and is_verified is stored as the text "true"
                // or "false".
                cursor.addRow(new Object[]{user.getPk(), user.getUsername(), user.getFull_name(),
                        user.getProfile_pic_url(), String.valueOf(user.is_verified())});
            }
            mainActivity.suggestionsAdapter.changeCursor(cursor);
        }
    }

    private class TabsAdapter extends FragmentPagerAdapter {
        TabsAdapter() {
            super(getSupportFragmentManager(), BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Position 0 is Popular, 1 is Favorites, and any other position is History; getCount
            // limits positions to three.
            if (position == 0) return new PopularFragment();
            if (position == 1) return new FavoritesFragment();
            return new HistoryFragment();
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(position == 0 ? R.string.tab_popular : position == 1 ? R.string.tab_favorites : R.string.tab_history);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_downloaded) {
            startActivity(new Intent(this, DownloadedActivity.class));
        } else if (id == R.id.action_premium) {
            startActivity(new Intent(this, BillingActivity.class).putExtra("startingPosition", 0));
        } else if (id == R.id.action_tips) {
            startActivity(new Intent(this, TipsActivity.class));
        } else if (id == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else {
            // Menu items not handled here go to the superclass; the handled ones return true.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Owned purchases are refreshed on every return to the screen, but only while the billing
        // client reports an OK connection.
        if (mBillingManager != null && mBillingManager.getBillingClientResponseCode() == BillingClient.BillingResponse.OK) {
            mBillingManager.queryPurchases();
        }
    }

    /** Nothing to ask the store here: the billing manager queries the purchases itself. */
    public void onBillingManagerSetupFinished() {
    }

    // The main screen has no header of its own that follows the popular tab's pull.
    @Override
    public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int extendHeight) {
    }

    @Override
    public void onHeaderReleased(RefreshHeader header, int headerHeight, int extendHeight) {
    }

    @Override
    public void onHeaderStartAnimator(RefreshHeader header, int headerHeight, int extendHeight) {
    }

    @Override
    public void onHeaderFinish(RefreshHeader header, boolean success) {
    }

    /**
     * The popular tab finishing its refresh needs no response on this screen.
     */
    @Override
    public void refreshFinished() {
    }
}
