package com.bratenix;

import org.junit.After;

/** A test of the app on the host: the activities it opened end with it. */
public abstract class HostedTest {

    @After
    public void closeActivities() {
        Host.closeAll();
    }
}
