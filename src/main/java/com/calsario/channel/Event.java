/*
 * Holds one EventTable row as plain fields, filled through setters by
 * ChannelSQL.quryEventListForSending from the matching columns.
 */
package com.calsario.channel;

class Event {

	private int mId;
	private int mType;
	private long mDate;
	private String mKey;
	private String mValue;
	private long mTime;
	private int mNet;
	private int mEventNet;

	/**
	 * Adds the String lengths (UTF-16 chars) of key and value, counting a null as 0. For example,
	 * key "ab" with value "xyz" gives 5.
	 */
	public int countBytes() {
		int count = 0;
		if (mKey != null) {
			count += mKey.length();
		}
		if (mValue != null) {
			count += mValue.length();
		}

		return count;
	}

	public long getDate() {
		return mDate;
	}

	public int getEventNet() {
		return mEventNet;
	}

	public int getId() {
		return mId;
	}

	public String getKey() {
		return mKey;
	}

	public int getNet() {
		return mNet;
	}

	public long getTime() {
		return mTime;
	}

	public int getType() {
		return mType;
	}

	public String getValue() {
		return mValue;
	}

	public void setDate(long date) {
		mDate = date;
	}

	public void setEventNet(int eventNet) {
		mEventNet = eventNet;
	}

	public void setId(int id) {
		mId = id;
	}

	public void setKey(String key) {
		mKey = key;
	}

	public void setNet(int net) {
		mNet = net;
	}

	public void setTime(long time) {
		mTime = time;
	}

	public void setType(int type) {
		mType = type;
	}

	public void setValue(String value) {
		mValue = value;
	}
}
