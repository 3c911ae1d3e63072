// Part of the stand-in for the app's backend server (stubs/server): version check, device collect,
// login, logout, register, SMS codes, password and phone changes.
package backend;

import java.util.Map;

/**
 * Maps ten action names to handlers that read request fields, check them against the Store's users
 * and answer with ok() or throw a coded fault. Login stores the account in the session, and logout
 * clears it only when the named user is the logged-in one. A phone change needs two calls in
 * order: checkPhone marks the session as checked for that account, and modifyPhone requires that
 * mark and then clears it. Codes sent by sendPhoneCode are later checked by checkCode under the
 * same action name and phone.
 */
class AccountActions extends ActionSet {
	AccountActions(LocalBackend backend) {
		super(backend);
	}

	@Override
	void register(Map<String, LocalBackend.Action> a) {
		a.put("zztNewVerifyVersion.do", this::verifyVersion);
		a.put("zztVersionDesc.do", this::versionDesc);
		a.put("zztMerchantCollect.do", this::merchantCollect);
		a.put("zztAccountLogin.do", this::login);
		a.put("zztAccountExit.do", this::logout);
		a.put("zztAccountRegister.do", this::registerAccount);
		a.put("zztSendPhoneCode.do", this::sendPhoneCode);
		a.put("zztModifyAccountPwd.do", this::modifyPassword);
		a.put("zztCheckPhoneNum.do", this::checkPhone);
		a.put("zztModifyPhoneNum.do", this::modifyPhone);
	}

	/** An update is offered only when the settings name a newer version with a download url or description. */
	Map<String, Object> verifyVersion(Request r) {
		String latest = text("version.latest", "");
		String clientVersion = r.p("version");
		boolean newer = latest.length() > 0 && latest.compareTo(clientVersion) > 0;
		Map<String, Object> m = ok();
		m.put("dgTrade", text("version.dgTrade", "1"));
		m.put("version", newer ? latest : clientVersion);
		m.put("url", newer ? text("version.url", "") : "");
		m.put("description", newer ? text("version.description", "") : "");
		m.put("forcedUpdate", text("version.forcedUpdate", "0"));
		return m;
	}

	/** The release notes of the client's own version. */
	Map<String, Object> versionDesc(Request r) {
		Map<String, Object> m = ok();
		m.put("version", r.p("version"));
		m.put("description", text("version.notes." + r.p("version"), ""));
		return m;
	}

	Map<String, Object> merchantCollect(Request r) {
		store.devices.add(new java.util.HashMap<String, String>(r.fields));
		return ok();
	}

	Map<String, Object> login(Request r) {
		String account = r.e("account");
		String pwd = r.e("pwd");
		Store.User u = store.byAccountOrPhone(account);
		if (u == null || !u.password.equals(pwd)) {
			throw fail("E002", "账号或密码错误");
		}
		MerchantActions.audit(backend, u);
		r.session.account = u.account;
		Map<String, Object> m = ok();
		m.put("account", r.d(u.account));
		m.put("phone", r.d(u.phone));
		m.put("status", u.status);
		m.put("shopName", r.d(u.shopName));
		m.put("failDescription", u.auditInfo);
		return m;
	}

	Map<String, Object> logout(Request r) {
		Store.User u = user(r, "phone");
		if (u.account.equals(r.session.account)) {
			r.session.account = null;
		}
		return ok();
	}

	Map<String, Object> registerAccount(Request r) {
		String account = r.e("account");
		String pwd = r.e("pwd");
		String phone = r.e("phone");
		if (!account.matches("[A-Za-z0-9_]{4,20}")) {
			throw fail("E201", "账号格式有误");
		}
		if (pwd.length() < 6) {
			throw fail("E202", "密码格式有误");
		}
		if (!phone.matches("1\\d{10}")) {
			throw fail("E203", "手机号码有误");
		}
		if (store.byAccount(account) != null) {
			throw fail("E204", "该账号已被注册");
		}
		if (store.byPhone(phone) != null) {
			throw fail("E205", "该手机号已被注册");
		}
		checkCode("register", phone, r.p("verifyCode"));
		Store.User u = new Store.User();
		u.account = account;
		u.password = pwd;
		u.phone = phone;
		u.status = "01";
		store.addUser(u);
		return ok();
	}

	/** account is the SMS target: a phone, or for resetPwd the login account whose phone gets the code. */
	Map<String, Object> sendPhoneCode(Request r) {
		String action = r.p("action");
		String to = r.e("account");
		String phone;
		if ("register".equals(action) || "newPhone".equals(action)) {
			if (!to.matches("1\\d{10}")) {
				throw fail("E203", "手机号码有误");
			}
			if (store.byPhone(to) != null) {
				throw fail("E205", "该手机号已被注册");
			}
			phone = to;
		} else if ("resetPwd".equals(action) || "modifyPwd".equals(action) || "oldPhone".equals(action)
				|| "changeBindCard".equals(action)) {
			Store.User u = store.byAccountOrPhone(to);
			if (u == null) {
				throw fail("E001", "用户不存在");
			}
			phone = u.phone;
		} else {
			throw fail("E206", "不支持的短信业务：" + action);
		}
		store.sendSms(action, phone);
		return ok();
	}

	Map<String, Object> modifyPassword(Request r) {
		String action = r.p("action");
		Store.User u = user(r, "account");
		String newPwd = r.e("newPwd");
		if (newPwd.length() < 6) {
			throw fail("E202", "密码格式有误");
		}
		if ("modifyPwd".equals(action)) {
			if (!u.password.equals(r.e("oldPwd"))) {
				throw fail("E207", "原密码错误");
			}
		} else if (!"resetPwd".equals(action)) {
			throw fail("E206", "不支持的业务：" + action);
		}
		checkCode(action, u.phone, r.p("verifyCode"));
		u.password = newPwd;
		return ok();
	}

	Map<String, Object> checkPhone(Request r) {
		Store.User u = user(r, "account");
		String phone = r.e("phone");
		if (!phone.equals(u.phone)) {
			throw fail("E208", "手机号码与账户不符");
		}
		if (!u.password.equals(r.e("pwd"))) {
			throw fail("E002", "登录密码错误");
		}
		checkCode("oldPhone", phone, r.p("verifyCode"));
		r.session.phoneChecked = u.account;
		return ok();
	}

	Map<String, Object> modifyPhone(Request r) {
		Store.User u = user(r, "account");
		String newPhone = r.e("newPhone");
		if (!r.e("phone").equals(u.phone)) {
			throw fail("E208", "原手机号码与账户不符");
		}
		if (!u.account.equals(r.session.phoneChecked)) {
			throw fail("E209", "请先验证原手机号码");
		}
		if (!newPhone.matches("1\\d{10}")) {
			throw fail("E203", "手机号码有误");
		}
		if (store.byPhone(newPhone) != null) {
			throw fail("E205", "该手机号已被注册");
		}
		checkCode("newPhone", newPhone, r.p("verifyCode"));
		u.phone = newPhone;
		r.session.phoneChecked = null;
		return ok();
	}
}
