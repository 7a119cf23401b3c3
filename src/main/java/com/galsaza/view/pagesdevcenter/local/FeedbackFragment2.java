/*
 * Collects a feedback report from a form with subject, email and description fields, and uploads
 * it with the app's log file. submitFeedback validates the form and asks for confirmation;
 * sendTicket then shows a loading dialog and, after a delay, calls sendFeedback. sendFeedback
 * fetches firmware log data first when a device is selected, then calls uploadLogs. Upload results
 * come back as message codes to resultHandler, which hides the loading dialog, shows a thank-you
 * dialog or a failure toast, and resets the shared upload state. ticketSent links the handler with
 * showDialog, deciding whether closing a dialog also leaves the screen; finishOnClose chooses
 * between finishing the activity and going back.
 */
package com.galsaza.view.pagesdevcenter.local;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.skin.SkinStrings;
import com.galsaza.action.feedback.CustomField;
import com.galsaza.action.log.FeedbackUploader;
import com.galsaza.action.log.LogCache;
import com.galsaza.action.log.LogInfoItem;
import com.galsaza.action.log.LogUtils2;
import com.galsaza.action.log.firmware.DeviceInfoParam;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.qasplayer.R;
import com.galsaza.utils.StringUtils2;
import com.galsaza.utils.http.HttpResult;
import com.galsaza.view.dlg.MessageDialog;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import config.ThemeColors;

public class FeedbackFragment2 extends Fragment {

    private View rootView;
    private TextView bottomText, titleText;
    TextView feedbackLabel;
    private View headerView;
    View divider1, divider2, divider3;
    View editDivider1, editDivider2, editDivider3;
    private Button backButton, moreButton, sendButton;
    private LinearLayout contentLayout;
    private EditText subjectEdit, emailEdit, descEdit;
    private DeviceItem deviceItem = null;
    private boolean unusedFlag = false;
    /**
     * Set to true when an upload succeeds; resultHandler resets it to false after handling each
     * message.
     */
    private boolean uploadDone = false;
    /**
     * Holds the upload response message. In resultHandler, an empty value turns a success code
     * into a failure toast.
     */
    private String confirmationId = "";
    private final int timeoutMillis = 90 * 1000;
    /**
     * When true, both the back button and the closing of the post-send dialog finish the host
     * activity instead of calling FragmentNavigator.goBack.
     */
    private boolean finishOnClose = false;

    private Resources resources = null;
    MessageDialog dialog;

    public void setFinishOnClose(boolean finish) {
        this.finishOnClose = finish;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Same reuse as the first inflation: an existing rootView is detached from its old parent
        // before it is returned again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_send_debug_log, null);
        } else {
            ViewGroup vg = (ViewGroup) rootView.getParent();
            if (vg != null) {
                vg.removeView(rootView);
            }
        }

        initViews();
        bindListeners();
        applySkin();
        return rootView;
    }

    /**
     * Created in a field initializer with the no-argument constructor, so it posts to the looper
     * of the thread that constructs the fragment. sendTicket uses it for the delayed send.
     */
    private Handler delayHandler = new Handler();

    @Override
    public void onPause() {
        super.onPause();
        if (delayHandler != null) {
            delayHandler.removeCallbacksAndMessages(0);
        }
    }

    public void initViews() {
        resources = WAApplication.instance.getResources();
        headerView = rootView.findViewById(R.id.vheader);
        titleText = (TextView) rootView.findViewById(R.id.vtitle);
        backButton = (Button) rootView.findViewById(R.id.vback);
        divider1 = rootView.findViewById(R.id.vline1);
        feedbackLabel = (TextView) rootView.findViewById(R.id.tv_feedback_label);
        divider2 = rootView.findViewById(R.id.vline2);
        divider3 = rootView.findViewById(R.id.vline3);
        subjectEdit = (EditText) rootView.findViewById(R.id.et_subject);
        emailEdit = (EditText) rootView.findViewById(R.id.et_email);
        descEdit = (EditText) rootView.findViewById(R.id.et_desc);
        moreButton = (Button) rootView.findViewById(R.id.vmore);

        sendButton = (Button) rootView.findViewById(R.id.feedback_send_audiopro);
        editDivider1 = rootView.findViewById(R.id.vedit_line1);
        editDivider2 = rootView.findViewById(R.id.vedit_line2);
        editDivider3 = rootView.findViewById(R.id.vedit_line3);
        bottomText = (TextView) rootView.findViewById(R.id.tv_feedback_bottom);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.ll_content);

        if (sendButton != null) {
            sendButton.setText(SkinStrings.getString("setting_Send"));
        }

        // The header's more button becomes a second "Send" text button with no background. It and
        // sendButton both call submitFeedback.
        moreButton.setVisibility(View.VISIBLE);
        feedbackLabel.setText(SkinStrings.getString(
                "setting_We_always_listen_to_you__our_users__nIf_you_have_any_feedback_to_help_us_improve_our_app__pl"));
        subjectEdit.setHint(SkinStrings.getString("setting_Subject"));
        emailEdit.setHint(SkinStrings.getString("setting_Your_email"));
        descEdit.setHint(SkinStrings.getString("setting_Please_describe_your_problem_here"));
        String title = SkinStrings.getString("setting_SEND_US_FEEDBACK");
        titleText.setText(title.toUpperCase());

        String lang = Locale.getDefault().getLanguage();

        moreButton.setText(SkinStrings.getString("setting_Send"));
        moreButton.setBackground(null);
    }


    public void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the soft keyboard before leaving, so it is not left open over the previous
                // screen.
                hideKeyboard();
                if (finishOnClose) {
                    getActivity().finish();
                } else {
                    FragmentNavigator.goBack(getActivity());
                }
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitFeedback();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitFeedback();
            }
        });
    }

    /**
     * Checks the subject first and then the description. A missing field shows a one-button hint
     * dialog and returns, so only the first missing field is reported. The email may be empty and
     * is passed on unchanged.
     */
    private void submitFeedback() {
        String subject = subjectEdit.getText().toString();
        String desc = descEdit.getText().toString();
        String email = emailEdit.getText().toString();

        if (StringUtils2.isEmpty(subject)) {
            String title = SkinStrings.getString("setting_Hint");
            String message = SkinStrings.getString("setting_Please_enter_the_subject_of_the_problem");
            String yes = SkinStrings.getString("setting_Confirm");
            showDialog(getActivity(), title, message, yes);
            return;
        }

        if (StringUtils2.isEmpty(desc)) {
            // With ticketSent false, confirming this hint dialog only closes it and the user stays
            // on the form.
            ticketSent = false;
            String title = SkinStrings.getString("setting_Hint");
            String message = SkinStrings.getString("setting_Please_describe_the_problem_you_have_");
            String yes = SkinStrings.getString("setting_Confirm");
            showDialog(getActivity(), title, message, yes);
            return;
        }

        StringUtils2.isEmpty(email);

        LogInfoItem info = new LogInfoItem();
        info.subject = subject;
        info.email = email;
        info.desc = desc;
        String title = SkinStrings.getString("setting_Hint");
        String message = SkinStrings.getString("setting_Send_us_feedback");
        String cancel = SkinStrings.getString("setting_Cancel");
        String yes = SkinStrings.getString("setting_Confirm");
        // Nothing is sent at this point; sending starts only when the user picks the option button
        // in the confirm dialog.
        showConfirmDialog(info, getActivity(), title, message, cancel, yes);
    }

    /**
     * Returns a JSON string of the form {"ticket":{"subject":S,"comment":{"body":D}}}. For
     * example, subject "No sound" and description "Speaker silent" give {"ticket":{"subject":"No
     * sound","comment":{"body":"Speaker silent"}}}. On a JSONException the stack trace is printed
     * and whatever was added so far is returned.
     */
    private String buildTicketJson(LogInfoItem info) {
        JSONObject root = new JSONObject();
        JSONObject ticket = new JSONObject();
        try {
            JSONObject comment = new JSONObject();
            comment.put("body", info.desc);
            JSONObject requester = new JSONObject();
            requester.put("locale_id", 1);
            requester.put("email", info.email);
            JSONArray customFields = buildFieldsArray(info.subject, info.desc);
            ticket.put("subject", info.subject);
            ticket.put("comment", comment);
            root.put("ticket", ticket);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return root.toString();
    }

    private TimeoutTimer timeoutTimer;

    /**
     * A CountDownTimer created with zero duration and zero interval. onTick does nothing; onFinish
     * logs a timeout and sends code -1 to resultHandler, which shows the failure toast. onFinish
     * dereferences feedbackFragment, so that field has to be assigned before the timer is started.
     */
    class TimeoutTimer extends CountDownTimer {
        FeedbackFragment2 feedbackFragment;

        protected TimeoutTimer() {
            super(0, 0);
        }

        @Override
        public void onFinish() {
            AppLogger.log("FEEDBACK", "SendDebugLog action timeout!");
            feedbackFragment.resultHandler.sendEmptyMessage(-1);
        }

        @Override
        public void onTick(long arg0) {
        }
    }

    private List<CustomField> customFields;

    // builds the custom ticket fields
    private JSONArray buildFieldsArray(String subject, String desc) {
        JSONArray fields = new JSONArray();
        JSONObject field = null;
        try {
            CustomField cf = findCustomField("Description");
            if (cf != null) {
                field = new JSONObject();
                field.put("id", cf.getId());
                field.put("value", desc);
            }
            cf = findCustomField("Subject");
            if (cf != null) {
                field = new JSONObject();
                field.put("id", cf.getId());
                field.put("value", subject);
            }
            // platform
            field = new JSONObject();
            field.put("id", "27316478");
            field.put("value", "android");

            // os version
            JSONObject osVer = new JSONObject();
            osVer.put("id", "29881348");
            osVer.put("value", Build.VERSION.RELEASE);
            // firmware version
            JSONObject firmwareVer = new JSONObject();
            firmwareVer.put("id", "27320077");
            firmwareVer.put("value", WAApplication.instance.selectedDevice.devStatus.firmware);
            // app version name
            JSONObject appVer = new JSONObject();
            appVer.put("id", "27320128");
            appVer.put("value", WAApplication.instance.getAppVersionName());

            fields.put(field);
            fields.put(osVer);
            fields.put(firmwareVer);
            fields.put(appVer);
        } catch (Exception e) {
        }
        return fields;
    }

    /**
     * Linear search by exact, case-sensitive title. Returns null if the list was never set or
     * nothing matches; with duplicate titles, the first one wins.
     */
    private CustomField findCustomField(String label) {
        if (customFields == null) {
            return null;
        }
        for (int i = 0; i < customFields.size(); i++) {
            if (customFields.get(i).getTitle().equals(label)) {
                return customFields.get(i);
            }
        }
        return null;
    }

    /**
     * Codes: 1 means the upload call succeeded, -1 means failure or timeout, and -2 saves the form
     * and leaves the screen. The timer is cancelled and the loading dialog hidden before the
     * switch, so this happens for every code. If the activity is gone, the early returns also skip
     * the reset at the end of the method.
     */
    private Handler resultHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (timeoutTimer != null) {
                timeoutTimer.cancel();
            }
            WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
            switch (msg.what) {
                case 1: // success
                    if (getActivity() == null) {
                        return;
                    }
                    if (!TextUtils.isEmpty(confirmationId)) {
                        ticketSent = true;
                        // Once a confirmation id is received, cached entries in LogCache are
                        // cleared and the form fields are emptied.
                        LogCache.getInstance().clearSaved();
                        showThankYouDialog(confirmationId);

                        subjectEdit.setText("");
                        emailEdit.setText("");
                        descEdit.setText("");
                    } else {
                        // send failed
                        String message = null;
                        message = SkinStrings.getString("content_Fail");
                        WAApplication.instance.showToast(getActivity(), true, message);
                    }

                    break;
                case -1: // fail
                    if (getActivity() == null) {
                        return;
                    }
                    String message = SkinStrings.getString("content_Fail");
                    WAApplication.instance.showToast(getActivity(), true, message);
                    break;

                case -2:
                    if (getActivity() == null) {
                        return;
                    }
                    // Stores the current form text in LogCache before leaving, so the entered
                    // content is kept.
                    LogInfoItem info = new LogInfoItem();
                    info.subject = subjectEdit.getText().toString();
                    info.email = emailEdit.getText().toString();
                    info.desc = descEdit.getText().toString();
                    LogCache.getInstance().save(info);
                    if (finishOnClose) {
                        getActivity().finish();
                    } else {
                        FragmentNavigator.goBack(getActivity());
                    }
            }
            // Resets the upload state after each handled message, so the next submission starts
            // with an empty confirmation id.
            uploadDone = false;
            confirmationId = "";
        }

    };

    /**
     * The JSON string passed in is only written to the log here; the upload itself is built in
     * uploadLogs. When a device is selected, firmware log data is requested first, and uploadLogs
     * runs on both success and failure, so a failed firmware fetch never blocks the feedback
     * upload.
     */
    private void sendFeedback(String feedbackContent) {
        AppLogger.log("FEEDBACK", "FEEDBACK CONTENT: " + feedbackContent);
        deviceItem = WAApplication.instance.selectedDevice;
        if (deviceItem != null) {
            List<DeviceInfoParam> params = LogUtils2.getDeviceInfoParams();
            FeedbackUploader.getInstance().downloadFirmwareLogs(params, new FeedbackUploader.FeedbackCallback() {
                @Override
                public void onSuccess(HttpResult entityObject) {
                    uploadLogs();
                }

                @Override
                public void onFailure(Exception e) {
                    uploadLogs();
                }
            });
        } else {
            uploadLogs();
        }
    }

    private void uploadLogs() {
        // Spaces are stripped from the short app name, for example "Qas Player" becomes
        // "QasPlayer".
        String appName = WAApplication.instance.getAppShortName().replaceAll(" ", "");
        final LogInfoItem item = new LogInfoItem();
        item.feedback_type = "FeedbackDebug";
        item.appName = appName;
        // The edit texts are read when the upload runs, which is after the 5-second delay, so any
        // changes made during that delay are included.
        item.subject = subjectEdit.getText().toString();
        item.email = emailEdit.getText().toString();
        item.desc = descEdit.getText().toString();
        item.issueType = "custom_feedback";
        item.filePath = LogUtils2.logFilePath;

        FeedbackUploader.getInstance().sendFeedback(item, new FeedbackUploader.FeedbackCallback() {
            @Override
            public void onSuccess(HttpResult entityObject) {
                uploadDone = true;
                // The response's message field is used as the confirmation id shown to the user.
                confirmationId = entityObject.message;
                resultHandler.sendEmptyMessage(1);
                AppLogger.log("FEEDBACK", "uploadLogs onSuccess: " + entityObject.message);
            }

            @Override
            public void onFailure(Exception e) {
                // On failure, the item is saved to LogCache so the report is kept, and code -1
                // triggers the failure toast.
                LogCache.getInstance().save(item);
                resultHandler.sendEmptyMessage(-1);
                if (e != null)
                    AppLogger.log("FEEDBACK", "uploadLogs onFailure: " + e.getMessage());
            }
        });
    }

    private void showThankYouDialog(String confirmationId) {
        // A null id is shown as an empty string. The localized template is filled with
        // String.format, so it needs a placeholder such as %s for the id to appear.
        confirmationId = confirmationId == null ? "" : confirmationId;
        final String message = SkinStrings.getString("setting_Thanks_for_your_feedback_") + "\n" + String.format(SkinStrings.getString("setting_Your_confirmation_ID_is___"), confirmationId);
        String title = SkinStrings.getString("setting_Hint");
        String yes = SkinStrings.getString("OK");
        showDialog(getActivity(), title, message, yes);
    }


    public void applySkin() {
        updateTheme();
    }

    private void applyThemeColors() {
        rootView.setBackgroundColor(ThemeColors.contentBackground);
        if (headerView != null)
            headerView.setBackgroundColor(ThemeColors.headerBackground);
        if (titleText != null)
            titleText.setTextColor(ThemeColors.headerText);

        Drawable drawable_back = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_menu_back);
        drawable_back = SkinStrings.wrapDrawable(drawable_back);
        ColorStateList cslt = SkinStrings.createColorStateList(ThemeColors.headerText, ThemeColors.headerTextPressed);
        if (cslt != null) {
            if (drawable_back != null) {
                drawable_back = SkinStrings.tintDrawable(drawable_back, cslt);
                backButton.setTextColor(cslt);
                backButton.setBackground(drawable_back);
            }
        }

        if (feedbackLabel != null) {
            feedbackLabel.setTextColor(ThemeColors.contentText);
        }
        subjectEdit.setTextColor(ThemeColors.contentText);
        emailEdit.setTextColor(ThemeColors.contentText);
        descEdit.setTextColor(ThemeColors.contentText);

        ColorStateList csl;
        csl = SkinStrings.createColorStateList(ThemeColors.headerText, ThemeColors.headerTextPressed);
        if (moreButton != null && csl != null) {
            moreButton.setTextColor(csl);
        }

        if (divider1 != null) {
            divider1.setBackgroundColor(ThemeColors.themeColor);
        }
        if (divider2 != null) {
            divider2.setBackgroundColor(ThemeColors.themeColor);
        }
        if (divider3 != null) {
            divider3.setBackgroundColor(ThemeColors.themeColor);
        }
    }

    private void updateTheme() {
        applyThemeColors();
    }

    /**
     * Any dialog still showing is dismissed first, so the single dialog field always tracks the
     * visible dialog. This dialog cannot be cancelled by back or by touching outside, so only its
     * confirm button closes it. If ticketSent is true at that moment, the screen is also left.
     */
    private void showDialog(Context context, String title, String message, String yes) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }

        dialog = new MessageDialog(context, R.style.CustomDialog);
        dialog.show();
        dialog.setTitleText(title);
        dialog.setMessage(message);
        dialog.setConfirmButton(yes, ThemeColors.themeColor);
        dialog.setButtonsVisible(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (ticketSent) {
                    if (finishOnClose) {
                        getActivity().finish();
                    } else {
                        FragmentNavigator.goBack(getActivity());
                    }
                }
            }
        });
    }

    /**
     * Set to true only after an upload returns a non-empty confirmation id, and back to false when
     * the description check fails. showDialog reads it to decide whether to leave the screen.
     */
    private boolean ticketSent = false;

    /**
     * Two-button confirmation: cancel only dismisses the dialog, and the option button dismisses
     * it and starts sendTicket with the already-validated item.
     */
    private void showConfirmDialog(final LogInfoItem item, Context context, String title, String message, String cancel, String yes) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }

        dialog = new MessageDialog(context, R.style.CustomDialog);
        dialog.show();
        dialog.setTitleText(title);
        dialog.setMessage(message);
        dialog.setCancelTextAndColor(cancel, ThemeColors.dialogButtonText);
        dialog.setOptionTextAndColor(yes, ThemeColors.dialogButtonText);
        dialog.setButtonsVisible(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setListener(new MessageDialog.MessageDialogListener() {
            @Override
            public void clickCancel() {
                dialog.dismiss();
            }

            @Override
            public void clickOption() {
                dialog.dismiss();
                sendTicket(item);
            }
        });
    }

    /**
     * The ticket JSON is built from the confirmed item before the delay. The loading dialog
     * appears at once, and sendFeedback runs 5000 ms later through delayHandler.
     */
    private void sendTicket(LogInfoItem item) {
        if (delayHandler != null) {
            delayHandler.removeCallbacksAndMessages(0);
        }
        final String ticketJson = buildTicketJson(item);
        WAApplication.instance.toggleLoadingDialog(getActivity(), true, SkinStrings.getString("setting_Please_wait"));
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendFeedback(ticketJson);
            }
        }, 5000);
    }

    /**
     * Cancels the timeout timer so onFinish cannot post a failure to resultHandler after the
     * fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        super.onDestroy();
    }

    protected void hideKeyboard() {
        if (getActivity() == null) {
            return;
        }
        // Uses the decor view's window token, so the keyboard is hidden whichever edit field has
        // focus.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null & imm.isActive()) {
            imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
        }
    }
}
