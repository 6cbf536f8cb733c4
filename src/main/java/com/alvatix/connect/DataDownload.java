/*
 * Builds requests for the client's server calls and runs each one on a background thread, turning
 * the reply into a typed result object for registered listeners. Each public request method fills
 * a Hashtable of parameters. makePostBody or makeUrlTail turns that table into an encoded POST
 * body or query string, and the method then calls start with a Type_ code and a tag. start
 * notifies listeners, interrupts any earlier worker and spawns a thread that sends the request,
 * picks a parser by type code and reports a Result_ code, the parsed object, the type and the tag.
 * The caller and the worker share the thread field and isDownloading.
 */
package com.alvatix.connect;

import com.alvatix.clientinfo.ClientInfo;
import com.alvatix.clientinfo.OrderCheckInfo;
import com.alvatix.data.AccountAll;
import com.alvatix.data.BuyDealResult;
import com.alvatix.data.Deal;
import com.alvatix.data.DealEndTime;
import com.alvatix.data.DealList;
import com.alvatix.data.FindCitys;
import com.alvatix.data.FindMyAlvatixInfo;
import com.alvatix.data.FindVouchers;
import com.alvatix.data.GetAddresses;
import com.alvatix.data.GetVersion;
import com.alvatix.data.GiftCardCheck;
import com.alvatix.data.GiftCards;
import com.alvatix.data.JoinLotteryResult;
import com.alvatix.data.Login;
import com.alvatix.data.LotteryDeal;
import com.alvatix.data.OrderCheckResult;
import com.alvatix.data.PayByBlanceResult;
import com.alvatix.data.PayCheckResult;
import com.alvatix.data.PayStatusResult;
import com.alvatix.data.RechargeUrl;
import com.alvatix.data.ResultInfo;
import com.alvatix.data.Voucher;
import com.alvatix.listener.DataDownloadListener;
import com.alvatix.utils.Methods;
import com.alvatix.utils.PhoneFunction;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 后台数据下载
 * 
 */
public class DataDownload {
	
	/**
	 * Points at this instance; the worker thread created in start uses it to clear isDownloading
	 * on the outer object.
	 */
	DataDownload self = null;

	/**
	 * 数据更新的结果
	 */
	public static final int Result_None = 0;
	public static final int Result_NetworkError = 1;
	public static final int Result_Succeed = 2;
	public static final int Result_Cancelled = 3;
	public static final int Result_DataError = 4;
	public static final int Result_ServerBreak = 5;
	/**
	 * Messages indexed by the Result_ codes above, so ResultStrings[Result_NetworkError] is the
	 * second entry; the order must match the constants 0 through 5.
	 */
	public static final String[] ResultStrings = { "未知错误", "网络连接失败", "更新成功",
			"连接已取消", "得到数据有误", "连接服务器失败" };
	
	/**
	 * Request type codes: each request method passes one to start, the worker's switch picks a
	 * parser by it, and listeners receive it as returnType, while cancel reports -1 instead.
	 */
	public static final int Type_DealListWithOrder = 0;
	public static final int Type_DealListByIds = 1;
	public static final int Type_CityAll = 4;
	public static final int Type_VoucherHot = 5;
	public static final int Type_VoucherAll = 6;
	public static final int Type_Login = 7;
	public static final int Type_GetAddresses = 8;
	public static final int Type_Feedback = 9;
	public static final int Type_DealDetail = 10;
	public static final int Type_LotteryDetail = 11;
	public static final int Type_VoucherDetail = 12;
	public static final int Type_VoucherSendSms = 13;
	public static final int Type_CouponAll = 14;
	public static final int Type_PostOrderAll = 15;
	public static final int Type_LotteryAll = 16;
	public static final int Type_CouponDetail = 17;
	public static final int Type_PostOrderDetail = 18;
	public static final int Type_Register = 19;
	public static final int Type_Active = 20;
	public static final int Type_ResendCode = 21;
	public static final int Type_BindPhoneCode = 22;
	public static final int Type_BindPhone = 23;
	public static final int Type_JoinLottery = 24;
	public static final int Type_Buy = 25;
	public static final int Type_OrderCheck = 26;
	public static final int Type_PayByBalance = 27;
	public static final int Type_PayStatus = 28;
	public static final int Type_PayRoot = 29;
	public static final int Type_AlvatixData = 30;
	public static final int Type_OnStart = 31;
	public static final int Type_GetVersion = 32;
	public static final int Type_GiftcardAll = 33;
	public static final int Type_GiftcardCheck = 34;
	public static final int Type_AccountAll = 35;
	public static final int Type_RechargeUrl = 36;
	public static final int Type_DealEndTime = 37;
	public static final int Type_GetQRCode = 38;
	public static final int Type_PAYCHECK = 39;
	public static final int Type_PAYCHECK_POST = 40;

	/**
	 * The worker for the latest request; start replaces it and cancel interrupts it, so one
	 * instance tracks only one request at a time.
	 */
	private com.alvatix.utils.Thread thread = null;
	/**
	 * Created lazily on the first add; both send methods tolerate it still being null.
	 */
	private Vector allListener = null;

	/**
	 * Raised by start, cleared by cancel or by a worker that finishes without its isStoped flag
	 * set.
	 */
	boolean isDownloading = false;
	
	public DataDownload() {
		self = this;
	}
	
	/**
	 * getDealListByCatalog
	 */
	public void DealList(long cityId, int start, int offset, int catalogIndex) {
		Hashtable urlPostHt = new Hashtable();
		urlPostHt.put("cityid", String.valueOf(cityId));
		urlPostHt.put("start", String.valueOf(start));
		urlPostHt.put("offset", String.valueOf(offset));
		// catalogIndex is mapped through Deal.CATALOGS to the server's catalog id; an index
		// outside that array throws on the caller's thread before any request starts.
		urlPostHt.put("catalogid", String.valueOf(Deal.CATALOGS[catalogIndex]));
		// The index, not the catalog id, becomes the tag, so the listener learns which catalog
		// list the reply belongs to.
		start("http://m.shop.example/client/deallist/withorder" + makeUrlTail(urlPostHt), Type_DealListWithOrder, new Integer(catalogIndex));
	}

	/**
	 * getMyDealList
	 */
	public void DealList(String ids, int catalogIndex) {
		Hashtable urlPostHt = new Hashtable();
		urlPostHt.put("ids", ids);
		// The ids go in a POST body rather than the query string; the catalog index again rides
		// along as the tag.
		start("http://m.shop.example/client/deallist/byids", Type_DealListByIds,
				new Integer(catalogIndex), makePostBody(urlPostHt));
	}
	
	/**
	 * cityAll
	 */
	public void cityAll() {
		// makeUrlTail(null) still yields the client and version parameters, because makePostBody
		// creates an empty table and adds them.
		String url = "http://m.shop.example/client/city/all" + makeUrlTail(null);
		start(url, Type_CityAll, null);
	}
	
	/**
	 * voucherHot
	 */
	public void voucherHot(long cityId, int start, int offset) {
		Hashtable urlPostHt = new Hashtable();
		urlPostHt.put("cityid", String.valueOf(cityId));
		urlPostHt.put("start", String.valueOf(start));
		urlPostHt.put("offset", String.valueOf(offset));
		String url = "http://m.shop.example/client/voucher/hot" + makeUrlTail(urlPostHt);
		// The tag is ClientInfo's hot-list index, and voucherAll uses the all-list index, so one
		// listener can tell the two voucher lists apart even though both parse into FindVouchers.
		start(url, Type_VoucherHot, new Integer(ClientInfo.Vouchers_HotIndex));
	}

	/**
	 * voucherAll
	 */
	public void voucherAll(long cityId, long areaId, long catalogId, int start, int offset) {
		Hashtable urlPostHt = new Hashtable();
		urlPostHt.put("cityid", String.valueOf(cityId));
		urlPostHt.put("areaid", String.valueOf(areaId));
		urlPostHt.put("catalogid", String.valueOf(catalogId));
		urlPostHt.put("start", String.valueOf(start));
		urlPostHt.put("offset", String.valueOf(offset));
		String url = "http://m.shop.example/client/voucher/all" + makeUrlTail(urlPostHt);
		start(url, Type_VoucherAll, new Integer(ClientInfo.Vouchers_AllIndex));
	}

	/**
	 * login
	 */
	public void login(String username, String password, String code) {
		// Hashtable rejects null values, so username and password must be non-null; code is
		// optional and left out when null or empty.
		Hashtable urlPostHt = new Hashtable();
		urlPostHt.put("username", username);
		urlPostHt.put("password", password);
		if(!Methods.isNullOrEmpty(code)) {
			urlPostHt.put("code", code);
		}
		// The username is the tag; the worker casts it back to String and hands it to Login.create
		// along with the reply.
		start("http://m.shop.example/client/login", Type_Login, username, makePostBody(urlPostHt));
	}
	
	/**
	 * nuomidata
	 */
	public void nuomidata(long userId, String ticket) {
		Hashtable urlPostHt = new Hashtable();
		urlPostHt.put("userid", String.valueOf(userId));
		urlPostHt.put("ticket", ticket);
		String url = "http://m.shop.example/client/nuomidata" + makeUrlTail(urlPostHt);
		// The reply is parsed by Login.create like login and register, but with a null tag because
		// no username is passed here.
		start(url, Type_AlvatixData, null);
	}
	
	/**
	 * register
	 */
	public void register(String username, String password, String nickname, long cityid) {
		Hashtable urlPostHt = new Hashtable();
		urlPostHt.put("username", username);
		urlPostHt.put("password", password);
		urlPostHt.put("nickname", nickname);
		urlPostHt.put("cityid", String.valueOf(cityid));
		start("http://m.shop.example/client/register", Type_Register, username, makePostBody(urlPostHt));
	}
	
	/**
	 * active
	 */
	public void active(long userId, String ticket, String code) {
		Hashtable urlPostHt = new Hashtable();
		urlPostHt.put("userid", String.valueOf(userId));
		urlPostHt.put("ticket", ticket);
		urlPostHt.put("code", code);
		String url = "http://m.shop.example/client/active" + makeUrlTail(urlPostHt);
		start(url, Type_Active, null);
	}
	
	/**
	 * resendCode
	 */
	public void resendCode(long userId, String ticket) {
		Hashtable urlPostHt = new Hashtable();
		urlPostHt.put("userid", String.valueOf(userId));
		urlPostHt.put("ticket", ticket);
		String url = "http://m.shop.example/client/resendcode" + makeUrlTail(urlPostHt);
		start(url, Type_ResendCode, null);
	}
	
	/**
	 * getAddresses
	 */
	public void getAddresses(long userId, String ticket) {
		Hashtable urlPostHt = new Hashtable();
		urlPostHt.put("userid", String.valueOf(userId));
		urlPostHt.put("ticket", ticket);
		String url = "http://m.shop.example/client/getaddresses" + makeUrlTail(urlPostHt);
		start(url, Type_GetAddresses, null);
	}
	
	/**
	 * feedback
	 */
	public void feedback(String msg, String email, String userid) {
		Hashtable urlPostHt = new Hashtable();
		// Model is always sent; email and userid are added only when non-empty.
		urlPostHt.put("model", PhoneFunction.getModel());
		urlPostHt.put("msg", URLEncode.UrlEncodeUnicode(msg));
		if(!Methods.isNullOrEmpty(email)) {
			urlPostHt.put("email", URLEncode.UrlEncodeUnicode(email));
		}
		if(!Methods.isNullOrEmpty(userid)) {
			urlPostHt.put("userid", userid);
		}
		start("http://m.shop.example/client/feedback", Type_Feedback, null, makePostBody(urlPostHt));
	}
	
	/**
	 * dealDetail
	 */
	public void dealDetail(long dealId) {
		Hashtable urlPostHt = new Hashtable();
		urlPostHt.put("dealid", String.valueOf(dealId));
		String url = "http://m.shop.example/client/dealdetail" + makeUrlTail(urlPostHt);
		start(url, Type_DealDetail, null);
	}
	
	/**
	 * dealEndTime
	 */
	public void dealEndTime(long dealId) {
		Hashtable urlPostHt = new Hashtable();
		urlPostHt.put("dealid", String.valueOf(dealId));
		String url = "http://m.shop.example/client/dealendtime" + makeUrlTail(urlPostHt);
		start(url, Type_DealEndTime, null);
	}
	
	/**
	 * lotteryDetail
	 */
	public void lotteryDetail(long dealId) {
		Hashtable urlPostHt = new Hashtable();
		urlPostHt.put("dealid", String.valueOf(dealId));
		String url = "http://m.shop.example/client/lottery/detail" + makeUrlTail(urlPostHt);
		start(url, Type_LotteryDetail, null);
	}
	
	/**
	 * voucherDetail
	 */
	public void voucherDetail(long voucherId) {
		Hashtable urlPostHt = new Hashtable();
		urlPostHt.put("voucherid", String.valueOf(voucherId));
		String url = "http://m.shop.example/client/voucher/detail" + makeUrlTail(urlPostHt);
		start(url, Type_VoucherDetail, null);
	}
	
	/**
	 * voucherSendSms
	 */
	public void voucherSendSms(long userId, String ticket, long voucherId, String phone) {
		Hashtable urlPostHt = new Hashtable();
		urlPostHt.put("userid", String.valueOf(userId));
		urlPostHt.put("ticket", ticket);
		urlPostHt.put("voucherid", String.valueOf(voucherId));
		urlPostHt.put("phone", phone);
		String url = "http://m.shop.example/client/voucher/sendSms" + makeUrlTail(urlPostHt);
		start(url, Type_VoucherSendSms, null);
	}
	
	/**
	 * couponAll
	 */
	public void couponAll(long userId, String ticket, int start, int offset, int status) {
		Hashtable urlPostHt = new Hashtable();
		urlPostHt.put("userid", String.valueOf(userId));
		urlPostHt.put("ticket", ticket);
		urlPostHt.put("start", String.valueOf(start));
		urlPostHt.put("offset", String.valueOf(offset));
		urlPostHt.put("status", String.valueOf(status));
		String url = "http://m.shop.example/client/coupon/all" + makeUrlTail(urlPostHt);
		// status is both a query parameter and the tag, so the listener can tell which status list
		// came back; postOrderAll and giftcardAll do the same.
		start(url, Type_CouponAll, new Integer(status));
	}
	
	/**
	 * couponDetail
	 */
	public void couponDetail(long dealId) {
		Hashtable urlPostHt = new Hashtable();
		urlPostHt.put("dealid", String.valueOf(dealId));
		String url = "http://m.shop.example/client/coupon/detail" + makeUrlTail(urlPostHt);
		start(url, Type_CouponDetail, null);
	}
	
	
	/**
	 * getQRCode
	 */
	public void getQRCode(long userId, String ticket, long couponId, String phone) {
		Hashtable urlPostHt = new Hashtable();
		urlPostHt.put("userid", String.valueOf(userId));
		urlPostHt.put("ticket", ticket);
		urlPostHt.put("couponId", String.valueOf(couponId));
		// String.valueOf turns a null phone into the text "null" instead of the
		// NullPointerException a direct put would raise.
		urlPostHt.put("phone", String.valueOf(phone));
		String url = "http://m.shop.example/client/coupon/getqrcode" + makeUrlTail(urlPostHt);
		start(url, Type_GetQRCode, null);
	}
	
	/**
	 * postOrderAll
	 */
	public void postOrderAll(long userId, String ticket, int start, int offset, int status) {
		Hashtable urlPostHt = new Hashtable();
		urlPostHt.put("userid", String.valueOf(userId));
		urlPostHt.put("ticket", ticket);
		urlPostHt.put("start", String.valueOf(start));
		urlPostHt.put("offset", String.valueOf(offset));
		urlPostHt.put("status", String.valueOf(status));
		String url = "http://m.shop.example/client/postorder/all" + makeUrlTail(urlPostHt);
		start(url, Type_PostOrderAll, new Integer(status));
	}
	
	/**
	 * postOrderDetail
	 */
	public void postOrderDetail(long dealId) {
		Hashtable urlPostHt = new Hashtable();
		urlPostHt.put("dealid", String.valueOf(dealId));
		String url = "http://m.shop.example/client/postorder/detail" + makeUrlTail(urlPostHt);
		start(url, Type_PostOrderDetail, null);
	}
	
	/**
	 * lotteryAll
	 */
	public void lotteryAll(long userId, String ticket, int start, int offset, int isEnd) {
		Hashtable urlPostHt = new Hashtable();
		urlPostHt.put("userid", String.valueOf(userId));
		urlPostHt.put("ticket", ticket);
		urlPostHt.put("start", String.valueOf(start));
		urlPostHt.put("offset", String.valueOf(offset));
		// isEnd is sent as "true" only when it equals 1, so 0 or 2 both send "false"; the raw int
		// stays the tag.
		urlPostHt.put("isEnd", String.valueOf(isEnd == 1));
		String url = "http://m.shop.example/client/lottery/all" + makeUrlTail(urlPostHt);
		start(url, Type_LotteryAll, new Integer(isEnd));
	}
	
	/**
	 * bindPhoneCode
	 */
	public void bindPhoneCode(long userId, String ticket, String phone) {
		Hashtable urlPostHt = new Hashtable();
		urlPostHt.put("userid", String.valueOf(userId));
		urlPostHt.put("ticket", ticket);
		urlPostHt.put("phone", phone);
		String url = "http://m.shop.example/client/bindphonecode" + makeUrlTail(urlPostHt);
		start(url, Type_BindPhoneCode, null);
	}
	
	/**
	 * bindPhone
	 */
	public void bindPhone(long userId, String ticket, String phone, String code) {
		Hashtable urlPostHt = new Hashtable();
		urlPostHt.put("userid", String.valueOf(userId));
		urlPostHt.put("ticket", ticket);
		urlPostHt.put("phone", phone);
		urlPostHt.put("code", code);
		String url = "http://m.shop.example/client/bindphone" + makeUrlTail(urlPostHt);
		start(url, Type_BindPhone, null);
	}
	
	/**
	 * joinLottery
	 */
	public void joinLottery(long userId, String ticket, long dealid) {
		Hashtable urlPostHt = new Hashtable();
		urlPostHt.put("userid", String.valueOf(userId));
		urlPostHt.put("ticket", ticket);
		urlPostHt.put("dealid", String.valueOf(dealid));
		String url = "http://m.shop.example/client/lottery/join" + makeUrlTail(urlPostHt);
		start(url, Type_JoinLottery, null);
	}
	
	/**
	 * buy
	 */
	public void buy(long userId, String ticket, long dealid) {
		Hashtable urlPostHt = new Hashtable();
		urlPostHt.put("userid", String.valueOf(userId));
		urlPostHt.put("ticket", ticket);
		urlPostHt.put("dealid", String.valueOf(dealid));
		String url = "http://m.shop.example/client/buy" + makeUrlTail(urlPostHt);
		start(url, Type_Buy, null);
	}
	
	/**
	 * orderCheck
	 */
	public void orderCheck(OrderCheckInfo oci) {
		// A null oci sends nothing and notifies no listener; every field below is optional and
		// skipped when null, since Hashtable rejects null values.
		if(oci == null) return;
		Hashtable urlPostHt = new Hashtable();
		if(oci.userId != null)
			urlPostHt.put("userid", String.valueOf(oci.userId));
		if(oci.ticket != null)
			urlPostHt.put("ticket", oci.ticket);
		if(oci.dealid != null)
			urlPostHt.put("dealid", String.valueOf(oci.dealid));
		if(oci.cityid != null)
			urlPostHt.put("cityid", String.valueOf(oci.cityid));
		if(oci.deliverytype != null) {
			// A delivery type of 0 is sent as 3; any other value is sent unchanged.
			if(oci.deliverytype.intValue() == 0)
				urlPostHt.put("deliverytype", String.valueOf(3));
			else
				urlPostHt.put("deliverytype", String.valueOf(oci.deliverytype));
		}
		// A saved address id replaces the inline address: when it is set, name, areaCode, address,
		// postcode and phone are not sent even if present.
		if(oci.addressid != null)
			urlPostHt.put("addressedid", String.valueOf(oci.addressid));
		else {
			if(oci.name != null)
				urlPostHt.put("name", oci.name);
			if(oci.areaCode != null)
				urlPostHt.put("areaCode", oci.areaCode);
			if(oci.address != null)
				urlPostHt.put("address", oci.address);
			if(oci.postcode != null)
				urlPostHt.put("postcode", oci.postcode);
			if(oci.phone != null)
				urlPostHt.put("phone", oci.phone);
		}
		if(oci.other != null)
			urlPostHt.put("other", oci.other);
		if(oci.needinvoice != null)
			urlPostHt.put("needinvoice", String.valueOf(oci.needinvoice));
		if(oci.invoicetitle != null) {
			urlPostHt.put("invoicetitle", oci.invoicetitle);
		}
		if(oci.invoicetype != null) {
			// The invoice type goes out one higher than stored, so 0 is sent as 1 and 1 as 2.
			urlPostHt.put("invoicetype", String.valueOf(oci.invoicetype.intValue() + 1));
		}
		// getSelectedOptionsJsonString is called twice, once to test for null and once for the
		// value sent.
		if(oci.getSelectedOptionsJsonString() != null) {
			urlPostHt.put("selectedOption", oci.getSelectedOptionsJsonString());
		}
		// Both the gift card and its id must be non-null for giftcardId to be sent.
		if(oci.giftcard != null && oci.giftcard.giftcardid != null) {
			urlPostHt.put("giftcardId", String.valueOf(oci.giftcard.giftcardid));
		}
		if(oci.checkCode != null) {
			urlPostHt.put("checkCode", oci.checkCode);
		}
		
		// Set before makePostBody, which keeps a version already present instead of adding the
		// phone's own.
		urlPostHt.put("version", "2.2.0");
		start("http://m.shop.example/client/ordercheck", Type_OrderCheck, null, makePostBody(urlPostHt));
	}
	
	/**
	 * payCheck
	 */
	public void payCheck(OrderCheckInfo oci, Double fee) {
		Hashtable urlPostHt = new Hashtable();
		
		// oci is dereferenced without a null check, so it must be non-null here and in
		// payCheckPost.
		if(oci.userId != null)
			urlPostHt.put("userid", String.valueOf(oci.userId));
		if(oci.ticket != null)
			urlPostHt.put("ticket", oci.ticket);
		
		// A null fee is sent as the text "null".
		urlPostHt.put("cost", String.valueOf(fee));
		start("http://m.shop.example/client/paycheck", Type_PAYCHECK, null, makePostBody(urlPostHt));
	}
	
	/**
	 * payCheckPost
	 */
	public void payCheckPost(OrderCheckInfo oci) {
		Hashtable urlPostHt = new Hashtable();
		
		if(oci.userId != null)
			urlPostHt.put("userid", String.valueOf(oci.userId));
		if(oci.ticket != null)
			urlPostHt.put("ticket", oci.ticket);
		
		start("http://m.shop.example/client/paycheck/post", Type_PAYCHECK_POST, null, makePostBody(urlPostHt));
	}
	
	/**
	 * payByBalance
	 */
	public void payByBalance(long userid, String ticket, long orderId) {
		Hashtable urlPostHt = new Hashtable();
		urlPostHt.put("userid", String.valueOf(userid));
		urlPostHt.put("ticket", ticket);
		urlPostHt.put("orderid", String.valueOf(orderId));
		String url = "http://m.shop.example/client/paybybalance" + makeUrlTail(urlPostHt);	
		start(url, Type_PayByBalance, null);
	}
	
	/**
	 * payStatus
	 */
	public void payStatus(long userid, String ticket, long orderId) {
		Hashtable urlPostHt = new Hashtable();
		urlPostHt.put("userid", String.valueOf(userid));
		urlPostHt.put("ticket", ticket);
		urlPostHt.put("orderid", String.valueOf(orderId));
		String url = "http://m.shop.example/client/paystatus" + makeUrlTail(urlPostHt);	
		start(url, Type_PayStatus, null);
	}
	
	/**
	 * onStart
	 */
	public void onStart() {
		Hashtable urlPostHt = new Hashtable();
		// Every value must be a String, because makePostBody casts each value to String.
		urlPostHt.put("channel", PhoneFunction.getChannel());
		urlPostHt.put("id", PhoneFunction.getImei());
		urlPostHt.put("width", PhoneFunction.getWidth());
		urlPostHt.put("height", PhoneFunction.getHeight());
		urlPostHt.put("model", PhoneFunction.getModel());
		start("http://m.shop.example/client/onstart", Type_OnStart, null, makePostBody(urlPostHt));
	}
	
	/**
	 * getVersion
	 */
	public void getVersion(Object tag) {
		// The caller's tag passes through unchanged; the reply is parsed by GetVersion.create, as
		// onStart's is.
		start("http://m.shop.example/client/getversion" + makeUrlTail(null), Type_GetVersion, tag);
	}
	
	/**
	 * 礼品卡
	 */
	public void giftcardAll(long userId, String ticket, int start, int offset, int status) {
		Hashtable urlPostHt = new Hashtable();
		urlPostHt.put("userid", String.valueOf(userId));
		urlPostHt.put("ticket", ticket);
		urlPostHt.put("start", String.valueOf(start));
		urlPostHt.put("offset", String.valueOf(offset));
		urlPostHt.put("status", String.valueOf(status));
		String url = "http://m.shop.example/client/giftcard/all" + makeUrlTail(urlPostHt);
		start(url, Type_GiftcardAll, new Integer(status));
	}
	public void giftcardCheck(long userId, String ticket, String giftcardNumber) {
		Hashtable urlPostHt = new Hashtable();
		urlPostHt.put("userid", String.valueOf(userId));
		urlPostHt.put("ticket", ticket);
		urlPostHt.put("giftcard", giftcardNumber);
		String url = "http://m.shop.example/client/giftcard/checkgiftcard" + makeUrlTail(urlPostHt);
		start(url, Type_GiftcardCheck, null);
	}
	
	/**
	 * 账户
	 */
	public void accountAll(long userId, String ticket, int start, int offset) {
		Hashtable urlPostHt = new Hashtable();
		urlPostHt.put("userid", String.valueOf(userId));
		urlPostHt.put("ticket", ticket);
		urlPostHt.put("start", String.valueOf(start));
		urlPostHt.put("offset", String.valueOf(offset));
		String url = "http://m.shop.example/client/account/all" + makeUrlTail(urlPostHt);
		start(url, Type_AccountAll, null);
	}
	public void rechargeUrl(long userId, String ticket, double amount) {
		Hashtable urlPostHt = new Hashtable();
		urlPostHt.put("userid", String.valueOf(userId));
		urlPostHt.put("ticket", ticket);
		urlPostHt.put("amount", String.valueOf(amount));
		String url = "http://m.shop.example/client/account/recharge" + makeUrlTail(urlPostHt);
		start(url, Type_RechargeUrl, null);
	}
	
	/**
	 * Only builds and returns the URL with userid, ticket and orderId plus client and version;
	 * nothing is sent and no listener is told.
	 */
	public static String makeAliayRoot(long userid, String ticket, long orderId) {
		Hashtable urlPostHt = new Hashtable();
		urlPostHt.put("userid", String.valueOf(userid));
		urlPostHt.put("ticket", ticket);
		urlPostHt.put("orderId", String.valueOf(orderId));
		return "http://m.shop.example/client/pay/alipay" + makeUrlTail(urlPostHt);
	}
	
	public void cancel() {
		// Listeners hear Result_Cancelled, with type -1 and a null tag, only when a worker is
		// held; isDownloading is cleared either way.
		if(thread != null) {
			thread.interrupt();
			// Dropping the reference means a later start will not interrupt this thread again.
			thread = null;
			sendResultListener(Result_Cancelled, null, -1, null);
		}
		isDownloading = false;
	}
	
	/**
	 * Reports the flag only; it stays true until cancel runs or a worker ends without its isStoped
	 * flag set.
	 */
	public boolean isDownloading() {
		return isDownloading;
	}

	private void start(final String url, final int type, Object tag) {
		start(url, type, tag, null);
	}
	
	private void start(final String url, final int type, Object tag, final String postBody) {
		// The flag is raised and listeners hear of the start on the caller's thread, before the
		// worker exists.
		isDownloading = true;
		sendStartListener(tag);
		// Any earlier worker is interrupted and forgotten, leaving this request as the only one
		// tracked.
		if(thread != null) {
			thread.interrupt();
			thread = null;
		}
		// The tag goes to the thread's constructor and is also captured for the listener call at
		// the end.
		thread = new com.alvatix.utils.Thread(tag) {
			public void run() {
				int result = Result_None;
				Object obj = null;
				try {
					// postBody is null for the requests whose parameters are already in the url's
					// query string.
					String data = HttpConnect.sendHttp(url, postBody);
					if(Methods.isNullOrEmpty(data)) {
						// Only feedback is answered with an empty body; every other type needs its data.
						result = type == Type_Feedback ? Result_Succeed : Result_DataError;
					} else {
						// A type with no case here leaves obj null and ends as Result_DataError,
						// as does a parser that returns null.
						switch(type) {
						case Type_DealListWithOrder:
						case Type_DealListByIds:
							obj = DealList.create(data);
							break;
						case Type_PAYCHECK:
							obj = PayCheckResult.create(data);
							break;
						case Type_VoucherAll:
						case Type_VoucherHot:
							obj = FindVouchers.create(data);
							break;
						case Type_DealDetail:
						case Type_CouponDetail:
						case Type_PostOrderDetail:
							obj = Deal.create(data);
							break;
						case Type_VoucherDetail:
							obj = Voucher.create(data);
							break;
						case Type_LotteryDetail:
							obj = LotteryDeal.create(data);
							break;
						case Type_Active:
						case Type_ResendCode:
						case Type_BindPhoneCode:
						case Type_BindPhone:
						case Type_VoucherSendSms:
						case Type_GetQRCode:
						case Type_PAYCHECK_POST:
							obj = ResultInfo.create(data);
							break;
						case Type_CityAll:
							obj = FindCitys.create(data);
							break;
						case Type_Register:
						case Type_Login:
						case Type_AlvatixData:
							// For these types the tag must be a String or null; any other tag
							// fails the cast, and the catch below reports Result_DataError.
							obj = Login.create(data, (String)tag);
							break;
						case Type_CouponAll:
							obj = FindMyAlvatixInfo.create(data, FindMyAlvatixInfo.Type_Coupon);
							break;
						case Type_PostOrderAll:
							obj = FindMyAlvatixInfo.create(data, FindMyAlvatixInfo.Type_PostOrder);
							break;
						case Type_LotteryAll:
							obj = FindMyAlvatixInfo.create(data, FindMyAlvatixInfo.Type_Lottery);
							break;
						case Type_GetAddresses:
							obj = GetAddresses.create(data);
							break;
						case Type_JoinLottery:
							obj = JoinLotteryResult.create(data);
							break;
						case Type_Buy:
							obj = BuyDealResult.create(data);
							break;
						case Type_OrderCheck:
							obj = OrderCheckResult.create(data);
							break;
						case Type_PayStatus:
							obj = PayStatusResult.create(data);
							break;
						case Type_PayByBalance:
							obj = PayByBlanceResult.create(data);
							break;
						case Type_OnStart:
						case Type_GetVersion:
							obj = GetVersion.create(data);
							break;
						case Type_GiftcardAll:
							obj = GiftCards.create(data);
							break;
						case Type_GiftcardCheck:
							obj = GiftCardCheck.create(data);
							break;
						case Type_AccountAll:
							obj = AccountAll.create(data);
							break;
						case Type_RechargeUrl:
							obj = RechargeUrl.create(data);
							break;
						case Type_DealEndTime:
							obj = DealEndTime.create(data);
							break;
						}
						if(obj == null)	result = Result_DataError;
						else result = Result_Succeed;
					}
				} catch (NetworkException e) {
					e.printStackTrace();
					obj = null;
					// A server break is reported on its own; every other network failure maps to
					// Result_NetworkError.
					switch(e.type) {
					case NetworkException.Type_ServerBreak:
						result = Result_ServerBreak;
						break;
					default:
						result = Result_NetworkError;
						break;
					}
				} catch (Exception e) {
					// Any other exception, from a parser or a cast, counts as bad data.
					e.printStackTrace();
					obj = null;
					result = Result_DataError;
				}
			
				// A worker whose isStoped flag is set reports nothing; otherwise listeners are
				// called on this worker thread, not the caller's.
				if(!isStoped && result != Result_None) {
					sendResultListener(result, obj, type, tag);
				}
				
				// A thread stopped for a newer request leaves the flag to that request.
				if(!isStoped) self.isDownloading = false;
			}
		};
		// The worker runs asynchronously, so start returns at once.
		thread.start();
	}

	/**
	 * the followings are about downloadListener
	 */
	public void addDownloadListener(DataDownloadListener listener) {
		// There is no duplicate check, so a listener added twice receives every event twice.
		if (allListener == null)
			allListener = new Vector();

		allListener.addElement(listener);
	}

	/**
	 * Walks the listeners by index, skipping null or non-listener entries; called from the worker
	 * and from cancel.
	 */
	final void sendResultListener(int result, Object returnObject, int returnType, Object tag) {
		Object obj = null;
		if (allListener != null) {
			for (int i = 0; i < allListener.size(); i++) {
				obj = allListener.elementAt(i);
				if (obj != null && obj instanceof DataDownloadListener)
					((DataDownloadListener) obj).onDownloadCompleted(result,
							returnObject, returnType, tag);
			}
		}
	}
	
	/**
	 * Same walk as sendResultListener, for the start event, which carries only the tag.
	 */
	private void sendStartListener(Object tag) {
		Object obj = null;
		if (allListener != null) {
			for (int i = 0; i < allListener.size(); i++) {
				obj = allListener.elementAt(i);
				if (obj != null && obj instanceof DataDownloadListener)
					((DataDownloadListener) obj).onDownloadStart(tag);
			}
		}
	}

	private static String makeUrlTail(Hashtable urlPostHt) {
		// For example, a table holding only dealid yields "?" followed by the dealid, client and
		// version pairs joined by ampersands.
		return "?" + makePostBody(urlPostHt);
	}

	private static String makePostBody(Hashtable urlPostHt) {
		String ret = "";
		// The caller's table is changed in place: client, and version if missing, are added to it.
		if(urlPostHt == null) urlPostHt = new Hashtable();
		urlPostHt.put("client", "symbian");
		// A version set by the caller, as in orderCheck, is kept.
		if(urlPostHt.get("version") == null)
			urlPostHt.put("version", PhoneFunction.getVersion());
		
		if (!urlPostHt.isEmpty()) {
			String key = null;
			String value = null;
			boolean flag = false;
			// Hashtable enumeration order is unspecified, so the order of the parameters in the
			// result can vary.
			Enumeration iterator = urlPostHt.keys();
			while (iterator.hasMoreElements()) {
				key = (String) iterator.nextElement();
				value = (String) urlPostHt.get(key);
				// Each value is encoded with UrlEncodeUnicode while keys are used as they are; a
				// non-String value fails the cast above.
				ret += key + "=" + URLEncode.UrlEncodeUnicode(value);
				// An ampersand follows a pair only when another key remains, so two keys give
				// "a=1&b=2" with nothing trailing.
				flag = iterator.hasMoreElements();
				if (!flag) {
					break;
				} else {
					ret += "&";
				}
			}
		}
		// Never empty, since client is always added.
		return ret;
	}
}
