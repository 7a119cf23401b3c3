/*
 * Static helpers for the radio browsing screens. They keep one shared loading dialog, and they
 * store and read the token, location, auth code, username, serial and login state through
 * SharedPreferencesUtils. They also build the shared query string, encrypt and decrypt strings
 * with AES/CBC, turn list-item clicks and menu choices into fragments via TuneInFragTabUtils, and
 * tint drawables. The latitude, longitude and serial saved here feed getCommonUrl, which is joined
 * onto every browse and playback URL built in this class. So saveLoaction and saveSerial must run
 * before URLs are built, or the query holds whatever getParam returns for an unset key.
 */
package com.zentalia.tuneIn.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentActivity;

import com.galsaza.utils.StringUtils2;
import com.google.gson.Gson;
import com.zentalia.res.Res2;
import com.zentalia.tuneIn.bean.PageType;
import com.zentalia.tuneIn.bean.callback.BrowseRootCallBack;
import com.zentalia.tuneIn.bean.callback.RefreshTokenCallBack;
import com.zentalia.tuneIn.custom.DlgLoadingProgress;
import com.zentalia.tuneIn.custom.PopMenuListView;
import com.zentalia.tuneIn.view.page.FragFavorites;
import com.zentalia.tuneIn.view.page.FragProgramDetail;
import com.zentalia.tuneIn.view.page.FragTuneInBrowse;
import com.zentalia.tuneIn.view.page.FragTuneInBrowseFllowing;
import com.zentalia.tuneIn.view.page.FragTuneInIndex;
import com.zentalia.tuneIn.view.page.FragTuneInSetting;

import java.security.SecureRandom;
import java.text.DecimalFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class TuneInToolUtils {
    /**
     * The single dialog shared by all callers. It is only read and written inside runOnUiThread,
     * so every access happens on the main thread. It keeps the Activity it was built with until it
     * is dismissed.
     */
    private static DlgLoadingProgress appdlg;

    /**
     * Shows, retitles or hides the shared dialog on the UI thread. If a dialog is already showing
     * when bshow is true, only its title changes, so repeated calls never stack dialogs. A null
     * Activity makes the call a no-op.
     */
    public static void showProgDlg(Activity cxt, final boolean bshow, final String strVal) {
        if (cxt == null) {
            return;
        }
        cxt.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                try {
                    if (bshow) {
                        if (appdlg != null && appdlg.isShowing()) {
                            appdlg.setDlgTitle(strVal);
                        } else {

                            appdlg = new DlgLoadingProgress(cxt);
                            appdlg.setDlgTitle(strVal);

                            appdlg.setCanceledOnTouchOutside(false);
                            // The dialog cannot be closed by back or by an outside touch, so it
                            // stays until a later call with bshow false.
                            appdlg.setCancelable(false);
                            appdlg.show();


                        }
                    } else {
                        if (appdlg != null && appdlg.isShowing()) {
                            appdlg.dismiss();
                            // Clearing the field makes the next show build a fresh dialog bound to
                            // the caller's current Activity.
                            appdlg = null;

                        }
                    }
                } catch (Exception e) {
                    // Any exception while building, showing or dismissing is printed and
                    // swallowed, and appdlg keeps whatever value it had at that point.
                    e.printStackTrace();
                }

            }
        });
    }


    /**
     * Stores the whole callback as JSON under TOKEN_INFO, which getRefreshTokenInfo reads back.
     * The log line is written only when auth is present, but a null callback is still passed on to
     * setParamJson.
     */
    public static void saveTokenInfo(Context context, RefreshTokenCallBack refreshTokenCallBack) {
        if (refreshTokenCallBack != null && refreshTokenCallBack.getAuth() != null) {
            Log.d("LOGIN_TAG", "refreshTokenCallBack.refresh saved");
        }
        SharedPreferencesUtils.setParamJson(context, "TOKEN_INFO", refreshTokenCallBack);
    }

    /**
     * Returns null when the stored string is empty; otherwise Gson rebuilds the object, and
     * malformed JSON makes fromJson throw.
     */
    public static RefreshTokenCallBack getRefreshTokenInfo(Context context) {
        String json = SharedPreferencesUtils.getParam(context, "TOKEN_INFO");
        if (StringUtils2.isEmpty(json)) {
            return null;
        }
        return new Gson().fromJson(json, RefreshTokenCallBack.class);
    }

    /**
     * Latitude and longitude go into separate keys as JSON-encoded doubles. A null location leaves
     * the previously saved pair untouched.
     */
    public static void saveLoaction(Context context, Location location) {
        if (location == null) {
            return;
        }
        SharedPreferencesUtils.setParamJson(context, "LOCATION_LAT", location.getLatitude());
        SharedPreferencesUtils.setParamJson(context, "LOCATION_LON", location.getLongitude());
    }

    /**
     * Returns the raw stored text for LOCATION_LAT exactly as setParamJson wrote it. It is used as
     * the first half of latlon in getCommonUrl.
     */
    public static String getLat(Context context) {
        return SharedPreferencesUtils.getParam(context, "LOCATION_LAT");
    }

    public static String getLon(Context context) {
        return SharedPreferencesUtils.getParam(context, "LOCATION_LON");
    }

    public static String getCommonUrl(Context context) {
        // Fills common_url's five slots in order: partner id, latitude, longitude, version "1.0"
        // and serial. The result has no leading separator, so callers add "?" themselves or append
        // it to a URL that already ends in "?".
        return String.format(UrlUtils.common_url, "YOUR_PARTNER_ID", getLat(context), getLon(context), "1.0", getSerial(context));
    }

    /**
     * Scales a count to thousands with one decimal and always adds "K", even below 1000. For
     * example, 1234 becomes 1.234 and then "1.2K", 999 gives "1.0K", and 0 gives "0.0K".
     * DecimalFormat rounds half-even (1250 gives "1.2K") and uses the default locale's decimal
     * separator.
     */
    public static String ConvertFavorite(int favorite) {
        DecimalFormat df = new DecimalFormat("#0.0");
        double num = favorite / 1000.0;
        String result = df.format(num) + "K";
        return result;
    }

    /**
     * 根据相应的颜色，修改drawable
     *
     * @param drawable 需要着色的drawable
     * @param colors   着色用的颜色列表
     */
    public static Drawable getTintListDrawable(Drawable drawable, ColorStateList colors) {
        if (drawable == null) {
            return null;
        }
        // When the drawable has a constant state, the tint goes onto a new, mutated instance, so
        // other drawables from the same resource keep their colors.
        Drawable colorfulStateDrawable = getWrapDrawable(drawable);
        if (colorfulStateDrawable == null) {
            return null;
        }
        DrawableCompat.setTintList(colorfulStateDrawable, colors);
        return colorfulStateDrawable;
    }

    /**
     * 复制drawable并包装成可单独着色的Drawable
     *
     * @param outDrawable 原drawable
     * @return 包装后的drawable
     */

    public static Drawable getWrapDrawable(Drawable outDrawable) {
        if (outDrawable == null) {
            return null;
        }
        // newDrawable() yields a separate instance, and mutate() stops it sharing state. Without a
        // constant state, the original itself is wrapped and mutated.
        Drawable.ConstantState constantState = outDrawable.getConstantState();
        Drawable wrapDrawable = DrawableCompat.wrap(constantState == null ? outDrawable : constantState.newDrawable()).mutate();
        if (wrapDrawable == null) {
            return outDrawable;
        }
        // Bounds are set to the intrinsic size so the result can be drawn without further sizing.
        // A drawable with no intrinsic size reports -1 for both.
        wrapDrawable.setBounds(0, 0, outDrawable.getIntrinsicWidth(), outDrawable.getIntrinsicHeight());
        return wrapDrawable;
    }

    /**
     * Plain string store; getAuthCode reads the same AUTH_CODE key.
     */
    public static void saveAuthCode(Context context, String code) {
        SharedPreferencesUtils.setParam(context, "AUTH_CODE", code);
    }

    public static String getAuthCode(Context context) {
        return SharedPreferencesUtils.getParam(context, "AUTH_CODE");
    }

    public static void saveLoginUername(Context context, String username) {
        SharedPreferencesUtils.setParam(context, "LOGIN_USERNAME", username);
    }

    public static String getLoginUsername(Context context) {
        return SharedPreferencesUtils.getParam(context, "LOGIN_USERNAME");
    }


    /**
     * 加密字符串
     *
     * @param strToEncrypt 需要加密的字符串
     * @param strKey       密钥
     */
    public static String encrypt(String strToEncrypt, String strKey) {
        try {
            //不足16字节整数倍时用0补齐
            byte[] raw = strToEncrypt.getBytes();
            // Pads with zero bytes up to a whole number of 16-byte blocks, because NoPadding only
            // accepts full AES blocks. For example, 20 bytes leaves a remainder of 4, so 12 zeros
            // are added for 32 bytes in all. An input of 16 bytes or an empty input gets no
            // padding.
            int unpaddingLength = raw.length;
            int paddingLength = 16;
            int realLength;
            if (unpaddingLength % paddingLength != 0) {
                realLength = paddingLength - unpaddingLength % paddingLength;
            } else {
                realLength = 0;
            }
            byte[] b = new byte[unpaddingLength + realLength];
            System.arraycopy(raw, 0, b, 0, unpaddingLength);
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            // The key bytes must be 16, 24 or 32 long, or init throws. That failure, and a null
            // argument, end in the catch and a null result.
            byte[] enCodeFormat = strKey.getBytes();
            SecretKeySpec secretKeySpec = new SecretKeySpec(enCodeFormat, "AES");
            // decrypt uses the same sixteen-byte IV, so this output only decrypts there with the
            // same key.
            IvParameterSpec iv = new IvParameterSpec(new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, iv);
            byte[] encryptText = cipher.doFinal(b);
            // Base64.DEFAULT wraps lines at 76 characters and ends with a newline. Removing every
            // "\n" gives one unbroken line.
            return Base64.encodeToString(encryptText, Base64.DEFAULT).replaceAll("\n", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 解密数据
     *
     * @param strToDecrypt 需要解密的字符串
     * @param strKey       密钥
     * @return String result 返回结果集
     */
    public static String decrypt(String strToDecrypt, String strKey) {
        try {
            // Mirrors encrypt with the same key rules and IV. Decoded data whose length is not a
            // multiple of 16 makes doFinal throw. Every failure returns null without logging.
            byte[] raw = strKey.getBytes();
            //根据密钥生成规则生成密钥
            SecretKeySpec secretKeySpec = new SecretKeySpec(raw, "AES");
            //输入解密模式
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            //根据密钥规则模式，密钥和向量进行解密操作
            IvParameterSpec iv = new IvParameterSpec(new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, iv);

            byte[] originalText = cipher.doFinal(Base64.decode(strToDecrypt, Base64.DEFAULT));
            //转成UTF-8字符串并去掉补齐用的0
            return new String(originalText, "UTF-8").replace("\0", "");

        } catch (Exception e) {
            return null;

        }
    }


    public static void childItemclick(FragmentActivity activity, final int fragId, BrowseRootCallBack.ItemsBean.ChildrenBean childrenBean) {
        // Returns early on a null bean, behaviors or default. The actions object and its
        // sub-objects are not checked here, so they must be present for the branch chosen.
        if (childrenBean == null || childrenBean.getBehaviors() == null || childrenBean.getBehaviors().getDefault() == null) {

            return;
        }

        Log.d("childItemclick", "ActionName=" + childrenBean.getBehaviors().getDefault().getActionName());

        // Routes by the default action name: "Browse" opens a following-list page, "Profile" opens
        // detail or falls back to playing, and "Play" plays. Any other name does nothing. Pages
        // are pushed onto fragId with addFrag(..., true).
        if (childrenBean.getBehaviors().getDefault().getActionName().equals("Browse")) {//Browse
            FragTuneInBrowseFllowing fragTuneInBrowseFllowing = new FragTuneInBrowseFllowing();
            fragTuneInBrowseFllowing.setFragId(fragId);
            fragTuneInBrowseFllowing.setUrl(childrenBean.getActions().getBrowse().getUrl());
            TuneInFragTabUtils.addFrag(activity, fragId, fragTuneInBrowseFllowing, true);

            Log.d("childItemclick", "url=" + childrenBean.getActions().getBrowse().getUrl());
        } else if (childrenBean.getBehaviors().getDefault().getActionName().equals("Profile")) {// profile
            // A viewable profile opens detail; otherwise the item is treated as something to play.
            if (childrenBean.getActions().getProfile().isCanViewProfile()) {
                FragProgramDetail fragProgramDetail = new FragProgramDetail();
                fragProgramDetail.setUrl(childrenBean.getActions().getProfile().getUrl());
                fragProgramDetail.setFragId(fragId);
                TuneInFragTabUtils.addFrag(activity, fragId, fragProgramDetail, true);

                Log.d("childItemclick", "url=" + childrenBean.getActions().getProfile().getUrl());

            } else {
                // A missing play action gets the same toast as an item that cannot be played.
                if (childrenBean.getActions().getPlay() == null) {
                    Toast.makeText(activity, "暂时不能播放", Toast.LENGTH_SHORT).show();

                    return;
                }
                if (childrenBean.getActions().getPlay().isCanPlay()) {

                    // Builds Media_Url with the guide id, then "?", then the common query, giving
                    // for example profiles/s1/media?partnerId=…&latlon=…. The device listener is
                    // called without a null check.
                    String url = String.format(UrlUtils.Media_Url, childrenBean.getActions().getPlay().getGuideId()) + "?" + TuneInToolUtils.getCommonUrl(activity);
                    TuneInConfig.monOPtionDeviceListener.gotoPlay(activity, url, childrenBean.getTitle());

                } else {
                    Toast.makeText(activity, "暂时不能播放", Toast.LENGTH_SHORT).show();

                }

            }


        } else if (childrenBean.getBehaviors().getDefault().getActionName().equals("Play")) {//Play

            // Same playback path as the Profile fallback, reading getPlay() directly.
            if (childrenBean.getActions().getPlay().isCanPlay()) {

                String url = String.format(UrlUtils.Media_Url, childrenBean.getActions().getPlay().getGuideId()) + "?" + TuneInToolUtils.getCommonUrl(activity);
                TuneInConfig.monOPtionDeviceListener.gotoPlay(activity, url, childrenBean.getTitle());
            } else {
                Toast.makeText(activity, "暂时不能播放", Toast.LENGTH_SHORT).show();

            }

        }

    }


    /**
     * For a value shaped like yyyy-MM-ddTHH:mm:ss, returns the part before the first "T". Without
     * a "T" it returns "", and null input throws.
     */
    public static String getData(String localTime) {
        if (localTime.contains("T")) {
            int index = localTime.indexOf("T");
            return localTime.substring(0, index);
        }
        return "";

    }

    /**
     * Returns everything after the first "T", including any zone suffix, or "" when there is no
     * "T".
     */
    public static String getTime(String localTime) {
        if (localTime.contains("T")) {
            int index = localTime.indexOf("T");
            return localTime.substring(index + 1);
        }
        return "";
    }


    /**
     * Shows the menu under the anchor, shifted down by the width_27 dimension. Each choice
     * replaces fragId's content with a new page via replaceFrag(..., false), so menu pages replace
     * the current page rather than stacking. Only the four choices below are handled.
     */
    public static void showMenuList(FragmentActivity activity, View view, final int fragId,PageType pageType) {
        PopMenuListView popMenuListView = new PopMenuListView(activity,pageType);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect visibleFrame = new Rect();
            view.getGlobalVisibleRect(visibleFrame);
            // Limits the popup to the space under the anchor. For example, a 1920-pixel screen
            // with the anchor's visible bottom at 200 gives 1720.
            int height = view.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom;
            popMenuListView.setHeight(height);
            popMenuListView.showAsDropDown(view, 0, (int) activity.getResources().getDimension(Res2.dimen.width_27));
        } else {
            popMenuListView.showAsDropDown(view, 0, (int) activity.getResources().getDimension(Res2.dimen.width_27));
        }

        popMenuListView.setOnItemClickListener(new PopMenuListView.OnItemClickListener() {
            @Override
            public void onHomeClick() {
                FragTuneInIndex fragTuneInIndex = new FragTuneInIndex();
                fragTuneInIndex.setFragId(fragId);
                TuneInFragTabUtils.replaceFrag(activity, fragId, fragTuneInIndex, false);
            }

            @Override
            public void onBorwseClick() {

                // Browse_Url already ends with "?", so the common query is appended directly.
                String url = UrlUtils.Browse_Url + TuneInToolUtils.getCommonUrl(activity);

                FragTuneInBrowse fragTuneInBrowse = new FragTuneInBrowse();
                fragTuneInBrowse.setFragId(fragId);
                fragTuneInBrowse.setUrl(url);
                TuneInFragTabUtils.replaceFrag(activity, fragId, fragTuneInBrowse, false);


            }

            @Override
            public void onFavoriteClick() {//收藏
                FragFavorites fragFavorites = new FragFavorites();
                fragFavorites.setFragId(fragId);
                TuneInFragTabUtils.replaceFrag(activity, fragId, fragFavorites, false);
            }

            @Override
            public void onSettingClick() {

                FragTuneInSetting fragTuneInSetting = new FragTuneInSetting();
                fragTuneInSetting.setFragId(fragId);
                TuneInFragTabUtils.replaceFrag(activity, fragId, fragTuneInSetting, false);

            }


        });

    }


    public static void getRefreshToken(FragmentActivity fragmentActivity) {
        // No-op when no device listener is registered.
        if (TuneInConfig.monOPtionDeviceListener != null) {
            TuneInConfig.monOPtionDeviceListener.refreshTokenFormDevice(fragmentActivity);
        }
    }


    public static void clearWebViewCache(FragmentActivity activity) {
        // Removes every cookie in the app's shared WebView cookie store, not just those of one
        // site.
        CookieSyncManager.createInstance(activity);
        CookieManager.getInstance().removeAllCookie();


    }


    public static String getRandom() {
        // nextInt(65535) gives 0 to 65534, and adding 1 shifts that to 1 to 65535. The hex form
        // therefore has 1 to 4 lowercase digits, such as "ff" for 255 or "ffff" for 65535, and is
        // never "0".
        int i = new SecureRandom().nextInt(65535) + 1;
       return Integer.toHexString(i);
    }


    public static void saveSerial(Context context, String serial) {

        // Read back by getSerial for getCommonUrl.
        SharedPreferencesUtils.setParam(context, "SERIAL", serial);
    }

    public static String getSerial(Context context) {
        return SharedPreferencesUtils.getParam(context, "SERIAL");
    }


    private static void saveState(Context context) {

        SharedPreferencesUtils.setParam(context, "STATE", getRandom());
    }


    public static String getState(Context context) {
        // Creates the state lazily on the first call, or whenever the stored value is empty. After
        // that the same value comes back on every call. It is read again after saving, so the
        // result is always what is stored.
        if (TextUtils.isEmpty(SharedPreferencesUtils.getParam(context, "STATE"))) {
            saveState(context);
        }

        return SharedPreferencesUtils.getParam(context, "STATE");
    }

}
