/*
 * Settings screen with one stored switch, whether bubbles are maximized when opened, and a button
 * that clears the history. The switch starts from the TinyDB value under
 * "maximizeBubblesWhenOpened", which defaults to true. Each change is saved back to TinyDB and
 * shown in the label below the switch. While the activity is started it is bound to
 * ChatHeadService. Once connected, the switch is set to the service's own value. If that value
 * differs from the stored one, the change listener fires, so the service's value is also saved.
 * History clearing asks for confirmation first and then shows a done dialog.
 */
package com.bratenix;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

public class SettingsActivity extends AppCompatActivity {

    /**
     * True only from onServiceConnected until a disconnect or onStop's unbind; onStop checks it so
     * unbindService runs only on a binding that connected.
     */
    private boolean mBounded;
    /**
     * Service object taken from the local binder; null before the first connection and after a
     * disconnect.
     */
    private ChatHeadService mServer;

    private TinyDB tinyDB;

    private SwitchCompat maximizeBubblesWhenOpened;
    private TextView txtMaximizeBubblesWhenOpened;

    @Override
    protected void onStart() {
        super.onStart();
        // BIND_AUTO_CREATE creates the service if it is not running; this binding is paired with
        // the unbind in onStop.
        bindService(new Intent(this, ChatHeadService.class), mConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mBounded) {
            unbindService(mConnection);
            mBounded = false;
        }
    }

    ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceDisconnected(ComponentName name) {
            mBounded = false;
            mServer = null;
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            mBounded = true;
            // The cast assumes the returned binder is a ChatHeadService.LocalBinder; any other
            // binder type throws ClassCastException here.
            ChatHeadService.LocalBinder mLocalBinder = (ChatHeadService.LocalBinder) service;
            mServer = mLocalBinder.getService();

            // The connection arrives after onCreate, so the switch and its listener already exist;
            // a differing service value goes through the listener and is written to TinyDB.
            maximizeBubblesWhenOpened.setChecked(mServer.isMaximizeBubblesWhenOpened());

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        tinyDB = new TinyDB(this);

        Toolbar toolbar = findViewById(R.id.toolbar);

        maximizeBubblesWhenOpened = findViewById(R.id.maximizeBubblesWhenOpened);
        txtMaximizeBubblesWhenOpened = findViewById(R.id.txtMaximizeBubblesWhenOpened);

        TextView versionName = findViewById(R.id.versionName);
        versionName.setText("Version: 1.3.0.2");

        Button clearHistoryButton = findViewById(R.id.clearHistoryButton);
        clearHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ClearHistoryCheckDialog(SettingsActivity.this, new ClearHistoryCheckDialog.ActionListener() {
                    @Override
                    public void cancel() {
                    }

                    @Override
                    public void clear() {
                        // The done dialog is shown only after clearHistory has returned.
                        WriteInternal.clearHistory(getApplicationContext());
                        new DoneDialog(SettingsActivity.this).show();
                    }
                }).show();
            }
        });

        // The up button set here is handled by onSupportNavigateUp, which acts as back.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setTitle(getResources().getString(R.string.action_settings));
        toolbar.setNavigationIcon(R.drawable.ic_back_white);

        // Reads true when the key has never been saved.
        boolean isMaximizeBubblesWhenOpened = tinyDB.getBoolean("maximizeBubblesWhenOpened", true);

        maximizeBubblesWhenOpened.setChecked(isMaximizeBubblesWhenOpened);

        if (isMaximizeBubblesWhenOpened){
            txtMaximizeBubblesWhenOpened.setText(R.string.txtMaximizeBubblesWhenOpenedOn);
        } else {
            txtMaximizeBubblesWhenOpened.setText(R.string.txtMaximizeBubblesWhenOpenedOff);
        }

        maximizeBubblesWhenOpened.setChecked(isMaximizeBubblesWhenOpened);
        // The listener is attached after the initial setChecked calls, so restoring the stored
        // value writes nothing. Later changes, from the user or from the service connection,
        // update the label and are saved.
        maximizeBubblesWhenOpened.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                                        @Override
                                                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                                            if (b){
                                                                txtMaximizeBubblesWhenOpened.setText(R.string.txtMaximizeBubblesWhenOpenedOn);
                                                            } else {
                                                                txtMaximizeBubblesWhenOpened.setText(R.string.txtMaximizeBubblesWhenOpenedOff);
                                                            }
                                                            // This must be the same key read in onCreate, or the
                                                            // saved choice would not be restored.
                                                            tinyDB.putBoolean("maximizeBubblesWhenOpened",b);
                                                        }
                                                    }
        );
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves exactly like back, returning to whatever screen opened settings.
        onBackPressed();
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }
}
