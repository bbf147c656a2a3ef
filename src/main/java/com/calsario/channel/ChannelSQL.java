/*
 * Reads and writes two tables, EventTable and FileDataTable, through the app's ContentResolver,
 * with each URI built by Util.getUri. Event rows are added by insertEvent or, for per-key per-date
 * counters, by addCount, which reads the stored value through getEventCount and then inserts or
 * updates. quryEventListForSending later loads due rows into Event objects, while updateSendState,
 * deleteSend and deleteMoreData change or trim them. FileDataTable holds key/value pairs written
 * by setFileData and read by quryKeyConfigData. Resolver calls sit in try blocks that print or
 * ignore failures and return a default value.
 */
package com.calsario.channel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class ChannelSQL {

	private static final String TAG = "Channel_SQL";

	/**
	 * Being synchronized makes the read in getEventCount and the following insert or update one
	 * step for callers in this process, so two calls for the same key and date cannot both read
	 * the same count. getEventCount returns 0 both when no row exists and when the stored value
	 * cannot be read, so a count of 1 leads to an insert. For example, a stored value decoding to
	 * 4 gives 5, which is encoded and written with updateEvent.
	 */
	static synchronized void addCount(Context context, String key, long date) {
		int lastCount = getEventCount(context, key, date);
		int count = lastCount + 1;
		String enCount = Php2EncryptOperate.encryptStr(String.valueOf(count));
		if (count == 1) {
			insertEvent(context, date, key, enCount, 86400000L, 6, 9);
		} else {
			updateEvent(context, date, key, enCount);
		}
	}

	/**
	 * Counts every EventTable row through a COUNT(*) projection. Returns 0 when the cursor is null
	 * or empty or the query throws.
	 */
	static int countRecord(Context context) {
		int count = 0;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(
					Util.getUri(context, "EventTable"),
					new String[] { "COUNT(*) AS r_count" }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				count = cursor.getInt(0);
				if (Constants.sOpenLog) {
					LogUtil.v(TAG, "countRecord count:" + count);
				}
			}

		} catch (Exception e) {
			LogUtil.w(TAG, "countRecord exception:" + e.getMessage());

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return count;
	}

	/**
	 * Returns true whenever the delete call does not throw, even if no row had the key.
	 */
	static boolean deleteByKey(Context context, String key) {
		boolean succ = false;
		try {
			context.getContentResolver().delete(
					Util.getUri(context, "EventTable"), "key=?",
					new String[] { key });
			succ = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return succ;
	}

	/**
	 * Deletes the oldest rows (by date) of event types 3, 4 and 5, at most 3000. ORDER BY and
	 * limit sit inside the selection, so the provider must append the selection verbatim to its
	 * WHERE clause. Returns false when nothing matched. Deletion errors inside deleteByIds are
	 * swallowed, so they do not make this return false.
	 */
	static boolean deleteMoreData(Context context) {
		boolean succ = true;
		Cursor cursor = null;

		List<String> ids = new ArrayList<String>();
		try {
			cursor = context.getContentResolver().query(
							Util.getUri(context, "EventTable"),
							null,
							"eventType=? OR eventType=? OR eventType=? ORDER BY date ASC limit 0,3000",
							new String[] { String.valueOf(3),
									String.valueOf(4),
									String.valueOf(5) }, null);
			// Returning here still runs the finally block, which closes a non-null cursor.
			if (null == cursor || 0 == cursor.getCount()) {
				return false;
			}

			while (cursor.moveToNext()) {
				int id = cursor.getInt(cursor.getColumnIndex("ID"));
				ids.add(String.valueOf(id));

				// Deletes in batches of 500 IDs, so no single IN list grows past that. With 1,200
				// matching rows the loop deletes 500, then another 500, and the remaining 200 are
				// deleted after the loop.
				if (ids.size() > 0 && ids.size() % 500 == 0) {
					String in[] = ids.toArray(new String[ids.size()]);
					deleteByIds(context, in);
					ids.clear();
				}
			}

			if (!ids.isEmpty()) {
				String in[] = ids.toArray(new String[ids.size()]);
				deleteByIds(context, in);
				ids.clear();
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e(TAG, e.toString());
			succ = false;
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}

		return succ;
	}

	/**
	 * The selection and arguments come from the caller. Returns the provider's deleted-row count,
	 * or 0 if the call throws.
	 */
	static int deleteSend(Context context, String where, String[] args) {
		int row = 0;
		try {
			row = context.getContentResolver().delete(
					Util.getUri(context, "EventTable"), where, args);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return row;
	}

	/**
	 * Looks up the row for this exact key and date, decodes its value column with
	 * Php2EncryptOperate.deencryptByte and parses it with Util.parseInt. A missing row, a null
	 * cursor, any exception or a NumberFormatException leaves the result at 0, which addCount
	 * reads as no existing row.
	 */
	private static int getEventCount(Context context, String key, long date) {
		int count = 0;
		Cursor cursor = null;
		String enCount;
		try {
			cursor = context.getContentResolver().query(
					Util.getUri(context, "EventTable"),
					new String[] { "value" }, "key=? AND date=?",
					new String[] { key, String.valueOf(date) }, null);
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					enCount = cursor.getString(cursor
							.getColumnIndex("value"));
					String s = Php2EncryptOperate.deencryptByte(enCount);
					try {
						count = Util.parseInt(s);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return count;
	}

	/**
	 * Stores one EventTable row. eventNet is taken from Util.getNetwork at insert time rather than
	 * passed in. Exceptions are printed and swallowed, so callers cannot tell whether the row was
	 * written.
	 */
	static void insertEvent(Context context, long date, String key,
			String value, long sendTime, int type, int sendNet) {
		try {
			ContentValues values = new ContentValues();
			values.put("eventType", type);
			values.put("date", date);
			values.put("key", key);
			values.put("value", value);
			values.put("time", sendTime);
			values.put("net", sendNet);
			values.put("eventNet",
					Util.getNetwork(context));
			if (Constants.sOpenLog) {
				LogUtil.v(TAG, "insertEvent: type=" + type + ", date=" + date
						+ ", key=" + key + ", value=" + value + ", send_time="
						+ sendTime + ", should_send_time=" + sendTime
						+ ", send_net=" + sendNet + ", event_net="
						+ Util.getNetwork(context));
			}
			context.getContentResolver().insert(
					Util.getUri(context, "EventTable"), values);
			// A non-positive sendTime additionally inserts a row with call set to
			// call_send_immediately into FileDataTable. This step is skipped if the first insert
			// threw.
			if (sendTime <= 0) {
				ContentValues val = new ContentValues();
				val.put("call", "call_send_immediately");
				context.getContentResolver().insert(
						Util.getUri(context, "FileDataTable"), val);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a selection such as ID IN ( 7,9,12 ) by joining the strings directly, with no
	 * selection arguments, so the entries must be numeric IDs, as deleteMoreData supplies. Any
	 * exception is discarded without logging.
	 */
	private static void deleteByIds(Context context, String[] in) {
		// delete events
		try {
			StringBuilder where = new StringBuilder();
			where.append("ID").append(" IN ( ");
			for (int i = 0; i < in.length; i++) {
				if (i != 0) {
					where.append(",");
				}
				where.append(in[i]);
			}

			where.append(" )");
			context.getContentResolver().delete(
					Util.getUri(context, "EventTable"),
					where.toString(), null);
		} catch (Exception e) {

		}
	}

	/**
	 * Selects rows whose shoudSendTime is null or at most time and whose net is at least net,
	 * oldest date first and capped at 1024, with time and net placed in the SQL text. For time
	 * 1000 and net 2, a row with shoudSendTime 900 and net 3 is returned, but one with
	 * shoudSendTime 1500 is not. Returns null when nothing matches or anything throws, and
	 * otherwise a non-empty list.
	 */
	static List<Event> quryEventListForSending(Context context, long time,
			int net) {
		List<Event> list = null;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(
					Util.getUri(context, "EventTable"),
					null,
					"(shoudSendTime IS NULL"
							+ " OR shoudSendTime"
							+ "<=" + String.valueOf(time) + ") AND "
							+ "net>=" + net
							+ " ORDER BY date"
							+ " ASC limit 0,1024", null, null);
			int count = cursor == null ? 0 : cursor.getCount(); // 取出来长度
			if (Constants.sOpenLog) {
				LogUtil.v(TAG, "getEventListCur query: " + count);
			}

			// A null cursor also yields count 0, so the cursor is non-null past this point.
			if (count == 0) {
				return null;
			}

			list = new ArrayList<Event>();
			while (cursor.moveToNext()) {
				Event event = new Event();
				event.setId(cursor.getInt(cursor
						.getColumnIndex("ID")));
				event.setType(cursor.getInt(cursor
						.getColumnIndex("eventType")));
				event.setDate(cursor.getLong(cursor
						.getColumnIndex("date")));
				event.setKey(cursor.getString(cursor
						.getColumnIndex("key")));
				event.setValue(cursor.getString(cursor
						.getColumnIndex("value")));
				event.setTime(cursor.getLong(cursor
						.getColumnIndex("time")));
				event.setNet(cursor.getInt(cursor
						.getColumnIndex("net")));
				event.setEventNet(cursor.getInt(cursor
						.getColumnIndex("eventNet")));

				list.add(event);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * Returns the value column of the first FileDataTable row with this key. The result is null
	 * when the cursor is null or empty, and an empty string when the query throws or moveToFirst
	 * fails.
	 */
	public static String quryKeyConfigData(Context context, String key) {
		String res = null;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(
					Util.getUri(context, "FileDataTable"),
					new String[] { "value" },
					"key=?",
					new String[] { String.valueOf(key) }, null);
			if (null != cursor && 0 != cursor.getCount()) {
				if (cursor.moveToFirst()) {
					res = cursor.getString(0);
				} else {
					res = "";
				}
			} else {
				return res;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return res;
	}

	/**
	 * Writes the value over any rows with this key. A new key/value row is inserted only when the
	 * update reports that no rows changed.
	 */
	static void setFileData(Context context, String key, String value) {
		try {
			ContentValues values = new ContentValues();
			values.put("key", key);
			values.put("value", value);
			final Uri uri = Util.getUri(context, "FileDataTable");
			int r = context.getContentResolver().update(uri, // 先取出来，判断是否存在，不
																// 存在再去插入；
					values, "key=?",
					new String[] { key });
			if (Constants.sOpenLog) {
				LogUtil.v(TAG, "setFileData try to update:" + key + ", row = "
						+ r);
			}
			if (r <= 0) {
				context.getContentResolver().insert(uri, values); // 插入数据库；
				if (Constants.sOpenLog) {
					LogUtil.v(TAG, "setFileData try to insert value:" + value);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Overwrites only the value column of rows matching both key and date, the same pair that
	 * getEventCount reads.
	 */
	private static void updateEvent(Context context, long date, String key,
			String value) {
		try {
			ContentValues values = new ContentValues();
			values.put("value", value);
			context.getContentResolver().update(
					Util.getUri(context, "EventTable"), values,
					"key=? AND date=?",
					new String[] { key, String.valueOf(date) });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets sendState on the rows chosen by the caller's selection. Returns true only when at least
	 * one row changed, and false on zero rows or an exception.
	 */
	static boolean updateSendState(Context context, String where,
			String[] seleArgs, int sendState) {
		boolean succ = false;
		try {
			ContentValues values = new ContentValues();
			values.put("sendState", sendState);
			int rows = context.getContentResolver().update(
					Util.getUri(context, "EventTable"), values, where,
					seleArgs);
			if (Constants.sOpenLog) {
				LogUtil.i(TAG, "updateSendState rows " + rows);
			}
			if (rows > 0) {
				succ = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return succ;
	}

	/**
	 * Moves every row whose sendState is 1 back to 0 through updateSendState.
	 */
	static boolean updateSendToNone(Context context) {
		return updateSendState(context, "sendState=1", null, 0);
	}
}
