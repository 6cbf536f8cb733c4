/*
 * Caches voucher lists per catalog index in a separate record store, where each record holds the
 * key, the spChar separator and the list's text. The constructor reads every record into a
 * Hashtable that maps each key string to an inner holder of the record id and the parsed list.
 * Lookups then use only the table. Adding a list for a known key overwrites that key's record,
 * while a new key appends a record and keeps its id. clear deletes the store and drops the table.
 */
package com.alvatix.record;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStoreException;

public class FindVouchersRecord extends RMSRecord {

	private static FindVouchersRecord _FindVouchersRecord = null;

	private final String RMSName = "AlvatixFindVouchersRMS";
	/**
	 * Keys are catalogIndex.toString(), and values are the inner FindVouchers holders rather than
	 * the data class itself.
	 */
	private Hashtable hashtable = null;

	public FindVouchersRecord() {
		recordStoreName = RMSName;

		try {
			_open();

			int exsitCount = recordStore.getNumRecords();
			if (exsitCount > 0) {
				hashtable = new Hashtable();
				String string;
				int spIndex;
				// Reads ids 1 to exsitCount, treating record ids as contiguous in the order
				// _addRecord appended them.
				for (int i = 1; i <= exsitCount; i++) {
					// key store in first, value store in second.
					string = _getRecord(i);
					if (string != null) {
						// Splits at the first spChar: "3|abc" gives key "3" and value "abc", and
						// any later separators stay in the value. Records with no separator, such
						// as empty ones, are skipped.
						spIndex = string.indexOf(spChar);
						if (spIndex > -1) {
							String key = string.substring(0, spIndex);
							String valueString = string.substring(spIndex + 1);
							hashtable.put(key, new FindVouchers(i, valueString));
						}
					}
				}
			}
			_close();
		} catch (RecordStoreException e) {
			recordStore = null;
			e.printStackTrace();
		} catch (Exception e) {

		}
	}

	public static void init() {
		if (_FindVouchersRecord == null) {
			_FindVouchersRecord = new FindVouchersRecord();
		}
	}

	public static void clear() {
		if (_FindVouchersRecord == null) {
			_FindVouchersRecord = new FindVouchersRecord();
		}
		// The store is deleted first and the table dropped after. A later add then builds a new
		// table, and _addRecord's _open creates a new store.
		_FindVouchersRecord._clear();
		if (_FindVouchersRecord.hashtable != null) {
			Enumeration e = _FindVouchersRecord.hashtable.keys();
			while (e.hasMoreElements()) {
				_FindVouchersRecord.hashtable.remove(e.nextElement());
			}
			_FindVouchersRecord.hashtable = null;
		}
	}

	public static void close() {
		if (_FindVouchersRecord != null) {
			_FindVouchersRecord._close();
		}
	}

	public static int addFindVouchers(Integer catalogIndex, com.alvatix.data.FindVouchers findVouchers) {
		if (_FindVouchersRecord == null) {
			_FindVouchersRecord = new FindVouchersRecord();
		}
		return _FindVouchersRecord._addFindVouchers(catalogIndex, findVouchers);
	}

	public static com.alvatix.data.FindVouchers getFindVouchers(Integer catalogIndex) {
		if (_FindVouchersRecord == null) {
			_FindVouchersRecord = new FindVouchersRecord();
		}
		return _FindVouchersRecord._getFindVouchers(catalogIndex);
	}

	/**
	 * Returns the record id written, or -1 when either argument is null or the write fails.
	 */
	private int _addFindVouchers(Integer catalogIndex, com.alvatix.data.FindVouchers findVouchers) {
		if (catalogIndex != null && findVouchers != null) {
			if (hashtable == null) {
				hashtable = new Hashtable();
			}
			String key = catalogIndex.toString();
			boolean existed = hashtable.containsKey(key);
			if (existed) {
				FindVouchers existFindVouchers = (FindVouchers)hashtable.get(key);
				// The new holder keeps the old record id, so the write below replaces that record
				// instead of appending another.
				FindVouchers newFindVouchers = new FindVouchers(existFindVouchers.index, findVouchers);
				hashtable.put(key, newFindVouchers);
				return _setRecord(newFindVouchers.index, key + spChar + findVouchers);
			} else {
				int index = _addRecord(key + spChar + findVouchers);
				// Only a successful append (id above 0) enters the table, so a failed write leaves
				// no entry with a bad id.
				if (index > 0) {
					hashtable.put(key, new FindVouchers(index, findVouchers));
				}
				return index;
			}
		} else {
			return -1;
		}
	}

	/**
	 * Returns null for a null index, a missing table or an unknown key. The store itself is never
	 * read here.
	 */
	private com.alvatix.data.FindVouchers _getFindVouchers(Integer catalogIndex) {
		String key = catalogIndex == null ? null : catalogIndex.toString();
		if (catalogIndex != null && hashtable != null && hashtable.containsKey(key)) {
			Object found = hashtable.get(key);
			if (found == null || !(found instanceof FindVouchers)) {
				return null;
			}
			return ((FindVouchers)found).findVouchers;
		} else {
			return null;
		}
	}

	/**
	 * Shares its simple name with the data class it wraps, so that class is written with its full
	 * package name throughout this file. index is the record id that holds the entry.
	 */
	private class FindVouchers {
		public int index = -1;
		public com.alvatix.data.FindVouchers findVouchers = null;

		public FindVouchers(int index, String jsonString) {
			this.index = index;
			this.findVouchers = com.alvatix.data.FindVouchers.create(jsonString);
		}

		public FindVouchers(int index, com.alvatix.data.FindVouchers findVouchers) {
			this.index = index;
			this.findVouchers = findVouchers;
		}
	}
}
