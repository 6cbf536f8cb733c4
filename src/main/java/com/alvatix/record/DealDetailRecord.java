/*
 * Caches deal, lottery-deal and voucher details both in a record store and in memory. Each record
 * is a key, the separator spChar, and the object's string form; the key is the type code,
 * spCatalog and the id. The constructor reads every record into a hashtable that maps each key to
 * its store index and parsed object, so lookups read only the table. Adds write to both,
 * overwriting the existing record when the key is already present. Once the store holds 30
 * records, the next add wipes it first.
 */
package com.alvatix.record;

import com.alvatix.data.Deal;
import com.alvatix.data.LotteryDeal;
import com.alvatix.data.Voucher;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStoreException;

public class DealDetailRecord extends RMSRecord
{
	/**
	 * The shared instance, created by init or lazily by the first static call that needs it.
	 */
	private static DealDetailRecord _DealDetailRecord = null;

	/**
	 * RMS记录
	 */
	private final String RMSName = "AlvatixDealDetailRMS";
	
	/**
	 * These codes are the numeric prefix of each key. On reload, the prefix selects which create
	 * method parses the stored text.
	 */
	private final int TYPE_LOTTERY_DEAL = 0;	//团购抽奖
	private final int TYPE_DEAL = 1;			//团购
	private final int TYPE_VOUCHER = 2;		//优惠券

	/**
	 * 团购存储成功得到的索引信息
	 */
	private Hashtable hashtable = null;

	/**
	 * 构造函数
	 */
	public DealDetailRecord()
	{
		super();

		recordStoreName = RMSName;

		// A store error leaves recordStore null. Any other exception, such as a non-numeric type
		// prefix, ends the scan quietly and keeps only the entries read before it.
		try
		{
			_open();

			//把历史记录加入Hash表
			int exsitCount = recordStore.getNumRecords();

			if (exsitCount > 0)
			{
				hashtable = new Hashtable();
				String string;
				// Record ids are taken to run from 1 to the record count. Each id is kept as the
				// entry's index so later adds can overwrite it.
				for (int i = 1; i <= exsitCount; i++)
				{
					string = _getRecord(i);

					if (string != null)
					{
						String key = null;
						String jsonString = null;
						
						// Only the first spChar splits key from body, so the stored text may
						// itself contain the separator. Records without one are skipped.
						int spIndex = string.indexOf(spChar);
						if (spIndex > -1)
						{
							key = string.substring(0,spIndex);
							jsonString = string.substring(spIndex + 1);
							
							int spCatalogIndex = key.indexOf(spCatalog);
							if(spCatalogIndex > -1)
							{
								String typeString = key.substring(0,spCatalogIndex);
								
								// The type is the key text before spCatalog. For example, a key of
								// 2, spCatalog, 15 reloads as a Voucher cached under that same
								// key.
								hashtable.put(key,new DealDetail(i,Integer.parseInt(typeString),jsonString));
							}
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
		if (_DealDetailRecord == null)
		{
			_DealDetailRecord = new DealDetailRecord();
		}
	}

	/**
	 * 清除历史记录
	 */
	public static void clear()
	{
		if (_DealDetailRecord == null)
		{
			_DealDetailRecord = new DealDetailRecord();
		}
		// Empties the store, then drops the table, so lookups return null until new details are
		// added.
		_DealDetailRecord._clear();
		if (_DealDetailRecord.hashtable != null)
		{
			Enumeration e = _DealDetailRecord.hashtable.keys();
			while (e.hasMoreElements())
			{
				_DealDetailRecord.hashtable.remove(e.nextElement());
			}
			_DealDetailRecord.hashtable = null;
		}
	}

	/**
	 * 关闭存储
	 */
	public static void close()
	{
		if(_DealDetailRecord != null)
		{
			_DealDetailRecord._close();
		}
	}

	/**
	 * 保存团购、团购抽奖或优惠券详情
	 * 
	 * @param id
	 * @param dealDetail
	 */
	public static int addDealDetail(Long id,Object dealDetail)
	{
		if (_DealDetailRecord == null)
		{
			_DealDetailRecord = new DealDetailRecord();
		}

		return _DealDetailRecord._addDealDetail(id,dealDetail);
	}
	
	/**
	 * 查询团购详情
	 * 
	 * @param dealId
	 */
	public static Deal getDealDetail(Long dealId)
	{
		if (_DealDetailRecord == null)
		{
			_DealDetailRecord = new DealDetailRecord();
		}

		return _DealDetailRecord._getDealDetail(dealId);
	}
	
	/**
	 * 查询团购抽奖详情
	 * 
	 * @param dealId
	 */
	public static LotteryDeal getLotteryDealDetail(Long dealId)
	{
		if (_DealDetailRecord == null)
		{
			_DealDetailRecord = new DealDetailRecord();
		}

		return _DealDetailRecord._getLotteryDealDetail(dealId);
	}
	
	/**
	 * 查询优惠券详情
	 * 
	 * @param voucherId
	 */
	public static Voucher getVoucherDetail(Long voucherId)
	{
		if (_DealDetailRecord == null)
		{
			_DealDetailRecord = new DealDetailRecord();
		}

		return _DealDetailRecord._getVoucherDetail(voucherId);
	}
	
	private int _addDealDetail(Long id,Object dealDetail)
	{
		// This runs before the null and type checks, so even a rejected add can trigger the
		// 30-record wipe.
		_deleteOld();
		
		if(dealDetail != null && id != null && (dealDetail instanceof Deal || dealDetail instanceof LotteryDeal || dealDetail instanceof Voucher))
		{
			if (hashtable == null)
			{
				hashtable = new Hashtable();
			}
			 
			int type = -1;
			// LotteryDeal is tested before Deal, so an object that is an instance of both is filed
			// under the lottery code.
			if(dealDetail instanceof LotteryDeal)
			{
				type = TYPE_LOTTERY_DEAL;
			}
			else if(dealDetail instanceof Deal)
			{
				type = TYPE_DEAL;
			}
			else
			{
				type = TYPE_VOUCHER;
			}
			
			// For example, a Voucher with id 15 gets the key 2, spCatalog, 15; its record is that
			// key, spChar, and the voucher's string form.
			String key = type + spCatalog + id;
			
			boolean existed = hashtable.containsKey(key);
			// If the same type and id are already cached, the record is rewritten in place and
			// _setRecord's result is returned instead of a new index.
			if (existed)
			{
				//已存在，覆盖原记录
				DealDetail exsitDealDetail = (DealDetail) hashtable.get(key);
				DealDetail newDealDetail = new DealDetail(exsitDealDetail.index,dealDetail);

				hashtable.put(key,newDealDetail);
				
				return _setRecord(newDealDetail.index,key + spChar + dealDetail);
			}

			// A new record id is cached only when it is positive; otherwise the table is unchanged
			// and the failing value is returned.
			int index = _addRecord(key + spChar + dealDetail);

			if (index > 0)
			{
				hashtable.put(key,new DealDetail(index,dealDetail));
			}

			return index;
		}

		return -1;
	}
	private Deal _getDealDetail(Long dealId)
	{
		// The key uses the deal type code, so an id saved as a lottery deal or a voucher is not
		// found here.
		String key = TYPE_DEAL + spCatalog + dealId;
		
		if (dealId != null && hashtable != null && hashtable.containsKey(key))
		{
			Object o = hashtable.get(key);
			if (o != null && o instanceof DealDetail)
			{
				return (Deal) ((DealDetail) o).dealDetail;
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
	private LotteryDeal _getLotteryDealDetail(Long dealId)
	{
		String key = TYPE_LOTTERY_DEAL + spCatalog + dealId;
		
		if (dealId != null && hashtable != null && hashtable.containsKey(key))
		{
			Object o = hashtable.get(key);
			if (o != null && o instanceof DealDetail)
			{
				return (LotteryDeal) ((DealDetail) o).dealDetail;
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
	private Voucher _getVoucherDetail(Long voucherId)
	{
		String key = TYPE_VOUCHER + spCatalog + voucherId;
		
		if (voucherId != null && hashtable != null && hashtable.containsKey(key))
		{
			Object o = hashtable.get(key);
			if (o != null && o instanceof DealDetail)
			{
				return (Voucher) ((DealDetail) o).dealDetail;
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
	 * 当记录个数达到30时，清空所有记录
	 */
	private void _deleteOld()
	{
		try
		{
			_open();

			int exsitCount = recordStore.getNumRecords();

			_close();

			// With 29 records, an add appends the 30th. The next add sees 30, clears the store and
			// the table, and then writes its record as the only one.
			if (exsitCount >= 30)
			{
				// 清空
				_clear();

				if (hashtable != null)
				{
					Enumeration e = hashtable.keys();
					while (e.hasMoreElements())
					{
						hashtable.remove(e.nextElement());
					}
					hashtable = null;
				}
			}
		}
		catch (RecordStoreException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 团购索引类
	 * 
	 */
	private class DealDetail
	{
		public int index = -1;
		public Object dealDetail = null;

		/**
		 * Rebuilds the object from stored text. A type outside the three codes leaves dealDetail
		 * null, which the getters then return.
		 */
		public DealDetail(int index,int type,String jsonString)
		{
			this.index = index;
			
			switch(type)
			{
			case TYPE_LOTTERY_DEAL:
				dealDetail = LotteryDeal.create(jsonString);
				break;
			case TYPE_DEAL:
				dealDetail = Deal.create(jsonString);
				break;
			case TYPE_VOUCHER:
				dealDetail = Voucher.create(jsonString);
				break;
			}
		}

		public DealDetail(int index,Object dealDetail)
		{
			this.index = index;
			this.dealDetail = dealDetail;
		}
	}
}
