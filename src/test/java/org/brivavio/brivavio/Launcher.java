/*
 * Builds HomeActivity under Robolectric, waits for its background work, and prints the spinner's
 * counties, every text view that has an id, and the latest dialog if it is showing.
 * HomeActivityTest also uses startHome and idle, so it shares the same start-up and waiting.
 */
package org.brivavio.brivavio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts HomeActivity as a phone would, lets its downloads finish and prints what the screen
 * shows. It is the README's start command, not part of the test run; the tests start the app
 * through startHome.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() {
        HomeActivity home = startHome();
        Spinner spinner = home.findViewById(R.id.spinner);
        StringBuilder counties = new StringBuilder();
        for (int i = 0; i < spinner.getCount(); i++) {
            counties.append(i == 0 ? "" : ", ").append(spinner.getItemAtPosition(i));
        }
        System.out.println("Counties: " + counties + "\nSelected: " + spinner.getSelectedItem());
        printTexts(home.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            printTexts(dialog.getWindow().getDecorView());
        }
    }

    static HomeActivity startHome() {
        // setup runs the activity through create, start and resume before idle waits for the
        // loading that follows.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        return home;
    }

    /** Runs the main looper until no AsyncTask is left and nothing is posted for it. */
    static void idle() {
        // The cast gives access to the pool's active count and queue.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // The loop ends after three quiet checks in a row or after 1500 rounds; at 20 ms each the
        // cap is about 30 s, and it then returns without failing.
        for (int quiet = 0, rounds = 0; quiet < 3 && rounds < 1500; rounds++) {
            // Runs main-thread work posted by background tasks, such as their results.
            main.idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            // Any activity resets the counter to 0, because a result run on the main thread may
            // start another task.
            boolean done = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && main.isIdle();
            quiet = done ? quiet + 1 : 0;
        }
    }

    private static void printTexts(View view) {
        // Views without an id are skipped because getResourceEntryName needs a real id.
        if (view instanceof TextView && view.getId() != View.NO_ID) {
            System.out.println("  " + view.getResources().getResourceEntryName(view.getId()) + ": "
                    + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Recurses depth-first, so texts print in layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
