/*
 * Shows the stations stored in one fixed folder of the local album store as a list, and lets the
 * user either play them or open a preset dialog for one. The store is created in onCreate and the
 * views are bound in initViews. onActivityCreated then calls loadStations, which builds a fresh
 * adapter from the store and shows or hides the empty label. Tapping a row hands the whole list to
 * PlaybackService, starting at that row, while the adapter's own select callback stores the
 * station and routes it through playStation. A fragment-hide message rebuilds the list from the
 * store.
 */
package com.galsaza.view.pagesmsccontent.customradio;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.action.AlbumInfoStore;
import com.galsaza.action.skin.SkinInstaller;
import com.galsaza.adapter.AlbumListAdapter2;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.qasplayer.R;
import com.galsaza.service.PlaybackService;
import com.galsaza.utils.AlbumUtils;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.skin.SkinStrings;
import config.ThemeColors;

import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.SourceQueueXml.PlayUrlEncoding;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.util.QueueNames;
import org.teleal.cling.support.playqueue.callback.util.TrackMetadata;

public class MyStationFragment extends BaseFragment2{
	
	View headerView;
	TextView titleView;
	Button backButton;
	Button moreButton;

	ListView stationList = null;
	TextView emptyLabel = null;

	/**
	 * Created once in onCreate and queried again on every loadStations call, so the list shows the
	 * store's contents at the time of the last load.
	 */
	AlbumInfoStore stationStore = null;

	/**
	 * Set by the adapter's select callback just before playStation runs; playStation reads it
	 * without a null check.
	 */
	private AlbumInfo selectedStation = null;

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

        stationStore = new AlbumInfoStore();

        
    }

	private Resources resources = null;
	@Override
	public void initViews() {
		resources = WAApplication.instance.getResources();
		headerView = rootView.findViewById(R.id.vheader);
		emptyLabel = (TextView) rootView.findViewById(R.id.id_lable_empty);
		stationList = (ListView) rootView.findViewById(R.id.vlist);
		titleView = (TextView) rootView.findViewById(R.id.vtitle);
		backButton = (Button) rootView.findViewById(R.id.vback);
		moreButton = (Button) rootView.findViewById(R.id.vmore);

		moreButton.setVisibility(View.VISIBLE);

		initPageView(rootView);
		
		titleView.setText(SkinStrings.getString("tunein_My_Station").toUpperCase());
		emptyLabel.setText(SkinStrings.getString("tunein_No_stations"));
		// The label stays hidden until createStationAdapter finds the folder empty.
		emptyLabel.setVisibility(View.GONE);
   		
   	}
   	
   	@Override
   	public void onActivityCreated(Bundle savedInstanceState) {
   		super.onActivityCreated(savedInstanceState);
           
           setLoaded(true);
           // Loading is started here rather than in initViews; loadStations returns without doing
           // anything if the list view has not been bound.
           loadStations();
   	}

	@Override
	public void initListeners() {
		moreButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MoreMenuFragment fragment = new MoreMenuFragment();
				FragmentNavigator.addFragment(getActivity(), R.id.vfrag, fragment, true);
				FragmentNavigator.placeholderAttach(getActivity(), MyStationFragment.this);
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FragmentNavigator.popBackStack(getActivity());
			}
		});
		stationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int itemIndex, long arg3) {
				// The adapter is read back from the list, so the click works on whatever list
				// loadStations last installed.
				AlbumListAdapter2 adpt = (AlbumListAdapter2)stationList.getAdapter();
				List<AlbumInfo> list = adpt.getItems();

				// The title is read before the list variable is replaced by the rewritten list,
				// and the same itemIndex is then used as the start position within that rewritten
				// list.
				String title = list.get(itemIndex).title;
				list = AlbumUtils.rewriteAlbumUris(list);
				SourceItemBase ds = new SourceItemBase();
				ds.Name = title;
				ds.Source = "TuneIn";
				ds.SearchUrl = "";
				ds.isRadio = true;

				// Plays the whole folder as a radio source, starting at the tapped row, with no
				// extra arguments.
				PlaybackService.play(ds, list, itemIndex, new Object[0]);

				closeMenu();
				showPlayView();
			}
		});
	}

	
    private AlbumListAdapter2 createStationAdapter()
    {
    	// The folder key is a fixed literal; an empty result shows the no-stations label instead
    	// of leaving a blank list.
    	List<AlbumInfo> list = stationStore.getAlbumsInFolder("@TuneInStation5_@_2_@_0Default");
    	if (list.size() == 0) {
    		emptyLabel.setText(SkinStrings.getString("tunein_No_stations"));
    		emptyLabel.setVisibility(View.VISIBLE);
    	} else {
    		emptyLabel.setVisibility(View.GONE);
    	}
        

        AlbumListAdapter2 adapter = new AlbumListAdapter2(getActivity());
        adapter.setItems(list);

        // The adapter is attached here as well as returned, so loadStations sets the same instance
        // on the list a second time.
        stationList.setAdapter(adapter);

        adapter.setOnItemSelectListener(new AlbumListAdapter2.OnItemSelectListener() {
			
			@Override
			public void onItemSelect(int index, List<AlbumInfo> items) {
				selectedStation = items.get(index);
 				playStation();
			}
		});
        
        return adapter;
    }
    
    private void playStation() {
    	
    	// tmpInfo is the same object as selectedStation, not a copy, so the creator, artist and
    	// source type written here stay on the adapter's item; playUri is assigned to itself.
    	AlbumInfo tmpInfo = selectedStation;
 		tmpInfo.creator = "TuneIn";
 		tmpInfo.artist = tmpInfo.creator;
 		tmpInfo.playUri = selectedStation.playUri;
 		tmpInfo.sourceType = "TuneIn";
 		// The DIDL metadata is built after those fields are set, so it carries TuneIn as creator
 		// and artist.
 		String metaData = TrackMetadata.toDidl(tmpInfo, true);
 		
 		PresetModeItem pItem = new PresetModeItem();
 		pItem.activity = getActivity();
 		pItem.parent = rootView;
 		pItem.search_id = 0;
 		pItem.searchUrl = "";
 		pItem.title = selectedStation.title;
 		pItem.search_page = 0;
 		pItem.page_count = 0;
 		pItem.strImgUrl = selectedStation.albumArtURI;
 		pItem.albumlist = null;
 		// The queue name is derived from the station title, and the play URI goes through
 		// PlayUrlEncoding before it is stored in the preset.
 		pItem.queueName = QueueNames.fromTitle(selectedStation.title);
 		pItem.sourceType = "TuneIn";
 		pItem.Url = PlayUrlEncoding.encode(selectedStation.playUri);
 		pItem.Metadata = metaData;
 		pItem.isRadio = true;
 		
 		showPresetDialog(pItem);
    }
	
	@Override
	public void refreshContent() {
		applyTextColor();
	}

    private void applyTextColor() {
        emptyLabel.setTextColor(ThemeColors.textColor);
    }

    public void loadStations()
	{
    	// Guards calls made before initViews has bound the list, which would otherwise fail inside
    	// createStationAdapter.
    	if (stationList == null)
        {

            return;
        }
		
		stationList.setAdapter(createStationAdapter());
	}

	/**
	 * Bound to the looper of the thread that constructs the fragment; update posts the reload here
	 * instead of running it on the observer's calling thread.
	 */
	Handler handler = new Handler();
	
	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);
		
		if (data instanceof MessageMenuObject) {
			MessageMenuObject menuObject = (MessageMenuObject) data;
			if (menuObject.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
				handler.post(new Runnable() {

			        @Override
			        public void run() {
			                loadStations();
			        }
			    });
			}
		}
		else if(data instanceof SkinInstaller.SkinChangeEvent)
		{
			onSkinChanged();
		}
	}

	@Override
	protected int getLayoutId() {
        return R.layout.frag_tunein_mystation;
	}

	@Override
	public void onSkinChanged() {

	}
}
