/*
 * Lets the user choose a speaker model before a direct link and moves the activity to the direct
 * select-device step. The list, modelList, and the selectModel call come from the inherited base
 * fragment. On first inflation the first model becomes the shown default, and tapping the name
 * opens a drop-down list whose choice updates the label, the icon and the selected model. All
 * setup runs once, the first time the view is inflated, and later onCreateView calls return the
 * same tree.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.qasplayer.R;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.speakerlist.SpeakerProfile;

import config.ThemeColors;

import java.util.List;

public class DirectDeviceListFragment extends EasyLinkBaseFragment {
    View rootView;
    private Button connectButton;
    private TextView speakerNameText;
    private ImageView speakerIcon;
    private TextView selectText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.instance.log("EZLINK", "FragDirectDeviceList onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setup runs only on the first inflation, so listeners and the chosen model survive later
        // onCreateView calls.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_direct_link_select_speaker, null);
            loadModels();
            setListeners();
            initTheme();
            bindButtons(rootView);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshDeviceList();
    }

    /**
     * The popup is as wide as the anchor and as tall as the anchor height times the item count
     * plus 20 px. For example, a 48 px anchor with 3 models gives 164 px. With no models the
     * adapter is never attached, so the count is 0 and the popup is 20 px tall.
     */
    private void showSpeakerPopup(View anchor) {
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.pop_select_speaker, null);

        ListView listView = (ListView) popupView.findViewById(R.id.vlist);
        SpeakerAdapter adapter= new SpeakerAdapter(getActivity());
        if ((modelList != null) && (modelList.size() > 0)) {
            listView.setAdapter(adapter);
            adapter.setItems(modelList);
            // Passing the shown name lets the adapter mark the current choice with a check.
            adapter.setSelectedName(speakerNameText.getText().toString());
        }

        PopupWindow popupList = new PopupWindow(popupView, anchor.getMeasuredWidth(), anchor.getMeasuredHeight() * adapter.getCount() + 20);
        popupList.setFocusable(true);
        popupList.setOutsideTouchable(true);
        popupList.setBackgroundDrawable(new BitmapDrawable());

        // A vertical offset of minus the anchor height makes the list open over the anchor instead
        // of below it.
        popupList.showAsDropDown(anchor, 0, -anchor.getMeasuredHeight());

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                // A pick copies the profile's name and image into the header, records the position
                // through selectModel, and closes the popup.
                if((adapter != null) && (adapter.getItem(position) != null)) {
                    SpeakerProfile info = (SpeakerProfile) adapter.getItem(position);
                    speakerNameText.setText(info.productName);
                    speakerIcon.setImageDrawable(SkinStrings.getDrawable(WAApplication.instance, Color.TRANSPARENT, info.productImage));
                    selectModel(position);
                    if(popupList != null) popupList.dismiss();
                }
            }
        });
    }

    public void loadModels() {
        selectText = (TextView) rootView.findViewById(R.id.select_txt);
        connectButton = (Button) rootView.findViewById(R.id.btn_connect_speaker);
        speakerNameText = (TextView) rootView.findViewById(R.id.tv_select_speaker);
        speakerIcon = (ImageView) rootView.findViewById(R.id.iv_speaker_icon);

        // When the flow is opened from the link loader, the back control is hidden.
        if (LinkDeviceAddActivity.fromLinkLoader) {
            setPrevVisibleOrInvisible(rootView, false);
        } else {
        	setPrevVisibleOrInvisible(rootView, true);
        }

        setNextVisibleOrInvisible(rootView, false);
        setTitle(rootView, SkinStrings.getString("adddevice_Add_Device"));

        selectText.setText(SkinStrings.getString("adddevice_Please_select_your_device"));
        connectButton.setText(SkinStrings.getString("adddevice_Next"));

        // With a non-empty list the first model is shown and selected by default; with an empty
        // list the label and icon keep their layout defaults.
        if ((modelList != null) && (modelList.size() > 0)) {
            SpeakerProfile info = modelList.get(0);
            speakerNameText.setText(info.productName);
            speakerIcon.setImageDrawable(SkinStrings.getDrawable(WAApplication.instance, Color.TRANSPARENT, info.productImage));
            selectModel(0);
        }
    }

    public void setListeners() {
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNextClicked();
            }
        });
        speakerNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSpeakerPopup(speakerNameText);
            }
        });
    }

    public void initTheme() {
        applyButtonColors();
    }

    private void applyButtonColors() {
        applyTheme(rootView);
        connectButton.setTextColor(ThemeColors.buttonTextColor);
        Drawable backgroundDrawable = SkinStrings.tintDrawable(
                SkinStrings.wrapDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.btn_background)),
                SkinStrings.createColorList(ThemeColors.buttonColor, ThemeColors.buttonPressedColor));
        connectButton.setBackground(backgroundDrawable);
    }

    @Override
    public void onPrevClicked() {
        super.onPrevClicked();
        // Back finishes the activity only when not opened from the link loader; otherwise only the
        // base handling runs.
        if (!LinkDeviceAddActivity.fromLinkLoader) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    @Override
    public void onNextClicked() {
        super.onNextClicked();
        // The step change needs the LinkDeviceAddActivity host; any other host or a detached
        // fragment makes Next do nothing beyond the base call.
        if (getActivity() != null && (getActivity() instanceof LinkDeviceAddActivity)) {
            ((LinkDeviceAddActivity)getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_SELECT_DEVICE);
        }
    }

    private void refreshDeviceList() {
    }

    /**
     * Lists the models by product name and shows a check image only next to the one whose name
     * matches selectedName.
     */
    private class SpeakerAdapter extends BaseAdapter {
        private List<SpeakerProfile> items;
        private String selectedName = "";
        private Context context;

        public SpeakerAdapter(Context context) {
            this.context = context;
        }

        public void setSelectedName(String name) {
            selectedName = name;
        }

        public void setItems(List<SpeakerProfile> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items == null ? 0: items.size();
        }

        @Override
        public Object getItem(int i) {
            // A missing list yields an empty string rather than null; clicks only reach this
            // adapter after setItems with a non-empty list.
            return items == null ? "" : items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Rows are inflated once and then reused, with their child views cached in a
            // ViewHolder tag.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.select_speaker_item, null);
                holder = new ViewHolder();
                holder.nameText = (TextView) view.findViewById(R.id.tv_name);
                holder.arrowImage = (ImageView) view.findViewById(R.id.iv_arrow);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            String name = items.get(i).productName;
            holder.nameText.setText(name);
            holder.arrowImage.setBackgroundResource(R.drawable.global_choice_an);
            // Matching is by exact name, and selectedName starts empty, so no row is checked until
            // a name is given.
            holder.arrowImage.setVisibility(name.equals(selectedName) ? View.VISIBLE : View.INVISIBLE);
            return view;
        }

        class ViewHolder {
            TextView nameText;
            ImageView arrowImage;
        }
    }
}
