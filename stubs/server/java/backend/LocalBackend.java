// Part of the stand-in for the app's backend server (stubs/server): a small HTTP server on loopback
// serving POST /hpaySft/<action>.do as the app's backend does (form or multipart fields in, Lua table
// text "data={...}" out, always status 200 with an X-HPSessionID header), with the field cipher's key
// exchange per session. Settings come from stubs/server/backend.properties.
// By hand: java -cp <classes> backend.LocalBackend [settings file]
package backend;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

public class LocalBackend {
	public static final String DEFAULT_SETTINGS = "stubs/server/backend.properties";

	private static LocalBackend running;

	final Properties settings;
	final Store store;
	private final Map<String, Action> actions = new HashMap<String, Action>();
	private final Map<String, Session> sessions = new HashMap<String, Session>();
	private final SecureRandom random = new SecureRandom();
	private final MerchantActions merchant;
	private final CupActions cup;
	private HttpWire server;

	/** The state the server keeps for one X-HPSessionID: the exchanged key (null = primaryConfig) and the user. */
	static class Session {
		String id;
		String key;
		String account;
		/** account whose old phone was checked (zztCheckPhoneNum.do) before zztModifyPhoneNum.do */
		String phoneChecked;
		/** the card and amount (cents) of the payment being taken, from the requests before the card reader's */
		String pendingCard;
		long pendingAmount;
	}

	interface Action {
		Map<String, Object> run(Request r);
	}

	public LocalBackend(Properties settings) {
		this.settings = settings;
		this.store = new Store(settings);
		new AccountActions(this).register(actions);
		merchant = new MerchantActions(this);
		merchant.register(actions);
		new TradeActions(this).register(actions);
		new FundActions(this).register(actions);
		cup = new CupActions(this);
	}

	/** Starts the server with the settings file (system property backend.settings, else stubs/server/backend.properties). */
	public static LocalBackend start() throws IOException {
		return start(loadSettings(System.getProperty("backend.settings", DEFAULT_SETTINGS)));
	}

	/** Starts a server with these settings; a server already running is stopped first. */
	public static synchronized LocalBackend start(Properties settings) throws IOException {
		if (running != null) {
			running.stop();
		}
		LocalBackend backend = new LocalBackend(settings);
		backend.open();
		running = backend;
		return backend;
	}

	/** The server started last, or null. */
	public static synchronized LocalBackend running() {
		return running;
	}

	public static Properties loadSettings(String path) throws IOException {
		Properties p = new Properties();
		File file = new File(path);
		if (file.isFile()) {
			try (InputStream in = new FileInputStream(file)) {
				p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
			}
		}
		return p;
	}

	private void open() throws IOException {
		String host = get("host", "127.0.0.1");
		server = new HttpWire(InetAddress.getByName(host), getInt("port", 18080), this::handle);
		log("listening on " + baseUrl());
	}

	public synchronized void stop() {
		if (server != null) {
			server.close();
			server = null;
			log("stopped");
		}
		synchronized (LocalBackend.class) {
			if (running == this) {
				running = null;
			}
		}
	}

	public int getPort() {
		return server.port();
	}

	/** The base URL the app's settings point at, ending in "/". */
	public String baseUrl() {
		return "http://" + get("host", "127.0.0.1") + ":" + getPort() + "/hpaySft/";
	}

	/** The last SMS code sent to this phone, or null. */
	public String lastSmsCode(String phone) {
		synchronized (store) {
			return store.lastSms.get(phone);
		}
	}

	/** The back office's audit decision on a merchant's qualification, now. */
	public void audit(String account, boolean approved, String reason) {
		merchant.auditNow(account, approved, reason);
	}

	public Store store() {
		return store;
	}

	/** Changes a setting while running, e.g. version.latest when a new release is published. */
	public void set(String key, String value) {
		settings.setProperty(key, value);
	}

	String get(String key, String def) {
		return settings.getProperty(key, def).trim();
	}

	int getInt(String key, int def) {
		String v = settings.getProperty(key);
		return v == null || v.trim().length() == 0 ? def : Integer.parseInt(v.trim());
	}

	static void log(String line) {
		System.out.println("[backend] " + line);
	}

	private HttpWire.Response handle(HttpWire.Request in) {
		if (in.path.equals("/pgw/vposPaymentNotify.do")) {
			return new HttpWire.Response(200, "text/html; charset=UTF-8", cup.notifyPage(in.query));
		}
		if (!in.path.startsWith("/hpaySft/")) {
			return new HttpWire.Response(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
		String path = in.path.substring("/hpaySft/".length());
		if ("GET".equals(in.method)) {
			return serveFile(path);
		}
		if (path.equals("cup.do")) {
			String xml;
			synchronized (store) {
				xml = cup.handle(in.body);
			}
			log(path + " " + new String(in.body, StandardCharsets.UTF_8) + " -> " + xml);
			return new HttpWire.Response(200, "text/xml; charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
		}
		Request r = new Request(path);
		String type = in.header("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			r.parseMultipart(in.body, type.substring(type.indexOf("boundary=") + 9).trim());
		} else {
			r.parseForm(in.body);
		}
		Map<String, Object> reply;
		String exchange;
		synchronized (store) {
			exchange = openSession(r, in.header("X-HPSessionID"), in.header("X-HPKeyExchange"));
			reply = call(r);
		}
		String text = LuaText.reply(reply);
		log(path + " " + r.fields + (r.file != null ? " +file " + r.file.length + " bytes" : "") + " -> " + text);
		HttpWire.Response out = new HttpWire.Response(200, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
		out.headers.put("X-HPSessionID", r.session.id);
		if (exchange != null) {
			out.headers.put("X-HPKeyExchange", exchange);
		}
		return out;
	}

	/** Finds or makes the session; on X-HPKeyExchange takes the client's seed as the session key and returns the answer header. */
	private String openSession(Request r, String sid, String keyExchange) {
		Session s = sid == null ? null : sessions.get(sid);
		if (s == null) {
			s = new Session();
			s.id = sid != null && sid.length() > 0 ? sid : newId();
			sessions.put(s.id, s);
		}
		r.session = s;
		String primary = get("primaryConfig", "");
		r.requestKey = s.key != null ? s.key : primary;
		r.replyKey = r.requestKey;
		if (keyExchange == null || keyExchange.length() == 0) {
			return null;
		}
		int bar = keyExchange.indexOf('|');
		try {
			String seed = FieldCipher.decrypt(get("secondaryConfig", ""), keyExchange.substring(bar + 1));
			// The client sends a seed only while it has no exchanged key, so this request's fields are under primaryConfig.
			r.requestKey = primary;
			s.key = seed;
			r.replyKey = seed;
			return keyExchange.substring(0, bar + 1) + FieldCipher.encrypt(seed, s.id);
		} catch (IllegalArgumentException e) {
			log("key exchange failed: " + e.getMessage());
			return null;
		}
	}

	private Map<String, Object> call(Request r) {
		try {
			Action action = actions.get(r.action);
			if (action == null) {
				throw new Request.Fault("E404", "交易不存在：" + r.action);
			}
			String channels = get("channels", "");
			if (r.fields.containsKey("channel") && channels.length() > 0
					&& !Arrays.asList(channels.split("\\s*,\\s*")).contains(r.p("channel"))) {
				throw new Request.Fault("E003", "渠道未开通");
			}
			return action.run(r);
		} catch (Request.Fault f) {
			return fault(f.code, f.getMessage());
		} catch (RuntimeException e) {
			// e.g. a number field that is no number: still a reply the app can show
			e.printStackTrace(System.out);
			return fault("E999", "请求数据有误：" + e.getMessage());
		}
	}

	private static Map<String, Object> fault(String code, String message) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("errMessage", message);
		m.put("responseCode", code);
		return m;
	}

	/** GET: uploaded photos (pic/<id>), placeholder pages (html/<name>.html), released packages (apk/<name>.apk) and images (img/<name>.png). */
	private HttpWire.Response serveFile(String path) {
		byte[] data = null;
		String type = "text/html; charset=UTF-8";
		synchronized (store) {
			if (path.startsWith("pic/")) {
				data = store.photos.get(path.substring(4));
				type = "image/jpeg";
			}
		}
		if (path.startsWith("html/phone")) {
			synchronized (store) {
				data = cup.orderPage();
			}
		}
		if (data == null && path.startsWith("html/")) {
			String name = path.substring(5).replace(".html", "");
			String title = get("page." + name, name);
			data = ("<html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body><h3>" + title
					+ "</h3></body></html>").getBytes(StandardCharsets.UTF_8);
		}
		if (data == null && path.startsWith("apk/") && path.endsWith(".apk")) {
			data = apk(path.substring(4));
			type = "application/vnd.android.package-archive";
		}
		if (data == null && path.startsWith("img/")) {
			data = placeholder(path.substring(4));
			type = "image/png";
		}
		if (data == null) {
			return new HttpWire.Response(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
		return new HttpWire.Response(200, type, data);
	}

	/** The released package of the version that the settings name (a zip holding the version). */
	private byte[] apk(String name) {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(out)) {
			zip.putNextEntry(new java.util.zip.ZipEntry("version.txt"));
			zip.write((name + " " + get("version.latest", "")).getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		} catch (IOException e) {
			return null;
		}
		return out.toByteArray();
	}

	/** A 640x240 image of one colour, picked by the name. */
	private static byte[] placeholder(String name) {
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(640, 240, java.awt.image.BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = image.createGraphics();
		g.setColor(new java.awt.Color(0x404040 | (name.hashCode() & 0x7f7f7f)));
		g.fillRect(0, 0, 640, 240);
		g.dispose();
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		try {
			javax.imageio.ImageIO.write(image, "png", out);
		} catch (IOException e) {
			return null;
		}
		return out.toByteArray();
	}

	String newId() {
		byte[] b = new byte[16];
		random.nextBytes(b);
		return FieldCipher.toHex(b);
	}

	public static void main(String[] args) throws Exception {
		start(loadSettings(args.length > 0 ? args[0] : System.getProperty("backend.settings", DEFAULT_SETTINGS)));
	}
}
