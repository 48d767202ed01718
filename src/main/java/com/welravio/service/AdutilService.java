/*
 * Declares credential checking against a directory selected by a city key.
 */
package com.welravio.service;

public interface AdutilService {
	public boolean authenticate(String uname, String password, String city);
}
