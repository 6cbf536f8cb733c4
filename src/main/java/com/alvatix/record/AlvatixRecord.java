/*
 * Keeps the app's saved settings and data in one record store, with one fixed record per ID_
 * constant, and caches each decoded value in a field of a single shared instance that is created
 * on first use. The constructor opens the store and pads it with empty records until all eighteen
 * slots exist. It then decodes every slot into its field and closes the store again. After that,
 * every static getter returns only the cached field and never rereads storage. The static save
 * methods set the matching field and write the value's text to its slot through _setRecord,
 * returning the slot id or -1.
 */
package com.alvatix.record;

import com.alvatix.clientinfo.LoginInfo;
import com.alvatix.clientinfo.UserInfo;
import com.alvatix.data.AccountAll;
import com.alvatix.data.City;
import com.alvatix.data.FindCitys;
import com.alvatix.data.FindMyAlvatixInfo;
import com.alvatix.data.GetAddresses;
import com.alvatix.data.GiftCards;
import com.alvatix.utils.Methods;

import javax.microedition.rms.RecordStoreException;

public class AlvatixRecord extends RMSRecord {
  /**
   * Single shared instance. Every static method except close creates it on first use, and creating
   * it loads the whole store.
   */
  private static AlvatixRecord _AlvatixRecord = null;

  private static final String RMSName = "AlvatixRMS2";

  /**
   * Each constant is both the record id of its slot and the key used by getInfo, saveInfo,
   * getGiftCards and saveGiftcards. Record ids in a record store start at 1, so the first record
   * added to an empty store becomes the ID_LOGIN_INFO slot.
   */
  public static final int ID_LOGIN_INFO = 1;
  public static final int ID_CITY = 2;
  public static final int ID_FINDCITYS = 3;
  public static final int ID_AUTOLOADIMAGE = 4;
  public static final int ID_ADDRESSES = 5;
  public static final int ID_COUPON_NEARLY_EXPIRED = 6;
  public static final int ID_COUPON_NEW_BUY = 7;
  public static final int ID_COUPON_USED = 8;
  public static final int ID_POSTEDORDER = 9;
  public static final int ID_LOTTERY_UNENDED = 10;
  public static final int ID_LOTTERY_ENDED = 11;
  public static final int ID_USERINFO = 12;
  public static final int ID_LOOKED_DEALS_ID = 13;
  public static final int ID_UNPOSTORDER = 14;
  public static final int ID_ACCOUNT_ALL = 15;
  public static final int ID_GIFTCARD_UNUSED = 16;
  public static final int ID_GIFTCARD_USED = 17;
  public static final int ID_GIFTCARD_EXPIRED = 18;

  /**
   * Its length, 18, is the number of slots the constructor makes sure exist. An id larger than
   * this length never gets a record created for it.
   */
  public static final int[] ALL_IDS = new int[] { 
    ID_LOGIN_INFO, ID_CITY, ID_FINDCITYS, ID_AUTOLOADIMAGE, ID_ADDRESSES, ID_COUPON_NEARLY_EXPIRED, ID_COUPON_NEW_BUY, ID_COUPON_USED, ID_POSTEDORDER, ID_LOTTERY_UNENDED, 
    ID_LOTTERY_ENDED, ID_USERINFO, ID_LOOKED_DEALS_ID, ID_UNPOSTORDER, ID_ACCOUNT_ALL, ID_GIFTCARD_UNUSED, ID_GIFTCARD_USED, ID_GIFTCARD_EXPIRED };

  private LoginInfo loginInfo = null;
  private City city = null;
  private FindCitys findCitys = null;
  /**
   * Starts as true and stays true unless the stored slot holds exactly "0"; it also stays true if
   * loading fails.
   */
  private boolean autoLoadImage = true;
  private GetAddresses getAddresses = null;
  private FindMyAlvatixInfo couponNearlyExpiredInfo = null;
  private FindMyAlvatixInfo couponNewBuyInfo = null;
  private FindMyAlvatixInfo couponUsedInfo = null;
  private FindMyAlvatixInfo postedOrderInfo = null;
  private FindMyAlvatixInfo unpostOrderInfo = null;
  private FindMyAlvatixInfo lotteryUnendedInfo = null;
  private FindMyAlvatixInfo lotteryEndedInfo = null;
  private UserInfo userInfo = null;
  /**
   * Raw stored text, held as null rather than as an empty string.
   */
  private String lookedDeals = null;
  private AccountAll accountAll = null;
  private GiftCards unusedGiftCards = null;
  private GiftCards usedGiftCards = null;
  private GiftCards expiredGiftCards = null;

  public AlvatixRecord() {
    this.recordStoreName = RMSName;
    try {
      _open();
      // With a new store, exsitCount is 0, so createRecord adds 18 empty records with ids 1 to 18.
      // A store holding 5 records gets 13 more, ids 6 to 18, and a store with all slots is left as
      // it is.
      int exsitCount = this.recordStore.getNumRecords();
      if (exsitCount < ALL_IDS.length) {
        createRecord(exsitCount);
      }
      // All reads happen here while the store is open. _getRecord does not open the store itself,
      // so these calls must stay between _open and _close.
      this.loginInfo = _getLoginInfo();
      this.city = _getCity();
      this.findCitys = _getFindCitys();
      this.autoLoadImage = _getAutoLoadImage();
      this.getAddresses = _getAddresses();
      // The second argument is the info type passed to FindMyAlvatixInfo.create.
      this.couponNearlyExpiredInfo = _getInfo(ID_COUPON_NEARLY_EXPIRED, FindMyAlvatixInfo.Type_Coupon);
      this.couponNewBuyInfo = _getInfo(ID_COUPON_NEW_BUY, FindMyAlvatixInfo.Type_Coupon);//new buy coupons
      this.couponUsedInfo = _getInfo(ID_COUPON_USED, FindMyAlvatixInfo.Type_Coupon);
      this.unpostOrderInfo = _getInfo(ID_UNPOSTORDER, FindMyAlvatixInfo.Type_PostOrder);
      this.postedOrderInfo = _getInfo(ID_POSTEDORDER, FindMyAlvatixInfo.Type_PostOrder);
      this.lotteryUnendedInfo = _getInfo(ID_LOTTERY_UNENDED, FindMyAlvatixInfo.Type_Lottery);
      this.lotteryEndedInfo = _getInfo(ID_LOTTERY_ENDED, FindMyAlvatixInfo.Type_Lottery);
      this.userInfo = _getUserInfo();
      this.lookedDeals = _getLookedDeals();
      this.accountAll = _getAccountAll();
      this.unusedGiftCards = _getGiftCards(ID_GIFTCARD_UNUSED);
      this.usedGiftCards = _getGiftCards(ID_GIFTCARD_USED);
      this.expiredGiftCards = _getGiftCards(ID_GIFTCARD_EXPIRED);
      _close();
    } catch (RecordStoreException e) {
      // With recordStore null, later reads give null, while saves still reopen the store through
      // _setRecord. Fields not yet loaded keep their defaults.
      this.recordStore = null;
      e.printStackTrace();
    }
  }

  /**
   * Loads the store now instead of at the first getter call; once the instance exists, further
   * calls do nothing.
   */
  public static void init() {
    if (_AlvatixRecord == null)
      _AlvatixRecord = new AlvatixRecord();
  }

  /**
   * Login info, city, the auto-load flag, user info and viewed deals are left untouched, so they
   * survive a clear.
   */
  public static void clear() {
    if (_AlvatixRecord == null)
      _AlvatixRecord = new AlvatixRecord();
    // Each record is emptied and its cached field nulled together so reads agree with storage.
    _AlvatixRecord._setRecord(ID_FINDCITYS, null);
    _AlvatixRecord.findCitys = null;
    _AlvatixRecord._setRecord(ID_ADDRESSES, null);
    _AlvatixRecord.getAddresses = null;
    _AlvatixRecord._setRecord(ID_COUPON_NEARLY_EXPIRED, null);
    _AlvatixRecord.couponNearlyExpiredInfo = null;
    _AlvatixRecord._setRecord(ID_COUPON_NEW_BUY, null);
    _AlvatixRecord.couponNewBuyInfo = null;
    _AlvatixRecord._setRecord(ID_COUPON_USED, null);
    _AlvatixRecord.couponUsedInfo = null;
    _AlvatixRecord._setRecord(ID_UNPOSTORDER, null);
    _AlvatixRecord.unpostOrderInfo = null;
    _AlvatixRecord._setRecord(ID_POSTEDORDER, null);
    _AlvatixRecord.postedOrderInfo = null;
    _AlvatixRecord._setRecord(ID_LOTTERY_UNENDED, null);
    _AlvatixRecord.lotteryUnendedInfo = null;
    _AlvatixRecord._setRecord(ID_LOTTERY_ENDED, null);
    _AlvatixRecord.lotteryEndedInfo = null;
    _AlvatixRecord._setRecord(ID_ACCOUNT_ALL, null);
    _AlvatixRecord.accountAll = null;
    _AlvatixRecord._setRecord(ID_GIFTCARD_UNUSED, null);
    _AlvatixRecord.unusedGiftCards = null;
    _AlvatixRecord._setRecord(ID_GIFTCARD_USED, null);
    _AlvatixRecord.usedGiftCards = null;
    _AlvatixRecord._setRecord(ID_GIFTCARD_EXPIRED, null);
    _AlvatixRecord.expiredGiftCards = null;
  }

  /**
   * Only closes the store. The instance and its cached fields stay in place, and later saves
   * reopen the store.
   */
  public static void close() {
    if (_AlvatixRecord != null)
      _AlvatixRecord._close();
  }

  public static LoginInfo getLoginInfo() {
    if (_AlvatixRecord == null)
      _AlvatixRecord = new AlvatixRecord();
    return _AlvatixRecord.loginInfo;
  }

  public static int saveLoginInfo(LoginInfo loginInfo) {
    if (_AlvatixRecord == null)
      _AlvatixRecord = new AlvatixRecord();
    return _AlvatixRecord._saveLoginInfo(loginInfo);
  }

  public static City getCity() {
    if (_AlvatixRecord == null)
      _AlvatixRecord = new AlvatixRecord();
    return _AlvatixRecord.city;
  }

  public static int saveCity(City city) {
    if (_AlvatixRecord == null)
      _AlvatixRecord = new AlvatixRecord();
    return _AlvatixRecord._saveCity(city);
  }

  public static FindCitys getFindCitys() {
    if (_AlvatixRecord == null)
      _AlvatixRecord = new AlvatixRecord();
    return _AlvatixRecord.findCitys;
  }

  public static int saveFindCitys(FindCitys findCitys) {
    if (_AlvatixRecord == null)
      _AlvatixRecord = new AlvatixRecord();
    return _AlvatixRecord._saveFindCitys(findCitys);
  }

  public static boolean getAutoLoadImage() {
    if (_AlvatixRecord == null)
      _AlvatixRecord = new AlvatixRecord();
    return _AlvatixRecord.autoLoadImage;
  }

  public static int saveAutoLoadImage(boolean autoLoadImage) {
    if (_AlvatixRecord == null)
      _AlvatixRecord = new AlvatixRecord();
    return _AlvatixRecord._saveAutoLoadImage(autoLoadImage);
  }

  public static GetAddresses getAddresses() {
    if (_AlvatixRecord == null)
      _AlvatixRecord = new AlvatixRecord();
    return _AlvatixRecord.getAddresses;
  }

  public static int saveAddresses(GetAddresses getAddresses) {
    if (_AlvatixRecord == null)
      _AlvatixRecord = new AlvatixRecord();
    return _AlvatixRecord._saveAddresses(getAddresses);
  }

  public static FindMyAlvatixInfo getInfo(int id) {
    if (_AlvatixRecord == null)
      _AlvatixRecord = new AlvatixRecord();
    // Each coupon, order or lottery id picks its field; ID_LOTTERY_ENDED falls through the empty
    // case to the return after the switch. Other ids return null.
    switch (id) {
    default:
      return null;
    case ID_COUPON_NEARLY_EXPIRED:
      return _AlvatixRecord.couponNearlyExpiredInfo;
    case ID_COUPON_NEW_BUY:
      return _AlvatixRecord.couponNewBuyInfo;
    case ID_COUPON_USED:
      return _AlvatixRecord.couponUsedInfo;
    case ID_UNPOSTORDER:
      return _AlvatixRecord.unpostOrderInfo;
    case ID_POSTEDORDER:
      return _AlvatixRecord.postedOrderInfo;
    case ID_LOTTERY_UNENDED:
      return _AlvatixRecord.lotteryUnendedInfo;
    case ID_LOTTERY_ENDED:
    }
    return _AlvatixRecord.lotteryEndedInfo;
  }

  /**
   * Meant for the seven coupon, order and lottery ids; _saveInfo shows what happens with any other
   * value.
   */
  public static int saveInfo(int id, FindMyAlvatixInfo info) {
    if (_AlvatixRecord == null)
      _AlvatixRecord = new AlvatixRecord();
    return _AlvatixRecord._saveInfo(id, info);
  }

  public static UserInfo getUserInfo() {
    if (_AlvatixRecord == null)
      _AlvatixRecord = new AlvatixRecord();
    return _AlvatixRecord.userInfo;
  }

  public static int saveUserInfo(UserInfo info) {
    if (_AlvatixRecord == null)
      _AlvatixRecord = new AlvatixRecord();
    return _AlvatixRecord._saveUserInfo(info);
  }

  public static String getLookedDeals() {
    if (_AlvatixRecord == null)
      _AlvatixRecord = new AlvatixRecord();
    return _AlvatixRecord.lookedDeals;
  }

  /**
   * A null argument is written as an empty record, which reads back as null after the next load.
   */
  public static int saveLookedDeals(String lookedDeals) {
    if (_AlvatixRecord == null)
      _AlvatixRecord = new AlvatixRecord();
    return _AlvatixRecord._saveLookedDeals(lookedDeals);
  }

  public static AccountAll getAccountAll() {
    if (_AlvatixRecord == null)
      _AlvatixRecord = new AlvatixRecord();
    return _AlvatixRecord.accountAll;
  }

  public static int saveAccountAll(AccountAll accountAll) {
    if (_AlvatixRecord == null)
      _AlvatixRecord = new AlvatixRecord();
    return _AlvatixRecord._saveAccountAll(accountAll);
  }

  public static GiftCards getGiftCards(int id) {
    if (_AlvatixRecord == null)
      _AlvatixRecord = new AlvatixRecord();
    // ID_GIFTCARD_UNUSED and ID_GIFTCARD_USED return directly; ID_GIFTCARD_EXPIRED falls through
    // to the return after the switch; other ids return null.
    switch (id) {
    default:
      return null;
    case ID_GIFTCARD_UNUSED:
      return _AlvatixRecord.unusedGiftCards;
    case ID_GIFTCARD_USED:
      return _AlvatixRecord.usedGiftCards;
    case ID_GIFTCARD_EXPIRED:
    }
    return _AlvatixRecord.expiredGiftCards;
  }

  public static int saveGiftcards(int id, GiftCards giftCards) {
    if (_AlvatixRecord == null)
      _AlvatixRecord = new AlvatixRecord();
    return _AlvatixRecord._saveGiftcards(id, giftCards);
  }

  /**
   * An empty slot, as createRecord leaves it, gives null without calling create. The city, city
   * list, address and info readers follow the same pattern.
   */
  private LoginInfo _getLoginInfo() {
    String string = _getRecord(ID_LOGIN_INFO);
    if (Methods.isNullOrEmpty(string)) {
      return null;
    }
    return LoginInfo.create(string);
  }

  private int _saveLoginInfo(LoginInfo loginInfo) {
    // The field is set before the write, so the getter returns the new value even when _setRecord
    // fails and this returns -1. Every save method follows this order.
    this.loginInfo = loginInfo;
    return _setRecord(ID_LOGIN_INFO, loginInfo);
  }

  private City _getCity() {
    String string = _getRecord(ID_CITY);
    if (Methods.isNullOrEmpty(string)) {
      return null;
    }
    return City.create(string);
  }

  private int _saveCity(City city) {
    this.city = city;
    return _setRecord(ID_CITY, city);
  }

  private FindCitys _getFindCitys() {
    String string = _getRecord(ID_FINDCITYS);
    if (Methods.isNullOrEmpty(string)) {
      return null;
    }
    return FindCitys.create(string);
  }

  private int _saveFindCitys(FindCitys findCitys) {
    this.findCitys = findCitys;
    return _setRecord(ID_FINDCITYS, findCitys);
  }

  private boolean _getAutoLoadImage() {
    String string = _getRecord(ID_AUTOLOADIMAGE);
    // Example: "1", an empty slot or a failed read (null) gives true, and only "0" gives false.
    return !"0".equals(string);
  }

  private int _saveAutoLoadImage(boolean autoLoadImage) {
    this.autoLoadImage = autoLoadImage;
    // Written as "1" or "0" instead of through toString, so the reader above only needs to compare
    // with "0".
    return _setRecord(ID_AUTOLOADIMAGE, autoLoadImage ? "1" : "0");
  }

  private GetAddresses _getAddresses() {
    String string = _getRecord(ID_ADDRESSES);
    if (Methods.isNullOrEmpty(string)) {
      return null;
    }
    return GetAddresses.create(string);
  }

  private int _saveAddresses(GetAddresses getAddresses) {
    this.getAddresses = getAddresses;
    return _setRecord(ID_ADDRESSES, getAddresses);
  }

  private FindMyAlvatixInfo _getInfo(int id, int infoType) {
    String string = _getRecord(id);
    if (Methods.isNullOrEmpty(string)) {
      return null;
    }
    return FindMyAlvatixInfo.create(string, infoType);
  }

  /**
   * Any id outside the seven cases sets no field, but its record number is still written, and
   * getInfo keeps returning null for it.
   */
  private int _saveInfo(int id, FindMyAlvatixInfo info) {
    switch (id) {
    case ID_COUPON_NEARLY_EXPIRED:
      this.couponNearlyExpiredInfo = info;
      break;
    case ID_COUPON_NEW_BUY:
      this.couponNewBuyInfo = info;
      break;
    case ID_COUPON_USED:
      this.couponUsedInfo = info;
      break;
    case ID_UNPOSTORDER:
      this.unpostOrderInfo = info;
      break;
    case ID_POSTEDORDER:
      this.postedOrderInfo = info;
      break;
    case ID_LOTTERY_UNENDED:
      this.lotteryUnendedInfo = info;
      break;
    case ID_LOTTERY_ENDED:
      this.lotteryEndedInfo = info;
    }

    return _setRecord(id, info);
  }

  private UserInfo _getUserInfo() {
    String string = _getRecord(ID_USERINFO);
    // Unlike the null-checked readers, this passes the raw text to create even when it is null or
    // empty, so create alone decides the cached value. _getAccountAll and _getGiftCards do the
    // same.
    return UserInfo.create(string);
  }

  private int _saveUserInfo(UserInfo info) {
    this.userInfo = info;
    return _setRecord(ID_USERINFO, info);
  }

  private String _getLookedDeals() {
    String lookedDeals = _getRecord(ID_LOOKED_DEALS_ID);
    if ((lookedDeals != null) && (lookedDeals.length() > 0))
      return lookedDeals;
    return null;
  }

  private int _saveLookedDeals(String lookedDeals) {
    this.lookedDeals = lookedDeals;
    return _setRecord(ID_LOOKED_DEALS_ID, lookedDeals);
  }

  private AccountAll _getAccountAll() {
    String accountAllString = _getRecord(ID_ACCOUNT_ALL);
    return AccountAll.create(accountAllString);
  }

  private int _saveAccountAll(AccountAll accountAll) {
    this.accountAll = accountAll;
    return _setRecord(ID_ACCOUNT_ALL, accountAll);
  }

  private GiftCards _getGiftCards(int id) {
    String giftcardsString = _getRecord(id);
    return GiftCards.create(giftcardsString);
  }

  /**
   * Any id other than the three gift-card ids sets no field, but that record number is still
   * written.
   */
  private int _saveGiftcards(int id, GiftCards giftCards) {
    switch (id) {
    case ID_GIFTCARD_UNUSED:
      this.unusedGiftCards = giftCards;
      break;
    case ID_GIFTCARD_USED:
      this.usedGiftCards = giftCards;
      break;
    case ID_GIFTCARD_EXPIRED:
      this.expiredGiftCards = giftCards;
    }

    return _setRecord(id, giftCards);
  }

  /**
   * Adds ALL_IDS.length - exsitCount empty records. Because the store hands out ids in sequence,
   * they take the missing slot ids. Nothing is added if the store failed to open.
   */
  private void createRecord(int exsitCount) throws RecordStoreException {
    if (this.recordStore != null) {
      int count = ALL_IDS.length;
      for (int i = exsitCount; i < count; i++)
        _addRecord(null);
    }
  }
}
