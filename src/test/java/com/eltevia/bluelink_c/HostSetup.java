package com.eltevia.bluelink_c;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import hostkeystore.AndroidKeyStoreProvider;

/**
 * What the phone has before the app starts: its Android Keystore. Surefire runs this listener
 * before the first test (pom.xml); LaunchApp calls {@link #prepare()} itself.
 */
public class HostSetup extends RunListener {

    public static void prepare() {
        AndroidKeyStoreProvider.install();
    }

    @Override
    public void testRunStarted(Description description) {
        prepare();
    }
}
