/*
 * Login screen. One button opens the privacy policy in a browser, and the other starts
 * LoginWebViewActivity with request code 21. When that activity returns OK with a true loggedIn
 * extra, MainActivity is started.
 */
package com.bratenix;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        findViewById(R.id.policy).setOnClickListener(view -> {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://policy.example/privacy-policy.html")));
        });

        findViewById(R.id.loginBtn).setOnClickListener(view -> startActivityForResult(new Intent(this, LoginWebViewActivity.class),21));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        // A cancelled result, another request code or a missing intent leaves the user on this
        // screen.
        if (requestCode == 21 && resultCode== Activity.RESULT_OK && data!=null){

            // The extra defaults to false, so a result without it counts as not logged in.
            boolean logged= data.getBooleanExtra("loggedIn",false);
            if (logged){
                Intent iMain= new Intent(this, MainActivity.class);
                // If MainActivity is already in the task, CLEAR_TOP closes the activities above
                // it.
                iMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(iMain);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
