/*
 * Keeps the app's client-side session state: per-catalog deal and voucher lists, the logged-in
 * user, the city, and per-user lists of coupons, deliveries, lotteries, accounts and gift cards,
 * most of them mirrored in record stores. init must run after construction and before the login
 * methods or cached reads: it opens the stores, loads cached lists without marking them refreshed,
 * and creates the login downloader. Changing the city or the user first resets the in-memory lists
 * and then notifies registered listeners. A finished login download goes through setUserInfo
 * before login listeners hear of it. The set methods replace a list and persist most indices,
 * while the add methods merge further pages in memory only.
 */
package com.alvatix.clientinfo;

import com.alvatix.connect.DataDownload;
import com.alvatix.connect.ImageCache;
import com.alvatix.data.AccountAll;
import com.alvatix.data.City;
import com.alvatix.data.Deal;
import com.alvatix.data.DealList;
import com.alvatix.data.FindCitys;
import com.alvatix.data.FindMyAlvatixInfo;
import com.alvatix.data.FindVouchers;
import com.alvatix.data.GetAddresses;
import com.alvatix.data.GetVersion;
import com.alvatix.data.GiftCards;
import com.alvatix.data.Login;
import com.alvatix.data.LotteryDeal;
import com.alvatix.data.Voucher;
import com.alvatix.listener.CityChangedListener;
import com.alvatix.listener.DataDownloadListener;
import com.alvatix.listener.LogStatusListener;
import com.alvatix.listener.UserInfoChangedListener;
import com.alvatix.record.DealDetailRecord;
import com.alvatix.record.FindDealsRecord;
import com.alvatix.record.FindVouchersRecord;
import com.alvatix.record.AlvatixRecord;
import com.alvatix.utils.Methods;
import com.alvatix.utils.PhoneFunction;

import java.util.Vector;

public class ClientInfo {
	/**
	 * Milliseconds to add to the device clock to approximate server time, computed as server now
	 * minus device now. For example, server 1,000,500 and device 1,000,000 give 500. It stays 0
	 * until a saved list for the all catalog carries a positive now.
	 */
	public static long timeRelativeError = 0;
	
	public static final String[] invoiceTypeStrings = {
		"会务费",
		"会议费",
		"旅游费",
		"差旅费",
		"服务费",
		"机票款",
		"住宿费"
	};
	
	public static final String[] deliveryTypeStrings = {
		"只工作日送货(双休日、假日不用送) (注：写字楼/商用地址客户请选择)",
		"只双休日、假日送货(工作日不用送)",
		"工作日、双休日与假日均可送货"
	};
	
	/** Deal的各个类别共有多少种 */
	public static final String[] TodayDeals_CatalogNames = {"全部","美食","娱乐","生活","网购","旅游","其他"};
	/**
	 * Sizes every per-catalog deal array below, so each index constant must lie between 0 and this
	 * length minus one.
	 */
	public static final int TodayDeals_CatalogCount = TodayDeals_CatalogNames.length;
	
	/**
	 * Each index is the position of its name in TodayDeals_CatalogNames and the slot in the
	 * per-catalog arrays. Catalog 0 is the only one whose saved lists correct timeRelativeError.
	 */
	public static final int TodayDeals_AllIndex = 0;
	public static final int TodayDeals_MeishiIndex = 1;
	public static final int TodayDeals_YuleIndex = 2;
	public static final int TodayDeals_ShenghuoIndex = 3;
	public static final int TodayDeals_GouwuIndex = 4;
	public static final int TodayDeals_LvyouIndex = 5;
	public static final int TodayDeals_QitaIndex = 6;
	
	/** 最多记载100个Deal */
	private final int Max_TodayDeals_Count = 100;
	/**
	 * For each catalog, the sequence of deal ids as Long values; it sets the count and the ids
	 * that getDealIds hands out.
	 */
	private Vector[] catalogOrders = null;
	/**
	 * For each catalog, the deal objects. addTodayDeals grows only this one, so the count taken
	 * from catalogOrders does not change.
	 */
	private Vector[] catalogDeals = null;
	/**
	 * True once a list for that catalog was set with needSave, so it came in this session rather
	 * than from the cache; a city change resets it.
	 */
	private boolean[] hadRefreshedTodayDeals = null;
	
	
	
	public static final String[] Vouchers_CatalogNames = {"热门","最新"};
	public static final int Vouchers_CatalogCount = Vouchers_CatalogNames.length;
	
	public static final int Vouchers_HotIndex = 0;
	public static final int Vouchers_AllIndex = 1;
	
	/**
	 * Voucher lists set with needSave or merged by addVouchers. A null slot makes
	 * needRefreshVouchers return true.
	 */
	private FindVouchers[] vouchers = null;
	/**
	 * Voucher lists restored from the cache without saving. getVouchers and getVouchersCount fall
	 * back to them only while the matching vouchers slot is null.
	 */
	private FindVouchers[] tempVouchers = null;
	
	/** 最多记载60个Voucher */
	private final int Max_Voucher_Count = 60;
	
	
	
	public static final int Coupon_NewBuy_Index = 0;
	public static final int Coupon_NearlyExpired_Index = 1;
	public static final int Coupon_Expired_Index = 2;
	public static final int Coupon_Used_Index = 3;
	/**
	 * Its length sizes couponInfos, and resetUserInfomations walks every slot of that array.
	 */
	public static final int Coupon_All_Index[] = {Coupon_NewBuy_Index, Coupon_NearlyExpired_Index, 
		Coupon_Expired_Index, Coupon_Used_Index};
	public static final String Coupon_AllCatalogNames[] = {"新购买", "快到期", "已过期", "已使用"};
	
	public static final int Lottery_Unend_Index = 0;
	public static final int Lottery_Ended_Index = 1;
	public static final int Lottery_All_Index[] = {Lottery_Unend_Index, Lottery_Ended_Index};
	public static final String Lottery_AllCatalogNames[] = {"未结束", "已结束"};
	
	public static final int Delivery_Unpost_Index = 0;
	public static final int Delivery_Posted_Index = 1;
	public static final int Delivery_All_Index[] = {Delivery_Unpost_Index, Delivery_Posted_Index};
	public static final String Delivery_AllCatalogNames[] = {"未发货", "已发货"};
	
	public static final int Giftcard_Unused_Index = 0;
	public static final int Giftcard_Used_Index = 1;
	public static final int Giftcard_Expired_Index = 2;
	public static final int Giftcard_All_Index[] = {Giftcard_Unused_Index, Giftcard_Used_Index, Giftcard_Expired_Index};
	public static final String Giftcard_AllCatalogNames[] = {"未使用", "已使用", "已过期"};
	
	/**
	 * Created in init and shared by startLogin, cancelLogin and isLoging, so these need init to
	 * have run first.
	 */
	private DataDownload loginDataDownload = null;
	/**
	 * Set only by init when auto login is on, or by setUserInfo.
	 */
	private UserInfo userInfo = null;
	
	/** 登录过程中的监听 */
	private Vector logStatusListeners = null;
	
	/** 城市变化的监听 */
	private Vector cityChangedListeners = null;
	
	/** 登录用户信息变化的监听 */
	private Vector userInfoChangedListeners = null;
	
	/** 我的团购券的信息 */
	private FindMyAlvatixInfo[] couponInfos = null;
	
	/** 我的发货记录的信息 */
	private FindMyAlvatixInfo[] postOrderInfos = null;
	
	/** 抽奖信息 */
	private FindMyAlvatixInfo[] lotteryInfos = null;
	
	private AccountAll accountAll = null;
	
	private GiftCards[] allGiftCards = null;
	
	/**
	 * Allocates each per-catalog array at the size of its index set; every slot stays null until
	 * init loads the caches.
	 */
	public ClientInfo () {
		catalogOrders = new Vector[TodayDeals_CatalogCount];
		catalogDeals = new Vector[TodayDeals_CatalogCount];
		hadRefreshedTodayDeals = new boolean[TodayDeals_CatalogCount];
		vouchers = new FindVouchers[Vouchers_CatalogCount];
		tempVouchers = new FindVouchers[Vouchers_CatalogCount];
		couponInfos = new FindMyAlvatixInfo[Coupon_All_Index.length];
		postOrderInfos = new FindMyAlvatixInfo[Delivery_All_Index.length];
		lotteryInfos = new FindMyAlvatixInfo[Lottery_All_Index.length];
		
		allGiftCards = new GiftCards[Giftcard_All_Index.length];
	}
	
	/**
	 * Opens the record stores before reading from them, then fills memory from what they hold.
	 * Cached deal and voucher lists are loaded with needSave false. They therefore do not count as
	 * refreshed and do not reach the main voucher slot, so needRefreshVouchers still reports true.
	 */
	public void init () {
		AlvatixRecord.init();
		FindDealsRecord.init();
		FindVouchersRecord.init();
		DealDetailRecord.init();
		
		for (int i = 0; i < TodayDeals_CatalogCount; i ++) {
			hadRefreshedTodayDeals[i] = false;
			DealList	findDeals	= FindDealsRecord.getFindDeals(i);
			setTodayDeals(i, findDeals, false);
		}
		for (int i = 0; i < Vouchers_CatalogCount; i ++) {
			FindVouchers findVouchers = FindVouchersRecord.getFindVouchers(new Integer(i));
			setVouchers(i, findVouchers, false);
		}
		
		loginDataDownload = new DataDownload();
		loginDataDownload.addDownloadListener(loginDownloadListener);
		
		// No slot is loaded for Coupon_Expired_Index, which matches setCouponInfo not persisting
		// that index.
		couponInfos[Coupon_NewBuy_Index] = AlvatixRecord.getInfo(AlvatixRecord.ID_COUPON_NEW_BUY);
		couponInfos[Coupon_NearlyExpired_Index] = AlvatixRecord.getInfo(AlvatixRecord.ID_COUPON_NEARLY_EXPIRED);
		couponInfos[Coupon_Used_Index] = AlvatixRecord.getInfo(AlvatixRecord.ID_COUPON_USED);
		
		postOrderInfos[Delivery_Unpost_Index] = AlvatixRecord.getInfo(AlvatixRecord.ID_UNPOSTORDER);
		postOrderInfos[Delivery_Posted_Index] = AlvatixRecord.getInfo(AlvatixRecord.ID_POSTEDORDER);
		
		lotteryInfos[Lottery_Unend_Index] = AlvatixRecord.getInfo(AlvatixRecord.ID_LOTTERY_UNENDED);
		lotteryInfos[Lottery_Ended_Index] = AlvatixRecord.getInfo(AlvatixRecord.ID_LOTTERY_ENDED);
		
		// The stored user is restored only when the saved login info has autoLogin set to true;
		// otherwise userInfo stays null until a login succeeds.
		if (getLoginInfo() != null && getLoginInfo().autoLogin != null && getLoginInfo().autoLogin) {
			userInfo = AlvatixRecord.getUserInfo();
		}
		
		accountAll = AlvatixRecord.getAccountAll();
		
		allGiftCards[Giftcard_Unused_Index] = AlvatixRecord.getGiftCards(AlvatixRecord.ID_GIFTCARD_UNUSED);
		allGiftCards[Giftcard_Used_Index] = AlvatixRecord.getGiftCards(AlvatixRecord.ID_GIFTCARD_USED);
		allGiftCards[Giftcard_Expired_Index] = AlvatixRecord.getGiftCards(AlvatixRecord.ID_GIFTCARD_EXPIRED);
	}
	
	/**
	 * Listeners are notified after the stores are cleared, and each notification also empties the
	 * in-memory deal, voucher and per-user lists. The userInfo field itself is kept and passed on
	 * unchanged.
	 */
	public void clear () {
		DealDetailRecord.clear();
		FindDealsRecord.clear();
		FindVouchersRecord.clear();
		AlvatixRecord.clear();
		ImageCache.clear();
		
		sendCityChangedListener(getCity());
		sendUserInfoChangedListener(getUserInfo());
		
		System.gc();
	}
	
	public void close () {
		
	}
	
	/**
	 * Drops the cached deal lists and clears every catalog's ids, deals and refreshed flag; the
	 * city argument is not read.
	 */
	private void resetTodayDeals (City city) {
		FindDealsRecord.clear();
		
		if (catalogDeals == null) {
			catalogDeals = new Vector[TodayDeals_CatalogCount];
		}
		if (catalogOrders == null) {
			catalogOrders = new Vector[TodayDeals_CatalogCount];
		}
		for (int i = 0; i < TodayDeals_CatalogCount; i ++) {
			catalogDeals[i] = null;
			catalogOrders[i] = null;
			hadRefreshedTodayDeals[i] = false;
		}
	}
	
	/**
	 * Saving variant: marks the catalog as refreshed and persists the list.
	 */
	public void setTodayDeals (int catalogIndex, DealList findDeals) {
		setTodayDeals(catalogIndex, findDeals, true);
	}
	
	/**
	 * A null list clears that catalog. With needSave, the catalog is marked refreshed and the
	 * list, even a null one, is written to the cache; without it, the store and timeRelativeError
	 * stay as they are. Any exception, such as an index outside 0 to 6, is swallowed, so callers
	 * get no error.
	 */
	public void setTodayDeals (int catalogIndex, DealList findDeals, boolean needSave) {
		try {
			if (findDeals != null) {
				//获取新订单的时候要校正与服务器的时间差距
				if (needSave 
					&& catalogIndex == TodayDeals_AllIndex 
					&& findDeals.now != null && findDeals.now > 0) {
					long clientNow = System.currentTimeMillis();
					timeRelativeError =  findDeals.now - clientNow;
				}
				
				catalogOrders[catalogIndex] = findDeals.order;
				catalogDeals[catalogIndex] = findDeals.deals;
			} else {
				catalogOrders[catalogIndex] = null;
				catalogDeals[catalogIndex] = null;
			}
			if (needSave) {
				hadRefreshedTodayDeals[catalogIndex] = true;
				FindDealsRecord.addFindDeals(catalogIndex, findDeals);
			}
		} catch (Exception e) {
		}
	}
	/**
	 * Appends a further page to the catalog's deals, or adopts the given vector when none is held.
	 * Only catalogDeals grows; the order, the count and the cache are untouched. A null list or
	 * null deals is ignored.
	 */
	public void addTodayDeals (int catalogIndex, DealList findDeals) {
		try {
			if (findDeals == null || findDeals.deals == null) {
				return;
			}
			
			if (catalogDeals[catalogIndex] != null) {
				for (int i = 0; i < findDeals.deals.size(); i ++) {
					catalogDeals[catalogIndex].addElement(findDeals.deals.elementAt(i));
				}
			} else {
				catalogDeals[catalogIndex] = findDeals.deals;
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Returns the held vector itself, so changes made through it show in later reads. A bad index
	 * gives null.
	 */
	public Vector getTodayDeals (int catalogIndex) {
		try {
			return catalogDeals[catalogIndex];
		} catch (Exception e) {
			return null;
		}
	}
	/**
	 * An invalid index yields true, so a caller that refreshes only on false does nothing for it.
	 */
	public boolean hadRefreshedTodayDeals (int catalogIndex) {
		try {
			return hadRefreshedTodayDeals[catalogIndex];
		} catch (Exception e) {
			return true;
		}
	}
	/**
	 * Counts the ids in the order list, capped at 100, so 130 ids give 100. A null list or a bad
	 * index gives 0.
	 */
	public int getTodayDealsCount (int catalogIndex) {
		try {
			return Math.min(Max_TodayDeals_Count, catalogOrders[catalogIndex].size());
		} catch (Exception e) {
			return 0;
		}
	}
	
	/**
	 * 
	 * @param start
	 * 		从0开始
	 * @param count
	 * 		如果超过总数，则返回尽可能多的值
	 */
	public String getDealIds (int start, int count, int catalogIndex) {
		// Builds a JSON array of objects with a dealid key, covering positions from start up to
		// start plus count, clipped to getTodayDealsCount. For example, order 5, 7, 9 with start 1
		// and count 5 gives [{"dealid":7},{"dealid":9}]. A catalog without ids yields [], and an
		// index error inside returns null.
		try {
			String result = "[";
			Vector order = catalogOrders[catalogIndex];
			for (int i = start; i < Math.min(start + count, getTodayDealsCount(catalogIndex)); i ++) {
				Long dealId = (Long)order.elementAt(i);
				result += "{\"dealid\":" + dealId + "},"; 
			}
			// Drops the trailing comma; when no ids fall in range the result is "[]".
			if (result.endsWith(","))
				result = result.substring(0, result.length() - 1);
			result = result + "]";
			return result;
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Appends the id to the pipe-separated history of viewed deals, saves it and returns the new
	 * string. An id already present returns the stored history unchanged. An empty history starts
	 * as a single pipe, so each id sits between two pipes, as in |42|.
	 */
	public String AddLookedDeal (Long dealId) {
		String lookedDeals = AlvatixRecord.getLookedDeals();
		if (hadLookedDeal(dealId)) {
			return lookedDeals;
		}
		
		if (lookedDeals == null || lookedDeals.length() <= 0) {
			lookedDeals = "|";
		}
		String dealIdString = dealId + "|";
		// 记录长度上限约为300个同长度的dealId
		int maxLength = 1 + dealIdString.length() * 300;
		// For example, 2-digit ids give dealIdString "42|" of length 3 and a limit of 1 + 3 * 300
		// = 901. A 910-character history is then cut from the first pipe at or after position 9.
		if (lookedDeals.length() > maxLength) {
			// Drops the oldest entries from the head, from a separator on, so every id stays
			// wrapped as "|id|".
			lookedDeals = lookedDeals.substring(lookedDeals.indexOf("|", lookedDeals.length() - maxLength));
			// Keeps a pipe at the end so the appended id still follows a separator.
			if (!lookedDeals.endsWith("|")) {
				lookedDeals += "|";
			}
		}
		lookedDeals += dealIdString; 
		AlvatixRecord.saveLookedDeals(lookedDeals);
		
		return lookedDeals;
	}
	/**
	 * Looks for the id wrapped in pipes, so 4 does not match inside |42|. A null or empty history
	 * gives false.
	 */
	public boolean hadLookedDeal (Long dealId) {
		String lookedDeals = AlvatixRecord.getLookedDeals();
		if (lookedDeals != null && lookedDeals.length() > 0) {
			String flag = "|" + String.valueOf(dealId) + "|";
			int index = lookedDeals.indexOf(flag);
			if (index != -1) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	/**
	 * Clears the voucher cache and both voucher slots of each catalog. Calling setVouchers with
	 * null and needSave false is what empties the temp slot. The city argument is not read.
	 */
	private void resetVouchers (City city) {
		FindVouchersRecord.clear();
		if (vouchers == null) {
			vouchers = new FindVouchers[Vouchers_CatalogCount];
		}
		if (tempVouchers == null) {
			tempVouchers = new FindVouchers[Vouchers_CatalogCount];
		}
		for (int i = 0; i < Vouchers_CatalogCount; i ++) {
			setVouchers(i, null, false);
			vouchers[i] = null;
		}
	}
	
	/**
	 * Saving variant: puts the list in the main slot and in the cache.
	 */
	public void setVouchers (int catalogIndex, FindVouchers findVouchers) {
		setVouchers(catalogIndex, findVouchers, true);
	}
	
	/**
	 * Without needSave, the list, even a null one, only replaces the temp slot. With needSave, a
	 * non-null list for an index in range goes to the main slot and the cache. A null list is then
	 * ignored and the temp slot is left alone.
	 */
	public void setVouchers (int catalogIndex, FindVouchers findVouchers, boolean needSave) {
		if (!needSave) {
			tempVouchers[catalogIndex] = findVouchers;
		}
		if (findVouchers != null && catalogIndex >= 0 && catalogIndex < Vouchers_CatalogCount) {
			if (needSave) {
				vouchers[catalogIndex] = findVouchers;
				FindVouchersRecord.addFindVouchers(new Integer(catalogIndex), findVouchers);
			}
		}
	}
	
	/**
	 * Merges a further page into the main slot: the count is replaced by the incoming one and its
	 * vouchers are appended. When the slot is empty, the list is adopted. Nothing is cached and
	 * the temp slot is not touched.
	 */
	public void addVouchers (int catalogIndex, FindVouchers findVouchers) {
		if (findVouchers != null && catalogIndex >= 0 && catalogIndex < Vouchers_CatalogCount) {
			if (vouchers[catalogIndex] != null) {
				vouchers[catalogIndex].count = findVouchers.count;
				for (int i = 0; i < findVouchers.vouchers.size(); i ++) {
					vouchers[catalogIndex].vouchers.addElement(findVouchers.vouchers.elementAt(i));
				}
				
			} else {
				vouchers[catalogIndex] = findVouchers;
			}
		}
	}
	
	/**
	 * Prefers the main slot over the temp slot; both empty or a bad index give null.
	 */
	public Vector getVouchers (int catalogIndex) {
		try {
			if (vouchers[catalogIndex] != null) {
				return vouchers[catalogIndex].vouchers;
			} else if (tempVouchers[catalogIndex] != null) {
				return tempVouchers[catalogIndex].vouchers;
			} else {
				return null;
			}
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Reads the count field rather than the vector size, capped at 60, with the same slot
	 * preference as getVouchers. For example, a count of 75 gives 60.
	 */
	public int getVouchersCount (int catalogIndex) {
		try {
			if (vouchers[catalogIndex] != null) {
				return Math.min(Max_Voucher_Count, vouchers[catalogIndex].count.intValue());
			} else if (tempVouchers[catalogIndex] != null) {
				return Math.min(Max_Voucher_Count, tempVouchers[catalogIndex].count.intValue());
			} else {
				return 0;
			}
		} catch (Exception e) {
			return 0;
		}
	}
	
	/**
	 * 检查是否需要刷新团购券表单
	 */
	public boolean needRefreshVouchers (int catalogIndex) {
		// Only the main slot counts, so a list restored from the cache into the temp slot still
		// asks for a refresh. A bad index also gives true.
		try {
			if (vouchers[catalogIndex] == null) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			return true;
		}
	}
	
	public LoginInfo getLoginInfo () {
		return AlvatixRecord.getLoginInfo();
	}
	
	/**
	 * When Methods.equals finds a different login, saved addresses and the in-memory per-user
	 * lists are cleared before the new info is stored. Listeners are not notified here.
	 */
	public void setLoginInfo (LoginInfo loginInfo) {
		if (!Methods.equals(loginInfo, getLoginInfo())) {
			setAddresses(null);
			resetUserInfomations();
		}
		AlvatixRecord.saveLoginInfo(loginInfo);
	}
	
	public City getCity () {
		return AlvatixRecord.getCity();
	}
	
	/**
	 * Only a change notifies. Listeners run before saveCity, so they should take the new city from
	 * the argument.
	 */
	public void setCity (City city) {
		//判断变化没有
		if (!Methods.equals(city, getCity())) {
			sendCityChangedListener(city);
			AlvatixRecord.saveCity(city);
		}
	}
	
	/**
	 * 添加一个当City有变动的时候的监听回调
	 */
	public void addCityChangedListener (CityChangedListener listener) {
		// The vector is created on first use, and a listener already held is not added again.
		if (cityChangedListeners == null) {
			cityChangedListeners = new Vector();
		}
		if (!cityChangedListeners.contains(listener)) {
			cityChangedListeners.addElement(listener);
		}
	}
	public void removeCityChangedListener (CityChangedListener listener) {
		if (cityChangedListeners != null && cityChangedListeners.contains(listener)) {
			cityChangedListeners.removeElement(listener);
		}
	}
	/**
	 * Caches are reset before listeners run, so a listener that reloads sees empty lists and
	 * refreshed flags set to false. Elements that are not CityChangedListener are skipped.
	 */
	private void sendCityChangedListener (City newCity) {
		//注意顺序
		resetTodayDeals(newCity);
		resetVouchers(newCity);
		
		if (cityChangedListeners != null) {
			for (int i = 0; i < cityChangedListeners.size(); i ++) {
				Object listener = cityChangedListeners.elementAt(i);
				if (listener instanceof CityChangedListener) {
					((CityChangedListener)listener).onChanged(newCity);
				}
			}
		}
	}
	
	public void setFindCitys (FindCitys findCitys) {
		AlvatixRecord.saveFindCitys(findCitys);
	}
	/**
	 * Reads the city list from the record store each time; null when none is saved.
	 */
	public Vector getCitys () {
		if (AlvatixRecord.getFindCitys() != null) {
			return AlvatixRecord.getFindCitys().citys;
		} else {
			return null;
		}
	}

	
	/**
	 * Persists the user before updating the field. The notification then clears the per-user
	 * lists, so listeners start from an empty state for the new user.
	 */
	public void setUserInfo (UserInfo userInfo) {
		AlvatixRecord.saveUserInfo(userInfo);
		this.userInfo = userInfo;
		sendUserInfoChangedListener(userInfo);
	}
	public UserInfo getUserInfo () {
		return userInfo;
	}
	
	/**
	 * 添加一个当UserInfo有变动的时候的监听回调
	 */
	public void addUserInfoChangedListener (UserInfoChangedListener listener) {
		if (userInfoChangedListeners == null) {
			userInfoChangedListeners = new Vector();
		}
		if (!userInfoChangedListeners.contains(listener)) {
			userInfoChangedListeners.addElement(listener);
		}
	}
	public void removeUserInfoChangedListener (UserInfoChangedListener listener) {
		if (userInfoChangedListeners != null && userInfoChangedListeners.contains(listener)) {
			userInfoChangedListeners.removeElement(listener);
		}
	}
	/**
	 * Per-user lists are cleared before listeners run, so a listener that reloads finds nothing
	 * left from the previous user.
	 */
	private void sendUserInfoChangedListener (UserInfo newUserInfo) {
		//注意顺序
		resetUserInfomations();
		
		if (userInfoChangedListeners != null) {
			for (int i = 0; i < userInfoChangedListeners.size(); i ++) {
				Object listener = userInfoChangedListeners.elementAt(i);
				if (listener instanceof UserInfoChangedListener) {
					((UserInfoChangedListener)listener).onChanged(newUserInfo);
				}
			}
		}
	}
	
	public boolean isLoging () {
		return loginDataDownload.isDownloading();
	}
	/**
	 * Sends the request through the shared login downloader; the outcome is reported through
	 * loginDownloadListener.
	 */
	public void startLogin (String email, String password, String code) {
		loginDataDownload.login(email, password, code);
	}
	public void cancelLogin () {
		loginDataDownload.cancel();
	}
	
	/**
	 * Unlike the city and user listeners, duplicates are not filtered, so a listener added twice
	 * is called twice for each event.
	 */
	public void addLogStatusListener (LogStatusListener l) {
		if (logStatusListeners == null) {
			logStatusListeners = new Vector();
		}
		logStatusListeners.addElement(l);
	}
	
	private void sendLogCancelled () {
		if (logStatusListeners != null) {
			for (int i = 0; i < logStatusListeners.size(); i ++) {
				Object o = logStatusListeners.elementAt(i);
				if (o != null && o instanceof LogStatusListener) {
					((LogStatusListener)o).onCancelled();
				}
			}
		}
	}
	private void sendLogSucceed (UserInfo userInfo) {
		if (logStatusListeners != null) {
			for (int i = 0; i < logStatusListeners.size(); i ++) {
				Object o = logStatusListeners.elementAt(i);
				if (o != null && o instanceof LogStatusListener) {
					((LogStatusListener)o).onSucceed(userInfo);
				}
			}
		}
	}
	private void sendLogFailed (String reason, String codeData) {
		if (logStatusListeners != null) {
			for (int i = 0; i < logStatusListeners.size(); i ++) {
				Object o = logStatusListeners.elementAt(i);
				if (o != null && o instanceof LogStatusListener) {
					((LogStatusListener)o).onFailed(reason, codeData);
				}
			}
		}
	}
	/**
	 * Turns the login downloader's results into log status events. On success, user-info listeners
	 * are notified through setUserInfo before login listeners get onSucceed.
	 */
	private DataDownloadListener loginDownloadListener = new DataDownloadListener() {
		public void onDownloadStart(Object tag) {
		}
		public void onDownloadCompleted(int code, Object response, int type, Object tag) {
			switch (code) {
			// Only a login response to a login request is handled; other responses with this code
			// are ignored without notifying listeners.
			case DataDownload.Result_Succeed:
				// 登录请求
				if (response != null && response instanceof Login && type == DataDownload.Type_Login) {
					Login login = (Login)response;
					UserInfo newUserInfo = login.userInfo;
					if (login.result.isSucceed() && newUserInfo != null) {
						// The account is accepted when it is activated or its user name passes
						// PhoneFunction.isPhoneNumber. Otherwise login fails with a fixed message
						// and the user is not stored.
						if ((newUserInfo.actived != null && newUserInfo.actived) ||
							PhoneFunction.isPhoneNumber(newUserInfo.userName)) {
							setUserInfo(newUserInfo);
							sendLogSucceed(newUserInfo);
						} else {
							sendLogFailed("非手机账号请到网站激活", null);
						}
					} else {
						// A failed result passes the server's message and the codeData from the
						// response on to the listeners.
						sendLogFailed(login.result.msg, login.codeData);
					}
				}
				break;
			case DataDownload.Result_Cancelled:
				sendLogCancelled();
				break;
			default:
				// Any other code is reported with its text from DataDownload.ResultStrings,
				// indexed by the code.
				sendLogFailed(DataDownload.ResultStrings[code], null);
				break;
			}
		}
	};
	
	public boolean getAutoLoadImage () {
		return AlvatixRecord.getAutoLoadImage();
	}
	
	public void setAutoLoadImage (boolean autoLoad) {
		AlvatixRecord.saveAutoLoadImage(autoLoad);
	}
	
	/**
	 * Nulls every slot of the coupon, delivery, lottery and gift card arrays and drops the account
	 * list; the stores are not touched.
	 */
	private void resetUserInfomations () {
		for (int i = 0; i < couponInfos.length; i ++) {
			couponInfos[i] = null;
		}
		
		for (int i = 0; i < postOrderInfos.length; i ++) {
			postOrderInfos[i] = null;
		}
		
		for (int i = 0; i < lotteryInfos.length; i ++) {
			lotteryInfos[i] = null;
		}
		
		accountAll = null;
		
		for (int i = 0; i < allGiftCards.length; i ++) {
			allGiftCards[i] = null;
		}
	}
	
	public GetAddresses getAddresses () {
		return AlvatixRecord.getAddresses();
	}
	public void setAddresses (GetAddresses getAddresses) {
		AlvatixRecord.saveAddresses(getAddresses);
	}
	
	public Deal getDealDetail (Long dealId) {
		return DealDetailRecord.getDealDetail(dealId);
	}
	public LotteryDeal getLotteryDealDetail (Long dealId) {
		return DealDetailRecord.getLotteryDealDetail(dealId);
	}
	public Voucher getVoucherDetail (Long voucherId) {
		return DealDetailRecord.getVoucherDetail(voucherId);
	}
	public void setDealDetail (Long id, Object dealDetail) {
		DealDetailRecord.addDealDetail(id, dealDetail);
	}
	
	/**
	 * Replaces the slot and persists it. Coupon_Expired_Index has no case, so that list lives in
	 * memory only.
	 */
	public void setCouponInfo (FindMyAlvatixInfo couponInfo, int index) {
		couponInfos[index] = couponInfo;
		
		switch (index) {
		case Coupon_NewBuy_Index:
			AlvatixRecord.saveInfo(AlvatixRecord.ID_COUPON_NEW_BUY, couponInfo);
			break;
		case Coupon_NearlyExpired_Index:
			AlvatixRecord.saveInfo(AlvatixRecord.ID_COUPON_NEARLY_EXPIRED, couponInfo);
			break;
		case Coupon_Used_Index:
			AlvatixRecord.saveInfo(AlvatixRecord.ID_COUPON_USED, couponInfo);
			break;
		}
	}
	
	/**
	 * Merges a further page: the count takes the incoming value and the entries are appended.
	 * Nothing is persisted.
	 */
	public void addCouponInfo (FindMyAlvatixInfo findMyAlvatixInfo, int index) {
		if (couponInfos[index] == null) {
			couponInfos[index] = new FindMyAlvatixInfo();
		}
		couponInfos[index].count = findMyAlvatixInfo.count;
		if (findMyAlvatixInfo.informations != null) {
			for (int i = 0; i < findMyAlvatixInfo.informations.size(); i ++) {
				couponInfos[index].informations.addElement(findMyAlvatixInfo.informations.elementAt(i));
			}
		}
	}
	
	/**
	 * Null when the slot holds nothing, which is also the state after a user change.
	 */
	public Vector getCouponInfo (int index) {
		if (couponInfos == null || couponInfos[index] == null) {
			return null;
		} else {
			return couponInfos[index].informations;
		}
	}
	
	/**
	 * A missing slot gives 0 through the caught exception.
	 */
	public int getCouponCount (int index) {
		try {
			return couponInfos[index].count;
		} catch (Exception e) {
			return 0;
		}
	}
	
	/**
	 * Replaces the slot and persists it under the record id for that index.
	 */
	public void setPostOrderInfo (FindMyAlvatixInfo postOrderInfo, int index) {
		postOrderInfos[index] = postOrderInfo;
		
		switch (index) {
		case Delivery_Unpost_Index:
			AlvatixRecord.saveInfo(AlvatixRecord.ID_UNPOSTORDER, postOrderInfo);
			break;
		case Delivery_Posted_Index:
			AlvatixRecord.saveInfo(AlvatixRecord.ID_POSTEDORDER, postOrderInfo);
			break;
		}
	}
	
	/**
	 * Follows the same merge rule as addCouponInfo, again without persisting.
	 */
	public void addPostOrderInfo (FindMyAlvatixInfo findMyAlvatixInfo, int index) {
		if (postOrderInfos[index] == null) {
			postOrderInfos[index] = new FindMyAlvatixInfo();
		}
		postOrderInfos[index].count = findMyAlvatixInfo.count;
		if (findMyAlvatixInfo.informations != null) {
			for (int i = 0; i < findMyAlvatixInfo.informations.size(); i ++) {
				postOrderInfos[index].informations.addElement(findMyAlvatixInfo.informations.elementAt(i));
			}
		}
	}
	
	public Vector getPostOrderInfo (int index) {
		if (postOrderInfos[index] == null) {
			return null;
		} else {
			return postOrderInfos[index].informations;
		}
	}
	
	public int getPostOrderCount (int index) {
		try {
			return postOrderInfos[index].count;
		} catch (Exception e) {
			return 0;
		}
	}
	
	public void setLotteryInfo (FindMyAlvatixInfo lotteryInfo, int index) {
		lotteryInfos[index] = lotteryInfo;
		
		switch (index) {
		case Lottery_Unend_Index:
			AlvatixRecord.saveInfo(AlvatixRecord.ID_LOTTERY_UNENDED, lotteryInfo);
			break;
		case Lottery_Ended_Index:
			AlvatixRecord.saveInfo(AlvatixRecord.ID_LOTTERY_ENDED, lotteryInfo);
			break;
		}
	}
	
	public void addLotteryInfo (FindMyAlvatixInfo findMyAlvatixInfo, int index) {
		if (lotteryInfos[index] == null) {
			lotteryInfos[index] = new FindMyAlvatixInfo();
		}
		lotteryInfos[index].count = findMyAlvatixInfo.count;
		if (findMyAlvatixInfo.informations != null) {
			for (int i = 0; i < findMyAlvatixInfo.informations.size(); i ++) {
				lotteryInfos[index].informations.addElement(findMyAlvatixInfo.informations.elementAt(i));
			}
		}
	}
	
	public Vector getLotteryInfo (int index) {
		if (lotteryInfos[index] == null) {
			return null;
		} else {
			return lotteryInfos[index].informations;
		}
	}
	
	public int getLotteryCount (int index) {
		try {
			return lotteryInfos[index].count;
		} catch (Exception e) {
			return 0;
		}
	}
	
	public Vector getAccounts () {
		if (accountAll == null) {
			return null;
		} else {
			return accountAll.accounts;
		}
	}
	
	public int getAccountCount () {
		try {
			return accountAll.count;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * With saveNeeded false, the list is held in memory only, as with lists merged by addAccounts.
	 */
	public void setAccounts (AccountAll accountAll, boolean saveNeeded) {
		this.accountAll = null;
		this.accountAll = accountAll;
		
		if (saveNeeded) {
			AlvatixRecord.saveAccountAll(accountAll);
		}
	}
	
	/**
	 * Creates the holder and its vector when missing, takes the incoming count and appends its
	 * accounts. Nothing is persisted.
	 */
	public void addAccounts (AccountAll accountAll) {
		if (this.accountAll == null) {
			this.accountAll = new AccountAll();
		}
		
		if (this.accountAll.accounts == null) {
			this.accountAll.accounts = new Vector();
		}
		
		this.accountAll.count = accountAll.count;
		for (int i = 0; i < accountAll.accounts.size(); i ++) {
			this.accountAll.accounts.addElement(accountAll.accounts.elementAt(i));
		}
	}
	
	/**
	 * Replaces the slot and persists it under the record id for that index; each of the three
	 * indices has a case.
	 */
	public void setGiftcards (GiftCards giftCards, int index) {
		allGiftCards[index] = giftCards;
		
		switch (index) {
		case Giftcard_Unused_Index:
			AlvatixRecord.saveGiftcards(AlvatixRecord.ID_GIFTCARD_UNUSED, giftCards);
			break;
		case Giftcard_Used_Index:
			AlvatixRecord.saveGiftcards(AlvatixRecord.ID_GIFTCARD_USED, giftCards);
			break;
		case Giftcard_Expired_Index:
			AlvatixRecord.saveGiftcards(AlvatixRecord.ID_GIFTCARD_EXPIRED, giftCards);
			break;
		}
	}
	
	/**
	 * Follows the same merge rule as the other add methods: the count is replaced, entries are
	 * appended and nothing is persisted.
	 */
	public void addGiftcards (GiftCards giftCards, int index) {
		if (allGiftCards[index] == null) {
			allGiftCards[index] = new GiftCards();
		}
		
		allGiftCards[index].count = giftCards.count;
		
		if (giftCards.giftcards != null) {
			for (int i = 0; i < giftCards.giftcards.size(); i ++) {
				allGiftCards[index].giftcards.addElement(giftCards.giftcards.elementAt(i));
			}
		}
	}
	
	public Vector getGiftcards (int index) {
		if (allGiftCards[index] == null) {
			return null;
		} else {
			return allGiftCards[index].giftcards;
		}
	}
	
	public int getGiftcardsCount (int index) {
		try {
			return allGiftCards[index].count;
		} catch (Exception e) {
			return 0;
		}
	}
	
	/**
	 * Ensures onStart sends its request only once per instance.
	 */
	private boolean hadSendOnStart = false;
	/**
	 * The first call starts a separate downloader. If that download succeeds with version data,
	 * the result goes to PhoneFunction.checkVersion. Later calls do nothing.
	 */
	public void onStart () {
		if (!hadSendOnStart) {
			hadSendOnStart = true;
			
			DataDownload dataDownload = new DataDownload();
			dataDownload.addDownloadListener(new DataDownloadListener() {
				public void onDownloadStart(Object tag) {
				}
				public void onDownloadCompleted(int code, Object response,
						int type, Object tag) {
					if (code == DataDownload.Result_Succeed 
						&& response instanceof GetVersion) {
						PhoneFunction.checkVersion((GetVersion)response);
					}
				}
			});
			dataDownload.onStart();
		}
	}
}
