/*
 * Decides whether a servlet request carries a valid security token, keeping the token as a map in
 * the securityToken field and failure messages in _logList. Validation(request, response) reloads
 * the map from cookies and accepts it when it matches the copy stored in the session. Otherwise
 * Complex fetches a fresh token through InvokeService, encodes its fields, stores them in the
 * session and as cookies, and then runs Base. The getters load the map from cookies only while the
 * field is null, so they reuse whatever Complex or an earlier read left there. Validation(account,
 * password) instead asks two configured validation endpoints in turn.
 */
package com.welravio.validation;

import com.welravio.util.DES;
import com.welravio.util.InvokeService;
import com.welravio.util.PropertiseManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ValidationTool {

	/**
	 * Maps token field names to their still-encoded values; null until first loaded.
	 */
	private Map securityToken;
	
	/**
	 * Collects failure messages from every check; nothing in this class clears it.
	 */
	private List _logList = new ArrayList();

	
	public List get_logList()
	{
		return _logList;
	}

	public void set_logList(List logList)
	{
		_logList = logList;
	}

	private List _macAddressList = new ArrayList(); // MAC地址集合

	/***
	 * 创建一个Cookie
	 * 
	 * @param cookieName
	 *            键
	 * @param cookieValue
	 *            值
	 * @param domain
	 *            创建Cookie时，如果传了对应的值，则设置此Cookie的有效域
	 */
	private Cookie setCookieValue(String cookieName, String cookieValue,
			String domain) {
		// Path "/" makes the browser send the cookie to every path on the host; a null domain
		// leaves the default host-only scope.
		Cookie cookie = new Cookie(cookieName, cookieValue);
		if (domain != null)
			cookie.setDomain(domain);
		cookie.setPath("/");
		return cookie;
	}

	/**
	 * 获取安全令牌
	 */
	private void GetSecurityToken(HttpServletRequest request) {
		// Rebuilds the map from all request cookies. When two cookies share a name the last one
		// wins, and with no cookies the map is empty rather than null.
		Map cookiesMap = new HashMap();
		try {
			String cname;
			String cvalue;
			Cookie[] cookies = request.getCookies();
			for (int i = 0; cookies != null && i < cookies.length; i++) {
				cname = cookies[i].getName();
				cvalue = cookies[i].getValue();
				cookiesMap.put(cname, cvalue);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.securityToken = cookiesMap;
	}

	/**
	 * 返回令牌中加密的跳转URL,需用DES.ComplexDecode解密
	 * 
	 * @return 加密的URL
	 */
	public String GetRedirectUrl(HttpServletRequest request) {
		String redirectUrl = null;
		if (securityToken == null)
			GetSecurityToken(request);
		// The URL is returned still encoded; an empty value is treated like a missing one.
		if ((securityToken.get("RedirectUrl") != null) 
				&& !"".equals(securityToken.get("RedirectUrl")))
			redirectUrl = securityToken.get("RedirectUrl").toString();
		return redirectUrl;
	}

	/**
	 * 返回经DES.ComplexDecode解密后的用户登录帐号
	 * 
	 * @return 登录帐号
	 */
	public String getUserLoginName(HttpServletRequest request) {
		if (securityToken == null)
			GetSecurityToken(request);
		String userLoginName = securityToken.get("UserLoginName") != null ? securityToken
				.get("UserLoginName").toString()
				: null;
		DES des = new DES();
		userLoginName = des.ComplexDecode(userLoginName);
		return userLoginName;
	}

	/**
	 * Uses the same lazy loading and decoding as getUserLoginName, for the DeptId cookie.
	 */
	public String getDeptId(HttpServletRequest request) {
		if (securityToken == null)
			GetSecurityToken(request);
		String deptId = securityToken.get("DeptId") != null ? securityToken.get(
				"DeptId").toString() : null;
		DES des = new DES();
		deptId = des.ComplexDecode(deptId);
		return deptId;
	}

	/**
	 * 基础校验
	 */
	private boolean Base(HttpServletRequest request) {
		// Passes only when the decoded login name is non-empty; a decoding exception is logged and
		// counts as failure.
		boolean isok = false;
		DES des = new DES();
		try {
			String redirectUrl = des.ComplexDecode(GetRedirectUrl(request));
			String userLoginName = getUserLoginName(request);
			if (userLoginName != null && !userLoginName.equals(""))
				isok = true;
			else
				_logList.add("校验用户名失败。");
		} catch (Exception ex) {
			_logList.add("基础校验失败，异常信息：" + ex.toString());
		}
		return isok;
	}

	/**
	 * Portal校验
	 */
	@SuppressWarnings("unchecked")
	public boolean Complex(HttpServletRequest request, HttpServletResponse response) {
		boolean isok = false;
		String loginname;
		String securitytokenid;
		String servermacaddres;
		String redirecturl;
		try {
			
			String securityTokenID = request.getParameter("securityTokenID");
			String _code = request.getParameter("_code");
			String ywxt = PropertiseManager.readValue("ywxt");
			// !"".endsWith(s.trim()) is true only when the trimmed text is non-empty, so a blank
			// _code or ywxt skips the check and returns false without a log entry.
			if(_code != null && !"".endsWith(_code.trim()) && ywxt != null && !"".endsWith(ywxt.trim())){
				if (securityTokenID != null && !securityTokenID.equals("")) {
					InvokeService invokeService = new InvokeService();
					String result = invokeService.getValidation(securityTokenID, _code,ywxt);
					if (result != null && !"".equals(result)) {
						// A securitytokenid element in the reply marks success; without it, the
						// reply's key and description elements are logged.
						String ret = getValue(result, "securitytokenid");
						if (ret != null) {
							loginname = getValue(result, "loginname");
							securitytokenid = getValue(result,"securitytokenid");
							servermacaddres = getValue(result,"servermacaddres");
							redirecturl = getValue(result, "redirecturl");
							String deptId = getValue(result, "deptid");
							DES des = new DES();

							// A new map replaces any cookie-loaded one, so the session copy and
							// the cookies hold the same encoded values, which Validation later
							// compares.
							securityToken = new HashMap();
							securityToken.put("SecurityTokenID", des.encode(securityTokenID));
							securityToken.put("UserLoginName", des.encode(loginname));
							securityToken.put("RedirectUrl", des.encode(redirecturl));
							securityToken.put("MacAddress", des.encode(servermacaddres));
							securityToken.put("DeptId", des.encode(deptId));
							request.getSession().setAttribute("SecurityToken", securityToken);
							for (Object key : securityToken.keySet())
								response.addCookie(setCookieValue((String) key, (String) securityToken.get(key), null));
							// Base reads this new map, since the field is no longer null, rather
							// than the request cookies.
							isok = Base(request);
						} else {
							_logList.add("调用安全令牌接口失败，原因‘"
									+ getValue(result, "key") + "’,详细信息："
									+ getValue(result, "description"));
						}
					} else {
						_logList.add("调用安全令牌接口失败，未获取到返回信息");
					}
				} else {
					_logList.add("未获取到安全令牌ID");
				}
			}
		} catch (Exception ex) {
			_logList.add("获取服务器安全令牌出现异常，信息：" + ex.toString());
		}
		return isok;
	}

	/**
	 * 验证安全令牌
	 */
	public boolean Validation(HttpServletRequest request,
			HttpServletResponse response) {
		boolean isok = false;
		try {

			// Reloads from cookies on every call so that values left by an earlier read on this
			// instance are not reused.
			GetSecurityToken(request);
			String userLoginName = getUserLoginName(request);
			// getSession(false) does not create a session, so a request without one always takes
			// the Complex path.
			HttpSession session = request.getSession(false);
			Object issued = session != null ? session.getAttribute("SecurityToken") : null;
			if (userLoginName != null && userLoginName.length() > 0 && issued != null
					&& securityToken.entrySet().containsAll(((Map) issued).entrySet())) {
				isok = Base(request);

			} else {
				isok = Complex(request,response);
			}
		} catch (Exception ex) {
			_logList.add("ValidationCente.ValidationSecurityToken.Validation.Go()方法出现异常，验证安全令牌失败，异常信息："
							+ ex.toString());
		}
		return isok;
	}
	
	
	/**
	 * @param account 用户名
	 * @param password 密码
	 * @return true 验证成功 false 验证失败
	 */
	public boolean Validation(String account,String password){
		boolean isok = false;
		String ywxt = PropertiseManager.readValue("ywxt");
		if(ywxt !=null && !"".endsWith(ywxt.trim())){
			try {
				InvokeService invokeService = new InvokeService();
				String result = invokeService.validation(account,password,PropertiseManager.readValue("validation_url_ds"),ywxt);
				result = getValue(result,"body");
				isok = "1".equals(result);
				if(!isok){
					String result_sj = invokeService.validation(account, password, PropertiseManager.readValue("validation_url_sj"),ywxt);
					result = getValue(result_sj,"body");
					isok = "1".equals(result);
				}
			}catch(Exception ex){
				_logList.add("通过用户名密码校验失败，异常信息："+ex.toString());
			}
		}else{
			_logList.add("请配置好ywxt再进行调用！");
		}
		return isok;
	}

	/**
	 * Returns the text of the first element named key. That text must be non-empty and contain no
	 * '<', so an empty or nested element gives null. For "<body>1</body>" and key "body" it
	 * returns "1". The key is used as regex text as is.
	 */
	private String getValue(String xml,String key){
		if(xml != null){
			Pattern pat = Pattern.compile("<"+key+">([^<]+)</"+key+">");
			Matcher mat = pat.matcher(xml);
			if (mat.find()) {
				return mat.group(1);
			}
			return null;
		}else{
			return null;
		}
	}

	/**
	 * Returns the same list as get_logList, so callers also see messages added by later checks.
	 */
	public List GetLogs() {
		return get_logList();
	}
	
	/**
	 * Manual run of the account and password check, printing the result.
	 */
	public static void main(String[] args) {
		ValidationTool tool = new ValidationTool();
		System.out.println(tool.Validation("demo_user_hz", "<password>"));
	}
}
