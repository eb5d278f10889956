/*
 * Tracks, for each client id, the newest publish date seen, held in an int-to-long table. It
 * parses from and prints to a text form of comma-separated "clientHex:dateHex" records. The merge,
 * delta and markSeen methods all keep the larger date per client.
 */
package com.brarivia.honeydew.web;

import com.brarivia.util.MyStringBuilder;

import java.util.Vector;

import net.rim.device.api.util.IntEnumeration;
import net.rim.device.api.util.IntLongHashtable;

public class DatabaseCatalog {

	
	private IntLongHashtable catalog = new IntLongHashtable();
	
	public DatabaseCatalog() {
		this(null);
	}
	
	public DatabaseCatalog(String input) {
		if (input == null) {
			
		} else {
			String[] parts = splitOnChar(input, RECORD_SEP);
			for(int i=0; i<parts.length; i++) {
				String part = parts[i];
				int idx = part.indexOf(FIELD_SEP);
				// Skips records with an empty id or a date shorter than two digits: "1a:ff" has
				// idx 2 < 3 and becomes client 26, date 255, while "1a:f" has idx 2 >= 2 and is
				// dropped.
				if (idx <= 0 || idx >= (part.length() - 2)) continue;
				try {
					int clientId = Integer.parseInt(part.substring(0, idx), 16);
					long pubDate = Long.parseLong(part.substring(idx+1), 16);
					catalog.put(clientId, pubDate);
				} catch(Exception e) {
					// ignore it and move on to next part
				}
			}
		}
	}
	
	/**
	 * True only when the client is known and its stored date is at least pubDate.
	 */
	public boolean hasSeen(int clientId, long pubDate) {
		return catalog.containsKey(clientId) && catalog.get(clientId) >= pubDate;
	}
	
	/**
	 * Stores the date only if it is newer than what is held, so a client's date never moves
	 * backward.
	 */
	public void markSeen(int clientId, long pubDate) {
		if (hasSeen(clientId, pubDate)) return;
		catalog.put(clientId, pubDate);
	}
	
	public void merge(DatabaseCatalog dbCat) {
		if (dbCat == null) return; // nothing to do
		IntEnumeration iter = dbCat.catalog.keys();
		while (iter.hasMoreElements()) {
			int clientId = iter.nextElement();
			long pubDate = dbCat.catalog.get(clientId);
			markSeen(clientId, pubDate);
		}
	}
	
	/**
	 * Emits lowercase hex records in the table's key order, which the string constructor reads
	 * back.
	 */
	public String toString() {
		MyStringBuilder builder = new MyStringBuilder();
		IntEnumeration iter = catalog.keys();
		int count = 0;
		while (iter.hasMoreElements()) {
			if (count > 0) builder.append(RECORD_SEP);
			int clientId = iter.nextElement();
			builder.append(clientToString(clientId));
			builder.append(FIELD_SEP);
			builder.append(pubDateToString(catalog.get(clientId)));
			count++;
		}
		return builder.toString();
	}

	private static String pubDateToString(long pubDate) {
		return Long.toString(pubDate, 16).toLowerCase();
	}

	private static String clientToString(int clientId) {
		return Integer.toString(clientId, 16).toLowerCase();
	}
	/**
	 * Consecutive separators produce no empty parts; every part but the last is trimmed.
	 */
	public static String[] splitOnChar(String input, char splitChar) {
		if (input == null) {
			return new String[0];
		}
		Vector v = new Vector();
		MyStringBuilder buf = new MyStringBuilder();
		int length = input.length();
		boolean haveData = false;
		for (int i = 0; i < length; i++) {
			char c = input.charAt(i);
			if (c == splitChar) {
				if (haveData) {
					v.addElement(buf.toString().trim());
					buf.setLength(0);
					haveData = false;
				}
			} else {
				buf.append(c);
				haveData = true;
			}
		}
		if (haveData) {
			v.addElement(buf.toString());
		}
		String[] result = new String[v.size()];
		for(int i=v.size()-1; i>=0; i--) {
			result[i] = (String)v.elementAt(i);
		}
		return result;
	}
	
	public static final char FIELD_SEP = ':';
	public static final char RECORD_SEP = ',';

	public DatabaseCatalog clone() {
		DatabaseCatalog dc = new DatabaseCatalog();
		IntEnumeration keys = catalog.keys();
		while (keys.hasMoreElements()) {
			int key = keys.nextElement();
			dc.markSeen(key, catalog.get(key));
		}
		return dc;
	}

	/**
	 * Keeps the entries whose date oldDb has not seen, either an unknown client or a newer date;
	 * with a null oldDb it returns a full copy.
	 */
	public DatabaseCatalog getDelta(DatabaseCatalog oldDb) {
		if (oldDb == null) return clone();
		DatabaseCatalog delta = new DatabaseCatalog();
		IntEnumeration iter = catalog.keys();
		while (iter.hasMoreElements()) {
			int deviceId = iter.nextElement();
			long pubDate = catalog.get(deviceId);
			if (!oldDb.hasSeen(deviceId, pubDate)) {
				delta.markSeen(deviceId, pubDate);
			}
		}
		return delta;
	}

	/**
	 * Returns the largest date held, or -1 when the catalog is empty.
	 */
	public long getOldestPubDate() {
		long oldest = -1;
		IntEnumeration iter = catalog.keys();
		while (iter.hasMoreElements()) {
			int deviceId = iter.nextElement();
			long pubDate = catalog.get(deviceId);
			if (pubDate > oldest) {
				oldest = pubDate;
			}
		}
		return oldest;
	}

	public boolean hasDevice(int deviceId) {
		return catalog.containsKey(deviceId);
	}

	public int size() {
		return catalog.size();
	}

}
