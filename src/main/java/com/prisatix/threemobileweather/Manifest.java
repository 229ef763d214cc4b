/*
 * Holds permission-name string constants, grouped in a nested permission class.
 */
package com.prisatix.threemobileweather;

public final class Manifest {
    public static final class permission {
        public static final String BAIDU_LOCATION_SERVICE="android.android.permission.BAIDU_LOCATION_SERVICE";
        public static final String JPUSH_MESSAGE="com.prisatix.threemobileweather.permission.JPUSH_MESSAGE";
    }
}
