/*
 * Builds a popup holding a single-choice ListView. A tap first closes the popup, then routes the
 * row position to one of four listener methods. The row checked on opening is the PageType's
 * ordinal, so the enum's order must match ITEMS.
 */
package com.zentalia.tuneIn.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zentalia.tuneIn.bean.PageType;

/**
 * Drop-down menu of the TuneIn pages (home, browse, favorites, settings); the page it was opened
 * from is shown checked.
 */
public class PopMenuListView extends PopupWindow {

    /**
     * This order fixes both the checked row, through the PageType ordinal, and the cases of the
     * click switch. Adding or moving an item means changing both.
     */
    private static final String[] ITEMS = {"Home", "Browse", "Favorites", "Settings"};

    private OnItemClickListener onItemClickListener;

    public PopMenuListView(Context context, PageType pageType) {
        super(context);
        ListView listView = new ListView(context);
        listView.setBackgroundColor(Color.WHITE);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, ITEMS));
        // A null page type leaves every row unchecked.
        if (pageType != null) {
            listView.setItemChecked(pageType.ordinal(), true);
        }
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The popup closes on every tap, including when no listener is set.
            dismiss();
            if (onItemClickListener == null) {
                return;
            }
            switch (position) {
                case 0:
                    onItemClickListener.onHomeClick();
                    break;
                case 1:
                    onItemClickListener.onBorwseClick();
                    break;
                case 2:
                    onItemClickListener.onFavoriteClick();
                    break;
                // Any position past 2, which is Settings here, falls through to this case.
                default:
                    onItemClickListener.onSettingClick();
                    break;
            }
        });
        setContentView(listView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable, together with the non-null background below, let a tap
        // outside or the back key dismiss the popup.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * The listener is read at tap time, so it may be set after construction.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onHomeClick();

        void onBorwseClick();

        void onFavoriteClick();

        void onSettingClick();
    }
}
