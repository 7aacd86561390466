package com.eltevia.bluelink_c;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import hostkeystore.AndroidKeyStoreProvider;
import hostsax.PhoneSaxParserFactory;

/**
 * What the host has in place before the app starts: the phone's Android Keystore and SAX parsing,
 * and the address of the stand-in server (a free local port unless "bluelink.server" is set, so
 * that two runs on one machine don't meet). Surefire runs this listener before the first test
 * (pom.xml); LaunchApp calls {@link #prepare()} itself.
 */
public class HostSetup extends RunListener {

    public static void prepare() {
        AndroidKeyStoreProvider.install();
        PhoneSaxParserFactory.install();
        if (System.getProperty("bluelink.server") == null) {
            try (ServerSocket socket = new ServerSocket(0)) {
                System.setProperty("bluelink.server", "http://localhost:" + socket.getLocalPort());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    @Override
    public void testRunStarted(Description description) {
        prepare();
    }
}
