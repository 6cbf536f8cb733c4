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

/**
 * Fixed-slot store: record id N always holds the item whose ID_ constant is N, so the constants
 * must stay 1..18 in order and match ALL_IDS.
 */
public class AlvatixRecord extends RMSRecord {
  private static AlvatixRecord _AlvatixRecord = null;

  private static final String RMSName = "AlvatixRMS2";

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
   * Its length is the number of slots; the constructor pads the store up to this many records.
   */
  public static final int[] ALL_IDS = new int[] { 
    ID_LOGIN_INFO, ID_CITY, ID_FINDCITYS, ID_AUTOLOADIMAGE, ID_ADDRESSES, ID_COUPON_NEARLY_EXPIRED, ID_COUPON_NEW_BUY, ID_COUPON_USED, ID_POSTEDORDER, ID_LOTTERY_UNENDED, 
    ID_LOTTERY_ENDED, ID_USERINFO, ID_LOOKED_DEALS_ID, ID_UNPOSTORDER, ID_ACCOUNT_ALL, ID_GIFTCARD_UNUSED, ID_GIFTCARD_USED, ID_GIFTCARD_EXPIRED };

  private LoginInfo loginInfo = null;
  private City city = null;
  private FindCitys findCitys = null;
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
  private String lookedDeals = null;
  private AccountAll accountAll = null;
  private GiftCards unusedGiftCards = null;
  private GiftCards usedGiftCards = null;
  private GiftCards expiredGiftCards = null;

  public AlvatixRecord() {
    // Same value as RMSName.
    this.recordStoreName = "AlvatixRMS2";
    try {
      _open();
      int exsitCount = this.recordStore.getNumRecords();
      // A store with fewer records than slots gets empty records appended, so every id in ALL_IDS
      // can be read and set; existing records keep their ids.
      if (exsitCount < ALL_IDS.length) {
        createRecord(exsitCount);
      }
      this.loginInfo = _getLoginInfo();
      this.city = _getCity();
      this.findCitys = _getFindCitys();
      this.autoLoadImage = _getAutoLoadImage();
      this.getAddresses = _getAddresses();
      // The second argument is the info type passed to FindMyAlvatixInfo.create: 0 for coupon lists,
      // 1 for order lists, 2 for lottery lists.
      this.couponNearlyExpiredInfo = _getInfo(ID_COUPON_NEARLY_EXPIRED, 0);
      this.couponNewBuyInfo = _getInfo(ID_COUPON_NEW_BUY, 0);//new buy coupons
      this.couponUsedInfo = _getInfo(ID_COUPON_USED, 0);
      this.unpostOrderInfo = _getInfo(ID_UNPOSTORDER, 1);
      this.postedOrderInfo = _getInfo(ID_POSTEDORDER, 1);
      this.lotteryUnendedInfo = _getInfo(ID_LOTTERY_UNENDED, 2);
      this.lotteryEndedInfo = _getInfo(ID_LOTTERY_ENDED, 2);
      this.userInfo = _getUserInfo();
      this.lookedDeals = _getLookedDeals();
      this.accountAll = _getAccountAll();
      this.unusedGiftCards = _getGiftCards(ID_GIFTCARD_UNUSED);
      this.usedGiftCards = _getGiftCards(ID_GIFTCARD_USED);
      this.expiredGiftCards = _getGiftCards(ID_GIFTCARD_EXPIRED);
      _close();
    } catch (RecordStoreException e) {
      this.recordStore = null;
      e.printStackTrace();
    }
  }

  public static void init() {
    if (_AlvatixRecord == null)
      _AlvatixRecord = new AlvatixRecord();
  }

  /**
   * Blanks the per-account slots but keeps login info (1), city (2), auto-load-image (4), user
   * info (12) and looked deals (13).
   */
  public static void clear() {
    if (_AlvatixRecord == null)
      _AlvatixRecord = new AlvatixRecord();
    // Slot numbers match ID_FINDCITYS, ID_ADDRESSES, ID_COUPON_* and so on; each record is emptied
    // and its cached field nulled together so reads agree with storage.
    _AlvatixRecord._setRecord(3, null);
    _AlvatixRecord.findCitys = null;
    _AlvatixRecord._setRecord(5, null);
    _AlvatixRecord.getAddresses = null;
    _AlvatixRecord._setRecord(6, null);
    _AlvatixRecord.couponNearlyExpiredInfo = null;
    _AlvatixRecord._setRecord(7, null);
    _AlvatixRecord.couponNewBuyInfo = null;
    _AlvatixRecord._setRecord(8, null);
    _AlvatixRecord.couponUsedInfo = null;
    _AlvatixRecord._setRecord(14, null);
    _AlvatixRecord.unpostOrderInfo = null;
    _AlvatixRecord._setRecord(9, null);
    _AlvatixRecord.postedOrderInfo = null;
    _AlvatixRecord._setRecord(10, null);
    _AlvatixRecord.lotteryUnendedInfo = null;
    _AlvatixRecord._setRecord(11, null);
    _AlvatixRecord.lotteryEndedInfo = null;
    _AlvatixRecord._setRecord(15, null);
    _AlvatixRecord.accountAll = null;
    _AlvatixRecord._setRecord(16, null);
    _AlvatixRecord.unusedGiftCards = null;
    _AlvatixRecord._setRecord(17, null);
    _AlvatixRecord.usedGiftCards = null;
    _AlvatixRecord._setRecord(18, null);
    _AlvatixRecord.expiredGiftCards = null;
  }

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
    // Any id from 6 to 11 or 14 picks its field; 11 falls through the empty case to the return
    // after the switch. Other ids return null.
    switch (id) {
    default:
      return null;
    case 6:
      return _AlvatixRecord.couponNearlyExpiredInfo;
    case 7:
      return _AlvatixRecord.couponNewBuyInfo;
    case 8:
      return _AlvatixRecord.couponUsedInfo;
    case 14:
      return _AlvatixRecord.unpostOrderInfo;
    case 9:
      return _AlvatixRecord.postedOrderInfo;
    case 10:
      return _AlvatixRecord.lotteryUnendedInfo;
    case 11:
    }
    return _AlvatixRecord.lotteryEndedInfo;
  }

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
    // Ids 16 and 17 return directly; 18 falls through to the return after the switch; other ids
    // return null.
    switch (id) {
    default:
      return null;
    case 16:
      return _AlvatixRecord.unusedGiftCards;
    case 17:
      return _AlvatixRecord.usedGiftCards;
    case 18:
    }
    return _AlvatixRecord.expiredGiftCards;
  }

  /**
   * The field is updated even if the store write fails; returns the id on success, -1 on failure.
   */
  public static int saveGiftcards(int id, GiftCards giftCards) {
    if (_AlvatixRecord == null)
      _AlvatixRecord = new AlvatixRecord();
    return _AlvatixRecord._saveGiftcards(id, giftCards);
  }

  private LoginInfo _getLoginInfo() {
    String string = _getRecord(1);
    if (Methods.isNullOrEmpty(string)) {
      return null;
    }
    return LoginInfo.create(string);
  }

  private int _saveLoginInfo(LoginInfo loginInfo) {
    this.loginInfo = loginInfo;
    return _setRecord(1, loginInfo);
  }

  private City _getCity() {
    String string = _getRecord(2);
    if (Methods.isNullOrEmpty(string)) {
      return null;
    }
    return City.create(string);
  }

  private int _saveCity(City city) {
    this.city = city;
    return _setRecord(2, city);
  }

  private FindCitys _getFindCitys() {
    String string = _getRecord(3);
    if (Methods.isNullOrEmpty(string)) {
      return null;
    }
    return FindCitys.create(string);
  }

  private int _saveFindCitys(FindCitys findCitys) {
    this.findCitys = findCitys;
    return _setRecord(3, findCitys);
  }

  private boolean _getAutoLoadImage() {
    String string = _getRecord(4);
    // Anything but the string "0", including a missing or empty record, reads as true, so images
    // load automatically by default.
    return !"0".equals(string);
  }

  private int _saveAutoLoadImage(boolean autoLoadImage) {
    this.autoLoadImage = autoLoadImage;
    // Stored as "1" or "0" to match the check in the reader.
    return _setRecord(4, autoLoadImage ? "1" : "0");
  }

  private GetAddresses _getAddresses() {
    String string = _getRecord(5);
    if (Methods.isNullOrEmpty(string)) {
      return null;
    }
    return GetAddresses.create(string);
  }

  private int _saveAddresses(GetAddresses getAddresses) {
    this.getAddresses = getAddresses;
    return _setRecord(5, getAddresses);
  }

  private FindMyAlvatixInfo _getInfo(int id, int infoType) {
    String string = _getRecord(id);
    if (Methods.isNullOrEmpty(string)) {
      return null;
    }
    return FindMyAlvatixInfo.create(string, infoType);
  }

  /**
   * Any id outside the switch still writes to that record id but leaves the cached fields
   * unchanged.
   */
  private int _saveInfo(int id, FindMyAlvatixInfo info) {
    switch (id) {
    case 6:
      this.couponNearlyExpiredInfo = info;
      break;
    case 7:
      this.couponNewBuyInfo = info;
      break;
    case 8:
      this.couponUsedInfo = info;
      break;
    case 14:
      this.unpostOrderInfo = info;
      break;
    case 9:
      this.postedOrderInfo = info;
      break;
    case 10:
      this.lotteryUnendedInfo = info;
      break;
    case 11:
      this.lotteryEndedInfo = info;
    }

    // The object's toString() form is what gets stored.
    return _setRecord(id, info);
  }

  private UserInfo _getUserInfo() {
    String string = _getRecord(12);
    // Unlike most readers, the record string is passed to create without an empty check, so create
    // receives null or "" for an empty slot.
    return UserInfo.create(string);
  }

  private int _saveUserInfo(UserInfo info) {
    this.userInfo = info;
    return _setRecord(12, info);
  }

  private String _getLookedDeals() {
    String lookedDeals = _getRecord(13);
    if ((lookedDeals != null) && (lookedDeals.length() > 0))
      return lookedDeals;
    return null;
  }

  private int _saveLookedDeals(String lookedDeals) {
    this.lookedDeals = lookedDeals;
    return _setRecord(13, lookedDeals);
  }

  private AccountAll _getAccountAll() {
    String accountAllString = _getRecord(15);
    return AccountAll.create(accountAllString);
  }

  private int _saveAccountAll(AccountAll accountAll) {
    this.accountAll = accountAll;
    return _setRecord(15, accountAll);
  }

  private GiftCards _getGiftCards(int id) {
    String giftcardsString = _getRecord(id);
    return GiftCards.create(giftcardsString);
  }

  private int _saveGiftcards(int id, GiftCards giftCards) {
    switch (id) {
    case 16:
      this.unusedGiftCards = giftCards;
      break;
    case 17:
      this.usedGiftCards = giftCards;
      break;
    case 18:
      this.expiredGiftCards = giftCards;
    }

    return _setRecord(id, giftCards);
  }

  /**
   * Appends empty records from the current count up to ALL_IDS.length; with 3 existing records it
   * adds 15, giving ids 4..18.
   */
  private void createRecord(int exsitCount) throws RecordStoreException {
    if (this.recordStore != null) {
      int count = ALL_IDS.length;
      for (int i = exsitCount; i < count; i++)
        _addRecord(null);
    }
  }
}
