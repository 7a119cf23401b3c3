/*
 * Shows the user's playlists as a list, reading names from MusicFolderDao and per-list song counts
 * from AlbumInfoStore. The list view gets one of two adapters: a MusicMenuAdapter for browsing and
 * an EditMusicAdapter for deleting and renaming. The adapter is swapped by toggleEditMode, and a
 * fresh browse adapter is built whenever a TYPE_LOC_MUSIC_BARS message reaches update. The flags
 * playlistMode, addMode and editMode decide what the header buttons and row taps do. In add mode a
 * tap stores the given AlbumInfo into the tapped list and closes the page. The setters must run
 * before onCreateView, because initViews reads playlistMode while building the screen.
 */
package com.galsaza.view.pagesmsccontent.mymusic;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsaza.action.AlbumInfoStore;
import com.galsaza.action.MusicFolderDao;
import com.galsaza.action.skin.SkinInstaller;
import com.galsaza.adapter.EditMusicAdapter;
import com.galsaza.adapter.MusicMenuAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumEntry;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.IndexedItem;
import com.galsaza.model.menuslide.MenuSlideNotifier;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.qasplayer.R;
import com.galsaza.utils.HtmlStrings;
import com.galsaza.utils.StringUtils2;
import com.galsaza.view.dlg.EditNameDialog;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.skin.SkinStrings;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class MyMusicFragment2 extends MyMusicBaseFragment {
    View rootView;
    ListView listView;
    TextView titleView;
    View headerView;
    Button backButton;
    Button moreButton;
    TextView playlistLabel;
    RelativeLayout emptyLayout;
    ImageView emptyImage;
    TextView emptyTextView;
    TextView emptyTipView;
    Drawable emptyDrawable;
    MusicFolderDao playlistManager;
    AlbumInfoStore songManager;
    /**
     * Holds the rows behind the edit adapter. It stays null until buildSongAdapter runs, or until
     * buildPlaylistAdapter runs with playlistMode on; the new-list dialog appends to it.
     */
    List<AlbumEntry> playlists = null;
    String title = "";
    final boolean readOnly = false;
    /**
     * Reset to false in initViews and flipped only by toggleEditMode, which calls
     * onBackOrAddPlaylist after the flip and so sees the new value.
     */
    boolean editMode = false;
    /**
     * When true, a row tap adds albumInfo to the tapped list instead of opening it.
     */
    private boolean addMode = false;
    /**
     * Read in initViews, so it must be set before the view is created. It turns the more button
     * into an add-list button and makes the back button pop the back stack.
     */
    boolean playlistMode;
    EditNameDialog inputDialog;
    /**
     * The song or album that add mode inserts. If it is null, taps in add mode do nothing.
     */
    private AlbumInfo albumInfo;
    private Resources resources = null;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructed the fragment.
     */
    private Handler handler = new Handler();

    public void setAddMode(boolean addMode) {
        this.addMode = addMode;
    }

    public void setPlaylistMode(boolean playlistMode) {
        this.playlistMode = playlistMode;
    }

    /**
     * Any value set here is overwritten in initViews before it reaches the header.
     */
    public void setTitle(String str) {
        title = str;
    }

    @Override
    public void onCreate(Bundle saveInstance) {
        super.onCreate(saveInstance);

        playlistManager = new MusicFolderDao();
        songManager = new AlbumInfoStore();
    }

    @Override
    public View onCreateView(LayoutInflater inflate, ViewGroup container, Bundle saveInstance) {
        rootView = inflate.inflate(R.layout.frag_menu_mymusic, null);

        initViews();

        bindListeners();

        setupViews();

        return rootView;
    }

    @Override
    public void initViews() {
        // Taken from the application rather than the activity, so drawables and colours can be
        // looked up in toggleEditMode and the dialogs.
        resources = WAApplication.instance.getResources();

        headerView = rootView.findViewById(R.id.vheader);

        listView = (ListView) rootView.findViewById(R.id.vlist);

        titleView = (TextView) rootView.findViewById(R.id.vtitle);

        backButton = (Button) rootView.findViewById(R.id.vback);

        moreButton = (Button) rootView.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);

        playlistLabel = (TextView) rootView.findViewById(R.id.tv_playlist_label);

        emptyLayout = (RelativeLayout) rootView.findViewById(R.id.emtpy_layout);

        emptyImage = (ImageView) rootView.findViewById(R.id.img_empty);

        emptyTextView = (TextView) rootView.findViewById(R.id.emtpy_textview);

        emptyTipView = (TextView) rootView.findViewById(R.id.emtpy_textview_tip2);

        playlistLabel.setText(SkinStrings.getString("content_No_Playlist"));

        emptyDrawable = SkinStrings.loadDrawable(WAApplication.instance, 0, "sourcemanage_mymusic_008_an");
        emptyTextView.setText(SkinStrings.getString("mymusic_You_didn_t_create_playlist_yet"));
        emptyTextView.setTextColor(ThemeColors.textColor);

        String tip;
        // playlistMode picks which tip text goes under the empty image.
        if (playlistMode)
            tip = HtmlStrings.getAddPlaylistTip();
        else
            tip = HtmlStrings.getEditPlaylistTip();
        String html = "";
        if (!StringUtils2.isEmpty(tip)) {
            // highlight the "Edit" word in the theme color
            String color = HtmlStrings.toColorHex(ThemeColors.themeColor);
            // replaceAll treats the localized Edit word as a regular expression and wraps every
            // match. For example, a tip that contains the word twice gets two coloured spans, in
            // the hex form of ThemeColors.themeColor. If the tip is empty, html stays "" and the
            // tip view shows nothing.
            html = tip.replaceAll(
                    SkinStrings.getString("mymusic_Edit"),
                    "<font color='" + color + "'>"
                            + SkinStrings.getString("mymusic_Edit") + "</font>");
        }

        // The image getter lets the tip's img tags render as drawables inside the text.
        emptyTipView.setText(Html.fromHtml(html, HtmlStrings.getImageGetter(getActivity()), null));

        titleView.setSingleLine(false);

        // This replaces whatever setTitle stored, so the header always shows the localized My
        // Playlists string in upper case.
        title = SkinStrings.getString("mymusic_My_Playlists");

        titleView.setText(title.toUpperCase());

        inputDialog = new EditNameDialog(getActivity(),
                R.style.CustomDialog);

        editMode = false;

        backButton.setBackgroundResource(0);
        moreButton.
                setText(SkinStrings.getString("mymusic_Edit"));

        initPageView(rootView);

        // The background is cleared before showEmptyState runs, so that in playlist mode the add
        // icon set there is the one that stays.
        moreButton.setBackground(null);
        // This only acts in playlist mode, where it overrides the Edit text given to the more
        // button a few lines above.
        showEmptyState();
        // Builds the browse adapter. It also sets playlists and shows or hides the empty layout
        // according to how many folders exist.
        loadPlaylists();
    }

    @Override
    public void bindListeners() {
        initListeners(listView);

        // With playlistMode on, the more button opens the new-list dialog; otherwise it switches
        // between browsing and editing.
        moreButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (playlistMode) {
                    onBackOrAddPlaylist();
                } else {
                    toggleEditMode();
                }
            }
        });

        // Outside playlist mode the back button goes through onBackOrAddPlaylist. While editing,
        // that opens the new-list dialog; otherwise it notifies the menu bars and pops the back
        // stack.
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (playlistMode) {
                    getActivity().getSupportFragmentManager().popBackStack();
                } else {
                    onBackOrAddPlaylist();
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                String albumId = null;

                // The row's list name is taken from whichever adapter is currently installed. With
                // the browse adapter it is the IndexedItem title; with the edit adapter it is the
                // AlbumEntry albumId.
                ListAdapter adapter = listView.getAdapter();
                if (adapter instanceof MusicMenuAdapter) {
                    IndexedItem selItem = ((MusicMenuAdapter) adapter).getItems().get(position);
                    albumId = selItem.title;
                } else if (adapter instanceof EditMusicAdapter) {
                    AlbumEntry album = ((EditMusicAdapter) adapter).getPlaylists().get(position);
                    albumId = album.albumId;
                }

                if (addMode) {
                    if (albumInfo != null) {
                        // A duplicate only shows a toast, but both branches pop the back stack, so
                        // the page closes either way.
                        if (!songManager.exists(albumInfo, albumId)) {
                            songManager.insert(albumInfo, albumId);
                            WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString("mymusic_Added_successfully"));

                            // After an insert, listeners are told to refresh, which includes this
                            // fragment's own update method.
                            MenuSlideNotifier.getInstance().notifyLocMusicBars();

                            getActivity().getSupportFragmentManager().popBackStack();
                        } else {
                            WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString("content_This_song_already_exists"));

                            getActivity().getSupportFragmentManager().popBackStack();
                        }
                    }
                } else if (!editMode) {
                    if (albumId == null || albumId == null)
                        return;

                    MyMusicFragment frag = new MyMusicFragment();
                    if (getActivity() == null)
                        return;

                    // The list name is passed as title, source key and playlist name for the
                    // MyMusicFragment that opens.
                    frag.setTitle(albumId);
                    frag.setSourceKey(albumId);
                    frag.setPlaylistName(albumId);

                    FragmentNavigator.addFragment(getActivity(),
                            R.id.vfrag, frag, true);
                }
            }
        });
    }

    private void toggleEditMode() {
        // Leaving edit mode: the browse adapter is rebuilt from storage, the back button goes back
        // to its Back role, and the more button shows Edit again.
        if (editMode) {
            loadPlaylists();

            backButton.setBackgroundResource(0);
            backButton.setText("Back");
            moreButton.
                    setText(SkinStrings.getString("mymusic_Edit"));

            Drawable btnAdd_Selected = SkinStrings.tintDrawable(SkinStrings.wrapDrawable(resources.getDrawable(R.drawable.select_icon_menu_back)), SkinStrings.createColorStateList(ThemeColors.iconNormalColor, ThemeColors.iconHighlightColor));
            if (btnAdd_Selected != null) {
                backButton.setBackground(btnAdd_Selected);
            }
        } else {
            // Entering edit mode: the edit adapter is rebuilt from storage, and the back button
            // becomes an icon-only add button.
            showSongList();

            Drawable btnAdd_Selected = SkinStrings.tintDrawable(SkinStrings.wrapDrawable(resources.getDrawable(R.drawable.select_icon_mymusic_edit_add)), SkinStrings.createColorStateList(ThemeColors.iconNormalColor, ThemeColors.iconHighlightColor));
            if (btnAdd_Selected != null) {
                backButton.setBackground(btnAdd_Selected);
            }
            // In edit mode this button adds a list: the word on its picture says so.
            backButton.setText("");

            moreButton.
                    setText(SkinStrings.getString("mymusic_Done"));
        }

        // The flip comes last, so both branches above test the state that was in force before the
        // tap.
        editMode = !editMode;
    }

    private void onBackOrAddPlaylist() {
        // Only these two states create a new list; otherwise the page notifies the menu bars and
        // closes.
        if (playlistMode || editMode) {
            inputDialog.setCancelButton(SkinStrings.getString("mymusic_Cancel"), resources.getColor(R.color.color_44a1dc));
            inputDialog.setConfirmButton(SkinStrings.getString("mymusic_Confirm"), resources.getColor(R.color.color_44a1dc));
            inputDialog.setDialogTitle(SkinStrings.getString("mymusic_New_List"));
            inputDialog.setHintVisible(false);
            // The input is cleared each time because the same dialog instance is shared with the
            // rename flow.
            inputDialog.setInputText("");
            inputDialog.setInputListener(new EditNameDialog.InputDialogListener() {
                public void onConfirm(String newName) {
                    // On an empty name, or a name that already exists, a toast is shown and the
                    // dialog is not dismissed, so the user can try again.
                    if (StringUtils2.isEmpty(newName)) {
                        WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString("mymusic_The_name_of_new_list_is_empty_"));
                        return;
                    } else if (newName.length() > 0 && !playlistManager.folderExists(newName)) {
                        playlistManager.addFolder(newName);
                        // The new entry starts with a song count of 0. In edit mode this list is
                        // the edit adapter's data, so the notify below shows the row at once.
                        playlists.add(new AlbumEntry(newName, 0));
                        if (playlistMode) {
                            // The browse adapter's items are built from the folder names, not from
                            // playlists, so notifying it does not add the row. The reload at the
                            // end of this method is what shows the new list in playlist mode.
                            if (listView.getAdapter() instanceof MusicMenuAdapter) {
                                MusicMenuAdapter adapter = ((MusicMenuAdapter) listView.getAdapter());
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            if (listView.getAdapter() instanceof EditMusicAdapter) {
                                EditMusicAdapter adapter = ((EditMusicAdapter) listView.getAdapter());
                                adapter.notifyDataSetChanged();
                            }
                        }

                        inputDialog.dismiss();

                        // Hides the empty layout once at least one list exists.
                        setEmptyVisible(playlists.size() > 0 ? false : true);
                    } else {
                        WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString("mymusic_List_name_already_exists"));
                    }
                    // In playlist mode this runs after every confirm, including the rejected ones,
                    // and rebuilds the rows and the empty state from storage.
                    if (playlistMode) {
                        loadPlaylists();
                    }
                }

                public void onCancel() {
                }
            });

            inputDialog.show();
        } else {
            MenuSlideNotifier.getInstance().notifyLocMusicBars();

            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void setupViews() {
        updateEmptyView();
    }

    private void showEmptyState() {
        if (!playlistMode) {
            return;
        }

        emptyTextView.setText(SkinStrings.getString("content_No_Playlist"));

        Drawable btnAdd_Selected = SkinStrings.tintDrawable(SkinStrings.wrapDrawable(resources.getDrawable(R.drawable.select_icon_mymusic_edit_add)), SkinStrings.createColorStateList(ThemeColors.iconNormalColor, ThemeColors.iconHighlightColor));
        if (btnAdd_Selected != null) {
            moreButton.setBackground(btnAdd_Selected);
        }
        moreButton.setText("");
        moreButton.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);

    }
    private void updateEmptyView(){
        if(emptyDrawable!=null){
            int colorStart = ThemeColors.iconHighlightColor;
            Drawable d_normal = SkinStrings.tintWithColor(WAApplication.instance, emptyDrawable, colorStart);
            if (d_normal != null&&emptyImage!=null)
                emptyImage.setImageDrawable(d_normal);

        }
        rootView.findViewById(R.id.emtpy_layout).setBackgroundColor(resources.getColor(R.color.transparent));
        playlistLabel.setTextColor(ThemeColors.textColor);

    }
    /**
     * Builds one row per stored folder, with the folder's song count stored as the item's depth.
     * For example, folders A with 3 songs and B with 0 give two rows with depths 3 and 0, and the
     * empty layout is hidden. With no folders the empty layout is shown.
     */
    private MusicMenuAdapter buildPlaylistAdapter() {
        if (playlistMode)
            playlists = new ArrayList<AlbumEntry>();
        List<IndexedItem> listItems = new ArrayList<IndexedItem>();
        List<String> playlistNames = playlistManager.getFolderNames();
        for (int i = 0; i < playlistNames.size(); ++i) {
            IndexedItem item = new IndexedItem(playlistNames.get(i),
                    R.drawable.icon_mymusic_define_song);
            item.setDepth(songManager.getCountInFolder(playlistNames
                    .get(i)));
            listItems.add(item);
        }
        setEmptyVisible(listItems.size() > 0 ? false : true);
        return new MusicMenuAdapter(getActivity(), listItems);
    }

    /**
     * Rebuilds playlists from storage and hands that same list to the edit adapter. Its delete and
     * rename callbacks then change storage and the visible rows together.
     */
    private EditMusicAdapter buildSongAdapter() {
        playlists = new ArrayList<AlbumEntry>();
        for (String folder : playlistManager.getFolderNames()) {
            AlbumEntry entry = new AlbumEntry(folder,
                    songManager.getCountInFolder(folder));
            playlists.add(entry);
        }

        final EditMusicAdapter adapter = new EditMusicAdapter(getActivity(),
                playlists, listView);
        adapter.setListener(new EditMusicAdapter.EditMusicListener() {
            public void onDelete(int position, List<AlbumEntry> c) {
                AlbumEntry selEntry = c.get(position);
                // The row is removed from the adapter's list and the view is refreshed first. Then
                // the folder's albums are removed before the folder itself.
                c.remove(position);
                adapter.notifyDataSetChanged();
                playlistManager.removeAlbumsInFolder(selEntry.albumId);
                playlistManager.removeFolder(selEntry.albumId);

                setEmptyVisible(c.size() > 0 ? false : true);
            }

            public void onEdit(final int position, final List<AlbumEntry> c) {
                final AlbumEntry selEntry = c.get(position);
                // The old name is captured before the dialog opens, because the confirm callback
                // needs it to rename the folder in both stores.
                final String oldName = c.get(position).albumId;
                inputDialog.setCancelButton(SkinStrings.getString("mymusic_Cancel"), resources.getColor(R.color.color_44a1dc));
                inputDialog.setConfirmButton(SkinStrings.getString("mymusic_Confirm"), resources.getColor(R.color.color_44a1dc));
                inputDialog.setDialogTitle(SkinStrings.getString("mymusic_Change_list_name"));
                inputDialog.setHintVisible(false);
                inputDialog.setInputText("");
                // The rename dialog is pre-filled with the current name when there is one;
                // otherwise it shows an empty hint.
                if (oldName.length() > 0)
                    inputDialog.setInputText(oldName);
                else
                    inputDialog.setHintText("");
                inputDialog.setInputListener(new EditNameDialog.InputDialogListener() {
                    public void onConfirm(String newName) {
                        if (StringUtils2.isEmpty(newName)) {
                            WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString("mymusic_The_name_of_new_list_is_empty_"));
                        } else if (newName.length() > 0
                                && !playlistManager.folderExists(newName)) {
                            // Both the folder store and the song store are renamed, so that song
                            // counts follow the new name. The entry is then changed in place, so
                            // its row keeps the same position.
                            playlistManager.renameFolder(oldName, newName);
                            songManager.renameFolder(oldName, newName);
                            selEntry.albumId = newName;
                            adapter.notifyDataSetChanged();

                            setEmptyVisible(c.size() > 0 ? false : true);
                        } else {
                            WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString("mymusic_List_name_already_exists"));
                        }
                    }

                    public void onCancel() {
                    }
                });

                inputDialog.show();
            }
        });

        return adapter;
    }

    /**
     * true shows the empty-state layout; false removes it from the layout with GONE.
     */
    public void setEmptyVisible(boolean visible) {
        if (visible) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        // Only two kinds of message are handled: a menu-bar refresh, which rebuilds the browse
        // list, and a skin change.
        if (data instanceof MessageMenuObject) {
            MessageMenuObject obj = (MessageMenuObject) data;
            MessageMenuType type = obj.getType();

            if (type == MessageMenuType.TYPE_LOC_MUSIC_BARS) {
                if (handler == null) {
                    return;
                }
                // The reload is posted rather than run at once, so the list view is touched on the
                // handler's looper thread instead of the thread that called update.
                handler.post(new Runnable() {
                    public void run() {
                        // This always installs the browse adapter, even while the page is in edit
                        // mode.
                        loadPlaylists();
                    }
                });
            }
        } else if (data instanceof SkinInstaller.SkinChangeEvent) {
            onSkinChanged();
        }
    }

    @Override
    public void onSkinChanged() {
    }

    /**
     * Replaces the list's adapter with a browse adapter built fresh from storage.
     */
    private void loadPlaylists() {
        MusicMenuAdapter adapter = buildPlaylistAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * Replaces the list's adapter with an edit adapter; playlists becomes that adapter's backing
     * list.
     */
    private void showSongList() {
        EditMusicAdapter adapter = buildSongAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * Only add mode reads this; set it before the user taps a row.
     */
    public void setAlbumInfo(AlbumInfo albumInfo) {
        this.albumInfo = albumInfo;
    }
}
