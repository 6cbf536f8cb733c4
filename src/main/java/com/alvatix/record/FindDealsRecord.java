/*
 * Caches one DealList per catalog index in a record store and mirrors it in memory. Each record is
 * the index in decimal, spChar, then the list's string form. The constructor reloads all records
 * into a hashtable keyed by that decimal string, and reads go only to the table. Saving a catalog
 * that is already present rewrites its record in place; otherwise a new record is appended, and
 * nothing caps the count.
 */
package com.alvatix.record;

import com.alvatix.data.DealList;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStoreException;

public class FindDealsRecord extends RMSRecord
{
	/**
	 * The shared instance, built by init or lazily by any static call.
	 */
	private static FindDealsRecord _FindDealsRecord = null;

	/**
	 * RMS记录
	 */
	private final String RMSName = "AlvatixFindDealsRMS";

	/**
	 * 团购存储成功得到的索引信息
	 */
	private Hashtable hashtable = null;

	/**
	 * 构造函数
	 */
	public FindDealsRecord()
	{
		super();

		recordStoreName = RMSName;

		// A store error leaves recordStore null. Any other exception, such as a parse failure,
		// ends the scan quietly and keeps the entries loaded so far.
		try
		{
			_open();

			//把历史记录加入Hash表
			int exsitCount = recordStore.getNumRecords();

			if (exsitCount > 0)
			{
				hashtable = new Hashtable();
				String string;
				// Record ids are assumed to run from 1 to the record count. Each id is kept so a
				// later save of the same catalog can overwrite it.
				for (int i = 1; i <= exsitCount; i++)
				{
					string = _getRecord(i);

					if (string != null)
					{
						String catalogIndexString = null;
						String findDealsJsonString = null;
						
						// Only the first spChar splits key from body, and records without one are
						// skipped.
						int spIndex = string.indexOf(spChar);
						if (spIndex > -1)
						{
							catalogIndexString = string.substring(0,spIndex);
							findDealsJsonString = string.substring(spIndex + 1);
							
							hashtable.put(catalogIndexString,new FindDeals(i,findDealsJsonString));
						}
					}
				}
			}

			_close();
		}
		catch (RecordStoreException e)
		{
			recordStore = null;
			e.printStackTrace();
		}
		catch (Exception e)
		{
			// do nothing
		}
	}

	/**
	 * 初始化,读取历史记录
	 */
	public static void init()
	{
		if (_FindDealsRecord == null)
		{
			_FindDealsRecord = new FindDealsRecord();
		}
	}

	/**
	 * 清除历史记录
	 */
	public static void clear()
	{
		if (_FindDealsRecord == null)
		{
			_FindDealsRecord = new FindDealsRecord();
		}
		// Wipes the stored records first, then drops the table, so getFindDeals returns null until
		// something is saved again.
		_FindDealsRecord._clear();
		if (_FindDealsRecord.hashtable != null)
		{
			Enumeration e = _FindDealsRecord.hashtable.keys();
			while (e.hasMoreElements())
			{
				_FindDealsRecord.hashtable.remove(e.nextElement());
			}
			_FindDealsRecord.hashtable = null;
		}
	}

	/**
	 * 关闭存储
	 */
	public static void close()
	{
		if(_FindDealsRecord != null)
		{
			_FindDealsRecord._close();
		}
	}

	public static int addFindDeals(int catalogIndex,DealList findDeals)
	{
		if (_FindDealsRecord == null)
		{
			_FindDealsRecord = new FindDealsRecord();
		}

		return _FindDealsRecord._addFindDeals(catalogIndex,findDeals);
	}
	public static DealList getFindDeals(int catalogIndex)
	{
		if (_FindDealsRecord == null)
		{
			_FindDealsRecord = new FindDealsRecord();
		}

		return _FindDealsRecord._getFindDeals(catalogIndex);
	}
	private int _addFindDeals(int catalogIndex,DealList findDeals)
	{
		if (findDeals == null)
		{
			return -1;
		}
		
		if (hashtable == null)
		{
			hashtable = new Hashtable();
		}
		 
		// For example, catalog 3 becomes the key "3", and its record text is "3", spChar, and the
		// list's string form.
		String catalogIndexString = String.valueOf(catalogIndex);
		
		boolean existed = hashtable.containsKey(catalogIndexString);
		// An existing catalog reuses its record id and returns _setRecord's result.
		if (existed)
		{
			FindDeals existFindDeals = (FindDeals) hashtable.get(catalogIndexString);
			FindDeals newFindDeals = new FindDeals(existFindDeals.index,findDeals);
			
			hashtable.put(catalogIndexString,newFindDeals);
			
			return _setRecord(newFindDeals.index,catalogIndexString + spChar + findDeals);
		}
		
		int index = _addRecord(catalogIndexString + spChar + findDeals);
		
		// Only a positive record id is cached; otherwise the failing value is returned and the
		// table is left untouched.
		if (index > 0)
		{
			hashtable.put(catalogIndexString,new FindDeals(index,findDeals));
		}
		
		return index;
	}
	private DealList _getFindDeals(int catalogIndex)
	{
		// Returns null when nothing is cached for that catalog, including when the store was empty
		// at start-up and nothing has been saved since.
		if (hashtable != null && hashtable.containsKey(String.valueOf(catalogIndex)))
		{
			Object o = hashtable.get(String.valueOf(catalogIndex));
			if (o != null && o instanceof FindDeals)
			{
				return ((FindDeals) o).findDeals;
			}
			else
			{
				return null;
			}
		}
		else
		{
			return null;
		}
	}

	/**
	 * 团购索引类
	 * 
	 */
	private class FindDeals
	{
		public int index = -1;
		public DealList findDeals = null;

		public FindDeals(int index,String findDealsJsonString)
		{
			this.index = index;
			
			findDeals = DealList.create(findDealsJsonString);
		}

		public FindDeals(int index,DealList findDeals)
		{
			this.index = index;
			this.findDeals = findDeals;
		}
	}
}
