/*
 * Keeps a controller for every activity it starts, newest last, so it can close the finished ones
 * and name the top screen. launch() starts the launcher activity, then pump() moves program time
 * on, and waitFor() repeats pump() until a condition holds. find, click, row and tapRow read or
 * tap the views of the top screen, a dialog or a popup, and the methods that use top() expect
 * launch() to have run first. readsOnParent() compares a text's colour with the nearest opaque
 * colour behind it, and draws pictures for this when native graphics are on.
 */
package com.galsaza.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Drives the program from its start as a user would, for tests: it plays the host's part as
 * ProgramLauncher does (launching the manifest's launcher activity, running the posted work and
 * starting each activity the program asks for) and taps views by their visible text.
 */
public class UserDriver {

    /**
     * Activities in start order. pump() destroys finished ones but keeps their controllers, so
     * top() has to skip them.
     */
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    /** Launches the program and lets the given seconds of its own time pass. */
    public Activity launch(double seconds) throws Exception {
        // The loading dialogs spin without end; with frames paused the looper can go idle.
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // Program time runs for the given seconds before the top screen is returned, which may be
        // a later activity than the launcher.
        pump(seconds);
        return top();
    }

    private void start(Intent intent) throws Exception {
        // The class comes from the intent's component; callers pass only intents that have one.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        opened.add(Robolectric.buildActivity(type, intent).setup());
    }

    /**
     * Runs the main looper for the given seconds of program time in 100 ms steps, each with a short
     * wall-time pause for background threads and loopback servers; starts the activities the
     * program asks for and closes the finished ones.
     */
    public void pump(double seconds) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // For example, 0.1 seconds gives one step and 8 gives 80. A fraction of a step rounds up,
        // because i runs while it is below seconds times 10.
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Wall time for background threads and loopback servers, which idleFor does not
            // advance.
            Thread.sleep(20);
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (next.getComponent() != null) {
                    start(next);
                }
            }
            // Newest first. The isDestroyed check keeps an activity from being taken through
            // pause, stop and destroy twice.
            for (int j = opened.size() - 1; j >= 0; j--) {
                Activity a = opened.get(j).get();
                if (a.isFinishing() && !a.isDestroyed()) {
                    opened.get(j).pause().stop().destroy();
                }
            }
        }
    }

    /** Pumps until the condition holds, for at most the given seconds; tells whether it held. */
    public boolean waitFor(double seconds, BooleanSupplier condition) throws Exception {
        for (int i = 0; i < seconds * 10; i++) {
            // Checked before each pump, so a condition that already holds costs no time.
            if (condition.getAsBoolean()) {
                return true;
            }
            pump(0.1);
            // More wall time for the program's own threads (network, status readings) while the
            // condition does not hold yet; the looper's clock moves as before.
            Thread.sleep(30);
        }
        // One last check after the final pump.
        return condition.getAsBoolean();
    }

    /** The newest activity still open. */
    public Activity top() {
        // Returns null once every activity is finishing or destroyed, and screen() and find() need
        // one that is still open.
        for (int j = opened.size() - 1; j >= 0; j--) {
            Activity a = opened.get(j).get();
            if (!a.isFinishing() && !a.isDestroyed()) {
                return a;
            }
        }
        return null;
    }

    /** The top screen's visible texts and controls, one a line, for messages. */
    public String screen() {
        StringBuilder out = new StringBuilder(top().getClass().getName()).append('\n');
        ProgramLauncher.describe(top().getWindow().getDecorView(), 0, out);
        return out.toString();
    }

    /** The first visible view under root whose text or content description is the text, or null. */
    public static View find(View root, String text) {
        if (root == null || root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Text is trimmed before it is compared, but a content description must match exactly. The
        // view itself is tested before its children, so a group carrying the description wins over
        // the texts inside it.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString().trim())
                || root.getContentDescription() != null && text.contentEquals(root.getContentDescription())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            // Depth first in child order, so the first match found is returned.
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The view showing the text on the top screen, or null. */
    public View find(String text) {
        return find(top().getWindow().getDecorView(), text);
    }

    /** Taps the view showing the text on the top screen. */
    public void click(String text) {
        clickIn(top().getWindow().getDecorView(), text);
    }

    /** Taps the view showing the text under root (a dialog's, a popup's or a row's view). */
    public void clickIn(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            // The failure message lists the top screen's texts to show what was there instead.
            throw new AssertionError("no \"" + text + "\" on\n" + (top() == null ? "" : screen()));
        }
        click(view);
    }

    /** Taps the view, or its nearest ancestor with a click listener; a list row else gets its list's item click. */
    public void click(View view) {
        // Walks from the view up through its parents and stops at the first one that can take the
        // tap.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.hasOnClickListeners()) {
                v.performClick();
                return;
            }
            // When a row has no listener of its own, its parent list takes the item click at the
            // row's position.
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            // A clickable view with no listener still gets performClick, so its own handling runs,
            // as when a checkbox toggles.
            if (v.isClickable()) {
                v.performClick();
                return;
            }
        }
        // Reached only when no view on the way up took the tap.
        throw new AssertionError("nothing clickable at " + view);
    }

    /** The view of the top screen with the app's id of that name, or null. */
    public View byId(String name) {
        Activity a = top();
        int id = a.getResources().getIdentifier(name, "id", a.getPackageName());
        // getIdentifier gives 0 for an unknown name, which is answered with null instead of a
        // lookup.
        return id == 0 ? null : a.getWindow().getDecorView().findViewById(id);
    }

    /**
     * The row that the adapter of a list with that id builds for the first item showing the
     * text, laid out, with its listeners bound as in getView; null if none shows it. Robolectric
     * lays out only the rows that fit, so rows are built through the adapter.
     */
    public View row(String listId, String text) {
        Activity a = top();
        List<View> lists = new ArrayList<>();
        // Every view with that id under the top screen is searched, because more than one list may
        // carry it.
        collect(a.getWindow().getDecorView(), a.getResources().getIdentifier(listId, "id", a.getPackageName()), lists);
        for (View v : lists) {
            Adapter adapter = v instanceof AdapterView ? ((AdapterView<?>) v).getAdapter() : null;
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                // A fresh row is built each time because no convertView is passed, so it is not
                // the row the list shows.
                View row = adapter.getView(i, null, (AdapterView<?>) v);
                if (row != null && find(row, text) != null) {
                    // An exact width of 1080 pixels and a free height give the row a real size,
                    // which readsOnParent and touch need.
                    row.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    row.layout(0, 0, 1080, row.getMeasuredHeight());
                    return row;
                }
            }
        }
        return null;
    }

    private static void collect(View root, int id, List<View> found) {
        if (root.getId() == id) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                collect(((ViewGroup) root).getChildAt(i), id, found);
            }
        }
    }

    /**
     * Taps the row showing the text in a list under root, built through the list's adapter (the
     * pull-to-refresh lists and the popup lay none out here), as click does; tells
     * whether there was one.
     */
    public static boolean tapRow(View root, String text) {
        if (root == null || root.getVisibility() != View.VISIBLE) {
            return false;
        }
        // Lists are searched through their adapters, because their rows may not be laid out as
        // children.
        if (root instanceof AbsListView) {
            AbsListView list = (AbsListView) root;
            Adapter adapter = list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                View row = adapter.getView(i, null, list);
                View shown = row == null ? null : find(row, text);
                if (shown == null) {
                    continue;
                }
                // From the matched view up to the row, the first view with a listener takes the
                // tap, and its result is returned.
                for (View v = shown; v != row; v = (View) v.getParent()) {
                    if (v.hasOnClickListeners()) {
                        return v.performClick();
                    }
                }
                // With no listener on the row, performClick returns false and the list's item
                // click is used instead.
                if (!row.performClick()) {
                    list.performItemClick(row, i, adapter.getItemId(i));
                }
                return true;
            }
        }
        // Children are searched as well, for lists nested inside other views; the first tap ends
        // the search.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            if (tapRow(((ViewGroup) root).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** The newest dialog's view while it shows, or null. */
    public View dialog() {
        // Only the latest dialog is checked, so an older one still showing behind it is not seen.
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d.getWindow().getDecorView() : null;
    }

    /** The newest popup window's view while it shows, or null. */
    public View popup() {
        PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return w != null && w.isShowing() ? w.getContentView() : null;
    }

    /** Presses Back on the top screen and lets a second pass. */
    public void back() throws Exception {
        // One second of program time lets the back handling run its course before the next step.
        top().onBackPressed();
        pump(1);
    }

    /** Waits for the main screen over the set-up page the program stacks on it, then taps the
     *  first-start notice's word where it shows (once a process, as the app keeps its answer). */
    public void passFirstStart() throws Exception {
        // vimg_know being present marks the main screen; the wait is ten seconds of program time
        // at most.
        if (!waitFor(10, () -> byId("vimg_know") != null)) {
            throw new AssertionError("no main screen on\n" + (top() == null ? "" : screen()));
        }
        // The notice is absent once the app has kept the user's answer in this process, so the tap
        // is optional.
        if (find("I got it") != null) {
            click("I got it");
        }
    }

    /** Whether the view showing that text on the top screen stands out from the colour behind it. */
    public boolean readsOnParent(String text) {
        // find() returns null when the text is absent, and the cast then passes null on.
        return readsOnParent((TextView) find(text));
    }

    /** Puts a finger on the view at x, y (in its own coordinates) and lifts it. */
    public static void touch(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event is stamped 50 ms after the down event at the same point; no looper time
        // passes here.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Whether the text view stands out from the nearest opaque colour behind its middle. */
    public static boolean readsOnParent(TextView view) {
        // Starts at the middle of the text view, in its own coordinates.
        int x = view.getWidth() / 2;
        int y = view.getHeight() / 2;
        for (View v = view; ; ) {
            // Each step adds the child's offset within its parent, so x, y stay at the text's
            // middle in the coordinates of v. For example, a 200 by 40 text at left 30, top 10
            // gives 130, 30 in its parent.
            x += v.getLeft();
            y += v.getTop();
            v = (View) v.getParent();
            // getCurrent picks the drawable a state list shows for its current state.
            Drawable d = v.getBackground() == null ? null : v.getBackground().getCurrent();
            // An opaque solid colour decides at once, using the contrast ratio ColorUtils computes
            // between it and the text colour, which must be at least 4.5 to 1.
            if (d instanceof ColorDrawable && Color.alpha(((ColorDrawable) d).getColor()) == 255) {
                return ColorUtils.calculateContrast(view.getCurrentTextColor(), ((ColorDrawable) d).getColor()) >= 4.5;
            }
            // Under native graphics a picture or tinted background is drawn, and its pixel under
            // the text's middle read; elsewhere it draws nothing and the walk goes on.
            if (d != null && v.getWidth() > 0 && v.getHeight() > 0) {
                Bitmap drawn = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
                d.setBounds(0, 0, v.getWidth(), v.getHeight());
                d.draw(new Canvas(drawn));
                // The point is clamped into the ancestor's bounds in case the text reaches past
                // them.
                int behind = drawn.getPixel(Math.max(0, Math.min(x, v.getWidth() - 1)),
                        Math.max(0, Math.min(y, v.getHeight() - 1)));
                // A transparent or partly see-through pixel lets the walk go on to the next
                // ancestor.
                if (Color.alpha(behind) == 255) {
                    return ColorUtils.calculateContrast(view.getCurrentTextColor(), behind) >= 4.5;
                }
            }
        }
    }
}
