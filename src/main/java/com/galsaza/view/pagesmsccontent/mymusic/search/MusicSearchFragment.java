/*
 * Runs an incremental search of the local music library for songs, artists and albums, each shown
 * as a preview of up to three items with a "More" link to the full list. Each accepted keystroke
 * schedules a chained run on the main-thread uiHandler. Songs, then artists, then albums are each
 * queried and filtered on a fresh background thread, and after the album step a fourth thread
 * fills in album art for the previews. Background steps hand UI work back through posted runnables
 * and through resultHandler, which counts the three category results and, once all have arrived,
 * decides whether the empty-result text appears. The songs, artists and albums lists are shared
 * between these threads and the click handlers, and the static sortKeyCache is shared by every
 * instance.
 */
package com.galsaza.view.pagesmsccontent.mymusic.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.galsaza.adapter.album.AlbumAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.cache.PinyinCache;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.qasplayer.R;
import com.galsaza.service.PlaybackService;
import com.galsaza.utils.HtmlStrings;
import com.galsaza.utils.StringUtils2;
import com.galsaza.utils.StringValidator;
import com.galsaza.utils.pinyin.PinyinComparator;
import com.galsaza.utils.pinyin.PinyinConverter;
import com.galsaza.view.custom_view.ClearEditText;
import com.galsaza.view.dlg.LocalMusicHintDialog;
import com.galsaza.view.dlg.ToastUtil;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.mymusic.AlbumArtUtils;
import com.galsaza.view.pagesmsccontent.mymusic.MyMusicBaseFragment;
import com.galsaza.view.pagesmsccontent.mymusic.sortcharacters.SortCharactersHelper;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Timer;
import java.util.TimerTask;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.util.SourceNames;

import org.lanvalia.mediaserver.MusicLibrary;
import org.lanvalia.mediaserver.MusicSplitPageItem;

public class MusicSearchFragment extends MyMusicBaseFragment {
    private ListView songListView;
    private AlbumAdapter songAdapter;
    private TextView songHeader;
    private TextView songMoreView;

    private ListView artistListView;
    private AlbumAdapter artistAdapter;
    private TextView artistHeader;
    private TextView artistMoreView;

    private ListView albumListView;
    private AlbumAdapter albumAdapter;
    private TextView albumHeader;
    private TextView albumMoreView;

    private Button moreButton = null;
    private TextView titleView = null;
    protected TextView emptyTextView = null;
    private Resources resources = null;
    private View headerView;
    private Button backButton;
    private Button btnBack;
    private Button searchButton;
    private TextView cancelView;
    private int unusedCount = 0;

    /**
     * Hold the filtered results of the latest search per category. Each search step replaces its
     * list with the filtered one, so the More screens and album-art loading read only matches, not
     * raw query results. They stay null until the first search of that category.
     */
    private List<AlbumInfo> songs = null;
    private List<AlbumInfo> artists = null;
    private List<AlbumInfo> albums = null;

    private TextView searchMsgView;
    private TextView searchMsgView2;
    private ImageView searchImage;
    private RelativeLayout searchToast;
    private RelativeLayout searchBox;
    private RelativeLayout searchContainer;
    private ViewGroup lineContent;

    private RelativeLayout resultLayout;
    private ClearEditText inputEditText;
    /**
     * Set by hideSearch before it blanks the input, so the cleared text neither raises a toast nor
     * starts a search.
     */
    private boolean suppressTextWatch;

    /**
     * True while that category's step is running; the text watcher drops any keystroke that
     * arrives while one of them is set. Songs and artists clear their flag in a runnable posted to
     * the main thread, while albums clear theirs directly on the background thread.
     */
    private boolean songSearching;
    private boolean artistSearching;
    private boolean albumSearching;

    /**
     * When true, goBack asks the pager activity to show its left page instead of popping the
     * fragment back stack.
     */
    private boolean fromMusicPager;
    /**
     * When true, onShow opens the search input at once, and Cancel leaves the screen instead of
     * only closing the input.
     */
    private boolean searchOpened;

    private SortCharactersHelper sortCharactersHelper;
    /**
     * Maps a raw title, artist or album string to its pinyin form for sorting. It is static and
     * synchronized because every instance and the background search threads read and write it;
     * this class only adds entries, it never removes them.
     */
    public static final Map<String, String> sortKeyCache =
            Collections.synchronizedMap(new HashMap<String, String>());

    public void setFromMusicPager(boolean fromMusicPager) {
        this.fromMusicPager = fromMusicPager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper whose getSortKey supplies the key that sortAndTagLetters derives each item's
        // letter tag from.
        sortCharactersHelper = SortCharactersHelper.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept in rootView across view re-creation, so a returning fragment
        // reuses it, while views and listeners are still looked up and attached again on every
        // call.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.frag_new_normal_local_music_search, null);
        initViews();
        initListeners();
        // Runs after initViews, so the theme colours and two-line hint text set by applyTheme
        // replace the plain hint written there.
        onShow();
        return rootView;
    }

    private MusicSplitPageItem songPageItem;
    private MusicSplitPageItem artistPageItem;
    private MusicSplitPageItem albumPageItem;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // One paging descriptor per query, each starting at page 1; songs take
        // MusicLibrary.getPageSize() where artists and albums take 50.
        songPageItem = new MusicSplitPageItem(true, MusicLibrary.getPageSize(), 1,
                2);
        artistPageItem = new MusicSplitPageItem(true, 50, 1,
                0);
        albumPageItem = new MusicSplitPageItem(true, 50, 1,
                1);
    }

    @Override
    public void initViews() {
        resources = WAApplication.instance.getResources();
        // Three separate adapters, one per result list; each gets its mode and click listeners
        // only when its search step runs.
        songAdapter = new AlbumAdapter(getActivity());
        artistAdapter = new AlbumAdapter(getActivity());
        albumAdapter = new AlbumAdapter(getActivity());
        headerView = rootView.findViewById(R.id.vheader);
        backButton = (Button) rootView.findViewById(R.id.vback);
        resultLayout = (RelativeLayout) rootView.findViewById(R.id.relayout1);
        searchButton = (Button) rootView.findViewById(R.id.vearch_btn);

        titleView = (TextView) rootView.findViewById(R.id.vtitle);

        moreButton = (Button) rootView.findViewById(R.id.vmore);
        // INVISIBLE rather than GONE keeps the button's space in the header layout while hiding
        // it.
        moreButton.setVisibility(View.INVISIBLE);

        initPageView(rootView);
        searchToast = (RelativeLayout) rootView.findViewById(R.id.vsearch_Toast);
        searchMsgView = (TextView) rootView.findViewById(R.id.vsearch_msg);
        searchMsgView2 = (TextView) rootView.findViewById(R.id.vsearch_msg_2);
        searchImage = (ImageView) rootView.findViewById(R.id.vsearch_img);

        emptyTextView = (TextView) rootView.findViewById(R.id.emtpy_textview);

        songHeader = (TextView) rootView.findViewById(R.id.search_song_header);
        artistHeader = (TextView) rootView.findViewById(R.id.search_artist_header);
        albumHeader = (TextView) rootView.findViewById(R.id.search_album_header);

        songMoreView = (TextView) rootView.findViewById(R.id.tv_song_more);
        artistMoreView = (TextView) rootView.findViewById(R.id.tv_artist_more);
        albumMoreView = (TextView) rootView.findViewById(R.id.tv_album_more);


        final String hintText = SkinStrings.getString("search_Find_your_favorite_music");

        lineContent = (ViewGroup) rootView.findViewById(R.id.line_content);

        songListView = (ListView) rootView.findViewById(R.id.list_view_song);
        artistListView = (ListView) rootView.findViewById(R.id.list_view_artist);
        albumListView = (ListView) rootView.findViewById(R.id.list_view_album);

        // A two-line hint with the second line in grey; applyTheme overwrites this text when
        // onShow runs right after.
        searchMsgView.setText(Html.fromHtml(String.format("%s <br> %s",
                hintText, "<font color=#999999>"
                        + SkinStrings.getString("search_Search_for_songs__artists_and_albums") + "</font>")));
        // The hint panel starts visible; showSearch hides it and hideSearch shows it again.
        searchToast.setVisibility(View.VISIBLE);

        searchBox = (RelativeLayout) rootView.findViewById(R.id.vsearch_box);

        titleView.setText(SkinStrings.getString("search_Search"));
        // The empty-result text is set up here but stays hidden until updateMoreVisibility finds
        // all three categories empty.
        setEmptyText(rootView, SkinStrings.getString("search_No_search_result"));
        setEmptyVisible(false);

        searchButton.setText(SkinStrings.getString("search_Search"));

        songHeader.setText(SkinStrings.getString("search_Song"));
        artistHeader.setText(SkinStrings.getString("search_Artist"));
        albumHeader.setText(SkinStrings.getString("search_Album"));

        songMoreView.setText(SkinStrings.getString("search_More") + " >");
        artistMoreView.setText(SkinStrings.getString("search_More") + " >");
        albumMoreView.setText(SkinStrings.getString("search_More") + " >");

        initSearchViews();

    }

    private void initSearchViews() {
        searchContainer = (RelativeLayout) rootView.findViewById(R.id.rl_search_container);
        btnBack = (Button) rootView.findViewById(R.id.btn_back);
        cancelView = (TextView) rootView.findViewById(R.id.tv_cancel);
        inputEditText = (ClearEditText) rootView.findViewById(R.id.et_input);

        backButton.setBackgroundResource(R.drawable.select_icon_menu_back);

        // The editor is always VISIBLE itself; whether the user sees it depends on
        // searchContainer, toggled by showSearch, hideSearch and the inner back button.
        inputEditText.setVisibility(View.VISIBLE);
        inputEditText.setHint(SkinStrings.getString("search_Search"));

        cancelView.setText(SkinStrings.getString("setting_Cancel"));
    }

    @Override
    public void initListeners() {
        backButton.setOnClickListener(this::onBackClick);
        cancelView.setOnClickListener(this::onCancelClick);
        searchBox.setOnClickListener(this::onSearchBoxClick);
        songMoreView.setOnClickListener(this::onSongMoreClick);
        artistMoreView.setOnClickListener(this::onArtistMoreClick);
        albumMoreView.setOnClickListener(this::onAlbumMoreClick);
        btnBack.setOnClickListener(this::onBtnBackClick);

        inputEditText.setOnEditorActionListener(this::onEditorAction);

        // Starts a search on a text change that passes the checks below; beforeTextChanged and
        // afterTextChanged are left empty.
        inputEditText.addTextChangedListener( new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Only hideSearch sets this flag, and only showSearch clears it.
                if( suppressTextWatch ){
                    return;
                }

                String keyword = s.toString();
                // Blank or whitespace-only input, including deleting the last character, shows a
                // toast and starts nothing, so the previous results stay on screen.
                if (keyword == null || keyword.trim().length() == 0) {
                    ToastUtil.showToast(SkinStrings.getString("search_Please_enter_a_key"));
                    return;
                }

                // Over-long input, as judged by StringValidator, is rejected with a toast before
                // any query runs.
                if (!StringValidator.isLengthValid(keyword)) {
                    ToastUtil.showToast(SkinStrings.getString("mymusic_The_length_of_name_is_too_long"));
                    return;
                }

                // A keystroke arriving while a step of the running chain is marked busy is
                // dropped, not queued; later steps of that chain still read the editor text when
                // they filter, so they may see the newer text.
                if(songSearching || artistSearching || albumSearching){
                    return;
                }

                searchDelayed();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void onBackClick(View view) {
        goBack();
    }

    /**
     * With searchOpened set, Cancel leaves the screen through goBack; otherwise it calls
     * hideSearch, which clears text and results and restores the hint panel.
     */
    private void onCancelClick(View view) {
        if( searchOpened ){
            goBack();
        }else{
            hideSearch();
        }
    }

    private void onSearchBoxClick(View view) {
        showSearch();
    }

    /**
     * Opens the full song list in SearchResultFragment with category 0; the artist and album
     * handlers pass 1 and 2. The list given is the whole filtered result, not the three-item
     * preview.
     */
    private void onSongMoreClick(View view) {
        hideKeyboard();

        SearchResultFragment fragResult = new SearchResultFragment();
        //添加，或者是往某个容器里替换对应的fragment
        fragResult.setCategory(0);
        //数据直接传递过去
        fragResult.setAlbumList(songs);
        FragmentNavigator.addFragment(getActivity(), R.id.vfrag,
                fragResult, true);
        FragmentNavigator.placeholderAttach(getActivity(), this);
    }

    private void onArtistMoreClick(View view) {
        hideKeyboard();

        SearchResultFragment fragResult = new SearchResultFragment();
        //添加，或者是往某个容器里替换对应的fragment
        fragResult.setCategory(1);
        //数据直接传递过去
        fragResult.setAlbumList(artists);

        FragmentNavigator.addFragment(getActivity(), R.id.vfrag,
                fragResult, true);
        FragmentNavigator.placeholderAttach(getActivity(), this);
    }

    private void onAlbumMoreClick(View view) {
        hideKeyboard();

        SearchResultFragment fragResult = new SearchResultFragment();
        //添加，或者是往某个容器里替换对应的fragment
        fragResult.setCategory(2);
        //数据直接传递过去
        fragResult.setAlbumList(albums);

        FragmentNavigator.addFragment(getActivity(), R.id.vfrag,
                fragResult, true);
        FragmentNavigator.placeholderAttach(getActivity(), this);
    }

    /**
     * Only hides the search container; unlike hideSearch it leaves the text, the results and the
     * hint panel as they are.
     */
    private void onBtnBackClick(View view) {
        searchContainer.setVisibility(View.GONE);
    }

    /**
     * Returning false leaves the action unconsumed, so the editor's own handling still runs after
     * the keyboard is hidden.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        //搜索
        if( actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_ACTION_NEXT
                || actionId == EditorInfo.IME_ACTION_SEND) {
            hideKeyboard();
        }
        return false;
    }

    /**
     * Read by onShow and onCancelClick.
     */
    public void setSearchOpened(boolean searchOpened) {
        this.searchOpened = searchOpened;
    }

    /**
     * 显示Search状态，包括编辑框获得焦点，键盘显示等
     */
    private void showSearch() {
        // Re-enables the text watcher that hideSearch suppressed.
        suppressTextWatch = false;
        searchContainer.setVisibility(View.VISIBLE);
        lineContent.setVisibility(View.VISIBLE);
        searchToast.setVisibility(View.GONE);
        resultLayout.setVisibility(View.GONE);
        setEmptyLayoutVisible(rootView, false);

        // The editor must be focusable and focused for the later showSoftInput call to target it.
        inputEditText.setFocusableInTouchMode(true);
        inputEditText.requestFocus();

        showKeyboardDelayed();
    }

    /**
     * 退出Search状态，清空输入和搜索结果，恢复默认提示界面
     */
    private void hideSearch() {
        suppressTextWatch = true;
        inputEditText.setText("");
        // Empties the result lists and detaches the adapters, so the result area is blank the next
        // time it is shown.
        clearResults();
        hideKeyboard();
        inputEditText.clearFocus();

        searchContainer.setVisibility(View.GONE);
        lineContent.setVisibility(View.GONE);
        searchToast.setVisibility(View.VISIBLE);
        resultLayout.setVisibility(View.VISIBLE);
        setEmptyLayoutVisible(rootView, false);
    }

    /**
     * Dismisses the keyboard first, then either switches the pager activity to its left page or
     * pops the fragment stack; if fromMusicPager is set but the host is another activity, nothing
     * else happens.
     */
    protected void goBack() {
        hideKeyboard();
        if( fromMusicPager ){
            if( getActivity() instanceof MusicContentPagersActivity ){
                ((MusicContentPagersActivity)getActivity()).showLeftPage(true);
            }
        }else{
            FragmentNavigator.popBackStack(getActivity());
        }
    }

    /**
     * Shows the keyboard 300 ms later from a Timer thread, after showSearch has made the input
     * visible and focused; each call creates its own Timer. The flag 2 is
     * InputMethodManager.SHOW_FORCED.
     */
    private void showKeyboardDelayed() {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) inputEditText.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(inputEditText, 2);
            }
        }, 300);
    }

    /**
     * Uses the decor view's window token, so it works whichever view holds focus; it needs an
     * attached fragment, since getActivity() is dereferenced.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * Clears the shared result lists in place and, for each list view, hides its rl_..._more row
     * and removes its adapter. Any exception is printed and swallowed, so a partly cleared state
     * can remain.
     */
    private void clearResults() {
        try {
            if (songs != null) {
                songs.clear();
            }

            if (artists != null) {
                artists.clear();
            }

            if (albums != null) {
                albums.clear();
            }

            if (songListView != null) {
                rootView.findViewById(R.id.rl_song_more).setVisibility(View.GONE);
                songListView.setAdapter(null);
            }

            if (artistListView != null) {
                rootView.findViewById(R.id.rl_artist_more).setVisibility(View.GONE);
                artistListView.setAdapter(null);
            }

            if (albumListView != null) {
                rootView.findViewById(R.id.rl_album_more).setVisibility(View.GONE);
                albumListView.setAdapter(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onShow() {
        applyTheme();

        if( searchOpened ){
            showSearch();
        }
    }

    /**
     * Reads ThemeColors on each call, so calling it again recolours the headers, More links, hint
     * text and search icon with the current values.
     */
    public void applyTheme() {
        songHeader.setTextColor(ThemeColors.headerColor);
        artistHeader.setTextColor(ThemeColors.headerColor);
        albumHeader.setTextColor(ThemeColors.headerColor);

        songMoreView.setTextColor(ThemeColors.headerColor);
        artistMoreView.setTextColor(ThemeColors.headerColor);
        albumMoreView.setTextColor(ThemeColors.headerColor);

        // The font tags given to Html.fromHtml need the colours as hex strings, which
        // HtmlStrings.toHexColor supplies.
        String hintC = HtmlStrings.toHexColor(ThemeColors.hintColor);
        String accentC = HtmlStrings.toHexColor(ThemeColors.accentColor);
        searchMsgView.setText(Html.fromHtml(
                "<font color=" + hintC + ">" + SkinStrings.getString("search_Find_your_favorite_music") + "</font>"
        ));
        searchMsgView2.setText(Html.fromHtml(
                "<font color=" + accentC + ">"
                        + SkinStrings.getString("search_Search_for_") + SkinStrings.getString("search_songs__artists_and_albums") + "</font>"
        ));

        int color = ThemeColors.accentColor;
        // The search icon is tinted with the accent colour; if the skin lookup or the tint returns
        // null, the layout's own image stays.
        Drawable drawable = SkinStrings.getDrawable(WAApplication.instance, 0, "icon_available_search_an");
        if (drawable != null) {
            drawable = SkinStrings.tintDrawable(WAApplication.instance, drawable, color);
            if (drawable != null) {
                searchImage.setImageDrawable(drawable);
            }
        }
    }

    /**
     * Main-looper dispatcher for the search chain. what 0, 1 and 2 each start a new thread for the
     * song, artist and album step, and 3 starts the album-art thread. Each step ends by sending
     * the next number, so the three category steps of one chain run one after another.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 搜索歌曲
                case 0:
                    // 启动线程搜索歌曲
                    final Thread thread = new Thread(MusicSearchFragment.this.songLoadTask);
                    thread.start();
                    break;
                // 搜索艺术家
                case 1:
                    // 启动线程搜索艺术家
                    final Thread thread1 = new Thread(MusicSearchFragment.this.artistLoadTask);
                    thread1.start();
                    break;
                // 搜索专辑
                case 2:
                    // 启动线程搜索专辑
                    final Thread thread2 = new Thread(MusicSearchFragment.this.albumLoadTask);
                    thread2.start();
                    break;
                // 获取搜索结果专辑信息
                case 3:
                    // 启动线程获取专辑封面信息
                    final Thread thread3 = new Thread(MusicSearchFragment.this.artUriTask);
                    thread3.start();
                    break;
            }
        }
    };
    /**
     * Created without a looper argument, so it is bound to the looper of the thread that
     * constructs the fragment. Background steps send View.GONE through it to hide resultLayout
     * from off that thread; msg.what carries the visibility value itself.
     */
    private Handler visibilityHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            resultLayout.setVisibility(msg.what);
        }
    };

    /**
     * Hides the body and results, then starts a new chain after 100 ms. Every accepted keystroke
     * restarts that delay, so only the last one in a quick burst starts a chain.
     */
    private void searchDelayed() {//延迟启动线程搜索歌曲、艺术家和专辑
        rootView.findViewById(R.id.vbody).setVisibility(View.GONE);
        resultLayout.setVisibility(View.GONE);

        if (null != uiHandler) {
            // Passing null clears every pending message and runnable on uiHandler, including
            // not-yet-run steps an earlier chain posted, such as its adapter updates or its
            // next-category message.
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler.postDelayed(() -> {
                runDelayedSearch();
            }, 100);
        }
    }

    /**
     * Counters for resultHandler: each is bumped when its category reports, and the empty-result
     * check runs once all three are above zero, after which all three are reset.
     */
    private int songReadyCount;

    private void runDelayedSearch() {//通过更新线程启动歌曲、艺术家、专辑搜索线程
        // A new query reads the albums from their first page.
        albumPageItem.page = 1;
        // Starts the chain with the song step; the artist and album steps follow from it.
        uiHandler.sendEmptyMessage(0);
    }

    //线程搜索歌曲
    private synchronized void searchSongs() {
        // Runs on a background thread started by uiHandler. Being synchronized on the fragment,
        // like searchArtists and searchAlbums, it never overlaps with either of them.
        songSearching = true;
        visibilityHandler.sendEmptyMessage(View.GONE);
        //启动歌曲搜索
        Collection<AlbumInfo> allSongs = MusicLibrary.queryMusic(songPageItem);
        // A non-null query result replaces the contents of songs in place, while a null one keeps
        // the previous list (or an empty one the first time). Sort keys are cached before sorting
        // so the comparator can use them.
        if (allSongs != null) {
            List<AlbumInfo> songsList = new ArrayList<AlbumInfo>();
            songsList.addAll(allSongs);
            if (songs == null) {
                songs = songsList;
            } else {
                songs.clear();
                songs.addAll(songsList);
            }
            cacheSortKeys(songPageItem, allSongs);
        } else if (songs == null) {
            songs = new ArrayList<AlbumInfo>();
        }

        //对搜索到的搜过进行按歌曲名称排排序并取前三个显示
        Comparator<AlbumInfo>comparator = songComparator();
        // The sort is skipped and the query order kept if songComparator returns null.
        if(comparator != null) {
            Collections.sort(songs, comparator);
        }

        List<AlbumInfo> filteredSongs = new ArrayList<AlbumInfo>();
        String key = inputEditText.getText().toString();
        // Keeps songs whose title contains the input, ignoring case; the text is read from the
        // editor now, on this thread, not when the keystroke arrived, and empty input matches
        // nothing. Example: "lo" matches "Hello" and "LOVE" but not "Blue".
        if (!TextUtils.isEmpty(key) && songs.size() > 0) {
            for (AlbumInfo album : songs) {
                if (!TextUtils.isEmpty(album.getTitle()) && album.getTitle().toLowerCase().indexOf(key.toLowerCase()) != -1) {
                    filteredSongs.add(album);
                }
            }
        }

        songAdapter.setMode(0);

        // Tags each match with its letter and makes the tagged list the new songs.
        List<AlbumInfo> list = sortAndTagLetters(filteredSongs);
        songs = list;
        // Adapter changes are posted to the main thread; with more than three matches the adapter
        // gets a copy of the first three, otherwise the list itself.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                MusicSearchFragment.this.songAdapter.setAlbumList(list.size() > 3 ? new ArrayList(list.subList(0, 3)) : list);
                MusicSearchFragment.this.songAdapter.setMoreVisible(false);
            }
        });

        //通知主线程进行数据刷新
        Message msg = Message.obtain();
        // arg1 shows the song section when there is at least one match, and arg2 carries the full
        // count so resultHandler shows More only above three. Example: 5 matches gives VISIBLE and
        // 5, so three show plus the link; 3 matches show all three with no link.
        msg.what = 0;
        // 更多图标可视判断
        int visible = View.GONE;
        int size = list.size();
        if (size > 0) {
            visible = View.VISIBLE;
        }
        msg.arg1 = visible;
        //更多图标文字判断
        msg.arg2 = size;
        resultHandler.sendMessage(msg);

        // Listeners are set from this thread; attaching the adapter and clearing songSearching
        // happen only on the main thread, in the runnable that follows.
        bindAdapter(songAdapter);
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                MusicSearchFragment.this.songListView.setAdapter(MusicSearchFragment.this.songAdapter);
                MusicSearchFragment.this.songAdapter.notifyDataSetChanged();
                MusicSearchFragment.this.songSearching = false;
            }
        });

        // Posted after the display runnables, so on the main queue the song results are bound
        // before the artist step starts.
        uiHandler.post(this::notifySongsDone);
    }

    //通知主线程启动艺术家搜索线程
    private void notifySongsDone() {
        uiHandler.sendEmptyMessage(1);
    }

    private int artistReadyCount;

    /**
     * Same shape as searchSongs, except the query result always goes into a new list, so a null
     * result yields no artists instead of keeping the old ones, and matching is on the artist
     * field.
     */
    private synchronized void searchArtists() {
        artistSearching = true;
        visibilityHandler.sendEmptyMessage(View.GONE);
        //启动艺术家搜索
        Collection<AlbumInfo> allArtists = MusicLibrary.queryMusic(artistPageItem);
        List<AlbumInfo> al = new ArrayList<>();
        if (allArtists != null) {
            al.addAll(allArtists);
            cacheSortKeys(artistPageItem, allArtists);
        }
        Comparator<AlbumInfo>comparator = artistComparator();
        if(comparator != null){
        Collections.sort(al,comparator);
    }
        // artists briefly holds the full sorted list before the filtered one below replaces it.
        artists = al;

        List<AlbumInfo> filteredArtists = new ArrayList<>();
        String key = inputEditText.getText().toString();
        // Example: input "bea" keeps the artist "The Beatles"; entries with an empty artist never
        // match.
        if (!TextUtils.isEmpty(key) && artists.size() > 0) {
            for (AlbumInfo artist : artists) {
                if (!TextUtils.isEmpty(artist.getArtist()) && artist.getArtist().toLowerCase().indexOf(key.toLowerCase()) != -1) {
                    filteredArtists.add(artist);
                }
            }
        }
        artists = filteredArtists;

        artistAdapter.setMode(1);
        // As with songs, at most three artists reach the preview adapter, while the full filtered
        // list stays in artists for the More screen.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                MusicSearchFragment.this.artistAdapter.setAlbumList(filteredArtists.size() > 3 ? new ArrayList(filteredArtists.subList(0, 3)) : filteredArtists);
                MusicSearchFragment.this.artistAdapter.setMoreVisible(false);
            }
        });

        //通知主线程进行数据刷新
        Message msg = Message.obtain();
        msg.what = 1;
        // 更多图标可视判断
        int visible = View.GONE;
        int size = filteredArtists.size();
        if (size > 0) {
            visible = View.VISIBLE;
        }
        msg.arg1 = visible;
        //更多图标文字判断
        msg.arg2 = size;
        resultHandler.sendMessage(msg);

        bindAdapter(artistAdapter);

        // showArtists clears artistSearching on the main thread once the list view has its
        // adapter.
        uiHandler.post(this::showArtists);

        uiHandler.post(this::notifyArtistsDone);
    }

    private void showArtists() {
        artistListView.setAdapter(artistAdapter);
        artistAdapter.notifyDataSetChanged();
        artistSearching = false;
    }

    //通知主线程启动专辑搜索线程
    private void notifyArtistsDone() {
        uiHandler.sendEmptyMessage(2);
    }

    private int albumReadyCount = 0;

    /**
     * Like searchArtists, but it matches the album field and advances albumPageItem.page whenever
     * the query returned anything; runDelayedSearch resets the page to 1 for each new chain, so a
     * fresh query reads the first page.
     */
    private synchronized void searchAlbums() {
        albumSearching = true;
        visibilityHandler.sendEmptyMessage(View.GONE);
        //启动专辑搜索
        Collection<AlbumInfo> allAlbums = MusicLibrary.queryMusic(albumPageItem);
        List<AlbumInfo> albumsList = new ArrayList<AlbumInfo>();
        if (allAlbums != null) {
            albumsList.addAll(allAlbums);
            cacheSortKeys(albumPageItem, allAlbums);
        }
        Comparator<AlbumInfo>comparator = albumComparator();
        if(comparator != null) {
            Collections.sort(albumsList, comparator);

        }
        albums=albumsList;
        if (allAlbums != null && allAlbums.size() > 0) {
            albumPageItem.page++;
        }

        List<AlbumInfo> filteredAlbums = new ArrayList<AlbumInfo>();
        String key = inputEditText.getText().toString();
        if (!TextUtils.isEmpty(key) && albums.size() > 0) {
            for (AlbumInfo album : albums) {
                if (!TextUtils.isEmpty(album.getAlbum()) && album.getAlbum().toLowerCase().indexOf(key.toLowerCase()) != -1) {
                    filteredAlbums.add(album);
                }
            }
        }
        albums = filteredAlbums;

        albumAdapter.setMode(2);
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                MusicSearchFragment.this.albumAdapter.setAlbumList(filteredAlbums.size() > 3 ? new ArrayList(filteredAlbums.subList(0, 3)) : filteredAlbums);
                MusicSearchFragment.this.albumAdapter.setMoreVisible(false);
            }
        });

        //通知主线程进行数据刷新
        Message msg = Message.obtain();
        msg.what = 2;
        // 更多图标可视判断
        int visible = View.GONE;
        int size = filteredAlbums.size();
        if (size > 0) {
            visible = View.VISIBLE;
        }
        msg.arg1 = visible;
        //更多图标文字判断
        msg.arg2 = size;
        resultHandler.sendMessage(msg);

        bindAdapter(albumAdapter);

        // Unlike the other two steps, the flag is cleared here on the background thread, before
        // the list view is bound on the main thread, so the text watcher accepts new input from
        // this point.
        albumSearching = false;

        uiHandler.post(this::showAlbums);

        // Album art starts 100 ms after the album results are posted; a keystroke accepted in that
        // window cancels it through searchDelayed.
        uiHandler.postDelayed(this::notifyAlbumsDone, 100);
    }

    private void showAlbums() {
        albumListView.setAdapter(albumAdapter);
        albumAdapter.notifyDataSetChanged();
    }

    //通知主线程启动获取专辑信息
    private void notifyAlbumsDone() {
        uiHandler.sendEmptyMessage(3);
    }

    //歌曲搜索线程
    private Runnable songLoadTask = new Runnable() {
        // Each load task only calls its step; synchronized here locks the Runnable itself, while
        // the step method locks the fragment.
        public synchronized void run() {
            searchSongs();
        }
    };

    private Runnable artistLoadTask = new Runnable() {
        public synchronized void run() {
            searchArtists();
        }
    };

    //启动专辑搜索线程
    private Runnable albumLoadTask = new Runnable() {
        public synchronized void run() {
            searchAlbums();
        }
    };

    /**
     * Main-thread consumer of each step's result message: what picks the category, arg1 sets its
     * row visibility, and arg2 above three shows its More link. Like visibilityHandler, it is
     * bound to the looper of the constructing thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    songReadyCount++;
                    rootView.findViewById(R.id.rl_song_more).setVisibility(msg.arg1);
                    songMoreView.setVisibility(msg.arg2 > 3 ? View.VISIBLE : View.GONE);
                    break;

                case 1:
                    artistReadyCount++;
                    rootView.findViewById(R.id.rl_artist_more).setVisibility(msg.arg1);
                    artistMoreView.setVisibility(msg.arg2 > 3 ? View.VISIBLE : View.GONE);
                    break;

                case 2:
                    albumReadyCount++;
                    rootView.findViewById(R.id.rl_album_more).setVisibility(msg.arg1);
                    albumMoreView.setVisibility(msg.arg2 > 3 ? View.VISIBLE : View.GONE);
                    break;
            }

            // Once each category has reported since the last reset, the empty-result check is
            // posted and the counters start over. Example: messages 0, 1 and 2 arrive in order,
            // and only the third passes this test.
            if (songReadyCount > 0 && artistReadyCount > 0 && albumReadyCount > 0) {
                postResultCheck();
                songReadyCount = 0;
                artistReadyCount = 0;
                albumReadyCount = 0;
            }
        }
    };

    //获取专辑封面地址
    private Runnable artUriTask = new Runnable() {
        public synchronized void run() {
            loadAlbumArts();
        }
    };

    /**
     * Runs on the art thread after the album step. For the first three entries of each result
     * list, or fewer, it stores an album-art URI on the item, then posts a refresh of that
     * category's adapter. The preview lists are shallow copies, so they show the same updated
     * objects. Any exception silently stops the remaining work.
     */
    private void loadAlbumArts() {
        try {
            int i = 0;
            if (songs != null && songs.size() > 0) {
                // list only bounds the loop to three; the items are read from songs itself.
                final List<AlbumInfo> list = songs.size() > 3 ? new ArrayList(songs.subList(0, 3)) : songs;
                //获取歌曲规定值内的专辑信息
                for (i = 0; i < list.size(); i++) {
                    if (i < songs.size()) {
                        AlbumInfo album = songs.get(i);
                        if (album != null) {
                            album.albumArtURI = AlbumArtUtils.getAlbumArtUri(album);
                        }
                    }
                }

                uiHandler.post(this::refreshSongs);
            }

            if (artists != null && artists.size() > 0) {
                final List<AlbumInfo> list1 = artists.size() > 3 ? new ArrayList(artists.subList(0, 3)) : artists;
                //获取艺术家规定值内的专辑信息
                for (i = 0; i < list1.size(); i++) {
                    if (i < artists.size()) {
                        AlbumInfo album = artists.get(i);
                        if (album != null) {
                            album.albumArtURI = AlbumArtUtils.getAlbumArtUri(album);
                        }
                    }
                }

                uiHandler.post(this::refreshArtists);
            }

            if (albums != null && albums.size() > 0) {
                final List<AlbumInfo> list2 = albums.size() > 3 ? new ArrayList(albums.subList(0, 3)) : albums;
                //获取专辑规定值内的专辑信息
                for (i = 0; i < list2.size(); i++) {
                    if (i < albums.size()) {
                        AlbumInfo album = albums.get(i);
                        if (album != null) {
                            album.albumArtURI = AlbumArtUtils.getAlbumArtUri(album);
                        }
                    }
                }
                uiHandler.post(this::refreshAlbums);
            }
        } catch (Exception localException) {
        }
    }

    private void refreshSongs() {
        songAdapter.notifyDataSetChanged();
    }

    private void refreshArtists() {
        artistAdapter.notifyDataSetChanged();
    }

    private void refreshAlbums() {
        albumAdapter.notifyDataSetChanged();
    }

    /**
     * Plays the given list from position as a My Music source with an empty search URL, then asks
     * the host to show its fragment; the host must be a MusicContentPagersActivity, since the cast
     * is unchecked.
     */
    protected void playItems(int position, List<AlbumInfo> list) {
        hideKeyboard();

        SourceItemBase base = new SourceItemBase();
        base.Name = SourceNames.MY_MUSIC;
        base.Source = SourceNames.MY_MUSIC;
        base.SearchUrl = "";
        base.isRadio = false;

        PlaybackService.play(base, list, position, new Object[0]);

        ((MusicContentPagersActivity) getActivity()).showFragment(true);
    }

    /**
     * Opens the item menu for the tapped entry: the base class receives the list and position, the
     * delete option is hidden, and the artist and album options appear only when those fields hold
     * a real value. The menu is anchored on songListView whichever list was tapped.
     */
    public void onItemClick(int position, List<AlbumInfo> list) {
        hideKeyboard();
        setMoreItems(list, position);
        setDeleteOptionVisible(false);
        refreshMoreOptions();

        AlbumInfo album = list.get(position);
        // Example: "<unknown>" upper-cases to "<UNKNOWN>" and hides the option, as do null and
        // blank names.
        if (album.artist == null || album.artist.toUpperCase().equals("<UNKNOWN>") || album.artist.trim().length() == 0) {
            setArtistOptionVisible(false);
        } else {
            setArtistOptionVisible(true);
        }
        if (album.album == null || album.album.toUpperCase().equals("<UNKNOWN>") || album.album.trim().length() == 0) {
            setAlbumOptionVisible(false);
        } else {
            setAlbumOptionVisible(true);
        }

        showMoreMenu(songListView);
    }

    /**
     * Called by each search step; each call replaces the adapter's listeners with these same two
     * handlers.
     */
    private void bindAdapter(AlbumAdapter adapter) {
        if (adapter == null) {
            return;
        }
        adapter.setItemClickListener(this::onItemAction);
        adapter.setMoreClickListener(this::onAlbumItemClick);
    }

    /**
     * Action 0 shows the local-music hint dialog and plays the list from position, 1 opens the
     * tapped item's artist page, and 2 opens its album page; other values do nothing.
     */
    private void onItemAction(int position, int action, List item) {
        if (action == 0) {
            new LocalMusicHintDialog(MusicSearchFragment.this.getActivity()).show();
            playItems(position, item);
        } else if (action == 1) {
            ArtistResultFragment fragResult = new ArtistResultFragment();
            fragResult.setArtistName(((AlbumInfo)item.get(position)).artist);
            FragmentNavigator.addFragment(getActivity(), R.id.vfrag, fragResult, true);
            FragmentNavigator.placeholderAttach(getActivity(), this);
        } else if (action == 2) {
            AlbumResultFragment fragResult = new AlbumResultFragment();
            fragResult.setAlbumName(((AlbumInfo)item.get(position)).album);
            FragmentNavigator.addFragment(getActivity(), R.id.vfrag, fragResult, true);
            FragmentNavigator.placeholderAttach(getActivity(), this);
        }
    }

    /**
     * The adapter's per-row more click opens the item menu through onItemClick.
     */
    private void onAlbumItemClick(int position, List list) {
        onItemClick(position, list);
    }

    @Override
    public void update(Observable observable, Object data) {
        if (data != null && (data instanceof MessageMenuObject)
                && ((MessageMenuObject) data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {

        }
    }

    /**
     * The search steps skip sorting when this returns null.
     */
    protected Comparator<AlbumInfo> songComparator() {
        return MusicSearchFragment::compareByTitle;
    }

    /**
     * Null items compare as equal. When both titles have cached pinyin, those are compared
     * ignoring case, so "abc" sorts before "ABD"; otherwise PinyinComparator compares the raw
     * titles.
     */
    private static int compareByTitle(AlbumInfo left, AlbumInfo right) {
        if (left == null || right == null) {
            return 0;
        }
        String leftPinyin = sortKeyCache.get(left.title);
        String rightPinyin = sortKeyCache.get(right.title);
        if (leftPinyin != null && rightPinyin != null) {
            return leftPinyin.compareToIgnoreCase(rightPinyin);
        }
        return PinyinComparator.comparePinyin(left.title, right.title);
    }

    protected Comparator<AlbumInfo> albumComparator() {
        return MusicSearchFragment::compareByAlbum;
    }

    /**
     * Same rule as compareByTitle, applied to the album field.
     */
    private static int compareByAlbum(AlbumInfo left, AlbumInfo right) {
        if (left == null || right == null) {
            return 0;
        }
        String leftPinyin = sortKeyCache.get(left.album);
        String rightPinyin = sortKeyCache.get(right.album);
        if (leftPinyin != null && rightPinyin != null) {
            return leftPinyin.compareToIgnoreCase(rightPinyin);
        }
        return PinyinComparator.comparePinyin(left.album, right.album);
    }

    protected Comparator<AlbumInfo> artistComparator() {
        return MusicSearchFragment::compareByArtist;
    }

    /**
     * Same rule as compareByTitle, applied to the artist field.
     */
    private static int compareByArtist(AlbumInfo left, AlbumInfo right) {
        if (left == null || right == null) {
            return 0;
        }
        String leftPinyin = sortKeyCache.get(left.artist);
        String rightPinyin = sortKeyCache.get(right.artist);
        if (leftPinyin != null && rightPinyin != null) {
            return leftPinyin.compareToIgnoreCase(rightPinyin);
        }
        return PinyinComparator.comparePinyin(left.artist, right.artist);
    }

    /**
     * Fills sortKeyCache for one query's results, picking the field by classify: 2 uses the title,
     * 0 the artist and 1 the album, and any other value caches nothing. A key found in PinyinCache
     * is reused; otherwise it is converted with an empty separator and stored in both caches.
     */
    private void cacheSortKeys(MusicSplitPageItem queryPageItem, Collection<AlbumInfo> musicInfos) {
        for (AlbumInfo musicInfo : musicInfos) {
            // The null-descriptor check sits inside the loop, so a null descriptor skips every
            // item instead of failing.
            if (queryPageItem == null || musicInfo == null) {
                continue;
            }
            String pinyinKey = null;
            if (queryPageItem.classify == 2) {
                pinyinKey = musicInfo.title;
            } else if (queryPageItem.classify == 0) {
                pinyinKey = musicInfo.artist;
            } else if (queryPageItem.classify == 1) {
                pinyinKey = musicInfo.album;
            }
            // Null fields are never cached, and containsKey keeps the first value stored for a
            // string; a null conversion leaves the string uncached, so comparators fall back to
            // PinyinComparator for it.
            if (pinyinKey == null || sortKeyCache.containsKey(pinyinKey)) {
                continue;
            }
            String pinyinValue = PinyinCache.getPinyin(pinyinKey);
            if (pinyinValue == null) {
                pinyinValue = PinyinConverter.toPinyinWithSeparator(pinyinKey, "");
                if( pinyinValue!=null ) {
                    PinyinCache.putPinyin(pinyinKey, pinyinValue);
                }
            }
            if (pinyinValue != null) {
                sortKeyCache.put(pinyinKey, pinyinValue);
            }
        }
    }

    /**
     * 为每一项设置名称和排序首字母
     */
    private List<AlbumInfo> sortAndTagLetters(List<AlbumInfo> date) {
        // Mutates the same items and returns them in a new list in the same order. Each gets its
        // name from its title and a letter: the uppercase first character of its sort key when
        // that is A to Z, else "#". Example: key "beta" gives "B", while "9x" or an empty key
        // gives "#".
        if( date == null ){
            return  null;
        }

        List<AlbumInfo> mSortList = new ArrayList<AlbumInfo>();
        for (int i = 0; i < date.size(); i++) {

            //汉字转换成拼音
            AlbumInfo item = date.get(i);
            item.setName(date.get(i).getTitle());
            String pinyin = sortCharactersHelper.getSortKey(date.get(i).getTitle());

            String sortString = "";
            if (!StringUtils2.isEmpty(pinyin)) {
                sortString = pinyin.substring(0, 1).toUpperCase();
            }
            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                item.setSortLatters(sortString.toUpperCase());
            } else {
                item.setSortLatters("#");
            }

            mSortList.add(item);
        }
        return mSortList;

    }

    /**
     * Queues updateMoreVisibility on uiHandler instead of running it inside resultHandler's
     * callback.
     */
    private void postResultCheck() {
        if( null == uiHandler ){
            return;
        }

        uiHandler.post(this::updateMoreVisibility);
    }

    /**
     * Shows the empty-result text only when all three lists are null or empty and the search
     * container is on screen; in every other case it hides it.
     */
    private void updateMoreVisibility() {
        boolean isEmpty = (songs == null || songs.isEmpty())
                &&(artists == null || artists.isEmpty())
                &&(albums == null || albums.isEmpty());
        if( isEmpty
                && searchContainer!=null
                && searchContainer.getVisibility() == View.VISIBLE ){
            setEmptyVisible(true);
        }else{
            setEmptyVisible(false);
        }
    }
}
