/*
 * Hosts the alarm settings flow and keeps the alarm being edited: its days, its info, the chosen
 * album and the media title. Fragments shown inside it read and write these values through the
 * getters and setters. On create it shows either the Alexa alarm fragment or the plain alarm list,
 * depending on a config flag, and registers as an observer of AlbumInfoNotifier. When an
 * alarm-context-changed message carries a NamedValue, that value becomes the album, so a choice
 * made in the music picker lands here.
 */
package com.galsaza.view.alarm;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.values.NamedValue;
import com.galsaza.model.albuminfo.AlbumInfoNotifier;
import com.galsaza.model.albuminfo.AlbumMessage;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.qasplayer.R;
import com.galsaza.service.CallbackRegistry;
import com.galsaza.service.DeviceService;
import com.galsaza.view.alarm.bean.AlarmDays;
import com.galsaza.view.pagesdevconfig.alexa_alarm.fragment.AlexaAlarmFragment;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import config.AppConfig;

import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.support.renderingcontrol.callback.alarm.AlarmInfo;

public class AlarmSettingMainActivity  extends FragmentActivity implements Observer
{
	private NamedValue album = null;
	/**
	 * Days of the edited alarm; reset() clears this same object in place, while setAlarmBean swaps
	 * in another.
	 */
	AlarmDays alarmBean= new AlarmDays();
	private AlarmInfo alarmInfo = new AlarmInfo();
	private String mediaTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frag_alarm_activity);
		showSettingFragment();
		initViews();
		initData();
		// Registering here and removing in onDestroy limits album updates to this activity's
		// lifetime.
		AlbumInfoNotifier.getInstance().addObserver(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AlbumInfoNotifier.getInstance().deleteObserver(this);
	}
	
	public void initViews()
	{
		
	}
	
	public void initData()
	{
		
		
	}
	
	public void showSettingFragment()
	{
		if( AppConfig.alexaAlarmEnabled)
		{
			FragmentNavigator.replaceFragment(this, R.id.vfrag, new AlexaAlarmFragment(), false);
		}
		else
		{
			FragmentNavigator.replaceFragment(this, R.id.vfrag, new AlarmListFragment(), false);
		}
	
	}
	
	public void setAlbum(NamedValue ablum)
	{
		this.album = ablum;
	}
	public NamedValue getAlbum()
	{
		return album;
	}
	
	public void setAlarmBean(AlarmDays bean)
	{
		this.alarmBean = bean;
	}
	public AlarmDays getAlarmBean()
	{
		return this.alarmBean;
	}
	
	public AlarmInfo getAlarmInfo()
	{
		return alarmInfo;
	}
	
	public void setAlarmInfo(AlarmInfo info)
	{
		this.alarmInfo = info;
	}
	
	public void setMediaTitle(String mediaTitle)
	{
		this.mediaTitle = mediaTitle;
	}
	public String getMediaTitle()
	{
		return this.mediaTitle;
	}
	
	/**
	 * Returns the edit state to a blank alarm: days cleared in place, album and title nulled, and
	 * a fresh AlarmInfo.
	 */
	public void reset()
	{
		alarmBean.reset();
		setAlbum((NamedValue)null);
		alarmInfo = new AlarmInfo();
		mediaTitle = null;
	}
	
	/**
	 * Looks up the service registered under the UUID of the application's last device; returns
	 * null when there is no last device or no service is registered for it.
	 */
	public static DeviceService getCurrentDeviceService() {

        DeviceItem item = WAApplication.instance.lastDevice;
        DeviceService service = null;
        if (null != item) {
            service = CallbackRegistry.getInstance().get(item.uuid);
            if (service != null) {
                return service;
            }
        }
        return null;
    }

	/**
	 * Messages that are not AlbumMessage, have another type, or carry a null or non-NamedValue
	 * payload are ignored; only a NamedValue payload replaces the album.
	 */
	@Override
	public void update(Observable observable, Object data) {
		if(data instanceof AlbumMessage)
		{
			AlbumMessage msg = (AlbumMessage) data;
			if(msg.getType() ==  MessageAlbumType.TYPE_ALARM_CONTEXT_CHANGED)
			{
				Object payload = msg.getPayload();
				if(payload != null)
				{
					if(payload instanceof NamedValue)
					{
						NamedValue value = (NamedValue) payload;
						setAlbum(value);
					}
				}
			}
		}
	}
}
