/*
 * A process-wide singleton that keeps product, channel, user, promotion, version and advertising
 * settings, caching most of them in fields and persisting them through ChannelSQL key/config
 * storage. Login writes and event recording are posted to one background HandlerThread that
 * initHandler creates on first use, so they run in submission order off the caller's thread.
 * Commands go to the content provider at the "FileDataTable" URI as inserted rows, or as call
 * requests when reading per-key event config. An event is stored only when its key's config is
 * open; values over 10240 characters are dropped, and other values are encrypted before insertion.
 */
package com.calsario.channel;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.norbelor.sdk.HolaAnalysis;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class ChannelS {

    private final static String TAG = "Channel_ChannelS";

    private String mProductId;
    private String mChannelId;
    private String mUserId;
    private String mCheckinKey;
    private String mPromotionId;
    private String mAdvertisingId;
    private String mPromotionSubc;
    private int mVersionCode;
    /**
     * -2 is the value before getOptOutEnabled or setOptOutEnabled first assigns it;
     * getOptOutEnabled overwrites it on every call.
     */
    private int mOptOutEnabled = -2;
    private boolean mIsPromotionPackage = false;
    /**
     * One of these constants is stored under "sql_key_account_type" by each of the matching login
     * methods.
     */
    static final String LOGIN_TYPE_GUEST = "guest";
    static final String LOGIN_TYPE_PORTAL = "portal";
    static final String LOGIN_TYPE_TWITTER = "twitter";
    static final String LOGIN_TYPE_FACEBOOK = "facebook";

    /**
     * Null until initHandler runs; after that it is bound to the looper of the single "ChannelS"
     * background thread.
     */
    private Handler mHandler = null;

    /**
     * Created on the first getInstance call and reused by every later call.
     */
    private static ChannelS sInstance;

    /**
     * Sends a command by inserting a row whose only column, "call", holds the command name. Any
     * exception from the insert is caught and discarded, so callers get no sign of failure.
     */
    private void call(Context context, String callString) {
        try { 
            ContentValues cv = new ContentValues();
            cv.put("call", callString);
            context.getContentResolver().insert(Util.getUri(context, "FileDataTable"), cv);
        } catch (Exception e) {
        }
    }

    public static ChannelS getInstance() {
        if (sInstance == null) {
            sInstance = new ChannelS();
        }
        return sInstance;
    }

    /**
     * Starts the thread only when mHandler is still null. Every later call reuses the same
     * handler, so posted tasks run one at a time in posting order.
     */
    private void initHandler() {
        if (null == mHandler) {
            HandlerThread hthread = new HandlerThread("ChannelS");
            hthread.start();
            mHandler = new Handler(hthread.getLooper());
        }
    }

    /**
     * The decrypted text is written to the log only when logging is on; nothing is returned or
     * stored.
     */
    public void deencryptByte(String string) {
        final String stringde = Php2EncryptOperate.deencryptByte(string);
        if (Constants.sOpenLog) LogUtil.d(TAG, "deencryptByte:" + stringde);
    }

    /**
     * On the handler thread the four account fields are written before call_account_login is sent,
     * so that command follows the new values. Here gameKey fills the game-key slot, the open id is
     * blank and the token fills the open-token slot.
     */
    public void facebookLogin(final Context context, final String gameKey, final String userId, final String token) {
        initHandler();
        mHandler.post(new Runnable(){
            @Override
            public void run() {
                ChannelSQL.setFileData(context, "sql_key_account_game_key", gameKey);
                ChannelSQL.setFileData(context, "sql_key_account_type", LOGIN_TYPE_FACEBOOK);
                ChannelSQL.setFileData(context, "sql_key_account_open_id", "");
                ChannelSQL.setFileData(context, "sql_key_account_open_token", token);
                call(context, "call_account_login");
            }
        });
    }

    /**
     * Returns the cached id if non-empty. Otherwise it reads storage; an empty result is cached
     * too, so storage is read again on the next call.
     */
    public String getAdvertisingId(Context context) {
        if (!TextUtils.isEmpty(mAdvertisingId)) {
            return mAdvertisingId;
        }
        mAdvertisingId = ChannelSQL.quryKeyConfigData(context, "advertising_id");
        return mAdvertisingId;
    }

    /**
     * Unlike the other getters, this reads storage every time. A non-empty stored value replaces
     * the field; an empty one leaves the last value set in this process in place.
     */
    String getChannelId(Context context) {
        String channelId = ChannelSQL.quryKeyConfigData(context, "channelId");
        if (!TextUtils.isEmpty(channelId)) {
            mChannelId = channelId;
        }
        return mChannelId;
    }

    String getCheckinKey(Context context) {
        if (!TextUtils.isEmpty(mCheckinKey)) {
            return mCheckinKey;
        }
        mCheckinKey = ChannelSQL.quryKeyConfigData(context, "checkin_key");
        return mCheckinKey;
    }

    /**
     * Reads the "hola.conf" asset as JSON and applies the fields of its "pinfo" entry. optString
     * turns a nested object into its text, so pinfo is parsed again whether it holds an object or
     * a string. Example: {"pinfo":{"productId":"p1","isPromotion":true}} sets product p1 and marks
     * the package as a promotion. Empty string fields are skipped. isPromotion defaults to false
     * and is always applied, so a missing flag clears the stored promotion state. A parse error
     * prints its trace and stops further fields from being applied.
     */
    public void getConfig (Context context) {
        String configStr = Util.loadFromAssetsFile("hola.conf", context.getResources());
        if (TextUtils.isEmpty(configStr)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(configStr);
            String pinfo = object.optString("pinfo");
            if (!TextUtils.isEmpty(pinfo)) {
                object = new JSONObject(pinfo);
                String productId = object.optString("productId");
                if (!TextUtils.isEmpty(productId)) {
                    setProductId(context, productId);
                }
                String channelId = object.optString("channelId");
                if (!TextUtils.isEmpty(channelId)) {
                    setChannelId(context, channelId);
                }

                boolean isPromotion = object.optBoolean("isPromotion");
                setIsPromotionPackage(context, isPromotion);

                String promotionId = object.optString("promotionKey");
                if (!TextUtils.isEmpty(promotionId)) {
                    setPromotionId(context, promotionId);
                }

                String promotionSubc = object.optString("promotionSubC");
                if (!TextUtils.isEmpty(promotionSubc)) {
                    setPromotionSubc(context, promotionSubc);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads storage on every call and caches whatever Util.parseInt returns for the stored text.
     */
    int getOptOutEnabled(Context context) {
         mOptOutEnabled = Util.parseInt(ChannelSQL.quryKeyConfigData(context, "optoutenabled"));
         return mOptOutEnabled;
    }

    public String getProductId(Context context) {
        if (!TextUtils.isEmpty(mProductId)) {
            return mProductId;
        }
        // The storage key is spelled "prodouctId"; setProductId writes the same spelling, so both
        // must change together.
        mProductId = ChannelSQL.quryKeyConfigData(context, "prodouctId");
        return mProductId;
    }
    
    /**
     * URL-decodes the stored "pid_c" value, so "a%2Cb" becomes "a,b". Returns "unknow" when
     * nothing is stored or decoding throws.
     */
    public String getPromoteSubClickId(Context context) {
        String decodeId = "unknow";
        try {
            String subclickid = ChannelSQL.quryKeyConfigData(context, "pid_c");
            if (!TextUtils.isEmpty(subclickid)) {
                decodeId = URLDecoder.decode(subclickid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decodeId;
    }

    public String getPromotionId(Context context) {
        if (!TextUtils.isEmpty(mPromotionId)) {
            return mPromotionId;
        }
        mPromotionId = ChannelSQL.quryKeyConfigData(context, "promotion_id");
        return mPromotionId;
    }

    public String getPromotionSubc(Context context) {
        if (!TextUtils.isEmpty(mPromotionSubc)) {
            return mPromotionSubc;
        }
        mPromotionSubc = ChannelSQL.quryKeyConfigData(context, "promotion_channel");
        return mPromotionSubc;
    }

    /**
     * The stored referrer is URL-decoded, so "utm_source%3Dx" becomes "utm_source=x".
     */
    public String getReffer(Context context) {
        String reffer = ChannelSQL.quryKeyConfigData(context, "reffer");
        return URLDecoder.decode(reffer);
    }

    /**
     * Fixed value, not read from storage or configuration.
     */
    public int getSDKVersion() {
        return 1038;
    }

    /**
     * When no id is cached or stored, this returns the empty value at once and posts a
     * call_user_id command to the background thread. setUserId is the method that caches a new id
     * and notifies the registered listener.
     */
    public String getUserId(final Context context) {
        if (!TextUtils.isEmpty(mUserId)) {
            return mUserId;
        }
        mUserId = ChannelSQL.quryKeyConfigData(context, "userId");
        if (TextUtils.isEmpty(mUserId)) {
            initHandler();
            mHandler.post(new Runnable(){
                public void run() {
                    ChannelS.this.call(context, "call_user_id");
                }
            });
        }
        return mUserId;
    }

    /**
     * Zero means not yet loaded. A stored "version_code" is preferred; otherwise the version comes
     * from Util.getVersionCode. That fallback is cached but not written to storage.
     */
    public int getVersionCode(Context context) {
        if (0 != mVersionCode) {
            return mVersionCode;
        }
        String versionStr = ChannelSQL.quryKeyConfigData(context, "version_code");
        if (!TextUtils.isEmpty(versionStr)) {
            mVersionCode = Util.parseInt(versionStr);
        } else {
            mVersionCode = Util.getVersionCode(context);
        }
        return mVersionCode;
    }

    /**
     * The userId fills the game-key slot, and both the open id and the token are left blank.
     */
    public void guestLogin(final Context context, final String userId) {
        initHandler();
        mHandler.post(new Runnable(){
            @Override
            public void run() {
                ChannelSQL.setFileData(context, "sql_key_account_game_key", userId);
                ChannelSQL.setFileData(context, "sql_key_account_type", LOGIN_TYPE_GUEST);
                ChannelSQL.setFileData(context, "sql_key_account_open_id", "");
                ChannelSQL.setFileData(context, "sql_key_account_open_token", "");
                call(context, "call_account_login");
            }
        });
    }

    /**
     * Unlike the login methods, the settings here are written on the caller's thread. initHandler
     * only prepares the background thread. The user-id request is sent only when storage holds no
     * id, while the key-config request is sent every time.
     */
    public void init(Context context, String productId, String channelId, int versionCode) {
        LogUtil.v(TAG, "init.....");
        initHandler();
        setProductId(context, productId);
        setChannelId(context, channelId);
        setVersionCode(context, versionCode);
        // call after init keys
        String userId = ChannelSQL.quryKeyConfigData(context, "userId");
        if (TextUtils.isEmpty(userId)) {
            call(context, "call_user_id");
        }
        call(context, "call_get_key_config");
    }

    /**
     * True only when the stored value parses to 1; the result also refreshes mIsPromotionPackage.
     */
    boolean isApkPromotion(Context context) {
        String isPromotionPackage = ChannelSQL.quryKeyConfigData(context, "is_promotion_package");
        mIsPromotionPackage = Util.parseInt(isPromotionPackage) == 1;
        return mIsPromotionPackage;
    }

    /**
     * This is an exact, case-sensitive match. Callers must pass a non-null value.
     */
    static boolean isGpOrganicMedium(String medium) {
        return medium.equals("organic")
               || medium.equals("(not set)")
               || medium.equals("(not+set)");
    }

    /**
     * Exact, case-sensitive match against the three accepted source strings.
     */
    static boolean isGpOrganicSource(String source) {
        return source.equals("google-play")
               || source.equals("(not set)")
               || source.equals("(not+set)");
    }

    /**
     * Reads the stored referrer as URL-decoded key=value pairs. It returns false only when both
     * utm_source and utm_medium are organic. For example,
     * "utm_source=google-play&utm_medium=organic" gives false, while
     * "utm_source=fb&utm_medium=cpc" gives true. A missing key leaves its flag false, so it also
     * gives true. An empty referrer gives false. Pairs without exactly one "=" are skipped. Keys
     * are trimmed and values are not. When a key repeats, the last occurrence wins.
     */
    static boolean isGpPromotion(Context context) {
        boolean isPromotion = false;
        String reffer = ChannelSQL.quryKeyConfigData(context, "reffer");
        if (!TextUtils.isEmpty(reffer)) {
            String decodeUrl = URLDecoder.decode(reffer);
            boolean utmSourceOK = false;
            boolean utmMediumOK = false;
            String refferArray[] = decodeUrl.split("&");
            for (String keyValue : refferArray) {
                String key_value_array[] = keyValue.split("=");
                if (key_value_array.length != 2) {
                    continue;
                }
                String key = key_value_array[0];
                String value = key_value_array[1];
                if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                    continue;
                }
                if ("utm_source".equals(key.trim())) {
                     utmSourceOK = isGpOrganicSource(value);
                } else if ("utm_medium".equals(key.trim())) {
                     utmMediumOK = isGpOrganicMedium(value);
                }
            }

            if (utmMediumOK && utmSourceOK) {
                isPromotion = false;
            } else {
                isPromotion = true;
            }
        }
        return isPromotion;
    }

    /**
     * The referrer check runs first, so isApkPromotion, which refreshes mIsPromotionPackage, is
     * skipped when the referrer already counts as a promotion.
     */
    public boolean isPromotionPackage(Context context) {
        return isGpPromotion(context) || isApkPromotion(context);
    }

    /**
     * Runs on the caller's thread, not the handler, and counts the event under the date from
     * Util.getDate; empty ids are ignored.
     */
    public void onCountEvent(Context context, String eventId) {
        LogUtil.d(TAG, "onCountEvent:" + eventId);
        if (!TextUtils.isEmpty(eventId)) {
            ChannelSQL.addCount(context, eventId, Util.getDate());
        }
    }

    /**
     * The key-only form records type 3 with an empty value; the key-value form below records type
     * 4.
     */
    public void onEvent(final Context context, final String key) {
        onEvent(context, key, "", 3);
    }

    public void onEvent(final Context context, final String key, final String value) {
        onEvent(context, key, value, 4);
    }

    /**
     * Shared by the key-only and key-value forms. It looks up the key's config, stops when that
     * config is not open, then stores the event with the config's send time and network setting.
     * Every exception inside the task is caught and printed.
     */
    private void onEvent(final Context context, final String key, final String value, final int type) {
        initHandler();
        mHandler.post(new Runnable(){
            @Override
            public void run() {
                try {
                    if (Constants.sOpenLog) LogUtil.d(TAG, "onEvent:" + key + "," + value + "," + type);
                    if (TextUtils.isEmpty(key)) {
                        return;
                    }
                    String keyValue = null;
                    // On newer platforms the config comes from the provider's
                    // "call_get_config_cache" call, as the Bundle's "value" string. Otherwise it
                    // comes from the JSON map stored under "sql_keys".
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        Bundle bundle = context.getContentResolver().call(Util.getUri(context, "FileDataTable"), "call_get_config_cache", key, null);
                        if (null != bundle) {
                            keyValue = bundle.getString("value");
                        }
                    } else {
                        String keysJson = ChannelSQL.quryKeyConfigData(context, "sql_keys");
                        keyValue = Util.parserToHashMap(keysJson).get(key);
                    }
                    JSONObject object = null;
                    if (null != keyValue) {
                        object = new JSONObject(keyValue);
                    }
                    boolean isOpen = Util.getOpen(object);
                    long sendTime = 0L;
                    if (isOpen) {
                        sendTime = Util.getSendTime(object);
                    } else {
                        return;
                    }
                    int net = Util.getNet(object);
                    // The timestamp is shifted by the stored correction; a clock reading of
                    // 1,000,000 ms with an offset of -500 is stored as 999,500.
                    long time = System.currentTimeMillis();
                    long offsetTime = Util.getCorrectionTime(context);
                    time += offsetTime;
                    if (TextUtils.isEmpty(value)) {
                        ChannelSQL.insertEvent(context, time, key, "", sendTime, type, net);
                    } else {
                        // Longer values are dropped without a trace, and so are values whose
                        // encryption returns empty.
                        if (value.length() > 10240) {
                            return;
                        }
                        String valueResult = Php2EncryptOperate.encryptStr(value);
                        if (TextUtils.isEmpty(valueResult)) {
                            return;
                        }
                        ChannelSQL.insertEvent(context, time, key, valueResult, sendTime, type, net);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Wraps the single map in a one-element list and delegates, so it records type 5 like the list
     * form.
     */
    public void onEvent(Context context, String eventId, Map<String, String> map) {
        List<Map<String, String>> mapList = new ArrayList<Map<String, String>>();
        mapList.add(map);
        onEvent(context, eventId, mapList);
    }

    /**
     * Works like the single-value form but always records type 5 and builds the value from all
     * maps with Util.getStringByMaps. The timestamp is taken before the config lookup. The
     * empty-key check runs outside the try block.
     */
    public void onEvent(final Context context, final String key, final List<Map<String, String>> mapList) {
        initHandler();
        mHandler.post(new Runnable(){
            @Override
            public void run() {
                if (TextUtils.isEmpty(key)) {
                    return;
                }
                String keyValue = null;
                long time = System.currentTimeMillis();
                long offsetTime = Util.getCorrectionTime(context);
                time += offsetTime;
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        Bundle bundle = context.getContentResolver().call(Util.getUri(context, "FileDataTable"), "call_get_config_cache", key, null);
                        if (null != bundle) {
                            keyValue = bundle.getString("value");
                        }
                    } else {
                        String keysJson = ChannelSQL.quryKeyConfigData(context, "sql_keys");
                        keyValue = Util.parserToHashMap(keysJson).get(key);
                    }
                    JSONObject object = null;
                    if (null != keyValue) {
                        object = new JSONObject(keyValue);
                    }
                    boolean isOpen = Util.getOpen(object);
                    long sendTime = 0L;
                    if (isOpen) {
                        sendTime = Util.getSendTime(object);
                    } else {
                        return;
                    }
                    int net = Util.getNet(object);
                    String valueResult = Util.getStringByMaps(mapList);
                    if (Constants.sOpenLog) LogUtil.d(TAG, "onEvent:" + key + "," + valueResult + "," + 5);
                    if (TextUtils.isEmpty(valueResult)) {
                        ChannelSQL.insertEvent(context, time, key, "", sendTime, 5, net);
                    } else {
                        if (valueResult.length() > 10240) {
                            return;
                        }
                        String encryValueResult = Php2EncryptOperate.encryptStr(valueResult);
                        if (TextUtils.isEmpty(encryValueResult)) {
                            return;
                        }
                        ChannelSQL.insertEvent(context, time, key, encryValueResult, sendTime, 5, net);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The userId fills the game-key slot and the account string fills the open-token slot.
     */
    public void portalLogin(final Context context, final String userId, final String account) {
        initHandler();
        mHandler.post(new Runnable(){
            @Override
            public void run() {
                ChannelSQL.setFileData(context, "sql_key_account_game_key", userId);
                ChannelSQL.setFileData(context, "sql_key_account_type", LOGIN_TYPE_PORTAL);
                ChannelSQL.setFileData(context, "sql_key_account_open_id", "");
                ChannelSQL.setFileData(context, "sql_key_account_open_token", account);
                call(context, "call_account_login");
            }
        });

    }

    /**
     * Set by registGetUserIdListener and notified from setUserId.
     */
    HolaAnalysis.GetUerIdListener mGetUerIdListener;

    /**
     * If an id is already cached, the listener is notified at once, so a listener registered late
     * still gets it. Passing null removes the listener.
     */
    public void registGetUserIdListener(HolaAnalysis.GetUerIdListener listener) {
        mGetUerIdListener = listener;
        if (null != mGetUerIdListener && !TextUtils.isEmpty(mUserId)) {
            mGetUerIdListener.onSuccess(mUserId);
        }
    }

    /**
     * Updates the cache and storage on every call, even when the id is unchanged.
     */
    void setAdvertisingId(Context context, String id) {
        mAdvertisingId = id;
        ChannelSQL.setFileData(context, "advertising_id", id);
    }

    /**
     * channelId must be non-null, because equals is called on it. Storage is written only when the
     * value differs from the cached one.
     */
    private void setChannelId(Context context, String channelId) {
        if (!channelId.equals(mChannelId)) {
            mChannelId = channelId;
            ChannelSQL.setFileData(context, "channelId", channelId);
        }
    }

    public void setCheckinKey(Context context, String key) {
        mCheckinKey = key;
        ChannelSQL.setFileData(context, "checkin_key", key);
    }

    public void setDebug(boolean openLog) {
        Constants.sOpenLog = openLog;
    }

    /**
     * The map is turned into one string by Util.getStringByMap and stored under "ext_key",
     * replacing any earlier value.
     */
    public void setExtra(Context context, Map<String, String> map) {
        ChannelSQL.setFileData(context, "ext_key", Util.getStringByMap(map));
    }

    /**
     * Sends an enable or disable command to the provider; false sends the disable command.
     */
    public void setNeedSendBroadcast(Context context, boolean need) {
        String callString = "call_send_broadcast_disable";
        if (need) {
            callString = "call_send_broadcast_enable";
        }
        call(context, callString);
    }

    void setOptOutEnabled(Context context, int enabled) {
        mOptOutEnabled = enabled;
        ChannelSQL.setFileData(context, "optoutenabled", String.valueOf(enabled));
    }

    /**
     * The id and subchannel are written first, so a "D1" event raised inside setIsPromotionPackage
     * already carries the new promotion id.
     */
    public void setPromotion(Context context, boolean isPromotion, String promotionId, String promotionSubc) {
        setPromotionId(context, promotionId);
        setPromotionSubc(context, promotionSubc);
        setIsPromotionPackage(context, isPromotion);
    }
    
    /**
     * When storage says promotion (1) and the new flag is false, a "D1" event is queued with the
     * value promotionId_part. Here part is the second comma field of the decoded "pid_c". For
     * example, "abc,xyz" with promotion id "P" gives "P_xyz", while "unknow" has one field and
     * gives "P_". The flag is then stored as "1" or "0", and each true setting sends
     * call_appsflyer.
     */
    private void setIsPromotionPackage(Context context, boolean isPromotionPackage) {
        if (isApkPromotion(context) && !isPromotionPackage) {
            String pidC = getPromoteSubClickId(context);
            
            String pidC_array[] = pidC.split(",");
            if (pidC_array.length < 2) {
                pidC = "";
            } else {
                pidC = pidC_array[1];
            }
            
            onEvent(context, "D1", getPromotionId(context) + "_" + pidC);
        }
        mIsPromotionPackage = isPromotionPackage;
        ChannelSQL.setFileData(context, "is_promotion_package", mIsPromotionPackage? "1" : "0");

        if (mIsPromotionPackage) {
            call(context, "call_appsflyer");
        }
    }

    /**
     * productId must be non-null; storage is written only on change, under the "prodouctId" key
     * that getProductId reads.
     */
    private void setProductId(Context context, String productId) {
        if (!productId.equals(mProductId)) {
            mProductId = productId;
            ChannelSQL.setFileData(context, "prodouctId", productId);
        }
    }

    private void setPromotionId(Context context, String promotionId) {
        mPromotionId = promotionId;
        ChannelSQL.setFileData(context, "promotion_id", promotionId);
    }

    private void setPromotionSubc(Context context, String promotionSubc) {
        mPromotionSubc = promotionSubc;
        ChannelSQL.setFileData(context, "promotion_channel", promotionSubc);
    }

    /**
     * The id is cached and persisted before the listener is notified, so a listener calling
     * getUserId sees the new value.
     */
    void setUserId(Context context, String userId) {
        mUserId = userId;
        ChannelSQL.setFileData(context, "userId", userId);
        if (null != mGetUerIdListener) {
            mGetUerIdListener.onSuccess(userId);
        }
    }

    /**
     * Writes only on change, so passing 0 while nothing is loaded stores nothing.
     */
    private void setVersionCode(Context context, int versionCode) {
         if (versionCode != mVersionCode) {
            mVersionCode = versionCode;
            ChannelSQL.setFileData(context, "version_code", String.valueOf(versionCode));
         }
    }

    /**
     * The token is stored in the open token slot.
     */
    public void twitterLogin(final Context context, final String userId, final String token) {
        initHandler();
        mHandler.post(new Runnable(){
            @Override
            public void run() {
                // As in the guest and portal logins, the userId goes into the game-key slot and
                // the open id is left blank.
                ChannelSQL.setFileData(context, "sql_key_account_game_key", userId);
                ChannelSQL.setFileData(context, "sql_key_account_type", LOGIN_TYPE_TWITTER);
                ChannelSQL.setFileData(context, "sql_key_account_open_id", "");
                ChannelSQL.setFileData(context, "sql_key_account_open_token", token);
                call(context, "call_account_login");
            }
        });
    }
}
