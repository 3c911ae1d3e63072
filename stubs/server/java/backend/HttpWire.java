// Part of the stand-in for the app's backend server (stubs/server): a minimal HTTP/1.1 server on a
// ServerSocket (one request per connection). The JDK's com.sun.net.httpserver rewrites header names
// ("X-hpsessionid"), while the app compares "X-HPSessionID" and "X-HPKeyExchange" case-sensitively,
// so the replies are written here with their names as given.
package backend;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class HttpWire {
	interface Handler {
		Response handle(Request request);
	}

	static class Request {
		String method, path, query;
		final Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		byte[] body;

		String header(String name) {
			return headers.get(name);
		}
	}

	static class Response {
		final int status;
		final String type;
		final byte[] body;
		final Map<String, String> headers = new LinkedHashMap<String, String>();

		Response(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	private final ServerSocket socket;
	private final Thread acceptor;
	private final ExecutorService pool = Executors.newFixedThreadPool(8, r -> {
		Thread t = new Thread(r, "backend-http");
		t.setDaemon(true);
		return t;
	});
	private final Handler handler;

	HttpWire(InetAddress address, int port, Handler handler) throws IOException {
		this.handler = handler;
		socket = new ServerSocket();
		socket.setReuseAddress(true);
		socket.bind(new InetSocketAddress(address, port), 50);
		acceptor = new Thread(this::accept, "backend-accept");
		acceptor.start();
	}

	int port() {
		return socket.getLocalPort();
	}

	/** Returns once the port is free: the socket is released when the accept thread has woken and left. */
	void close() {
		try {
			socket.close();
			acceptor.join(5000);
		} catch (IOException | InterruptedException e) {
		}
		pool.shutdown();
	}

	private void accept() {
		while (!socket.isClosed()) {
			try {
				Socket s = socket.accept();
				pool.execute(() -> serve(s));
			} catch (SocketException e) {
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void serve(Socket s) {
		try (Socket c = s) {
			c.setSoTimeout(60000);
			InputStream in = new BufferedInputStream(c.getInputStream());
			Request request = new Request();
			String line = readLine(in);
			if (line == null || line.length() == 0) {
				return;
			}
			String[] parts = line.split(" ");
			request.method = parts[0];
			String target = parts.length > 1 ? parts[1] : "/";
			int q = target.indexOf('?');
			request.path = q < 0 ? target : target.substring(0, q);
			request.query = q < 0 ? "" : target.substring(q + 1);
			while ((line = readLine(in)) != null && line.length() > 0) {
				int colon = line.indexOf(':');
				if (colon > 0) {
					request.headers.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
				}
			}
			if ("100-continue".equalsIgnoreCase(request.header("Expect"))) {
				c.getOutputStream().write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			}
			request.body = readBody(in, request);
			Response response;
			try {
				response = handler.handle(request);
			} catch (RuntimeException e) {
				e.printStackTrace();
				response = new Response(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			}
			write(c.getOutputStream(), response);
		} catch (IOException e) {
			LocalBackend.log("connection: " + e);
		}
	}

	private static byte[] readBody(InputStream in, Request request) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		String length = request.header("Content-Length");
		if (length != null) {
			copy(in, out, Long.parseLong(length.trim()));
		} else if ("chunked".equalsIgnoreCase(request.header("Transfer-Encoding"))) {
			String size;
			while ((size = readLine(in)) != null) {
				int semi = size.indexOf(';');
				long n = Long.parseLong((semi < 0 ? size : size.substring(0, semi)).trim(), 16);
				if (n == 0) {
					while ((size = readLine(in)) != null && size.length() > 0) {
					}
					break;
				}
				copy(in, out, n);
				readLine(in);
			}
		}
		return out.toByteArray();
	}

	private static void copy(InputStream in, ByteArrayOutputStream out, long n) throws IOException {
		byte[] buf = new byte[8192];
		while (n > 0) {
			int r = in.read(buf, 0, (int) Math.min(buf.length, n));
			if (r < 0) {
				throw new IOException("body ended early");
			}
			out.write(buf, 0, r);
			n -= r;
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) >= 0) {
			if (b == '\n') {
				break;
			}
			if (b != '\r') {
				line.write(b);
			}
		}
		if (b < 0 && line.size() == 0) {
			return null;
		}
		return new String(line.toByteArray(), StandardCharsets.UTF_8);
	}

	private static void write(OutputStream out, Response r) throws IOException {
		StringBuilder head = new StringBuilder();
		// Reason phrases here are only "OK", "Not Found" or "Error", whereas HTTP gives other
		// statuses their own phrase (500 is "Internal Server Error"); clients that read just the
		// number are unaffected.
		head.append("HTTP/1.1 ").append(r.status).append(r.status == 200 ? " OK" : r.status == 404 ? " Not Found" : " Error")
				.append("\r\n");
		head.append("Content-Type: ").append(r.type).append("\r\n");
		head.append("Content-Length: ").append(r.body.length).append("\r\n");
		for (Map.Entry<String, String> e : r.headers.entrySet()) {
			head.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
		}
		// Every reply closes the connection, unlike an HTTP/1.1 server, which by default keeps it
		// open; a client must open a new connection for each request.
		head.append("Connection: close\r\n\r\n");
		out.write(head.toString().getBytes(StandardCharsets.UTF_8));
		out.write(r.body);
		out.flush();
	}
}
