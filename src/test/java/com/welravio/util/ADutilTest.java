/*
 * Tests ADutil.authenticate against an in-memory LDAP directory. The directory is started once for
 * the whole class on the hz_url port and shut down after all tests have run.
 */
package com.welravio.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.welravio.service.AdutilService;
import com.welravio.stubs.DirectoryStub;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ADutilTest {

	private static InMemoryDirectoryServer directory;
	private final AdutilService ad = new ADutil();

	@BeforeClass
	public static void startDirectory() throws Exception {
		directory = DirectoryStub.start();
	}

	@AfterClass
	public static void stopDirectory() {
		// Passing true also closes any connections that are still open, so sockets do not outlive
		// the test class.
		directory.shutDown(true);
	}

	@Test
	public void rightPasswordWithOrWithoutDomain() {
		assertTrue(ad.authenticate("wangwu", "Ad-Pass-01", "hz"));
		// Both the bare name and the full name@domain form must succeed with the same password.
		assertTrue(ad.authenticate("wangwu@hz.example.local", "Ad-Pass-01", "hz"));
	}

	@Test
	public void refusesWrongPasswordUnknownNameAndEmptyPassword() {
		assertFalse(ad.authenticate("wangwu", "Ad-Pass-02", "hz"));
		assertFalse(ad.authenticate("nobody", "Ad-Pass-01", "hz"));
		// A password of a single space must be refused just like a wrong password or an unknown
		// name.
		assertFalse(ad.authenticate("wangwu", " ", "hz"));
	}
}
