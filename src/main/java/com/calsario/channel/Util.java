package com.calsario.channel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class Util {
    private final static String TAG = "Channel_Utils";
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    static void appendToFile(String fileName, String content) {

        FileWriter writer = null;
        try {
            writer = new FileWriter(fileName, true);
            writer.write(content);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    static String filterString(String str, int type) {
        String result;
        if (TextUtils.isEmpty(str)) {
            result = "";
        } else {
            str = str.trim();
            switch (type) {
                case 1:
                case 4:
                    result = str.replace(" ", "_")
                            .replace(",", "_")
                            .replace("'", "_")
                            .replace("\"", "_");
                    break;
                default:
                    result = str.replace(" ", "_")
                            .replace("^", "_")
                            .replace("`", "_")
                            .replace("[", "_")
                            .replace("]", "_")
                            .replace(",", "_")
                            .replace(":", "_")
                            .replace(";", "_")
                            .replace("'", "_")
                            .replace("\"", "_");
                    break;
            }
        }
        return result;
    }

    @SuppressLint("NewApi")
    public static String getADWId(Context context) {
        String androId = "";
        try {
            androId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
        }
        if (androId == null) {
            androId = "";
        }
        String deviceId = getDeviceId(context);
        if ((deviceId == null) || (deviceId.equals(androId))) {
            deviceId = "";
        }
        String wifi = null;
        if (TextUtils.isEmpty(androId) || TextUtils.isEmpty(deviceId)) {
            wifi = getWIFI(context);
        }
        return androId + "_" + deviceId + "_" + (wifi == null ? "" : wifi);
    }

    public static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivity.getActiveNetworkInfo();
    }

    @SuppressLint("NewApi")
    public static String getAndroId(Context context) {
        String andriodId = "";
        try {
            andriodId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
        }

        return andriodId;
    }

    static String getAuthority(Context context) {
        return context.getPackageName() + "_com.norbelor.a.provider";
    }

    @SuppressLint("NewApi")
    public static String getBrand() {
        String str = "";
        try {
            str = Build.MANUFACTURER.replace(" ", "_");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    public static long getCorrectionTime(Context context) {
        return Util.parseLong(ChannelSQL.quryKeyConfigData(context, "sql_offset_time"));
    }

    static String getDataFormat(int net, int type, long time, String key,
                                String value, String extra) {
        StringBuilder builder = new StringBuilder();
        if (null == value) {
            value = "";
        }
        if (null == extra) {
            extra = "";
        }
        // fields are separated by U+0001 and the record ends with ';'
        return builder.append(String.valueOf(net)).append("\u0001")
                .append(String.valueOf(type)).append("\u0001")
                .append(String.valueOf(time)).append("\u0001").append(key)
                .append("\u0001").append(value).append("\u0001").append(extra)
                .append(";").toString();
    }

    static long getDate() {
        long result = 0;
        try {
            Calendar cal = Calendar.getInstance();

            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            result = cal.getTimeInMillis();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getDeviceId(Context context) {
        String deviceId = null;

        try {
            deviceId = ((TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
        }
        return deviceId;
    }

    public static String getGaid(Context context) {
        String id = null;
        try {
            id = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        } catch (Exception e) {
        }
        return id;
    }

    public static String getModel() {
        String str = "";
        try {
            str = Build.MODEL.replace(" ", "_");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    static int getNet(String configString) {
        int ret = 9;
        if (TextUtils.isEmpty(configString)) {
            ret = 9;
        } else {
            try {
                JSONObject jo = new JSONObject(configString);
                ret = getNet(jo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    static int getNet(JSONObject jo) {
        int net = 9;
        if (jo == null)
            return 9;
        try {
            net = parseInt(jo.getString("net"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return net;
    }

    public static int getNetwork(Context context) {
        return NetUtils.getNetworkType(context);
    }

    static boolean getOpen(String configString) {
        boolean ret = true;
        try {
            if (!TextUtils.isEmpty(configString)) {
                JSONObject jo = new JSONObject(configString);
                ret = getOpen(jo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    static boolean getOpen(JSONObject jo) {
        boolean ret = true;
        if (jo == null)
            return true;
        try {
            String tmp = jo.optString("open", null);
            if (tmp != null) {
                ret = parseInt(tmp) == 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    @SuppressLint("NewApi")
    public static int getOsVersion() {
        int version = 0;
        try {
            version = Build.VERSION.SDK_INT;
        } catch (Exception e) {
            e.printStackTrace();

            return 0;
        }
        return version;
    }

    public static String getOsVersionName() {
        String str = "";
        try {
            str = Build.VERSION.RELEASE;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    public static String getPinfo(String pinfoLanguage,
                                  String pinfoCountry) {
        return "2" + pinfoLanguage + "XX" + pinfoCountry + "^^^^00,00";
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager)context.getSystemService(
                Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager)context.getSystemService(
                Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    static long getSendTime(String configString) {
        long ret = 60000;
        if (TextUtils.isEmpty(configString)) {
            ret = 60000;
        } else {
            try {
                JSONObject jo = new JSONObject(configString);
                ret = getSendTime(jo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    static long getSendTime(JSONObject jo) {
        long time = 60000L;
        if (jo == null)
            return time;
        try {
            time = parseLong(jo.getString("time")) * 60 * 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    public static String getSimId(Context context) {
        String result = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String simId = tm.getSimSerialNumber();
            String subscriberId = tm.getSubscriberId();

            simId = simId == null ? "" : simId;
            subscriberId = subscriberId == null ? "" : subscriberId;
            result = simId + "_" + subscriberId;

            if (result.length() > 61) {
                result = result.substring(0, 61);
            }
        } catch (Exception e) {
        }
        return result;
    }

    static String getStringByMap(Map<String, String> map) {
        String result = "";
        try {
            if (map == null) {
                return "";
            }
            StringBuilder builder = new StringBuilder();
            builder.append("[");
            StringBuilder childBuilder = new StringBuilder();
            Set<Map.Entry<String, String>> set = map.entrySet();
            Map.Entry<String, String> entry;
            for (Iterator<Map.Entry<String, String>> iterator = set.iterator(); iterator.hasNext(); ) {
                entry = iterator.next();
                String key = entry.getKey();
                String value = filterString(entry.getValue(), 2);
                childBuilder.append(key).append(":").append(value).append("`");
            }
            String str = childBuilder.toString();
            String str1 = str.substring(0, str.length() - 1);
            builder.append(str1).append("]");
            result = builder.toString().trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    static String getStringByMaps(List<Map<String, String>> maps) {
        String result = "";
        try {
            StringBuilder builder = new StringBuilder();
            StringBuilder childBuilder = new StringBuilder();
            builder.append("[");
            for (Map<String, String> map : maps) {
                StringBuilder childChildBuilder = new StringBuilder();
                Set<Map.Entry<String, String>> set = map.entrySet();
                Map.Entry<String, String> entry;
                for (Iterator<Map.Entry<String, String>> iterator = set.iterator(); iterator.hasNext(); ) {
                    entry = iterator.next();
                    String key = entry.getKey();
                    String value = filterString(entry.getValue(), 2);
                    childChildBuilder.append(key).append(":").append(value).append("`");
                }
                String str = childChildBuilder.toString();
                String str1 = str.isEmpty() ? str : str.substring(0, str.length() - 1);
                childBuilder.append(str1).append("^");
            }
            childBuilder.append("]");
            String str = childBuilder.toString().trim();
            builder.append(str);
            result = builder.toString().trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    static Uri getUri(Context context, String path) {
        String authority = getAuthority(context);
        if (!TextUtils.isEmpty(authority)) {
            Uri uri = Uri.parse("content://" + authority);

            return Uri.withAppendedPath(uri, path);
        }
        return null;
    }

    public static int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_CONFIGURATIONS);

            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    private static String getWIFI(Context context) {
        String macAddressStr = "";

        try {
            WifiManager wifiManager = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            macAddressStr = wifiManager.getConnectionInfo().getMacAddress();
        } catch (Exception e) {
        }
        return macAddressStr;
    }

    @SuppressLint("NewApi")
    public static boolean is2G(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null
                && (networkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_GPRS
                || networkInfo.getSubtype()
                == TelephonyManager.NETWORK_TYPE_EDGE || networkInfo
                .getSubtype() == TelephonyManager.NETWORK_TYPE_CDMA);
    }

    public static boolean is3G(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null
                && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    @SuppressLint("NewApi")
    public static boolean is4G(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null
                && networkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_LTE;
    }

    public static boolean isNetworkAvailable(Context context) {
        return isNetworkAvailable(getActiveNetworkInfo(context));
    }

    public static boolean isNetworkAvailable(NetworkInfo info) {
        return (info != null) && (info.isConnectedOrConnecting());
    }

    public static boolean isWifi(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null
                && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static String loadFromAssetsFile(String fileName, Resources r) {
        String tmp = null;
        InputStream is;
        try {
            is = fileName.startsWith("/")
                    || fileName.startsWith("\\")
                    || fileName.startsWith(Environment
                    .getExternalStorageDirectory().getAbsolutePath()) ? new FileInputStream(
                    new File(fileName)) : r.getAssets().open(fileName);
            tmp = readFile(is);
        } catch (Exception e) {
            Log.i(TAG, "Configuration file does not exist.");
        }
        return tmp;
    }

    static int parseInt(String param) {
        if (TextUtils.isEmpty(param)) {
            return 0;
        }
        return Integer.parseInt(param);
    }

    static long parseLong(String param) {
        if (TextUtils.isEmpty(param)) {
            return 0;
        }
        return Long.parseLong(param);
    }

    static HashMap<String, String> parserToHashMap(String json) {
        HashMap<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject o = new JSONObject(json);
                Iterator<String> keys = o.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    map.put(key, o.get(key).toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    private static Map parserToMap(String json) {
        Map map = new HashMap();
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject o = new JSONObject(json);
                Iterator<String> keys = o.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = o.get(key).toString();
                    if (value.startsWith("{") && value.endsWith("}")) {
                        map.put(key, parserToMap(value));
                    } else {
                        map.put(key, value);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    public static String readFile(File file) {
        String str = null;
        try {
            if (file.exists()) {
                str = readFile(new FileInputStream(file));
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return str;
    }

    public static String readFile(InputStream is) {
        String str = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        int result = -1;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            while ((result = is.read()) != -1) {
                byteArrayOutputStream.write(result);
            }
            byte[] data = byteArrayOutputStream.toByteArray();
            str = new String(data, "UTF-8");
            str = str.replaceAll("\\r\\n", "\n");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (byteArrayOutputStream != null)
                try {
                    byteArrayOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return str;
    }

    static synchronized boolean saveSendData(Context context, String postString,
                                             String fileName, boolean b) {
        boolean bool = false;
        if (TextUtils.isEmpty(postString))
            return bool;
        try {
            String filePath = context.getFilesDir() + "";

            File file = new File(filePath + "/" + fileName);
            File parentDir = file.getParentFile();
            if (null != parentDir) {
                try {
                    if (!parentDir.exists()) {
                        int tryTime = 5;
                        while (!parentDir.mkdirs()) {
                            tryTime--;
                            if (tryTime < 0)
                                break;
                            try {
                                long time = System.currentTimeMillis();
                                while (System.currentTimeMillis() - time < 200L) {
                                    Thread.yield();
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();

                    bool = false;
                    return bool;
                }
            }
            StringBuffer stringBuffer = new StringBuffer();
            if (!b) {
                String[] postBeans = postString.split(";");
                for (String tmp : postBeans) {
                    stringBuffer.append(tmp).append(LINE_SEPARATOR);
                }
            } else {
                String[] postBeans = postString.split(";");
                for(String tmp:postBeans){
                    String[] infos = tmp.split(",");
                    if(infos.length ==4){
                        // each record is written as "[", formatted time, params, "]" on separate lines
                        stringBuffer.append("[").append(Util.LINE_SEPARATOR);
                        long timestemp = Util.parseLong(infos[1]);
                        String date = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.US).format(new Date(timestemp));
                        stringBuffer.append(date).append(Util.LINE_SEPARATOR);
                        String params = infos[2];
                        stringBuffer.append(params).append(Util.LINE_SEPARATOR);
                        stringBuffer.append("]").append(Util.LINE_SEPARATOR);
                    }
                }
            }
            String allContent = stringBuffer.toString();
            OutputStream out = null;
            OutputStreamWriter streamWriter = null;
            try {
                out = new FileOutputStream(file);
                streamWriter = new OutputStreamWriter(out, "utf-8");
                streamWriter.write(allContent);
                bool = true;
            } catch (Exception e) {
                e.printStackTrace();

                bool = false;
            } finally {
                if (streamWriter != null) {
                    streamWriter.close();
                }
                if (out != null) {
                    out.close();
                }
            }
            return bool;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return bool;
        }

    }

}
