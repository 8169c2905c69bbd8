/*
 * Drives the paid parts of the app from a signed-in main screen made by Host.signedInMain. It
 * covers the billing screen's two products and their prices, a premium purchase handed to the
 * billing manager, the story ad shown when leaving stories, and the house ad that an unpaid start
 * opens. Results are read back from stored state as well as from the screen: the premiumMuyuz flag
 * through TinyDB, and whether ads show through the application's shouldShowAd.
 */
package com.bratenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.bratenix.ad.CustomAdActivity;
import com.bratenix.api.requests.InstagramUserStoryFeedRequest;
import com.bratenix.api.requests.payload.InstagramReel;
import com.bratenix.billing.BillingManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BillingTest extends HostedTest {

    private MainActivity main;

    @Before
    public void setUp() {
        main = Host.signedInMain();
    }

    /**
     * Taps the premium menu item and opens whatever the main screen starts. Host.nextStarted
     * passes over a house-ad start, so this is the billing screen. It then waits until both
     * product fragments exist, because every later lookup goes through their getters and would
     * fail on null.
     */
    private BillingActivity openBilling() {
        shadowOf(main).clickMenuItem(R.id.action_premium);
        BillingActivity billing = Host.open(BillingActivity.class, Host.nextStarted(main));
        Host.waitUntil(() -> billing.getPremiumFragment() != null && billing.getNoAdsFragment() != null);
        return billing;
    }

    @Test
    public void bothProductsShowTheirPricesAndAPurchaseThatIsNotMadeLeavesTheFlagsOff() {
        BillingActivity billing = openBilling();
        assertTrue(((TextView) billing.getPremiumFragment().getView().findViewById(R.id.price)).getText().toString().contains("$2.99"));
        assertTrue(((TextView) billing.getNoAdsFragment().getView().findViewById(R.id.price)).getText().toString().contains("$4.99"));
        // Nothing answers this click with a purchase, so the flag stays at its default of false
        // and ads stay on.
        billing.getPremiumFragment().getPurchaseBtn().performClick();
        Host.settle();
        assertFalse(new TinyDB(billing).getBoolean("premiumMuyuz", false));
        assertTrue(((BratenixApplication) billing.getApplication()).shouldShowAd());
    }

    @Test
    public void aPremiumPurchaseSetsTheFlagAndShowsThePurchasedDialog() throws Exception {
        BillingActivity billing = openBilling();
        // Test code only: the store reports the subscription bought, as Play does after a payment.
        BillingManager manager = (BillingManager) Host.field(billing, "mBillingManager");
        manager.onPurchasesUpdated(BillingClient.BillingResponse.OK, Collections.singletonList(
                new Purchase("{\"productId\":\"monthly_premium\",\"purchaseToken\":\"token-1\"}", "")));
        Host.settle();
        assertTrue(new TinyDB(billing).getBoolean("premiumMuyuz", false));
        // The purchased dialog is told apart by its done button.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.doneBtn) != null);
        Button purchase = billing.getPremiumFragment().getPurchaseBtn();
        assertEquals(billing.getString(R.string.premium_purchased_btn_txt), purchase.getText().toString());
        assertFalse(((BratenixApplication) billing.getApplication()).shouldShowAd());
        // Clearing what the first main screen started leaves only the new main screen's starts to
        // check. With premium set, that screen starts nothing, not even the house ad that the
        // unpaid-start test below expects.
        shadowOf(main).clearNextStartedActivities();
        assertEquals(null, shadowOf(Host.open(MainActivity.class, null)).getNextStartedActivity());
    }

    @Test
    public void backOnTheStoriesShowsTheStoryAdAndClosesThem() throws Exception {
        InstagramAPI.setup(main);
        ArrayList<InstagramReel> reels = new ArrayList<>();
        // Fetches the story feed of user id 1001 and wraps its one reel in a StoryReelPackage
        // under the storyFeedResults extra, which the stories screen reads.
        reels.add(InstagramAPI.getInstagramApi().sendRequest(new InstagramUserStoryFeedRequest("1001")).getReel());
        StoriesActivity stories = Host.open(StoriesActivity.class, new Intent(main, StoriesActivity.class).putExtra("storyFeedResults", new StoryReelPackage(reels)));
        BratenixApplication application = (BratenixApplication) stories.getApplication();
        // The story ad is ready once the screen opens. Back uses it up, so it is no longer ready,
        // and the screen finishes.
        assertTrue(application.getMoPubStory().isReady());
        stories.onBackPressed();
        assertFalse(application.getMoPubStory().isReady());
        assertTrue(stories.isFinishing());
    }

    @Test
    public void anUnpaidStartShowsTheHouseAdWhoseTapOpensTheStore() {
        // setUp tapped nothing, so the first start the main screen recorded is the house ad.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(CustomAdActivity.class.getName(), started.getComponent().getClassName());
        CustomAdActivity house = Host.open(CustomAdActivity.class, started);
        assertEquals("Take notes", ((TextView) house.findViewById(R.id.title)).getText().toString());
        house.findViewById(R.id.adContainer).performClick();
        // Tapping the ad opens the advertised app's store page by a market URI and closes the ad
        // screen.
        assertEquals("market://details?id=com.example.notes", shadowOf(house).getNextStartedActivity().getDataString());
        assertTrue(house.isFinishing());
    }
}
