package com.syronia.Crowdsourcing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.syronia.Crowdsourcing.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The start (README): launches the manifest's launcher activity under Robolectric against the
 * backend stand-in and prints what the first screen shows. Not part of the test run.
 */
@RunWith(AppTestRunner.class)
public class Start {

    @Test
    public void start() throws InterruptedException {
        MainActivity main = Steps.start();
        // There is no condition to wait for, so it runs a fixed three seconds. It idles the looper
        // and sleeps so network answers arrive and get handled.
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        System.out.println("== " + main.getClass().getSimpleName() + " shows:");
        // Only texts actually on screen are printed.
        for (String text : Steps.shownTexts(main.getWindow().getDecorView())) {
            System.out.println(text);
        }
    }
}
