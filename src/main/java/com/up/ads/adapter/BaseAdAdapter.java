/*
 * Base class for ad-network adapters, holding their listeners, loader, priority, load time and
 * config. launchAdCheck runs on a worker thread. It uploads one check event per request id, only
 * for interstitial or reward-video adapters whose switch is on, and only when check events are
 * enabled globally. The uploaded ids are kept in a static map shared by every adapter, so a
 * repeated id skips the upload and reports success at once. isValid combines loadTime,
 * config.cacheDuration and isReady to decide whether a loaded ad can still be shown.
 */
package com.up.ads.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.up.ads.AdAdapter;
import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.adapter.common.AdType;
import com.up.ads.adapter.common.AdConfig;
import com.up.ads.listener.SpiderListener;
import com.up.ads.manager.request.AdRequestManager;
import com.up.ads.manager.settings.SwitchSettings;
import com.up.ads.tool.AdLogger;
import com.up.ads.tool.Helper;
import com.up.ads.tool.utils.StringUtils;
import com.up.channel.UpAnalysis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public abstract class BaseAdAdapter implements AdAdapter {
    // Request ids whose check event has already been uploaded
    private static HashMap<String, String> uploadedRequestIds = new HashMap();
    /**
     * addListener skips a listener that is already present, compared by equals.
     */
    protected ArrayList<AdAdapterListener> listeners;
    protected AdLoader loader;
    protected int priority;
    private String requestId;
    /**
     * Zero means the adapter has not loaded yet, and isValid rejects it.
     */
    protected long loadTime;
    protected AdConfig config;

    public BaseAdAdapter() {
        this.listeners = new ArrayList();
    }

    public AdConfig getConfig() {
        return this.config;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setLoadTime(long time) {
        this.loadTime = time;
    }

    public void setLoader(AdLoader loader) {
        this.loader = loader;
    }

    public void setConfig(AdConfig config) {
        this.config = config;
    }

    public void addListener(AdAdapterListener listener) {
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }

    }

    /**
     * object is sent unchanged as the "aoo" parameter of the check event.
     */
    public void launchAdCheck(final Object object) {
        Helper.runInWorkThreadPool(new Runnable() {
            public void run() {
                try {
                    AdRequestManager requestManager = AdRequestManager.getInstance();
                    Context context = UPAdsSdk.getContext();
                    // Only an interstitial with interstitialCheckEnabled or a reward video with
                    // rewardVideoCheckEnabled passes, so other ad types never upload.
                    boolean isAtSwitch = (BaseAdAdapter.this.getAdType().equals(AdType.INTERSTITIAL) && requestManager.interstitialCheckEnabled) || (BaseAdAdapter.this.getAdType().equals(AdType.REWARDVIDEO) && requestManager.rewardVideoCheckEnabled);
                    if (context != null && requestManager != null && isAtSwitch) {
                        if (SwitchSettings.isCheckEventEnabled()) {
                            AdLogger.debug(BaseAdAdapter.this.getAdType() + " " + BaseAdAdapter.this.getType() + " launchAdCheckEvent is called ");
                            // The request id is created lazily and then reused by later calls
                            // until generateRequestId runs again.
                            if (TextUtils.isEmpty(BaseAdAdapter.this.getRequestId())) {
                                BaseAdAdapter.this.generateRequestId();
                            }

                            // An id that was already uploaded is reported as a success to every
                            // non-null listener without sending again.
                            if (BaseAdAdapter.uploadedRequestIds.containsKey(BaseAdAdapter.this.getRequestId())) {
                                for (AdAdapterListener listener : BaseAdAdapter.this.listeners) {
                                    if (listener != null) {
                                        listener.onAdCheckSuccess(BaseAdAdapter.this.getRequestId(), BaseAdAdapter.this);
                                    }
                                }
                            } else {
                                // Give the user id a moment to become available
                                if (TextUtils.isEmpty(UpAnalysis.getUserId(context))) {
                                    // There is a single 500 ms wait with no retry, and the event
                                    // is sent even if the user id is still empty.
                                    Thread.sleep(500L);
                                }

                                // An empty upload name for this platform means no event is sent.
                                String nm = requestManager.getUploadName(BaseAdAdapter.this.getType());
                                if (!TextUtils.isEmpty(nm)) {
                                    AdLogger.info(BaseAdAdapter.this.getAdType() + " " + BaseAdAdapter.this.getType() + " launchAdCheckEvent nm is " + nm + " request_id is " + BaseAdAdapter.this.getRequestId());
                                    Map<String, Object> params = new HashMap(4);
                                    // The ad type is encoded as 1 for banner or rectangle, 2 for
                                    // interstitial and 4 for reward video, and other types send no
                                    // "at" value.
                                    switch (BaseAdAdapter.this.getAdType()) {
                                        case BANNER:
                                        case RECTANGLE:
                                            params.put("at", 1);
                                            break;
                                        case INTERSTITIAL:
                                            params.put("at", 2);
                                            break;
                                        case REWARDVIDEO:
                                            params.put("at", 4);
                                            break;
                                        default:
                                            break;
                                    }

                                    params.put("aoo", object);
                                    // fn is userId_requestId_productId. The callbacks recover the
                                    // request id as the text between the first and last
                                    // underscore, for example "u1_abc_p9" gives "abc", which only
                                    // works when the user and product ids contain no underscore.
                                    params.put("fn", UpAnalysis.getUserId(context) + "_" + BaseAdAdapter.this.getRequestId() + "_" + UpAnalysis.getProductId(context));
                                    params.put("nm", nm);
                                    if (BaseAdAdapter.this.getType().equals(AdPlatform.VUNGLE.getPlatformName())) {
                                        params.put("vp", BaseAdAdapter.this.config.vungleParam);
                                    }

                                    requestManager.sendCheckEvent(params, new SpiderListener() {
                                        public void onSuccess(String requestID) {
                                            if (!TextUtils.isEmpty(requestID)) {
                                                for (AdAdapterListener listener : BaseAdAdapter.this.listeners) {
                                                    if (listener != null) {
                                                        // The id is extracted and stored once per non-null
                                                        // listener; storing the same key again has no
                                                        // further effect.
                                                        String rid = requestID.substring(requestID.indexOf("_") + 1, requestID.lastIndexOf("_"));
                                                        BaseAdAdapter.uploadedRequestIds.put(rid, "");
                                                        listener.onAdCheckSuccess(rid, BaseAdAdapter.this);
                                                    }
                                                }
                                            }

                                        }

                                        // A failed upload is not recorded, so the next
                                        // launchAdCheck with this id tries again.
                                        public void onFailed(String requestID) {
                                            if (!TextUtils.isEmpty(requestID)) {
                                                for (AdAdapterListener listener : BaseAdAdapter.this.listeners) {
                                                    if (listener != null) {
                                                        listener.onAdCheckFailed(requestID.substring(requestID.indexOf("_") + 1, requestID.lastIndexOf("_")), BaseAdAdapter.this);
                                                    }
                                                }
                                            }

                                        }
                                    });
                                } else {
                                    AdLogger.debug(BaseAdAdapter.this.getAdType() + " " + BaseAdAdapter.this.getType() + " launchAdCheckEvent nm is null, S3 don't need upload");
                                }

                            }
                        }
                    }
                } catch (Throwable e) {
                }

            }
        });
    }

    public void setEnabled(boolean enabled) {
    }

    public String getRequestId() {
        return this.requestId;
    }

    public void generateRequestId() {
        // A random UUID is hashed, giving a new id on each call.
        this.requestId = StringUtils.getMd5Value(UUID.randomUUID().toString());
    }

    public int getPriority() {
        return this.priority;
    }

    public boolean isValid() {
        // An ad is valid when it has been loaded, it is younger than cacheDuration in milliseconds
        // and isReady holds; for example, with cacheDuration = 3600000 it expires one hour after
        // loadTime.
        boolean isValid = this.loadTime != 0L && System.currentTimeMillis() - this.loadTime < this.config.cacheDuration && this.isReady();
        AdLogger.debug("Adapter: " + this.getAdType() + " " + this.config.getName() + " isValid: " + isValid);
        return isValid;
    }

    /**
     * The base class has no native ad and returns null.
     */
    public Object getNativeAd() {
        return null;
    }

    /**
     * By default an adapter is not cacheable.
     */
    public boolean isCacheable() {
        return false;
    }
}
