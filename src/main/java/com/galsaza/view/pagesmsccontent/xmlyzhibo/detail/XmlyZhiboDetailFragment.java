/*
 * Shows the live radio stations of one province in three tabs, national (1), local (2) and network
 * (3), and plays or picks the station the user taps. setProvinceInfo must be called before the
 * views are built, because the title and every request use that province. loadStations asks
 * XmlyApi for one page of ten stations, and albumCallback adds the page to the current tab's list
 * and hands it to the adapter through showList. Each tab keeps its own list, page counter and "has
 * more" flag, so switching tabs shows the cached rows and fetches only when a tab is still empty.
 * A tapped station either starts playback or, in alarm mode, goes back to the alarm activity.
 */
package com.galsaza.view.pagesmsccontent.xmlyzhibo.detail;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.skin.SkinStrings;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.action.ximalaya.XmlyAlbumListCallback;
import com.galsaza.action.ximalaya.XmlyApi;
import com.galsaza.adapter.ListScrollListener;
import com.galsaza.adapter.xmly.XmlyZhiboStationAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.SourceAlbumPair;
import com.galsaza.model.values.NamedValue;
import com.galsaza.model.albuminfo.AlbumMessage;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.model.ximalaya_new.XmlyNewAlbumListItem;
import com.galsaza.model.ximalaya_new.XmlyNewBaseItem;
import com.galsaza.model.ximalaya_new.XmlyNewZhiboItemInfo;
import com.galsaza.model.ximalaya_new.XmlyNewZhiboStationItemInfo;
import com.galsaza.qasplayer.R;
import com.galsaza.service.PlaybackService;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.pagesmsccontent.FragmentUtils;
import com.galsaza.view.pagesmsccontent.ListViewUtils;
import com.galsaza.view.pagesmsccontent.ximalaya.BaseListFragment;
import com.galsaza.view.pagesmsccontent.ximalaya.more.XmlyMoreFragment;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/**
 * Every tab-dependent branch keys on the same codes, 1, 2 and 3, which also go to the server as
 * the station type and to the adapter as its display type.
 */
public class XmlyZhiboDetailFragment extends BaseListFragment {

    private TextView titleView = null;
    private TextView emptyLabel = null;
    private Button backButton = null;
    private Button moreButton = null;
    XmlyZhiboStationAdapter adapter;
    /**
     * Created when the fragment is constructed, so posted runnables run on the looper of the
     * thread that built the fragment.
     */
    Handler handler = new Handler();
    /**
     * Set while a request is in flight; loadStations ignores any call until the callback clears
     * it, so only one page request runs at a time across all three tabs.
     */
    private boolean loading = false;
    private RadioGroup radioGroup = null;
    private RadioButton countryRadio = null;
    private RadioButton cityRadio = null;
    private RadioButton networkRadio = null;
    private int currentTab = 1; // 全国:1 ; 地方:2; 网络台:3.
    /**
     * One cached list per tab. The callback may replace these lists with the list it receives, so
     * they can become null; each reader checks for null before using size.
     */
    private List<XmlyNewBaseItem> countryItems = new ArrayList<>();
    private List<XmlyNewBaseItem> cityItems = new ArrayList<>();
    private List<XmlyNewBaseItem> networkItems = new ArrayList<>();
    /**
     * True when the last page fetched for the tab had at least one entry. Load-more asks for the
     * next page only while this is true, so paging stops after the first empty page.
     */
    private boolean hasMoreCountry = false;
    private boolean hasMoreCity = false;
    private boolean hasMoreNetwork = false;
    /**
     * One-based number of the last page asked for on each tab; load-more raises it before the
     * request and a failed request lowers it again.
     */
    private int countryPage = 1;
    private int cityPage = 1;
    private int networkPage = 1;
    private LinearLayout tabHostLayout = null;
    private Resources resources = null;
    private XmlyNewZhiboItemInfo provinceInfo = null;

    public XmlyZhiboDetailFragment() {
    }

    public void setProvinceInfo(XmlyNewZhiboItemInfo info) {
        this.provinceInfo = info;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The first load is always the national tab, page 1, matching the initial value of
        // currentTab.
        enablePullToRefresh(true);
        loadStations(1, countryPage);
    }

    @Override
    public void onPause() {
        super.onPause();

        pausePlayback();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_xmly_new_zhibo_detail;
    }

    @Override
    public void initViews() {
        // Texts come from SkinStrings by key so that the skin can supply them.
        resources = WAApplication.instance.getResources();

        emptyLabel = (TextView) rootView.findViewById(R.id.id_emptylable);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        backButton = (Button) rootView.findViewById(R.id.vback);
        moreButton = (Button) rootView.findViewById(R.id.vmore);

        tabHostLayout = (LinearLayout) rootView.findViewById(R.id.tabhost_layout);
        tabHostLayout.setVisibility(LinearLayout.VISIBLE);

        moreButton.setVisibility(Button.VISIBLE);

        initPageView(rootView);
        radioGroup = (RadioGroup) rootView.findViewById(R.id.radiogroup);
        countryRadio = (RadioButton) rootView.findViewById(R.id.radio_one);
        cityRadio = (RadioButton) rootView.findViewById(R.id.radio_two);
        networkRadio = (RadioButton) rootView.findViewById(R.id.radio_three);

        emptyLabel.setText(SkinStrings.getString("ximalaya_No_Results"));
        countryRadio.setText(SkinStrings.getString("ximalaya_Country"));
        cityRadio.setText(SkinStrings.getString("ximalaya_City"));
        networkRadio.setText(SkinStrings.getString("ximalaya_Network"));

        // Throws if setProvinceInfo was not called before the view was created.
        titleView.setText(provinceInfo.province_name.toUpperCase());

        initListView(rootView);

        // The adapter is built only after the list view exists; showList returns early while it is
        // still null.
        adapter = createAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    public void bindListeners() {
        moreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                XmlyMoreFragment fragAudioInput = new XmlyMoreFragment();

                // Pushes the more page into the vfrag container, added to the back stack so the
                // back button can return here.
                FragmentUtils.addFragment(getActivity(), R.id.vfrag, fragAudioInput, true);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentUtils.popBackStack(getActivity());
            }
        });

        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout view) {
                // Pull-down refresh ends at once; it does not clear or reload any list.
                view.refreshCompleted();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout view) {
                // Each branch fetches the next page for the visible tab only if its last page was
                // non-empty. Example: national tab at page 1 with hasMoreCountry true requests
                // page 2; when it is false the footer is just closed.
                if (currentTab == 1) {
                    if (hasMoreCountry) {
                        countryPage += 1;
                        loadStations(1, countryPage);
                    } else {
                        finishLoadMore();
                    }
                } else if (currentTab == 2) {
                    if (hasMoreCity) {
                        cityPage += 1;
                        loadStations(2, cityPage);
                    } else {
                        finishLoadMore();
                    }
                } else if (currentTab == 3) {
                    if (hasMoreNetwork) {
                        networkPage += 1;
                        loadStations(3, networkPage);
                    } else {
                        finishLoadMore();
                    }
                }
            }
        });

        listView.setOnScrollListener(new ListScrollListener() {
            @Override
            public void onStateChanged(AbsListView view, int scrollState) {
                // Records that the user has scrolled; the tab listener clears this flag again when
                // the tab changes.
                adapter.setScrolled(true);

                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    pausePlayback();
                }
            }

            @Override
            public void onScrolling(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void onItemVisible(AbsListView view, int pos) {
                // Loads the cover of a row as it becomes visible. It stops if the row has no icon
                // view or the position is past the current tab's list, for example a footer row.
                ImageView iv = ListViewUtils.findImageView(view, pos, R.id.vicon);
                if (iv == null)
                    return;
                String imgUrl = "";
                if (currentTab == 1) {
                    if (pos >= countryItems.size())
                        return;
                    // Rows are cast to XmlyNewZhiboStationItemInfo, so each list is assumed to
                    // hold only station items.
                    imgUrl = ((XmlyNewZhiboStationItemInfo) countryItems.get(pos)).cover_url_large;
                } else if (currentTab == 2) {
                    if (pos >= cityItems.size())
                        return;
                    imgUrl = ((XmlyNewZhiboStationItemInfo) cityItems.get(pos)).cover_url_large;
                } else if (currentTab == 3) {
                    if (pos >= networkItems.size())
                        return;
                    imgUrl = ((XmlyNewZhiboStationItemInfo) networkItems.get(pos)).cover_url_large;
                }

                // The image is asked for as a square bitmap of the width_60 dimension, with the
                // adapter's default image as both placeholder and error image.
                int iSize = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_60);
                ImageLoadConfig.OverrideSize size = new ImageLoadConfig.OverrideSize(iSize, iSize);

                final ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                        .setSkipMemoryCache(false)
                        .setAsBitmap(true)
                        .setPlaceHolderResId(adapter.getDefaultImageResId())
                        .setErrorResId(adapter.getDefaultImageResId())
                        .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                        .setSize(size)
                        .build();

                GlideMgtUtil.loadStringRes(getContext(), iv, imgUrl, config, null);
            }
        });

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                pausePlayback();
                // Clears the scrolled flag so the newly shown tab starts from its unscrolled state
                // in the adapter.
                adapter.setScrolled(false);

                if (checkedId == countryRadio.getId()) {
                    currentTab = 1;

                    // A tab that already holds rows is shown from cache with no request. An empty
                    // tab is fetched using the page number it already has, which is 1 until it has
                    // loaded once.
                    if (countryItems != null && countryItems.size() > 0) {
                        showList(countryItems);
                    } else {
                        loadStations(1, countryPage);
                    }
                } else if (checkedId == cityRadio.getId()) {
                    currentTab = 2;

                    if (cityItems != null && cityItems.size() > 0) {
                        showList(cityItems);
                    } else {
                        loadStations(2, cityPage);
                    }
                } else if (checkedId == networkRadio.getId()) {
                    currentTab = 3;

                    if (networkItems != null && networkItems.size() > 0) {
                        showList(networkItems);
                    } else {
                        loadStations(3, networkPage);
                    }
                }
            }
        });
    }

    @Override
    public void onPostViews() {
        applySkin();
    }

    private void applySkin() {
        tabHostLayout.setBackgroundColor(ThemeColors.tabBgColor);

        radioGroup.setBackgroundColor(ThemeColors.tabBgColor);
        countryRadio.setTextColor(SkinStrings.createColorStateList(ThemeColors.normalTextColor, ThemeColors.highlightColor));
        cityRadio.setTextColor(SkinStrings.createColorStateList(ThemeColors.normalTextColor, ThemeColors.highlightColor));
        networkRadio.setTextColor(SkinStrings.createColorStateList(ThemeColors.normalTextColor, ThemeColors.highlightColor));

        Drawable d = WAApplication.instance.getResources().getDrawable(R.drawable.select_tabs_radiobtn_color);
        Drawable countryDraw = SkinStrings.tintDrawable(d, ThemeColors.highlightColor);
        Drawable cityDraw = SkinStrings.tintDrawable(d, ThemeColors.highlightColor);
        Drawable netDraw = SkinStrings.tintDrawable(d, ThemeColors.highlightColor);
        countryRadio.setBackground(countryDraw);
        cityRadio.setBackground(cityDraw);
        networkRadio.setBackground(netDraw);
    }

    /**
     * The click listener ignores the adapter's list and takes the item by index from the current
     * tab's own list, which showList set as the adapter's data.
     */
    private XmlyZhiboStationAdapter createAdapter() {
        XmlyZhiboStationAdapter adapter = new XmlyZhiboStationAdapter(getActivity());
        adapter.setOnItemClickListener(new XmlyZhiboStationAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int i, final List<XmlyNewBaseItem> dataList) {
                if (currentTab == 1) {
                    playStation((XmlyNewZhiboStationItemInfo) countryItems.get(i), i);
                } else if (currentTab == 2) {
                    playStation((XmlyNewZhiboStationItemInfo) cityItems.get(i), i);
                } else if (currentTab == 3) {
                    playStation((XmlyNewZhiboStationItemInfo) networkItems.get(i), i);
                }
            }
        });
        return adapter;
    }

    private void playStation(final XmlyNewZhiboStationItemInfo item, int pos) {
        if (item == null)
            return;

        // Returns without playing if the station cannot be turned into an album. Otherwise the
        // station becomes a one-element album list, tagged as a radio source.
        final AlbumInfo info = XmlyNewZhiboStationItemInfo.covert2AlbumInfo(item);
        if (info == null)
            return;
        List<AlbumInfo> albums = new ArrayList<>();
        albums.add(info);

        SourceItemBase source = new SourceItemBase();
        source.Name = item.radio_name;
        source.Source = "Ximalaya";
        source.SearchUrl = "";
        source.isRadio = true;

        // The search URL records the tab type, province code, the tab's current page and the page
        // size 10, the same arguments loadStations sends.
        if (currentTab == 1) {
            source.SearchUrl = XmlyApi.getZhiboStationUrl(1, provinceInfo.province_code, countryPage,
                    10);
        } else if (currentTab == 2) {
            source.SearchUrl = XmlyApi.getZhiboStationUrl(2, provinceInfo.province_code, cityPage,
                    10);
        } else if (currentTab == 3) {
            source.SearchUrl = XmlyApi.getZhiboStationUrl(3, provinceInfo.province_code, networkPage,
                    10);
        }

        if (isAlarmMode) {
            // In alarm mode the index is stored one-based, so the first row (pos 0) becomes "1",
            // and the name joins the album title and the station name with " - ".
            source.LastPlayIndex = "" + (pos + 1);
            source.Name = info.title + " - " + item.radio_name;
            selectAlarmSource(source, albums);
        } else {
            // Outside alarm mode the single album is played from index 0, then the base class is
            // notified that playback started.
            PlaybackService.playAlbums(source, albums, 0);
            onPlayStarted();
        }
    }

    /**
     * Wraps source and albums into one pair whose display value is the source name, and passes it
     * to the host activity.
     */
    private void selectAlarmSource(SourceItemBase source, List<AlbumInfo> albums) {
        SourceAlbumPair sp = new SourceAlbumPair(source, albums);
        NamedValue nv = new NamedValue("", sp);
        nv.setValue(source.Name);

        // In alarm mode the host must be an AlarmMusicSelectActivity; any other activity makes
        // this cast throw ClassCastException.
        AlarmMusicSelectActivity aActivity = (AlarmMusicSelectActivity) getActivity();
        aActivity.returnAlbum(nv);
    }

    /**
     * Requests one page of ten stations of the given type for the province; the answer comes back
     * through albumCallback.
     */
    private void loadStations(int type, int currentPage) {
        if (loading) {
            return;
        }
        loading = true;

        // The loading dialog shown here is closed by both onSuccess and onFailure.
        WAApplication.instance.toggleLoadingDialog(getActivity(), true, SkinStrings.getString("ximalaya_Loading____"));

        XmlyApi.requestZhiboStations(type, provinceInfo.province_code, currentPage, 10, albumCallback);
    }

    /**
     * Shared by every request. The list the results go into is chosen by currentTab at the moment
     * the callback runs, not by the type given to loadStations.
     */
    XmlyAlbumListCallback albumCallback = new XmlyAlbumListCallback() {
        @Override
        public void onSuccess(XmlyNewAlbumListItem item, List<XmlyNewBaseItem> list) {
            // The loading flag, load-more footer and dialog are reset before the data is handled,
            // so the next page can be requested at once.
            WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
            loading = false;
            finishLoadMore();

            if (currentTab == 1) {
                if (list != null && list.size() > 0) {
                    hasMoreCountry = true;
                } else {
                    hasMoreCountry = false;
                }

                // A non-empty cache gets the new page appended; an empty cache takes over the
                // received list itself. Example: ten national rows plus a page of ten gives twenty
                // rows.
                if (countryItems != null && countryItems.size() > 0) {
                    countryItems.addAll(list);
                } else {
                    countryItems = list;
                }
                showList(countryItems);
            } else if (currentTab == 2) {
                if (list != null && list.size() > 0) {
                    hasMoreCity = true;
                } else {
                    hasMoreCity = false;
                }

                if (cityItems != null && cityItems.size() > 0) {
                    cityItems.addAll(list);
                } else {
                    cityItems = list;
                }
                showList(cityItems);
            } else if (currentTab == 3) {
                if (list != null && list.size() > 0) {
                    hasMoreNetwork = true;
                } else {
                    hasMoreNetwork = false;
                }

                if (networkItems != null && networkItems.size() > 0) {
                    networkItems.addAll(list);
                } else {
                    networkItems = list;
                }
                showList(networkItems);
            }
        }

        @Override
        public void onFailure(Throwable thr) {
            loading = false;
            finishLoadMore();
            WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);

            // On failure the tab keeps its cached rows, and the page counter goes back one step
            // only when the load-more that failed had raised it. Example: countryPage 2 after a
            // failed load-more returns to 1; after a failed first load hasMoreCountry is still
            // false, so the page stays at 1.
            List<XmlyNewBaseItem> dataList = null;
            if (currentTab == 1) {
                dataList = countryItems;
                if (hasMoreCountry) {
                    countryPage -= 1;
                }
            } else if (currentTab == 2) {
                dataList = cityItems;
                if (hasMoreCity) {
                    cityPage -= 1;
                }
            } else if (currentTab == 3) {
                dataList = networkItems;
                if (hasMoreNetwork) {
                    networkPage -= 1;
                }
            }

            showList(dataList);
        }
    };

    /**
     * Posts the update so that the empty label, adapter data, adapter type and redraw change
     * together on the handler's thread. A null or empty list shows the empty label and is still
     * passed to the adapter.
     */
    private void showList(final List<XmlyNewBaseItem> list) {
        if (handler == null)
            return;

        if (adapter == null) {
            return;
        }
        handler.post(new Runnable() {
            public void run() {
                if (list != null && list.size() > 0) {
                    showEmptyView(rootView, false);
                } else {
                    showEmptyView(rootView, true);
                }

                adapter.setData(list);
                // The type is read when the runnable runs, so the adapter gets the tab that is
                // current at that moment.
                adapter.setType(currentTab);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Besides the base class handling, an album-info update message redraws the visible rows on
     * the handler's thread without changing any list.
     */
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);

        if (data instanceof AlbumMessage) {
            if (((AlbumMessage) data).getType().equals(MessageAlbumType.TYPE_UPDATE_ALBUMINFO)) {
                handler.post(new Runnable() {
                    public void run() {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }

    private void pausePlayback() {
    }

    public boolean handleBackPressed() {
        return false;
    }

}
