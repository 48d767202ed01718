/*
 * Checks a user name and password by binding to an LDAP directory with simple authentication. The
 * provider URL and the domain suffix come from the adcfg resource bundle, under keys that start
 * with the city. Success means the directory context could be created; missing keys, rejected
 * credentials and naming errors all return false.
 */
package com.welravio.util;

import com.welravio.service.AdutilService;

import java.util.Properties;
import java.util.ResourceBundle;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

public class ADutil implements AdutilService {

	private ResourceBundle bundle;

	public ADutil() {
		if (bundle == null) {
			bundle = ResourceBundle
					.getBundle("com.welravio.util.adcfg");
		}
	}

	/**
	 * @return true:认证成功 false:认证失败
	 */
	public boolean authenticate(String uname, String password, String city) {
		// A blank password is refused before any connection, because a directory can accept a
		// simple bind with empty credentials as an anonymous bind.
		if (password == null || "".equals(password.trim())) {
			return false;
		}
		DirContext ctx = null;
		try {
			// If the _domain or _url key is missing, readValue returns null; the indexOf or
			// Properties.put below then throws NullPointerException, which is caught and ends in
			// false.
			String domain = readValue(city + "_domain");
			Properties env = new Properties();
			env.put(Context.INITIAL_CONTEXT_FACTORY,
					"com.sun.jndi.ldap.LdapCtxFactory");
			env.put(Context.PROVIDER_URL, readValue(city + "_url"));
			env.put(Context.SECURITY_AUTHENTICATION, "simple");
			// The name is kept when the domain occurs after its first character, and otherwise the
			// domain is appended. With domain "@d", "u@d" is kept and "u" becomes "u@d".
			String username = uname.indexOf(domain) > 0 ? uname: uname+domain;
			env.put(Context.SECURITY_PRINCIPAL, username);
			env.put(Context.SECURITY_CREDENTIALS, password);
			// Creating the context performs the bind, so reaching the end of the try block means
			// the directory accepted the credentials.
			ctx = new InitialDirContext(env);
		} catch (AuthenticationException e) {
			System.out.println("AD认证包报错：登录失败,用户名密码错误");
			return false;
		} catch (NamingException | NullPointerException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (ctx != null) {
					ctx.close();
				}
			} catch (NamingException e) {
				System.out.println("AD认证包报错：无法关闭连接" + e.getMessage());
			}
		}
		return true;
	}

	/**
	 * Returns null, after printing the stack trace, when the bundle has no value for the key.
	 */
	public String readValue(String key) {
		try {
			return bundle.getString(key);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return null;
	}
}
