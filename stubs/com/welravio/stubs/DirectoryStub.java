/*
 * 替身（stand-in）：本机 127.0.0.1 上代替城市 Active Directory 的LDAP服务，仅供测试与试用。
 * 基于 UnboundID 的内存目录，数据来自 stubs/directory.ldif；
 * 与 AD 一样，以 name@domain 简单绑定时按 userPrincipalName 找到对应条目再校验密码。
 */
package com.welravio.stubs;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSimpleBindRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.ResultCode;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;
import com.unboundid.ldap.sdk.SimpleBindRequest;
import com.welravio.util.ADutil;

import java.net.InetAddress;
import java.net.URI;

public class DirectoryStub extends InMemoryOperationInterceptor {

	private static final String BASE_DN = "dc=hz,dc=example,dc=local";
	private InMemoryDirectoryServer server;

	/** 在 adcfg 中 hz_url 的端口上启动 */
	public static InMemoryDirectoryServer start() throws Exception {
		DirectoryStub stub = new DirectoryStub();
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE_DN);
		config.setSchema(null);
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap",
				InetAddress.getByName("127.0.0.1"), URI.create(new ADutil().readValue("hz_url")).getPort(), null));
		config.addInMemoryOperationInterceptor(stub);
		stub.server = new InMemoryDirectoryServer(config);
		stub.server.importFromLDIF(true, "stubs/directory.ldif");
		stub.server.startListening();
		return stub.server;
	}

	@Override
	public void processSimpleBindRequest(InMemoryInterceptedSimpleBindRequest request) throws LDAPException {
		SimpleBindRequest bind = request.getRequest();
		// Only name@domain bind names are mapped to an entry in this stub. A DOMAIN\name bind,
		// which Active Directory also accepts, goes through unchanged and is read as a DN.
		if (!bind.getBindDN().contains("@"))
			return;
		SearchResultEntry entry = server.searchForEntry(BASE_DN, SearchScope.SUB,
				Filter.createEqualityFilter("userPrincipalName", bind.getBindDN()));
		if (entry == null)
			throw new LDAPException(ResultCode.INVALID_CREDENTIALS);
		request.setRequest(new SimpleBindRequest(entry.getDN(), bind.getPassword().getValue()));
	}
}
