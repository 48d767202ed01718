/*
 * Drives ValidationTool through JDK dynamic proxies for the request, response and session instead
 * of a servlet container, while the BusStub class rule answers the token and password calls. The
 * response proxy only records added cookies. The session proxy is a map shared by every request
 * built in one test. Each request proxy serves two parameters, its cookies and that session. Since
 * JUnit builds a new instance per test method, the cookie list and session map start empty in each
 * test.
 */
package com.welravio.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welravio.stubs.BusStub;
import com.welravio.util.DES;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.ClassRule;
import org.junit.Test;

public class ValidationToolTest {

	@ClassRule
	public static final BusStub bus = new BusStub();
	private final List<Cookie> written = new ArrayList<>();
	/**
	 * Every method other than addCookie returns null. A response method with a primitive return
	 * type would therefore throw NullPointerException when the proxy unboxes that null.
	 */
	private final HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(
			getClass().getClassLoader(), new Class[] { HttpServletResponse.class },
			(p, m, a) -> {
				if (m.getName().equals("addCookie"))
					written.add((Cookie) a[0]);
				return null;
			});

	private final Map<Object, Object> attributes = new HashMap<>();
	/**
	 * Any method not named setAttribute is answered as a lookup of its first argument. Only
	 * setAttribute and one-argument getters such as getAttribute work; a no-argument call gets a
	 * null args array and fails.
	 */
	private final HttpSession session = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class[] { HttpSession.class }, (p, m, a) -> m.getName().equals("setAttribute")
					? attributes.put(a[0], a[1]) : attributes.get(a[0]));

	/**
	 * A null token or code is stored as a null value, so getParameter gives null for the missing
	 * case. With no cookies passed, getCookies gives an empty array, not null.
	 */
	private HttpServletRequest request(String securityTokenID, String code, Cookie... cookies) {
		Map<String, String> params = new HashMap<>();
		params.put("securityTokenID", securityTokenID);
		params.put("_code", code);
		return (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { HttpServletRequest.class }, (p, m, a) -> m.getName().equals("getParameter")
						? params.get(a[0]) : m.getName().equals("getCookies") ? cookies
								: m.getName().equals("getSession") ? session : null);
	}

	@Test
	public void tokenIsFilledAndWrittenAsCookies() {
		ValidationTool tool = new ValidationTool();
		HttpServletRequest request = request("tok-zhang", "hz");
		assertTrue(tool.Validation(request, response));
		assertEquals("zhangsan", tool.getUserLoginName(request));
		assertEquals("dept-101", tool.getDeptId(request));
		assertEquals("http://127.0.0.1:8090/oa/home", new DES().ComplexDecode(tool.GetRedirectUrl(request)));
		// The five cookies written on success are what the second half of the test sends back.
		assertEquals(5, written.size());

		// The second tool gets no token parameters, only the issued cookies and the same session
		// map. Login by cookies alone must therefore succeed.
		ValidationTool next = new ValidationTool();
		HttpServletRequest byCookies = request(null, null, written.toArray(new Cookie[0]));
		assertTrue(next.Validation(byCookies, response));
		assertEquals("zhangsan", next.getUserLoginName(byCookies));
	}

	@Test
	public void cookiesNotIssuedInTheSessionAreRefused() {
		DES des = new DES();
		ValidationTool tool = new ValidationTool();
		HttpServletRequest request = request(null, null, new Cookie("UserLoginName", des.encode("lisi")),
				new Cookie("DeptId", des.encode("dept-202")), new Cookie("RedirectUrl", des.encode("http://oa/")));
		// These cookies have the right names and valid DES values, but no Validation issued them
		// into this test's empty session, so they must be refused.
		assertFalse(tool.Validation(request, response));
	}

	@Test
	public void unknownOrMissingTokenFails() {
		ValidationTool tool = new ValidationTool();
		assertFalse(tool.Validation(request("tok-none", "hz"), response));
		// Log entries are objects here; the first one's text must carry both the bus error key and
		// its description.
		String log = tool.GetLogs().get(0).toString();
		assertTrue(log, log.contains("TOKEN_NOT_FOUND") && log.contains("安全令牌不存在或已过期"));

		ValidationTool missing = new ValidationTool();
		assertFalse(missing.Validation(request(null, "hz"), response));
		assertEquals("未获取到安全令牌ID", missing.GetLogs().get(0));
		// Neither failed call may write any cookie.
		assertTrue(written.isEmpty());
	}

	@Test
	public void accountPasswordAtCityThenProvince() {
		ValidationTool tool = new ValidationTool();
		assertTrue(tool.Validation("ds_user", "ds_pass01"));
		// The ds endpoint refuses this account (see InvokeServiceTest), so its success shows this
		// overload does not rely on the ds endpoint alone.
		assertTrue(tool.Validation("demo_user_hz", "<password>"));
		assertFalse(tool.Validation("ds_user", "wrong"));
	}
}
