// Stands in for the shop server the phone client talks to (http://m.shop.example/client/...).
// The client reaches it as an HTTP proxy, so every request line carries the whole URL.
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ShopServer
{
	private final HttpServer server;
	private final ExecutorService executor;
	private final Shop shop;
	private boolean picturesHeld;

	private ShopServer(HttpServer server, ExecutorService executor, Shop shop)
	{
		this.server = server;
		this.executor = executor;
		this.shop = shop;
	}

	/**
	 * Starts a server on 127.0.0.1 with fresh state from the data file; port 0 takes a free port.
	 */
	public static ShopServer start(int port) throws IOException
	{
		Shop shop = new Shop();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		ExecutorService executor = Executors.newFixedThreadPool(4, runnable -> {
			Thread thread = new Thread(runnable, "shop-server");
			thread.setDaemon(true);
			return thread;
		});
		ShopServer shopServer = new ShopServer(server, executor, shop);
		server.createContext("/client/", shopServer::serveClient);
		server.createContext("/pic/", shopServer::servePicture);
		server.setExecutor(executor);
		server.start();
		return shopServer;
	}

	public int getPort()
	{
		return server.getAddress().getPort();
	}

	public void stop()
	{
		server.stop(0);
		executor.shutdownNow();
	}

	/**
	 * Settles a purchase order or a recharge order as a real payment would.
	 */
	public void markPaid(String orderId)
	{
		shop.markPaid(Long.parseLong(orderId.trim()));
	}

	/**
	 * The last code "sent by SMS" to that phone, or null.
	 */
	public String lastSmsCode(String phone)
	{
		return shop.lastSmsCode(phone);
	}

	/**
	 * Every ticket given out so far stops working, as when a login session times out.
	 */
	public void expireTickets()
	{
		shop.expireTickets();
	}

	/**
	 * What getversion and onstart answer from now on.
	 */
	public void setLatestVersion(String version, boolean forced)
	{
		shop.setLatestVersion(version, forced);
	}

	/**
	 * From holdPictures(true) on, pictures are answered only at holdPictures(false), as over a
	 * slow network.
	 */
	public synchronized void holdPictures(boolean hold)
	{
		picturesHeld = hold;
		notifyAll();
	}

	public static void main(String[] args)
	{
		System.setProperty("java.awt.headless", "true");
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		try {
			ShopServer shopServer = start(port);
			System.out.println("Shop server stand-in listening on 127.0.0.1:" + shopServer.getPort());
			System.out.println("Use it as the app's HTTP proxy: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + shopServer.getPort());
			System.out.println(shopServer.shop.describeReadyAccount());
		} catch (IOException e) {
			System.err.println("Cannot start: " + e.getMessage());
			System.exit(1);
		}
	}

	private void serveClient(HttpExchange exchange) throws IOException
	{
		try {
			Map<String, String> params = new HashMap<>();
			parseForm(exchange.getRequestURI().getRawQuery(), params);
			byte[] body = readAll(exchange.getRequestBody());
			if (body.length > 0) {
				parseForm(new String(body, StandardCharsets.ISO_8859_1), params);
			}
			Shop.Reply reply = shop.handle(exchange.getRequestURI().getPath(), params);
			send(exchange, reply.status, reply.contentType, reply.body.getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain; charset=utf-8", "server error".getBytes(StandardCharsets.UTF_8));
		}
	}

	private void servePicture(HttpExchange exchange) throws IOException
	{
		synchronized (this) {
			while (picturesHeld) {
				try {
					wait();
				} catch (InterruptedException e) {
					break;
				}
			}
		}
		String name = exchange.getRequestURI().getPath().substring("/pic/".length());
		byte[] picture = null;
		if (name.matches("[a-z0-9-]+\\.png")) {
			InputStream in = ShopServer.class.getResourceAsStream(name);
			if (in != null) {
				try {
					picture = readAll(in);
				} finally {
					in.close();
				}
			}
		}
		if (picture == null) {
			send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
		} else {
			send(exchange, 200, "image/png", picture);
		}
	}

	private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException
	{
		exchange.getResponseHeaders().set("Content-Type", contentType);
		if (body.length == 0) {
			exchange.sendResponseHeaders(status, -1);
		} else {
			exchange.sendResponseHeaders(status, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
		exchange.close();
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/**
	 * Adds the pairs of an application/x-www-form-urlencoded text (UTF-8 %XX, '+' for space).
	 */
	private static void parseForm(String form, Map<String, String> params)
	{
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(decode(key), decode(value));
		}
	}

	/**
	 * Decodes one form value; text that is not valid %XX encoding is kept as it is.
	 */
	static String decode(String text)
	{
		try {
			return URLDecoder.decode(text, "UTF-8");
		} catch (IllegalArgumentException | UnsupportedEncodingException e) {
			return text;
		}
	}
}
