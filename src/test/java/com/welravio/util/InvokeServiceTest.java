/*
 * Checks InvokeService against the SOAP bus served by BusStub, which the class rule starts before
 * these tests and stops after them.
 */
package com.welravio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welravio.stubs.BusStub;

import org.junit.ClassRule;
import org.junit.Test;

public class InvokeServiceTest {

	@ClassRule
	public static final BusStub bus = new BusStub();

	@Test
	public void callPortalPushesTheDataGiven() {
		String appData = "<item><title>会议通知</title></item>";
		// The bus answers with the length of the pushed text in Java chars, so each Chinese
		// character counts as one. It also records what it received, and the last recorded entry
		// must equal appData.
		assertEquals("received " + appData.length() + " chars", new InvokeService().callPortal(appData));
		assertEquals(appData, bus.pushed.get(bus.pushed.size() - 1));
	}

	@Test
	public void rawCallsGiveTheBusAnswer() {
		InvokeService invokeService = new InvokeService();
		assertTrue(invokeService.getValidation("tok-li", "hz", "HZ.OA").contains("<loginname>lisi</loginname>"));
		// This account and password are accepted by ValidationTool's account check, yet the ds
		// endpoint answers 0. The bus therefore keeps passwords per endpoint.
		assertEquals("<body>0</body>", invokeService.validation("demo_user_hz", "<password>",
				PropertiseManager.readValue("validation_url_ds"), "HZ.OA"));
	}
}
