/*
 * Lists the languages a device supports, marks its current one, and changes the device language
 * when another entry is tapped. The supported set and the current language come from the static
 * deviceProperty; a bit mask on it decides which of seven fixed languages appear, always in the
 * same order. A single map translates between device language codes and localized display names in
 * both directions, so a tapped name becomes a code and a device code becomes a name. A change is
 * sent through DeviceCommands behind a loading dialog, and the selection and cached code are
 * updated only on success.
 */
package com.galsaza.view.pagesdevcenter;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.galsaza.action.DeviceCommands;
import com.galsaza.adapter.LanguageListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.capability.CapabilityBits;
import com.galsaza.model.capability.CapabilityChecker;
import com.galsaza.qasplayer.R;
import com.galsaza.utils.StringUtils2;
import com.galsaza.utils.http.EmptyResultCallback;

import java.util.ArrayList;
import java.util.HashMap;

public class ChooseLanguageActivity extends Activity {
	/**
	 * Read in initViews, so it has to be assigned before onCreate. When it is null or its mask is
	 * zero, the adapter gets a null list and taps are ignored.
	 */
	public static DeviceProperty deviceProperty;
	private Button backButton = null;
	private TextView titleView = null;
	private ListView listView = null;
	private RelativeLayout contentLayout = null;
	private Resources resources = null;
	private ArrayList<String> languageNames;
	private String currentLanguage;
	private HashMap<String, String> languageMap;
	LanguageListAdapter languageAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_dev_content);
		resources = WAApplication.instance.getResources();
		initViews();
		bindListeners();
		applyStyle();
	}
	
    Handler handler = new Handler();

	public void initViews() {
		backButton = (Button) this.findViewById(R.id.vback);
		titleView = (TextView) this.findViewById(R.id.vtitle);
		listView = (ListView) this.findViewById(R.id.vlist);
		contentLayout = (RelativeLayout) this.findViewById(R.id.vcontent);
		titleView.setText(SkinStrings.getString("devicelist_Change_the_device_language").toUpperCase());
		// The map must be built before buildLanguageList, which may look up the current language
		// in it.
		initLanguageMap();
		buildLanguageList();
		languageAdapter = new LanguageListAdapter(this);
		languageAdapter.setLanguages(languageNames);
		languageAdapter.setSelectedLanguage(currentLanguage);
		listView.setAdapter(languageAdapter);
	}
	
	private void buildLanguageList(){
		if(deviceProperty == null) return;
		int languagesMask = deviceProperty.languages;
		// A zero mask leaves languageNames and currentLanguage null.
		if(languagesMask == 0) return;
		CapabilityBits bits = new CapabilityBits(languagesMask);
		languageNames = new ArrayList<String>();
		// Bits are checked in ascending order and bit 4 is not checked, so the list order is fixed
		// whatever the mask.
		if(CapabilityChecker.isLanguageBitSet(bits, 1))
			languageNames.add(SkinStrings.getString("content_Chinese"));
		if(CapabilityChecker.isLanguageBitSet(bits, 2))
			languageNames.add(SkinStrings.getString("content_English"));
		if(CapabilityChecker.isLanguageBitSet(bits, 3))
			languageNames.add(SkinStrings.getString("content_German"));
		if(CapabilityChecker.isLanguageBitSet(bits, 5))
			languageNames.add(SkinStrings.getString("content_Spanish"));
		if(CapabilityChecker.isLanguageBitSet(bits, 6))
			languageNames.add(SkinStrings.getString("content_French"));
		if(CapabilityChecker.isLanguageBitSet(bits, 7))
			languageNames.add(SkinStrings.getString("content_Portuguese"));
		if(CapabilityChecker.isLanguageBitSet(bits, 8))
			languageNames.add(SkinStrings.getString("content_Italian"));
		
		// A zero mask has already returned, so this branch means exactly one low bit is set and
		// languageNameFor derives the name from the mask, falling back to the raw code. With
		// several bits set, the device's language code is looked up in languageMap instead.
		if(isValidLanguageMask(languagesMask)){
			currentLanguage = languageNameFor(deviceProperty);
		}else{
			currentLanguage = lookupLanguageName(deviceProperty.language);
		}
	}

	public void bindListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				ArrayList<String> languages = languageAdapter.getLanguages();
				// This local shadows the field and reads the adapter's selection, which is what a
				// successful change updates.
				String currentLanguage = languageAdapter.getSelectedLanguage();
				if (languages == null)
					return;
				if(languages.size() == 0) return;
				// With no current language known, taps do nothing.
				if (StringUtils2.isEmpty(currentLanguage))
					return;

				String clickedLanguage = languages.get(position);
				// Tapping the language that is already selected sends nothing.
				if (currentLanguage.equals(clickedLanguage))
					return;
				// The display name is mapped back to its code; for example, the English display
				// name gives en_us.
				changeLanguage(languageMap.get(clickedLanguage) , clickedLanguage);
				
			}
		});
	}
	
	private void changeLanguage(final String language, final String languageName){
		if(WAApplication.instance.lastDevice == null)
			return;
		// The dialog is closed by whichever comes first, the result callback or the 5000 ms timer,
		// so it disappears after five seconds even if no answer has arrived.
		WAApplication.instance.toggleLoadingDialog(this, true, SkinStrings.getString("content_Settings") + "...");
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				WAApplication.instance.toggleLoadingDialog(ChooseLanguageActivity.this, false, null);

			}
		}, 5000);
		
		DeviceCommands.setDeviceLanguage(WAApplication.instance.lastDevice,
				language, new EmptyResultCallback() {
					@Override
					public void onSuccess(Object object) {
						super.onSuccess(object);
						languageAdapter.setSelectedLanguage(languageName);
						languageAdapter.notifyDataSetChanged();
						// Stores the code, not the display name, which is the form
						// lookupLanguageName expects.
						deviceProperty.language = language;
						WAApplication.instance.toggleLoadingDialog(ChooseLanguageActivity.this, false, null);
						WAApplication.instance.showToast(ChooseLanguageActivity.this, true, SkinStrings.getString("devicelist_Successfully_Set"));
					}

					@Override
					public void onFailure(Exception exception) {
						super.onFailure(exception);
						WAApplication.instance.toggleLoadingDialog(ChooseLanguageActivity.this, false, null);
						WAApplication.instance.showToast(ChooseLanguageActivity.this, true, SkinStrings.getString("devicelist_Set_fail"));
					}
				});
	}
	
	public void applyStyle(){
		applyListStyle();
	}
	
	@SuppressWarnings("deprecation")
	private void applyListStyle(){
		contentLayout.setBackgroundResource(R.drawable.global_backgound);
		listView.setDivider(new ColorDrawable(resources.getColor(R.color.color_3f3f3f)));
		listView.setDividerHeight(2);
	}
	
	/**
	 * Returns the display name for the first checked language bit set in the mask, in the same
	 * order as the list. When the mask has several bits, or none of the checked ones, the raw code
	 * from deviceProperty.language is returned instead.
	 */
	private String languageNameFor(DeviceProperty deviceProperty){
		if(deviceProperty == null) return null;
		String language = deviceProperty.language;
		int mask = deviceProperty.languages;
		if(!isValidLanguageMask(mask)) return language;
		CapabilityBits bits = new CapabilityBits(mask);
		if(CapabilityChecker.isLanguageBitSet(bits, 1))
			return SkinStrings.getString("content_Chinese");
		if(CapabilityChecker.isLanguageBitSet(bits, 2))
			return SkinStrings.getString("content_English");
		if(CapabilityChecker.isLanguageBitSet(bits, 3))
			return SkinStrings.getString("content_German");
		if(CapabilityChecker.isLanguageBitSet(bits, 5))
			return SkinStrings.getString("content_Spanish");
		if(CapabilityChecker.isLanguageBitSet(bits, 6))
			return SkinStrings.getString("content_French");
		if(CapabilityChecker.isLanguageBitSet(bits, 7))
			return SkinStrings.getString("content_Portuguese");
		if(CapabilityChecker.isLanguageBitSet(bits, 8))
			return SkinStrings.getString("content_Italian");
		return language;
	}
	
	private String lookupLanguageName(String language){
		if(language == null || language.length() == 0) return null;
		// An unknown code yields null, as HashMap.get does.
		return languageMap.get(language);
	}
	
	// Maps language codes to display names and display names back to codes
	private void initLanguageMap(){
		languageMap = new HashMap<String, String>();
		languageMap.put("zh_cn",SkinStrings.getString("content_Chinese"));
		languageMap.put("en_us",SkinStrings.getString("content_English"));
		languageMap.put("Ger_de",SkinStrings.getString("content_German"));
		languageMap.put("spanish",SkinStrings.getString("content_Spanish"));
		languageMap.put("french",SkinStrings.getString("content_French"));
		languageMap.put("portuguese",SkinStrings.getString("content_Portuguese"));
		languageMap.put("italian",SkinStrings.getString("content_Italian"));

		// The reverse entries share the same map, so a display name equal to one of the codes
		// would replace that code's entry.
		languageMap.put(SkinStrings.getString("content_Chinese"), "zh_cn");
		languageMap.put(SkinStrings.getString("content_English"), "en_us");
		languageMap.put(SkinStrings.getString("content_German"), "Ger_de");
		languageMap.put(SkinStrings.getString("content_Spanish"), "spanish");
		languageMap.put(SkinStrings.getString("content_French"), "french");
		languageMap.put(SkinStrings.getString("content_Portuguese"), "portuguese");
		languageMap.put(SkinStrings.getString("content_Italian"), "italian");
	}
	
	// True when the mask is zero or has exactly one of its lowest 15 bits set
	private boolean isValidLanguageMask(int mask){
		if(mask == 0) return true;
		// For example, 4 (only bit 2) and 1 pass, while 6 (bits 1 and 2) and 1<<15 fail.
		for(int i = 0; i < 15; i++){
			if(mask == (1 << i)){
				return true;
			}
		}
		return false;
	}
}
