/*
 * Application setup that, outside the Audience Network ads process, initializes the downloader,
 * caches remote flags from a Firestore document into tinyDB and, unless stored flags turn ads off,
 * starts the MoPub SDK and creates three interstitials. Screens call the load and show methods for
 * each interstitial, and an ad is shown only when it is loaded and ads are still allowed. The SDK
 * callback records readiness, notifies the one registered listener and loads the before-profile
 * interstitial, which also reloads itself whenever it is dismissed.
 */
package com.bratenix;

import android.text.TextUtils;

import androidx.multidex.MultiDexApplication;

import com.downloader.PRDownloader;
import com.facebook.ads.AudienceNetworkAds;
import com.google.firebase.FirebaseApp;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.mobileads.GooglePlayServicesAdapterConfiguration;
import com.mopub.mobileads.MoPubInterstitial;

import java.util.HashMap;
import java.util.Map;

public class BratenixApplication extends MultiDexApplication {
    private MoPubInterstitial moPubBeforeProfile, moPubAfterProfilePic, moPubStory;
    private MoPubSdkInitializeListener listener;
    private boolean moPubSdkInitialized;
    private TinyDB tinyDB;

    @Override
    public void onCreate() {
        super.onCreate();
        // The ad SDK runs its own process that also creates this Application; returning early
        // keeps that process from repeating the downloader, Firestore and MoPub setup.
        if (AudienceNetworkAds.isInAdsProcess(this)) return;

        tinyDB = new TinyDB(this);
        PRDownloader.initialize(this);

        initial();

        // When either stored flag turns ads off at startup, no interstitial is created, so the
        // fields stay null and every load and show method below does nothing.
        if (shouldShowAd()) {

            Map<String, String> mediatedNetworksData = new HashMap<>();
            mediatedNetworksData.put("npa", "1");

            SdkConfiguration configuration = new SdkConfiguration.Builder("YOUR_MOPUB_BEFORE_PROFILE_AD_UNIT_ID")
                        .withLegitimateInterestAllowed(true)
                        .withMediatedNetworkConfiguration(GooglePlayServicesAdapterConfiguration.class.getName(), mediatedNetworksData)
                        .build();

            // The callback runs once initialization finishes; a listener set after that point is
            // never called, so callers should check isMoPubReady first.
            MoPub.initializeSdk(this, configuration, () -> {
                DebugLog.i("mopub_bilgi", "mopub init finished");
                moPubSdkInitialized = true;
                if(listener != null) {
                    listener.initialized();
                }
                loadBeforeProfileAd();
            });

            moPubBeforeProfile = new MoPubInterstitial(this, "YOUR_MOPUB_BEFORE_PROFILE_AD_UNIT_ID");
            moPubAfterProfilePic = new MoPubInterstitial(this, "YOUR_MOPUB_AFTER_PROFILE_PIC_AD_UNIT_ID");
            moPubStory = new MoPubInterstitial(this, "YOUR_MOPUB_STORY_AD_UNIT_ID");

            // Only this interstitial reloads itself after being dismissed; the other two are
            // loaded only when their load methods are called.
            moPubBeforeProfile.setInterstitialAdListener(new MoPubInterstitialListener() {
                @Override
                public void onInterstitialDismissed(MoPubInterstitial mInterstitial) {
                    moPubBeforeProfile.load();
                }
            });

        }
    }

    private void initial() {
        FirebaseApp.initializeApp(getBaseContext());
        // Reads the document data/initial once per process start; on failure or a null snapshot
        // nothing in tinyDB changes.
        FirebaseFirestore.getInstance().collection("data").document("initial").get().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                DocumentSnapshot snapshot = task.getResult();
                if (snapshot != null) {
                    final String infoId = snapshot.getString("infoId");
                    final String urgentInfo = snapshot.getString("urgentInfo");
                    final Boolean useLogin = snapshot.getBoolean("useLogin");
                    final Boolean downloadEnabled = snapshot.getBoolean("downloadEnabled");

                    // Boolean flags are stored only when present, so an absent field keeps the
                    // previously stored value.
                    if(downloadEnabled != null) {
                        tinyDB.putBoolean("downloadEnabled", downloadEnabled);
                    }

                    if (useLogin != null) {
                        tinyDB.putBoolean("useLogin", useLogin);
                    }

                    // urgentInfo is always overwritten, with an empty string when the field is
                    // missing or empty, so a cleared notice disappears.
                    if(!TextUtils.isEmpty(urgentInfo)) {
                        tinyDB.putString("urgentInfo", urgentInfo);
                    }else{
                        tinyDB.putString("urgentInfo", "");
                    }
                    // newInfoId is set true when the fetched id differs from the stored one, e.g.
                    // stored "a" and fetched "b"; fetching "a" again leaves it untouched, and it
                    // is never reset to false here.
                    if (!TextUtils.isEmpty(infoId)) {
                        final String infoIdStored = tinyDB.getString("infoId");
                        tinyDB.putString("infoId", infoId);
                        if(!infoId.equals(infoIdStored)) {
                            tinyDB.putBoolean("newInfoId", true);
                        }
                    } else {
                        tinyDB.putString("infoId", "");
                    }
                }
            }
        });
    }

    public void loadBeforeProfileAd() {
        if(moPubBeforeProfile != null) {
            moPubBeforeProfile.load();
        }
    }

    public void loadAfterProfilePicAd() {
        if(moPubAfterProfilePic != null) {
            moPubAfterProfilePic.load();
        }
    }

    public void loadStoryAd(){
        if(moPubStory != null){
            moPubStory.load();
        }
    }

    public void showBeforeProfileAd() {
        // shouldShowAd is checked again because the stored flags can change after the ads were
        // created at startup.
        if (moPubBeforeProfile != null && moPubBeforeProfile.isReady() && shouldShowAd()) {
            moPubBeforeProfile.show();
        }
    }

    public void showAfterProfilePicAd() {
        if (moPubAfterProfilePic != null && moPubAfterProfilePic.isReady() && shouldShowAd()) {
            moPubAfterProfilePic.show();
        }
    }

    public void showStoryAd(){
        if (moPubStory != null && moPubStory.isReady() && shouldShowAd()) {
            moPubStory.show();
        }
    }

    /**
     * Ads are allowed only while both stored flags are false; missing keys count as false.
     */
    public boolean shouldShowAd() {
        return !tinyDB.getBoolean("premiumMuyuz", false) && !tinyDB.getBoolean("reklamsizMiyiz", false);
    }

    public MoPubInterstitial getMoPubStory() {
        return moPubStory;
    }

    public MoPubSdkInitializeListener getListener() {
        return listener;
    }

    public void setListener(MoPubSdkInitializeListener listener) {
        this.listener = listener;
    }

    public boolean isMoPubReady() {
        return moPubSdkInitialized;
    }
}
