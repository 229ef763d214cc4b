/*
 * A callback for handling a timeout that returns an int.
 */
package com.prisatix.clockweather.http.logic;

public interface HttpTimeoutListener{
    public int OnTimeoutHandle();
}
