package com.calsario.channel;

import android.content.Context;

class NetUtils {

    static final int NETWORK_NONE = 0;
    static final int NETWORK_WIFI = 1;
    static final int NETWORK_2G = 2;
    static final int NETWORK_3G = 3;
    static final int NETWORK_4G = 4;

    /**
     * The code of the active network, an index into Constants.NET_STATE. Util.is3G holds for any
     * mobile network, so it is asked after the 2G and 4G subtypes.
     */
    static int getNetworkType(Context context) {
        if (!Util.isNetworkAvailable(context)) {
            return NETWORK_NONE;
        }
        if (Util.isWifi(context)) {
            return NETWORK_WIFI;
        }
        if (Util.is2G(context)) {
            return NETWORK_2G;
        }
        if (Util.is4G(context)) {
            return NETWORK_4G;
        }
        if (Util.is3G(context)) {
            return NETWORK_3G;
        }
        return NETWORK_NONE;
    }
}
