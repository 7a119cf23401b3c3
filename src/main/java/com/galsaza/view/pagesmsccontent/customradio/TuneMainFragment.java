/*
 * Builds the TuneIn start page: a fixed My Station row added as a list header, followed by the
 * top-level categories fetched from TuneConfig.TUNE_IN_STATIONS_MAIN. initViews creates the header
 * and adapter. onActivityCreated shows a loading dialog and starts the fetch, and the callback
 * fills the adapter on the handler's thread and dismisses the dialog. A click on the header opens
 * MyStationFragment; category rows open either CustomRadioFragment or a TuneBrowseFragment for the
 * row's URL.
 */
package com.galsaza.view.pagesmsccontent.customradio;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.galsaza.action.skin.SkinInstaller;
import com.galsaza.action.tune.TuneService;
import com.galsaza.action.tune.model.TuneBrowseAdapter;
import com.galsaza.action.tune.model.TuneConfig;
import com.galsaza.app.WAApplication;
import com.galsaza.model.tunein.TuneInItem;
import com.galsaza.qasplayer.R;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.skin.SkinStrings;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

/**
 * 自定义电台主页
 */
public class TuneMainFragment extends BaseFragment2 {
	View headerView;
	PTRListView listView;
	TextView titleView;
	Button backButton;
	Button moreButton;
	TuneBrowseAdapter adapter;

	/**
	 * Kept so that a repeated initViews can remove the previous header before inflating a new one,
	 * leaving a single My Station row.
	 */
	View myStationHeader = null;


	ImageView myStationCover;
	TextView myStationTitle;
	ImageView myStationMore;

	private Resources resources = null;
	@Override
	public void initViews() {
		resources = WAApplication.instance.getResources();
		headerView = rootView.findViewById(R.id.vheader);
		listView = (PTRListView)   rootView.findViewById(R.id.vlist);
		titleView = (TextView)   rootView.findViewById(R.id.vtitle);
		SkinStrings.applyTextStyle(titleView);
		backButton = (Button)   rootView.findViewById(R.id.vback);
		moreButton = (Button)   rootView.findViewById(R.id.vmore);

        if(myStationHeader != null)
        {
            listView.getRefreshableView().removeHeaderView(myStationHeader);
            myStationHeader = null;
        }

		// Inflated with no parent; the list takes ownership of the view when it is added as a
		// header.
		myStationHeader = LayoutInflater.from(getActivity()).inflate(R.layout.item_tune_browse, null);

		myStationCover = (ImageView) myStationHeader.findViewById(R.id.bar_cover);
		myStationTitle = (TextView) myStationHeader.findViewById(R.id.bar_title);
		myStationMore = (ImageView) myStationHeader.findViewById(R.id.vmore);

		myStationHeader.setBackgroundResource(R.drawable.select_playing_item_bg);
		myStationCover.setImageResource(R.drawable.icon_tunein_my_station);
		myStationTitle.setText(SkinStrings.getString("tunein_My_Station"));
		// The row reuses the browse item layout, so its more icon is hidden here.
		myStationMore.setVisibility(View.GONE);

        myStationTitle.setTextColor(ThemeColors.textColor);
		// The header is added before the adapter is set, the order that ListView required on older
		// Android releases.
		listView.getRefreshableView().addHeaderView(myStationHeader);
		listView.getRefreshableView().setHeaderDividersEnabled(true);
		adapter = new TuneBrowseAdapter(getActivity());
		adapter.setHideMore(alarmMode);
		adapter.setType(TuneBrowseAdapter.TuneBroweAdapterType.TYPE_MAIN);
		listView.setAdapter(adapter);

		titleView.setText(SkinStrings.getString("content_TuneIn").toUpperCase());
		moreButton.setVisibility(View.VISIBLE);

		initPageView(rootView);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setJustScrolling(true);
		
		setEmptyText(rootView,SkinStrings.getString("tunein_Nothing"));
		showEmptyView(false);
	}

	@Override
	public void initListeners() {
		moreButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MoreMenuFragment fragment = new MoreMenuFragment();
				FragmentNavigator.addFragment(getActivity(), R.id.vfrag, fragment, true);
				FragmentNavigator.placeholderAttach(getActivity(), TuneMainFragment.this);
			}
		});
		bindBackButton(backButton);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int itemIndex, long arg3) {
				// The header is recognised by its view, not by its position.
				if (arg1 == myStationHeader) {// 我的电台
					MyStationFragment fragment = new MyStationFragment();
					FragmentNavigator.addFragment(getActivity(), R.id.vfrag, fragment, true);
					FragmentNavigator.placeholderAttach(getActivity(), TuneMainFragment.this);
				} else {// place，news...
					// Two positions come before the first adapter item, one of them the My Station
					// header, so position 2 maps to item 0.
					TuneInItem tItem = adapter.getItems().get(itemIndex - 2);

					// The key check is null-safe; only this exact key opens the custom URL page.
					if (tItem.key != null && tItem.key.equals("custom_url_key")) {
						CustomRadioFragment fragment = new CustomRadioFragment();
						FragmentNavigator.addFragment(getActivity(), R.id.vfrag, fragment, true);
						FragmentNavigator.placeholderAttach(getActivity(), TuneMainFragment.this);

					} else {
						// Other rows open a browse page in its default link mode, which fetches
						// the row's URL.
						TuneBrowseFragment fragment = new TuneBrowseFragment();
						fragment.setItemText(tItem.title);
						fragment.setItemUrl(tItem.url);
						FragmentNavigator.addFragment(getActivity(), R.id.vfrag, fragment, true);
						FragmentNavigator.placeholderAttach(getActivity(), TuneMainFragment.this);
					}
				}
			}
		});
	}

	@Override
	public void refreshContent() {
		reload();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setLoaded(true);
		// The dialog opened here is closed by both callback branches.
		WAApplication.instance.toggleLoadingDialog(getActivity(), true, SkinStrings.getString("tunein_Loading____"));
		TuneService.fetchItems(TuneConfig.TUNE_IN_STATIONS_MAIN, callback);
	}

	Handler handler = new Handler();

	TuneService.TuneCallback callback = new TuneService.TuneCallback() {

		@Override
		public void onResult(String url, final TuneInItem item) {
			if (handler == null)
            {

                return;
            }

			if (listView == null)
            {

                return;
            }

			if (adapter == null)
            {

                return;
            }

			handler.post(new Runnable() {

				@Override
				public void run() {
					// Ends a pull-to-refresh gesture if one is showing, since setMode allows
					// pulling at both ends.
					if (listView.isRefreshing())
                    {
                        listView.onRefreshComplete();
                    }

					List<TuneInItem> items = new ArrayList<TuneInItem>();
					items.addAll(item.children);

					if (items.size() <= 0) {
						setEmptyText(rootView,SkinStrings.getString("tunein_Nothing"));
						showEmptyView(true);
					} else {
						showEmptyView(false);
					}

					adapter.setItems(items);
					// The dialog is dismissed only after the list has been filled.
					WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
				}
			});
		}

		@Override
		public void onFailure(final Throwable error) {
			if (handler == null)
            {

                return;
            }

			handler.post(new Runnable() {

				@Override
				public void run() {
					setEmptyText(rootView,SkinStrings.getString("tunein_Fail"));
					showEmptyView(true);
				}
			});

			// On failure the dialog is dismissed at once, outside the posted runnable.
			WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
		}
	};

	private void reload() {

	}

	@Override
	protected int getLayoutId() {
		return R.layout.frag_menu_netradio;
	}

	@Override
	public void onSkinChanged() {

	}

	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);

		// Only skin changes are handled; fragment-hide messages do not trigger a reload here.
		if (data instanceof SkinInstaller.SkinChangeEvent) {
			onSkinChanged();
		}
	}
}
