// Stand-in for the Beldedor ads SDK (an ad service, not rebuilt): its ads are ready once init
// has run.
package com.beldedor.ads;

import android.content.Context;

public class BeldedorAdsSdk {

    static Context sContext;

    public static void init(Context context) {
        sContext = context;
    }
}
