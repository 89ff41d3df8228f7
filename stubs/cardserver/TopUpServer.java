/*
 * Stand-in for the transit card top-up server behind smartcard.com.util.HttpsUtil
 * (https://transit.example/nfc/web/ServiceServlet, port 443 on loopback through stubs/hosts).
 * It speaks the XML protocol the card pages send and parse: a request is
 * <xmlMobile>fields</xmlMobile><md5>MD5 of that XML</md5>, a reply is <xmlMobile><retCode>...
 * Cards, orders, outlets and fill machines come from the seed data below and are kept in memory.
 * Loads are authorised with the card key it shares with the card stand-in
 * (stubs/nfc/JnContactlessCard.c): MAC = FNV-1a (32 bit) over key text + data text, 8 hex digits.
 * TLS uses the key pair in stubs/cardserver/server.p12 (password changeit).
 */
package cardserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.Security;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class TopUpServer {
	private static final String KEY_STORE = "stubs/cardserver/server.p12";
	private static final int LIMIT = 50000; // largest card balance, fen

	static class Card {
		String no;
		String key;
		Card(String no, String key) {
			this.no = no;
			this.key = key;
		}
	}

	static class Order {
		String no;
		String userId;
		String cardNo;
		String orderTime;
		String payTime = "";
		String finishTime = "";
		String oType;
		String supplyTime = "";
		long money; // fen
		int type; // 0 unpaid, 1 paid and not loaded, 2 loaded, 9 cancelled
		Order(String no, String userId, String cardNo, long money, int type, String oType, String orderTime, String payTime) {
			this.no = no;
			this.userId = userId;
			this.cardNo = cardNo;
			this.money = money;
			this.type = type;
			this.oType = oType;
			this.orderTime = orderTime;
			this.payTime = payTime;
		}
	}

	private static final Map<String, Card> cards = new LinkedHashMap<>();
	private static final Map<String, Order> orders = new LinkedHashMap<>();
	private static final String[][] units = {
		{ "城东服务网点", "人民路88号", "8:30-12:00 13:30-17:30" },
		{ "客运站服务网点", "车站街1号", "7:00-19:00" } };
	private static final String[][] fills = {
		{ "BD0001", "人民路公交总站", "正常" },
		{ "BD0002", "客运站候车厅", "维护中" } };
	private static int nextOrder = 10006;
	private static HttpsServer server;

	static {
		card(new Card("3710010000012345", "3F8A21C07D5E9B14"));
		card(new Card("3710010000067890", "9C42E7A1305BD86F"));
		order(new Order("2026120110001", "1", "3710010000012345", 5000, 1, "1", "20261201100012", "20261201100105"));
		order(new Order("2026120510002", "1", "3710010000067890", 3000, 1, "1", "20261205083000", "20261205083122"));
		order(new Order("2026121010003", "1", "3710010000012345", 2000, 0, "1", "20261210120000", ""));
		order(new Order("2026121110004", "1", "3710010000012345", 1000, 0, "1", "20261211090000", ""));
		Order done = order(new Order("2026111510005", "1", "3710010000012345", 10000, 2, "1", "20261115101010", "20261115101100"));
		done.finishTime = "20261115101500";
	}

	private static void card(Card c) { cards.put(c.no, c); }

	private static Order order(Order o) {
		orders.put(o.no, o);
		return o;
	}

	/** Starts the server once per JVM on loopback port 443. */
	public static synchronized void start() throws Exception {
		if (server != null) {
			return;
		}
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(KEY_STORE)) {
			ks.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
		kmf.init(ks, "changeit".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
		ssl.init(kmf.getKeyManagers(), null, null);
		// The JDK's TLS engine reads its EC groups once, and only the JDK's own EC parameters know
		// them all: under Robolectric, Conscrypt (first provider) is set aside while it does.
		Provider[] providers = Security.getProviders();
		if (providers[0].getName().equals("Conscrypt")) {
			Security.removeProvider("Conscrypt");
		}
		try {
			ssl.createSSLEngine();
		} finally {
			if (Security.getProvider(providers[0].getName()) == null) {
				Security.insertProviderAt(providers[0], 1);
			}
		}
		HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
		s.setHttpsConfigurator(new HttpsConfigurator(ssl));
		s.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "card-topup-server");
			t.setDaemon(true);
			return t;
		}));
		s.createContext("/nfc/web/ServiceServlet", TopUpServer::handle);
		s.start();
		server = s;
	}

	private static void handle(HttpExchange ex) {
		try {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			ex.getRequestBody().transferTo(buf);
			byte[] reply = answer(buf.toString(StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
			ex.sendResponseHeaders(200, reply.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(reply);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}

	static synchronized String answer(String body) {
		Element reply = DocumentHelper.createElement("xmlMobile");
		try {
			int at = body.lastIndexOf("<md5>");
			if (at < 0 || !body.endsWith("</md5>")
					|| !md5Hex(body.substring(0, at)).equals(body.substring(at + 5, body.length() - 6))) {
				return code(reply, "9900", "上传报文参数错误").asXML();
			}
			Document doc = DocumentHelper.parseText(body.substring(0, at));
			serve(doc.getRootElement(), reply);
		} catch (Exception e) {
			reply.clearContent();
			code(reply, "9999", "系统错误");
		}
		return reply.asXML();
	}

	private static void serve(Element q, Element r) {
		String fun = q.elementTextTrim("funCode");
		Card card = cards.get(q.elementTextTrim("cardNo"));
		Order order = orders.get(q.elementTextTrim("orderNo"));
		switch (fun) {
		case "1004":
			code(r, "9000", "查询成功").addElement("count").setText(String.valueOf(units.length));
			for (String[] u : units) {
				fields(r.addElement("unit"), "name", u[0], "address", u[1], "openTime", u[2]);
			}
			break;
		case "1006":
			code(r, "9000", "查询成功").addElement("count").setText(String.valueOf(fills.length));
			for (String[] f : fills) {
				fields(r.addElement("unit"), "equipmentNo", f[0], "eLocal", f[1], "eState", f[2]);
			}
			break;
		case "1010":
			if (card == null) {
				code(r, "9110", "非本地发行卡");
			} else {
				code(r, "9000", "卡片正常");
			}
			break;
		case "2001":
			createOrder(q, r);
			break;
		case "2003":
			listOrders(q, r);
			break;
		case "2004":
			if (order == null) {
				code(r, "9200", "未查询到该笔订单");
			} else {
				fields(code(r, "9000", "查询成功"), "state", String.valueOf(order.type), "cardNo", order.cardNo,
						"orderNo", order.no, "suppleyTime", order.supplyTime, "oType", order.oType);
			}
			break;
		case "2005":
			if (order == null || order.type == 2 || order.type == 9) {
				code(r, "9300", "订单查询失败或者不存在");
			} else if (order.type == 1) {
				code(r, "9280", "订单已付款成功");
			} else {
				fields(code(r, "9000", "获取交易流水号成功"), "pay_tn", "TN" + order.no, "cardNo", order.cardNo);
			}
			break;
		case "2006":
			if (order == null) {
				code(r, "9261", "订单未找到");
			} else if (order.type != 0) {
				code(r, "9262", "订单已支付不可取消");
			} else {
				order.type = 9;
				code(r, "9000", "订单取消成功");
			}
			break;
		case "2980":
			if (order == null) {
				code(r, "9300", "订单不存在");
			} else if (order.type == 1 || order.type == 2) {
				fields(code(r, "9000", "付款成功"), "cardNo", order.cardNo);
			} else {
				code(r, "9302", "付款失败");
			}
			break;
		case "3001":
		case "3002":
			secureWrite(q, r, card, order, fun.equals("3001"));
			break;
		case "3003":
		case "3005":
			authoriseLoad(q, r, card, fun.equals("3003") ? order : null);
			break;
		case "3004":
			confirmLoad(q, r, card, order);
			break;
		case "3006":
			if (q.elementTextTrim("phoneModel").isEmpty()) {
				code(r, "9900", "上传报文参数错误");
			} else {
				code(r, "9000", "手机型号已登记");
			}
			break;
		default:
			code(r, "9900", "上传报文参数错误");
		}
	}

	private static void createOrder(Element q, Element r) {
		long money = Long.parseLong(q.elementTextTrim("orderMoney"));
		String cardMoney = q.elementTextTrim("cardMoney");
		if (money <= 0 || money % 1000 != 0) {
			code(r, "9210", "充值金额必须是10的整数倍");
		} else if (cardMoney != null && !cardMoney.isEmpty() && Long.parseLong(cardMoney) + money > LIMIT) {
			code(r, "9211", "卡内余额不能超过500元");
		} else {
			String no = new SimpleDateFormat("yyyyMMdd").format(new Date()) + nextOrder++;
			order(new Order(no, q.elementTextTrim("userId"), q.elementTextTrim("cardNo"), money, 0,
					q.elementTextTrim("oType"), now(), ""));
			fields(code(r, "9000", "下单成功"), "orderNo", no, "pay_tn", "TN" + no);
		}
	}

	private static void listOrders(Element q, Element r) {
		List<Order> found = new ArrayList<>();
		String no = q.elementTextTrim("orderNo"), type = q.elementTextTrim("searchType");
		for (Order o : orders.values()) {
			if (o.userId.equals(q.elementTextTrim("userId")) && (no.isEmpty() || no.equals(o.no))
					&& ("-1".equals(type) || String.valueOf(o.type).equals(type))) {
				found.add(0, o);
			}
		}
		int size = Integer.parseInt(q.elementTextTrim("pageSize"));
		int from = Math.min(found.size(), (Integer.parseInt(q.elementTextTrim("page")) - 1) * size);
		code(r, "9000", found.isEmpty() ? "订单查询为空" : "查询成功").addElement("count").setText(String.valueOf(found.size()));
		for (Order o : found.subList(from, Math.min(found.size(), from + size))) {
			fields(r.addElement("order"), "orderNo", o.no, "orderMoney", yuan(o.money), "poundage", "0",
					"cardNo", o.cardNo, "orderTime", o.orderTime, "payTime", o.payTime, "finishTime", o.finishTime,
					"orderType", String.valueOf(o.type), "oType", o.oType);
		}
	}

	/** 3001 writes the order number to file 05, 3002 the amount to file 15, MACed with the card's challenge. */
	private static void secureWrite(Element q, Element r, Card card, Order order, boolean first) {
		String random = q.elementTextTrim("apdu");
		if (card == null) {
			code(r, "9900", "上传报文参数错误");
		} else if (!mac(card.key, random).equals(q.elementTextTrim("comMac"))) {
			code(r, "9309", "通讯MAC校验错误");
		} else if (order == null) {
			code(r, "9300", "订单查询失败");
		} else if (!order.cardNo.equals(card.no)) {
			code(r, "9301", "该卡号与订单卡号不匹配");
		} else if (order.type == 2) {
			code(r, first ? "9303" : "9308", "订单已经充值");
		} else {
			String data = first ? (order.no.length() % 2 == 0 ? order.no : "0" + order.no) : hex8(order.money);
			String head = "04D6" + (first ? "85" : "95") + "00" + String.format("%02X", data.length() / 2 + 4) + data;
			fields(code(r, "9000", "成功"), "apdu", head + mac(card.key, random + head));
		}
	}

	/** 3003 (an order's load) and 3005 (the test load of 10 fen) check MAC1 and answer MAC2. */
	private static void authoriseLoad(Element q, Element r, Card card, Order order) {
		String keyData = q.elementTextTrim("apdu");
		long fee = Long.parseLong(q.elementTextTrim("cardFee"));
		if (card == null || keyData.length() != 32) {
			code(r, "9900", "上传报文参数错误");
			return;
		}
		long balance = Long.parseLong(keyData.substring(0, 8), 16);
		String ssTimes = keyData.substring(8, 12), random = keyData.substring(16, 24);
		if (!mac(card.key, keyData).equals(q.elementTextTrim("comMac"))) {
			code(r, "9309", "通讯MAC校验错误");
		} else if (order != null && order.type == 2) {
			code(r, "9303", "订单已经充值");
		} else if (order != null && order.type != 1) {
			code(r, "9304", "订单尚未进行支付");
		} else if (order != null && order.money != fee) {
			code(r, "9302", "充值金额不正确");
		} else if (order != null && balance + fee > LIMIT) {
			code(r, "9305", "卡内余额不能超过500元");
		} else if (!mac(card.key, hex8(balance) + hex8(fee) + "02" + ssTimes + random).equals(keyData.substring(24))) {
			code(r, "9306", "checkMac1失败");
		} else {
			String supplyTime = now();
			String mac2 = mac(card.key, random + ssTimes + hex8(fee) + "02" + supplyTime);
			if (order != null) {
				order.supplyTime = supplyTime;
			}
			fields(code(r, "9000", "充值申请成功"), "apdu", "805200000B" + supplyTime + mac2 + "04", "supplyTime", supplyTime);
		}
	}

	private static void confirmLoad(Element q, Element r, Card card, Order order) {
		if (card == null || order == null || order.supplyTime.isEmpty()) {
			code(r, "9900", "上传报文参数错误");
		} else if (order.type == 2) {
			code(r, "9302", "订单已确认");
		} else if (!mac(card.key, hex8(order.money) + "02" + order.supplyTime).equals(q.elementTextTrim("tac"))) {
			code(r, "9999", "TAC校验失败");
		} else {
			order.type = 2;
			order.finishTime = now();
			code(r, "9000", "充值成功");
		}
	}

	private static Element code(Element r, String code, String msg) {
		fields(r, "retCode", code, "retMsg", msg);
		return r;
	}

	private static void fields(Element e, String... nameValue) {
		for (int i = 0; i < nameValue.length; i += 2) {
			if (nameValue[i + 1] != null && !nameValue[i + 1].isEmpty()) {
				e.addElement(nameValue[i]).setText(nameValue[i + 1]);
			}
		}
	}

	static String mac(String key, String data) {
		int h = 0x811C9DC5;
		for (byte b : (key + data).getBytes(StandardCharsets.US_ASCII)) {
			h ^= b & 0xFF;
			h *= 16777619;
		}
		return String.format("%08X", h);
	}

	private static String hex8(long v) { return String.format("%08X", v); }

	private static String yuan(long fen) {
		return BigDecimal.valueOf(fen, 2).stripTrailingZeros().toPlainString();
	}

	private static String now() { return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()); }

	private static String md5Hex(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
			sb.append(String.format("%02X", b));
		}
		return sb.toString();
	}
}
