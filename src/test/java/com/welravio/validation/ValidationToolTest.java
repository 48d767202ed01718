package com.welravio.validation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welravio.stubs.BusStub;

import org.junit.ClassRule;
import org.junit.Test;

public class ValidationToolTest {

	@ClassRule
	public static final BusStub bus = new BusStub();

	@Test
	public void accountPasswordAtCityThenProvince() {
		ValidationTool tool = new ValidationTool();
		assertTrue(tool.Validation("ds_user", "ds_pass01"));
		assertTrue(tool.Validation("demo_user_hz", "<password>"));
		assertFalse(tool.Validation("ds_user", "wrong"));
	}
}
