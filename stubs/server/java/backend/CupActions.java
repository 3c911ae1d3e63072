// Part of the stand-in for the app's backend server (stubs/server): the raw "cupMobile" XML messages the
// app posts to the URL of hp_native.conf slots 10/11 (.../cup.do): the card pack of fast transfer
// (BillEnquiry.APReq: serviceInfo "01" lists the merchant's saved payee cards, "02"+card deletes one) and the
// purchase advice of a mall payment (PurchaseAdvice.APReq) for an order of the mall's order page (the phone
// recharge page, html/phone.html) with its PIN checked, and the mall's result page that the app opens after it
// (/pgw/vposPaymentNotify.do). The merchant is the one the reader's CSN is bound to. Each request's MAC is
// checked with the stand-in reader's MAC key (standin.TestCard, in either framing of the readers) and each
// reply carries one (mac).
package backend;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import standin.TestCard;

class CupActions extends ActionSet {
	/** XML path of each field number that takes part in a MAC (request: MessageBuilder.buildMacBlock; reply: FieldMapper.buildMacString). */
	static final Map<Integer, String> MAC_FIELDS = new TreeMap<Integer, String>();
	static {
		String[] paths = { "4=transaction.submittime", "5=transaction.merchant:id", "8=transaction.terminal:id",
				"9=transaction.order:id", "10=transaction.settledate", "11=transaction.transamount",
				"12=transaction.transamount:currency", "13=transaction.billamount", "14=transaction.billamount:currency",
				"15=transaction.billamount:convertrate", "16=transaction.accountnumber1", "19=transaction.responsecode",
				"20=transaction.origsubmittime", "24=transaction.transserialnumber", "25=transaction.track2data",
				"28=transaction.cardserialnumber", "33=transaction.accountnumber2", "34=transaction.expiredate",
				"39=transaction.icnumber", "251=transaction.dcdata", "252=merchantauthentication.digest" };
		for (String p : paths) {
			MAC_FIELDS.put(Integer.valueOf(p.substring(0, p.indexOf('='))), "cupmobile." + p.substring(p.indexOf('=') + 1));
		}
	}

	/** mall orders of the order page: order id -> amount in cents (negative once paid) */
	private final Map<String, Long> orders = new HashMap<String, Long>();
	/** account -> card -> time it was deleted from the pack */
	private final Map<String, Map<String, String>> deleted = new HashMap<String, Map<String, String>>();
	/** account -> deletions made today ("yyyyMMdd|count") */
	private final Map<String, String> deletions = new HashMap<String, String>();

	CupActions(LocalBackend backend) {
		super(backend);
	}

	@Override
	void register(Map<String, LocalBackend.Action> actions) {
		// no form actions: LocalBackend hands the posts to cup.do to handle(byte[])
	}

	/** The hex text of digits the app sends for a typed card number, as the digits; other values as they are. */
	static String cardDigits(String v) {
		if (v.length() > 0 && v.length() % 2 == 0 && v.matches("(3\\d)+")) {
			return new String(TestCard.hex(v), StandardCharsets.US_ASCII);
		}
		return v;
	}

	/** The stand-in reader's MAC of a text (BbposVoiceSwiper command 15): 8 zero bytes, the text, 0x80, zeros. */
	static String mac(String text) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[8], 0, 8);
		byte[] b = text.getBytes(StandardCharsets.UTF_8);
		out.write(b, 0, b.length);
		out.write(0x80);
		while (out.size() % 8 != 0) {
			out.write(0);
		}
		return TestCard.hex(TestCard.mac(out.toByteArray()));
	}

	/**
	 * Whether a reader's MAC (4 or 8 bytes, hex) is the MAC of the text: the BBPOS readers MAC 8 zero bytes, the text,
	 * 0x80 and zeros (mac); the other readers the text, 0x80, zeros and a block 80 00 .. 00.
	 */
	static boolean macMatches(String text, String mac) {
		byte[] b = text.getBytes(StandardCharsets.UTF_8);
		byte[] framed = TestCard.concat(TestCard.pad(TestCard.concat(b, new byte[] { (byte) 0x80 })), new byte[] { (byte) 0x80, 0, 0, 0, 0, 0, 0, 0 });
		return mac.length() >= 8 && (mac(text).startsWith(mac.toUpperCase()) || TestCard.hex(TestCard.mac(framed)).startsWith(mac.toUpperCase()));
	}

	/** The fields the reader puts in a request's MAC (SwiperHandler: 4, 5, 8, 9, 11, 16, 25, 28, 39, 251). */
	static final java.util.Set<Integer> READER_FIELDS = new java.util.HashSet<Integer>(java.util.Arrays.asList(4, 5, 8, 9, 11, 16, 25, 28, 39, 251));

	/** The fields of a MAC in field-number order, joined by single spaces (a request: the reader's fields). */
	static String macText(Map<String, String> fields, boolean requestSide) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<Integer, String> e : MAC_FIELDS.entrySet()) {
			int id = e.getKey();
			if (requestSide && !READER_FIELDS.contains(id)) {
				continue;
			}
			String v = fields.get(e.getValue());
			if (v != null && v.trim().length() > 0) {
				sb.append(sb.length() > 0 ? " " : "").append(v.trim());
			}
		}
		return sb.toString().replaceAll(" +", " ");
	}

	/** Flattens the XML as FieldMapper does: lower-case paths, attributes as path:name. */
	static Map<String, String> fields(byte[] xml) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml))
					.getDocumentElement();
			collect(root, root.getTagName().toLowerCase(), m);
		} catch (Exception e) {
			throw fail("30", "报文格式错误");
		}
		return m;
	}

	private static void collect(Element e, String path, Map<String, String> m) {
		NamedNodeMap attrs = e.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			m.put(path + ":" + attrs.item(i).getNodeName().toLowerCase(), attrs.item(i).getNodeValue());
		}
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				collect((Element) n, path + "." + ((Element) n).getTagName().toLowerCase(), m);
			} else if (n.getNodeType() == Node.TEXT_NODE && n.getNodeValue().trim().length() > 0) {
				m.put(path, n.getNodeValue().trim());
			}
		}
	}

	/** Answers one posted message with the reply XML. */
	String handle(byte[] body) {
		Map<String, String> in;
		Map<String, String> out = new LinkedHashMap<String, String>();
		String type = "";
		try {
			in = fields(body);
			type = in.getOrDefault("cupmobile.transaction:type", "").replace(".APReq", "");
			out.put("submitTime", in.getOrDefault("cupmobile.transaction.submittime", Store.now()));
			out.put("cardSerialNumber", in.getOrDefault("cupmobile.transaction.cardserialnumber", ""));
			if (!macMatches(macText(in, true), in.getOrDefault("cupmobile.mac", ""))) {
				throw fail("A0", "MAC校验错");
			}
			Store.User u = store.byCsn(out.get("cardSerialNumber"));
			if (u == null) {
				throw fail("03", "终端未绑定商户");
			}
			if ("BillEnquiry".equals(type)) {
				cardPack(u, in.getOrDefault("cupmobile.transaction.serviceinfo", ""), out);
			} else if ("PurchaseAdvice".equals(type)) {
				purchase(u, in, out);
			} else {
				throw fail("12", "无效交易");
			}
			out.put("responseCode", "00");
		} catch (Request.Fault f) {
			out.put("responseCode", f.code);
		}
		return reply(type, out);
	}

	static String reply(String type, Map<String, String> out) {
		Map<String, String> flat = new HashMap<String, String>();
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><cupMobile application=\"UPCards\" version=\"1.01\">");
		sb.append("<transaction type=\"").append(type.length() > 0 ? type : "Unknown").append(".APRes\">");
		for (Map.Entry<String, String> e : out.entrySet()) {
			sb.append('<').append(e.getKey()).append('>').append(e.getValue()).append("</").append(e.getKey()).append('>');
			flat.put("cupmobile.transaction." + e.getKey().toLowerCase(), e.getValue());
		}
		sb.append("</transaction><mac>").append(mac(macText(flat, false))).append("</mac></cupMobile>");
		return sb.toString();
	}

	/** The merchant's saved cards: payees of its successful transfers, newest first, less those deleted since. */
	List<String> savedCards(Store.User u) {
		Map<String, String> gone = deleted.getOrDefault(u.account, new HashMap<String, String>());
		List<String> cards = new ArrayList<String>();
		for (int i = u.txns.size() - 1; i >= 0; i--) {
			Store.Txn t = u.txns.get(i);
			if ("3".equals(t.transferType) && t.orderType == 1 && !cards.contains(t.payeeAccount)
					&& t.orderNo.compareTo(gone.getOrDefault(t.payeeAccount, "")) > 0) {
				cards.add(t.payeeAccount);
			}
		}
		return cards;
	}

	void cardPack(Store.User u, String serviceInfo, Map<String, String> out) {
		if (serviceInfo.startsWith("01")) {
			out.put("serviceInfo", String.join("|", savedCards(u)));
		} else if (serviceInfo.startsWith("02")) {
			String card = serviceInfo.substring(2).trim();
			if (!savedCards(u).contains(card)) {
				throw fail("25", "卡包中无此卡");
			}
			String today = Store.today();
			String[] count = deletions.getOrDefault(u.account, today + "|0").split("\\|");
			int n = today.equals(count[0]) ? Integer.parseInt(count[1]) : 0;
			if (n >= backend.getInt("cardpack.deletesPerDay", 3)) {
				throw fail("XU", "超过当日删卡次数");
			}
			deletions.put(u.account, today + "|" + (n + 1));
			deleted.computeIfAbsent(u.account, k -> new HashMap<String, String>()).put(card, Store.now());
		} else {
			throw fail("12", "无效交易");
		}
	}

	/**
	 * The mall's order page (phone recharge): an order whose fields ride in a vpos://payment link,
	 * each encrypted with the key the app decrypts them with (ShowHtml.parseParams).
	 */
	byte[] orderPage() {
		String id = store.nextId() + String.format("%04d", store.random.nextInt(10000));
		long amount = backend.getInt("mall.amount", 5000);
		orders.put(id, amount);
		String[][] fields = { { "transAmount", String.valueOf(amount) }, { "cMerName", text("mall.merchantName", "本地话费商城") },
				{ "terminalId", text("mall.terminalId", "LT000002") }, { "pOrderId", id }, { "type", "1" },
				{ "pSubTime", Store.now() }, { "cMerId", text("mall.merchantId", "898110000000001") }, { "cMerCountry", "156" } };
		StringBuilder link = new StringBuilder("vpos://payment?");
		for (String[] f : fields) {
			link.append(link.length() > 15 ? "&" : "").append(f[0]).append('=').append(FieldCipher.encrypt("YOUR_DECRYPT_KEY", f[1]));
		}
		return ("<html><head><meta charset=\"UTF-8\"><title>话费充值</title></head><body><h3>话费充值 " + amount / 100 + "元</h3>"
				+ "<a id=\"pay\" href=\"" + link + "\">刷卡支付</a></body></html>").getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * The mall's result page that the app opens after a purchase advice (VPOS.buildNotifyUrl): each parameter
	 * is the field cipher of its value under the sign key (SignUtil, key text "VPOS_SIGN_KEY").
	 */
	byte[] notifyPage(String query) {
		Map<String, String> p = new HashMap<String, String>();
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			try {
				p.put(pair.substring(0, Math.max(eq, 0)), FieldCipher.decrypt("VPOS_SIGN_KEY", pair.substring(eq + 1)));
			} catch (IllegalArgumentException e) {
				// not a value of this key: left out
			}
		}
		String amount = p.getOrDefault("TransAmount", "");
		amount = amount.matches("\\d+") ? String.format("%d.%02d", Long.parseLong(amount) / 100, Long.parseLong(amount) % 100) : "";
		String title = "00".equals(p.get("RespCode")) ? "支付成功" : "支付失败";
		return ("<html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3><p>订单号 "
				+ p.getOrDefault("TransIndexCode", "") + "</p><p>金额 " + amount + "元</p><p>应答码 " + p.getOrDefault("RespCode", "")
				+ "</p><p>时间 " + p.getOrDefault("TransDate", "") + p.getOrDefault("TransTime", "") + "</p></body></html>")
				.getBytes(StandardCharsets.UTF_8);
	}

	/** A field the reader encrypted with its data key (text zero-padded to 8 bytes). */
	static String readerPlain(String hex) {
		byte[] b = TestCard.decrypt(TestCard.dataKey(), TestCard.hex(hex));
		int n = b.length;
		while (n > 0 && b[n - 1] == 0) {
			n--;
		}
		return new String(b, 0, n, StandardCharsets.US_ASCII);
	}

	/** A mall order paid by card: the order of the page, for its amount, once; recorded as a transaction of the merchant. */
	void purchase(Store.User u, Map<String, String> in, Map<String, String> out) {
		String orderId = readerPlain(in.getOrDefault("cupmobile.transaction.order:id", ""));
		String amount = readerPlain(in.getOrDefault("cupmobile.transaction.transamount", ""));
		String pan = readerPlain(in.getOrDefault("cupmobile.transaction.accountnumber1", ""));
		if (!pinMatches(in.getOrDefault("cupmobile.transaction.pin", ""), pan.matches("\\d{12,19}") ? pan : "",
				java.util.Collections.singletonList(TestCard.dataKey()))) {
			throw fail("55", "密码错误");
		}
		Long due = orders.get(orderId);
		if (due == null) {
			throw fail("25", "订单不存在");
		}
		if (due < 0) {
			throw fail("94", "订单已支付");
		}
		if (!amount.matches("\\d+") || Long.parseLong(amount) != due) {
			throw fail("13", "无效金额");
		}
		orders.put(orderId, -due);
		Store.Txn t = new Store.Txn();
		t.id = store.nextId() + String.format("%06d", store.random.nextInt(1000000));
		t.orderNo = Store.now();
		t.transferType = "2";
		t.amount = due;
		t.payeeAccount = orderId;
		t.payeeName = in.getOrDefault("cupmobile.transaction.merchant:name", "");
		t.orderType = 1;
		u.txns.add(t);
		out.put("transAmount", amount);
		out.put("transSerialNumber", t.id);
	}
}
