/*
 * 替身（stand-in）启动入口：在本机启动总线替身 BusStub 与目录替身 DirectoryStub。
 */
package com.welravio.stubs;

public class StandIns {

	public static void main(String[] args) throws Exception {
		new BusStub().before();
		DirectoryStub.start();
		System.out.println("总线替身与目录替身已启动");
	}
}
