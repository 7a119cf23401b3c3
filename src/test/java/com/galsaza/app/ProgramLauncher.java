/*
 * Plays the host for a whole-program run under Robolectric. launch() starts the manifest's
 * launcher activity, then moves the main looper on in 100 ms steps of program time and starts each
 * activity the program asked for after every step. describe() turns a view tree into indented
 * lines of visible texts and controls, and ProgramStartTest and UserDriver reuse both methods. The
 * run test prints every opened activity and marks those already finishing.
 */
package com.galsaza.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the program with Robolectric as its host and prints what each screen it opens holds. The host's
 * part only: it launches the manifest's launcher activity, runs the posted and delayed work as the
 * code schedules it, starts each activity the program asks for, and reads the screen. Run it with
 * the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramLauncher {

    /** Seconds of the program's own time the host lets pass before it reads the screen. */
    static final int SECONDS = 5;

    /** Launches the program and gives back the activities it opened, in order, after SECONDS. */
    static List<Activity> launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        List<Activity> opened = new ArrayList<>();
        opened.add(start(intent));
        // SECONDS of 5 gives 50 steps of 100 ms.
        for (int i = 0; i < SECONDS * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next;
            // All starts queued during the step are drained, so a screen that opens another one at
            // once has it started in the same step.
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                // An intent without a component names no activity class here and is skipped.
                if (next.getComponent() != null) {
                    opened.add(start(next));
                }
            }
        }
        return opened;
    }

    private static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume, so its window and views
        // exist to be read.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** One line per visible text or control, indented by depth. */
    static void describe(View view, int depth, StringBuilder out) {
        // An invisible view is skipped together with all its children, even visible ones.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String text = view instanceof TextView ? ((TextView) view).getText().toString().trim() : "";
        // A checkbox or switch counts as a control even when it is not clickable.
        boolean control = view.isClickable() || view instanceof CompoundButton;
        if (!text.isEmpty() || control) {
            // For example, a clickable Button reading OK at depth 2 gives four spaces, then Button
            // "OK" [control].
            out.append("  ".repeat(depth)).append(view.getClass().getSimpleName());
            if (!text.isEmpty()) {
                // Line breaks in the text become spaces, so each view keeps to one line.
                out.append(" \"").append(text.replace('\n', ' ')).append('"');
            }
            if (control) {
                out.append(" [control]");
            }
            out.append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), depth + 1, out);
            }
        }
    }

    @Test
    public void run() throws Exception {
        for (Activity screen : launch()) {
            StringBuilder out = new StringBuilder();
            describe(screen.getWindow().getDecorView(), 0, out);
            String state = screen.isFinishing() ? " (closed)" : "";
            System.out.println("== " + screen.getClass().getName() + state + " ==\n" + out);
        }
    }
}
