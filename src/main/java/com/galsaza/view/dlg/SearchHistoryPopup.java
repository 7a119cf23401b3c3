/*
 * Shows a full-width popup with a search box and the stored search history for one search type,
 * read from and written to SearchHistoryDao. Submitting a query, or tapping a history entry,
 * records it, closes the popup and passes the entry to the OnHistoryItemListener. The handler can
 * swap the list for suggestions parsed from JSON (message 1) and back to stored history (message
 * 2), and dismiss always reloads the stored history. A clear-all footer is shown only while the
 * history list has entries, and footerShown records whether it is attached so it is never added
 * twice.
 */
package com.galsaza.view.dlg;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.skin.SkinViews;
import com.galsaza.action.SearchHistoryDao;
import com.galsaza.action.skin.SkinInstaller;
import com.galsaza.adapter.HistoryAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.MediaInfo2;
import com.galsaza.qasplayer.R;
import com.galsaza.utils.StringValidator;
import com.galsaza.view.custom_view.SearchView;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchHistoryPopup extends PopupWindow implements Observer {

    private View contentView = null;

    private ListView historyList = null;
    private Button backButton = null;
    private SearchView searchView;
    TextView clearFooter;
    /**
     * Tracks whether clearFooter is attached to historyList; every add and remove of the footer
     * updates it.
     */
    private boolean footerShown = false;

    private Resources resources = null;

    /**
     * Set through setItemListener; while it is null, choosing an item only closes the popup.
     */
    OnHistoryItemListener itemListener;

    /**
     * Selects the history bucket in the database, the footer text, and whether suggestion messages
     * are accepted.
     */
    private String searchType = null;
    private HistoryAdapter historyAdapter = null;
    SearchHistoryDao historyDb = new SearchHistoryDao();

    public SearchHistoryPopup(Context context, String searchType) {
        super(context);

        setSearchType(searchType);
        // context and searchType are set before initViews, which uses both to build the footer and
        // load the history.
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.frag_menu_search_history, null);
        setContentView(contentView);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);

        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0));

        setAnimationStyle(R.style.dlg_favorite_anim_style);

        initViews();

        initListeners();

        refreshTheme();
    }

    public String getSearchType() {
        return searchType;
    }

    private void setSearchType(String searchType) {
        this.searchType = searchType;
    }

    public void initViews() {
        resources = WAApplication.instance.getResources();

        historyList = (ListView) contentView.findViewById(R.id.listhistory);

        backButton = (Button) contentView.findViewById(R.id.vback);

        searchView = (SearchView) contentView.findViewById(R.id.vsearch_view);
        searchView.setParentContext(this);

        backButton.setBackgroundResource(0);
        backButton.setBackgroundResource(R.drawable.select_icon_menu_back);
        searchView.setVisibility(View.VISIBLE);

        clearFooter = new TextView(context);

        // The known radio search types use their own string keys; any other type gets the generic
        // search text through SkinViews.
        if ("tunein_search".equals(searchType)) {
            clearFooter.setText(SkinStrings.getString("tunein_Remove_all_history"));
        } else if ("qingting_search".equals(searchType)) {
            clearFooter.setText(SkinStrings.getString("qingtingfm_Remove_all_history"));
        } else if ("xmly_search".equals(searchType)) {
            clearFooter.setText(SkinStrings.getString("qingtingfm_Remove_all_history"));
        } else {
            SkinViews.setText(clearFooter, SkinStrings.getString("search_Remove_all_history"), 0);
        }

        clearFooter.setPadding(15, 15, 15, 15);
        clearFooter.setHeight((int) resources.getDimension(R.dimen.width_50));
        clearFooter.setGravity(Gravity.CENTER);
        clearFooter.setTextColor(ThemeColors.textColor);
        clearFooter.setBackgroundResource(R.drawable.select_playing_item_bg);
        clearFooter.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.font_18));

        // The third adapter argument is false for stored history and true for the suggestion lists
        // built in the handler.
        List<MediaInfo2> list = historyDb.getSearchHistory(getSearchType());
        historyAdapter = new HistoryAdapter(context, list, false);
        historyList.setAdapter(historyAdapter);

        // The clear-all footer is added only when there is history to clear.
        if (list.size() > 0) {
            historyList.addFooterView(clearFooter);
            footerShown = true;
        }

        if (list.size() == 0 && footerShown) {
            historyList.removeFooterView(clearFooter);
            footerShown = false;
        }
    }

    public void initListeners() {
        // Per-item delete removes the entry from the database and from the adapter's own list, and
        // drops the footer when the last entry goes. This listener belongs to the adapter built in
        // initViews; message 2 attaches an equal one to the adapter it creates.
        historyAdapter.setListener(new HistoryAdapter.OnHistoryClickListener() {
            @Override
            public void onItemClick(int position, List<MediaInfo2> items) {
                MediaInfo2 item = items.get(position);

                historyDb.remove(item);

                items.remove(position);
                historyAdapter.notifyDataSetChanged();

                if (historyAdapter.getItems().size() == 0) {
                    historyList.removeFooterView(clearFooter);
                    footerShown = false;
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                searchView.hideSoftKeyboard();
                dismiss();
            }
        });

        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The footer is the only row that is not a history item; tapping it empties this
                // type's database bucket and the shown list.
                if (view == clearFooter) {
                    historyDb.clearSearchHistory(getSearchType());
                    historyAdapter.getItems().clear();
                    historyAdapter.notifyDataSetChanged();
                    historyList.removeFooterView(clearFooter);
                    footerShown = false;
                } else {
                    // historyList has no header, so position indexes the adapter's items directly.
                    MediaInfo2 item;
                    // Suggestion rows are new to the history and get added; stored rows get their
                    // time stamp refreshed so they count as the latest search.
                    if (historyAdapter.isDeletable()) {
                        item = historyAdapter.getItems().get(position);
                        historyDb.add(item);
                    } else {
                        item = historyAdapter.getItems().get(position);
                        item.duration = System.currentTimeMillis();
                        item.url = getSearchType();
                        historyDb.updateDate(item);
                    }

                    // The box shows the chosen text before onItemChosen closes the popup.
                    searchView.setInputText(item.title);
                    searchView.hideSoftKeyboard();
                    onItemChosen(item);
                }
            }
        });

        searchView.setSearchListener(new SearchView.OnSearchListener() {

            @Override
            public void onSearch(String searchInput) {

                // Blank or whitespace-only input, and input that fails the length check, show a
                // toast and keep the popup open.
                if (searchInput == null || searchInput.trim().length() == 0) {
                    ToastUtil.showToast(SkinStrings.getString("search_Please_enter_a_key"));
                    return;
                } else if (!StringValidator.isLengthValid(searchInput)) {
                    ToastUtil.showToast(SkinStrings.getString("mymusic_The_length_of_name_is_too_long"));
                    return;
                }

                searchView.hideSoftKeyboard();

                // save to history database
                MediaInfo2 item = new MediaInfo2();
                // The entry is stored trimmed, stamped with the current time and tagged with the
                // search type, the same way as entries built elsewhere in this class.
                item.title = searchInput.trim();
                item.duration = System.currentTimeMillis();
                item.url = getSearchType();
                historyDb.add(item);

                // A new query goes through the same close-and-notify path as a tapped history
                // entry.
                onItemChosen(item);
            }
        });

        searchView.setCancelListener(new SearchView.OnCancelListener() {
            @Override
            public void onCancel() {
                searchView.hideSoftKeyboard();
                dismiss();
            }
        });
    }

    public void refreshTheme() {
        applyTheme();
    }

    private void applyTheme() {
        RelativeLayout vheader = (RelativeLayout) contentView.findViewById(R.id.vheader);
        vheader.setBackgroundResource(R.drawable.icon_mymusic_top_bg);
        contentView.setBackgroundColor(ThemeColors.contentBgColor);
    }

    public String getInputText() {
        if (searchView == null)
            return "";

        return searchView.getInputText();
    }

    /**
     * Opens centred in the parent's window, shows the keyboard and clears any leftover input.
     */
    public void showAt(View parent) {
        showAtLocation(parent, Gravity.CENTER, 0, 0);
        searchView.showSoftKeyboard();
        searchView.setInputText("");
    }

    @Override
    public void dismiss() {
        // After any swap below, the current adapter's items are replaced with this list, so the
        // popup reopens showing stored history.
        List<MediaInfo2> list = historyDb.getSearchHistory(getSearchType());
        // A suggestion list is swapped back for the stored history, with its delete listener,
        // by message 2, handled at once while the popup still shows.
        if (historyAdapter.isDeletable())
            handler.dispatchMessage(handler.obtainMessage(2));
        historyAdapter.getItems().clear();
        historyAdapter.getItems().addAll(list);
        historyAdapter.notifyDataSetChanged();

        // The footer follows the refreshed list: it is removed when the list is empty, and added
        // once when entries exist and it is absent.
        if (list.size() == 0) {
            historyList.removeFooterView(clearFooter);
            footerShown = false;
        } else {
            if (!footerShown) {
                historyList.addFooterView(clearFooter);
                footerShown = true;
            }
        }

        super.dismiss();
    }

    /**
     * Closing before notifying means the listener runs after the list has been reset to stored
     * history.
     */
    private void onItemChosen(MediaInfo2 item) {
        dismiss();

        if (itemListener != null) {
            itemListener.onItemSelected(item);
        }
    }

    public void setItemListener(OnHistoryItemListener listener) {
        this.itemListener = listener;
    }

    public void setHint(String hint) {
        searchView.setEditTextHinterStr(hint);
    }

    public void setLastSearch(String lastSearch) {
        searchView.setLastSearchText(lastSearch);
    }

    Context context;

    /**
     * The handler is created on the thread that builds the popup, so messages run on that thread's
     * looper. Both cases do nothing unless the views and context exist and the popup is showing.
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (historyList == null || context == null)
                return;

            if (!SearchHistoryPopup.this.isShowing())
                return;

            switch (msg.what) {

                // msg.obj must be a JSON string holding a data array of strings; suggestions are
                // accepted only for the ttpod_search type.
                case 1:
                    //TTPOD_Search
                    if (!"ttpod_search".equals(getSearchType()))
                        return;

                    try {
                        // A malformed string or a missing data key throws JSONException, which is
                        // printed and leaves the list unchanged.
                        JSONObject js = new JSONObject((String) msg.obj);

                        JSONArray array = js.getJSONArray("data");

                        if (array == null)
                            return;

                        // Example: {"data":["rock","jazz"]} becomes two suggestion items titled
                        // rock and jazz, each stamped with the current time and tagged with the
                        // search type.
                        if (array.length() > 0) {
                            List<MediaInfo2> list = new ArrayList<MediaInfo2>();

                            for (int i = 0; i < array.length(); i++) {
                                MediaInfo2 item = new MediaInfo2();
                                item.title = array.getString(i);

                                // 利用duration 来保存保存时间, URL来保存类型
                                item.duration = System.currentTimeMillis();
                                item.url = getSearchType();
                                list.add(item);
                            }

                            // Suggestions get a new adapter with no delete listener, and the
                            // clear-all footer is removed because it applies only to stored
                            // history.
                            historyAdapter = new HistoryAdapter(context, list, true);
                            historyList.setAdapter(historyAdapter);
                            historyList.removeFooterView(clearFooter);
                            footerShown = false;
                        } else {
                            // An empty data array still replaces the list, so nothing is shown.
                            List<MediaInfo2> list = new ArrayList<MediaInfo2>();
                            historyAdapter = new HistoryAdapter(context, list, true);
                            historyList.setAdapter(historyAdapter);
                            historyList.removeFooterView(clearFooter);
                            footerShown = false;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Restores stored history in a new adapter, keeps the footer in step, and attaches
                // the delete listener again, since the old one belongs to the replaced adapter.
                case 2:
                    List<MediaInfo2> list = historyDb.getSearchHistory(getSearchType());

                    if (list == null)
                        return;

                    historyAdapter = new HistoryAdapter(context, list, false);
                    historyList.setAdapter(historyAdapter);
                    if (historyAdapter.getItems().size() == 0) {
                        historyList.removeFooterView(clearFooter);
                        footerShown = false;
                    } else {
                        if (!footerShown) {
                            historyList.addFooterView(clearFooter);
                            footerShown = true;
                        }
                    }

                    historyAdapter.setListener(new HistoryAdapter.OnHistoryClickListener() {
                        @Override
                        public void onItemClick(int position, List<MediaInfo2> items) {
                            MediaInfo2 item = items.get(position);

                            historyDb.remove(item);

                            items.remove(position);
                            historyAdapter.notifyDataSetChanged();

                            if (historyAdapter.getItems().size() == 0) {
                                historyList.removeFooterView(clearFooter);
                                footerShown = false;
                            }
                        }
                    });
                    break;
            }
        }

    };

    public interface OnHistoryItemListener {
        void onItemSelected(MediaInfo2 item);
    }

    /**
     * Only skin-change events reach onSkinChanged; other notifications are ignored.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof SkinInstaller.SkinChangeEvent) {
            onSkinChanged();
        }
    }

    public void onSkinChanged() {

    }

}
