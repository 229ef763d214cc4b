/*
 * Stand-in for the Baidu location SDK's LocationClientOption (not served by any registry here).
 * Holds the options the app sets; the stand-in LocationClient does not need them.
 */
package com.baidu.location;

public class LocationClientOption {
	public void setOpenGps(boolean openGps) {
	}

	public void setAddrType(String addrType) {
	}

	public void setServiceName(String serviceName) {
	}

	public void setScanSpan(int scanSpan) {
	}

	public void disableCache(boolean disable) {
	}
}
