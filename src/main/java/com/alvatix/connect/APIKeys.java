/*
 * Holds the server endpoint URLs as constants, each being ROOT plus a path, grouped by feature
 * area such as deals, vouchers, user, coupons, orders, lottery and purchase. Every value is a
 * compile-time constant, so the compiler copies it into each class that reads it. Changing ROOT
 * therefore means rebuilding those classes too.
 */
package com.alvatix.connect;

public class APIKeys
{
	// ================= API根 ==================
	public static final String ROOT = "http://m.dealsite.example/client/";
	/**
	 * Unlike ROOT it has no trailing slash, and no endpoint in this class is built on it.
	 */
	public static final String WAP_ROOT = "http://m.dealsite.example";

	// ================= 团购部分API ===============
	public static final String DEALLIST_WITHORDER = APIKeys.ROOT
			+ "deallist/withorder";
	/**
	 * Paths are appended with no leading slash and rely on the slash that ends ROOT.
	 */
	public static final String DEALLIST_BYIDS = APIKeys.ROOT + "deallist/byids";
	public static final String DEALDETAIL = APIKeys.ROOT + "dealdetail";
	
	public static final String DEAL_ENDTIME = APIKeys.ROOT + "dealendtime";

	// ================= 手机凭证部分API ===========
	public static final String VOUCHER_ALL = APIKeys.ROOT + "voucher/all";
	/**
	 * A separate path that extends VOUCHER_ALL with a refresh segment, not a query on the same
	 * endpoint.
	 */
	public static final String VOUCHER_ALL_REFRESH = APIKeys.ROOT
			+ "voucher/all/refresh";

	public static final String VOUCHER_NEARBY = APIKeys.ROOT + "voucher/nearby";
	public static final String VOUCHER_HOT = APIKeys.ROOT + "voucher/hot";
	public static final String VOUCHER_DETAIL = APIKeys.ROOT + "voucher/detail";

	public static final String VOUCHER_SENDSMS = APIKeys.ROOT
			+ "voucher/sendSms";

	// ================= 用户部分API ===============
	public static final String LOGIN = APIKeys.ROOT + "login";
	public static final String REGISTER = APIKeys.ROOT + "register";
	public static final String ACTIVE = APIKeys.ROOT + "active";
	public static final String RESENDCODE = APIKeys.ROOT + "resendcode";
	public static final String NUOMIDATA = APIKeys.ROOT + "nuomidata";

	// ================= 券部分API ===============
	public static final String COUPON_ALL = APIKeys.ROOT + "coupon/all";
	public static final String COUPON_NEARBY = APIKeys.ROOT + "coupon/nearby";
	public static final String COUPON_DETAIL = APIKeys.ROOT + "coupon/detail";
	public static final String COUPON_GETQRCODE = APIKeys.ROOT
			+ "coupon/getqrcode";

	// ================= 实物券部分API ===========
	public static final String POSTORDER_ALL = APIKeys.ROOT + "postorder/all";
	public static final String POSTORDER_DETAIL = APIKeys.ROOT
			+ "postorder/detail";

	// ================= 抽奖部分API ===============
	public static final String LOTTERY_ALL = APIKeys.ROOT + "lottery/all";
	public static final String LOTTERY_DETAIL = APIKeys.ROOT + "lottery/detail";

	// ================= 其他API ===============
	public static final String BINDPHONE = APIKeys.ROOT + "bindphone";
	public static final String BINDPHONECODE = APIKeys.ROOT + "bindphonecode";
	public static final String CITY_ALL = APIKeys.ROOT + "city/all";
	public static final String GETADDRESSES = APIKeys.ROOT + "getaddresses";
	public static final String FEEDBACK = APIKeys.ROOT + "feedback";
	public static final String ONSTART = APIKeys.ROOT + "onstart";
	public static final String GETVERSION = APIKeys.ROOT + "getversion";
	public static final String ACCOUNT_ALL = APIKeys.ROOT + "account/all";
	public static final String ACCOUNT_RECHARGE = APIKeys.ROOT
			+ "account/recharge";
	/**
	 * Though listed with the other calls, its path sits under lottery/ like LOTTERY_ALL and
	 * LOTTERY_DETAIL.
	 */
	public static final String LOTTERY_JOIN = APIKeys.ROOT + "lottery/join";

	// ================= 购买部分API ===============
	public static final String BUY = APIKeys.ROOT + "buy";
	public static final String PAYCHECK = APIKeys.ROOT + "paycheck";
	public static final String ORDERCHECK = APIKeys.ROOT + "ordercheck";
	public static final String PAYCHECK_POST = APIKeys.ROOT + "paycheck/post";
	public static final String PAYBYBALANCE = APIKeys.ROOT + "paybybalance";
	public static final String PAYSTATUS = APIKeys.ROOT + "paystatus";
	/**
	 * Despite the name, this is the full pay/alipay endpoint, not a base to append to.
	 */
	public static final String PAYROOT = APIKeys.ROOT + "pay/alipay";
	public static final String GIFTCARD_ALL = APIKeys.ROOT + "giftcard/all";
	public static final String GIFTCARD_CHECK = APIKeys.ROOT
			+ "giftcard/checkgiftcard";
}
