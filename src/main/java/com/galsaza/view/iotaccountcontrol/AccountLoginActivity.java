/*
 * Hosts the IoT account and device-binding screens in one container, swapping fragments chosen by
 * text tags and keeping the device, entry flags and typed account name that those fragments read
 * back. onCreate reads the intent extras and shows the first screen. Later screens are pushed
 * through showFragmentByTag or showFragment, which replace the fragment in activity_content on the
 * UI thread. Back presses and broadcast Wi-Fi changes are forwarded to whichever BaseIotFragment
 * fills that container. The receiver is registered in onCreate and removed in onDestroy.
 */
package com.galsaza.view.iotaccountcontrol;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.skin.SkinStrings;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.qasplayer.R;

public class AccountLoginActivity extends FragmentActivity{

    /**
     * Device passed in the IOT_CURRENT_DEVICE extra; it stays null when the extra is absent, and
     * the bind screen's bind button then does nothing.
     */
    public DeviceItem currentDevice;

    public DeviceItem getCurrentDevice() {
        return currentDevice;
    }

    private boolean fromLocalSetting = false;
    private boolean fromEasylink = false;
    /**
     * Time of the last unconsumed back press in milliseconds; 0 means none, so a first press falls
     * outside the two-second window.
     */
    long lastBackPressTime = 0L;

    public boolean isFromLocalSetting() {
        return fromLocalSetting;
    }

    public void setFromLocalSetting(boolean fromLocalSetting) {
        this.fromLocalSetting = fromLocalSetting;
    }

    public void setFromEasylink(boolean fromEasylink) {
        this.fromEasylink = fromEasylink;
    }

    /**
     * Keeps the Wi-Fi receiver from being registered twice.
     */
    private boolean receiverRegistered = false;
    private String pendingFragmentTag = "";
    /**
     * The bind screen stores the logged-in username here before requesting a password reset, so
     * fragments shown later can read it back.
     */
    private String accountName = "", accountPassword = "";

    public void setPendingFragmentTag(String pendingFragmentTag) {
        this.pendingFragmentTag = pendingFragmentTag;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getAccountPassword() {
        return accountPassword;
    }

    public void setAccountPassword(String accountPassword) {
        this.accountPassword = accountPassword;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_account_login);
        registerNetworkReceiver();
        Intent intent = getIntent();
        // Each flag is overwritten only when its extra is present, so a missing extra keeps the
        // default false.
        if (intent.hasExtra("IOT_FROM_LOCAL_SETTING")) {
            this.setFromLocalSetting(intent.getBooleanExtra("IOT_FROM_LOCAL_SETTING", false));
        }
        if (intent.hasExtra("iot from easylink")) {
            this.setFromEasylink(intent.getBooleanExtra("iot from easylink", false));
        }
        // The commit for this first screen runs after onCreate returns, so the device read below
        // is already set when that fragment is built.
        if (intent.hasExtra("FRAGMENT_TAG")) {
            showFragmentByTag(intent.getStringExtra("FRAGMENT_TAG"), false);
        }

        if (intent.hasExtra("IOT_CURRENT_DEVICE")) {
            currentDevice = (DeviceItem) intent.getSerializableExtra("IOT_CURRENT_DEVICE");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        unregisterNetworkReceiver();
        super.onDestroy();
    }

    /**
     * Handles only the back key. When fragments sit on the back stack, the current
     * BaseIotFragment's onBackAction decides what back does and the press is consumed; any other
     * fragment type gets false, leaving the key unconsumed. With an empty back stack, the four
     * root screens below handle back themselves, and every other screen needs a second press.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            androidx.fragment.app.Fragment current = getSupportFragmentManager()
                    .findFragmentById(R.id.activity_content);

            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                if (current instanceof BaseIotFragment) {
                    ((BaseIotFragment) current).onBackAction();
                    return true;
                }
                return false;
            }

            if (current instanceof SignInFragment ||
                    current instanceof SignUpFragment ||
                    current instanceof IotBeforeLoginFragment ||
                    current instanceof SwitchAccountFragment) {
                ((BaseIotFragment) current).onBackAction();
                return true;
            }

            // Other pages exit on a second back press within two seconds
            long currentTime = System.currentTimeMillis();
            // Example: a press at 10000 ms stores the time and shows a toast; a second press at
            // 11500 ms gives 1500, which is within 2000, so the activity finishes. A second press
            // at 12500 ms or later only restarts the window.
            if (currentTime - lastBackPressTime <= 2000) {
                WAApplication.instance.isInitialized = true;
                lastBackPressTime = 0L;
                finish();
            } else {
                lastBackPressTime = currentTime;
                WAApplication.instance.showToast(this, true,
                        SkinStrings.getString("content_Exit_application__please_press_Back_Key_again"));
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * An unknown tag yields no fragment, so nothing changes; a null tag throws
     * NullPointerException from the string switch.
     */
    public void showFragmentByTag(String tag, boolean addToBackStack) {
        Fragment fragment = createFragmentForTag(tag);
        showFragment(fragment, addToBackStack);
    }

    public void showFragment(Fragment fragment, boolean addToBackStack) {
        // runOnUiThread lets network callbacks call this from any thread; on the UI thread it runs
        // at once.
        runOnUiThread(() -> replaceFragment(fragment, addToBackStack));
    }

    private void replaceFragment(Fragment fragment, boolean addToBackStack) {
        if (fragment == null) {
            return;
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (transaction == null) {
            return;
        }
        // Every screen goes into activity_content, the container that back handling and the Wi-Fi
        // callbacks query. Adding a back stack entry makes getBackStackEntryCount positive, which
        // routes back presses to that fragment's onBackAction.
        transaction.replace(R.id.activity_content, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    private Fragment createFragmentForTag(String tag) {
        // Tags must match these exact strings, including case and spacing.
        switch (tag) {
            case "SIGN IN":
                return new SignInFragment();
            case "SIGN UP":
                return new SignUpFragment();
            case "VERIFICATION":
                return new VerificationFragment();
            case "FORGET PASSWORD":
                return new IotForgotPasswordFragment();
            case "RESET PASSWORD":
                return new ResetPasswordFragment();
            case "SWITCH ACCOUNT":
                return new SwitchAccountFragment();
            case "BEFORE LOGIN":
                return new IotBeforeLoginFragment();
            case "to add device for IOT":
                return new IotBindDeviceFragment();
            case "added device successfully":
                return new IotAddSuccessFragment();
            case "added device failed":
                return new IotAddDeviceFailedFragment();
            case "iot instruction helper":
                return new IotInstructionFragment();
            case "INPUT PASSWORD":
                return new IotInputPasswordFragment();
            default:
                return null;
        }
    }

    public void showAddDeviceFragment() {
        showFragmentByTag("to add device for IOT", true);
    }

    @SuppressLint("CheckResult")
    public void closeActivity() {
        this.finish();
    }

    private void registerNetworkReceiver() {
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            // The receiver compares against these same strings, so both places must change
            // together; the connected action contains two spaces.
            filter.addAction("wifi  connected");
            filter.addAction("wifi disconnected");
            registerReceiver(networkReceiver, filter);
            receiverRegistered = true;
        }
    }

    private void unregisterNetworkReceiver() {
        if (receiverRegistered) {
            unregisterReceiver(networkReceiver);
        }
    }

    BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("wifi  connected")) {
                onWifiConnected();
            } else if (action.equals("wifi disconnected")) {
                onWifiDisconnected();
            }
        }
    };

    /**
     * Forwards to the current screen's onNetworkConnected; an empty container or a fragment that
     * is not a BaseIotFragment ignores the event.
     */
    public void onWifiConnected() {
        androidx.fragment.app.Fragment current = getSupportFragmentManager()
                .findFragmentById(R.id.activity_content);
        if (current == null) {
            return;
        }
        if (current instanceof BaseIotFragment) {
            ((BaseIotFragment) current).onNetworkConnected();
        }
    }

    public void onWifiDisconnected() {
        androidx.fragment.app.Fragment current = getSupportFragmentManager()
                .findFragmentById(R.id.activity_content);
        if (current == null) {
            return;
        }
        if (current instanceof BaseIotFragment) {
            ((BaseIotFragment) current).onNetworkDisconnected();
        }
    }
}
