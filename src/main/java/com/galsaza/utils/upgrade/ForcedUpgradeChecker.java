/*
 * Checks whether any connected device's app and firmware combination requires an app update, and
 * shows a blocking dialog that sends the user to the update link. checkForcedUpgrade builds one
 * cache key per device from the app name, app version, device project, firmware and MCU versions.
 * If UpdateInfoCache already holds a reply for that key, it is parsed and posted straight away.
 * Otherwise requestUpdateInfo sends an AWS-signed GET through OkHttp, caches the raw body under
 * the same key, then parses and posts it. postUpdateEvent only places an UpdateInfo2 on the
 * default EventBus when the reply asks for an update and carries a URL. The key must be built the
 * same way in both methods, or cached replies are never found.
 */
package com.galsaza.utils.upgrade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.skin.SkinStrings;
import com.galsaza.action.aws.AwsKeys;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.alexa.AwsSigningInterceptor;
import com.galsaza.qasplayer.R;
import com.galsaza.view.dlg.MessageDialog;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ForcedUpgradeChecker {

	/**
	 * Holds the dialog currently shown, so a second call can dismiss it and the click listener can
	 * close it.
	 */
	MessageDialog dialog = null;
	
	public void showUpdateDialog(final Activity activity, final String url) {
		if(activity == null)return;
		
		// Dismissing the earlier dialog first keeps only one update prompt on screen.
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
			dialog = null;
		}
		
		dialog = new MessageDialog(activity, R.style.CustomDialog);
        dialog.show();
        
        dialog.setTitleText((String) null);
        dialog.setMessage(SkinStrings.getString("devicelist_For_a_better_experience_and_more_features__update_your_application"));
        dialog.setConfirmText(SkinStrings.getString("devicelist_Update_App"));
        dialog.setButtonsVisible(false);
        // Touching outside the dialog and pressing back both fail to close it, so the confirm
        // button is the way out.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setConfirmClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                
                Intent intent = new Intent();
                // An ACTION_VIEW intent with the server's URL lets the system pick an app to open
                // it.
                intent.setAction("android.intent.action.VIEW");
                Uri contentUrl = Uri.parse(url);
                intent.setData(contentUrl);
                activity.startActivity(intent);
                
                // 打开链接后直接退出应用
                WAApplication.instance.exitApplication();
            }
        });		
	}
	
    public void checkForcedUpgrade(Context context, List<DeviceItem> deviceItems) {
    	// A null or empty list makes no requests and posts nothing.
    	if(deviceItems == null || deviceItems.size() <= 0) return;
    	
    	final String appName = WAApplication.appResources.getString(R.string.app_name);
    	final String appVersion  = WAApplication.instance.getAppVersionName();
    	
        for (DeviceItem device : deviceItems) {
        	final String project = device.project;
            // Assumes each device has a non-null devStatus.
            final String firmwareVer = device.devStatus.firmware;
            final String mcuVer = device.devStatus.mcu_ver;
            
            // The parts are joined with no separator. App "A" at "1.0" with project "p", firmware
            // "2" and MCU "3" gives "A1.0p23".
            final String cacheKey = appName + appVersion + project + firmwareVer + mcuVer;
            
            AppLogger.log("ACME-UI", "ForcedToUpgradeUtil getUpdateInfo: " + device.ssidName);
            
            // if this update info has cached, do not request http.
            String updateInfo = UpdateInfoCache.getCachedInfo(context, cacheKey);
            if(!TextUtils.isEmpty(updateInfo)){
            	AppLogger.log("ACME-UI", "ForcedToUpgradeUtil has updateInfo: " + updateInfo);
            	UpdateInfo2 info = parseUpdateInfo(updateInfo);
            	// On this cached path the event is posted on the calling thread. The network path
            	// posts from OkHttp's callback thread.
            	postUpdateEvent(info);
            	continue;
            }
            AppLogger.log("ACME-UI", "ForcedToUpgradeUtil has no updateInfo");
            
            
            requestUpdateInfo(context, project, firmwareVer, mcuVer);
        }
    }

    private void postUpdateEvent(UpdateInfo2 info){
    	// A default UpdateInfo2 has status -1, so a reply that fails to parse or lacks a status is
    	// never posted.
    	if(info!=null && info.status >= 0 && info.needUpdate && !TextUtils.isEmpty(info.url)) {
			EventBus.getDefault().post(info);
		}
    }
    
    public void requestUpdateInfo(Context context, String project, String firmwareVer, String mcuVer) {
    	// Recomputed here so the key built in onResponse matches the one checkForcedUpgrade looks
    	// up.
    	final String appName = WAApplication.appResources.getString(R.string.app_name);
    	final String appVersion  = WAApplication.instance.getAppVersionName();
    	
    	String url = String.format("https://api.vendor.example/apiv1/acme/forceupdate?appname=%s&ostype=%s&appversion=%s&firmwareproject=%s&firmwareversion=%s&mcuversion=%s", 
    			appName, 
    			"android",
    			appVersion,
    			project,
    			firmwareVer,
    			mcuVer);
    	
    	AppLogger.log("ACME-UI", "ForcedToUpgradeUtil url: " + url);
    	
    	// Builds fresh BasicAWSCredentials from AwsKeys on every getCredentials call. refresh does
    	// nothing.
    	AWSCredentialsProvider mockCredentialsProvider = new AWSCredentialsProvider() {
			@Override
			public void refresh() {

			}

			@Override
			public AWSCredentials getCredentials() {
				return new BasicAWSCredentials(AwsKeys.getAccessKey(), AwsKeys.getSecretKey());
			}
		};

		// Every request from this client is signed for the "execute-api" service in region
		// us-east-1.
		AwsSigningInterceptor interceptor = new AwsSigningInterceptor(mockCredentialsProvider, "execute-api", "us-east-1");

		// A new client with a 15-second connect timeout is built for each request.
		OkHttpClient client = new OkHttpClient.Builder()
				.connectTimeout(15, TimeUnit.SECONDS)
				.addInterceptor(interceptor)
				.build();

		Request request = new Request.Builder()
				.url(url)
				.build();

		// The call is asynchronous. On failure it is only logged, with nothing cached or posted,
		// so the next check tries again.
		client.newCall(request).enqueue(new Callback() {

			@Override
			public void onFailure(Call arg0, IOException exception) {
				AppLogger.log("ACME-UI", "ForcedToUpgradeUtil onFailure: " + exception.getLocalizedMessage());
			}

			@Override
			public void onResponse(Call arg0, Response response) throws IOException {
				
				// The body is decoded with the platform default charset and cached whatever the
				// HTTP status.
				String responseString = new String(response.body().bytes());
				
				final String cacheKey = appName + appVersion + project + firmwareVer + mcuVer;
				UpdateInfoCache.cacheInfo(context, cacheKey, responseString);
				AppLogger.log("ACME-UI", "ForcedToUpgradeUtil onResponse: " + responseString);
			
				 UpdateInfo2 info = parseUpdateInfo(responseString);
				 postUpdateEvent(info);
			}
		});
    }
    
    /**
     * Missing keys keep their defaults. If parsing fails partway, fields read before the error are
     * kept, and input that is not JSON yields status -1.
     */
    private UpdateInfo2 parseUpdateInfo(String json){
    	UpdateInfo2 updateInfo = new UpdateInfo2();
    	try {
			JSONObject jObj = new JSONObject(json);
			if(jObj.has("status")){
				updateInfo.status = jObj.getInt("status");
			}
			if(jObj.has("error")){
				updateInfo.error = jObj.getInt("error");
			}
			if(jObj.has("needUpdate")){
				updateInfo.needUpdate = jObj.getBoolean("needUpdate");
			}
			if(jObj.has("url")){
				updateInfo.url = jObj.getString("url");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	return updateInfo;
    }
}
