/*
 * Displays an artist screen: a header with the album count and a blurred cover, a two-column grid
 * of the artist's albums, a grid of similar artists, and an options popup for favourites and
 * biography. The caller must pass the artist through setArtist before the view is built, because
 * initViews reads its name and the load methods read its id. When onDelayedLoad fires, two
 * requests run side by side. Their callbacks record completion in albumsLoaded and similarLoaded
 * and post UI work through the shared handler. Tapping an album or a similar artist pushes a
 * detail fragment, while the more button first fetches the favourite artists so the popup can
 * label the favourite option.
 */
package com.galsaza.view.pagesmsccontent.qobuz.seeartist;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.utils.glide.BitmapLoadingListener;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.views.view.images.BitmapBlurrer;
import com.galsaza.action.qobuz.QobuzAccountAction;
import com.galsaza.action.qobuz.QobuzAccountAction.QobuzActionCallback;
import com.galsaza.adapter.qobuz.QobuzAlbumAdapter;
import com.galsaza.adapter.qobuz.SimilarArtistAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.SongOptionItem;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.artist.ArtistAlbumItem;
import com.galsaza.model.qobuz.artist.ArtistAlbumTracks;
import com.galsaza.model.qobuz.artist.SimilarArtistItem;
import com.galsaza.model.qobuz.newrelease.QobuzNewReleasesItem;
import com.galsaza.model.qobuz.observable.QobuzObservable;
import com.galsaza.model.qobuz.observable.MessageType;
import com.galsaza.model.qobuz.observable.ObservableMessage;
import com.galsaza.model.qobuz.search.SearchArtistsItem;
import com.galsaza.qasplayer.R;
import com.galsaza.view.custom_view.ExpendGridView;
import com.galsaza.view.dlg.SongOptionsPopup;
import com.galsaza.view.pagesmsccontent.FragmentUtils;
import com.galsaza.view.pagesmsccontent.banner.ContentImageHelper;
import com.galsaza.view.pagesmsccontent.qobuz.BaseMusicFragment;
import com.galsaza.view.pagesmsccontent.qobuz.BiographyActivity;
import com.galsaza.view.pagesmsccontent.qobuz.artistalbums.ArtistAlbumsFragment;
import com.galsaza.view.pagesmsccontent.qobuz.newrelease.NewReleaseDetailFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class SeeArtistFragment extends BaseMusicFragment {
    private ExpendGridView albumGrid = null;
    private View albumLayout = null;
    private TextView emptyText = null;
    private ExpendGridView similarGrid = null;
    private View similarLayout = null;
    private Resources resources = null;
    /**
     * Created when the fragment is constructed; every network callback posts its view updates
     * through it instead of touching views directly from the callback thread.
     */
    private Handler handler = new Handler();
    private TextView titleView = null;
    private TextView albumCountView = null;
    private Button backButton = null;
    private ImageView headerBgView = null;
    private ImageView iconView = null;
    private Button moreButton = null;
    /**
     * The artist being shown, set by setArtist. initViews, loadAlbums, loadSimilarArtists and the
     * favourite calls dereference it without a null check, so it must be set before the fragment's
     * view is created. Only containsArtist tolerates null.
     */
    private QobuzNewReleasesItem artistItem = null;
    private TextView similarTitleView = null;
    private TextView albumMoreView = null;
    private TextView discographyTitle = null;
    private TextView similarMoreView = null;
    /**
     * Starts as a fresh instance and is replaced by the first element of a successful albums
     * response. The header, the options popup and the biography screen all read it, so before that
     * response they see the fresh instance's values.
     */
    private ArtistAlbumItem artistAlbumItem = new ArtistAlbumItem();
    /**
     * Replaced by the track list from that same response; album grid click positions index into
     * it.
     */
    private List<QobuzBaseItem> albums = new ArrayList<>();
    /**
     * Replaced, possibly by null, whenever a similar-artist response arrives; grid clicks and the
     * similar "more" link read it.
     */
    private List<QobuzBaseItem> similarArtists = new ArrayList<>();
    private QobuzAlbumAdapter albumAdapter = null;
    private SimilarArtistAdapter similarAdapter = null;
    /**
     * Completion flags for the two parallel loads. Each is cleared when its request starts and set
     * when its callback ends, on success or failure.
     */
    boolean albumsLoaded = false;
    boolean similarLoaded = false;
    /**
     * Guards bindHeader, so the header text and background image are set at most once per fragment
     * instance even if the albums load runs again.
     */
    private boolean headerBound = false;

    public void setArtist(QobuzNewReleasesItem artistItem) {
        this.artistItem = artistItem;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Resources is taken from the application before super.onCreate, so it is ready when
        // initViews later reads the grid dimensions.
        this.resources = WAApplication.instance.getResources();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in rootView and reused. When the fragment's view is requested
        // again, for example on returning from the back stack, views are not looked up again,
        // listeners are not bound twice and onPageReady is not repeated.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.frag_qobuz_seeartist, null);
            initViews();
            bindListeners();
            onPageReady();
        }
        return this.rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDelayedLoad() {
        super.onDelayedLoad();
        // Both loads start 100 ms after the delayed-load hook. loadAlbums runs first, so the
        // loading dialog is already up before the similar-artist request is sent.
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SeeArtistFragment.this.loadAlbums();
                SeeArtistFragment.this.loadSimilarArtists();
            }
        }, 100);
    }

    @Override
    public void onPageReady() {
    }

    @Override
    public void initViews() {
        this.titleView = (TextView) this.rootView.findViewById(R.id.vtitle);
        this.backButton = (Button) this.rootView.findViewById(R.id.vback);
        this.moreButton = (Button) this.rootView.findViewById(R.id.vmore);
        this.emptyText = (TextView) this.rootView.findViewById(R.id.vgridview_empty);
        this.albumLayout = this.rootView.findViewById(R.id.vgridlayout);
        this.albumGrid = (ExpendGridView) this.rootView.findViewById(R.id.vgrid);
        this.similarLayout = this.rootView.findViewById(R.id.vgridlayout01);
        this.similarGrid = (ExpendGridView) this.rootView.findViewById(R.id.vgrid01);
        this.albumMoreView = (TextView) this.rootView.findViewById(R.id.vgroupmore);
        this.discographyTitle = (TextView) this.rootView.findViewById(R.id.vgroup1);
        this.similarTitleView = (TextView) this.rootView.findViewById(R.id.vgroup01);
        this.similarMoreView = (TextView) this.rootView.findViewById(R.id.vmore01);
        this.albumCountView = (TextView) this.rootView.findViewById(R.id.vtxt1);
        this.headerBgView = (ImageView) this.rootView.findViewById(R.id.vhead_bg);
        this.iconView = (ImageView) this.rootView.findViewById(R.id.vicon);
        this.moreButton.setVisibility(0);
        initPageView(this.rootView);
        this.moreButton.setBackgroundResource(R.drawable.select_icon_more);
        // Both grids use two columns, with the width_20 dimension as horizontal and vertical
        // spacing and as left and right padding; top and bottom padding are zero.
        this.albumGrid.setNumColumns(2);
        this.albumGrid.setHorizontalSpacing((int) this.resources.getDimension(R.dimen.width_20));
        this.albumGrid.setVerticalSpacing((int) this.resources.getDimension(R.dimen.width_20));
        this.albumGrid.setPadding((int) this.resources.getDimension(R.dimen.width_20), 0, (int) this.resources.getDimension(R.dimen.width_20), 0);
        this.similarGrid.setNumColumns(2);
        this.similarGrid.setHorizontalSpacing((int) this.resources.getDimension(R.dimen.width_20));
        this.similarGrid.setVerticalSpacing((int) this.resources.getDimension(R.dimen.width_20));
        this.similarGrid.setPadding((int) this.resources.getDimension(R.dimen.width_20), 0, (int) this.resources.getDimension(R.dimen.width_20), 0);
        this.emptyText.setText(SkinStrings.getString("qobuz_No_albums_available"));
        this.discographyTitle.setText(SkinStrings.getString("qobuz_Discography"));
        this.similarMoreView.setText(SkinStrings.getString("qobuz_More"));
        this.similarTitleView.setText(SkinStrings.formatTitle(SkinStrings.getString("qobuz_Similar_artists")));
        this.albumMoreView.setText(SkinStrings.getString("qobuz_More"));
        // A null artist name leaves the title empty; otherwise the name is shown upper-cased and
        // cut with an ellipsis at the end when too long.
        TextView textView = this.titleView;
        String str = "";
        if (this.artistItem.artist_name != null) {
            str = this.artistItem.artist_name.toUpperCase();
        }
        textView.setText(str);
        // The empty-albums message starts hidden and only showAlbums changes it. showAlbums runs
        // only when an albums response holds at least one item, so a failed or empty response
        // leaves the message hidden.
        this.emptyText.setVisibility(8);
        this.titleView.setEllipsize(TextUtils.TruncateAt.END);
        this.albumAdapter = new QobuzAlbumAdapter(getActivity());
        this.albumGrid.setAdapter(this.albumAdapter);
        this.similarAdapter = new SimilarArtistAdapter(getActivity(), this);
        this.similarGrid.setAdapter(this.similarAdapter);
    }

    @Override
    public void bindListeners() {
        this.backButton.setOnClickListener(this.clickListener);
        this.moreButton.setOnClickListener(this.clickListener);
        this.albumMoreView.setOnClickListener(this.clickListener);
        this.similarMoreView.setOnClickListener(this.clickListener);
        // An album tap converts the tapped entry, read as an ArtistAlbumTracks, into a release
        // item and shows the release detail screen in the vfrag container.
        this.albumGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                NewReleaseDetailFragment fragment = new NewReleaseDetailFragment();
                ArtistAlbumTracks item = (ArtistAlbumTracks) SeeArtistFragment.this.albums.get(pos);
                fragment.setNewRelease(item.coverReleaseItem(item));
                BaseMusicFragment.showFragment(SeeArtistFragment.this.getActivity(), R.id.vfrag, fragment, true);
            }
        });
        // A similar-artist tap opens a new instance of this same screen for the tapped artist, so
        // the user can step from artist to artist; each instance loads its own data.
        this.similarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                SeeArtistFragment fragment = new SeeArtistFragment();
                SimilarArtistItem item = (SimilarArtistItem) SeeArtistFragment.this.similarArtists.get(pos);
                fragment.setArtist(item.coverReleaseItem(item));
                BaseMusicFragment.showFragment(SeeArtistFragment.this.getActivity(), R.id.vfrag, fragment, true);
            }
        });
    }

    /**
     * Clearing the flag first means a repeated load keeps the dialog open until its own response
     * arrives. The artist is requested with "albums" and the arguments 0 and 50, and the result
     * arrives in albumsCallback.
     */
    private void loadAlbums() {
        this.albumsLoaded = false;
        WAApplication.instance.toggleLoadingDialog(getActivity(), true, SkinStrings.getString("qobuz_Loading____"));
        QobuzAccountAction.getArtist(this.artistItem.artist_id, "albums", 0, 50, this.albumsCallback);
    }

    private void bindHeader() {
        if (!this.headerBound) {
            this.headerBound = true;
            // The count arrives as text and is parsed to choose the word. "1" gives "1 album", and
            // so does "0", giving "0 album", since the test is <= 1. "12" gives "12 albums" from
            // the lower-cased plural string.
            this.albumCountView.setText(this.artistAlbumItem.albums_count + " " + (Integer.parseInt(this.artistAlbumItem.albums_count) <= 1 ? SkinStrings.getString("qobuz_album") : SkinStrings.getString("qobuz_Albums").toLowerCase()));
            // The bitmap is requested sized by drawerTop and the width_150 dimension, with the
            // banner drawable as both placeholder and error image, the memory cache in use and the
            // source kept in the disk cache.
            ImageLoadConfig.OverrideSize size = new ImageLoadConfig.OverrideSize(WAApplication.instance.drawerTop, (int) getResources().getDimension(R.dimen.width_150));
            ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false).setAsBitmap(true).setPlaceHolderResId(R.drawable.global_banner).setErrorResId(R.drawable.global_banner).setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).setSize(size).build();
            GlideMgtUtil.loadBitmap(getContext(), this.artistAlbumItem.image_extralarge, config, new BitmapLoadingListener() {
                @Override
                public void onSuccess(final Bitmap cover) {
                    SeeArtistFragment.this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A null bitmap leaves the current image in place. Otherwise, an 800
                            // by 600 cover, for example, is scaled by integer division to 200 by
                            // 150, then blurred with the value 15 before it becomes the header
                            // background.
                            if (cover != null) {
                                // Downscale before blurring to keep the header background cheap
                                Bitmap bitmap = BitmapBlurrer.blur(Bitmap.createScaledBitmap(cover, cover.getWidth() / 4, cover.getHeight() / 4, true), 15, false);
                                SeeArtistFragment.this.headerBgView.setImageBitmap(bitmap);
                            }
                        }
                    });
                }

                @Override
                public void onError() {
                    SeeArtistFragment.this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // On load failure the header background falls back to the banner
                            // drawable, again posted through handler.
                            ContentImageHelper.loadImage(SeeArtistFragment.this.headerBgView, SeeArtistFragment.this.getActivity(), R.drawable.global_banner);
                        }
                    });
                }
            });
        }
    }

    private void loadSimilarArtists() {
        this.similarLoaded = false;
        // Uses the same 0 and 50 arguments as the album request. No loading dialog is shown here,
        // because loadAlbums already showed it and the shared flags close it.
        QobuzAccountAction.getSimilarArtists(this.artistItem.artist_id, 0, 50, this.similarCallback);
    }

    /**
     * A null or empty list hides the whole similar section; otherwise the section is shown. The
     * list, null included, becomes both similarArtists and the adapter's items, with a maximum
     * count of 4 set on the adapter.
     */
    private void showSimilarArtists(List<QobuzBaseItem> list) {
        if (list == null || list.size() == 0) {
            this.similarLayout.setVisibility(8);
        } else {
            this.similarLayout.setVisibility(0);
        }
        this.similarArtists = list;
        this.similarAdapter.setItems(list);
        this.similarAdapter.setMaxCount(4);
        this.similarAdapter.notifyDataSetChanged();
    }

    /**
     * Shows either the grid or the empty message. From albumsCallback this runs only with a
     * non-empty response, but the track list inside that response can still be empty, and that is
     * when the message appears.
     */
    private void showAlbums(List<QobuzBaseItem> list) {
        if (list == null || list.size() == 0) {
            this.emptyText.setVisibility(0);
            this.albumLayout.setVisibility(8);
        } else {
            this.emptyText.setVisibility(8);
            this.albumLayout.setVisibility(0);
        }
        this.albumAdapter.setItems(list);
        this.albumAdapter.setMaxCount(4);
        this.albumAdapter.notifyDataSetChanged();
    }

    /**
     * Dispatches by identity against the four views wired to clickListener; any other view does
     * nothing.
     */
    private void onButtonClick(View view) {
        ArtistAlbumsFragment fragment;
        if (view == this.moreButton) {
            loadArtists();
        } else if (view == this.backButton) {
            // A Type_Delete_Artist message is published on the shared QobuzObservable before the
            // back stack is popped.
            ObservableMessage message = new ObservableMessage(MessageType.Type_Delete_Artist);
            QobuzObservable.getInstance().publish(message);
            FragmentUtils.popBackStack(getActivity());
        } else if (view == this.albumMoreView) {
            // The full album list and the artist go to ArtistAlbumsFragment. It is added on top
            // with addFragment, whereas the grid taps use showFragment.
            fragment = new ArtistAlbumsFragment();
            fragment.setAlbums(this.albums);
            fragment.setArtist(this.artistItem);
            BaseMusicFragment.addFragment(getActivity(), R.id.vfrag, fragment, true);
        } else if (view == this.similarMoreView) {
            SimilarArtistsFragment fragment2 = new SimilarArtistsFragment();
            fragment2.setSimilarArtists(this.similarArtists);
            // The similar section title, upper-cased, is passed to the next screen along with the
            // artist.
            fragment2.setArtist(this.artistItem, this.similarTitleView.getText().toString().toUpperCase());
            BaseMusicFragment.addFragment(getActivity(), R.id.vfrag, fragment2, true);
        }
    }

    /**
     * Setting optionsRequested tells loadCategory's callbacks that the popup is wanted. The popup
     * opens only after the favourite artists have been fetched, and the loading dialog covers that
     * wait.
     */
    private void loadArtists() {
        this.optionsRequested = true;
        WAApplication.instance.toggleLoadingDialog(getActivity(), true, SkinStrings.getString("qobuz_Loading____"));
        loadCategory("artists");
    }

    @Override
    public void buildOptions() {
        // The list is created once and cleared on each call, so reopening the popup never stacks
        // duplicate entries. handleOption relies on this order: position 0 is the favourite toggle
        // and position 1 is the biography.
        if (this.songOptions == null) {
            this.songOptions = new ArrayList();
        }
        this.songOptions.clear();
        SongOptionItem playNext = new SongOptionItem();
        playNext.bVisible = true;
        playNext.bEnable = true;
        playNext.option_Type = 3;
        // The favourite entry's icon and label follow isFavorite, which loadCategory sets just
        // before the popup opens.
        if (this.isFavorite) {
            playNext.icon_ID = R.drawable.icon_option0;
            playNext.strTitle = SkinStrings.getString("qobuz_Delete_from_Favorites");
        } else {
            playNext.icon_ID = R.drawable.icon_option1;
            playNext.strTitle = SkinStrings.getString("qobuz_Add_to_Favorites");
        }
        this.songOptions.add(playNext);
        SongOptionItem biography = new SongOptionItem();
        biography.bVisible = true;
        biography.bEnable = true;
        biography.option_Type = 4;
        biography.icon_ID = R.drawable.icon_option10;
        biography.strTitle = SkinStrings.getString("qobuz_Biography");
        this.songOptions.add(biography);
    }

    @Override
    protected void showOptionsDialog(View parentView) {
        // The popup gets a one-item album list built from artistAlbumItem's name, artist and
        // extra-large image, so before the albums response it carries the fresh instance's values.
        List<AlbumInfo> dataList = new ArrayList<>();
        AlbumInfo item = new AlbumInfo();
        item.title = this.artistAlbumItem.name;
        item.artist = this.artistAlbumItem.artist;
        item.albumArtURI = this.artistAlbumItem.image_extralarge;
        dataList.add(item);
        setAlbumList(dataList, 0);
        buildOptions();
        this.optionsDialog.setOptionItems(this.songOptions);
        this.optionsDialog.showAtLocation(parentView, 81, 0, 0);
        // Both cancelling and choosing an option reset optionsRequested, so a favourites response
        // arriving afterwards does not reopen the popup.
        this.optionsDialog.setCancelListener(new SongOptionsPopup.OnCancelListener() {
            @Override
            public void onCancel() {
                SeeArtistFragment.this.optionsRequested = false;
                SeeArtistFragment.this.optionsDialog.dismiss();
            }
        });
        this.optionsDialog.setItemClickListener(new SongOptionsPopup.OnOptionItemClickListener() {
            @Override
            public void onOptionClick(int position, List<SongOptionItem> list) {
                SeeArtistFragment.this.optionsRequested = false;
                SeeArtistFragment.this.handleOption(position);
                SeeArtistFragment.this.optionsDialog.dismiss();
            }
        });
    }

    /**
     * Position 1 opens BiographyActivity with artistAlbumItem as an extra under the key
     * "BiographyActivity". Position 0 removes or adds the favourite depending on isFavorite. Any
     * other position does nothing.
     */
    private void handleOption(int position) {
        if (1 == position) {
            Intent intent = new Intent(getActivity(), BiographyActivity.class);
            intent.putExtra("BiographyActivity", this.artistAlbumItem);
            startActivity(intent);
        } else if (position == 0) {
            if (this.isFavorite) {
                removeFavorite();
            } else {
                addFavorite();
            }
        }
    }

    private void removeFavorite() {
        // Sends the artist id with the "artist_ids" key. Both outcomes are ignored, so nothing is
        // shown and isFavorite is not changed here; the next press of more fetches favourites
        // again through loadCategory before labelling the option.
        QobuzAccountAction.deleteFavorite("artist_ids", this.artistItem.artist_id, new QobuzActionCallback() {
            @Override
            public void onFailure(final Throwable ex, final int responseCode) {
            }

            @Override
            public void onSuccess(final List<QobuzBaseItem> list) {
            }
        });
    }

    private void addFavorite() {
        // Sends the artist id with the same key. Success and failure each post a toast naming the
        // artist, and isFavorite is again left to the next loadCategory call.
        QobuzAccountAction.addFavorite("artist_ids", this.artistItem.artist_id, new QobuzActionCallback() {
            @Override
            public void onSuccess(List<QobuzBaseItem> list) {
                if (SeeArtistFragment.this.handler != null) {
                    SeeArtistFragment.this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            WAApplication.instance.showToast(SeeArtistFragment.this.getActivity(), true, SeeArtistFragment.this.artistItem.artist_name + " " + SkinStrings.getString("qobuz_added_to_favorites").toLowerCase());
                        }
                    });
                }
            }

            @Override
            public void onFailure(Throwable ex, int responseCode) {
                if (SeeArtistFragment.this.handler != null) {
                    SeeArtistFragment.this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            WAApplication.instance.showToast(SeeArtistFragment.this.getActivity(), true, SeeArtistFragment.this.artistItem.artist_name + " " + SkinStrings.getString("qobuz_Added_failed").toLowerCase());
                        }
                    });
                }
            }
        });
    }

    /**
     * Fetches the user's favourites for the given category (only "artists" is passed in this
     * code). On the handler it then decides the favourite state, closes the loading dialog and
     * opens the popup.
     */
    private void loadCategory(String category) {
        QobuzAccountAction.getFavorites(category, new QobuzActionCallback() {
            @Override
            public void onSuccess(final List<QobuzBaseItem> list) {
                // Results are ignored unless the popup is still wanted; showOptionsDialog's
                // listeners clear the flag.
                if (SeeArtistFragment.this.optionsRequested) {
                    SeeArtistFragment.this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (SeeArtistFragment.this.containsArtist(list)) {
                                SeeArtistFragment.this.isFavorite = true;
                            } else {
                                SeeArtistFragment.this.isFavorite = false;
                            }
                            WAApplication.instance.toggleLoadingDialog(SeeArtistFragment.this.getActivity(), false, null);
                            SeeArtistFragment.this.showOptionsDialog(SeeArtistFragment.this.rootView);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Throwable ex, int responseCode) {
                // A failed fetch still opens the popup, treating the artist as not a favourite, so
                // the add option is offered.
                if (SeeArtistFragment.this.optionsRequested) {
                    SeeArtistFragment.this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            SeeArtistFragment.this.isFavorite = false;
                            WAApplication.instance.toggleLoadingDialog(SeeArtistFragment.this.getActivity(), false, null);
                            SeeArtistFragment.this.showOptionsDialog(SeeArtistFragment.this.rootView);
                        }
                    });
                }
            }
        });
    }

    /**
     * A linear scan that returns true at the first SearchArtistsItem whose id equals the artist's
     * id; entries of other types are skipped. A null or empty list, or no artist, gives false. For
     * example, in a three-item list whose second entry matches, the scan stops after two checks.
     */
    private boolean containsArtist(List<QobuzBaseItem> list) {
        boolean result = false;
        if (list == null || list.size() <= 0) {
            return false;
        }
        if (this.artistItem == null) {
            return false;
        }
        int count = list.size();
        for (int i = 0; i < count; i++) {
            QobuzBaseItem item = list.get(i);
            if (item instanceof SearchArtistsItem) {
                SearchArtistsItem artist = (SearchArtistsItem) item;
                if (this.artistItem.artist_id.equals(artist.id)) {
                    return true;
                }
            }
        }
        return result;
    }

    // The loading dialog is dismissed once both the album and similar-artist requests have finished
    QobuzActionCallback albumsCallback = new QobuzActionCallback() {
        @Override
        public void onSuccess(List<QobuzBaseItem> list) {
            if (list != null && list.size() > 0) {
                // Only the first element is used: it becomes artistAlbumItem, and its embedded
                // track list becomes the album grid's source.
                SeeArtistFragment.this.artistAlbumItem = (ArtistAlbumItem) list.get(0);
                SeeArtistFragment.this.albums = ((ArtistAlbumItem) list.get(0)).mArtistAlbumTrackses;
                // The header and grid updates go through handler, while the flag and the dialog
                // check below run directly on the callback thread.
                SeeArtistFragment.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        SeeArtistFragment.this.bindHeader();
                        SeeArtistFragment.this.showAlbums(SeeArtistFragment.this.albums);
                    }
                });
            }
            // If similar artists answered first, similarLoaded is already true, so setting
            // albumsLoaded here makes both true and closes the dialog. If albums answer first, the
            // dialog waits for similarCallback.
            SeeArtistFragment.this.albumsLoaded = true;
            if (SeeArtistFragment.this.albumsLoaded && SeeArtistFragment.this.similarLoaded) {
                WAApplication.instance.toggleLoadingDialog(SeeArtistFragment.this.getActivity(), false, null);
            }
        }

        @Override
        public void onFailure(Throwable ex, int responseCode) {
            // A failure counts as finished too, so one failed request cannot keep the dialog open
            // once the other has finished.
            SeeArtistFragment.this.albumsLoaded = true;
            if (SeeArtistFragment.this.albumsLoaded && SeeArtistFragment.this.similarLoaded) {
                WAApplication.instance.toggleLoadingDialog(SeeArtistFragment.this.getActivity(), false, null);
            }
        }
    };
    QobuzActionCallback similarCallback = new QobuzActionCallback() {
        @Override
        public void onSuccess(final List<QobuzBaseItem> list) {
            // The list is passed on unchanged, null or empty included, so showSimilarArtists
            // decides whether to hide the section.
            SeeArtistFragment.this.handler.post(new Runnable() {
                @Override
                public void run() {
                    SeeArtistFragment.this.showSimilarArtists(list);
                }
            });
            SeeArtistFragment.this.similarLoaded = true;
            if (SeeArtistFragment.this.albumsLoaded && SeeArtistFragment.this.similarLoaded) {
                WAApplication.instance.toggleLoadingDialog(SeeArtistFragment.this.getActivity(), false, null);
            }
        }

        @Override
        public void onFailure(Throwable ex, int responseCode) {
            SeeArtistFragment.this.similarLoaded = true;
            if (SeeArtistFragment.this.albumsLoaded && SeeArtistFragment.this.similarLoaded) {
                WAApplication.instance.toggleLoadingDialog(SeeArtistFragment.this.getActivity(), false, null);
            }
        }
    };
    /**
     * One listener shared by back, more and both "more" links; onButtonClick tells them apart.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SeeArtistFragment.this.onButtonClick(view);
        }
    };
    /**
     * Favourite state of the shown artist. Only loadCategory's callbacks write it, and
     * buildOptions and handleOption read it.
     */
    private boolean isFavorite = false;

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
    }
}
