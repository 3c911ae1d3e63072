// Part of the stand-in for the app's backend server (stubs/server): taking card payments (rates,
// switches, four-element checks, the payment itself with its PIN and IC card MAC checked), card-to-card
// transfers and their fees, balance enquiry, receipt signatures and card photos, bills and settlement
// (withdrawal) records.
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.CRC32;

import standin.TestCard;

class TradeActions extends ActionSet {
	TradeActions(LocalBackend backend) {
		super(backend);
	}

	@Override
	void register(Map<String, LocalBackend.Action> a) {
		a.put("zztGetLowestAccountTransferAmount.do", r -> {
			Map<String, Object> m = ok();
			m.put("amount", backend.getInt("trade.minAmount", 100));
			return m;
		});
		a.put("getAreaTradeValue.do", this::areaTrade);
		a.put("zztRateList.do", this::rateList);
		a.put("getBusinessControlSwitch.do", this::controlSwitch);
		a.put("checkSwipeCardFourElements.do", this::checkFourElements);
		a.put("zztAccountTransfer.do", this::receive);
		a.put("zztAccountTransfer20.do", this::receive);
		a.put("subatmQueryFee.do", this::transferFee);
		a.put("queryHXFourElements.do", this::queryFourElements);
		a.put("addHXFourElements.do", this::addFourElements);
		a.put("subatmTransfer.do", this::transfer);
		a.put("zztBalanceEnquiry.do", this::balance);
		a.put("zztBalanceEnquiry20.do", this::balance);
		a.put("uploadSign.do", this::uploadSign);
		a.put("zztPurchaseCardCollectInfo.do", this::cardPhoto);
		a.put("zztQueryAccountBills.do", this::bills);
		a.put("zztNewQueryRWDRecords.do", this::withdrawals);
		a.put("zztApplyWithdraw.do", this::applyWithdraw);
	}

	Map<String, Object> areaTrade(Request r) {
		Map<String, Object> m = ok();
		m.put("locationLat", text("area.lat", ""));
		m.put("locationLng", text("area.lng", ""));
		m.put("areaRadius", Double.parseDouble(text("area.radius", "0")));
		return m;
	}

	/** Rates from the settings: rate.<code>=name|percent|cap in cents (0 none)|isPublicCharge|isDefault. */
	Map<String, String[]> rates() {
		Map<String, String[]> rates = new TreeMap<String, String[]>();
		for (String key : backend.settings.stringPropertyNames()) {
			if (key.startsWith("rate.")) {
				rates.put(key.substring(5), backend.settings.getProperty(key).trim().split("\\|"));
			}
		}
		return rates;
	}

	long fee(String rateCode, long amount) {
		String[] rate = rates().get(rateCode);
		if (rate == null) {
			rate = new String[] { "", text("trade.defaultPercent", "0.6"), "0" };
		}
		long fee = Math.round(amount * Double.parseDouble(rate[1]) / 100);
		long cap = Long.parseLong(rate[2]);
		return cap > 0 ? Math.min(fee, cap) : fee;
	}

	Map<String, Object> rateList(Request r) {
		r.session.pendingAmount = cents(r.e("amount"));
		List<Object> list = new ArrayList<Object>();
		for (Map.Entry<String, String[]> e : rates().entrySet()) {
			String[] v = e.getValue();
			Map<String, Object> row = reply();
			row.put("rateCode", Integer.parseInt(e.getKey()));
			row.put("rateName", v[0]);
			row.put("isPublicCharge", Integer.parseInt(v.length > 3 ? v[3] : "0"));
			row.put("isDefault", v.length > 4 ? v[4] : "0");
			list.add(row);
		}
		Map<String, Object> m = ok();
		m.put("items", list.size());
		m.put("list", list);
		return m;
	}

	/** switchType 0: four-element check of the card (off once the card passed it); 1: real-name photo. */
	Map<String, Object> controlSwitch(Request r) {
		Store.User u = user(r, "account");
		String card = r.e("cardNo");
		r.session.pendingCard = card;
		if (r.has("amount")) {
			r.session.pendingAmount = cents(r.e("amount"));
		}
		List<Object> list = new ArrayList<Object>();
		Map<String, Object> four = reply();
		four.put("switchType", 0);
		four.put("isOpen", store.fourElements.containsKey(card) ? 0 : backend.getInt("switch.fourElements", 0));
		list.add(four);
		Map<String, Object> photo = reply();
		photo.put("switchType", 1);
		photo.put("isOpen", backend.getInt("switch.realNamePhoto", 0));
		list.add(photo);
		Map<String, Object> m = ok();
		m.put("list", list);
		return m;
	}

	/** The card's holder data as the bank knows it: card.<number>=name|certNo|phone in the settings, if any. */
	boolean holderMatches(String card, String name, String certNo, String phone) {
		String known = backend.settings.getProperty("card." + card);
		if (known == null) {
			return name.length() > 0 && certNo.matches("\\d{17}[\\dXx]") && phone.matches("1\\d{10}");
		}
		return known.trim().equals(name + "|" + certNo + "|" + phone);
	}

	Map<String, Object> checkFourElements(Request r) {
		String card = r.e("cardNo");
		String name = r.e("name");
		String certNo = r.e("certNo");
		String phone = r.e("phone");
		boolean ok = holderMatches(card, name, certNo, phone);
		if (ok) {
			store.fourElements.put(card, name + "|" + certNo + "|" + phone);
		}
		Map<String, Object> m = ok();
		m.put("status", ok ? "1" : "0");
		m.put("cardNo", card);
		m.put("transTime", Store.now());
		m.put("transSN", store.nextId());
		m.put("message", ok ? "认证成功" : "持卡人信息与银行预留信息不符");
		return m;
	}

	/** The card number: plain digits as sent, else the reader's cipher text opened with the terminal's keys, else the one the app named before. */
	String card(Request r, String field) {
		String v = r.p(field);
		if (!v.matches("\\d{12,19}") && v.matches("([0-9A-Fa-f]{16})+")) {
			v = "";
			for (byte[] key : readerKeys(r)) {
				String plain = new String(TestCard.decrypt(key, FieldCipher.fromHex(r.p(field))), java.nio.charset.StandardCharsets.ISO_8859_1);
				if (plain.matches("\\d{12,19}\\x00*")) {
					v = plain.replace("\0", "");
					break;
				}
			}
		}
		return v.matches("\\d{12,19}") ? v : r.session.pendingCard == null ? "" : r.session.pendingCard;
	}

	/** The first digits of what the reader encrypted as packed digits (the amount: 10 digits of cents), or "". */
	String readerDigits(Request r, String hex, int digits) {
		for (byte[] key : readerKeys(r)) {
			String plain = FieldCipher.toHex(TestCard.decrypt(key, FieldCipher.fromHex(hex)));
			if (plain.matches("\\d{" + digits + "}0*")) {
				return plain.substring(0, digits);
			}
		}
		return "";
	}

	/** The keys a reader encrypts with: the terminals' data key, and the session key of the swipe's random number (factor). */
	List<byte[]> readerKeys(Request r) {
		List<byte[]> keys = new ArrayList<byte[]>();
		keys.add(TestCard.dataKey());
		if (r.p("factor").matches("[0-9A-Fa-f]{16}")) {
			keys.add(TestCard.sessionKey(TestCard.hex(r.p("factor"))));
		}
		return keys;
	}

	Map<String, Object> receive(Request r) {
		Store.User u = user(r, "account");
		String csn = r.e("csn");
		if (!"00".equals(u.status)) {
			throw fail("E501", "商户资料未审核通过，暂不能收款");
		}
		if (!csn.equals(u.csn)) {
			throw fail("E502", "刷卡器未绑定本商户");
		}
		if (r.has("mac") && r.has("DCData") && !macMatches(r)) {
			throw fail("A0", "MAC校验错");
		}
		String a = r.p("amount");
		if (!a.matches("\\d+(\\.\\d+)?") && a.matches("([0-9A-Fa-f]{16})+")) {
			a = readerDigits(r, a, 10);
		}
		long amount = a.matches("\\d+(\\.\\d+)?") ? cents(a) : r.session.pendingAmount;
		if (amount <= 0) {
			throw fail("E102", "金额有误");
		}
		Store.Txn t = new Store.Txn();
		t.id = store.nextId() + String.format("%06d", store.random.nextInt(1000000));
		t.orderNo = Store.now();
		t.transferType = "1";
		t.cardNo = card(r, "cardNo");
		t.expireDate = r.e("expireDate");
		t.factor = r.p("factor");
		t.csn = csn;
		t.amount = amount;
		String rateCode = r.has("rateCode") ? r.e("rateCode") : "";
		t.fee = fee(rateCode, amount);
		String[] rate = rates().get(rateCode);
		t.rateName = rate == null ? "" : rate[0];
		t.payeeAccount = u.cardNum;
		t.payeeName = u.name;
		String refused = pinMatches(r.p("pin"), t.cardNo, readerKeys(r)) ? refusal(u, t) : "密码错误";
		t.orderType = refused == null ? 1 : 0;
		t.failReason = refused == null ? "" : refused;
		u.txns.add(t);
		r.session.pendingAmount = 0;
		if (t.orderType == 1) {
			if (t.cardNo.length() > 0) {
				store.cardBalances.put(t.cardNo, balanceOf(t.cardNo) - t.amount);
			}
			Store.Withdrawal w = new Store.Withdrawal();
			w.time = t.orderNo;
			w.txnId = t.id;
			w.amount = t.amount - t.fee;
			w.total = w.amount;
			w.status = 2;
			u.withdrawals.add(w);
		}
		return row(r, u, t);
	}

	/**
	 * The reader's MAC of an IC card payment, checked as cup.do checks one: the factor's first 14 characters, amount,
	 * card, track 2, CSN, card sequence number and IC data (SwiperHandler's fields 4, 11, 16, 25, 28, 39, 251), the
	 * sequence number "000" standing for none.
	 */
	boolean macMatches(Request r) {
		String[] values = { r.p("factor").substring(0, Math.min(14, r.p("factor").length())), r.p("amount"), r.p("cardNo"),
				r.p("track2"), r.e("csn"), "000".equals(r.p("ICNumber")) ? "" : r.p("ICNumber"), r.p("DCData") };
		return CupActions.macMatches(String.join(" ", values).replaceAll(" +", " ").trim(), r.p("mac"));
	}

	/** Why the payment is refused (limits), or null. */
	String refusal(Store.User u, Store.Txn t) {
		long single = Long.parseLong(u.limits.get("debitCardLimit"));
		if (single >= 0 && t.amount > single) {
			return "超过单笔限额";
		}
		long today = t.amount;
		long month = t.amount;
		for (Store.Txn o : u.txns) {
			if (o.orderType == 1 && "1".equals(o.transferType)) {
				today += o.orderNo.startsWith(Store.today()) ? o.amount : 0;
				month += o.orderNo.startsWith(Store.today().substring(0, 6)) ? o.amount : 0;
			}
		}
		if (t.cardNo.length() > 0 && balanceOf(t.cardNo) < t.amount) {
			return "余额不足";
		}
		long day = Long.parseLong(u.limits.get("dayLimit"));
		long monthLimit = Long.parseLong(u.limits.get("monthLimit"));
		if (day >= 0 && today > day) {
			return "超过当日限额";
		}
		if (monthLimit >= 0 && month > monthLimit) {
			return "超过当月限额";
		}
		return null;
	}

	/**
	 * A transaction as the app reads it (HexUtils.toTransactionInfo). The app hands serialNo, csn and
	 * cardNoOutFull on as transTime, transSN and card number of the card photo, and TransferSuccessed
	 * hands orderNo, payeeName and responseId on in the same roles, so those carry the same values.
	 */
	Map<String, Object> row(Request r, Store.User u, Store.Txn t) {
		Map<String, Object> m = ok();
		m.put("orderNo", t.orderNo);
		m.put("serialNo", t.orderNo);
		m.put("payeeName", t.id);
		m.put("csn", t.id);
		m.put("cardNoOutFull", t.cardNo);
		m.put("responseId", t.cardNo);
		m.put("bankName", mask(t.cardNo));
		m.put("payeeAccount", "1".equals(t.transferType) ? mask(t.payeeAccount) : t.payeeAccount);
		m.put("amount", t.amount);
		m.put("fee", t.fee);
		m.put("balance", "1".equals(t.transferType) ? t.amount : t.amount + t.fee);
		m.put("orderType", t.orderType);
		m.put("status", t.orderType == 1 ? 1 : 0);
		m.put("transferType", t.transferType);
		// on success the receipt prints it as the merchant (商户信息) and a transfer's result shows it as the status
		m.put("merchantName", t.orderType != 1 ? t.failReason : "3".equals(t.transferType) ? "交易成功" : u.shopName);
		m.put("description", t.rateName);
		m.put("createTime", u.shopName);
		m.put("updateTime", u.account);
		m.put("expireDate", t.expireDate);
		m.put("factor", t.factor);
		m.put("requestId", t.cardPic == null ? "" : backend.baseUrl() + "pic/" + t.cardPic);
		String bill = t.billPic == null ? "" : backend.baseUrl() + "pic/" + t.billPic;
		m.put("remark", bill);
		m.put("time", bill);
		return m;
	}

	Map<String, Object> transferFee(Request r) {
		Store.User u = user(r, "account");
		long amount = cents(r.e("amount"));
		if (amount <= 0) {
			throw fail("E102", "金额有误");
		}
		r.session.pendingAmount = amount;
		r.session.pendingCard = r.e("inCardNo");
		Map<String, Object> m = ok();
		m.put("fee", transferFeeOf(amount));
		m.put("terminalId", r.d(text("transfer.terminalId", "LT000001")));
		return m;
	}

	long transferFeeOf(long amount) {
		return backend.getInt("transfer.feeFixed", 200) + Math.round(amount * Double.parseDouble(text("transfer.feePercent", "0")) / 100);
	}

	Map<String, Object> queryFourElements(Request r) {
		String saved = store.fourElements.get(r.e("cardNum"));
		Map<String, Object> m = ok();
		m.put("status", saved == null ? "0" : "1");
		if (saved != null) {
			String[] v = saved.split("\\|");
			m.put("userName", v[0]);
			m.put("idNum", v[1]);
			m.put("mobileNum", v[2]);
		}
		return m;
	}

	Map<String, Object> addFourElements(Request r) {
		String card = r.e("cardNum");
		String name = r.e("userName");
		String certNo = r.e("idNum");
		String phone = r.e("mobileNum");
		if (!holderMatches(card, name, certNo, phone)) {
			throw fail("E503", "持卡人信息与银行预留信息不符");
		}
		if ("1".equals(r.p("isSave"))) {
			store.fourElements.put(card, name + "|" + certNo + "|" + phone);
		}
		return ok();
	}

	/** Card-to-card transfer or credit card repayment: channelOrderAmt is amount plus fee. */
	Map<String, Object> transfer(Request r) {
		Store.User u = user(r, "account");
		long total = cents(r.e("channelOrderAmt"));
		long fee = r.has("fee") ? cents(r.e("fee")) : 0;
		Store.Txn t = new Store.Txn();
		t.id = store.nextId() + String.format("%06d", store.random.nextInt(1000000));
		t.orderNo = Store.now();
		t.transferType = "3";
		t.cardNo = r.has("cardNum") ? r.e("cardNum") : card(r, "accountNumber1");
		t.expireDate = r.e("expireDate");
		// the app sends the payee card as the hex of its digits' text (the form the reader encrypts)
		t.payeeAccount = CupActions.cardDigits(r.e("acccountNum"));
		t.payeeName = r.e("accountName");
		t.fee = fee;
		t.amount = total - fee;
		if (!t.payeeAccount.matches("\\d{12,19}")) {
			t.failReason = "转入卡号有误";
		} else if (t.amount <= 0 || fee != transferFeeOf(t.amount)) {
			t.failReason = "交易金额或手续费有误";
		} else if (!pinMatches(r.p("pan"), t.cardNo, readerKeys(r))) {
			t.failReason = "密码错误";
		} else if (balanceOf(t.cardNo) < total) {
			t.failReason = "余额不足";
		}
		t.orderType = t.failReason.length() == 0 ? 1 : 0;
		if (t.orderType == 1) {
			store.cardBalances.put(t.cardNo, balanceOf(t.cardNo) - total);
			store.cardBalances.put(t.payeeAccount, balanceOf(t.payeeAccount) + t.amount);
		}
		u.txns.add(t);
		return row(r, u, t);
	}

	long balanceOf(String card) {
		Long b = store.cardBalances.get(card);
		if (b == null) {
			String set = backend.settings.getProperty("balance." + card);
			b = Long.parseLong((set == null ? text("balance.default", "1000000") : set).trim());
			store.cardBalances.put(card, b);
		}
		return b;
	}

	/** balance as text in cents, of the card named before the reader's cipher text (or sent plain). */
	Map<String, Object> balance(Request r) {
		String card = card(r, "cardNo");
		if (card.length() == 0) {
			throw fail("E504", "无法识别卡号");
		}
		if (!pinMatches(r.p("pin"), card, readerKeys(r))) {
			throw fail("E507", "密码错误");
		}
		String[] bin = binOf(card);
		Map<String, Object> m = ok();
		m.put("balance", String.valueOf(balanceOf(card)));
		m.put("cardNo", card);
		m.put("bankName", bin[0]);
		m.put("bankType", bin[1]);
		return m;
	}

	/** Issuer and card type by the settings' card BIN list: bin.<prefix>=bank|type. */
	String[] binOf(String card) {
		for (int n = Math.min(card.length(), 10); n >= 4; n--) {
			String v = backend.settings.getProperty("bin." + card.substring(0, n));
			if (v != null) {
				return (v.trim() + "|").split("\\|", -1);
			}
		}
		return new String[] { "", "" };
	}

	static byte[] hexImage(Request r, String field, String check) {
		byte[] data;
		try {
			data = FieldCipher.fromHex(r.p(field));
		} catch (IllegalArgumentException e) {
			throw fail("E310", "未收到图片");
		}
		CRC32 crc = new CRC32();
		crc.update(data);
		if (!String.format("%08X", crc.getValue()).equalsIgnoreCase(r.p(check))) {
			throw fail("E311", "图片校验失败，请重新上传");
		}
		return data;
	}

	Store.Txn txn(Store.User u, String... keys) {
		for (int i = u.txns.size() - 1; i >= 0; i--) {
			Store.Txn t = u.txns.get(i);
			for (String k : keys) {
				if (k.equals(t.id) || k.equals(t.orderNo)) {
					return t;
				}
			}
		}
		throw fail("E505", "交易不存在");
	}

	Map<String, Object> uploadSign(Request r) {
		Store.User u = user(r, "account");
		Store.Txn t = txn(u, r.p("transSN"));
		if (!t.orderNo.equals(r.p("transTime"))) {
			throw fail("E505", "交易不存在");
		}
		if (t.signPic != null && !"1".equals(r.p("isRepair"))) {
			throw fail("S364", "该交易已上传签名");
		}
		byte[] sign = hexImage(r, "sign", "signCheck");
		byte[] bill = hexImage(r, "bill", "billCheck");
		t.signPic = store.savePhoto(sign);
		t.billPic = store.savePhoto(bill);
		return ok();
	}

	/** Card photo of a payment; the user is the session's login, the payment is found by transSN / transTime. */
	Map<String, Object> cardPhoto(Request r) {
		Store.User u = caller(r);
		Store.Txn t = txn(u, r.e("transSN"), r.p("transTime"));
		if (t.cardPic != null && !"1".equals(r.p("isRepair"))) {
			throw fail("E506", "该交易已上传卡片照片");
		}
		if (!r.e("cardNo").equals(t.cardNo)) {
			throw fail("E507", "卡号与交易不符");
		}
		t.cardPic = store.savePhoto(hexImage(r, "cardImage", "cardImageCheck"));
		return ok();
	}

	/** Rows of a time range, a page of them. status: "0" all, "1" succeeded, "2" failed, "3" under way. appCode "3": transfers only. */
	Map<String, Object> bills(Request r) {
		Store.User u = user(r, "account");
		String from = r.p("startTime");
		String to = r.p("endTime");
		int[] wanted = { -1, 1, 0, 2 };
		int status = r.has("status") ? Integer.parseInt(r.p("status")) : 0;
		List<Store.Txn> found = new ArrayList<Store.Txn>();
		long amounts = 0;
		for (int i = u.txns.size() - 1; i >= 0; i--) {
			Store.Txn t = u.txns.get(i);
			if (t.orderNo.compareTo(from) < 0 || (to.length() > 0 && t.orderNo.compareTo(to) > 0)) {
				continue;
			}
			if ("3".equals(r.p("appCode")) && !"3".equals(t.transferType)) {
				continue;
			}
			if (status > 0 && status < wanted.length && t.orderType != wanted[status]) {
				continue;
			}
			found.add(t);
			amounts += t.orderType == 1 ? t.amount : 0;
		}
		List<Object> list = new ArrayList<Object>();
		int[] page = page(r, found.size());
		for (int i = page[0]; i < page[1]; i++) {
			Map<String, Object> row = row(r, u, found.get(i));
			row.remove("responseCode");
			list.add(row);
		}
		Map<String, Object> m = reply();
		m.put("amounts", amounts);
		m.put("items", found.size());
		m.put("totalPages", page[2]);
		m.put("list", list);
		return m;
	}

	/** {first, end, pages} of the page pageNo (from 1) of pageSize rows. */
	static int[] page(Request r, int count) {
		int size = r.has("pageSize") ? Math.max(1, Integer.parseInt(r.p("pageSize"))) : 10;
		int no = r.has("pageNo") ? Math.max(1, Integer.parseInt(r.p("pageNo"))) : 1;
		int first = Math.min((no - 1) * size, count);
		return new int[] { first, Math.min(first + size, count), (count + size - 1) / size };
	}

	/** Settlements: under way until settle.afterSeconds after the payment, then arrived. */
	Map<String, Object> withdrawals(Request r) {
		Store.User u = user(r, "account");
		String from = r.p("startTime");
		String to = r.p("endTime");
		long after = backend.getInt("settle.afterSeconds", 60) * 1000L;
		List<Store.Withdrawal> found = new ArrayList<Store.Withdrawal>();
		long apply = 0;
		long arrived = 0;
		for (int i = u.withdrawals.size() - 1; i >= 0; i--) {
			Store.Withdrawal w = u.withdrawals.get(i);
			if (w.status == 2 && age(w.time) >= after) {
				w.status = 3;
			}
			if (w.time.compareTo(from) < 0 || (to.length() > 0 && w.time.compareTo(to) > 0)) {
				continue;
			}
			found.add(w);
			apply += w.amount;
			arrived += w.status == 3 ? w.total : 0;
		}
		List<Object> list = new ArrayList<Object>();
		int[] page = page(r, found.size());
		for (int i = page[0]; i < page[1]; i++) {
			Store.Withdrawal w = found.get(i);
			Map<String, Object> row = reply();
			row.put("time", w.time);
			row.put("status", w.status);
			row.put("amount", w.amount);
			row.put("total", w.status == 3 ? w.total : 0);
			row.put("remark", w.status == 3 ? "已到账，结算卡尾号" + tail(u.cardNum) : "结算处理中");
			list.add(row);
		}
		Map<String, Object> m = ok();
		m.put("items", found.size());
		m.put("totalPages", page[2]);
		m.put("applyAmounts", apply);
		m.put("amounts", arrived);
		m.put("list", list);
		return m;
	}

	/** A withdrawal of today's card receipts (as zztGetLimit's dayTraffic): with the permission (wdPermission "1x"), once a day. */
	Map<String, Object> applyWithdraw(Request r) {
		Store.User u = user(r, "account");
		if (!"00".equals(u.status) || !u.wdPermission.startsWith("1")) {
			throw fail("E601", "暂无提现权限");
		}
		long amount = cents(r.e("amount"));
		String day = Store.today();
		long received = 0;
		for (Store.Txn t : u.txns) {
			received += "1".equals(t.transferType) && t.orderType == 1 && t.orderNo.startsWith(day) ? t.amount : 0;
		}
		for (Store.Withdrawal w : u.withdrawals) {
			if (w.txnId == null && w.time.startsWith(day)) {
				throw fail("E602", "每日只能申请提现一次");
			}
		}
		if (amount <= 0 || amount > received) {
			throw fail("E603", "申请提现金额不能高于可提现余额");
		}
		Store.Withdrawal w = new Store.Withdrawal();
		w.time = Store.now();
		w.amount = amount;
		w.total = amount;
		w.status = 2;
		u.withdrawals.add(w);
		return ok();
	}

	static String tail(String card) {
		return card.length() > 4 ? card.substring(card.length() - 4) : card;
	}

	static long age(String time) {
		try {
			return System.currentTimeMillis() - new java.text.SimpleDateFormat("yyyyMMddHHmmss").parse(time).getTime();
		} catch (java.text.ParseException e) {
			return 0;
		}
	}
}
