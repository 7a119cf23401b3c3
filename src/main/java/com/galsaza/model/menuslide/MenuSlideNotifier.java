/*
 * Builds the slide-menu entries for the selected device and pushes them, with other typed events,
 * to observers of one shared Observable. updateUuid handles selection changes: it records the old
 * and new uuid, refreshes the shared DLNA medium state, reloads service items (which rebuilds and
 * broadcasts the whole menu), then sends uuid-changed or uuid-same plus internet-changed events. A
 * full menu is built in a fixed order: default, service, account, separator, add-more,
 * things-to-try, then input sources filtered by capability bits. Every sender holds one
 * ReentrantLock around setChanged and notifyObservers, so events from different threads go out one
 * at a time.
 */
package com.galsaza.model.menuslide;

import android.content.Intent;
import android.text.TextUtils;

import com.skin.SkinStrings;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.MenuSlideItem;
import com.galsaza.model.PlayQueueMessage;
import com.galsaza.model.capability.CapabilityBits;
import com.galsaza.model.capability.CapabilityChecker;
import com.galsaza.model.capability.DlnaMediumState;
import com.galsaza.model.local_music.MusicSourceConfig;
import com.galsaza.qasplayer.R;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.utils.mcu.jabees.MCUJabeesCommandStatus;
import com.galsaza.utils.mcu.loogwood.MCUCommandStatus;
import com.galsaza.utils.mcu.youzhuan.MCUYZHCommandStatus;
import com.galsaza.utils.StringUtils2;
import config.AppConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.concurrent.locks.ReentrantLock;

public class MenuSlideNotifier extends Observable {
	/**
	 * Private so the holder's instance is the only one; every caller reaches it through
	 * getInstance.
	 */
	private MenuSlideNotifier() {
	}

	/**
	 * Holder idiom: the JVM initializes this nested class, and so creates the instance, only on
	 * the first getInstance call, and class initialization is thread-safe.
	 */
	private static class SingletonHolder {
		public static MenuSlideNotifier INSTANCE = new MenuSlideNotifier();
	}

	/**
	 * Stays null until the first updateUuid; that null check is how the first selection is told
	 * apart from later ones.
	 */
	private String uuid;
	private String previousUuid;
	/**
	 * Set on every updateUuid call: true for a first or different uuid, false when the same uuid
	 * is passed again.
	 */
	private boolean uuidChanged = false;
	/**
	 * Never reassigned; setServiceItems clears and refills this one list, and every menu rebuild
	 * appends its contents after the default entries.
	 */
	private List<MenuSlideItem> serviceItems = new ArrayList<MenuSlideItem>();
	/*** 保证更新线程的顺序 */
	private ReentrantLock lock = new ReentrantLock();
	/**
	 * Cached localized "add more services" title, null until notifySupportMenu first calls
	 * loadAddMoreTitle.
	 */
	private String addMoreServicesTitle;
	/**
	 * Never reassigned and only updated in place by loadDlnaMedium, so a reference obtained from
	 * either getter keeps showing the current device's state.
	 */
	DlnaMediumState dlnaMedium = new DlnaMediumState();

	public static MenuSlideNotifier getInstance() {
		return SingletonHolder.INSTANCE;
	}

	public DlnaMediumState getDlnaMedium() {
		return dlnaMedium;
	}

	/**
	 * The selected device's medium state, which DeviceInfoExt keeps up to date.
	 */
	public DlnaMediumState getMenuState() {
		// Returns the same object as getDlnaMedium.
		return dlnaMedium;
	}

	public boolean isUuidChanged() {
		return uuidChanged;
	}
	
	/**
	 * updateUuid overwrites this on every call, so a value set here lasts only until the next
	 * selection update.
	 */
	public void setUuidChanged(boolean uuidChanged) {
		this.uuidChanged = uuidChanged;
	}
	
	/**
	 * Worked trace: first call "A" stores A as current and previous, flags a change and sends
	 * TYPE_UUID_CHANGED; a second "A" flags no change and sends TYPE_UUID_SAME_DISPLAY; then "B"
	 * makes previous A, flags a change and sends TYPE_UUID_CHANGED. Passing null after a real uuid
	 * takes the changed branch, because equals(null) is false, and the next call then runs the
	 * first-call branch again.
	 */
	public void updateUuid(String uuid) {
		if (this.uuid == null) {
			this.uuid = uuid;
			previousUuid = uuid;
			setUuidChanged(true);
			loadDlnaMedium();
			onUuidInitialized();
		} else {
			previousUuid = this.uuid;
			this.uuid = uuid;
			// previousUuid is non-null here because this.uuid was non-null when it was copied.
			if (previousUuid.equals(this.uuid)) {
				setUuidChanged(false);
				notifyUuidSame();
			}else {
				setUuidChanged(true);
				// The medium is reloaded before observers are told, so they read the new device's
				// state when they get TYPE_UUID_CHANGED.
				loadDlnaMedium();
				notifyUuidChanged();
			}
		}
		
		// Runs on every path, so when the uuid changes, TYPE_INTERNET_CHANGED is sent twice: once
		// inside notifyUuidChanged and again here.
		notifyInternetChanged();
	}

	/*** 更新当前设备的DLNA播放介质 */
	private void loadDlnaMedium() {
		// When the uuid is not in the registry, dlnaMedium is left unchanged and still holds the
		// previous device's state.
		DeviceItem o = DeviceRegistry.getInstance().findDevice(this.uuid);
		if (o != null) {
			dlnaMedium.update(CapabilityChecker.parseMedium(o.devInfoExt.getDlnaPlayMedium()));
		}
	}

	/**
	 * Returns a new list on each call, so callers may append to it. Search and favorite are
	 * optional, My Music is always present, and the separator is added only when a device is
	 * selected.
	 */
	public List<MenuSlideItem> getDefaultMenuItems() {
		List<MenuSlideItem> items = new ArrayList<MenuSlideItem>();
		String Search = SkinStrings.strLimit("search_Search");
		String Favorite = SkinStrings.strLimit("favorite_Favorites");
		String MyMusic = SkinStrings.strLimit("mymusic_My_Music");
		if (!AppConfig.hideSearchMenu) {
			items.add(new MenuSlideItem(R.drawable.select_icon_menu_search, Search, "search"));
		}
		if (!AppConfig.hideFavoriteMenu) {
			items.add(new MenuSlideItem(R.drawable.select_icon_menu_favorite, Favorite, "favorite"));
		}
		items.add(new MenuSlideItem(R.drawable.select_icon_menu_mymusic, MyMusic, "music"));

		if (AppConfig.showXiaoduMenu) {
			// This label is a literal and is not passed through SkinStrings.
			MenuSlideItem xiaodu = new MenuSlideItem(R.drawable.select_icon_menu_xiaodu, "小度之家", "BaiduWithXiaodu");
			items.add(xiaodu);
		}

		// With no selected device the list ends here, without the trailing separator.
		if (WAApplication.instance.selectedDevice == null) {
			return items;
		}
		if (AppConfig.showMenuSeparator) {
			MenuSlideItem seperatorItem = new MenuSlideItem(R.drawable.icon_menu_plm_line, "beautiful_dividing_line", "plm_sperator");
			seperatorItem.setSlideGroup(MenuSlideItem.EnumSlideGroup.TYPE_SEPERATOR_GROUP);
			items.add(seperatorItem);
		}
		return items;
	}

	/**
	 * Returns null when the play-mode menu is hidden, an empty list when no device is selected,
	 * and otherwise a leading separator followed by the supported input sources in the order of
	 * menu_sources.
	 */
	public List<MenuSlideItem> getPlmMenuItems() {
		if(AppConfig.hidePlayModeMenu)
			return null;
		
		List<String> menu_sources = new ArrayList<String>();
		List<MenuSlideItem> items = new ArrayList<MenuSlideItem>();
		final DeviceItem o = WAApplication.instance.selectedDevice;
		if (o == null) {
			return items;
		}
		int from = o.devStatus.streams;
		int intPlm_support = o.devStatus.plm_support;
		int capability = o.devStatus.capability;
		int external = o.devStatus.external;

		// Bundles capability, plm_support and streams from the device status; CapabilityChecker
		// tests numbered capabilities against these bits below.
		CapabilityBits bits = new CapabilityBits(capability, intPlm_support, from);

		MenuSlideItem seperatorItem = new MenuSlideItem(R.drawable.icon_menu_plm_line, "beautiful_dividing_line", "plm_sperator");
		seperatorItem.setSlideGroup(MenuSlideItem.EnumSlideGroup.TYPE_SEPERATOR_GROUP);
		items.add(seperatorItem);

		final String plm_support = "playmode_unconfig";

		if(android.text.TextUtils.equals(plm_support, "playmode_unconfig")) {
			
			// The order of entries in menu_sources sets the order of the menu items, so these four
			// come first.
			menu_sources.add("plm_line-in");
			menu_sources.add("plm_bluetooth");
			menu_sources.add("plm_ext_usb");
			menu_sources.add("plm_optical");

		}else {
			if(plm_support.contains("wifi")){
				menu_sources.add("PLM_CLOUD_PLAY");
			}
			if(plm_support.contains("bt")){
				menu_sources.add("plm_bluetooth");
			}
			if(plm_support.contains("linein")){
				menu_sources.add("plm_line-in");
			}
			if(plm_support.contains("usb")){
				menu_sources.add("plm_ext_usb");
			}
			if(plm_support.contains("optical")){
				menu_sources.add("plm_optical");
			}
		}
		// The remaining candidates are appended in a fixed order and then filtered out below.
		menu_sources.add("plm_line-in2");
		menu_sources.add("plm_radio");
		menu_sources.add("plm_udisk");
		menu_sources.add("plm_tfcard");
		menu_sources.add("plm_rca");
		menu_sources.add("plm_coaxial");
		menu_sources.add("plm_xlr");
		menu_sources.add("PLM_HDMI");
		menu_sources.add("PLM_CD");

		// Each candidate is dropped when its numbered capability is unsupported; alwaysShowLineIn,
		// alwaysShowOptical and alwaysShowHdmi keep an entry anyway, while hideBluetooth removes
		// Bluetooth even when supported. List.remove(Object) on an entry that is already gone does
		// nothing.
		if (!CapabilityChecker.isSupported(bits, 1) && !AppConfig.alwaysShowLineIn) {
			menu_sources.remove("plm_line-in");
		}
		if (!CapabilityChecker.isSupported(bits, 2) || AppConfig.hideBluetooth) {
			menu_sources.remove("plm_bluetooth");
		}
		if (!CapabilityChecker.isSupported(bits, 8)) {
			menu_sources.remove("plm_line-in2");
		}
		if (!CapabilityChecker.isSupported(bits, 7)) {
			menu_sources.remove("plm_radio");
		}
		if (!CapabilityChecker.isSupported(bits, 3)) {
			menu_sources.remove("plm_ext_usb");
		}
		// The TF card entry needs both capability 13 and tfMode; failing either check removes it.
		if (!CapabilityChecker.isSupported(bits, 13)) {
			menu_sources.remove("plm_tfcard");
		}
		// The U-disk entry depends only on the device's usbMode flag, not on a capability number.
		if (!o.usbMode) {
			menu_sources.remove("plm_udisk");
		}
		if (!o.tfMode) {
			menu_sources.remove("plm_tfcard");
		}
		if (!CapabilityChecker.isSupported(bits, 4) && !AppConfig.alwaysShowOptical) {
			menu_sources.remove("plm_optical");
		}
		if (!CapabilityChecker.isSupported(bits, 5)) {
			menu_sources.remove("plm_rca");
		}
		if (!CapabilityChecker.isSupported(bits, 6)) {
			menu_sources.remove("plm_coaxial");
		}
		if (!CapabilityChecker.isSupported(bits, 9)) {
			menu_sources.remove("plm_xlr");
		}
		if (!CapabilityChecker.isSupported(bits, 10) && !AppConfig.alwaysShowHdmi) {
			menu_sources.remove("PLM_HDMI");
		}
		if (!CapabilityChecker.isSupported(bits, 11)) {
			menu_sources.remove("PLM_CD");
		}
		String str;

		// Every possible item is built up front; the loop below picks the ones whose key is still
		// in menu_sources.
		str = SkinStrings.strLimit("Cloud Play");
		MenuSlideItem cloudPlayItem = new MenuSlideItem(R.drawable.select_icon_menu_plm_cloundplay, str, "PLM_CLOUD_PLAY");
		cloudPlayItem.setSlideGroup(MenuSlideItem.EnumSlideGroup.TYPE_PLM_SWITCHMODE_GROUP);

		str = SkinStrings.strLimit("devicelist_Line_In");
		MenuSlideItem lineInItem = new MenuSlideItem(R.drawable.select_icon_menu_plm_interfb, str, "plm_line-in");
		lineInItem.setSlideGroup(MenuSlideItem.EnumSlideGroup.TYPE_PLM_SWITCHMODE_GROUP);

		str = SkinStrings.strLimit("content_Bluetooth");
		MenuSlideItem bluetoothItem = new MenuSlideItem(R.drawable.select_icon_menu_plm_bt, str, "plm_bluetooth");
		bluetoothItem.setSlideGroup(MenuSlideItem.EnumSlideGroup.TYPE_PLM_SWITCHMODE_GROUP);

		str = SkinStrings.strLimit("content_Line_In") + "2";
		MenuSlideItem lineIn2Item = new MenuSlideItem(R.drawable.select_icon_menu_plm_linein2, str, "plm_line-in2");
		lineIn2Item.setSlideGroup(MenuSlideItem.EnumSlideGroup.TYPE_PLM_SWITCHMODE_GROUP);

		str = SkinStrings.strLimit("Radio");
		MenuSlideItem radioItem = new MenuSlideItem(R.drawable.select_icon_menu_plm_radio, str, "plm_radio");
		radioItem.setSlideGroup(MenuSlideItem.EnumSlideGroup.TYPE_PLM_SWITCHMODE_GROUP);

		str = SkinStrings.strLimit("devicelist_USB_Devices");
		// The external USB and U-disk items share a label and an icon and differ only in their
		// key.
		MenuSlideItem extUsbItem = new MenuSlideItem(R.drawable.select_icon_menu_plm_usb, str, "plm_ext_usb");
		extUsbItem.setSlideGroup(MenuSlideItem.EnumSlideGroup.TYPE_PLM_SWITCHMODE_GROUP);

		str = SkinStrings.strLimit("devicelist_USB_Devices");
		MenuSlideItem udiskItem = new MenuSlideItem(R.drawable.select_icon_menu_plm_usb, str, "plm_udisk");
		udiskItem.setSlideGroup(MenuSlideItem.EnumSlideGroup.TYPE_PLM_SWITCHMODE_GROUP);

		str = SkinStrings.strLimit("mymusic_TF_Card");
		MenuSlideItem tfcardItem = new MenuSlideItem(R.drawable.select_icon_menu_plm_tf, str, "plm_tfcard");
		tfcardItem.setSlideGroup(MenuSlideItem.EnumSlideGroup.TYPE_PLM_SWITCHMODE_GROUP);

		str = SkinStrings.strLimit("devicelist_Optical");
		MenuSlideItem opticalItem = new MenuSlideItem(R.drawable.select_icon_menu_plm_interfa, str, "plm_optical");
		opticalItem.setSlideGroup(MenuSlideItem.EnumSlideGroup.TYPE_PLM_SWITCHMODE_GROUP);

		str = SkinStrings.strLimit("RCA");
		MenuSlideItem rcaItem = new MenuSlideItem(R.drawable.select_icon_menu_plm_rca, str, "plm_rca");
		rcaItem.setSlideGroup(MenuSlideItem.EnumSlideGroup.TYPE_PLM_SWITCHMODE_GROUP);

		str = SkinStrings.strLimit("CO-AXIAL");
		MenuSlideItem coaxialItem = new MenuSlideItem(R.drawable.selector_icon_menu_coaxial, str, "plm_coaxial");
		coaxialItem.setSlideGroup(MenuSlideItem.EnumSlideGroup.TYPE_PLM_SWITCHMODE_GROUP);

		str = SkinStrings.strLimit("XLR");
		MenuSlideItem xlrItem = new MenuSlideItem(R.drawable.selector_icon_menu_xlr, str, "plm_xlr");
		xlrItem.setSlideGroup(MenuSlideItem.EnumSlideGroup.TYPE_PLM_SWITCHMODE_GROUP);

		str = SkinStrings.strLimit("devicelist_Light_Control");
		MenuSlideItem lightCtrlItem = new MenuSlideItem(R.drawable.select_icon_menu_lightctrl, str, "light_ctrl");
		lightCtrlItem.setSlideGroup(MenuSlideItem.EnumSlideGroup.TYPE_CONTENT_GROUP);

		str = SkinStrings.strLimit("HDMI");
		MenuSlideItem hdmiItem = new MenuSlideItem(R.drawable.select_icon_menu_hdmi, str, "PLM_HDMI");
		hdmiItem.setSlideGroup(MenuSlideItem.EnumSlideGroup.TYPE_PLM_SWITCHMODE_GROUP);

		str = SkinStrings.strLimit("CD");
		MenuSlideItem cdItem = new MenuSlideItem(R.drawable.select_icon_menu_cd, str, "PLM_CD");
		cdItem.setSlideGroup(MenuSlideItem.EnumSlideGroup.TYPE_PLM_SWITCHMODE_GROUP);

		// Becomes true once any source item is added, which decides whether the leading separator
		// stays.
		boolean bAddSepItem = false;
		// Example: if only Bluetooth and Optical survive the filters, the result is separator,
		// Bluetooth, Optical.
		for (int i = 0; i < menu_sources.size(); i++) {// 根据PlayMode指定的顺序输出
			if(menu_sources.get(i).equals("PLM_CLOUD_PLAY")) {
				items.add(cloudPlayItem);
				bAddSepItem = true;
				continue;
			}
			if(menu_sources.get(i).equals("plm_line-in")) {
				items.add(lineInItem);
				bAddSepItem = true;
				continue;
			}
			if(menu_sources.get(i).equals("plm_bluetooth")) {
				items.add(bluetoothItem);
				bAddSepItem = true;
				continue;
			}
			if(menu_sources.get(i).equals("plm_line-in2")) {
				items.add(lineIn2Item);
				bAddSepItem = true;
				continue;
			}
			if(menu_sources.get(i).equals("plm_radio")) {
				items.add(radioItem);
				bAddSepItem = true;
				continue;
			}
			if(menu_sources.get(i).equals("plm_ext_usb")) {
				items.add(extUsbItem);
				bAddSepItem = true;
				continue;
			}
			if(menu_sources.get(i).equals("plm_udisk")) {
				items.add(udiskItem);
				bAddSepItem = true;
				continue;
			}
			if(menu_sources.get(i).equals("plm_tfcard")) {
				items.add(tfcardItem);
				bAddSepItem = true;
				continue;
			}
			if(menu_sources.get(i).equals("plm_optical")) {
				items.add(opticalItem);
				bAddSepItem = true;
				continue;
			}
			if(menu_sources.get(i).equals("plm_rca")) {
				items.add(rcaItem);
				bAddSepItem = true;
				continue;
			}
			if(menu_sources.get(i).equals("plm_coaxial")) {
				items.add(coaxialItem);
				bAddSepItem = true;
				continue;
			}
			if(menu_sources.get(i).equals("plm_xlr")) {
				items.add(xlrItem);
				bAddSepItem = true;
				continue;
			}
			if(menu_sources.get(i).equals("light_ctrl")) {
				items.add(lightCtrlItem);
				bAddSepItem = true;
				continue;
			}
			if(menu_sources.get(i).equals("PLM_HDMI")) {
				items.add(hdmiItem);
				bAddSepItem = true;
				continue;
			}
			if(menu_sources.get(i).equals("PLM_CD")) {
				items.add(cdItem);
				bAddSepItem = true;
				continue;
			}
		}

		// With no sources, removing the separator leaves an empty list rather than a lone divider.
		if (!bAddSepItem) {
			items.remove(seperatorItem);// 如果没有添加PlayModeItem则清楚分隔线
		}
		return items;
	}

	/**
	 * 加载设备本地音乐
	 */
	private void loadLocalMusic() {
		// Without a selected device the current service items are kept and no menu broadcast is
		// sent.
		if (WAApplication.instance.selectedDevice == null) {
			return;
		}
		// The local-music entries are passed to setServiceItems, which also rebuilds and
		// broadcasts the menu.
		List<MenuSlideItem> list = MusicSourceConfig.getMenuSlideItems(null);
		setServiceItems(list);
	}

	private void loadAddMoreTitle() {
		// Read again on every notifySupportMenu, so the cached title follows the current
		// SkinStrings value.
		addMoreServicesTitle = SkinStrings.strLimit("content_Add_More_Services");
	}

	/**
	 * 加载服务项，ex: 本地音乐、AmazonAlexa(Alexa)等
	 */
	private void setServiceItems(List<MenuSlideItem> items) {
		// Returns before clearing, so without a selected device the old service items and the old
		// menu stay as they were.
		final DeviceItem o = WAApplication.instance.selectedDevice;
		if (o == null) {
			return;
		}
		if (serviceItems != null) {
			// Clearing and then adding all items replaces the whole service list on each call.
			serviceItems.clear();
		}
		if (items != null) {
			serviceItems.addAll(items);
		}
		// Each voice-assistant entry needs both a non-empty version string reported by the device
		// and the matching AppConfig switch.
		if (!StringUtils2.isEmpty(o.devStatus.alexa_ver) && 
				AppConfig.enableAlexa) {
			String AmazonAlexa = SkinStrings.strLimit("Amazon Alexa");
			MenuSlideItem amazonAlexaItem = new MenuSlideItem(R.drawable.select_icon_menu_amazon, AmazonAlexa, "Amazon");
			serviceItems.add(amazonAlexaItem);
		}

		if (!StringUtils2.isEmpty(o.devStatus.tvs_ver) && AppConfig.enableTencentTvs) {
			String Tencent_TVS = SkinStrings.strLimit("tvs_tencent_title");
			MenuSlideItem amazonAlexaItem = new MenuSlideItem(R.drawable.select_icon_menu_tvs, Tencent_TVS, "tencent tvs");
			serviceItems.add(amazonAlexaItem);
		}

		if (!StringUtils2.isEmpty(o.devStatus.dueros_ver) && AppConfig.enableDuerOS) {
			String voice = SkinStrings.strLimit("dueros_voice");
			MenuSlideItem baidu_voice = new MenuSlideItem(R.drawable.select_icon_menu_baiduvoice, voice, "baiduvoice");
			serviceItems.add(baidu_voice);
			// The skills-store entry can appear only alongside the DuerOS voice entry.
			if (AppConfig.enableDuerosSkillsStore) {
				String duerosStore = SkinStrings.strLimit("dueros_skills_store_item");
				MenuSlideItem dueros_skills_item = new MenuSlideItem(R.drawable.select_icon_menu_dueros_skills, duerosStore, "duerosskillsstore");
				serviceItems.add(dueros_skills_item);
			}
		}
		// Every service reload ends with a full TYPE_SUPPORT_MENU broadcast.
		notifySupportMenu();
	}

	public void sendLoadPlaceHolder() {
		// Nothing is broadcast unless the current uuid maps to a device in the registry.
		if (DeviceRegistry.getInstance().findDevice(uuid) == null) {
			return;
		}
		// Receivers must register for this exact action string to get the event.
		WAApplication.instance.sendBroadcast(new Intent("update load place holder"));
	}

	public void reloadLocalMusic() {
		loadLocalMusic();
	}

	public void notifySupportMenu() {
		// The lock is held while the list is built and delivered; Observable calls each observer's
		// update on this thread, so observers run while it is held.
		lock.lock();
		// Observable sends nothing unless setChanged was called first, and notifyObservers clears
		// the flag again.
		setChanged();
		loadAddMoreTitle();
		MessageMenuObject obj = new MessageMenuObject(MessageMenuType.TYPE_SUPPORT_MENU);
		List<MenuSlideItem> items = getDefaultMenuItems();
		if (serviceItems != null) {
			items.addAll(serviceItems);
		}
		
		final DeviceItem o = WAApplication.instance.selectedDevice;
		// The account-login entry is added only when mqtt_support is exactly "1" and
		// enableIotAccount is on.
		if (o != null && !TextUtils.isEmpty(o.devStatus.mqtt_support)) {
			if (TextUtils.equals(o.devStatus.mqtt_support, "1") && AppConfig.enableIotAccount) {
				String accountLogin = SkinStrings.strLimit("Account login");
				MenuSlideItem accountItem = new MenuSlideItem(R.drawable.select_icon_menu_iot, accountLogin, "IOTAccount");
				items.add(accountItem);
			}
		}
		
		if (AppConfig.showMenuSeparator) {
			MenuSlideItem seperatorItem = new MenuSlideItem(R.drawable.icon_menu_plm_line, "beautiful_dividing_line", "plm_sperator");
			seperatorItem.setSlideGroup(MenuSlideItem.EnumSlideGroup.TYPE_SEPERATOR_GROUP);
			items.add(seperatorItem);
		}
		String addMoreTitle;
		// loadAddMoreTitle has just set the cache, so this fallback is used only if SkinStrings
		// returned null.
		if (addMoreServicesTitle == null) {
			addMoreTitle = SkinStrings.strLimit("content_Add_More_Services");
		} else {
			addMoreTitle = addMoreServicesTitle;
		}
		MenuSlideItem addMoreItem = new MenuSlideItem(R.drawable.select_icon_menu_add_music_service, addMoreTitle, "add_musice_service");
		if (AppConfig.showAddMoreServices) {
			items.add(addMoreItem);
		}
		
		if (AppConfig.showThingsToTry) {
			MenuSlideItem thingsToTryItem = new MenuSlideItem(R.drawable.select_icon_menu_add_music_service, "Things to try", "things_to_try");
			items.add(thingsToTryItem);
		}

		// Play-mode entries always go last; this is null when hidePlayModeMenu is set.
		List<MenuSlideItem> playModeItems = this.getPlmMenuItems();
		if (playModeItems != null) {
			items.addAll(playModeItems);
		}
		obj.setMessage(items);
		notifyObservers(obj);
		lock.unlock();
	}

	/**
	 * Builds the same menu as notifySupportMenu but without the account-login and things-to-try
	 * entries and without refreshing the cached title, then sends it as TYPE_SUPPORT_PLM_CHANGED.
	 */
	public void notifySupportPlmChanged() {
		lock.lock();
		setChanged();
		MessageMenuObject obj = new MessageMenuObject(MessageMenuType.TYPE_SUPPORT_PLM_CHANGED);
		List<MenuSlideItem> items = getDefaultMenuItems();
		if (serviceItems != null) {
			items.addAll(serviceItems);
		}
		if (AppConfig.showMenuSeparator) {
			MenuSlideItem seperatorItem = new MenuSlideItem(R.drawable.icon_menu_plm_line, "beautiful_dividing_line", "plm_sperator");
			seperatorItem.setSlideGroup(MenuSlideItem.EnumSlideGroup.TYPE_SEPERATOR_GROUP);
			items.add(seperatorItem);
		}
		String addMoreTitle;
		if (addMoreServicesTitle == null) {
			addMoreTitle = SkinStrings.strLimit("content_Add_More_Services");
		} else {
			addMoreTitle = addMoreServicesTitle;
		}
		MenuSlideItem addMoreItem = new MenuSlideItem(R.drawable.select_icon_menu_add_music_service, addMoreTitle, "add_musice_service");
		if (AppConfig.showAddMoreServices) {
			items.add(addMoreItem);
		}
		List<MenuSlideItem> playModeItems = this.getPlmMenuItems();
		if (playModeItems != null) {
			items.addAll(playModeItems);
		}
		obj.setMessage(items);
		notifyObservers(obj);
		lock.unlock();
	}

	/**
	 * The first selection is announced exactly like a change of device.
	 */
	private void onUuidInitialized() {
		notifyUuidChanged();
	}

	private void notifyUuidChanged() {
		// These two calls each take the lock themselves before it is taken here; the reload can
		// also send TYPE_SUPPORT_MENU, so TYPE_UUID_CHANGED always arrives last.
		notifyInternetChanged();
		reloadLocalMusic();
		lock.lock();
		setChanged();
		MessageMenuObject obj = new MessageMenuObject(MessageMenuType.TYPE_UUID_CHANGED);
		notifyObservers(obj);
		lock.unlock();
	}

	/**
	 * Sent when updateUuid gets the uuid it already holds; carries no payload.
	 */
	private void notifyUuidSame() {
		lock.lock();
		setChanged();
		MessageMenuObject obj = new MessageMenuObject(MessageMenuType.TYPE_UUID_SAME_DISPLAY);
		notifyObservers(obj);
		lock.unlock();
	}

	/**
	 * Carries no payload; observers must read connection state themselves.
	 */
	public void notifyInternetChanged() {
		lock.lock();
		setChanged();
		MessageMenuObject obj = new MessageMenuObject(MessageMenuType.TYPE_INTERNET_CHANGED);
		notifyObservers(obj);
		lock.unlock();
	}
	
	/**
	 * Carries no payload.
	 */
	public void notifyFragmentHide() {
		lock.lock();
		setChanged();
		MessageMenuObject obj = new MessageMenuObject(MessageMenuType.TYPE_FRAGMENT_HIDE);
		notifyObservers(obj);
		lock.unlock();
	}
	
	/**
	 * Carries no payload.
	 */
	public void notifyMdsChanged() {
		lock.lock();
		setChanged();
		MessageMenuObject obj = new MessageMenuObject(MessageMenuType.TYPE_MDS_CHANGED);
		notifyObservers(obj);
		lock.unlock();
	}
	
	/**
	 * Carries no payload.
	 */
	public void notifyLocMusicBars() {
		lock.lock();
		setChanged();
		MessageMenuObject obj = new MessageMenuObject(MessageMenuType.TYPE_LOC_MUSIC_BARS);
		notifyObservers(obj);
		lock.unlock();
	}

	/**
	 * The MCU status object travels as the message payload, so observers receive this exact
	 * object.
	 */
	public void notifyLoogwoodMcu(MCUCommandStatus statusItem) {
		lock.lock();
		setChanged();
		MessageMenuObject obj = new MessageMenuObject(MessageMenuType.TYPE_LOOGWOOD_MCU);
		obj.setMessage(statusItem);
		notifyObservers(obj);
		lock.unlock();
	}

	/**
	 * Same pattern as the Loogwood event, with a TYPE_YOUZHUAN_MCU tag.
	 */
	public void notifyYouzhuanMcu(MCUYZHCommandStatus statusItem) {
		lock.lock();
		setChanged();
		MessageMenuObject obj = new MessageMenuObject(MessageMenuType.TYPE_YOUZHUAN_MCU);
		obj.setMessage(statusItem);
		notifyObservers(obj);
		lock.unlock();
	}

	public void notifyJabeesMcu(MCUJabeesCommandStatus statusItem) {
	}
	
	/**
	 * The play-queue message is passed to observers unchanged as the payload.
	 */
	public void notifyPlayQueueChanged(PlayQueueMessage statusItem) {
		lock.lock();
		setChanged();
		MessageMenuObject obj = new MessageMenuObject(MessageMenuType.TYPE_PLAYQUEUE_CHANGED);
		obj.setMessage(statusItem);
		notifyObservers(obj);
		lock.unlock();
	}
	
	public void notifyCtTmptyChanged(boolean bStatus) {
		lock.lock();
		setChanged();
		MessageMenuObject obj = new MessageMenuObject(MessageMenuType.TYPE_CT_TMPTY_CHANGED);
		// The boolean is autoboxed into the message payload.
		obj.setMessage(bStatus);
		notifyObservers(obj);
		lock.unlock();
	}
}
