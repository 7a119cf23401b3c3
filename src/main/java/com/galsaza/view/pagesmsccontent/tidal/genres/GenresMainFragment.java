/*
 * Shows the Tidal genre list. When the activity is created it shows a loading dialog and requests
 * the genres at image size 220x146. On success the whole list is wrapped in one
 * TidalWhatsNewMainItem, which becomes the adapter's only entry. The callback also keeps the raw
 * list in genres, so a tapped position can be turned into an ArtistFragment; that fragment is
 * pushed over this one while this one is hidden. The inflated view is kept in contentView across
 * onCreateView calls, and adapter updates and the dialog timeout are posted through one handler.
 */
package com.galsaza.view.pagesmsccontent.tidal.genres;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.galsaza.action.tidal.TidalContentApi;
import com.galsaza.adapter.tidal.GenresAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.model.tidal.TidalWhatsNewMainItem;
import com.galsaza.qasplayer.R;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.tidal.TidalSongOptionsFragment;
import com.galsaza.view.pagesmsccontent.tidal.more.TidalMoreFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class GenresMainFragment extends TidalSongOptionsFragment implements Observer {
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;
    /**
     * Built at field initialisation with the no-argument constructor, so it posts to the looper of
     * the thread that creates the fragment. Every adapter update and the 15 s dialog timeout go
     * through it.
     */
    private Handler handler = new Handler();
    private  Resources resources = null;
    /**
     * Raw genre list from the last non-empty load, null until then. Item clicks read it by adapter
     * position.
     */
    private List<TiDalMainBaseItem> genres = null;
    private ListView genresListView = null;
    private GenresAdapter adapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and then reused. On later calls it is first detached from its
        // old parent, because Android throws if a view that already has a parent is added again.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.frag_tidal_genres_main, null);
        } else {
            if (contentView.getParent() != null) {
                ViewGroup parent = (ViewGroup) contentView.getParent();
                parent.removeView(contentView);
            }
        }
        // getListView must run before getGridView, because getGridView attaches listeners to the
        // buttons and adapter that getListView assigns.
        getListView();
        getGridView();
        refreshTheme();
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        openArtist();
    }

    @Override
    public void getListView() {
        resources = WAApplication.instance.getResources();
        backButton = (Button) contentView.findViewById(R.id.vback);
        titleView = (TextView) contentView.findViewById(R.id.vtitle);
        moreButton = (Button) contentView.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);
        initPageView(contentView);
        genresListView = (ListView) contentView.findViewById(R.id.vlist);
        titleView.setText(SkinStrings.getString("tidal_Genres").toUpperCase());
        setEmptyText(contentView, SkinStrings.getString("tidal_NO_Result"));
        // The empty text stays hidden until a load reports no result.
        setEmptyVisible(false);
        // A fresh adapter is created with every view build, so it is empty until showGenres posts
        // data into it.
        adapter = new GenresAdapter(getActivity());
        genresListView.setAdapter(adapter);
    }

    @Override
    public void getGridView() {
        moreButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);

        adapter.setOnItemClickListener(new GenresAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, String title) {
                ArtistFragment frag = new ArtistFragment();
                TiDalMainBaseItem item = new TiDalMainBaseItem();
                // position is used as an index into genres, the raw list kept by the load
                // callback. The converted item is what the ArtistFragment receives.
                item = TiDalMainBaseItem.covert2This(genres.get(position));
                frag.setItem(item);
                // The artist page goes into R.id.vfrag and this fragment is only hidden, not
                // removed, so its view and loaded genres remain when the user returns.
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
                FragmentNavigator.hideFragment(getActivity(), GenresMainFragment.this);
            }
        });
    }

    @Override
    public void refreshTheme() {
        initDeezerOptions();
    }

    private void initDeezerOptions() {
    }

    private void openArtist() {
        // The delayed runnable hides the dialog after 15 s even if neither callback ever fires.
        WAApplication.instance.toggleLoadingDialog(getActivity(), true, SkinStrings.getString("tidal_Loading____"));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
            }
        }, 15000);
        setEmptyVisible(false);
        // The fetch is posted rather than called directly, so it starts after the current
        // lifecycle callback has returned.
        handler.post(new Runnable() {
            @Override
            public void run() {
                TidalContentApi.fetchGenres("220x146", loadCallback);
            }
        });
    }

    private void showGenres(final List<TidalWhatsNewMainItem> dd) {
        if (handler == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The adapter is replaced and redrawn on the handler's thread, and only then is
                // the loading dialog closed.
                adapter.setItems(dd);
                adapter.notifyDataSetChanged();
                WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
            }
        });
    }


    /**
     * Receives the genre result. A non-empty list is stored and shown; null or empty shows the
     * empty text instead.
     */
    TidalContentApi.GenresLoadCallback loadCallback = new TidalContentApi.GenresLoadCallback() {
        @Override
        public void onGenresLoaded(List<TiDalMainBaseItem> items) {
            if (handler == null) {
                return;
            }
            if (items != null && items.size() > 0) {
                setEmptyVisible(false);
                genres = items;

                List<TidalWhatsNewMainItem> gvList = new ArrayList<TidalWhatsNewMainItem>();

                if (genres != null) {
                    // 增加分区标题
                    TidalWhatsNewMainItem item = new TidalWhatsNewMainItem();
                    // This single section item carries every genre in mFeatureList, so the adapter
                    // always gets a one-element list; for example 12 genres still give gvList a
                    // size of 1.
                    item.mShowNum = -1;
                    item.mTrackType = "genres";
                    item.mFeatureList.addAll(genres);
                    gvList.add(item);
                }

                showGenres(gvList);
            } else {
                // In this branch the dialog is hidden and the empty text shown directly, without
                // posting to the handler.
                WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                setEmptyVisible(true);
            }
        }

        @Override
        public void onError(Throwable error) {
            if (handler == null) {
                return;
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);

                    // On error, genres already shown stay visible. The empty text appears only
                    // when the adapter holds no items.
                    if (adapter == null) return;

                    if (adapter.getItems() != null && adapter.getItems().size() > 0) {
                        setEmptyVisible(false);
                    } else {
                        setEmptyVisible(true);
                    }
                }
            });
        }
    };

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Buttons are matched by identity against those found in getListView. More pushes
            // TidalMoreFragment and hides this fragment, the same way an item click does.
            if (v == backButton) {
                FragmentNavigator.goBack(getActivity());
            } else if (v == moreButton) {
                TidalMoreFragment frag = new TidalMoreFragment();
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
                FragmentNavigator.hideFragment(getActivity(), GenresMainFragment.this);
            }
        }
    };

    @Override
    public void update(Observable observable, Object data) {
        // Observer messages are handled only by the superclass here.
        super.update(observable, data);
    }

}
