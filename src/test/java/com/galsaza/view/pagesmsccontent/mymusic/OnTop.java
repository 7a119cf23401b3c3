package com.galsaza.view.pagesmsccontent.mymusic;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.galsaza.app.UserDriver;

import java.util.ArrayList;
import java.util.List;

/**
 * Taps as a finger does, on the view drawn on top: screens that programs started by earlier tests
 * left behind may show the same text underneath.
 */
final class OnTop {
    private OnTop() {
    }

    /** The last visible view of the top screen showing the text, in drawing order; null if none. */
    static View find(UserDriver user, String text) {
        List<View> found = new ArrayList<View>();
        collect(user.top().getWindow().getDecorView(), text, found);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    private static void collect(View view, String text, List<View> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (UserDriver.find(view, text) == view) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text, found);
            }
        }
    }

    /** The last shown view of the top screen with the app's id of that name; null if none. */
    static View byId(UserDriver user, String name) {
        List<View> found = new ArrayList<View>();
        View root = user.top().getWindow().getDecorView();
        collectId(root, root.getResources().getIdentifier(name, "id", root.getContext().getPackageName()), found);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    private static void collectId(View view, int id, List<View> found) {
        if (view.getId() == id && view.isShown()) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectId(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    /**
     * The row that the adapter of a shown list with that id builds for the item showing the text,
     * laid out, looking at the lists from the one drawn last; null if none shows it.
     */
    static View row(UserDriver user, String listId, String text) {
        List<View> lists = new ArrayList<View>();
        View root = user.top().getWindow().getDecorView();
        collectId(root, root.getResources().getIdentifier(listId, "id", root.getContext().getPackageName()), lists);
        for (int j = lists.size() - 1; j >= 0; j--) {
            if (!(lists.get(j) instanceof AdapterView)) {
                continue;
            }
            AdapterView<?> list = (AdapterView<?>) lists.get(j);
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (row != null && UserDriver.find(row, text) != null) {
                    row.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    row.layout(0, 0, 1080, row.getMeasuredHeight());
                    return row;
                }
            }
        }
        return null;
    }

    static void click(UserDriver user, String text) {
        View view = find(user, text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" on\n" + user.screen());
        }
        user.click(view);
    }

    /** Waits for the speaker in the device list and taps its row, which makes it the one played on. */
    static UserDriver pickSpeaker(UserDriver user, String name) throws Exception {
        if (user.byId("vimg_know") != null && user.byId("vimg_know").isShown()) {
            user.click(user.byId("vimg_know"));
        }
        assertTrue(user.waitFor(10, () -> user.row("vdslv", name) != null));
        user.click(user.row("vdslv", name));
        user.pump(1);
        return user;
    }
}
