/*
 * Keeps a list of named radio stream URLs that can be played on the selected device and
 * bookmarked, renamed or deleted. The user types or taps a URL, it is sent to the device at once,
 * and a dialog then offers to save it under a unique name through CustomRadioStore. The edit
 * button switches an edit mode in which taps check items instead of playing them, and the checked
 * count decides whether the rename and delete row or the main row is shown. The listeners share
 * the items list, editMode and each item's bEdit and bChecked flags, and post keyed messages so
 * that list refreshes and layout changes run in messageHandler. initViews must run before
 * setListeners, since it creates the adapter that setListeners registers on.
 */
package com.galsaza.view.pagesmsccontent.customradio;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.galsaza.action.DeviceCommands;
import com.galsaza.action.tune.CustomRadioAdapter;
import com.galsaza.action.tune.CustomRadioStore;
import com.galsaza.app.WAApplication;
import com.galsaza.model.tunein.TuneCustomRadioItem;
import com.galsaza.qasplayer.R;
import com.galsaza.utils.StringUtils2;
import com.galsaza.utils.http.EmptyResultCallback;
import com.galsaza.view.dlg.CustomInputDialog;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CustomRadioFragment extends BaseFragment2 {

    public CustomRadioFragment() {
    }

    View rootView;
    Button backButton = null;
    Button moreButton = null;
    TextView titleView = null;

    List<TuneCustomRadioItem> items = new ArrayList();

    /**
     * The root view is inflated once and reused when the view is recreated, so it is first
     * detached from any old parent, because a view can belong to only one parent. initViews still
     * runs every time, so the widgets are rebound and the bookmarks reloaded from the store.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_custom_radio_tunein, container, false);
        } else {
            if (rootView.getParent() != null) {
                ViewGroup parent = (ViewGroup) rootView.getParent();
                parent.removeView(rootView);
            }
        }
        initViews();
        setListeners();
        applyTheme();

        return rootView;
    }

    @Override
    public void initViews() {
        // Finds the widgets, resets the URL box and shows the main row with the edit row hidden.
        // It then loads the saved bookmarks into a new adapter. Because the items list may be
        // empty, the edit button is shown at first and then possibly hidden by
        // updateMoreVisibility at the end.
        backButton = (Button) rootView.findViewById(R.id.vback);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        SkinStrings.applySkin(titleView);
        playButton = (Button) rootView.findViewById(R.id.btn_play);
        renameButton = (Button) rootView.findViewById(R.id.btn_rename);
        deleteButton = (Button) rootView.findViewById(R.id.btn_delete);
        mainLayout = (LinearLayout) rootView.findViewById(R.id.layout_1);
        editLayout = (LinearLayout) rootView.findViewById(R.id.layout_2);
        historyList = (ListView) rootView.findViewById(R.id.list_history);
        uriEditText = (EditText) rootView.findViewById(R.id.edit_uri);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);
        initPageView(rootView);

        uriEditText.setText("");
        moreButton.setBackground(null);
        moreButton.setText(SkinStrings.getString("Edit"));

        mainLayout.setVisibility(View.VISIBLE);
        editLayout.setVisibility(View.GONE);

        titleView.setText(SkinStrings.getString("Custom URL").toUpperCase());
        playButton.setText(SkinStrings.getString("Play"));
        renameButton.setText(SkinStrings.getString("Rename"));
        deleteButton.setText(SkinStrings.getString("Delete"));

        // loadItems assigns the items field and returns that same list, so the fragment and the
        // adapter are handed one list instance.
        adapter = new CustomRadioAdapter(getActivity());
        adapter.setItems(loadItems());

        historyList.setAdapter(adapter);
        updateMoreVisibility();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setListeners() {
        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The keyboard is hidden before leaving, so it does not stay open over the page
                // shown next.
                hideKeyboard(uriEditText);
                FragmentNavigator.popBackStack(getActivity());
            }

        });

        moreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag flips here; the label, item flags and layouts are updated when
                // messageHandler handles the More_Edit message.
                editMode = !editMode;

                Message msg = Message.obtain();
                Bundle b = new Bundle();
                b.putString("Key", "More_Edit");
                msg.setData(b);
                messageHandler.sendMessage(msg);
            }
        });

        uriEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke rechecks the URL, so the play button is enabled only while the
                // box holds a valid URL outside edit mode.
                updatePlayEnabled();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        adapter.setOnItemClickListener(new CustomRadioAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // In edit mode a tap toggles the item's check through messageHandler; otherwise
                // the item's link is copied to the box and played right away.
                if (editMode) {
                    Message msg = Message.obtain();
                    Bundle b = new Bundle();
                    b.putString("Key", "Item_Edit");
                    b.putInt("Curr_Index", position);
                    msg.setData(b);
                    messageHandler.sendMessage(msg);
                } else {
                    uriEditText.setText(items.get(position).link);
                    playItem(items.get(position));
                }
            }
        });

        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // In edit mode this button is labelled Delete by updateButtons and removes the
                // checked items instead of playing.
                if (editMode) {
                    deleteChecked();
                } else {
                    String url = uriEditText.getText().toString();
                    if (!StringUtils2.isValidUrl(url)) {
                        WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString("Invalid URL"));
                        return;
                    }

                    TuneCustomRadioItem item = new TuneCustomRadioItem();
                    item.link = url;
                    item.bEdit = false;
                    item.bChecked = false;
                    // A valid URL is played at once; the dialog then only offers to bookmark it,
                    // so cancelling it or giving an empty or taken name still leaves it playing.
                    playItem(item);
                    showAddDialog(item);
                    return;
                }
            }
        });

        renameButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                renameSelected();
            }
        });

        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteChecked();
            }
        });
    }

    /**
     * Sends the item's link to the selected device with requestStatusWithArg; both callbacks only
     * defer to EmptyResultCallback. onPlayRequested is called as soon as the request is sent,
     * without waiting for either callback. A null item does nothing.
     */
    private void playItem(TuneCustomRadioItem item) {
        if (item == null)
            return;
        DeviceCommands.requestStatusWithArg(WAApplication.instance.selectedDevice, item.link, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object response) {
                super.onSuccess(response);
            }

            @Override
            public void onFailure(Exception error) {
                super.onFailure(error);
            }
        });
        onPlayRequested();
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space in the title bar when there are no
     * bookmarks, so edit mode cannot be entered on an empty list.
     */
    private void updateMoreVisibility() {
        if (items == null || items.size() == 0)
            moreButton.setVisibility(View.INVISIBLE);
        else
            moreButton.setVisibility(View.VISIBLE);
    }

    /**
     * Offers to bookmark an item that is already playing. A name is rejected with a toast when it
     * is empty or already used by a bookmark, and only a name that passes both checks stores the
     * item.
     */
    private void showAddDialog(final TuneCustomRadioItem item) {
        if (item == null)
            return;

        showInputDialog(SkinStrings.getString("Playing your music\nDo you want to bookmark it?"), item, new CustomInputDialog.InputListener() {

            @Override
            public void onConfirm(String text) {
                if (StringUtils2.isEmpty(text)) {
                    WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString("The name cannot be empty"));
                    return;
                }
                if (hasName(text)) {
                    WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString("The name already exists"));
                    return;
                }
                item.name = text;
                // The item, already playing, is appended and saved. The "Rename_Edit" message is
                // reused only to refresh the list and the more-button visibility.
                items.add(item);
                saveItems(items);
                // The box is cleared after saving, which also disables the play button through the
                // text watcher.
                uriEditText.setText("");
                Message msg = Message.obtain();
                Bundle b = new Bundle();
                b.putString("Key", "Rename_Edit");
                msg.setData(b);
                messageHandler.sendMessage(msg);
            }

            @Override
            public void onCancel() {
            }
        });

    }

    /**
     * Renames only when findCheckedIndex finds exactly one checked item in edit mode; with none or
     * several checked it returns -1 and nothing happens.
     */
    private void renameSelected() {
        int index = findCheckedIndex();
        if (index < 0)
            return;

        final TuneCustomRadioItem item = items.get(index);

        showInputDialog(SkinStrings.getString("Rename"), item, new CustomInputDialog.InputListener() {

            @Override
            public void onConfirm(String text) {
                if (StringUtils2.isEmpty(text)) {
                    WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString("The name cannot be empty"));
                    return;
                }
                // The new name must differ from every stored name, the renamed item's own current
                // name included.
                if (hasName(text)) {
                    WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString("The name already exists"));
                    return;
                }
                item.name = text;
                // items.set writes back the same object that was changed, so the name is already
                // updated in the list before the call.
                items.set(index, item);
                saveItems(items);
                Message msg = Message.obtain();
                Bundle b = new Bundle();
                b.putString("Key", "Rename_Edit");
                msg.setData(b);
                messageHandler.sendMessage(msg);
            }

            @Override
            public void onCancel() {
            }
        });

    }

    /**
     * Compares names with equals, so matching is exact and case-sensitive; every stored item must
     * have a non-null name or this throws.
     */
    private boolean hasName(String name) {
        if (items == null || items.size() == 0)
            return false;
        for (int i = 0, nsize = items.size(); i < nsize; i++) {
            TuneCustomRadioItem item = items.get(i);
            if (item.name.equals(name))
                return true;
        }
        return false;
    }

    /**
     * Builds and shows the name dialog, with the item's link as its message and localized Cancel
     * and Done labels. The listener receives the typed text on confirm. Touches outside the dialog
     * do not close it, so the user must pick Cancel or Done.
     */
    private void showInputDialog(String message, TuneCustomRadioItem item, CustomInputDialog.InputListener listener) {
        if (item == null)
            return;

        final CustomInputDialog dlg = new CustomInputDialog(getActivity(), R.style.CustomDialog);

        dlg.show();
        dlg.setTitleText(message);
        dlg.setMessage(item.link);
        dlg.setMessageColor(Color.parseColor("#b0efdc"));
        dlg.setCancelText(SkinStrings.getString("devicelist_Cancel"));
        dlg.setCancelTextColor(ThemeColors.cancelTextColor);
        dlg.setConfirmText(SkinStrings.getString("devicelist_Done"));
        dlg.setConfirmTextColor(ThemeColors.confirmTextColor);
        dlg.setListener(listener);
        dlg.setCanceledOnTouchOutside(false);
    }

    /**
     * Rename and delete share one tinted drawable instance; the play button gets its own look from
     * updatePlayEnabled, which depends on the URL and the mode.
     */
    @Override
    public void applyTheme() {
        Drawable drawMore = WAApplication.appResources.getDrawable(R.drawable.btn_background);
        drawMore = SkinStrings.wrapDrawable(drawMore);

        updatePlayEnabled();
        Drawable draw = SkinStrings.tintDrawable(drawMore, SkinStrings.createColorStateList(ThemeColors.buttonPrimaryColor, ThemeColors.buttonSecondaryColor));
        if (draw != null) {
            renameButton.setBackground(draw);
            renameButton.setTextColor(ThemeColors.buttonTextColor);
            deleteButton.setBackground(draw);
            deleteButton.setTextColor(ThemeColors.buttonTextColor);
        }
    }

    /**
     * Clears bEdit and bChecked on every loaded item, so no item starts checked or editable from
     * earlier use. A null result from the store becomes an empty list, so the rest of the fragment
     * never sees a null list after this runs.
     */
    private List<TuneCustomRadioItem> loadItems() {
        items = CustomRadioStore.getInstance().getItems();
        if (items == null) {
            items = new ArrayList<TuneCustomRadioItem>();
        }
        for (int i = 0, nsize = items.size(); i < nsize; i++) {
            TuneCustomRadioItem item = items.get(i);
            item.bEdit = false;
            item.bChecked = false;
            items.set(i, item);
        }

        return items;
    }

    /**
     * Returns the index of the single checked editable item, or -1. For example, with items A, B
     * and C and only B checked it returns 1; with A and C checked countChecked gives 2 and it
     * returns -1.
     */
    private int findCheckedIndex() {
        if (items == null || items.size() == 0)
            return -1;
        int checkCount = countChecked();
        if (checkCount > 1)
            return -1;
        for (int i = 0, nsize = items.size(); i < nsize; i++) {
            TuneCustomRadioItem item = items.get(i);
            if (item.bEdit && item.bChecked) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Removes every checked item with the iterator, so the list can change while it is being
     * walked. Saving and the list refresh happen later, in the Remove_Click branch of
     * messageHandler.
     */
    private void deleteChecked() {
        if (items == null || items.size() == 0)
            return;
        for (Iterator<TuneCustomRadioItem> iterator = items.iterator(); iterator.hasNext(); ) {
            TuneCustomRadioItem item = iterator.next();
            if (item.bChecked)
                iterator.remove();
        }
        Message msg = Message.obtain();
        Bundle b = new Bundle();
        b.putString("Key", "Remove_Click");
        msg.setData(b);
        messageHandler.sendMessage(msg);
    }

    private void saveItems(List<TuneCustomRadioItem> list) {
        CustomRadioStore.getInstance().saveItems(list);
    }

    /**
     * An item counts only when it is both editable and checked, so flags left over outside edit
     * mode are not counted.
     */
    private int countChecked() {
        if (items == null || items.size() == 0)
            return 0;
        int count = 0;
        for (int i = 0, nsize = items.size(); i < nsize; i++) {
            TuneCustomRadioItem item = items.get(i);
            if (item.bEdit) {
                if (item.bChecked) {
                    count += 1;
                }
            }
        }
        return count;
    }

    /**
     * Every switch of editMode clears all checks, so an item checked in one edit session is never
     * still checked in the next.
     */
    private void updateItemStates() {
        if (items == null || items.size() == 0)
            return;
        for (int i = 0, nsize = items.size(); i < nsize; i++) {
            TuneCustomRadioItem item = items.get(i);
            if (editMode) {
                item.bEdit = true;
                item.bChecked = false;
            } else {
                item.bEdit = false;
                item.bChecked = false;
            }
        }
    }

    /**
     * With editMode on and zero or one item checked, the rename and delete row is shown. Two or
     * more checked switches back to the main row, where the play button reads Delete, because
     * rename works on a single item. For example, checking a second item hides the rename and
     * delete row and shows the main row.
     */
    private void updateEditLayout(int checkCount) {
        if (editMode) {
            if (checkCount == 0 || checkCount == 1) {
                mainLayout.setVisibility(View.GONE);
                editLayout.setVisibility(View.VISIBLE);
            } else if (checkCount >= 2) {
                updateButtons();
                editLayout.setVisibility(View.GONE);
                mainLayout.setVisibility(View.VISIBLE);
            }
        } else {
            updateButtons();
            editLayout.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The play button takes the Delete label in edit mode and Play otherwise, and its enabled
     * state is updated to match.
     */
    private void updateButtons() {
        if (editMode)
            playButton.setText(SkinStrings.getString("Delete"));
        else
            playButton.setText(SkinStrings.getString("Play"));
        updatePlayEnabled();
    }

    /**
     * The button is disabled only outside edit mode while the box holds no valid URL. For example,
     * typing "abc" in normal mode sets bLinkEmpty to true, so the button is disabled and gets the
     * secondary-color drawable. In edit mode it is always enabled, so Delete works.
     */
    private void updatePlayEnabled() {
        boolean bLinkEmpty = !editMode && !StringUtils2.isValidUrl(uriEditText.getText().toString());
        playButton.setEnabled(!bLinkEmpty);
        if (!bLinkEmpty) {
            Drawable drawable = WAApplication.appResources.getDrawable(R.drawable.btn_background);
            drawable = SkinStrings.wrapDrawable(drawable);

            drawable = SkinStrings.tintDrawable(drawable, SkinStrings.createColorStateList(ThemeColors.buttonPrimaryColor, ThemeColors.buttonSecondaryColor));
            if (drawable != null) {
                playButton.setBackground(drawable);
                playButton.setTextColor(ThemeColors.buttonTextColor);
            }
        } else {
            Drawable draw = SkinStrings.getTintedDrawable("global_button_001_default_an", ThemeColors.buttonSecondaryColor);
            if (draw != null) {
                playButton.setBackground(draw);
            }
        }
    }

    private void hideKeyboard(View view) {
        view.clearFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when the input method manager exists and is active.
        if (imm != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    LinearLayout mainLayout;
    LinearLayout editLayout;
    Button playButton;
    Button renameButton;
    Button deleteButton;
    ListView historyList;
    EditText uriEditText;

    /**
     * True while the list is in edit mode; item taps then check items and the play button deletes.
     */
    boolean editMode = false;

    CustomRadioAdapter adapter;

    // UI updates are dispatched here, selected by the "Key" entry of the message data
    Handler messageHandler = new Handler() {

        // The Key entry in the message data picks the branch; any other key does nothing.
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            Bundle b = msg.getData();

            String key = b.getString("Key");

            if (key == "More_Edit") {
                // Entering edit mode makes every item editable and unchecked, so the count is 0
                // and the rename and delete row appears. Leaving passes 0 to updateEditLayout with
                // editMode off, which shows the main row and relabels the play button Play.
                if (editMode) {
                    moreButton.setText(SkinStrings.getString("Done"));

                    updateItemStates();
                    int checkCount = countChecked();
                    updateEditLayout(checkCount);

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    moreButton.setText(SkinStrings.getString("Edit"));
                    updateItemStates();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    updateEditLayout(0);
                }
            } else if (key == "Item_Edit") {
                // Curr_Index is the tapped row's position from the adapter's click listener.
                int i = b.getInt("Curr_Index");
                if (items == null || items.size() == 0)
                    return;
                TuneCustomRadioItem item = items.get(i);
                item.bChecked = !item.bChecked;
                items.set(i, item);

                // A checked item's link is shown in the box; unchecking it clears the box.
                if (item.bChecked) {
                    uriEditText.setText(item.link);
                } else {
                    uriEditText.setText("");
                }

                int checkCount = countChecked();
                updateEditLayout(checkCount);
                // The adapter is handed the list again before notifyDataSetChanged, so it redraws
                // from the list the fragment just changed.
                updateMoreVisibility();
                if (adapter != null) {
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                }
            } else if (key == "Rename_Edit") {
                // Nothing is saved here; the callers save before posting this key, and this branch
                // only refreshes the list and the edit button.
                updateMoreVisibility();
                if (adapter != null) {
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                }
            } else if (key == "Remove_Click") {
                // Deletion is saved here rather than in deleteChecked, and the edit button is
                // hidden if the list is now empty.
                saveItems(items);
                updateMoreVisibility();
                if (adapter != null) {
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                }
            }

        }

    };

}
