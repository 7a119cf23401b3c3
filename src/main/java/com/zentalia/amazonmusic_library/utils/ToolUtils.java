/*
 * Static helpers shared by the library. They cover one global loading dialog, navigation to login,
 * and reading and writing the login name, token and explicit setting in the private preferences
 * file named by PrimeTag. The token is stored as Gson JSON, and RetrofitServiceManager reads it
 * back to build its Authorization header. encrypt and decrypt form a matching AES/CBC pair over
 * Base64 text, and ClearListCacheData empties the table that PrimeMusicCacheHelper manages.
 */
package com.zentalia.amazonmusic_library.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.util.Base64;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zentalia.amazonmusic_library.bean.AMTokenBean;
import com.zentalia.tuneIn.custom.DlgLoadingProgress;
import com.zentalia.amazonmusic_library.view.account.AMLogin;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ToolUtils {
    /**
     * Shared by all activities and changed only inside the runOnUiThread block below.
     */
    private static DlgLoadingProgress appdlg;
    public static void showProgDlg(final Activity activity, final boolean show, final String value) {
        if (activity == null) {
            return;
        }

        //执行相关的UI主界面操作
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (show) {
                        // A dialog that is already showing is reused and only given the new title,
                        // so repeated show calls never stack dialogs.
                        if (appdlg != null && appdlg.isShowing()) {
                            appdlg.setDlgTitle(value);
                            return;
                        }
                        appdlg = new DlgLoadingProgress(activity);
                        appdlg.setDlgTitle(value);
                        appdlg.setCanceledOnTouchOutside(false);
                        appdlg.setCancelable(false);
                        appdlg.show();

                    } else {
                        // Hiding when nothing is shown does nothing. The reference is cleared so
                        // the next show builds a fresh dialog.
                        if (appdlg != null && appdlg.isShowing()) {
                            appdlg.dismiss();
                            appdlg = null;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**截取#之前的部分，没有#时返回原字符串，为null时返回空字符串
     */
    public static String GetUrlByDesc(String create_tag){
        String reFlag="";
        if(create_tag!=null){
            if(create_tag.contains("#")){
               // For example, "abc#12" gives "abc". Only the first # counts, so "a#b#c" gives "a".
               reFlag= create_tag.substring(0,create_tag.indexOf("#"));
            }else{
                reFlag=create_tag;
            }
        }
        return reFlag;
    }
    public static void gotoLogin(FragmentActivity activity){
        AMLogin amLogin = new AMLogin();
        amLogin.setDevice_uuid(Constants.DEVICEUUID);
        amLogin.setFramid(Constants.framid);
        // Shows AMLogin through FragTabUtils.replaceFrag with the frame id from Constants, after
        // handing it the same device id and frame id.
        FragTabUtils.replaceFrag(activity, Constants.framid, amLogin, false);
    }
    /**将AccessToken存入本地
     */
    public static void SaveTokenInfo2Local(Context context, AMTokenBean amTokenBean){
        Log.d("AmazonToken","context="+context);
        if(context==null){
            return;
        }
        SharedPreferences sharedPreferences=context.getSharedPreferences(PrimeTag.PRIME_TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        Gson gson=new Gson();
        String jsonString="";
        // A null bean stores an empty string, which ReadTokenInfoFromLocal treats as no token and
        // turns into null.
        if(amTokenBean!=null){
            jsonString=gson.toJson(amTokenBean);
        }
        editor.putString("TokenInfo",jsonString);
        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // a read right after this in the same process sees the new value.
        editor.apply();

    }
    /**将登录的用户名存入本地
     */
    public static void saveLoginUserName(Context context, String userName){
        if(context==null){
            return;
        }
        SharedPreferences sharedPreferences=context.getSharedPreferences(PrimeTag.PRIME_TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putString("LoginName",userName);
        editor.apply();
    }
    /**获取已登录的用户名
     */
    public static String getLoginUserName(Context context){
        if(context==null){
            return "";
        }
        SharedPreferences sharedPreferences=context.getSharedPreferences(PrimeTag.PRIME_TAG, Context.MODE_PRIVATE);
        return sharedPreferences.getString("LoginName","");
    }

    /**从本地中取出AccessToken
     */
    public static AMTokenBean  ReadTokenInfoFromLocal(Context context){
        // Unlike the save methods, there is no null check on context here. A missing key and an
        // empty value both return null, and malformed JSON is printed and also returns null.
        SharedPreferences sharedPreferences=context.getSharedPreferences(PrimeTag.PRIME_TAG, Context.MODE_PRIVATE);
        String jsonData=sharedPreferences.getString("TokenInfo","");
        if(jsonData.equals("")){
            return null;
        }
        AMTokenBean bean=null;
        Gson gson=new Gson();
        try{
            bean= gson.fromJson(jsonData,AMTokenBean.class);

        }catch (JsonSyntaxException e){
            e.printStackTrace();
        }

        return bean;
    }
    /**保存explicit设置
     */
    public static void  setLocalExplicit(Context context,int type){
        SharedPreferences sharedPreferences=context.getSharedPreferences(PrimeTag.PRIME_TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putInt("Explicit",type);
        editor.apply();
    }
    /**获取explicit的类型
     */
    public static int getExplicit(Context context){
        SharedPreferences sharedPreferences=context.getSharedPreferences(PrimeTag.PRIME_TAG, Context.MODE_PRIVATE);
        // Returns 0 when no value has been saved.
        return sharedPreferences.getInt("Explicit",0);
    }

    public static String encrypt(String input, String key) {

        try {
            byte[] bytes = input.getBytes();
            // The cipher runs without padding, so the input is filled with zeros up to a multiple
            // of 16 bytes. For example, 20 bytes leave a remainder of 4, so 12 zeros are added to
            // make 32; an input of 32 bytes stays at 32.
            int size = bytes.length % 16;
            byte[] temp = new byte[bytes.length + (size == 0 ? 0 : 16 - size)];
            System.arraycopy(bytes, 0, temp, 0, bytes.length);

            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            // The key bytes are used directly as the AES key, so the key string must encode to 16,
            // 24 or 32 bytes. Any other length makes init throw, and the method returns null.
            byte[] raw = key.getBytes();
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            IvParameterSpec iv = new IvParameterSpec(new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});//使用CBC模式，需要一个向量iv
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
            // The result of doFinal is always the same length as temp, a multiple of 16.
            byte[] encrypted = cipher.doFinal(temp);
            //此处使用BASE64做转码。
            return Base64.encodeToString(encrypted, Base64.DEFAULT).replaceAll("\n", "");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    //解密
    public static String decrypt(String input, String key) {

        try {
            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}));
            byte[] decrypted = cipher.doFinal(Base64.decode(input, Base64.DEFAULT));
            // Removing zero characters strips the filling added by encrypt, but any zero
            // characters in the original text are lost too.
            return new String(decrypted, "UTF-8").replace("\0", "");
        } catch (Exception e) {
            // Any failure, such as bad Base64 or a key of the wrong length, returns null without
            // printing anything.
            return null;
        }
    }
    /**获取购买用的字体，加载失败时返回null
     */
    public static Typeface getPrimeBuyFontTypeFace(Context context){
        Typeface typeface=null;
        try{
           // A missing or unreadable asset throws, the exception is swallowed, and null is
           // returned, so callers must handle null.
           typeface= Typeface.createFromAsset(context.getAssets(), "fonts/amazon_buy.ttf");
        }catch(Exception e){

        }
        return typeface;
    }

    /**清除已缓存的列表数据
     */
    public static void ClearListCacheData() {
        // A new helper is enough here because every helper uses the same AMConfig database handle.
        PrimeMusicCacheHelper primeMusicCacheHelper=new PrimeMusicCacheHelper();
        primeMusicCacheHelper.removeAllCacheItem();

    }


}
