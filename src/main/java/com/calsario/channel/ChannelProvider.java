/*
 * Runs as a content provider that keeps analytics events and key/value file data in a local SQLite
 * database and uploads the events to a server from one background handler thread. Other components
 * write rows through insert and trigger work through call, or through a "call" value passed to
 * insert. Each request becomes a numbered message on the channelSDK HandlerThread, so config
 * fetch, user id, install referral, ad id, account login and uploads run one at a time, off the
 * caller's thread. Uploads repeat every minute after startup, group due events into batches,
 * delete a batch only after the server answers "ok", and store a server clock offset. A
 * connectivity receiver resumes config fetches and uploads that were put off while offline; the
 * receiver, the handler and the call entry points share the wait flags.
 */
package com.calsario.channel;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.UriMatcher;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.norbelor.sdk.HolaAnalysis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ChannelProvider extends ContentProvider {
    private static final String TAG = "Channel_Provider";

    /**
     * Indexed by the URI codes below, so a matched code is also the table's index: 0 is the event
     * table, 1 is the key/value file data table.
     */
    private static final String[] TABLE_NAMES = new String[]{"EventTable", "FileDataTable"};

    private static final int URI_EVENT = 0;
    private static final int URI_FILEDATA = 1;

    /**
     * Shared by every instance; onCreate adds the two paths under the authority from
     * Util.getAuthority, and any other URI gets NO_MATCH (-1).
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Set and cleared only through callMethod; while false, sendSdkBroadcast sends nothing.
     */
    private boolean mNeedSendBroadcast = false;
    /**
     * Bound to the channelSDK HandlerThread in createHandler; all scheduled work reaches the code
     * through this handler, keyed by message code.
     */
    private Handler mHandler = null;

    private DBHelper mHelper;

    /**
     * In-memory guard, next to the stored is_send_install flag, so sendInstall starts the referral
     * retry chain at most once per provider instance.
     */
    private boolean mIsSendInstall = false;
    /**
     * Parsed keys from the last config that parsed; null until parseKeyConfig succeeds, and while
     * null call_get_config_cache requests a fetch instead of answering.
     */
    private HashMap<String, String> mCacheConfigMap;
    /**
     * Set when a config fetch found no network, or when the receiver sees the last fetch is over a
     * day old; the receiver clears it and posts message 300 once the network is up.
     */
    private boolean mWaitNetToGetKeyConfig;
    /**
     * Set when sendData found no network; tells the connectivity receiver to post message 900 when
     * the network returns.
     */
    private boolean mWaitNetToSendData;
    /**
     * Base time on the corrected clock from which insert places each event's shoudSendTime; set on
     * the first event insert, while it is still 0.
     */
    private long mLastSendTime;

    /**
     * Retry delays in milliseconds for message 500, indexed by the retry count: 10 s, 30 s, 30 s,
     * 2 min, 5 min, 20 min, 1 h, 6 h, 1 day. The count is raised before the lookup, so the first
     * retry waits 30 s and retries stop after eight.
     */
    private static final Long[] CYCLE_TIME = {10000L, 30000L, 30000L, 120000L, 300000L, 1200000L, 3600000L, 21600000L, 86400000L};

    @Override
    public boolean onCreate() {
        if (Constants.sOpenLog) {
            LogUtil.v(TAG, "Provider onCreate.....");
        }
        // With an empty authority no path is registered, so every query, insert, update and delete
        // falls through to null or 0.
        String authority = Util.getAuthority(getContext());
        if (!TextUtils.isEmpty(authority)) {
            URI_MATCHER.addURI(authority, TABLE_NAMES[URI_EVENT], URI_EVENT);
            URI_MATCHER.addURI(authority, TABLE_NAMES[URI_FILEDATA], URI_FILEDATA);
        }
        // SQLiteOpenHelper opens lazily: the file is created or upgraded on the first
        // getReadableDatabase or getWritableDatabase call, not here.
        mHelper = new DBHelper(getContext());
        // The handler must exist before the message below is posted, because
        // sendEmptyMessageDelayedP does nothing while mHandler is null. The receiver is only built
        // here; initSDK registers it later.
        createHandler();
        createReceiver();
        // Message 100 runs initSDK about 50 ms later on the handler thread, which keeps receiver
        // registration and database work out of onCreate.
        sendEmptyMessageDelayedP(100, 50);
        return true;
    }


    /**
     * Fetches the android advertising id in the background.
     * optOutEnabled is stored as 1 when ad tracking is limited, 0 otherwise,
     * and -1 when the lookup fails.
     */
    @SuppressLint("NewApi")
    public void getAdInfo(final Context context) {
        // The AsyncTask runs the lookup on its own background thread, apart from the channelSDK
        // handler thread; message 600 calls this method again once a day.
        new AsyncTask<Object, Object, Object>() {

            @Override
            protected Object doInBackground(Object... voids) {
                try {
                    AdvertisingIdClient.AdInfo adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    String adid = adInfo.getId();
                    boolean isLAT = adInfo.isLimitAdTrackingEnabled();

                    int optOutEnabled = isLAT ? 1 : 0;

                    LogUtil.d(TAG, "getAdInfo return in: " + System.currentTimeMillis());
                    if (Constants.sOpenLog) {
                        LogUtil.v(TAG, "getAdInfo advertisingId:" + adid);
                        LogUtil.v(TAG, "getAdInfo optOutEnabled:" + optOutEnabled);
                    }

                    ChannelS.getInstance().setAdvertisingId(context, adid);
                    ChannelS.getInstance().setOptOutEnabled(context, optOutEnabled);
                } catch (Exception e) {
                    LogUtil.w(TAG, "getAdInfo err:" + e);
                    ChannelS.getInstance().setOptOutEnabled(context, -1);
                }
                return null;
            }
        }.execute();

    }


    /**
     * Schema version 3. New databases get every column from onCreate, and onUpgrade adds the
     * columns from versions 2 and 3 to older event tables.
     */
    private class DBHelper extends SQLiteOpenHelper {
        private static final String DATABASE_NAME = "channelTable.db";
        private static final int DATABASE_VERSION = 3;

        public DBHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            if (Constants.sOpenLog) {
                LogUtil.d(TAG, "ChannelProvider DBHelper new......");
            }
        }

        private void createTables(SQLiteDatabase db) {
            creatEventTabel(db);
            createFileDataTabel(db);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            if (Constants.sOpenLog) {
                LogUtil.d(TAG, "ChannelProvider DBHelper onCreate......");
            }
            createTables(db);
        }

        private void createFileDataTabel(SQLiteDatabase db) {
            StringBuilder sql = new StringBuilder();
            sql.append("CREATE TABLE if NOT EXISTS ").append(TABLE_NAMES[URI_FILEDATA]);
            sql.append(" (_id INTEGER PRIMARY KEY, key TEXT, value TEXT )");
            db.execSQL(sql.toString());
        }

        private void creatEventTabel(SQLiteDatabase db) {
            StringBuilder sql = new StringBuilder();
            sql.append("CREATE TABLE if NOT EXISTS ").append(TABLE_NAMES[URI_EVENT]);
            // Columns the inserter leaves out take their defaults: net becomes 9, and eventNet,
            // eventType, date, shoudSendTime, time and sendState become 0.
            sql.append(" (ID INTEGER PRIMARY KEY, eventNet INTEGER DEFAULT 0, eventType INTEGER DEFAULT 0, date INTEGER DEFAULT 0, shoudSendTime INTEGER DEFAULT 0, key TEXT, value TEXT, time INTEGER DEFAULT 0, net INTEGER DEFAULT 9, sendState INTEGER DEFAULT 0 )");
            db.execSQL(sql.toString());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (Constants.sOpenLog) {
                LogUtil.d(TAG, "ChannelProvider DBHelper onUpgrade......");
            }
            // The checks add up, so a version 1 database gets both ALTERs in order and a version 2
            // database gets only the second.
            if (oldVersion < 2) {
                db.execSQL("ALTER TABLE " + TABLE_NAMES[URI_EVENT] + " ADD COLUMN eventNet INT DEFAULT(0) ");
            }
            if (oldVersion < 3) {
                db.execSQL("ALTER TABLE " + TABLE_NAMES[URI_EVENT] + " ADD COLUMN shoudSendTime INTEGER DEFAULT(0) ");
            }
        }
    }

    /**
     * Returns the matcher code, or -1 when the URI matches no registered path or matching throws;
     * each caller also checks the code's range before using it as a table index.
     */
    private int validateUri(Uri uri) {
        try {
            int uriType = URI_MATCHER.match(uri);
            if (0 <= uriType && uriType < TABLE_NAMES.length * 2) {
                return uriType;
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return -1;
    }

    /**
     * Returns null when the URI is not recognised, the database cannot be opened or the query
     * throws; the caller owns any cursor returned and must close it.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = null;
        Cursor c = null;
        int uriType = validateUri(uri);
        if (0 <= uriType && uriType <= TABLE_NAMES.length) {
            db = mHelper.getReadableDatabase();
            if (db != null) {
                try {
                    c = db.query(TABLE_NAMES[uriType], projection, selection, selectionArgs, null, null, sortOrder);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return c;
    }

    /**
     * No MIME types are declared, so every URI gets null.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }


    /**
     * Builds a type 4 "_UR" event with an encrypted value and hands it straight to sendData
     * instead of storing it. It goes out only if the network is up during this call, together with
     * any stored events that are due.
     */
    private void sendUserResult(Context context, String result) {
        Event e = new Event();
        e.setType(4);
        e.setDate(System.currentTimeMillis());
        e.setKey("_UR");
        e.setValue(Php2EncryptOperate.encryptStr(result));
        e.setEventNet(Util.getNetwork(context));
        sendData(context, e);
    }

  
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri result = null;
        SQLiteDatabase db = null;
        int uriType = validateUri(uri);
        if (0 <= uriType && uriType <= TABLE_NAMES.length) {
            // A "call" value turns the insert into a command: callMethod runs with a null
            // argument, no row is written and null is returned.
            if (values.containsKey("call")) {
                callMethod(values.getAsString("call"), null);
            } else {
                db = mHelper.getWritableDatabase();
                if (db != null) {
                    try {
                        long rowId = -1;
                        if (uriType == URI_EVENT) {
                            // The base time is fixed on the first event insert, using the
                            // correction offset; later inserts reuse it, so periodic events share
                            // one schedule grid.
                            if (mLastSendTime == 0) {//server time
                                long offsettime = Util.getCorrectionTime(getContext());
                                mLastSendTime = System.currentTimeMillis() + offsettime;
                            }

                            // A missing "time" value unboxes null and throws; the catch below logs
                            // it and insert returns null.
                            long period = values.getAsLong("time");
                            long difx = 0;
                            long shoudSendTime = 0;
                            // Puts the row on the next period boundary strictly after now.
                            // Example: period 60000, base T, corrected now T+150000 gives n =
                            // 150000/60000 = 2, difx = 180000 and shoudSendTime = T+180000. A
                            // period of 0 or less leaves shoudSendTime at 0.
                            if (period > 0) {
                                long n = Math.max(System.currentTimeMillis() + Util.getCorrectionTime(getContext()) - mLastSendTime, 0) / period;
                                difx = period * (n + 1);
                                shoudSendTime = mLastSendTime + difx;
                            }

                            LogUtil.d(TAG, "SHOULD_SEND_TIME period " + period + ",difx " + difx);
                            // Written into the caller's ContentValues, so the stored row gets the
                            // computed time even though the inserter never supplies it.
                            values.put("shoudSendTime", shoudSendTime);
                        }
                        // A URI is built only for a positive row id; the -1 of a failed insert
                        // leaves result null.
                        rowId = db.insert(TABLE_NAMES[uriType], "_id", values);
                        if (rowId > 0) {
                            result = uri.buildUpon().appendPath(String.valueOf(rowId)).build();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns the number of rows deleted, or 0 for an unknown URI, a database that cannot be
     * opened or a failing statement.
     */
    @Override
    public int delete(Uri uri, String whereClause, String[] whereArgs) {
        int count = 0;
        SQLiteDatabase db = null;
        int uriType = validateUri(uri);
        if (0 <= uriType && uriType <= TABLE_NAMES.length) {
            db = mHelper.getWritableDatabase();
            if (db != null) {
                try {
                    count = db.delete(TABLE_NAMES[uriType], whereClause, whereArgs);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return count;
    }

    /**
     * Returns the number of rows changed, or 0 for an unknown URI, a database that cannot be
     * opened or a failing statement.
     */
    @Override
    public int update(Uri uri, ContentValues values, String whereClause, String[] whereArgs) {
        int count = 0;
        SQLiteDatabase db = null;
        int uriType = validateUri(uri);
        if (0 <= uriType && uriType <= TABLE_NAMES.length) {
            db = mHelper.getWritableDatabase();
            if (db != null) {
                try {
                    count = db.update(TABLE_NAMES[uriType], values, whereClause, whereArgs);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return count;
    }

    /**
     * All message codes are handled on one HandlerThread, so no two jobs overlap; any exception is
     * caught so the looper keeps running for later messages.
     */
    private void createHandler() {
        HandlerThread thread = new HandlerThread("channelSDK");
        thread.start();
        mHandler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                try {
                    if (Constants.sOpenLog) {
                        LogUtil.v(TAG, "ChannelProvider handle msg what:" + msg.what);
                    }
                    Context context = getContext();
                    switch (msg.what) {
                        case 100:
                            initSDK();
                            break;
                        // Message 200 is the upload loop: each run schedules the next one 60 s
                        // later, whether or not the send succeeded.
                        case 200:
                            sendData(context);
                            if (Constants.sOpenLog) {
                                LogUtil.v(TAG, "ChannelProvider after size left size:" + ChannelSQL.countRecord(context));
                            }
                            sendEmptyMessageDelayedP(200, 60 * 1000);
                            break;
                        // Message 300 fetches config only when online. After a fetch it schedules
                        // the next one a day later and trims the event table; when offline it sets
                        // the flag that makes the receiver retry.
                        case 300: {
                            boolean isnetok = Util.isNetworkAvailable(context);
                            if (Constants.sOpenLog) {
                                LogUtil.v(TAG, "ChannelProvider GET_CONFIG isnetok:" + isnetok);
                            }
                            if (isnetok) {
                                String result = HttpSender.getConfig(context, ChannelS.getInstance().getProductId(
                                        context), ChannelS.getInstance().getChannelId(context));
                                parseKeyConfig(context, result);
                                sendEmptyMessageDelayedP(300, 86400000L);
                                delMoreUselessData(getContext());  //old data
                            } else {
                                mWaitNetToGetKeyConfig = true;
                            }
                        }
                        break;
                        case 400:
                            LogUtil.d(TAG, "getUserId called in: " + System.currentTimeMillis());
                            getUserId(context);
                            break;
                        // Message 500 posts the install referral. On failure the retry count picks
                        // the next delay from CYCLE_TIME, and after the last slot no retry is
                        // scheduled.
                        case 500:
                            LogUtil.d(TAG, "haloAppsFlyer called in: " + System.currentTimeMillis());
                            boolean result = sendReffer(context);
                            if (!result) {
                                mRefferTryCount++;
                                if (mRefferTryCount < CYCLE_TIME.length) {
                                    sendEmptyMessageDelayedP(500, CYCLE_TIME[mRefferTryCount]);
                                }
                            }
                            break;
                        // Message 600 refreshes the advertising id and runs again every day.
                        case 600:
                            LogUtil.d(TAG, "getAdInfo called in: " + System.currentTimeMillis());
                            getAdInfo(context);
                            sendEmptyMessageDelayedP(600, 86400000L);
                            break;
                        // Message 700 sends account login with values read from the key-config
                        // store. A failure is retried every minute, and both outcomes are logged
                        // through accountLoginAnalysis.
                        case 700: {
                            String accountType = ChannelSQL.quryKeyConfigData(context, "sql_key_account_type");
                            String accountAccount = ChannelSQL.quryKeyConfigData(context, "sql_key_account_account");
                            String accountMobile = ChannelSQL.quryKeyConfigData(context, "sql_key_account_mobile");
                            String accountOpenId = ChannelSQL.quryKeyConfigData(context, "sql_key_account_open_id");
                            String accountOpenToken = ChannelSQL.quryKeyConfigData(context, "sql_key_account_open_token");
                            String accountPlayerId = ChannelSQL.quryKeyConfigData(context, "sql_key_account_player_id");
                            String accountGameKey = ChannelSQL.quryKeyConfigData(context, "sql_key_account_game_key");
                            boolean ret = sendAccountLogin(context, accountType, accountAccount, accountMobile, accountOpenId, accountOpenToken, accountPlayerId, accountGameKey);
                            if (ret) {
                                accountLoginAnalysis(context, accountGameKey, accountType, accountPlayerId, true);
                            } else {
                                sendEmptyMessageDelayedP(700, 60 * 1000);
                                accountLoginAnalysis(context, accountGameKey, accountType, accountPlayerId, false);
                            }
                        }
                        break;
                        // Message 900 is a one-off upload and does not reschedule itself.
                        case 900:
                            sendData(context);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Counts failed referral sends for the CYCLE_TIME backoff; nothing in this class resets it, so
     * an instance goes through the table only once.
     */
    private int mRefferTryCount = 0;

    /**
     * Returns false for an empty or "null" response or a JSON error. The request time is stored
     * before parsing, so even a response that fails to parse resets the receiver's one-day
     * staleness check.
     */
    private boolean parseKeyConfig(Context context, String result) {
        if (Constants.sOpenLog) {
            LogUtil.d(TAG, "config:" + result);
        }

        if (TextUtils.isEmpty(result) || "null".equals(result)) {
            return false;
        }

        try {
            ChannelSQL.setFileData(context, "configResquestTime", String.valueOf(System.currentTimeMillis()));

            JSONObject json = new JSONObject(result);
            String configVer = json.optString("config_ver");
            String keys = json.optString("keys");

            if (Constants.sOpenLog) {
                LogUtil.d(TAG, "ver:" + configVer);
                LogUtil.d(TAG, "keys:" + keys);
            }
            ChannelSQL.setFileData(context, "sql_config_ver", configVer);
            ChannelSQL.setFileData(context, "sql_keys", keys);

            // Replaces the cache as a whole. For each key whose value Util.getOpen rejects, the
            // stored rows under that key are deleted.
            mCacheConfigMap = Util.parserToHashMap(keys);

            for (Map.Entry<String, String> entry : mCacheConfigMap.entrySet()) {
                String value = entry.getValue();

                if (!Util.getOpen(value)) {
                    ChannelSQL.deleteByKey(context, entry.getKey());
                }
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

 
    private boolean sendData(Context context) {
        return sendData(context, null);
    }

    /**
     * Clears mWaitNetToSendData first and sets it again only when offline, so the receiver reacts
     * only to the latest attempt. result turns true only when a full batch inside the loop is
     * accepted.
     */
    private boolean sendData(Context context, Event rawEvent) {
        boolean result = false;
        try {
            mWaitNetToSendData = false;
            boolean isnetok = Util.isNetworkAvailable(context);
            if (!isnetok) {
                mWaitNetToSendData = true;
                if (Constants.sOpenLog) {
                    LogUtil.i(TAG, "sendData fail, wait network to be conneted .... ");
                }
            } else {
                if (Constants.sOpenLog) {
                    LogUtil.i(TAG, "sendData .... ");
                }
                List<Event> sendList = new ArrayList<Event>();

                long offsetTime = Util.getCorrectionTime(context);
                long timeNow = System.currentTimeMillis() + offsetTime;
                // Due stored events are filtered by the corrected time and by a
                // Constants.NET_STATE value picked by the current network; a null list is treated
                // as empty.
                List<Event> storedEvents = ChannelSQL.quryEventListForSending(context, timeNow, Constants.NET_STATE[Util.getNetwork(context)]);
                if (null == storedEvents) {
                    storedEvents = new LinkedList<Event>();
                }

                final String lastCheckinTime = ChannelSQL.quryKeyConfigData(context, "checkin_time");
                // A checkin is due when more than 6 hours (21600000 ms) have passed on the
                // corrected clock since the stored checkin_time.
                boolean checkinDue = (timeNow - Util.parseLong(lastCheckinTime)) > 21600000L;
                boolean isCheckinKeyWillSend = false;

                // The checkin event goes first in the first batch; checkin_time is saved only
                // after a batch that carried it is accepted.
                if (checkinDue) {
                    String checkinKey = ChannelS.getInstance().getCheckinKey(context);
                    if (!TextUtils.isEmpty(checkinKey)) {
                        isCheckinKeyWillSend = true;
                        long currentTime = System.currentTimeMillis() + offsetTime;
                        Event event = new Event();
                        event.setType(4);
                        event.setDate(currentTime);
                        event.setKey(checkinKey);
                        event.setValue(Php2EncryptOperate.encryptStr(String.valueOf(timeNow)));
                        event.setEventNet(Util.getNetwork(context));
                        sendList.add(event);
                        sendSdkBroadcast(checkinKey);
                    }
                }

                // The raw event was never stored, so it exists only in this list and is lost if
                // its batch fails.
                if (null != rawEvent) {
                    sendList.add(rawEvent);
                }

                if (storedEvents != null && storedEvents.size() > 0) {
                    int num = 0;
                    int size = 0;
                    for (Event storedEvent : storedEvents) {
                        num++;
                        size += storedEvent.countBytes();
                        if (Constants.sOpenLog) {
                            LogUtil.v(TAG, "sendData list key:" + storedEvent.getKey() + " , " + storedEvent.getValue());
                        }

                        // Each batch is capped at under 128 KiB (131072 bytes) of counted event
                        // size and 512 events. A full batch is posted, and the event that overflowed
                        // it opens the next one; an event over the cap on its own goes alone.
                        if (sendList.isEmpty() || (size < 131072 && sendList.size() < 512)) {
                            sendList.add(storedEvent);
                        } else {
                            if (Constants.sOpenLog) {
                                LogUtil.i(TAG, "sendData num: " + sendList.size() + ", left num:" + (storedEvents.size() - num) + ", size:" + size);
                            }
                            // The event that overflowed starts the size count of the next batch
                            // and joins it only after the current batch succeeds. A failed send
                            // returns at once, leaving that batch and all later events stored for
                            // the next run.
                            size = storedEvent.countBytes();
                            if (sendAndUpdateEventStatus(context, timeNow, isCheckinKeyWillSend, sendList)) {
                                isCheckinKeyWillSend = false;
                                result = true;
                                sendList.clear();
                                sendList.add(storedEvent);
                            } else {
                                return result;
                            }
                        }
                    }
                }
                // Sends what is left after the loop, including a list that holds only the checkin
                // or raw event when no stored events were due.
                if (sendList != null && sendList.size() > 0) {
                    if (sendAndUpdateEventStatus(context, timeNow, isCheckinKeyWillSend, sendList)) {
                        sendList.clear();
                    }
                }
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return result;
    }

    /**
     * Uploads one batch. Only when the server's reply has content "ok" does it delete the batch's
     * rows by ID and save the checkin time and clock offset; an empty reply, a reply that is not
     * JSON or any other content returns false and leaves the rows stored.
     */
    private boolean sendAndUpdateEventStatus(Context context, long timeNow, boolean isCheckinKeyWillSend, List<Event> sendList) {
        boolean result = false;
        String where = null;

        int size = sendList == null ? 0 : sendList.size();
        if (size > 0) {
            if (Constants.sOpenLog) {
                LogUtil.v(TAG, "sendData size:" + size);
            }
            String data = getData(sendList);

            StringBuilder sb = new StringBuilder();
            // Builds a clause such as ID IN ( 3,7,9 ) from every event in the batch, including
            // events that are not stored rows.
            sb.append("ID").append(" IN ( ");
            for (int i = 0; i < sendList.size(); i++) {
                Event info = sendList.get(i);
                if (i != 0) {
                    sb.append(",");
                }
                sb.append(String.valueOf(info.getId()));
            }
            sb.append(" )");
            where = sb.toString();
            if (Constants.sOpenLog) {
                LogUtil.i(TAG, "sendData where:" + where);
            }

            String sendResult = HttpSender.sendData(context, data);
            if (!TextUtils.isEmpty(sendResult)) {
                long serverTime = 0;
                try {
                    JSONObject jsonObject = new JSONObject(sendResult);
                    String content = jsonObject.getString("content");

                    if (Constants.sOpenLog) {
                        LogUtil.i(TAG, "sendData result:" + content);
                    }

                    // If "date" is missing after "ok", getLong throws but result is already true,
                    // so the finally block still deletes the rows and only skips the offset.
                    if ("ok".equals(content)) {
                        result = true;
                        serverTime = jsonObject.getLong("date");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (result) {
                        int num = ChannelSQL.deleteSend(context, where, null);
                        if (Constants.sOpenLog) {
                            LogUtil.i(TAG, "sendData deleteSend num :" + num);
                        }
                        long localTime = System.currentTimeMillis();
                        if (isCheckinKeyWillSend) {
                            ChannelSQL.setFileData(context, "checkin_time", String.valueOf(timeNow));
                        }
                        // The offset is server time minus local time at the moment of deletion;
                        // for example a date of 1000500 against a local 1000000 stores 500.
                        if (serverTime != 0) {
                            ChannelSQL.setFileData(context, "sql_offset_time", String.valueOf((serverTime - localTime)));
                        }
                    }
                }
            }
        }
        return result;
    }


    /**
     * Joins one Util.getDataFormat record per event, in list order; the ext_key value is read once
     * per batch and added to every record.
     */
    private String getData(List<Event> sendList) {
        StringBuilder sb = new StringBuilder();
        String extKey = ChannelSQL.quryKeyConfigData(getContext(), "ext_key");

        for (Event info : sendList) {
            sb.append(Util.getDataFormat(info.getEventNet(), info.getType(), info.getDate(), info.getKey(), info.getValue(),
                    extKey));
        }
        return sb.toString();
    }

    /**
     * Passes straight through to HttpSender; the boolean it returns decides whether message 700 is
     * retried.
     */
    private boolean sendAccountLogin(final Context context, String type, String account, String mobile, String openId, String openToken, String playerId, String gameId) {
        return HttpSender.sendAccountLogin(context, type, account, mobile, openId, openToken, playerId, gameId);
    }

    /**
     * Succeeds only on the exact reply "ok", which is also stored as is_send_install = 1 so that
     * sendInstall starts no more attempts. An exception counts as a failure and feeds the backoff.
     */
    private boolean sendReffer(Context context) {
        boolean result = false;
        try {
            String resultResp = HttpSender.sendAppsflyer(context);
            if (Constants.sOpenLog) {
                LogUtil.v(TAG, "sendReffer result: " + resultResp);
            }
            result = "ok".equals(resultResp);

            if (result) {
                ChannelSQL.setFileData(context, "is_send_install", "1");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Removes any pending message with the same code before posting, so each code has at most one
     * pending run and a new request replaces the old timing instead of stacking. Does nothing once
     * mHandler is null.
     */
    private void sendEmptyMessageDelayedP(int what, long delayMillis) {
        if (mHandler != null) {
            if (Constants.sOpenLog) {
                LogUtil.d(TAG, "sendEmptyMessageDelayed:" + what + "," + delayMillis);
            }
            mHandler.removeMessages(what);
            mHandler.sendEmptyMessageDelayed(what, delayMillis);
        }
    }

    /**
     * Runs on the handler thread. On a success reply it broadcasts the id to this package only,
     * stores it, sets is_new_user to 1 only for statusCode 200, and sends a "_UR" success event. A
     * failure reply or an empty response retries in one hour and records the outcome through
     * ChannelS.onEvent; a JSON error does neither.
     */
    @SuppressLint("NewApi")
    private void getUserId(final Context context) {
        try {
            String userIdResult = HttpSender.getUserId(context);
            if (!TextUtils.isEmpty(userIdResult)) {
                JSONObject jresult = new JSONObject(userIdResult);
                boolean suc = jresult.getBoolean("success");
                if (suc) {
                    String userId = jresult.getString("userId");
                    context.sendBroadcast(new Intent("com.norbelor.analysis.action.DEVICE_ID_CHANGE").setPackage(context.getPackageName()).putExtra("com.norbelor.analysis.extra.DEVICE_ID", userId));
                    ChannelS.getInstance().setUserId(context, userId);
                    int statusCode = jresult.getInt("statusCode");
                    ChannelSQL.setFileData(context, "is_new_user", statusCode == 200 ? "1" : "0");
                    sendUserResult(context, "success");
                } else {
                    sendEmptyMessageDelayedP(400, 3600000L);
                    ChannelS.getInstance().onEvent(context, "_UR", "fail");
                }
            } else {
                sendEmptyMessageDelayedP(400, 3600000L);
                ChannelS.getInstance().onEvent(context, "_UR", "error");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        if (Constants.sOpenLog) {
            LogUtil.v(TAG, "attachInfo.....");
        }
        super.attachInfo(context, info);
    }

    /**
     * Public wrapper that just forwards to attachInfo, so code holding an instance can attach a
     * context and provider info.
     */
    public void channelAttachInfo(Context context, ProviderInfo info) {
        attachInfo(context, info);
    }

    private BroadcastReceiver mReceiver = null;

    /**
     * Only builds the receiver; initSDK registers it for connectivity changes from the handler
     * thread.
     */
    private void createReceiver() {
        try {
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (Constants.sOpenLog) {
                        LogUtil.d(TAG, "ChannelProvider mReceiver: " + intent.getAction());
                    }

                    if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                        try {
                            // Any connectivity event marks the config as due when the last request
                            // is over one day (86400000 ms) old; a stored time of 0 or less is
                            // ignored.
                            if (!mWaitNetToGetKeyConfig) {
                                long timeNow = System.currentTimeMillis();
                                long oldTime = Util.parseLong(ChannelSQL.quryKeyConfigData(context, "configResquestTime"));
                                if (oldTime > 0 && Math.max(timeNow - oldTime, 0) > 86400000L) {
                                    mWaitNetToGetKeyConfig = true;
                                }
                            }

                            boolean isnetok = Util.isNetworkAvailable(context);
                            if (isnetok) {
                                if (mWaitNetToSendData) {
                                    // The upload waits 2 s when a config fetch is also about to be
                                    // posted and 100 ms otherwise, so the fetch, queued at 100 ms,
                                    // runs first.
                                    sendEmptyMessageDelayedP(900, mWaitNetToGetKeyConfig ? 2000 : 100);
                                }

                                if (mWaitNetToGetKeyConfig) {
                                    // Cleared before posting; message 300 sets it again if the
                                    // network is gone by the time the fetch runs.
                                    mWaitNetToGetKeyConfig = false;
                                    sendEmptyMessageDelayedP(300, 100);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
        } catch (Throwable th) {
            LogUtil.w("system.err", th);
            th.printStackTrace();
        }
    }


    /**
     * Startup run from message 100. It registers the connectivity receiver, calls
     * ChannelSQL.updateSendToNone, fetches the ad id at once, starts the install referral for
     * promoted installs or when receive_reffer is stored, trims the event table, and starts the
     * one-minute upload loop after 5 s.
     */
    private void initSDK() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            getContext().registerReceiver(mReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ChannelSQL.updateSendToNone(getContext());
        sendEmptyMessageDelayedP(600, 0);

        if (ChannelS.getInstance().isApkPromotion(getContext()) || !TextUtils.isEmpty(ChannelSQL.quryKeyConfigData(getContext(), "receive_reffer"))) {
            sendInstall();
        }

        delMoreUselessData(getContext());
        sendEmptyMessageDelayedP(200, 5 * 1000);
    }

    /**
     * Trims when ChannelSQL.countRecord reaches 12000; ChannelSQL.deleteMoreData decides how many
     * rows go.
     */
    private void delMoreUselessData(final Context context) {
        int recordCount = ChannelSQL.countRecord(context);
        if (Constants.sOpenLog) {
            LogUtil.i(TAG, "delMoreUselessData " + recordCount);
        }
        if (recordCount >= 12000)         // if max , del some data
        {
            ChannelSQL.deleteMoreData(context);
        }
    }

    /**
     * callMethod runs first and super.call is still invoked; a non-null bundle from callMethod
     * wins, otherwise the superclass result is returned.
     */
    @Override
    @SuppressLint("NewApi")
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle result = callMethod(method, arg);
        Bundle supRes = super.call(method, arg, extras);
        return result != null ? result : supRes;
    }

    /**
     * Turns method names into handler messages and returns null for every name except
     * call_get_config_cache with a loaded cache; unknown names do nothing.
     */
    private Bundle callMethod(String method, String arg) {
        if (Constants.sOpenLog) {
            LogUtil.d(TAG, "ChannelProvider callMethod:" + method);
        }

        if ("call_get_key_config".equals(method)) {
            // Skipped while a fetch is already waiting for the network, because the receiver will
            // post it.
            if (!mWaitNetToGetKeyConfig) {
                sendEmptyMessageDelayedP(300, 100);
            }
        } else if ("call_user_id".equals(method)) {
            sendEmptyMessageDelayedP(400, 100);
        } else if ("call_appsflyer".equals(method)) {
            sendInstall();
        } else if ("call_account_login".equals(method)) {
            mHandler.removeMessages(700);
            sendEmptyMessageDelayedP(700, 100);
        } else if ("call_send_immediately".equals(method)) {
            sendEmptyMessageDelayedP(900, 100);
        } else if ("call_get_config_cache".equals(method)) {
            if (mCacheConfigMap != null) {
                String value = mCacheConfigMap.get(arg);
                Bundle bundle = new Bundle();
                bundle.putString("value", value);
                return bundle;
            } else {
                if (!mWaitNetToGetKeyConfig) {
                    sendEmptyMessageDelayedP(300, 100);
                }
            }
        } else if ("call_send_broadcast_enable".equals(method)) {
            mNeedSendBroadcast = true;
        } else if ("call_send_broadcast_disable".equals(method)) {
            mNeedSendBroadcast = false;
        }
        return null;
    }

    /**
     * Unregisters the receiver, cancels the listed pending messages and drops the handler and
     * database helper; after this sendEmptyMessageDelayedP ignores requests because mHandler is
     * null.
     */
    public void onDestroy() {
        getContext().unregisterReceiver(mReceiver);
        mReceiver = null;

        mHandler.removeMessages(300);
        mHandler.removeMessages(500);
        mHandler.removeMessages(200);
        mHandler.removeMessages(600);
        mHandler.removeMessages(400);
        mHandler.removeMessages(100);
        mHandler = null;
        mHelper.close();
        mHelper = null;
    }

    /**
     * Starts the referral chain only when neither this instance nor the stored is_send_install
     * flag has recorded it; the first attempt runs 10 s later as message 500.
     */
    void sendInstall() {
        boolean isSendInstall = Util.parseInt((ChannelSQL.quryKeyConfigData(getContext(), "is_send_install"))) == 1;
        if (!mIsSendInstall && !isSendInstall) {
            if (Constants.sOpenLog) {
                LogUtil.v(TAG, "sendInstall.........");
            }
            mIsSendInstall = true;
            sendEmptyMessageDelayedP(500, 10 * 1000);
        }
    }

    /**
     * The broadcast is limited to this package and is sent only after call_send_broadcast_enable.
     */
    @SuppressLint("NewApi")
    private void sendSdkBroadcast(String key) {
        if (mNeedSendBroadcast) {
            Intent intent = new Intent("com.calsario.channel.SDK_BROADCAST");
            intent.putExtra("KEY", key);
            intent.setPackage(getContext().getPackageName());
            getContext().sendBroadcast(intent);
        }
    }

    /**
     * Logs event GIB with M set to the account type and S set to 1 or 0 for the login outcome; the
     * game and player ids are not included.
     */
    private void accountLoginAnalysis(Context context, String gameId, String type, String playId, boolean result) {
        HashMap<String, String> map = new HashMap<String, String>(2);
        map.put("M", type);
        map.put("S", result ? "1" : "0");
        HolaAnalysis.log(context, "GIB", map);
    }
}
