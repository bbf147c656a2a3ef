/*
 * Takes a snapshot of device, SIM, network, screen, locale and time-zone details once, in the
 * public constructor, and renders it as JSON or as a dash-joined string. Telephony and
 * connectivity lookups that throw leave their fields null instead of failing construction. toJson
 * writes those nulls as JSON null, while toString prints them as the word null. The fields never
 * change after construction and are serialized with the object.
 */
package com.norbelor.pay;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.calsario.channel.Util;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.Locale;
import java.util.TimeZone;

public class Device implements Serializable {

    private static final long serialVersionUID = 6052268655231655894L;
    private String mDeviceId;
    private String mImei;
    private String mImsi;
    private String mSystemOsVersion;
    private String mProductModel;
    private String mPhoneModel;
    private String mNetStatus;
    private String mLocalCountry;
    private String mResolution;
    private String mLanguage;
    private String mTimeZone;

    private Device() {

    }

    public Device(Context context) {
        super();
        mDeviceId = Util.getADWId(context);
        // The telephony reads sit in one try that catches any Throwable, such as a
        // SecurityException without phone-state permission. A failure partway leaves the remaining
        // telephony fields null.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            mImei = tm.getDeviceId();
            mImsi = tm.getSubscriberId();
            mLocalCountry = tm.getSimCountryIso();
        } catch (Throwable e) {
        }
        // Joins the release name and API level, for example "10:29".
        mSystemOsVersion = Build.VERSION.RELEASE + ":" + Build.VERSION.SDK_INT;
        mProductModel = Build.MODEL;
        mPhoneModel = Build.BRAND;
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkinfo = connectivity.getActiveNetworkInfo();        
            // Null when there is no active network, otherwise the type name such as "WIFI".
            mNetStatus = networkinfo == null ? null : networkinfo.getTypeName();
        } catch (Exception e) {
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width first, then height, in pixels, for example "1080x1920".
        mResolution = "" + dm.widthPixels + "x" + dm.heightPixels;
        mLanguage = Locale.getDefault().getLanguage();
        TimeZone timezone = TimeZone.getDefault();
        mTimeZone = "TimeZone " + timezone.getDisplayName(false, TimeZone.SHORT) + " Timezone id " +timezone.getID();
    }

    /**
     * Each value goes through quote, so quotes and backslashes inside values are escaped; the key
     * order is fixed.
     */
    public String toJson() {
        return "{"
                + "\"device_id\":" + quote(mDeviceId)
                + ",\"imei\":" + quote(mImei)
                + ",\"imsi\":" + quote(mImsi)
                + ",\"system_os\":" + quote(mSystemOsVersion)
                + ",\"product_model\":" + quote(mProductModel)
                + ",\"phone_model\":" + quote(mPhoneModel)
                + ",\"net_status\":" + quote(mNetStatus)
                + ",\"local_country\":" + quote(mLocalCountry)               
                + ",\"resolution\":" + quote(mResolution)
                + ",\"language\":" + quote(mLanguage)
                + ",\"timezone\":" + quote(mTimeZone)
                + "}";      
    }

    /** A string value as JSON: quoted and escaped, or the word null. */
    private static String quote(String value) {
        return value == null ? "null" : JSONObject.quote(value);
    }

    @Override
    public String toString() {
        // Values are not escaped, so a dash inside a field, such as in a time-zone name, makes the
        // result impossible to split back into fields.
        return mDeviceId + "-"
                + mImei + "-"
                + mImsi + "-"
                + mSystemOsVersion + "-"
                + mProductModel + "-"
                + mPhoneModel + "-"
                + mNetStatus + "-"
                + mLocalCountry+ "-"
                + mResolution + "-"
                + mLanguage + "-"
                + mTimeZone;
    }
}
