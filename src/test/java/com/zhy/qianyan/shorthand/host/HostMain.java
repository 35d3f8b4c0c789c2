package com.zhy.qianyan.shorthand.host;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The README's start command: runs {@link HostSession} (the app under Robolectric, driven by typed actions) in
 * this JVM, so standard input reaches it. Exits 0 when the session ran.
 */
public final class HostMain {
    public static void main(String[] args) {
        // The screens are Chinese: print UTF-8 whatever the locale says.
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        Result result = new JUnitCore().run(HostSession.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Background threads of the app (OkHttp, coroutines) would keep the JVM alive.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
