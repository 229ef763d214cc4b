/*
 * Callback interface that delivers one error message string to its implementer.
 */
package com.prisatix.clockweather.application.manage;

public interface WebMonitorInterface {
	public void onWebMonitorInterface(String errorMessage);
}
