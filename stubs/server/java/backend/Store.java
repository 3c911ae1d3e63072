// Part of the stand-in for the app's backend server (stubs/server): the server's state, kept in
// memory: users (password, phone, audit status, qualification, settlement card, bound reader, limits),
// SMS codes, photos, transactions, withdrawals, notices, banners, fund accounts and the bank reference
// data, seeded from the settings file.
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.TreeMap;

public class Store {
	final Properties settings;
	final Map<String, User> users = new LinkedHashMap<String, User>();
	/** "action|phone" -> code sent */
	final Map<String, Sms> sms = new HashMap<String, Sms>();
	final Map<String, String> lastSms = new HashMap<String, String>();
	final Map<String, byte[]> photos = new HashMap<String, byte[]>();
	final List<Notice> notices = new ArrayList<Notice>();
	final List<Map<String, Object>> banners = new ArrayList<Map<String, Object>>();
	final Map<String, String[]> banks = new TreeMap<String, String[]>();
	final Map<String, String> provinces = new TreeMap<String, String>();
	final Map<String, String[]> areas = new TreeMap<String, String[]>();
	final Map<String, String[]> subBanks = new TreeMap<String, String[]>();
	/** balance in cents of the payers' cards seen, by card number */
	final Map<String, Long> cardBalances = new HashMap<String, Long>();
	/** four elements ("name|certNo|phone") saved per card number */
	final Map<String, String> fourElements = new HashMap<String, String>();
	final List<Map<String, String>> devices = new ArrayList<Map<String, String>>();
	final Random random = new Random();
	private int seq = 1000;

	static class Sms {
		String code;
		long time;
	}

	public static class User {
		public String account, password, phone;
		/** "00" approved, "01" not uploaded, "02" checking, "03" failed */
		public String status = "01";
		public String auditInfo = "";
		public String name = "", certNo = "", shopName = "";
		public String bankCode = "", subBankCode = "", provinceId = "", areaId = "", cardNum = "";
		public String csn;
		public long submittedAt;
		public int t0Open;
		public String wdPermission = "10";
		public final Map<String, String> limits = new LinkedHashMap<String, String>();
		/** picType (PhotoType ordinal) -> photo id; status "1" accepted, "0" to upload again */
		public final Map<Integer, String> photos = new TreeMap<Integer, String>();
		public final Map<Integer, String> photoStatus = new TreeMap<Integer, String>();
		public final List<String> merchantPics = new ArrayList<String>();
		public final List<Txn> txns = new ArrayList<Txn>();
		public final List<Withdrawal> withdrawals = new ArrayList<Withdrawal>();
		public final Fund fund = new Fund();
	}

	/** One transaction: a card payment received (transferType "1") or a card-to-card transfer / repayment ("3"). */
	public static class Txn {
		/** serial number (transSN) and time (yyyyMMddHHmmss) */
		public String id, orderNo, transferType;
		public String cardNo = "", expireDate = "", payeeAccount = "", payeeName = "", factor = "", rateName = "";
		/** the reader (CSN) a payment was taken on */
		public String csn = "";
		public String failReason = "";
		/** 1 success, 0 failed, 2 processing */
		public int orderType;
		public long amount, fee;
		public String signPic, billPic, cardPic;
	}

	/** A settlement of received payments to the merchant's card: status 2 under way, 3 arrived, 4 failed. */
	public static class Withdrawal {
		public String time, remark, txnId;
		public int status;
		public long amount, total;
	}

	/** The money-market fund account, in cents. */
	public static class Fund {
		public long share, returnTotal, yesterdayReturn;
		public long todayPurchase, todayPurchaseSucc;
		public String day;
		public final List<Map<String, Object>> records = new ArrayList<Map<String, Object>>();
		public final List<Map<String, Object>> returns = new ArrayList<Map<String, Object>>();
	}

	static class Notice {
		String id, title, content, time, account;
	}

	Store(Properties p) {
		this.settings = p;
		for (String key : new TreeMap<Object, Object>(p).keySet().toArray(new String[0])) {
			String v = p.getProperty(key).trim();
			if (key.startsWith("bank.")) {
				banks.put(key.substring(5), v.split("\\|"));
			} else if (key.startsWith("province.")) {
				provinces.put(key.substring(9), v);
			} else if (key.startsWith("area.")) {
				areas.put(key.substring(5), v.split("\\|"));
			} else if (key.startsWith("subbank.")) {
				subBanks.put(key.substring(8), v.split("\\|"));
			}
		}
		for (int i = 1; p.getProperty("notice." + i + ".title") != null; i++) {
			addNotice(null, p.getProperty("notice." + i + ".title"), p.getProperty("notice." + i + ".content", ""),
					p.getProperty("notice." + i + ".time", now()));
		}
		for (int i = 1; p.getProperty("banner." + i + ".title") != null; i++) {
			Map<String, Object> b = new LinkedHashMap<String, Object>();
			String pre = "banner." + i + ".";
			b.put("bannerId", String.valueOf(i));
			b.put("showTab", p.getProperty(pre + "tab", "01"));
			b.put("linkTitle", p.getProperty(pre + "title"));
			b.put("bannerPath", p.getProperty(pre + "path", ""));
			b.put("bannerLink", p.getProperty(pre + "link", ""));
			b.put("bannerLinkType", p.getProperty(pre + "linkType", "0"));
			b.put("lastUpdateTime", p.getProperty(pre + "time", now()));
			banners.add(b);
		}
		if (p.getProperty("seed.account") != null) {
			User u = new User();
			u.account = p.getProperty("seed.account").trim();
			u.password = p.getProperty("seed.password", "").trim();
			u.phone = p.getProperty("seed.phone", "").trim();
			u.status = p.getProperty("seed.status", "00").trim();
			u.name = p.getProperty("seed.name", "");
			u.certNo = p.getProperty("seed.certNo", "");
			u.shopName = p.getProperty("seed.shopName", "");
			u.bankCode = p.getProperty("seed.bankCode", "");
			u.subBankCode = p.getProperty("seed.subBankCode", "");
			u.provinceId = p.getProperty("seed.provinceId", "");
			u.areaId = p.getProperty("seed.areaId", "");
			u.cardNum = p.getProperty("seed.cardNum", "");
			u.csn = p.getProperty("seed.csn");
			u.t0Open = Integer.parseInt(p.getProperty("seed.t0Open", "1").trim());
			u.wdPermission = p.getProperty("seed.wdPermission", "11").trim();
			if (!"01".equals(u.status)) {
				for (int t = 0; t < 5; t++) {
					u.photoStatus.put(t, "00".equals(u.status) ? "1" : "0");
				}
			}
			addUser(u);
			for (int i = 1; p.getProperty("seed.txn." + i) != null; i++) {
				seedTxn(u, p.getProperty("seed.txn." + i).trim().split("\\|", -1));
			}
		}
	}

	/**
	 * A card payment the seeded merchant received: days ago|HHmmss|amount|fee|orderType|payer card|failure reason;
	 * a successful one is settled to the merchant's card as a payment is.
	 */
	void seedTxn(User u, String[] v) {
		Txn t = new Txn();
		t.id = nextId() + String.format("%06d", random.nextInt(1000000));
		t.orderNo = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis()
				- Long.parseLong(v[0]) * 86400000L)) + v[1];
		t.transferType = "1";
		t.amount = Long.parseLong(v[2]);
		t.fee = Long.parseLong(v[3]);
		t.orderType = Integer.parseInt(v[4]);
		t.cardNo = v[5];
		t.failReason = v[6];
		t.payeeAccount = u.cardNum;
		t.payeeName = u.name;
		u.txns.add(t);
		if (t.orderType == 1) {
			Withdrawal w = new Withdrawal();
			w.time = t.orderNo;
			w.txnId = t.id;
			w.amount = t.amount - t.fee;
			w.total = w.amount;
			w.status = 2;
			u.withdrawals.add(w);
		}
	}

	void addUser(User u) {
		for (String k : new String[] { "dayLimit", "monthLimit", "debitCardLimit", "creditCardLimit", "dayMagLimit",
				"monthMagLimit", "icDebitCardLimit", "icCreditCardLimit" }) {
			u.limits.put(k, settings.getProperty("limit." + k, "-1").trim());
		}
		users.put(u.account, u);
	}

	public User byAccount(String account) {
		return users.get(account);
	}

	User byPhone(String phone) {
		for (User u : users.values()) {
			if (phone.equals(u.phone)) {
				return u;
			}
		}
		return null;
	}

	User byAccountOrPhone(String s) {
		User u = byAccount(s);
		return u != null ? u : byPhone(s);
	}

	User byCsn(String csn) {
		for (User u : users.values()) {
			if (csn.equals(u.csn)) {
				return u;
			}
		}
		return null;
	}

	String sendSms(String action, String phone) {
		Sms s = new Sms();
		s.code = String.format("%06d", random.nextInt(1000000));
		s.time = System.currentTimeMillis();
		sms.put(action + "|" + phone, s);
		lastSms.put(phone, s.code);
		LocalBackend.log("SMS to " + phone + " (" + action + "): " + s.code);
		return s.code;
	}

	/** Checks and uses up the code sent for (action, phone). */
	boolean checkSms(String action, String phone, String code, long validMillis) {
		Sms s = sms.get(action + "|" + phone);
		if (s == null || !s.code.equals(code) || System.currentTimeMillis() - s.time > validMillis) {
			return false;
		}
		sms.remove(action + "|" + phone);
		return true;
	}

	Notice addNotice(String account, String title, String content, String time) {
		Notice n = new Notice();
		n.id = nextId();
		n.account = account;
		n.title = title;
		n.content = content;
		n.time = time;
		notices.add(n);
		return n;
	}

	String savePhoto(byte[] data) {
		String id = nextId();
		photos.put(id, data);
		return id;
	}

	synchronized String nextId() {
		return String.valueOf(++seq);
	}

	static String now() {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}

	static String today() {
		return now().substring(0, 8);
	}
}
