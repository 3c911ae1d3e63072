// Part of the stand-in for the app's backend server (stubs/server): the money-market fund account of
// the logged-in merchant: index with yield charts, purchase, redemption, daily returns and history.
// Amounts are cents. Money to buy with comes from the merchant's received payments (net of fee).
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

class FundActions extends ActionSet {
	FundActions(LocalBackend backend) {
		super(backend);
	}

	@Override
	void register(Map<String, LocalBackend.Action> a) {
		a.put("zztAutoPaymentFinancingProduct.do", this::autoPayment);
		a.put("zztGFFundIndex.do", this::index);
		a.put("zztGFPaymentInfo.do", this::paymentInfo);
		a.put("zztGFPayment.do", r -> order(r, "PURCHASE"));
		a.put("zztRedemptionInfo.do", this::redemptionInfo);
		a.put("zztRedemption.do", r -> order(r, "REDEMPTION"));
		a.put("zztGFReturnHistory.do", this::returnHistory);
		a.put("zztGFPurchaseHistory.do", this::purchaseHistory);
		a.put("zztPurchaseRecordDetail.do", this::recordDetail);
	}

	double rate() {
		return Double.parseDouble(text("fund.annualRate", "3.65"));
	}

	/** The fund's automatic first purchase offered on the receive screen (amounts in cents). */
	Map<String, Object> autoPayment(Request r) {
		Map<String, Object> m = ok();
		m.put("autoPaymentMinAmount", backend.getInt("fund.autoPaymentMinAmount", 10000));
		m.put("firstAmount", backend.getInt("fund.firstAmount", 100));
		m.put("webTitle", text("fund.webTitle", "自动申购协议"));
		m.put("webUrl", text("fund.webUrl", backend.baseUrl() + "html/agreement.html"));
		return m;
	}

	/** The session's merchant, with the fund brought up to date: daily returns, confirmed orders. */
	@SuppressWarnings("unchecked")
	Store.User fundUser(Request r) {
		if (!"HLC".equals(r.p("productCode"))) {
			throw fail("F001", "产品不存在");
		}
		Store.User u = caller(r);
		Store.Fund f = u.fund;
		String today = Store.today();
		if (f.day == null) {
			f.day = today;
		}
		SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
		try {
			Calendar c = Calendar.getInstance();
			c.setTime(day.parse(f.day));
			while (day.format(c.getTime()).compareTo(today) < 0) {
				long income = Math.round(f.share * rate() / 100 / 365);
				f.share += income;
				f.returnTotal += income;
				f.yesterdayReturn = income;
				Map<String, Object> row = reply();
				row.put("requestTime", day.format(c.getTime()));
				row.put("amount", income);
				f.returns.add(0, row);
				c.add(Calendar.DATE, 1);
			}
		} catch (java.text.ParseException e) {
			throw new IllegalStateException(e);
		}
		if (!today.equals(f.day)) {
			f.todayPurchase = 0;
			f.todayPurchaseSucc = 0;
		}
		f.day = today;
		long confirm = backend.getInt("fund.confirmSeconds", 60) * 1000L;
		for (Map<String, Object> rec : f.records) {
			List<Map<String, Object>> steps = (List<Map<String, Object>>) rec.get("milestoneDescs");
			boolean purchase = "PURCHASE".equals(rec.get("purchaseType"));
			if ("0".equals(steps.get(1).get("isFinish")) && TradeActions.age((String) rec.get("requestTime")) >= confirm) {
				rec.put("status", "00");
				rec.put("statusDesc", purchase ? "申购成功" : "赎回成功");
				rec.put("purchaseTime", Store.now());
				steps.get(1).put("isFinish", "1");
				if (purchase) {
					steps.get(1).put("eventTime", Store.now());
					f.todayPurchaseSucc += (Long) rec.get("amount");
				}
			}
			// returns are first seen on the day of the last step
			Map<String, Object> last = steps.get(steps.size() - 1);
			if (purchase && "1".equals(steps.get(1).get("isFinish")) && today.compareTo((String) last.get("eventTime")) >= 0) {
				last.put("isFinish", "1");
			}
		}
		return u;
	}

	/** The date n days from now, yyyyMMdd. */
	static String day(int n) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, n);
		return new SimpleDateFormat("yyyyMMdd").format(c.getTime());
	}

	/** Cash to buy with: received payments net of fee, plus redemptions, less purchases. */
	long cash(Store.User u) {
		long cash = Long.parseLong(text("fund.startCash." + u.account, "0"));
		for (Store.Txn t : u.txns) {
			if ("1".equals(t.transferType) && t.orderType == 1) {
				cash += t.amount - t.fee;
			}
		}
		for (Map<String, Object> rec : u.fund.records) {
			long amount = (Long) rec.get("amount");
			cash += "PURCHASE".equals(rec.get("purchaseType")) ? -amount : amount;
		}
		return cash;
	}

	/** Returns of the last n days. */
	long returnsOf(Store.Fund f, int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -days);
		String since = new SimpleDateFormat("yyyyMMdd").format(c.getTime());
		long sum = 0;
		for (Map<String, Object> row : f.returns) {
			if (((String) row.get("requestTime")).compareTo(since) >= 0) {
				sum += (Long) row.get("amount");
			}
		}
		return sum;
	}

	Map<String, Object> userActInfo(Store.User u) {
		Store.Fund f = u.fund;
		Map<String, Object> m = reply();
		m.put("yesterDayReturn", String.valueOf(f.yesterdayReturn));
		m.put("newnet", String.valueOf(f.share));
		m.put("avaliableRetrun", String.valueOf(f.share));
		m.put("todayPaymentRequestAmount", String.valueOf(f.todayPurchase));
		m.put("todayPaymentSuccAmount", String.valueOf(f.todayPurchaseSucc));
		// the fund account's balance, shown as its total on the fund home
		m.put("avaliableCash", String.valueOf(f.share));
		m.put("totalRetrunAmount", String.valueOf(f.returnTotal));
		m.put("lastWeekRetrunAmount", String.valueOf(returnsOf(f, 7)));
		m.put("lastMonthRetrunAmount", String.valueOf(returnsOf(f, 30)));
		m.put("tenTousandsIncomeing", String.format("%.4f", 10000 * rate() / 100 / 365));
		return m;
	}

	/** Seven-day annualised yield and income per 10000 shares over the last seven days. */
	List<Object> charts() {
		List<Object> xdescs = new ArrayList<Object>();
		List<Object> yields = new ArrayList<Object>();
		List<Object> incomes = new ArrayList<Object>();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -7);
		for (int i = 0; i < 7; i++) {
			c.add(Calendar.DATE, 1);
			xdescs.add(new SimpleDateFormat("MM-dd").format(c.getTime()));
			yields.add(String.format("%.3f", rate()));
			incomes.add(String.format("%.4f", 10000 * rate() / 100 / 365));
		}
		List<Object> charts = new ArrayList<Object>();
		charts.add(chart("1", "七日年化收益率(%)", xdescs, yields));
		charts.add(chart("2", "万份收益(元)", xdescs, incomes));
		return charts;
	}

	static Map<String, Object> chart(String id, String desc, List<Object> x, List<Object> values) {
		Map<String, Object> m = reply();
		m.put("chartId", id);
		m.put("chartDesc", desc);
		m.put("xdescs", x);
		m.put("values", values);
		return m;
	}

	/** No responseCode on success: the app takes any responseCode here as a failure. */
	Map<String, Object> index(Request r) {
		Store.User u = fundUser(r);
		Map<String, Object> m = reply();
		m.put("charts", charts());
		if (u.fund.records.isEmpty()) {
			List<Object> banner = new ArrayList<Object>();
			Map<String, Object> b = reply();
			b.put("contentUrl", text("fund.banner.content", backend.baseUrl() + "html/fund.html"));
			b.put("coverUrl", text("fund.banner.cover", backend.baseUrl() + "img/fund.png"));
			banner.add(b);
			m.put("banner", banner);
		} else {
			m.put("userActInfo", userActInfo(u));
		}
		return m;
	}

	static List<Object> steps(String... steps) {
		List<Object> list = new ArrayList<Object>();
		for (String s : steps) {
			list.add(s);
		}
		return list;
	}

	Map<String, Object> paymentInfo(Request r) {
		Store.User u = fundUser(r);
		Map<String, Object> m = reply();
		m.put("availableAmount", cash(u));
		m.put("paymentWorkFlowDesc", steps("T日15:00前申购|T+1日确认份额", "T+1日开始计算收益", "T+2日可查看收益"));
		m.put("userActInfo", userActInfo(u));
		return m;
	}

	Map<String, Object> redemptionInfo(Request r) {
		Store.User u = fundUser(r);
		Map<String, Object> m = reply();
		m.put("paymentWorkFlowDesc", steps("提交赎回申请", "赎回资金转入可用余额"));
		m.put("userActInfo", userActInfo(u));
		return m;
	}

	/** A purchase or redemption order; it is applied at once and confirmed after fund.confirmSeconds. */
	Map<String, Object> order(Request r, String type) {
		Store.User u = fundUser(r);
		long amount = cents(r.e("amount"));
		boolean purchase = "PURCHASE".equals(type);
		if (amount <= 0) {
			throw fail("F002", "金额有误");
		}
		if (purchase && amount < backend.getInt("fund.minPurchase", 100)) {
			throw fail("F003", "低于最低申购金额");
		}
		if (purchase ? amount > cash(u) : amount > u.fund.share) {
			throw fail("F004", purchase ? "可用余额不足" : "可赎回金额不足");
		}
		Map<String, Object> rec = reply();
		String now = Store.now();
		rec.put("recordId", store.nextId());
		rec.put("purchaseType", type);
		rec.put("amount", amount);
		// a purchase is applied (WW) until its shares are confirmed (00); a redemption succeeds (00) at once and
		// its money arrives later
		rec.put("status", purchase ? "WW" : "00");
		rec.put("message", purchase ? "申购申请已受理" : "赎回申请已受理");
		rec.put("statusDesc", purchase ? "申请成功" : "赎回成功");
		rec.put("purchaseTime", purchase ? "" : now);
		rec.put("requestTime", now);
		List<Object> milestones = new ArrayList<Object>();
		milestones.add(milestone(now, purchase ? "提交申购申请" : "提交赎回申请", "1"));
		milestones.add(milestone(day(1), purchase ? "确认份额，开始计算收益" : "资金到账", "0"));
		if (purchase) {
			milestones.add(milestone(day(2), "收益到账", "0"));
		}
		rec.put("milestoneDescs", milestones);
		u.fund.records.add(0, rec);
		if (purchase) {
			u.fund.share += amount;
			u.fund.todayPurchase += amount;
		} else {
			u.fund.share -= amount;
		}
		Map<String, Object> m = reply();
		m.put("purchaseStatus", status(rec));
		return m;
	}

	static Map<String, Object> milestone(String time, String desc, String finished) {
		Map<String, Object> m = reply();
		m.put("eventTime", time);
		m.put("eventDesc", desc);
		m.put("isFinish", finished);
		return m;
	}

	/** The order as PurchaseStatus reads it (amount a number, the rest text). */
	static Map<String, Object> status(Map<String, Object> rec) {
		Map<String, Object> m = reply();
		m.putAll(rec);
		m.remove("recordId");
		return m;
	}

	Map<String, Object> returnHistory(Request r) {
		Store.User u = fundUser(r);
		Map<String, Object> m = reply();
		m.put("recordList", new ArrayList<Object>(u.fund.returns));
		return m;
	}

	Map<String, Object> purchaseHistory(Request r) {
		Store.User u = fundUser(r);
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> rec : u.fund.records) {
			if (rec.get("purchaseType").equals(r.p("purchaseType"))) {
				found.add(rec);
			}
		}
		int[] page = TradeActions.page(r, found.size());
		List<Object> list = new ArrayList<Object>();
		for (int i = page[0]; i < page[1]; i++) {
			Map<String, Object> row = reply();
			row.putAll(found.get(i));
			row.remove("milestoneDescs");
			list.add(row);
		}
		Map<String, Object> m = reply();
		m.put("purchaseHistoryRecords", list);
		m.put("totalCnt", found.size());
		return m;
	}

	Map<String, Object> recordDetail(Request r) {
		Store.User u = fundUser(r);
		for (Map<String, Object> rec : u.fund.records) {
			if (rec.get("recordId").equals(r.p("recordId"))) {
				Map<String, Object> m = reply();
				m.put("productDetail", status(rec));
				return m;
			}
		}
		throw fail("F005", "记录不存在");
	}
}
