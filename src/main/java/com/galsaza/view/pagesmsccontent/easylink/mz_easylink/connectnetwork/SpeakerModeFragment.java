/*
 * Lists three device modes to pick from during device setup; choosing one stores it on the host
 * activity and moves to the password-input step. Views, mode data and the adapter are built in
 * initViews, which must run before setListeners because the listener is attached to the adapter
 * created there. Going back finishes the whole activity rather than returning to an earlier step.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.connectnetwork;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.skin.SkinKeys;
import com.skin.SkinStrings;
import com.galsaza.adapter.speakerselect.SpeakerSelectModeAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.easylink.SpeakerSelectModeItem;
import com.galsaza.qasplayer.R;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.BaseLinkFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class SpeakerModeFragment extends BaseLinkFragment implements Observer {
	TextView titleText;
	private Resources resources = null;
	/** 父布局Rootview */
	private View rootView = null;
	private ListView modeList = null;
	/**
	 * Backs the adapter directly; loadModes clears and refills this same list, and the selection
	 * listener indexes into it.
	 */
	private List<SpeakerSelectModeItem> modeItems = new ArrayList<>();
	private String labels[] = null;
	private String titles[] = null;
	private int colors[] = null;
	private SpeakerSelectModeAdapter modeAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frag_link_device_mode, null);
		}
		initViews();
		setListeners();
		initLayout();
		bindButtons(rootView);
		this.setNextVisibleOrInvisible(rootView, false);
		this.setTitleVisible(rootView, true);
		return rootView;
	}

	public void initViews() {
		// Marks the shared flow state as Wi-Fi connected every time this page's views are built.
		LinkDeviceAddActivity.wifiConnected = true;
		// Must be set before loadModes, which reads colors through it.
		resources = WAApplication.instance.getResources();
		// 初始化数据
		modeList = (ListView) rootView.findViewById(R.id.vlist);
		titleText = (TextView) rootView.findViewById(R.id.vtxt1);

		// multi language
		loadModes();
		titleText.setText(SkinStrings.getString("adddevice_Please_select_your_device"));
		modeAdapter = new SpeakerSelectModeAdapter(getActivity());
		modeAdapter.setItems(modeItems);
		modeList.setAdapter(modeAdapter);
	}

	/**
	 * Builds three entries with the same icon and black background, numbered mode 1 to 3; their
	 * labels run in reverse, so mode 1 shows creative_device_3 and mode 3 shows creative_device_1.
	 */
	private void loadModes() {
		if (modeItems == null) {
			modeItems = new ArrayList<SpeakerSelectModeItem>();
		}
		modeItems.clear();
		SpeakerSelectModeItem mode = new SpeakerSelectModeItem();
		mode.id_icon = SkinKeys.getDrawableId("global_into");
		mode.strContext = SkinStrings.getString("creative_device_3");
		mode.color_bg = resources.getColor(R.color.black);
		mode.mode = 1;
		modeItems.add(mode);

		SpeakerSelectModeItem mode2 = new SpeakerSelectModeItem();
		mode2.id_icon = SkinKeys.getDrawableId("global_into");
		mode2.strContext = SkinStrings.getString("creative_device_2");
		mode2.color_bg = resources.getColor(R.color.black);
		mode2.mode = 2;
		modeItems.add(mode2);

		SpeakerSelectModeItem mode3 = new SpeakerSelectModeItem();
		mode3.id_icon = SkinKeys.getDrawableId("global_into");
		mode3.strContext = SkinStrings.getString("creative_device_1");
		mode3.color_bg = resources.getColor(R.color.black);
		mode3.mode = 3;
		modeItems.add(mode3);
	}

	public void setListeners() {

		// 列表行点击事件
		modeAdapter.setOnModeSelectListener(new SpeakerSelectModeAdapter.OnModeSelectListener() {
			@Override
			public void onModeSelected(int index) {
				if (SpeakerModeFragment.this.modeItems == null) {
					return;
				}

				// The index is the row position, so tapping the first row selects the item with
				// mode 1; the choice is stored in a static field on the activity before switching
				// to the password step.
				LinkDeviceAddActivity.selectedSpeakerMode = SpeakerModeFragment.this.modeItems.get(index);
				((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_INPUT_PWD);

			}
		});
	}

	/** 设置Layout */
	public void initLayout() {
		applyStyle();
	}

	private void applyStyle() {
		applyTheme(rootView);

	}

	@Override
	public void onPrevClicked() {
		super.onPrevClicked();

		// Back leaves the whole add-device activity instead of returning to an earlier step.
		if (getActivity() != null) {
			getActivity().finish();

		}

	}

	@Override
	public void onNextClicked() {
		super.onNextClicked();
	}

	/**
	 * Observer callback with no effect on this page.
	 */
	@Override
	public void update(Observable observable, Object data) {

	}
}
