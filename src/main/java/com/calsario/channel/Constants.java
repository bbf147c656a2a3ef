package com.calsario.channel;

class Constants {

    /**
     * The logging switch: off by default, set by ChannelS.setDebug.
     */
    static boolean sOpenLog = false;

    /**
     * Indexed by the network code of NetUtils.getNetworkType (none, wifi, 2G, 3G, 4G): the lowest
     * per-key "net" value that may be sent on that network. A key whose config gives no "net" has
     * 9 and goes on any network; 1 goes on wifi only.
     */
    static final int[] NET_STATE = {9, 1, 4, 3, 2};
}
