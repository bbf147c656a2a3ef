/*
 * Tests the channel provider directly through the ContentResolver, with a URI per table. It covers
 * insert, update, query and delete on the key/value table and time-based scheduling on the event
 * table. It also covers a "call" insert that starts work instead of storing a row, and the null or
 * zero answers for a table the provider does not know.
 */
package com.calsario.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;

import java.time.Duration;

/** The provider's storage and calls. */
public class ChannelProviderTest extends ChannelTestBase {

    /**
     * Arguments alternate key and value, and every value is stored as a string, so values("time",
     * 0) puts "0".
     */
    private static ContentValues values(Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        return values;
    }

    /**
     * An event's time becomes shoudSendTime: 0 stays 0, and 60000 becomes a moment at most a
     * minute ahead. An event without a time is refused with null. A "call_user_id" insert also
     * returns null but fetches the user id, which is stored as "100001" after a run.
     */
    @Test
    public void providerStoresRowsOfBothTablesAndRunsCalls() throws Exception {
        ContentResolver resolver = app.getContentResolver();
        Uri files = Util.getUri(app, "FileDataTable");
        assertNotNull(resolver.insert(files, values("key", "k", "value", "v1")));
        assertEquals(1, resolver.update(files, values("value", "v2"), "key=?", new String[]{"k"}));
        assertEquals("v2", stored("k"));
        assertEquals(1, resolver.delete(files, "key=?", new String[]{"k"}));
        assertNull(stored("k"));

        Uri events = Util.getUri(app, "EventTable");
        assertNotNull(resolver.insert(events, values("key", "NOW", "time", 0)));
        assertNotNull(resolver.insert(events, values("key", "LATER", "time", 60000)));
        assertNull(resolver.insert(events, values("key", "NO_TIME")));
        Cursor cursor = resolver.query(events, new String[]{"key", "shoudSendTime"}, null, null, "ID");
        assertEquals(2, cursor.getCount());
        cursor.moveToFirst();
        assertEquals(0, cursor.getLong(1));
        cursor.moveToNext();
        long due = cursor.getLong(1) - System.currentTimeMillis();
        assertTrue(due > 0 && due <= 60000);
        cursor.close();

        startServer(null);
        assertNull(resolver.insert(files, values("call", "call_user_id")));
        run(Duration.ofSeconds(1));
        assertEquals("100001", stored("userId"));
    }

    /**
     * Any URI other than the two tables gives null from insert and query and 0 from update and
     * delete.
     */
    @Test
    public void unknownUriDoesNothing() {
        ContentResolver resolver = app.getContentResolver();
        Uri other = Util.getUri(app, "OtherTable");
        assertNull(resolver.insert(other, values("key", "k", "value", "v")));
        assertNull(resolver.query(other, null, null, null, null));
        assertEquals(0, resolver.update(other, values("value", "v"), null, null));
        assertEquals(0, resolver.delete(other, null, null));
    }
}
