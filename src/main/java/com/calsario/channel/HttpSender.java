/*
 * Builds one form body per request from a fixed set of identifying fields plus any call-specific
 * fields. It posts that body to the server base URL joined with a path such as "login" or
 * "install", and hands back the response text. Each public method only chooses the path and the
 * extra fields. Every failure, from missing meta-data to a non-200 status, ends as null from post,
 * so callers must treat null as a failed request.
 */
package com.calsario.channel;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Posts form requests to the channel server, whose base URL is the application's meta-data
 * com.calsario.channel.SERVER_URL. Every request names the product, channel, version, user and
 * device so that the server can tell apps and devices apart. A failed request gives null.
 */
class HttpSender {

    private static final String TAG = "Channel_HttpSender";
    static final String SERVER_URL = "com.calsario.channel.SERVER_URL";

    /**
     * Unlike the other requests, this one takes the product and channel ids as arguments rather
     * than reading them from ChannelS.
     */
    static String getConfig(Context context, String productId, String channelId) {
        return post(context, "config", params(context, productId, channelId));
    }

    /**
     * The raw response body is returned unparsed. It is null on any failure.
     */
    static String getUserId(Context context) {
        return post(context, "user", params(context));
    }

    static String sendData(Context context, String data) {
        Map<String, String> params = params(context);
        params.put("data", data);
        return post(context, "data", params);
    }

    /**
     * Values come from ChannelS and the stored config. Any that are null go out as empty fields,
     * because post turns null into "".
     */
    static String sendAppsflyer(Context context) {
        ChannelS channel = ChannelS.getInstance();
        Map<String, String> params = params(context);
        params.put("promotion_id", channel.getPromotionId(context));
        params.put("promotion_subc", channel.getPromotionSubc(context));
        params.put("pid_c", ChannelSQL.quryKeyConfigData(context, "pid_c"));
        params.put("reffer", ChannelSQL.quryKeyConfigData(context, "reffer"));
        params.put("advertising_id", channel.getAdvertisingId(context));
        return post(context, "install", params);
    }

    static boolean sendAccountLogin(Context context, String type, String account, String mobile, String openId,
                                    String openToken, String playerId, String gameId) {
        Map<String, String> params = params(context);
        params.put("type", type);
        params.put("account", account);
        params.put("mobile", mobile);
        params.put("open_id", openId);
        params.put("open_token", openToken);
        params.put("player_id", playerId);
        params.put("game_id", gameId);
        // The result is true only for a body equal to "ok". A null from a failed post gives false,
        // and so does any other text.
        return "ok".equals(post(context, "login", params));
    }

    private static Map<String, String> params(Context context) {
        return params(context, ChannelS.getInstance().getProductId(context), ChannelS.getInstance().getChannelId(context));
    }

    /**
     * A LinkedHashMap keeps insertion order, so the body always starts product, channel, version,
     * sdk, package, user_id, device_id. Call-specific fields that are put later follow device_id,
     * in the order they were added.
     */
    private static Map<String, String> params(Context context, String productId, String channelId) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("product", productId);
        params.put("channel", channelId);
        params.put("version", String.valueOf(ChannelS.getInstance().getVersionCode(context)));
        params.put("sdk", String.valueOf(ChannelS.getInstance().getSDKVersion()));
        params.put("package", context.getPackageName());
        // Read from storage: ChannelS.getUserId would ask the provider for an id while one is fetched.
        params.put("user_id", ChannelSQL.quryKeyConfigData(context, "userId"));
        params.put("device_id", Util.getADWId(context));
        return params;
    }

    /**
     * The body is assembled before the connection is opened, so an encoding failure never leaves a
     * connection open.
     */
    private static String post(Context context, String path, Map<String, String> params) {
        HttpURLConnection connection = null;
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                // A null value is sent as an empty field. For example, a guest login with no open
                // token sends "open_token=" followed by the next "&".
                String value = entry.getValue() == null ? "" : entry.getValue();
                body.append(entry.getKey()).append('=').append(URLEncoder.encode(value, "UTF-8"));
            }
            // The path is appended with no separator added, so any slash between base and path
            // must come from the meta-data value. A missing metaData bundle throws, is caught
            // below, and yields null.
            String baseUrl = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString(SERVER_URL);
            connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
            // Connecting and reading each get 15 seconds. Exceeding either throws, and the request
            // ends as null.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // Any status other than 200, including other 2xx codes, is logged as a warning and
            // treated as failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogUtil.w(TAG, path + " answered " + connection.getResponseCode());
                return null;
            }
            return Util.readFile(connection.getInputStream());
        } catch (Exception e) {
            LogUtil.w(TAG, path + " failed: " + e);
            return null;
        } finally {
            // Disconnect runs on success, on a bad status and on any exception once the connection
            // object exists.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
