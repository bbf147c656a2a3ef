/*
 * Takes a one-time snapshot of device, network and locale properties in the constructor and
 * renders it either as a dash-joined string or as a JSON object. Failures while reading telephony
 * or connectivity are swallowed, so the affected fields are left null and show up as null in both
 * outputs.
 */
package com.norbelor.device;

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

public class DeviceInfo implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 6052268655231655894L;
    private String deviceId;
    private String imei;
    private String imsi;
    private String systemOs;
    private String model;
    private String brand;
    private String networkType;
    private String simCountry;
    private String resolution;
    private String language;
    private String timeZone;


    private DeviceInfo() {
    }

    public DeviceInfo(Context context) {
        deviceId = Util.getADWId(context);


        // If reading the SIM fails before the blank assignments run, imei and imsi stay null as
        // well as simCountry.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // IMEI and IMSI are not collected
            imei = "";
            imsi = "";
            simCountry = tm.getSimCountryIso();
        } catch (Throwable e) {
        }

        // The release name and the API level are joined with a colon, for example "8.1.0:27".
        systemOs = Build.VERSION.RELEASE + ":" + Build.VERSION.SDK_INT;
        model = Build.MODEL;
        brand = Build.BRAND;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // This is null when no network is active.
            networkType = info != null ? info.getTypeName() : null;
        } catch (Exception e) {
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The resolution is width by height in pixels, for example "1080x1920".
        resolution = metrics.widthPixels + "x" + metrics.heightPixels;
        language = Locale.getDefault().getLanguage();
        TimeZone tz = TimeZone.getDefault();
        // The short zone name leaves out daylight time, and the zone id follows it.
        timeZone = "TimeZone " + tz.getDisplayName(false, TimeZone.SHORT) + " Timezone id " + tz.getID();

    }


    @Override
    public String toString() {
        // Fields appear in declaration order, and null fields are printed as "null".
        return deviceId + "-" + imei + "-" + imsi + "-" + systemOs + "-"
                + model + "-" + brand + "-" + networkType + "-" + simCountry + "-"
                + resolution + "-" + language + "-" + timeZone;

    }

    /**
     * Keys are not the field names: model is written as product_model and brand as phone_model.
     * quote escapes each value, so the concatenation stays valid JSON.
     */
    public String toJson() {
        return "{"
                + "\"device_id\":" + quote(deviceId)
                + ",\"imei\":" + quote(imei)
                + ",\"imsi\":" + quote(imsi)
                + ",\"system_os\":" + quote(systemOs)
                + ",\"product_model\":" + quote(model)
                + ",\"phone_model\":" + quote(brand)
                + ",\"net_status\":" + quote(networkType)
                + ",\"local_country\":" + quote(simCountry)
                + ",\"resolution\":" + quote(resolution)
                + ",\"language\":" + quote(language)
                + ",\"timezone\":" + quote(timeZone)
                + "}";
    }

    /** A string value as JSON: quoted and escaped, or the word null. */
    private static String quote(String value) {
        return value == null ? "null" : JSONObject.quote(value);
    }
}
