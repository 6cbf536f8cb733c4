// Stands in for the shop server the phone client talks to: its data, its state in memory and the
// answer to every /client/ call, computed from the request and that state.
package shopserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Answers the phone client's /client/ calls from state held only in memory. The constructor loads
 * shop-data.json from the class path into deals, vouchers, promo codes and users, sets every time
 * in it relative to the moment the Shop was built, and turns every money value into whole cents.
 * handle picks one method for each path. Account calls first look up the user by userid and a
 * ticket handed out at login or register, and most answer with succ 0 when that lookup fails.
 * Buying goes in order: buy lists the options, paycheck decides whether an SMS code is needed,
 * ordercheck prices and stores an Order, and paybybalance or markPaid settles that order into
 * coupons or a post order. handle and the methods for tests are synchronized on the Shop, so no
 * two of them touch its shared maps and counters at once.
 */
final class Shop
{
	/** What the server answers: a status, a content type and a UTF-8 body (empty for none). */
	static final class Reply
	{
		final int status;
		final String contentType;
		final String body;

		private Reply(int status, String contentType, String body)
		{
			this.status = status;
			this.contentType = contentType;
			this.body = body;
		}

		static Reply json(JSONObject json)
		{
			return new Reply(200, "application/json; charset=utf-8", json.toString());
		}

		static Reply empty()
		{
			return new Reply(200, "text/plain; charset=utf-8", "");
		}

		static Reply html(String title, String text)
		{
			String page = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>\n"
					+ "<body><h1>" + title + "</h1>\n<p>" + text + "</p>\n"
					+ "<p>这是测试用的替身页面，不是真正的服务。</p></body></html>\n";
			return new Reply(200, "text/html; charset=utf-8", page);
		}

		static Reply notFound()
		{
			return new Reply(404, "text/plain; charset=utf-8", "not found");
		}
	}

	private static final int OK = 1;
	private static final int EXPIRED = 0;
	private static final int ALREADY_JOINED = -1;
	private static final int NOT_PAID = -2;
	private static final int FAILED = -3;

	private static final long HOUR = 3600L * 1000L;
	private static final long DAY = 24L * HOUR;
	private static final String ROOT = "http://m.shop.example";

	private static final class Option
	{
		long id;
		String name;
		long price;
		int lowLimit;
		int limit;
		boolean soldout;
		long ship;
		int shipFreeStart;
		long freeShopCost;
	}

	private static final class Deal
	{
		long id;
		long cityId;
		int catalogId;
		String title;
		String minTitle;
		String area;
		String image;
		long price;
		long marketPrice;
		int saleCount;
		long endTime;
		boolean isNew;
		boolean onlyPhone;
		boolean lottery;
		boolean delivery;
		boolean invoice;
		boolean multiOption;
		boolean daysRefund;
		boolean expiredRefund;
		int lowLimit;
		int limit;
		String couponKind;
		int couponDays;
		final List<Option> options = new ArrayList<>();
		JSONArray business;
		String setMeal;
		String highlights;
		String consumerTips;
		String gameDetail;
		String rule;
		final List<Lottery> entries = new ArrayList<>();
	}

	private static final class Voucher
	{
		long id;
		long cityId;
		String title;
		String businessName;
		String image;
		boolean canSendSms;
		long startTime;
		long expireTime;
		int downloadCount;
		int businessDownloadCount;
		int period;
		String number;
		String smsContent;
		String description;
		String hint;
		JSONArray branchs;
	}

	private static final class PromoCode
	{
		String code;
		long worth;
		long minSpend;
		int validDays;
	}

	private static final class GiftCard
	{
		long id;
		long worth;
		long minSpend;
		long expireTime;
		boolean used;
	}

	private static final class Coupon
	{
		long id;
		Deal deal;
		long buyTime;
		long expireTime;
		Long usedTime;
		String password;
	}

	private static final class PostOrder
	{
		long id;
		Deal deal;
		long buyTime;
		boolean shipped;
		String postAddress;
		final List<Item> items = new ArrayList<>();
		int buyCount;
		long deliveryPrice;
		long price;
	}

	private static final class Lottery
	{
		long id;
		Deal deal;
		long code;
		long time;
	}

	private static final class Record
	{
		long id;
		String consume;
		long time;
		int type;
		long amount;
		long balance;
	}

	private static final class Item
	{
		Option option;
		int count;
	}

	/** A purchase order (from ordercheck) or a recharge order; both share one id space. */
	private static final class Order
	{
		long id;
		User user;
		boolean recharge;
		boolean paid;
		long amount;
		Deal deal;
		final List<Item> items = new ArrayList<>();
		int units;
		long total;
		long delivery;
		long giftWorth;
		long neededPay;
		GiftCard card;
		String postAddress;
	}

	private static final class User
	{
		long id;
		String userName;
		String password;
		String name;
		String avatar;
		String phone;
		boolean active;
		long balance;
		long moneySave;
		final Set<String> tickets = new HashSet<>();
		String activeCode;
		String bindPhone;
		String bindCode;
		String payCode;
		boolean payCheckRequired;
		final List<JSONObject> addresses = new ArrayList<>();
		final List<GiftCard> giftCards = new ArrayList<>();
		final Set<String> usedPromoCodes = new HashSet<>();
		final List<Coupon> coupons = new ArrayList<>();
		final List<PostOrder> postOrders = new ArrayList<>();
		final List<Lottery> lotteries = new ArrayList<>();
		final List<Record> records = new ArrayList<>();
		final Map<String, Integer> voucherSends = new HashMap<>();
	}

	private final long startTime = System.currentTimeMillis();
	private final SecureRandom random = new SecureRandom();

	private String latestVersion;
	private boolean forcedUpdate;
	private final String updateUrl;
	private final String updateDescribe;
	private final long payCheckAbove;
	private final long invoiceFee;
	private final int expiringSoonDays;

	private final JSONArray cities;
	private final Map<Long, Deal> deals = new LinkedHashMap<>();
	private final List<Voucher> vouchers = new ArrayList<>();
	private final List<Voucher> hotVouchers = new ArrayList<>();
	private final Map<String, PromoCode> promoCodes = new LinkedHashMap<>();
	private final Map<Long, User> users = new LinkedHashMap<>();
	private final Map<Long, Order> orders = new HashMap<>();
	private final Map<String, String> captchas = new HashMap<>();
	private final Map<String, String> lastSmsCodes = new HashMap<>();
	private final List<String> feedback = new ArrayList<>();

	private long nextUserId = 1;
	private long nextOrderId = 900001;
	private long nextCouponId = 7001;
	private long nextPostOrderId = 8001;
	private long nextLotteryId = 6001;
	private long nextRecordId = 4001;
	private long nextGiftCardId = 1;

	Shop()
	{
		JSONObject data = new JSONObject(readResource("shop-data.json"));
		latestVersion = data.getString("latestVersion");
		updateUrl = data.getString("updateUrl");
		updateDescribe = data.getString("updateDescribe");
		payCheckAbove = cents(data.get("payCheckAbove"));
		invoiceFee = cents(data.get("invoiceFee"));
		expiringSoonDays = data.getInt("expiringSoonDays");
		cities = data.getJSONArray("cities");
		JSONArray dealArray = data.getJSONArray("deals");
		for (int i = 0; i < dealArray.length(); i++) {
			Deal deal = loadDeal(dealArray.getJSONObject(i));
			deals.put(deal.id, deal);
		}
		JSONArray voucherArray = data.getJSONArray("vouchers");
		for (int i = 0; i < voucherArray.length(); i++) {
			vouchers.add(loadVoucher(voucherArray.getJSONObject(i)));
		}
		// The hot list keeps the ranking of the start, so paging stays stable while counts grow.
		hotVouchers.addAll(vouchers);
		hotVouchers.sort(Comparator.comparingInt((Voucher v) -> v.downloadCount).reversed());
		vouchers.sort(Comparator.comparingLong((Voucher v) -> v.startTime).thenComparingLong(v -> v.id).reversed());
		JSONArray promoArray = data.getJSONArray("promoCodes");
		for (int i = 0; i < promoArray.length(); i++) {
			JSONObject json = promoArray.getJSONObject(i);
			PromoCode promo = new PromoCode();
			promo.code = json.getString("code").toUpperCase(Locale.ROOT);
			promo.worth = cents(json.get("worth"));
			promo.minSpend = cents(json.get("minSpend"));
			promo.validDays = json.getInt("validDays");
			promoCodes.put(promo.code, promo);
		}
		JSONArray userArray = data.getJSONArray("users");
		for (int i = 0; i < userArray.length(); i++) {
			loadUser(userArray.getJSONObject(i));
		}
	}

	// ---------------------------------------------------------------- loading

	private static String readResource(String name)
	{
		try (InputStream in = Shop.class.getResourceAsStream(name)) {
			if (in == null) {
				throw new IllegalStateException("missing resource shopserver/" + name);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private Deal loadDeal(JSONObject json)
	{
		Deal deal = new Deal();
		deal.id = json.getLong("id");
		deal.cityId = json.getLong("cityId");
		deal.catalogId = json.getInt("catalogId");
		deal.title = json.getString("title");
		deal.minTitle = json.getString("minTitle");
		deal.area = json.optString("area", null);
		deal.image = json.getString("image");
		deal.price = cents(json.get("price"));
		deal.marketPrice = cents(json.get("marketPrice"));
		deal.saleCount = json.optInt("saleCount", 0);
		deal.endTime = startTime + (long) (json.getDouble("endsInHours") * HOUR);
		deal.isNew = json.optBoolean("isNew", false);
		deal.onlyPhone = json.optBoolean("onlyPhone", false);
		deal.lottery = json.optBoolean("lottery", false);
		deal.delivery = json.optBoolean("delivery", false);
		deal.invoice = json.optBoolean("invoice", false);
		deal.multiOption = json.optBoolean("multiOption", false);
		deal.daysRefund = json.optBoolean("daysRefund", false);
		deal.expiredRefund = json.optBoolean("expiredRefund", false);
		deal.lowLimit = json.optInt("lowLimit", 0);
		deal.limit = json.optInt("limit", 0);
		deal.couponKind = json.optString("coupon", "password");
		deal.couponDays = json.optInt("couponDays", 90);
		JSONArray optionArray = json.getJSONArray("options");
		for (int i = 0; i < optionArray.length(); i++) {
			JSONObject one = optionArray.getJSONObject(i);
			Option option = new Option();
			option.id = one.getLong("id");
			option.name = one.getString("name");
			option.price = cents(one.get("price"));
			option.lowLimit = one.optInt("lowLimit", 0);
			option.limit = one.optInt("limit", 0);
			option.soldout = one.optBoolean("soldout", false);
			option.ship = cents(one.opt("ship"));
			option.shipFreeStart = one.optInt("shipFreeStart", 0);
			option.freeShopCost = cents(one.opt("freeShopCost"));
			deal.options.add(option);
		}
		deal.business = json.getJSONArray("business");
		deal.setMeal = json.optString("setMeal", null);
		deal.highlights = json.optString("highlights", null);
		deal.consumerTips = json.optString("consumerTips", null);
		deal.gameDetail = json.optString("gameDetail", null);
		deal.rule = json.optString("rule", null);
		return deal;
	}

	private Voucher loadVoucher(JSONObject json)
	{
		Voucher voucher = new Voucher();
		voucher.id = json.getLong("id");
		voucher.cityId = json.getLong("cityId");
		voucher.title = json.getString("title");
		voucher.businessName = json.getString("businessName");
		voucher.image = json.getString("image");
		voucher.canSendSms = json.optBoolean("canSendSms", false);
		voucher.startTime = startTime - json.getInt("startedDaysAgo") * DAY;
		voucher.expireTime = startTime + json.getInt("expiresInDays") * DAY;
		voucher.downloadCount = json.optInt("downloadCount", 0);
		voucher.businessDownloadCount = json.optInt("businessDownloadCount", 0);
		voucher.period = json.optInt("period", 1);
		voucher.number = json.getString("number");
		voucher.smsContent = json.getString("smsContent");
		voucher.description = json.optString("description", null);
		voucher.hint = json.optString("hint", null);
		voucher.branchs = json.getJSONArray("branchs");
		return voucher;
	}

	private void loadUser(JSONObject json)
	{
		User user = new User();
		user.id = json.getLong("userId");
		user.userName = json.getString("userName");
		user.password = json.getString("password");
		user.name = json.getString("name");
		user.avatar = json.optString("avatar", "avatar.png");
		user.phone = json.optString("phone", null);
		user.active = json.optBoolean("active", false);
		user.balance = cents(json.get("balance"));
		user.moneySave = cents(json.opt("moneySave"));
		users.put(user.id, user);
		nextUserId = Math.max(nextUserId, user.id + 1);

		JSONArray addressArray = json.getJSONArray("addresses");
		for (int i = 0; i < addressArray.length(); i++) {
			user.addresses.add(addressArray.getJSONObject(i));
		}
		JSONArray cardArray = json.getJSONArray("giftcards");
		for (int i = 0; i < cardArray.length(); i++) {
			JSONObject one = cardArray.getJSONObject(i);
			GiftCard card = new GiftCard();
			card.id = one.getLong("giftcardid");
			card.worth = cents(one.get("worth"));
			card.minSpend = cents(one.opt("minSpend"));
			card.expireTime = startTime + one.getInt("expiresInDays") * DAY;
			card.used = one.optBoolean("used", false);
			user.giftCards.add(card);
			nextGiftCardId = Math.max(nextGiftCardId, card.id + 1);
		}
		user.giftCards.sort(Comparator.comparingLong((GiftCard c) -> c.id).reversed());

		JSONArray couponArray = json.getJSONArray("coupons");
		for (int i = 0; i < couponArray.length(); i++) {
			JSONObject one = couponArray.getJSONObject(i);
			Coupon coupon = new Coupon();
			coupon.id = nextCouponId++;
			coupon.deal = deals.get(one.getLong("dealId"));
			coupon.buyTime = startTime - one.getInt("boughtDaysAgo") * DAY;
			coupon.expireTime = startTime + one.getInt("expiresInDays") * DAY;
			if (one.has("usedDaysAgo")) {
				coupon.usedTime = startTime - one.getInt("usedDaysAgo") * DAY;
			}
			coupon.password = one.getString("password");
			user.coupons.add(coupon);
		}
		user.coupons.sort(Comparator.comparingLong((Coupon c) -> c.buyTime).reversed());

		JSONArray postOrderArray = json.getJSONArray("postorders");
		for (int i = 0; i < postOrderArray.length(); i++) {
			JSONObject one = postOrderArray.getJSONObject(i);
			PostOrder postOrder = new PostOrder();
			postOrder.id = nextPostOrderId++;
			postOrder.deal = deals.get(one.getLong("dealId"));
			postOrder.buyTime = startTime - one.getInt("boughtDaysAgo") * DAY;
			postOrder.shipped = one.optBoolean("shipped", false);
			postOrder.postAddress = addressText(findAddress(user, one.getLong("addressId")));
			JSONArray itemArray = one.getJSONArray("items");
			long total = 0;
			for (int j = 0; j < itemArray.length(); j++) {
				Item item = new Item();
				item.option = findOption(postOrder.deal, itemArray.getJSONObject(j).getLong("optionId"));
				item.count = itemArray.getJSONObject(j).getInt("count");
				postOrder.items.add(item);
				postOrder.buyCount += item.count;
				total += item.option.price * item.count;
			}
			postOrder.deliveryPrice = shipping(postOrder.deal, total, postOrder.buyCount);
			postOrder.price = total + postOrder.deliveryPrice;
			user.postOrders.add(postOrder);
		}
		user.postOrders.sort(Comparator.comparingLong((PostOrder o) -> o.buyTime).reversed());

		JSONArray lotteryArray = json.getJSONArray("lotteries");
		for (int i = 0; i < lotteryArray.length(); i++) {
			JSONObject one = lotteryArray.getJSONObject(i);
			addLottery(user, deals.get(one.getLong("dealId")), startTime - one.getInt("joinedDaysAgo") * DAY);
		}
		user.lotteries.sort(Comparator.comparingLong((Lottery l) -> l.time).reversed());

		// The records end at the present balance: walk them oldest first from the balance before them.
		JSONArray recordArray = json.getJSONArray("records");
		List<JSONObject> oldestFirst = new ArrayList<>();
		for (int i = 0; i < recordArray.length(); i++) {
			oldestFirst.add(recordArray.getJSONObject(i));
		}
		oldestFirst.sort(Comparator.comparingInt((JSONObject r) -> r.getInt("daysAgo")).reversed());
		long balance = user.balance;
		for (JSONObject one : oldestFirst) {
			long amount = cents(one.get("amount"));
			balance -= one.getInt("type") == 0 ? amount : -amount;
		}
		for (JSONObject one : oldestFirst) {
			Record record = new Record();
			record.id = nextRecordId++;
			record.consume = one.getString("consume");
			record.time = startTime - one.getInt("daysAgo") * DAY;
			record.type = one.getInt("type");
			record.amount = cents(one.get("amount"));
			balance += record.type == 0 ? record.amount : -record.amount;
			record.balance = balance;
			user.records.add(0, record);
		}
	}

	// ---------------------------------------------------------------- the API for tests

	synchronized void markPaid(long orderId)
	{
		Order order = orders.get(orderId);
		if (order == null) {
			throw new IllegalArgumentException("no order " + orderId);
		}
		if (!order.paid) {
			long external = order.recharge ? order.amount : Math.max(0, order.neededPay - order.user.balance);
			settle(order, external);
		}
	}

	synchronized String lastSmsCode(String phone)
	{
		return lastSmsCodes.get(phone);
	}

	synchronized void expireTickets()
	{
		for (User user : users.values()) {
			user.tickets.clear();
		}
	}

	synchronized void setLatestVersion(String version, boolean forced)
	{
		latestVersion = version;
		forcedUpdate = forced;
	}

	synchronized String describeReadyAccount()
	{
		User user = users.values().iterator().next();
		return "Ready account: user name " + user.userName + ", password " + user.password + ", balance "
				+ BigDecimal.valueOf(user.balance, 2).toPlainString() + ", promo codes " + String.join(", ", promoCodes.keySet());
	}

	// ---------------------------------------------------------------- dispatch

	synchronized Reply handle(String path, Map<String, String> p)
	{
		switch (path) {
			case "/client/city/all":
				return Reply.json(new JSONObject().put("citys", cities));
			case "/client/deallist/withorder":
				return Reply.json(dealList(p));
			case "/client/deallist/byids":
				return Reply.json(dealsByIds(p));
			case "/client/dealdetail":
			case "/client/coupon/detail":
			case "/client/postorder/detail":
				return Reply.json(dealDetail(p));
			case "/client/dealendtime":
				return Reply.json(dealEndTime(p));
			case "/client/lottery/detail":
				return Reply.json(lotteryDetail(p));
			case "/client/voucher/hot":
				return Reply.json(voucherList(p, true));
			case "/client/voucher/all":
				return Reply.json(voucherList(p, false));
			case "/client/voucher/detail":
				return Reply.json(voucherDetail(p));
			case "/client/voucher/sendSms":
				return Reply.json(voucherSendSms(p));
			case "/client/login":
				return Reply.json(login(p));
			case "/client/register":
				return Reply.json(register(p));
			case "/client/nuomidata":
				return Reply.json(userData(p));
			case "/client/active":
				return Reply.json(activate(p));
			case "/client/resendcode":
				return Reply.json(resendCode(p));
			case "/client/getaddresses":
				return Reply.json(addresses(p));
			case "/client/feedback":
				feedback(p);
				return Reply.empty();
			case "/client/coupon/all":
				return Reply.json(couponList(p));
			case "/client/coupon/getqrcode":
				return Reply.json(qrCode(p));
			case "/client/postorder/all":
				return Reply.json(postOrderList(p));
			case "/client/lottery/all":
				return Reply.json(lotteryList(p));
			case "/client/lottery/join":
				return Reply.json(joinLottery(p));
			case "/client/bindphonecode":
				return Reply.json(bindPhoneCode(p));
			case "/client/bindphone":
				return Reply.json(bindPhone(p));
			case "/client/buy":
				return Reply.json(buy(p));
			case "/client/paycheck":
				return Reply.json(payCheck(p));
			case "/client/paycheck/post":
				return Reply.json(payCheckPost(p));
			case "/client/ordercheck":
				return Reply.json(orderCheck(p));
			case "/client/paybybalance":
				return Reply.json(payByBalance(p));
			case "/client/paystatus":
				return Reply.json(payStatus(p));
			case "/client/pay/alipay":
				return payPage(p);
			case "/client/pay/recharge":
				return rechargePage(p);
			case "/client/onstart":
			case "/client/getversion":
				return Reply.json(version());
			case "/client/download":
				return Reply.html("下载新版本", "最新版本：" + latestVersion + "。此处不提供安装包。");
			case "/client/giftcard/all":
				return Reply.json(giftCardList(p));
			case "/client/giftcard/checkgiftcard":
				return Reply.json(checkGiftCard(p));
			case "/client/account/all":
				return Reply.json(accountList(p));
			case "/client/account/recharge":
				return Reply.json(recharge(p));
			default:
				return Reply.notFound();
		}
	}

	// ---------------------------------------------------------------- deals

	private JSONObject dealList(Map<String, String> p)
	{
		long cityId = longParam(p, "cityid", -1);
		long catalogId = longParam(p, "catalogid", -1);
		List<Deal> listed = new ArrayList<>();
		for (Deal deal : deals.values()) {
			if (deal.cityId == cityId && (catalogId == -1 || deal.catalogId == catalogId) && !ended(deal)) {
				listed.add(deal);
			}
		}
		JSONArray order = new JSONArray();
		for (Deal deal : listed) {
			order.put(new JSONObject().put("dealId", deal.id));
		}
		JSONArray previews = new JSONArray();
		for (Deal deal : page(listed, p)) {
			previews.put(preview(deal));
		}
		return new JSONObject().put("now", now()).put("order", order).put("deals", previews);
	}

	private JSONObject dealsByIds(Map<String, String> p)
	{
		JSONArray previews = new JSONArray();
		try {
			JSONArray ids = new JSONArray(p.getOrDefault("ids", "[]"));
			for (int i = 0; i < ids.length(); i++) {
				JSONObject one = ids.optJSONObject(i);
				Deal deal = one == null ? null : deals.get(one.optLong("dealid", -1));
				if (deal != null) {
					previews.put(preview(deal));
				}
			}
		} catch (JSONException e) {
			// The client sends "]" when no id is left; that is an empty list.
		}
		return new JSONObject().put("now", now()).put("deals", previews);
	}

	private JSONObject preview(Deal deal)
	{
		return new JSONObject()
				.put("dealId", deal.id)
				.put("catalogId", deal.catalogId)
				.put("isLottery", deal.lottery)
				.put("tinyImage", picture(deal.image + "?" + deal.id))
				.put("middleTitle", deal.title)
				.put("minTitle", deal.minTitle)
				.put("currentPrice", yuan(deal.price))
				.put("marketPrice", yuan(deal.marketPrice))
				.put("discount", discount(deal))
				.put("saleCount", deal.saleCount)
				.put("area", deal.area)
				.put("endTime", deal.endTime)
				.put("soldOut", soldOut(deal))
				.put("onlyPhone", deal.onlyPhone)
				.put("isNew", deal.isNew)
				.put("share", share(deal))
				.put("business", deal.business);
	}

	private JSONObject dealDetail(Map<String, String> p)
	{
		Deal deal = deals.get(longParam(p, "dealid", -1));
		if (deal == null) {
			return failed("团购不存在");
		}
		return new JSONObject()
				.put("currentPrice", yuan(deal.price))
				.put("marketPrice", yuan(deal.marketPrice))
				.put("discount", discount(deal))
				.put("image", picture(deal.image + "?" + deal.id))
				.put("saleCount", deal.saleCount)
				.put("setMeal", deal.setMeal)
				.put("highlights", deal.highlights)
				.put("consumerTips", deal.consumerTips)
				.put("businessInfo", businessInfo(deal))
				.put("business", deal.business)
				.put("daysRefund", deal.daysRefund)
				.put("expiredRefund", deal.expiredRefund)
				.put("now", now())
				.put("endTime", deal.endTime);
	}

	private JSONObject dealEndTime(Map<String, String> p)
	{
		Deal deal = deals.get(longParam(p, "dealid", -1));
		JSONObject json = new JSONObject().put("now", now());
		return deal == null ? json : json.put("endTime", deal.endTime);
	}

	private JSONObject lotteryDetail(Map<String, String> p)
	{
		Deal deal = deals.get(longParam(p, "dealid", -1));
		if (deal == null) {
			return failed("团购不存在");
		}
		JSONObject json = new JSONObject()
				.put("currentPrice", yuan(deal.price))
				.put("market", yuan(deal.marketPrice))
				.put("discount", discount(deal))
				.put("image", picture(deal.image + "?" + deal.id))
				.put("saleCount", deal.saleCount)
				.put("gameDetail", deal.gameDetail)
				.put("highlights", deal.highlights)
				.put("rule", deal.rule)
				.put("businessInfo", businessInfo(deal));
		if (ended(deal)) {
			json.put("result", lotteryResult(deal));
		}
		return json;
	}

	private static String lotteryResult(Deal deal)
	{
		if (deal.entries.isEmpty()) {
			return "本次抽奖已结束，无人参与。";
		}
		Lottery winner = deal.entries.get((int) (deal.id % deal.entries.size()));
		return "本次抽奖已结束\r\n参与人数：" + deal.entries.size() + "\r\n中奖抽奖号：" + winner.code;
	}

	private boolean ended(Deal deal)
	{
		return deal.endTime <= now();
	}

	private static boolean soldOut(Deal deal)
	{
		for (Option option : deal.options) {
			if (!option.soldout) {
				return false;
			}
		}
		return true;
	}

	private static String discount(Deal deal)
	{
		if (deal.marketPrice <= 0) {
			return "10";
		}
		BigDecimal tenths = BigDecimal.valueOf(deal.price * 10).divide(BigDecimal.valueOf(deal.marketPrice), 1, RoundingMode.HALF_UP);
		return tenths.stripTrailingZeros().toPlainString();
	}

	private static String share(Deal deal)
	{
		return "推荐一个团购：" + deal.title + "，现价" + yuanText(deal.price) + "元。";
	}

	private static String businessInfo(Deal deal)
	{
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < deal.business.length(); i++) {
			JSONObject one = deal.business.getJSONObject(i);
			if (text.length() > 0) {
				text.append("\r\n\r\n");
			}
			text.append(one.optString("title")).append("\r\n地址：").append(one.optString("address"))
					.append("\r\n电话：").append(one.optString("phone"));
		}
		return text.toString();
	}

	private static Option findOption(Deal deal, long optionId)
	{
		for (Option option : deal.options) {
			if (option.id == optionId) {
				return option;
			}
		}
		return null;
	}

	/** Shipping as the client computes it: from the first option, free above a count or an amount. */
	private static long shipping(Deal deal, long goods, int units)
	{
		Option first = deal.options.get(0);
		if (!deal.delivery || first.ship <= 0) {
			return 0;
		}
		if (first.shipFreeStart > 0) {
			return units > first.shipFreeStart ? 0 : first.ship;
		}
		if (first.freeShopCost > 0 && goods > first.freeShopCost) {
			return 0;
		}
		return first.ship;
	}

	// ---------------------------------------------------------------- vouchers

	private JSONObject voucherList(Map<String, String> p, boolean hot)
	{
		long cityId = longParam(p, "cityid", -1);
		List<Voucher> listed = new ArrayList<>();
		for (Voucher voucher : hot ? hotVouchers : vouchers) {
			if (voucher.cityId == cityId && voucher.expireTime > now()) {
				listed.add(voucher);
			}
		}
		JSONArray array = new JSONArray();
		for (Voucher voucher : page(listed, p)) {
			array.put(new JSONObject()
					.put("voucherId", voucher.id)
					.put("image", picture(voucher.image + "?" + voucher.id))
					.put("title", voucher.title)
					.put("businessname", voucher.businessName)
					.put("canSendSms", voucher.canSendSms)
					.put("expireTime", voucher.expireTime)
					.put("downloadCount", voucher.downloadCount)
					.put("smsContent", voucher.smsContent)
					.put("share", "推荐一张优惠券：" + voucher.title));
		}
		return new JSONObject().put("now", now()).put("count", listed.size()).put("vouchers", array);
	}

	private Voucher findVoucher(Map<String, String> p)
	{
		long id = longParam(p, "voucherid", -1);
		for (Voucher voucher : vouchers) {
			if (voucher.id == id) {
				return voucher;
			}
		}
		return null;
	}

	private JSONObject voucherDetail(Map<String, String> p)
	{
		Voucher voucher = findVoucher(p);
		if (voucher == null) {
			return failed("优惠券不存在");
		}
		return new JSONObject()
				.put("startTime", voucher.startTime)
				.put("downloadCount", voucher.downloadCount)
				.put("number", voucher.number)
				.put("businessDownloadCount", voucher.businessDownloadCount)
				.put("period", voucher.period)
				.put("description", voucher.description)
				.put("hint", voucher.hint)
				.put("branchs", voucher.branchs);
	}

	private JSONObject voucherSendSms(Map<String, String> p)
	{
		User user = auth(p);
		if (user == null) {
			return expired();
		}
		Voucher voucher = findVoucher(p);
		String phone = text(p, "phone");
		if (voucher == null) {
			return failed("优惠券不存在");
		}
		if (!user.active) {
			return failed("请先激活账号");
		}
		if (!voucher.canSendSms) {
			return failed("该券不支持短信下载");
		}
		if (voucher.expireTime <= now()) {
			return failed("该优惠券已经下线");
		}
		if (!isPhone(phone)) {
			return failed("请输入正确的手机号");
		}
		String key = voucher.id + "@" + LocalDate.now();
		int sent = user.voucherSends.getOrDefault(key, 0);
		if (sent >= 2) {
			return failed("每个账号每天只能下载同一张优惠券2次");
		}
		user.voucherSends.put(key, sent + 1);
		voucher.downloadCount++;
		voucher.businessDownloadCount++;
		sms(phone, voucher.smsContent);
		return result(OK, "发送成功");
	}

	// ---------------------------------------------------------------- accounts

	private User auth(Map<String, String> p)
	{
		User user = users.get(longParam(p, "userid", -1));
		String ticket = p.get("ticket");
		return user != null && ticket != null && user.tickets.contains(ticket) ? user : null;
	}

	private User findUser(String name)
	{
		for (User user : users.values()) {
			if (user.userName.equals(name)) {
				return user;
			}
		}
		return null;
	}

	private boolean phoneTaken(String phone, User except)
	{
		for (User user : users.values()) {
			if (user != except && (phone.equals(user.userName) || phone.equals(user.phone))) {
				return true;
			}
		}
		return false;
	}

	private JSONObject userJson(User user, String ticket, String msg)
	{
		int couponCount = 0;
		for (Coupon coupon : user.coupons) {
			int status = couponStatus(coupon);
			if (status == 0 || status == 1) {
				couponCount++;
			}
		}
		int postOrderCount = 0;
		for (PostOrder postOrder : user.postOrders) {
			if (!postOrder.shipped) {
				postOrderCount++;
			}
		}
		int lotteryCount = 0;
		for (Lottery lottery : user.lotteries) {
			if (!ended(lottery.deal)) {
				lotteryCount++;
			}
		}
		return result(OK, msg)
				.put("userId", user.id)
				.put("active", user.active)
				.put("ticket", ticket)
				.put("name", user.name)
				.put("avatar", picture(user.avatar))
				.put("phone", user.phone)
				.put("balance", yuan(user.balance))
				.put("moneySave", yuan(user.moneySave))
				.put("couponCount", couponCount)
				.put("postOrderCount", postOrderCount)
				.put("lotteryCount", lotteryCount);
	}

	private JSONObject login(Map<String, String> p)
	{
		String name = text(p, "username");
		String password = p.get("password");
		if (name == null) {
			return failed("请输入邮箱或手机号");
		}
		String captcha = captchas.get(name);
		if (captcha != null) {
			String code = text(p, "code");
			if (code == null || !captcha.equals(code)) {
				return loginFailed(name, code == null ? "请输入验证码" : "验证码错误");
			}
		}
		User user = findUser(name);
		if (user == null || !user.password.equals(password)) {
			return loginFailed(name, "用户名或密码错误");
		}
		captchas.remove(name);
		String ticket = newTicket();
		user.tickets.add(ticket);
		return userJson(user, ticket, "登录成功");
	}

	/** A failed login asks for a captcha, which the next login of that name must carry. */
	private JSONObject loginFailed(String name, String msg)
	{
		String code = String.format("%04d", random.nextInt(10000));
		captchas.put(name, code);
		System.out.println("Captcha for " + name + ": " + code);
		return failed(msg).put("codeData", captchaImage(code));
	}

	private JSONObject register(Map<String, String> p)
	{
		String name = text(p, "username");
		String password = p.get("password");
		String nickname = text(p, "nickname");
		if (!isPhone(name)) {
			return failed("请输入正确的手机号");
		}
		if (password == null || password.length() < 8) {
			return failed("密码最少8位");
		}
		if (nickname == null) {
			return failed("昵称不能为空");
		}
		if (nickname.length() > 16) {
			return failed("昵称不能超过16个字符");
		}
		if (findUser(name) != null || phoneTaken(name, null)) {
			return failed("该手机号已注册");
		}
		User user = new User();
		user.id = nextUserId++;
		user.userName = name;
		user.password = password;
		user.name = nickname;
		user.avatar = "avatar.png";
		users.put(user.id, user);
		user.activeCode = newCode();
		smsCode(name, user.activeCode);
		String ticket = newTicket();
		user.tickets.add(ticket);
		return userJson(user, ticket, "注册成功，激活码已发送到您的手机");
	}

	private JSONObject userData(Map<String, String> p)
	{
		User user = auth(p);
		return user == null ? expired() : userJson(user, p.get("ticket"), null);
	}

	private JSONObject activate(Map<String, String> p)
	{
		User user = auth(p);
		if (user == null) {
			return expired();
		}
		if (user.active) {
			return result(OK, "账号已激活");
		}
		if (user.activeCode == null || !user.activeCode.equals(text(p, "code"))) {
			return failed("验证码错误");
		}
		user.active = true;
		user.activeCode = null;
		user.phone = user.userName;
		return result(OK, "激活成功");
	}

	private JSONObject resendCode(Map<String, String> p)
	{
		User user = auth(p);
		if (user == null) {
			return expired();
		}
		if (user.active) {
			return failed("账号已激活");
		}
		if (!isPhone(user.userName)) {
			return failed("非手机账号请到网站激活");
		}
		user.activeCode = newCode();
		smsCode(user.userName, user.activeCode);
		return result(OK, "验证码已发送");
	}

	private JSONObject addresses(Map<String, String> p)
	{
		User user = auth(p);
		if (user == null) {
			return expired();
		}
		return result(OK, null).put("addresses", new JSONArray(user.addresses));
	}

	private void feedback(Map<String, String> p)
	{
		// The client encodes msg and email twice, so they are decoded once more here.
		String msg = ShopServer.decode(p.getOrDefault("msg", ""));
		String email = ShopServer.decode(p.getOrDefault("email", ""));
		String entry = "user " + p.getOrDefault("userid", "-") + ", model " + p.getOrDefault("model", "-")
				+ ", email " + email + ": " + msg;
		feedback.add(entry);
		System.out.println("Feedback from " + entry);
	}

	private JSONObject bindPhoneCode(Map<String, String> p)
	{
		User user = auth(p);
		if (user == null) {
			return expired();
		}
		String phone = text(p, "phone");
		if (!isPhone(phone)) {
			return failed("电话号码格式错误");
		}
		if (phoneTaken(phone, user)) {
			return failed("该手机号已被其他账号使用");
		}
		user.bindPhone = phone;
		user.bindCode = newCode();
		smsCode(phone, user.bindCode);
		return result(OK, "验证码已发送");
	}

	private JSONObject bindPhone(Map<String, String> p)
	{
		User user = auth(p);
		if (user == null) {
			return expired();
		}
		String phone = text(p, "phone");
		if (user.bindCode == null || !user.bindCode.equals(text(p, "code")) || !user.bindPhone.equals(phone)) {
			return failed("验证码错误");
		}
		user.phone = phone;
		user.bindPhone = null;
		user.bindCode = null;
		return result(OK, "绑定成功");
	}

	// ---------------------------------------------------------------- my coupons, post orders, lotteries

	private int couponStatus(Coupon coupon)
	{
		if (coupon.usedTime != null) {
			return 3;
		}
		long left = coupon.expireTime - now();
		if (left <= 0) {
			return 2;
		}
		return left < expiringSoonDays * DAY ? 1 : 0;
	}

	private JSONObject couponList(Map<String, String> p)
	{
		User user = auth(p);
		if (user == null) {
			return expired();
		}
		long status = longParam(p, "status", 0);
		List<Coupon> listed = new ArrayList<>();
		for (Coupon coupon : user.coupons) {
			if (couponStatus(coupon) == status) {
				listed.add(coupon);
			}
		}
		JSONArray array = new JSONArray();
		for (Coupon coupon : page(listed, p)) {
			array.put(new JSONObject()
					.put("couponId", coupon.id)
					.put("dealId", coupon.deal.id)
					.put("middleTitle", coupon.deal.title)
					.put("minTitle", coupon.deal.minTitle)
					.put("image", picture(coupon.deal.image + "?" + coupon.deal.id))
					.put("buyTime", coupon.buyTime)
					.put("expireTime", coupon.expireTime)
					.put("usedTime", coupon.usedTime)
					.put("password", coupon.password)
					.put("share", "我买了团购：" + coupon.deal.title)
					.put("isAlvatixPassword", "password".equals(coupon.deal.couponKind))
					.put("isQRCode", "qrcode".equals(coupon.deal.couponKind)));
		}
		return result(OK, null).put("count", listed.size()).put("coupons", array);
	}

	private JSONObject qrCode(Map<String, String> p)
	{
		User user = auth(p);
		if (user == null) {
			return expired();
		}
		long id = longParam(p, "couponId", -1);
		Coupon coupon = null;
		for (Coupon one : user.coupons) {
			if (one.id == id) {
				coupon = one;
			}
		}
		String phone = text(p, "phone");
		if (coupon == null) {
			return failed("团购券不存在");
		}
		if (!"qrcode".equals(coupon.deal.couponKind)) {
			return failed("该券没有二维码");
		}
		if (couponStatus(coupon) > 1) {
			return failed("该券已使用或已过期");
		}
		if (!isPhone(phone)) {
			return failed("请先绑定手机号");
		}
		sms(phone, "二维码团购券：" + coupon.deal.minTitle + "，消费码 " + coupon.password);
		return result(OK, "二维码已发送到手机" + phone);
	}

	private JSONObject postOrderList(Map<String, String> p)
	{
		User user = auth(p);
		if (user == null) {
			return expired();
		}
		boolean shipped = longParam(p, "status", 0) == 1;
		List<PostOrder> listed = new ArrayList<>();
		for (PostOrder postOrder : user.postOrders) {
			if (postOrder.shipped == shipped) {
				listed.add(postOrder);
			}
		}
		JSONArray array = new JSONArray();
		for (PostOrder postOrder : page(listed, p)) {
			JSONArray options = new JSONArray();
			for (Item item : postOrder.items) {
				options.put(new JSONObject()
						.put("id", item.option.id)
						.put("title", item.option.name)
						.put("count", item.count)
						.put("price", yuan(item.option.price)));
			}
			array.put(new JSONObject()
					.put("postorderId", postOrder.id)
					.put("dealId", postOrder.deal.id)
					.put("middleTitle", postOrder.deal.title)
					.put("minTitle", postOrder.deal.minTitle)
					.put("image", picture(postOrder.deal.image + "?" + postOrder.deal.id))
					.put("buyTime", postOrder.buyTime)
					.put("postAddress", postOrder.postAddress)
					.put("share", "我买了团购：" + postOrder.deal.title)
					.put("canEditAddress", !postOrder.shipped)
					.put("buyCount", postOrder.buyCount)
					.put("deliveryPrice", yuan(postOrder.deliveryPrice))
					.put("price", yuan(postOrder.price))
					.put("options", options));
		}
		return result(OK, null).put("count", listed.size()).put("postorders", array);
	}

	private JSONObject lotteryList(Map<String, String> p)
	{
		User user = auth(p);
		if (user == null) {
			return expired();
		}
		boolean ended = "true".equals(p.get("isEnd"));
		List<Lottery> listed = new ArrayList<>();
		for (Lottery lottery : user.lotteries) {
			if (ended(lottery.deal) == ended) {
				listed.add(lottery);
			}
		}
		JSONArray array = new JSONArray();
		for (Lottery lottery : page(listed, p)) {
			array.put(new JSONObject()
					.put("lotteryId", lottery.id)
					.put("dealId", lottery.deal.id)
					.put("middleTitle", lottery.deal.title)
					.put("minTitle", lottery.deal.minTitle)
					.put("password", String.valueOf(lottery.code))
					.put("endTime", lottery.deal.endTime)
					.put("image", picture(lottery.deal.image + "?" + lottery.deal.id))
					.put("share", "我参加了抽奖：" + lottery.deal.title));
		}
		return result(OK, null).put("count", listed.size()).put("lotteries", array);
	}

	private Lottery addLottery(User user, Deal deal, long time)
	{
		Lottery lottery = new Lottery();
		lottery.id = nextLotteryId++;
		lottery.deal = deal;
		lottery.code = deal.id * 10000 + deal.entries.size() + 1;
		lottery.time = time;
		deal.entries.add(lottery);
		deal.saleCount++;
		user.lotteries.add(0, lottery);
		return lottery;
	}

	private JSONObject joinLottery(Map<String, String> p)
	{
		User user = auth(p);
		if (user == null) {
			return expired();
		}
		Deal deal = deals.get(longParam(p, "dealid", -1));
		if (deal == null || !deal.lottery) {
			return failed("抽奖不存在");
		}
		for (Lottery lottery : user.lotteries) {
			if (lottery.deal == deal) {
				return result(ALREADY_JOINED, "您已参加过本次抽奖").put("code", lottery.code).put("title", deal.title);
			}
		}
		if (!user.active) {
			return failed("请先激活账号");
		}
		if (user.phone == null) {
			return failed("请先绑定手机号");
		}
		if (ended(deal)) {
			return failed("抽奖已结束");
		}
		Lottery lottery = addLottery(user, deal, now());
		return result(OK, "抽奖成功").put("code", lottery.code).put("title", deal.title);
	}

	// ---------------------------------------------------------------- buying

	private JSONObject buy(Map<String, String> p)
	{
		User user = auth(p);
		if (user == null) {
			return expired();
		}
		Deal deal = deals.get(longParam(p, "dealid", -1));
		if (deal == null) {
			return failed("团购不存在");
		}
		if (deal.lottery) {
			return failed("抽奖团购请参与抽奖");
		}
		if (ended(deal)) {
			return failed("团购已结束");
		}
		if (soldOut(deal)) {
			return failed("团购已售完");
		}
		if (!user.active) {
			return failed("请先激活账号");
		}
		JSONArray options = new JSONArray();
		for (Option option : deal.options) {
			JSONObject json = new JSONObject()
					.put("dealOptionId", option.id)
					.put("optionName", option.name)
					.put("optionPrice", yuan(option.price))
					.put("soldout", option.soldout);
			// Limits and shipping are left out when there are none: a present limit is enforced.
			if (option.lowLimit > 0) {
				json.put("lowLimit", option.lowLimit);
			}
			if (option.limit > 0) {
				json.put("limit", option.limit);
			}
			if (option.ship > 0) {
				json.put("ship", yuan(option.ship));
			}
			if (option.shipFreeStart > 0) {
				json.put("shipFreeStart", option.shipFreeStart);
			}
			if (option.freeShopCost > 0) {
				json.put("freeShopCost", yuan(option.freeShopCost));
			}
			options.put(json);
		}
		JSONObject json = result(OK, null)
				.put("balance", yuan(user.balance))
				.put("hasOption", deal.options.size() > 1)
				.put("multiOption", deal.multiOption)
				.put("delivery", deal.delivery)
				.put("elong", deal.invoice)
				.put("options", options)
				.put("addresses", new JSONArray(user.addresses));
		if (deal.multiOption && deal.lowLimit > 0) {
			json.put("lowLimit", deal.lowLimit);
		}
		if (deal.multiOption && deal.limit > 0) {
			json.put("limit", deal.limit);
		}
		return json;
	}

	private JSONObject payCheck(Map<String, String> p)
	{
		User user = auth(p);
		if (user == null) {
			return expired().put("needCheck", 0);
		}
		long cost = centsParam(p.get("cost"));
		user.payCheckRequired = cost >= payCheckAbove;
		user.payCode = null;
		return result(OK, null).put("needCheck", user.payCheckRequired ? 1 : 0);
	}

	private JSONObject payCheckPost(Map<String, String> p)
	{
		User user = auth(p);
		if (user == null) {
			return expired();
		}
		user.payCode = newCode();
		smsCode(user.phone != null ? user.phone : user.userName, user.payCode);
		return result(OK, "验证码已发送");
	}

	private JSONObject orderCheck(Map<String, String> p)
	{
		User user = auth(p);
		if (user == null) {
			return expired();
		}
		Deal deal = deals.get(longParam(p, "dealid", -1));
		if (deal == null || deal.lottery) {
			return failed("团购不存在");
		}
		if (ended(deal)) {
			return failed("团购已结束");
		}
		Order order = new Order();
		order.user = user;
		order.deal = deal;
		String problem = readItems(deal, p.get("selectedOption"), order);
		if (problem != null) {
			return failed(problem);
		}
		boolean invoice = deal.invoice && "true".equals(p.get("needinvoice"));
		if (deal.delivery || invoice) {
			long type = longParam(p, "deliverytype", -1);
			if (type < 1 || type > 3) {
				return failed("请选择送货时间");
			}
		}
		if (invoice) {
			long type = longParam(p, "invoicetype", -1);
			if (text(p, "invoicetitle") == null) {
				return failed("请填写发票抬头");
			}
			if (type < 1 || type > 7) {
				return failed("请选择发票类型");
			}
		}
		if (deal.delivery || invoice) {
			order.postAddress = orderAddress(user, p);
			if (order.postAddress == null) {
				return failed("请选择收货地址");
			}
		}
		if (user.payCheckRequired && (user.payCode == null || !user.payCode.equals(text(p, "checkCode")))) {
			return failed("短信验证码错误");
		}
		order.delivery = shipping(deal, order.total, order.units) + (invoice ? invoiceFee : 0);
		if (p.containsKey("giftcardId")) {
			GiftCard card = null;
			long cardId = longParam(p, "giftcardId", -1);
			for (GiftCard one : user.giftCards) {
				if (one.id == cardId) {
					card = one;
				}
			}
			if (card == null || card.used || card.expireTime <= now()) {
				return failed("代金券不可用");
			}
			if (order.total < card.minSpend) {
				return failed("订单金额未满" + yuanText(card.minSpend) + "元，不能使用该代金券");
			}
			order.card = card;
			order.giftWorth = Math.min(card.worth, order.total + order.delivery);
		}
		order.neededPay = order.total + order.delivery - order.giftWorth;
		order.id = nextOrderId++;
		orders.put(order.id, order);
		return result(OK, "订单已生成")
				.put("orderId", order.id)
				.put("totalPrice", yuan(order.total))
				.put("deliveryPrice", yuan(order.delivery))
				.put("giftworth", yuan(order.giftWorth))
				.put("neededpay", yuan(order.neededPay))
				.put("balance", yuan(user.balance));
	}

	/** Reads selectedOption into the order; returns what is wrong with it, or null. */
	private static String readItems(Deal deal, String selectedOption, Order order)
	{
		JSONArray selected;
		try {
			selected = new JSONArray(selectedOption == null ? "[]" : selectedOption);
		} catch (JSONException e) {
			return "套餐信息有误";
		}
		for (int i = 0; i < selected.length(); i++) {
			JSONObject one = selected.optJSONObject(i);
			if (one == null) {
				return "套餐信息有误";
			}
			long optionId = one.optLong("dealOptionId", 0);
			Option option = optionId == 0 && deal.options.size() == 1 ? deal.options.get(0) : findOption(deal, optionId);
			int count = one.optInt("count", 0);
			if (option == null) {
				return "套餐不存在";
			}
			if (option.soldout) {
				return option.name + "已卖光";
			}
			if (count <= 0) {
				return "请输入购买数量";
			}
			if (option.lowLimit > 0 && count < option.lowLimit) {
				return "购买数量低于起购数量";
			}
			if (option.limit > 0 && count > option.limit) {
				return "购买数量超过封顶数量";
			}
			for (Item item : order.items) {
				if (item.option == option) {
					return "套餐信息有误";
				}
			}
			Item item = new Item();
			item.option = option;
			item.count = count;
			order.items.add(item);
			order.units += count;
			order.total += option.price * count;
		}
		if (order.items.isEmpty()) {
			return "请至少选择一个套餐";
		}
		if (!deal.multiOption && order.items.size() > 1) {
			return "请选择一个套餐";
		}
		if (deal.multiOption && deal.lowLimit > 0 && order.units < deal.lowLimit) {
			return "购买总数量低于起购数量" + deal.lowLimit;
		}
		if (deal.multiOption && deal.limit > 0 && order.units > deal.limit) {
			return "购买总数量超过封顶数量" + deal.limit;
		}
		return null;
	}

	private static JSONObject findAddress(User user, long addressId)
	{
		for (JSONObject address : user.addresses) {
			if (address.optLong("addressId", -1) == addressId) {
				return address;
			}
		}
		return null;
	}

	/** The address of an order: one of the user's by addressedid, or the fields sent instead. */
	private static String orderAddress(User user, Map<String, String> p)
	{
		if (p.containsKey("addressedid")) {
			return addressText(findAddress(user, longParam(p, "addressedid", -1)));
		}
		if (text(p, "name") == null || text(p, "address") == null) {
			return null;
		}
		return addressText(new JSONObject()
				.put("name", text(p, "name"))
				.put("address", text(p, "address"))
				.put("postcode", text(p, "postcode"))
				.put("phone", text(p, "phone")));
	}

	private static String addressText(JSONObject address)
	{
		if (address == null) {
			return null;
		}
		String line1 = (address.optString("name") + " " + address.optString("phone")).trim();
		String line2 = (address.optString("area") + " " + address.optString("address")).trim();
		String postcode = address.optString("postcode");
		return line1 + "\r\n" + line2 + (postcode.isEmpty() ? "" : "\r\n邮编：" + postcode);
	}

	private JSONObject payByBalance(Map<String, String> p)
	{
		User user = auth(p);
		if (user == null) {
			return expired();
		}
		Order order = orders.get(longParam(p, "orderid", -1));
		if (order == null || order.user != user || order.recharge) {
			return failed("订单不存在");
		}
		if (order.paid) {
			return failed("该订单已支付");
		}
		if (order.card != null && order.card.used) {
			return failed("代金券已被使用，请重新下单");
		}
		if (user.balance < order.neededPay) {
			return failed("账户余额不足");
		}
		settle(order, 0);
		return result(OK, "支付成功").put("price", yuan(order.neededPay)).put("balance", yuan(user.balance));
	}

	/**
	 * Settles a paid order. A purchase paid partly from outside first adds that money to the
	 * balance, then the whole price is taken from the balance.
	 */
	private void settle(Order order, long external)
	{
		User user = order.user;
		order.paid = true;
		if (order.recharge) {
			user.balance += order.amount;
			addRecord(user, "账户充值", 0, order.amount);
			return;
		}
		Deal deal = order.deal;
		if (external > 0) {
			user.balance += external;
			addRecord(user, "在线支付", 0, external);
		}
		user.balance -= order.neededPay;
		addRecord(user, "购买：" + deal.minTitle, 1, order.neededPay);
		if (order.card != null) {
			order.card.used = true;
		}
		deal.saleCount += order.units;
		user.moneySave += Math.max(0, deal.marketPrice * order.units - order.total);
		user.payCheckRequired = false;
		user.payCode = null;
		long now = now();
		if (deal.delivery) {
			PostOrder postOrder = new PostOrder();
			postOrder.id = nextPostOrderId++;
			postOrder.deal = deal;
			postOrder.buyTime = now;
			postOrder.postAddress = order.postAddress;
			postOrder.items.addAll(order.items);
			postOrder.buyCount = order.units;
			postOrder.deliveryPrice = order.delivery;
			postOrder.price = order.neededPay;
			user.postOrders.add(0, postOrder);
		} else {
			for (int i = 0; i < order.units; i++) {
				Coupon coupon = new Coupon();
				coupon.id = nextCouponId++;
				coupon.deal = deal;
				coupon.buyTime = now;
				coupon.expireTime = now + deal.couponDays * DAY;
				coupon.password = String.format("%06d%06d", random.nextInt(1000000), random.nextInt(1000000));
				user.coupons.add(0, coupon);
			}
		}
	}

	private void addRecord(User user, String consume, int type, long amount)
	{
		Record record = new Record();
		record.id = nextRecordId++;
		record.consume = consume;
		record.time = now();
		record.type = type;
		record.amount = amount;
		record.balance = user.balance;
		user.records.add(0, record);
	}

	private JSONObject payStatus(Map<String, String> p)
	{
		User user = auth(p);
		if (user == null) {
			return expired();
		}
		Order order = orders.get(longParam(p, "orderid", -1));
		if (order == null || order.user != user) {
			return failed("订单不存在");
		}
		if (!order.paid) {
			return result(NOT_PAID, "尚未支付");
		}
		return result(OK, order.recharge ? "充值成功" : "支付成功").put("balance", yuan(user.balance));
	}

	/** The online payment page the client opens in the browser: a stand-in that takes no money. */
	private Reply payPage(Map<String, String> p)
	{
		User user = auth(p);
		Order order = orders.get(longParam(p, "orderId", -1));
		if (user == null || order == null || order.user != user || order.recharge) {
			return Reply.html("在线支付", "找不到该订单。");
		}
		if (order.paid) {
			return Reply.html("在线支付", "订单 " + order.id + " 已支付。");
		}
		long due = Math.max(0, order.neededPay - user.balance);
		return Reply.html("在线支付", "订单 " + order.id + "，需在线支付 ￥" + yuanText(due) + "。本服务器不收款，订单保持未支付状态。");
	}

	private Reply rechargePage(Map<String, String> p)
	{
		Order order = orders.get(longParam(p, "orderId", -1));
		if (order == null || !order.recharge) {
			return Reply.html("账户充值", "找不到该充值订单。");
		}
		if (order.paid) {
			return Reply.html("账户充值", "充值订单 " + order.id + " 已完成。");
		}
		return Reply.html("账户充值", "充值订单 " + order.id + "，金额 ￥" + yuanText(order.amount) + "。本服务器不收款，订单保持未支付状态。");
	}

	// ---------------------------------------------------------------- gift cards, account records, recharge

	private int giftCardStatus(GiftCard card)
	{
		if (card.used) {
			return 1;
		}
		return card.expireTime <= now() ? 2 : 0;
	}

	private static JSONObject giftCardJson(GiftCard card)
	{
		return new JSONObject()
				.put("giftcardid", card.id)
				.put("worth", yuan(card.worth))
				.put("condition", card.minSpend > 0 ? "满" + yuanText(card.minSpend) + "元可用" : "无金额限制")
				.put("expiredTime", card.expireTime);
	}

	private JSONObject giftCardList(Map<String, String> p)
	{
		User user = auth(p);
		if (user == null) {
			return expired();
		}
		long status = longParam(p, "status", 0);
		List<GiftCard> listed = new ArrayList<>();
		for (GiftCard card : user.giftCards) {
			if (giftCardStatus(card) == status) {
				listed.add(card);
			}
		}
		JSONArray array = new JSONArray();
		for (GiftCard card : page(listed, p)) {
			array.put(giftCardJson(card));
		}
		return result(OK, null).put("count", listed.size()).put("giftcards", array);
	}

	private JSONObject checkGiftCard(Map<String, String> p)
	{
		User user = auth(p);
		if (user == null) {
			return expired();
		}
		String code = text(p, "giftcard");
		PromoCode promo = code == null ? null : promoCodes.get(code.toUpperCase(Locale.ROOT));
		if (promo == null) {
			return failed("优惠码无效");
		}
		if (user.usedPromoCodes.contains(promo.code)) {
			return failed("您已使用过该优惠码");
		}
		GiftCard card = new GiftCard();
		card.id = nextGiftCardId++;
		card.worth = promo.worth;
		card.minSpend = promo.minSpend;
		card.expireTime = now() + promo.validDays * DAY;
		user.giftCards.add(0, card);
		user.usedPromoCodes.add(promo.code);
		return result(OK, "兑换成功，获得" + yuanText(card.worth) + "元代金券")
				.put("giftcard", new JSONArray().put(giftCardJson(card)));
	}

	private JSONObject accountList(Map<String, String> p)
	{
		User user = auth(p);
		if (user == null) {
			return expired();
		}
		JSONArray array = new JSONArray();
		for (Record record : page(user.records, p)) {
			array.put(new JSONObject()
					.put("accountId", record.id)
					.put("consume", record.consume)
					.put("payTime", record.time)
					.put("type", record.type)
					.put("amount", yuan(record.amount))
					.put("balance", yuan(record.balance)));
		}
		return result(OK, null).put("count", user.records.size()).put("accounts", array);
	}

	private JSONObject recharge(Map<String, String> p)
	{
		User user = auth(p);
		if (user == null) {
			return expired();
		}
		long amount = centsParam(p.get("amount"));
		if (amount <= 0) {
			return failed("请输入正确的充值金额");
		}
		if (amount > 1000000) {
			return failed("单次充值不能超过10000元");
		}
		Order order = new Order();
		order.id = nextOrderId++;
		order.user = user;
		order.recharge = true;
		order.amount = amount;
		orders.put(order.id, order);
		return result(OK, "充值订单已生成")
				.put("orderId", order.id)
				.put("url", ROOT + "/client/pay/recharge?orderId=" + order.id);
	}

	private JSONObject version()
	{
		return new JSONObject()
				.put("version", latestVersion)
				.put("url", updateUrl)
				.put("describe", updateDescribe)
				.put("needCompelUpdate", forcedUpdate);
	}

	// ---------------------------------------------------------------- helpers

	private long now()
	{
		return System.currentTimeMillis();
	}

	private static JSONObject result(int succ, String msg)
	{
		return new JSONObject().put("succ", succ).put("msg", msg);
	}

	private static JSONObject failed(String msg)
	{
		return result(FAILED, msg);
	}

	private static JSONObject expired()
	{
		return result(EXPIRED, "登录信息已过期，请重新登录");
	}

	/** Each deal and voucher has its own address; they share a few placeholder files. */
	private static String picture(String name)
	{
		return ROOT + "/pic/" + name;
	}

	private static <T> List<T> page(List<T> list, Map<String, String> p)
	{
		long start = Math.max(0, longParam(p, "start", 0));
		long offset = Math.max(0, longParam(p, "offset", 20));
		int from = (int) Math.min(start, list.size());
		int to = (int) Math.min(from + offset, list.size());
		return list.subList(from, to);
	}

	private static String text(Map<String, String> p, String key)
	{
		String value = p.get(key);
		return value == null || value.trim().isEmpty() ? null : value.trim();
	}

	private static long longParam(Map<String, String> p, String key, long otherwise)
	{
		try {
			return Long.parseLong(p.get(key).trim());
		} catch (RuntimeException e) {
			return otherwise;
		}
	}

	private static boolean isPhone(String text)
	{
		return text != null && text.matches("\\d{11}");
	}

	/** Yuan as a JSON number: cents 203 become 2.03. */
	private static double yuan(long cents)
	{
		return cents / 100.0;
	}

	private static String yuanText(long cents)
	{
		return BigDecimal.valueOf(cents, 2).stripTrailingZeros().toPlainString();
	}

	/** A money value of the data file (a number, or absent for 0) in cents. */
	private static long cents(Object value)
	{
		if (value == null) {
			return 0;
		}
		return new BigDecimal(value.toString()).movePointRight(2).setScale(0, RoundingMode.HALF_UP).longValue();
	}

	/** A money parameter such as "70.0" in cents, or -1 when it is not a number. */
	private static long centsParam(String value)
	{
		try {
			return cents(value.trim());
		} catch (RuntimeException e) {
			return -1;
		}
	}

	private String newCode()
	{
		return String.format("%06d", random.nextInt(1000000));
	}

	private String newTicket()
	{
		return String.format("%016x%016x", random.nextLong(), random.nextLong());
	}

	/** Stands in for the SMS gateway: the message goes to the console. */
	private static void sms(String phone, String text)
	{
		System.out.println("SMS to " + phone + ": " + text);
	}

	private void smsCode(String phone, String code)
	{
		lastSmsCodes.put(phone, code);
		sms(phone, "code " + code);
	}

	/** Segments a..g of the digits 0-9, bit 0 = a (top), clockwise, bit 6 = g (middle). */
	private static final int[] SEGMENTS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};

	/** A Base64 PNG that shows the digits of a captcha, drawn as segments so no font is needed. */
	private String captchaImage(String code)
	{
		int width = 16 + code.length() * 20;
		BufferedImage image = new BufferedImage(width, 36, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(0xF4F1E8));
		g.fillRect(0, 0, width, 36);
		g.setColor(new Color(0xC8C0B0));
		for (int i = 0; i < 40; i++) {
			g.fillRect(random.nextInt(width), random.nextInt(36), 2, 2);
		}
		g.setColor(new Color(0x30406A));
		for (int i = 0; i < code.length(); i++) {
			int segments = SEGMENTS[code.charAt(i) - '0'];
			int x = 8 + i * 20;
			int y = 5 + random.nextInt(4);
			int w = 14;
			int h = 24;
			int t = 3;
			if ((segments & 0x01) != 0) {
				g.fillRect(x, y, w, t);
			}
			if ((segments & 0x02) != 0) {
				g.fillRect(x + w - t, y, t, h / 2);
			}
			if ((segments & 0x04) != 0) {
				g.fillRect(x + w - t, y + h / 2, t, h / 2);
			}
			if ((segments & 0x08) != 0) {
				g.fillRect(x, y + h - t, w, t);
			}
			if ((segments & 0x10) != 0) {
				g.fillRect(x, y + h / 2, t, h / 2);
			}
			if ((segments & 0x20) != 0) {
				g.fillRect(x, y, t, h / 2);
			}
			if ((segments & 0x40) != 0) {
				g.fillRect(x, y + h / 2 - 1, w, t);
			}
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return Base64.getEncoder().encodeToString(out.toByteArray());
	}
}
