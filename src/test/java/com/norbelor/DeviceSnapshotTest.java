/*
 * Tests that Device and DeviceInfo describe the same device in two formats. Both join eleven
 * fields with "-" in toString, and toJson writes the same eleven names in a fixed order. The
 * default time zone is set to UTC for the run and restored afterwards, so the zone field has a
 * known value.
 */
package com.norbelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.DisplayMetrics;

import com.calsario.channel.Util;
import com.norbelor.device.DeviceInfo;
import com.norbelor.pay.Device;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

/** Device and DeviceInfo snapshots. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSnapshotTest {

    @Test
    public void snapshotsJoinElevenPartsAndWriteJsonInFixedOrder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TimeZone zone = TimeZone.getDefault();
        // Fixed to UTC so the zone field is predictable; the finally block puts the old zone back
        // for other tests.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            DisplayMetrics metrics = app.getResources().getDisplayMetrics();
            // Formatted as width "x" height, the form both snapshots use.
            String resolution = metrics.widthPixels + "x" + metrics.heightPixels;
            String id = Util.getADWId(app);
            Device device = new Device(app);
            DeviceInfo info = new DeviceInfo(app);

            for (String snapshot : new String[]{device.toString(), info.toString()}) {
                // A limit of -1 keeps trailing empty strings, so empty fields still count toward
                // the eleven parts.
                String[] parts = snapshot.split("-", -1);
                assertEquals(snapshot, 11, parts.length);
                assertEquals(id, parts[0]);
                // Field 8 is the resolution and field 10 the time zone.
                assertEquals(resolution, parts[8]);
                assertEquals("TimeZone UTC Timezone id UTC", parts[10]);
            }
            // Splitting "id---…" gives id, "", "", so DeviceInfo leaves fields 1 and 2 (imei,
            // imsi) empty.
            assertTrue(info.toString().startsWith(id + "---"));

            String[] keys = {"device_id", "imei", "imsi", "system_os", "product_model", "phone_model",
                    "net_status", "local_country", "resolution", "language", "timezone"};
            for (String json : new String[]{device.toJson(), info.toJson()}) {
                JSONObject object = new JSONObject(json);
                List<String> names = new ArrayList<String>();
                // Android's JSONObject keeps insertion order, so keys() gives the names in the
                // order each class writes them.
                for (Iterator<String> it = object.keys(); it.hasNext(); ) {
                    names.add(it.next());
                }
                assertEquals(json, Arrays.asList(keys), names);
                assertEquals(id, object.getString("device_id"));
                assertEquals(resolution, object.getString("resolution"));
                assertEquals("TimeZone UTC Timezone id UTC", object.getString("timezone"));
            }
            // A field that the device does not give is written as null.
            assertTrue(device.toJson().startsWith("{\"device_id\":\"" + id + "\",\"imei\":null,\"imsi\":null,"));
            assertTrue(info.toJson().startsWith("{\"device_id\":\"" + id + "\",\"imei\":\"\",\"imsi\":\"\","));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
