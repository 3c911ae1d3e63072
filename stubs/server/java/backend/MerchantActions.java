// Part of the stand-in for the app's backend server (stubs/server): notices, limits, merchant and
// audit info, switches, banners, bank reference lists, qualification upload and photos, settlement
// card change, reader (swiper) status and binding.
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

class MerchantActions extends ActionSet {
	/** Photo kinds by PhotoType ordinal (FRONT, BACK, INHAND, SHOPPIC, BUS_LIC) and their audit reply keys. */
	static final String[] PIC_KEYS = { "frontCCPic", "backCCPic", "holdPic", "companyPic", "BLicensePic" };

	MerchantActions(LocalBackend backend) {
		super(backend);
	}

	@Override
	void register(Map<String, LocalBackend.Action> a) {
		a.put("getUserNotices.do", this::notices);
		a.put("zztGetLimit.do", this::limit);
		a.put("zztGetMerchantInfo.do", this::merchantInfo);
		a.put("getMerchantSwitch.do", this::merchantSwitch);
		a.put("getPhotoSwitch.do", r -> {
			Map<String, Object> m = ok();
			m.put("isOpen", backend.getInt("switch.photo", 1));
			return m;
		});
		a.put("getBannersByChannel.do", this::banners);
		a.put("zztBankList.do", this::bankList);
		a.put("zztBankProvinceList.do", this::provinceList);
		a.put("zztBankAreaList.do", this::areaList);
		a.put("zztSubBankList.do", this::subBankList);
		a.put("zztUCInfo.do", this::ucInfo);
		a.put("zztUploadPicInfo.do", this::uploadPicInfo);
		a.put("zztGetAuditInfo.do", this::auditInfo);
		a.put("zztModifyCardNum.do", this::modifyCard);
		a.put("getMerchantPicPreview.do", this::merchantPics);
		a.put("uploadMerchantPic.do", this::uploadMerchantPic);
		a.put("deleteMerchantPicById.do", this::deleteMerchantPic);
		a.put("zztGetSwiperStatus.do", this::swiperStatus);
		a.put("zztBindSwiper.do", this::bindSwiper);
	}

	/**
	 * The back office's audit of a qualification under check: after audit.approveAfterSeconds (-1 = never) it
	 * is approved, or refused with audit.refuseReason when that is set.
	 */
	static void audit(LocalBackend backend, Store.User u) {
		int after = backend.getInt("audit.approveAfterSeconds", 60);
		if ("02".equals(u.status) && after >= 0 && System.currentTimeMillis() - u.submittedAt >= after * 1000L) {
			String reason = backend.get("audit.refuseReason", "");
			decide(backend.store, u, reason.length() == 0, reason);
		}
	}

	/** Records the audit result of a user's qualification, with a notice to the user. */
	static void decide(Store store, Store.User u, boolean approved, String reason) {
		u.status = approved ? "00" : "03";
		u.auditInfo = approved ? "" : reason;
		for (Integer t : u.photos.keySet()) {
			u.photoStatus.put(t, approved ? "1" : "0");
		}
		store.addNotice(u.account, approved ? "资质审核通过" : "资质审核未通过",
				approved ? "您的商户资料已审核通过。" : "您的商户资料未通过审核：" + reason, Store.now());
	}

	/** Public for tests: the back office approves or refuses a user's qualification now. */
	public void auditNow(String account, boolean approved, String reason) {
		synchronized (store) {
			decide(store, store.byAccount(account), approved, reason);
		}
	}

	Map<String, Object> notices(Request r) {
		String since = r.p("updateTime");
		Store.User me = r.session.account == null ? null : store.byAccount(r.session.account);
		if (me != null) {
			audit(backend, me);
		}
		List<Object> list = new ArrayList<Object>();
		String last = since;
		for (Store.Notice n : store.notices) {
			if (n.account != null && (me == null || !n.account.equals(me.account))) {
				continue;
			}
			if (n.time.compareTo(last) > 0) {
				last = n.time;
			}
			if (n.time.compareTo(since) > 0) {
				Map<String, Object> row = reply();
				row.put("noticeId", n.id);
				row.put("title", n.title);
				row.put("content", n.content);
				row.put("time", n.time);
				list.add(row);
			}
		}
		Map<String, Object> m = ok();
		m.put("items", String.valueOf(list.size()));
		m.put("lastUpdateTime", last);
		m.put("list", list);
		return m;
	}

	Map<String, Object> limit(Request r) {
		Store.User u = caller(r);
		long today = 0, month = 0;
		String day = Store.today();
		for (Store.Txn t : u.txns) {
			if ("1".equals(t.transferType) && t.orderType == 1 && t.orderNo.startsWith(day.substring(0, 6))) {
				month += t.amount;
				if (t.orderNo.startsWith(day)) {
					today += t.amount;
				}
			}
		}
		Map<String, Object> m = ok();
		m.put("dayTraffic", String.valueOf(today));
		m.putAll(u.limits);
		// the app shows dayLimit and monthLimit as the amounts received today and this month (dayMagLimit and
		// monthMagLimit as the day's and month's limits)
		m.put("dayLimit", String.valueOf(today));
		m.put("monthLimit", String.valueOf(month));
		m.put("wdPermission", u.wdPermission);
		return m;
	}

	Map<String, Object> merchantInfo(Request r) {
		Store.User u = caller(r);
		audit(backend, u);
		Map<String, Object> m = ok();
		m.put("status", u.status);
		m.put("failDescpriction", u.auditInfo);
		putCard(r, u, m, "subBranchName");
		return m;
	}

	/** The settlement card; the names of branch, province and area are sent encrypted when their codes are set. */
	void putCard(Request r, Store.User u, Map<String, Object> m, String branchKey) {
		String[] bank = store.banks.get(u.bankCode);
		m.put("bankName", r.d(bank == null ? "" : bank[0]));
		m.put("cardNum", r.d(u.cardNum));
		m.put("name", r.d(u.name));
		m.put("bankCode", u.bankCode);
		m.put("subBankCode", u.subBankCode);
		String[] sub = store.subBanks.get(u.subBankCode);
		m.put(branchKey, u.subBankCode.length() > 0 ? r.d(sub == null ? "" : sub[1]) : "");
		m.put("provinceId", u.provinceId);
		String province = store.provinces.get(u.provinceId);
		m.put("provinceName", u.provinceId.length() > 0 ? r.d(province == null ? "" : province) : "");
		m.put("areaId", u.areaId);
		String[] area = store.areas.get(u.areaId);
		m.put("areaName", u.areaId.length() > 0 ? r.d(area == null ? "" : area[1]) : "");
	}

	Map<String, Object> merchantSwitch(Request r) {
		Store.User u = caller(r);
		Map<String, Object> m = ok();
		m.put("isOpen", u.t0Open);
		return m;
	}

	Map<String, Object> banners(Request r) {
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> b : store.banners) {
			if (b.get("showTab").equals(r.p("showTab"))) {
				Map<String, Object> row = reply();
				row.putAll(b);
				row.remove("showTab");
				list.add(row);
			}
		}
		Map<String, Object> m = ok();
		m.put("items", String.valueOf(list.size()));
		m.put("list", list);
		return m;
	}

	Map<String, Object> bankList(Request r) {
		List<Object> list = new ArrayList<Object>();
		for (Map.Entry<String, String[]> e : store.banks.entrySet()) {
			String[] b = e.getValue();
			Map<String, Object> row = reply();
			row.put("bankCode", e.getKey());
			row.put("bankName", b[0]);
			row.put("subBankFlag", b.length > 1 ? b[1] : "0");
			row.put("provinceFlag", b.length > 2 ? b[2] : "0");
			row.put("areaFlag", b.length > 3 ? b[3] : "0");
			list.add(row);
		}
		Map<String, Object> m = ok();
		m.put("items", String.valueOf(list.size()));
		m.put("list", list);
		return m;
	}

	Map<String, Object> provinceList(Request r) {
		List<Object> list = new ArrayList<Object>();
		for (Map.Entry<String, String> e : store.provinces.entrySet()) {
			Map<String, Object> row = reply();
			row.put("provinceId", e.getKey());
			row.put("provinceName", e.getValue());
			list.add(row);
		}
		return page(list, r);
	}

	Map<String, Object> areaList(Request r) {
		List<Object> list = new ArrayList<Object>();
		for (Map.Entry<String, String[]> e : store.areas.entrySet()) {
			String[] a = e.getValue();
			if (a[0].equals(r.p("provinceId")) && a[1].contains(r.p("searchText"))) {
				Map<String, Object> row = reply();
				row.put("areaId", e.getKey());
				row.put("areaName", a[1]);
				list.add(row);
			}
		}
		return page(list, r);
	}

	Map<String, Object> subBankList(Request r) {
		List<Object> list = new ArrayList<Object>();
		for (Map.Entry<String, String[]> e : store.subBanks.entrySet()) {
			String[] s = e.getValue();
			if (s[0].equals(r.p("bankCode")) && s[1].contains(r.p("searchText"))) {
				Map<String, Object> row = reply();
				row.put("subBankCode", e.getKey());
				row.put("subBankName", s[1]);
				list.add(row);
			}
		}
		return page(list, r);
	}

	/** At most pageSize rows ("0" = all). */
	static Map<String, Object> page(List<Object> list, Request r) {
		int size = r.has("pageSize") ? Integer.parseInt(r.p("pageSize")) : 0;
		if (size > 0 && list.size() > size) {
			list = new ArrayList<Object>(list.subList(0, size));
		}
		Map<String, Object> m = ok();
		m.put("items", String.valueOf(list.size()));
		m.put("list", list);
		return m;
	}

	/** Qualification: type "0" checks and keeps the data, type "1" submits it for audit with the photos uploaded. */
	Map<String, Object> ucInfo(Request r) {
		Store.User u = user(r, "phone");
		audit(backend, u);
		if ("02".equals(u.status)) {
			throw fail("E301", "资料已审核中，请耐心等待");
		}
		if ("00".equals(u.status)) {
			throw fail("E302", "资料已审核通过，无需重复提交");
		}
		String name = r.e("name");
		String certNo = r.e("certNo");
		String shopName = r.e("shopName");
		String cardNum = r.e("cardNum");
		if (name.length() == 0 || shopName.length() == 0) {
			throw fail("E303", "姓名和店铺名不能为空");
		}
		if (!certNo.matches("\\d{17}[\\dXx]")) {
			throw fail("E304", "身份证号码有误");
		}
		if (!cardNum.matches("\\d{12,19}")) {
			throw fail("E305", "银行卡号有误");
		}
		if (!store.banks.containsKey(r.p("bankCode"))) {
			throw fail("E306", "不支持该银行");
		}
		String csn = r.e("csn");
		Store.User owner = csn.length() == 0 ? null : store.byCsn(csn);
		if (owner != null && owner != u) {
			throw fail("E401", "该设备已被其他商户绑定");
		}
		if ("1".equals(r.p("type"))) {
			for (int t = 0; t < 4; t++) {
				if (!u.photos.containsKey(t)) {
					throw fail("E307", "请先上传身份证正反面、手持身份证和店铺照片");
				}
			}
			if (r.p("imageType").length() > 0 && !u.photos.containsKey(Integer.parseInt(r.p("imageType")))) {
				throw fail("E307", "请先上传营业执照照片");
			}
		}
		u.name = name;
		u.certNo = certNo;
		u.shopName = shopName;
		u.cardNum = cardNum;
		u.bankCode = r.p("bankCode");
		u.subBankCode = r.p("subBankCode");
		u.provinceId = r.p("provinceId");
		u.areaId = r.p("areaId");
		if ("1".equals(r.p("type"))) {
			if (csn.length() > 0) {
				u.csn = csn;
			}
			u.status = "02";
			u.auditInfo = "";
			u.submittedAt = System.currentTimeMillis();
			for (Integer t : u.photos.keySet()) {
				u.photoStatus.put(t, "1");
			}
		}
		return ok();
	}

	static void checkPic(Request r) {
		if (r.file == null || r.file.length == 0) {
			throw fail("E310", "未收到图片");
		}
		CRC32 crc = new CRC32();
		crc.update(r.file);
		if (!String.format("%08X", crc.getValue()).equalsIgnoreCase(r.p("picCheck"))) {
			throw fail("E311", "图片校验失败，请重新上传");
		}
	}

	Map<String, Object> uploadPicInfo(Request r) {
		Store.User u = user(r, "account");
		checkPic(r);
		int type;
		try {
			type = Integer.parseInt(r.p("picType"));
		} catch (NumberFormatException e) {
			type = -1;
		}
		if (type < 0 || type >= PIC_KEYS.length) {
			throw fail("E312", "图片类型有误");
		}
		if ("02".equals(u.status)) {
			throw fail("E301", "资料已审核中，请耐心等待");
		}
		String old = u.photos.put(type, store.savePhoto(r.file));
		if (old != null) {
			store.photos.remove(old);
		}
		u.photoStatus.put(type, "1");
		return ok();
	}

	Map<String, Object> auditInfo(Request r) {
		Store.User u = caller(r);
		audit(backend, u);
		Map<String, Object> m = ok();
		m.put("status", u.status);
		m.put("name", r.d(u.name));
		m.put("certNo", r.d(u.certNo));
		m.put("shopName", r.d(u.shopName));
		putCard(r, u, m, "bankOfDeposit");
		m.put("auditInfo", u.auditInfo);
		for (int t = 0; t < PIC_KEYS.length; t++) {
			String id = u.photos.get(t);
			m.put(PIC_KEYS[t], id == null ? "" : backend.baseUrl() + "pic/" + id);
			m.put(PIC_KEYS[t] + "Status", u.photoStatus.containsKey(t) ? u.photoStatus.get(t) : "0");
		}
		return m;
	}

	Map<String, Object> modifyCard(Request r) {
		Store.User u = user(r, "account");
		if (!r.e("phone").equals(u.phone)) {
			throw fail("E208", "手机号码与账户不符");
		}
		String cardNum = r.e("cardNum");
		String name = r.e("name");
		if (!cardNum.matches("\\d{12,19}")) {
			throw fail("E305", "银行卡号有误");
		}
		if (u.name.length() > 0 && !u.name.equals(name)) {
			throw fail("E308", "结算卡户名须与商户姓名一致");
		}
		String[] bank = store.banks.get(r.p("bankCode"));
		if (bank == null) {
			throw fail("E306", "不支持该银行");
		}
		if (bank.length > 1 && "1".equals(bank[1]) && !store.subBanks.containsKey(r.p("subBankCode"))) {
			throw fail("E309", "请选择开户支行");
		}
		checkCode("changeBindCard", u.phone, r.p("verifyCode"));
		u.name = name;
		u.cardNum = cardNum;
		u.bankCode = r.p("bankCode");
		u.subBankCode = r.p("subBankCode");
		u.provinceId = r.p("provinceId");
		u.areaId = r.p("areaId");
		return ok();
	}

	Map<String, Object> merchantPics(Request r) {
		Store.User u = user(r, "account");
		List<Object> list = new ArrayList<Object>();
		for (String id : u.merchantPics) {
			Map<String, Object> row = reply();
			row.put("picId", id);
			row.put("picUrl", backend.baseUrl() + "pic/" + id);
			list.add(row);
		}
		Map<String, Object> m = ok();
		m.put("items", String.valueOf(list.size()));
		m.put("list", list);
		return m;
	}

	Map<String, Object> uploadMerchantPic(Request r) {
		Store.User u = user(r, "account");
		checkPic(r);
		if (u.merchantPics.size() >= 9) {
			throw fail("E313", "最多上传9张照片");
		}
		String id = store.savePhoto(r.file);
		u.merchantPics.add(id);
		Map<String, Object> m = ok();
		m.put("picId", id);
		return m;
	}

	Map<String, Object> deleteMerchantPic(Request r) {
		Store.User u = user(r, "account");
		String id = r.p("picId");
		if (!u.merchantPics.remove(id)) {
			throw fail("E314", "照片不存在");
		}
		store.photos.remove(id);
		return ok();
	}

	/** status 0: the reader is this merchant's; 1: the reader is free (may be bound); 2: bound to another merchant. */
	Map<String, Object> swiperStatus(Request r) {
		Store.User u = user(r, "account");
		String csn = r.e("csn");
		Store.User owner = store.byCsn(csn);
		Map<String, Object> m = ok();
		if (owner == u) {
			m.put("status", 0);
			m.put("message", "刷卡器已绑定本商户");
		} else if (owner == null) {
			m.put("status", 1);
			m.put("message", u.csn == null ? "刷卡器未绑定，请先绑定" : "该刷卡器不是本商户绑定的设备，是否绑定新设备");
		} else {
			m.put("status", 2);
			m.put("message", "该刷卡器已被其他商户绑定");
		}
		return m;
	}

	Map<String, Object> bindSwiper(Request r) {
		Store.User u = user(r, "account");
		if (r.has("phone") && !r.e("phone").equals(u.phone)) {
			throw fail("E208", "手机号码与账户不符");
		}
		String csn = r.e("csn");
		if (csn.length() == 0) {
			throw fail("E402", "设备号为空");
		}
		Store.User owner = store.byCsn(csn);
		if (owner != null && owner != u) {
			throw fail("E401", "该设备已被其他商户绑定");
		}
		u.csn = csn;
		return ok();
	}
}
