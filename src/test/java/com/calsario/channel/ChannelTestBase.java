package com.calsario.channel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import com.calsario.channel.server.ChannelServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the channel SDK as the app joins it: ChannelS over the ChannelProvider that the manifest
 * registers, against the channel server replacement on the port of the app's SERVER_URL setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ChannelTestBase {

    protected Application app;
    protected ChannelS channel;
    protected ChannelServer server;

    @Before
    public void setUpChannel() {
        app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(ChannelS.class, "sInstance", null);
        Constants.sOpenLog = false;
        channel = ChannelS.getInstance();
        // A device without Play services answers the bind with no binder at once.
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopAll() {
        if (server != null) {
            server.stop();
        }
        for (Looper looper : workerLoopers()) {
            looper.quit();
        }
    }

    /** The worker threads' loopers of ChannelS and of the provider, where they have started. */
    private List<Looper> workerLoopers() {
        List<Looper> loopers = new ArrayList<Looper>();
        for (Object owner : new Object[]{channel, ShadowContentResolver.getProvider(Util.getUri(app, "EventTable"))}) {
            Handler handler = owner == null ? null : ReflectionHelpers.getField(owner, "mHandler");
            if (handler != null) {
                loopers.add(handler.getLooper());
            }
        }
        return loopers;
    }

    protected void startServer(String keyConfig) throws Exception {
        File file = null;
        if (keyConfig != null) {
            file = File.createTempFile("keys", ".json");
            Files.write(file.toPath(), keyConfig.getBytes("UTF-8"));
        }
        String url = app.getPackageManager().getApplicationInfo(app.getPackageName(),
                PackageManager.GET_META_DATA).metaData.getString(HttpSender.SERVER_URL);
        server = new ChannelServer(new URL(url).getPort(), file);
    }

    protected void stopServer() {
        server.stop();
        server = null;
    }

    /** Lets both worker threads finish, the fake clock run for the time given, then their due work. */
    protected void run(Duration time) {
        for (int i = 0; i < 6; i++) {
            for (Looper looper : workerLoopers()) {
                shadowOf(looper).idle();
            }
            shadowOf(Looper.getMainLooper()).idleFor(i == 0 ? time : Duration.ofMillis(100));
        }
    }

    protected String stored(String key) {
        return ChannelSQL.quryKeyConfigData(app, key);
    }

    /** Stored events as key=value, values decrypted. */
    protected List<String> storedEvents() {
        List<String> events = new ArrayList<String>();
        Cursor cursor = app.getContentResolver().query(Util.getUri(app, "EventTable"), null, null, null, "ID");
        while (cursor.moveToNext()) {
            String value = cursor.getString(cursor.getColumnIndex("value"));
            events.add(cursor.getString(cursor.getColumnIndex("key")) + "="
                    + (value.isEmpty() ? "" : Php2EncryptOperate.deencryptByte(value)));
        }
        cursor.close();
        return events;
    }

    /** What the server received, as key=value. */
    protected List<String> received() {
        List<String> events = new ArrayList<String>();
        for (List<ChannelServer.ReceivedEvent> batch : server.batches()) {
            for (ChannelServer.ReceivedEvent event : batch) {
                events.add(event.toString());
            }
        }
        return events;
    }
}
