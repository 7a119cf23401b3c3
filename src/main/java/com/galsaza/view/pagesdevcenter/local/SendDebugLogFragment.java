/*
 * Hosts a web feedback form in a WebView and connects it to the native log upload. The first
 * onResume calls startLoading, which shows the loading overlay and loads the form URL through the
 * handler. Once the page finishes loading, sendFeedbackTypes passes the statistics id into it. The
 * page calls back through JsBridge, exposed to JavaScript as "Android": getFeedbackType hides the
 * overlay and send starts uploadLogs, which fetches firmware logs and then submits the form.
 * sendResultToPage reports the outcome by calling the page's ForeignData function, feedbackFinish
 * closes the page, and FileChooserChromeClient with onActivityResult serves the page's image file
 * inputs.
 */
package com.galsaza.view.pagesdevcenter.local;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.skin.SkinStrings;
import com.galsaza.action.log.FeedbackUploader;
import com.galsaza.action.log.LogInfoItem;
import com.galsaza.action.log.LogUtils2;
import com.galsaza.action.log.firmware.DeviceInfoParam;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.qasplayer.R;
import com.galsaza.utils.http.HttpResult;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import config.ThemeColors;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SendDebugLogFragment extends Fragment {
	private View rootView;

    private View headerView;
	private TextView titleText = null;
	private WebView webView = null;
	private Button backButton;
	WebSettings webSettings = null;
	private RelativeLayout layoutContainer = null;
	private ImageView loadingIcon = null;
	private TextView loadingText = null;
	TextView refreshText;
	/**
	 * When true, going back finishes the whole activity instead of popping this fragment.
	 */
	private boolean finishOnBack = false;

	/**
	 * Pending file-chooser callbacks: the single-Uri form from the older openFileChooser calls and
	 * the array form from onShowFileChooser. Each is cleared once it has been answered.
	 */
	private ValueCallback<Uri> fileCallback;
	private ValueCallback<Uri[]> fileCallbacks;

	/**
	 * Bound to the looper of the thread that constructs the fragment. The page load, the overlay
	 * changes and the JavaScript calls into the page all go through it, including those triggered
	 * from JsBridge or upload callbacks.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 1 is the only one sent, by startLoading, and it loads the form URL taken
			// from the skin strings.
			if (msg.what == 1) {
				String  url = SkinStrings.getString("feedback_h5_index_url");
				webView.loadUrl(url);
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frag_send_debug_log_h5, null);
		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		
		findViews();
		setListener();
		setColors();
		return rootView;
	}

    public void findViews() {
        headerView = rootView.findViewById(R.id.vheader);
        titleText = (TextView) rootView.findViewById(R.id.vtitle);
        backButton = (Button) rootView.findViewById(R.id.vback);
        webView = (WebView) rootView.findViewById(R.id.id_webView);
        layoutContainer = (RelativeLayout) rootView.findViewById(R.id.vlayout);
        loadingIcon = (ImageView) rootView.findViewById(R.id.iv_loading);
        loadingText = (TextView) rootView.findViewById(R.id.txt_loading);
        refreshText = (TextView) rootView.findViewById(R.id.tv_refresh);

        webSettings = webView.getSettings();

        // 支持javascript
        webSettings.setJavaScriptEnabled(true);

        webSettings.setDomStorageEnabled(true);
        // 获取焦点
        webView.requestFocus();
        webSettings.setLoadWithOverviewMode(true);

        // 设置可以支持缩放
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        // The WebViewClient keeps the loading and page-ready flags; the chrome client answers file
        // inputs.
        webView.setWebViewClient(new DebugLogWebViewClient());
        // 监听显示图片按钮
        webView.setWebChromeClient(new FileChooserChromeClient());
        // 暴露java接口给js使用
        webView.addJavascriptInterface(new JsBridge(getActivity()), "Android");

        titleText.setText(SkinStrings.getString("setting_SEND_US_FEEDBACK"));

        // 设置动画
        AnimationDrawable drawable = (AnimationDrawable) loadingIcon
                .getBackground();
        // The loading icon's background must be an AnimationDrawable; setOneShot(false) makes it
        // loop instead of playing once.
        drawable.setOneShot(false);
        drawable.start();

        // Reset on each view creation, so the page-ready tracking in DebugLogWebViewClient starts
        // over.
        pageLoaded = false;
        loadingShown = false;
    }

	final class DebugLogWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			refreshText.setVisibility(View.GONE);
			if (!loadingShown) {
				loadingShown = true;
				setLoadingVisible(true);
			} else {
				pageLoaded = true;
			}
		}

        @Override
        public void onPageFinished(WebView view, String url) {
            // The statistics id is pushed only after a load has both started and finished with the
            // flag set.
            if (pageLoaded) {
                sendFeedbackTypes();
            }
        }

        @Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
            AppLogger.print("FragSendDebugLogH5 onReceivedError:" + description);
			setLoadingVisible(false);
			refreshText.setVisibility(View.VISIBLE);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
            AppLogger.print("FragSendDebugLogH5 shouldOverrideUrlLoading:" + url);
			return super.shouldOverrideUrlLoading(view, url);
		}
	}

	/**
	 * JavaScript calls these methods on a WebView background thread, so each one hands its work to
	 * the UI thread with runOnUiThread. Each returns early when the fragment has no activity.
	 */
	public class JsBridge {

		Context context;

		public JsBridge(Context context) {
			this.context = context;
		}

		@JavascriptInterface
		public void send(String data) {
			AppLogger.print("JavaScript Send data:" + data);

			if (TextUtils.isEmpty(data)) {
				return;
			}
			
			if(SendDebugLogFragment.this.getActivity() == null) {
	            return;
	        }
			
			SendDebugLogFragment.this.getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					uploadLogs(data);
				}
			});
		}

		@JavascriptInterface
		public void feedbackFinish(Object data) {
		    AppLogger.print("JavaScript feedbackFinish");
		    if(SendDebugLogFragment.this.getActivity() == null) {
                return;
            }
            
            SendDebugLogFragment.this.getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    goBack();
                }
            });
        }

		@JavascriptInterface
        public void getFeedbackType(Object data) {
		    AppLogger.print("JavaScript getFeedbackType");
            if(SendDebugLogFragment.this.getActivity() == null) {
                return;
            }
            
            SendDebugLogFragment.this.getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    setLoadingVisible(false);
                }
            });
        }
	}

    public void setListener() {
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        
        refreshText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startLoading();
            }
        });
    }

    private void goBack() {
        if(finishOnBack) {
            getActivity().finish();
        } else {
            FragmentNavigator.popBackStack(getActivity());
        }
    }
    
    /**
     * Only the first onResume loads the page, so returning from the image chooser or another
     * activity does not reload the form.
     */
    private boolean firstResume = true;
    
    @Override
    public void onResume() {
        super.onResume();
        if(firstResume) {
            startLoading();
            firstResume = false;
        }
        
    }

    /**
     * Sets loadingShown before the load, so the next onPageStarted counts as the real page start
     * and does not show the overlay again.
     */
    private void startLoading() {
        loadingShown = true;
        setLoadingVisible(true);
        Message message = new Message();
        message.what = 1;
        handler.sendMessage(message);
    }

    public boolean pageLoaded = false;
    public boolean loadingShown = false;
    /**
     * Posted through the handler, so it can be called from any thread. GONE removes the overlay
     * from layout rather than only hiding it.
     */
    private void setLoadingVisible(final boolean visible) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                layoutContainer.setVisibility(visible? View.VISIBLE : View.GONE);
            }
        });
    }

	public void setColors() {
	    setThemeColors();
	}

	/**
	 * 把统计 id 传给页面的 feedbackTypes
     */
	private void sendFeedbackTypes() {
	    handler.post(new Runnable() {

            @Override
            public void run() {
                String id = WAApplication.instance.statisticsId;
                // Example: the id abc123 produces javascript:feedbackTypes('abc123'), which runs
                // that function in the loaded page.
                String format = String.format("javascript:feedbackTypes('%s')", id);
                webView.loadUrl(format);
            }
        });
    }

	// 把日志上传结果回传给页面
	private void sendResultToPage(String result, boolean success) {
	    // On success, the confirmationID and downloadUrl from the upload response go to the page
	    // together with device and app details; a missing key becomes an empty string. On failure
	    // only the platform and upLogResult false are sent.
	    JSONObject data =  new JSONObject();
        try {
            if(success) {
                // A response that is not valid JSON throws here, and the catch drops the whole
                // report, so the page gets no ForeignData call.
                JSONObject resultJson = new JSONObject(result);

                String confirmationID = "";
                String downloadUrl = "";
                if (resultJson.has("confirmationID")) {
                    confirmationID = resultJson.getString("confirmationID");
                }
                if (resultJson.has("downloadUrl")) {
                    downloadUrl = resultJson.getString("downloadUrl");
                }

                // Spaces are stripped, so "My App" becomes "MyApp".
                String appName = WAApplication.instance.getAppShortName().replaceAll(" ", "");
                data.put("systemVersion", android.os.Build.VERSION.RELEASE);
                data.put("cellModel", android.os.Build.BRAND + " " + android.os.Build.MODEL);
                data.put("appName", appName);
                data.put("appVersion", WAApplication.instance.getAppVersionName());
                data.put("logUrl", downloadUrl);
                data.put("confirmCode", confirmationID);
                data.put("appPlatform", "Android");
                data.put("upLogResult", true);
            } else {
                data.put("appPlatform", "Android");
                data.put("upLogResult", false);
            }

            handler.post(new Runnable() {

                @Override
                public void run() {
                    String dataStr = data.toString();
                    AppLogger.print(dataStr);
                    // 转义后放进 js 单引号字符串
                    String escaped = dataStr.replace("\\", "\\\\").replace("'", "\\'");
                    String format = String.format("javascript:ForeignData('%s')", escaped);
                    webView.loadUrl(format);
                }
            });
        } catch (JSONException e) {
            // ignore
            e.printStackTrace();
        }
    }

	/**
	 * The form data is held until the firmware-log fetch reports back. Both outcomes go on to
	 * submitFeedback, so a failed fetch never blocks the feedback itself.
	 */
	private void uploadLogs(String data) {
	    // 生成设备信息
	    
	    List<DeviceInfoParam> list = LogUtils2.getAllDevices();
	    FeedbackUploader.getInstance().downloadFirmwareLogs(list, new FeedbackUploader.FeedbackCallback() {
            @Override
            public void onSuccess(HttpResult result) {
                submitFeedback(data);
            }

            @Override
            public void onFailure(Exception error) {
                submitFeedback(data);
            }
        });
	}
	
	// feedback form submit
	private void submitFeedback(String data) {
	    // A field missing from the JSON, or every field if the JSON does not parse, stays an empty
	    // string and is still submitted.
	    String subject = "";
        String email = "";
        String description = "";
        String type = "";
        
        try {
            JSONObject json = new JSONObject(data);
            if(json.has("subject")) {
                subject = json.getString("subject");
            }

            if(json.has("feedbackType")) {
                type = json.getString("feedbackType");
            }
            
            if(json.has("email")) {
                email = json.getString("email");
            }
            
            if(json.has("description")) {
                description = json.getString("description");
            }
        } catch (JSONException e) {
          //ignore
            e.printStackTrace();
        }

        String appName = WAApplication.instance.getAppShortName().replaceAll(" ", "");
        LogInfoItem item = new LogInfoItem();
        item.feedback_type = type;
        item.appName = appName;
        item.subject = subject;
        item.email = email;
        item.desc = description;
        // Fixed issue type for this form; the attached path is the shared LogUtils2 log directory.
        item.issueType = "custom_feedback";
        item.filePath = LogUtils2.logsDir;
        // The server's response message is passed as-is to sendResultToPage, which parses it as
        // JSON.
        FeedbackUploader.getInstance().sendFeedback(item, new FeedbackUploader.FeedbackCallback() {
            @Override
            public void onSuccess(HttpResult result) {
                AppLogger.printTagged("FEEDBACK", "uploadLogs onSuccess: " + result.message);
                sendResultToPage(result.message, true);
            }

            @Override
            public void onFailure(Exception error) {
                // error may be null, in which case an empty message is logged.
                AppLogger.printTagged("FEEDBACK", "uploadLogs onFailure: " + (error != null ? error.getMessage() : ""));
                sendResultToPage("", false);
            }
        });
    }

    private void setThemeColors() {
        rootView.setBackgroundColor(ThemeColors.contentBgColor);
        if (headerView != null) {
            headerView.setBackgroundColor(ThemeColors.headerBgColor);
        }
        if (titleText != null) {
            titleText.setTextColor(ThemeColors.headerTextColor);
        }
        
        Drawable backDrawable = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_menu_back);
        Drawable backTintDrawable = SkinStrings.wrapDrawable(backDrawable);
        ColorStateList backColor = SkinStrings.createColorStateList(ThemeColors.headerTextColor, ThemeColors.headerTextHighlightColor);
        if (backColor != null && backTintDrawable != null) {
            Drawable drawable = SkinStrings.tintDrawable(backTintDrawable, backColor);
            backButton.setTextColor(backColor);
            backButton.setBackground(drawable);
        }
    }


    class FileChooserChromeClient extends WebChromeClient {
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            fileCallback = uploadMsg;
            openImageChooser();
        }

        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            fileCallback = uploadMsg;
            openImageChooser();
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            fileCallback = uploadMsg;
            openImageChooser();
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            fileCallbacks = filePathCallback;
            openImageChooser();
            return true;
        }
    }

    private void openImageChooser() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        // Request code 1 is the value that onActivityResult and handleFileResult match.
        startActivityForResult(Intent.createChooser(i, "Image Chooser"), 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {
            // A result that arrives with no pending callback is ignored. When the array callback
            // is present it takes precedence over the single-Uri one.
            if (fileCallback == null && fileCallbacks == null) return;
            // A cancelled pick or a missing intent delivers null, which still answers the page's
            // file input.
            Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
            if (fileCallbacks != null) {
                handleFileResult(requestCode, resultCode, data);
            } else if (fileCallback != null){
                fileCallback.onReceiveValue(result);
                fileCallback = null;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleFileResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 1 && fileCallbacks != null) {
            Uri[] results = null;
            if (resultCode == Activity.RESULT_OK) {
                if (intent != null) {
                    String dataString = intent.getDataString();
                    ClipData clipData = intent.getClipData();
                    // A multi-item pick arrives as ClipData. When the intent also carries a data
                    // string, that single URI replaces the list.
                    if (clipData != null) {
                        results = new Uri[clipData.getItemCount()];
                        for(int i=0; i<clipData.getItemCount(); i++) {
                            results[i] = clipData.getItemAt(i).getUri();
                        }
                    }
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }
            fileCallbacks.onReceiveValue(results);
            // Cleared so that a later chooser starts with no leftover callback.
            fileCallbacks = null;
        }
    }
}
