/*
 * 替身（stand-in）：本机 127.0.0.1 上的企业服务总线SOAP服务，仅供测试与试用，不是真正的总线。
 * 每个端点一个路径（/hz /ds /sj /portal），回答 InvokeService 发出的三个操作；
 * 账号与令牌来自 stubs/bus-data.txt。
 */
package com.welravio.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.welravio.util.PropertiseManager;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.rules.ExternalResource;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class BusStub extends ExternalResource {

	private final Map<String, String> passwords = new HashMap<>(); // "端点 账号" -> 密码
	private final Map<String, String[]> tokens = new HashMap<>();
	public final List<String> pushed = new ArrayList<>();
	private HttpServer server;

	/** 在 validation_url_hz 的端口上启动 */
	@Override
	protected void before() throws IOException {
		for (String line : Files.readAllLines(Paths.get("stubs/bus-data.txt"))) {
			String[] f = line.trim().split("\\s+");
			if (f[0].equals("account"))
				passwords.put(f[1] + " " + f[2], f[3]);
			else if (f[0].equals("token"))
				tokens.put(f[1], f);
		}
		int port = URI.create(PropertiseManager.readValue("validation_url_hz")).getPort();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	@Override
	protected void after() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		String endpoint = ex.getRequestURI().getPath().substring(1);
		int status = 200;
		String body;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			Element envelope = dbf.newDocumentBuilder().parse(ex.getRequestBody()).getDocumentElement();
			Element op = firstElement(envelope.getElementsByTagNameNS(envelope.getNamespaceURI(), "Body").item(0));
			String name = op.getLocalName();
			String result;
			if (name.equals("GetValidation")) {
				String[] t = tokens.get(param(op, "securityTokenID"));
				result = t == null ? "<key>TOKEN_NOT_FOUND</key><description>安全令牌不存在或已过期</description>"
						: "<securitytokenid>" + t[1] + "</securitytokenid><loginname>" + t[2] + "</loginname><deptid>"
								+ t[3] + "</deptid><redirecturl>" + t[4] + "</redirecturl><servermacaddres>" + t[5]
								+ "</servermacaddres>";
			} else if (name.equals("Validation")) {
				String password = passwords.get(endpoint + " " + param(op, "account"));
				result = "<body>" + (password != null && password.equals(param(op, "password")) ? 1 : 0) + "</body>";
			} else if (name.equals("Push_Common_Model_Data")) {
				String appData = param(op, "appData");
				pushed.add(appData);
				result = "received " + appData.length() + " chars";
			} else {
				throw new IllegalArgumentException("unknown operation " + name);
			}
			body = "<" + name + "Response xmlns=\"" + op.getNamespaceURI() + "\"><" + name + "Result>"
					+ escape(result) + "</" + name + "Result></" + name + "Response>";
		} catch (Exception e) {
			status = 500;
			body = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escape(e.toString())
					+ "</faultstring></soap:Fault>";
		}
		byte[] out = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		ex.sendResponseHeaders(status, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private static Element firstElement(Node parent) {
		Node n = parent.getFirstChild();
		while (n.getNodeType() != Node.ELEMENT_NODE)
			n = n.getNextSibling();
		return (Element) n;
	}

	private static String param(Element op, String name) {
		Node n = op.getElementsByTagNameNS("*", name).item(0);
		return n == null ? null : n.getTextContent();
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
