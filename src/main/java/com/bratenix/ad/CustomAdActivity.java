/*
 * Shows a full-screen house ad built from an Interstitial passed in the launching Intent, choosing
 * the Turkish or English title and image by the device language. Picasso loads the logo and the ad
 * image into their views asynchronously. Tapping the ad body opens the advertised app's store page
 * and then closes the screen. Tapping the close button only closes it.
 */
package com.bratenix.ad;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;
import com.bratenix.DebugLog;
import com.bratenix.R;
import com.bratenix.ad.interstitial.Interstitial;

import java.util.Locale;

public  class CustomAdActivity extends AppCompatActivity implements View.OnClickListener {

    private Interstitial interstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

            setContentView(R.layout.layout_ads);
            // The launcher must put an Interstitial under the "interstitial" key before starting
            // this activity, because every step below reads from it.
            interstitial = (Interstitial)getIntent().getSerializableExtra("interstitial");

        LinearLayout adContainer = findViewById(R.id.adContainer);
        ImageView close = findViewById(R.id.closeBtn);
        TextView title = findViewById(R.id.title);
        ImageView image = findViewById(R.id.image);
        ImageView logo = findViewById(R.id.logo);
        Picasso.get().load(interstitial.getLogo()).into(logo);

        // Only the language code is compared, so any Turkish locale such as tr_TR matches. Every
        // other language gets the English fields.
        if((Locale.getDefault().getLanguage()).equals("tr")) {
            title.setText(interstitial.getTitle_tr());
            Picasso.get().load(interstitial.getImage_tr()).into(image);
        } else {
            title.setText(interstitial.getTitle_en());
            Picasso.get().load(interstitial.getImage_en()).into(image);
        }

        adContainer.setOnClickListener(this);
        close.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.adContainer) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" +interstitial.getPackageName()));
            // Thrown on a device with no store app.
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                DebugLog.e("CustomAdActivity", e.getMessage());
            }
            // Runs whether or not the store opened, so the ad screen closes after every tap on the
            // body.
            finish();
        } else if (v.getId() == R.id.closeBtn) {
            finish();
        }
    }
}
