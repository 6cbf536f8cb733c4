/*
 * Base for the app's record stores: a subclass sets recordStoreName, and these helpers add,
 * overwrite and read records as text converted by Methods, and open, close or delete the store.
 */
package com.alvatix.record;

import com.alvatix.utils.Methods;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class RMSRecord {

	protected RecordStore recordStore = null;

	protected static String spChar = "|";
	protected static String spCatalog = "-";
	protected String recordStoreName = null;

	/**
	 * Returns the new record's id, taken as the record count after the add, or -1 if the store
	 * could not be opened or the add failed. A null record is stored as an empty one.
	 */
	protected int _addRecord(Object record) {
		int index = -1;

		try {
			_open();

			if (recordStore != null) {
				if (record == null) {
					record = "";
				}
				byte[] data = Methods.string2Byte(record.toString());
				recordStore.addRecord(data, 0, data.length);
				index = recordStore.getNumRecords();
				_close();
			}
		} catch (RecordStoreException ex) {
			_close();
			return -1;
		}

		return index;
	}

	/**
	 * Opens and closes the store around the write, so it works after a constructor has closed it.
	 * Returns id on success and -1 on failure.
	 */
	protected int _setRecord(int id, Object record) {
		try {
			_open();

			if (recordStore != null) {
				if (record == null) {
					record = "";
				}
				byte[] data = Methods.string2Byte(record.toString());
				recordStore.setRecord(id, data, 0, data.length);
				_close();
			} else {
				return -1;
			}
		} catch (RecordStoreException ex) {
			_close();
			return -1;
		}
		return id;
	}

	/**
	 * Does not open the store, so callers must already hold it open. Returns null when there is no
	 * store, no records, a null record, or a failed read such as a bad id.
	 */
	protected String _getRecord(int id) {
		String record = null;

		try {
			if ((recordStore == null) || (recordStore.getNumRecords() <= 0)) {
				return record;
			}
			byte[] data = recordStore.getRecord(id);
			if (data == null) {
				return record;
			}
			record = Methods.byte2String(data);
		} catch (RecordStoreException ex) {
			return null;
		}
		return record;
	}

	protected void _open() {
		try {
			// Passing true creates the store if it is missing. On failure, recordStore keeps its
			// previous value.
			this.recordStore = RecordStore.openRecordStore(recordStoreName, true);
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}

	protected void _clear() {
		try {
			if (this.recordStore != null) {
				// A store that a failed load left open cannot be deleted, so it is closed first.
				_close();
				RecordStore.deleteRecordStore(recordStoreName);
			}
		} catch (RecordStoreException e) {
		}
	}

	protected void _close() {
		try {
			if (this.recordStore != null)
				this.recordStore.closeRecordStore();
		} catch (RecordStoreException e) {
		}
	}
}
