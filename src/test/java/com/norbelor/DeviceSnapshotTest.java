package com.norbelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.DisplayMetrics;

import com.calsario.channel.Util;
import com.norbelor.device.DeviceInfo;
import com.norbelor.pay.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;

/** Job 15: Device and DeviceInfo snapshots. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSnapshotTest {

    @Test
    public void snapshotsJoinElevenPartsAndWriteJsonInFixedOrder() {
        Application app = RuntimeEnvironment.getApplication();
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            DisplayMetrics metrics = app.getResources().getDisplayMetrics();
            String resolution = metrics.widthPixels + "x" + metrics.heightPixels;
            String id = Util.getADWId(app);
            Device device = new Device(app);
            DeviceInfo info = new DeviceInfo(app);

            for (String snapshot : new String[]{device.toString(), info.toString()}) {
                String[] parts = snapshot.split("-", -1);
                assertEquals(snapshot, 11, parts.length);
                assertEquals(id, parts[0]);
                assertEquals(resolution, parts[8]);
                assertEquals("TimeZone UTC Timezone id UTC", parts[10]);
            }
            assertTrue(info.toString().startsWith(id + "---"));

            String keys = "\\{\"device_id\":.*,\"imei\":.*,\"imsi\":.*,\"system_os\":.*,\"product_model\":.*"
                    + ",\"phone_model\":.*,\"net_status\":.*,\"local_country\":.*,\"resolution\":" + resolution
                    + ",\"language\":.*,\"timezone\":TimeZone UTC Timezone id UTC\\}";
            assertTrue(device.toJson(), device.toJson().matches(keys));
            assertTrue(info.toJson(), info.toJson().matches(keys));
            // A field that the device does not give is written as null.
            assertTrue(device.toJson().startsWith("{\"device_id\":" + id + ",\"imei\":null,\"imsi\":null,"));
            assertTrue(info.toJson().startsWith("{\"device_id\":" + id + ",\"imei\":,\"imsi\":,"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
