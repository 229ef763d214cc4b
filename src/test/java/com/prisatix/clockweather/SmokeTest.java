package com.prisatix.clockweather;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import com.prisatix.threemobileweather.R;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test public void appName() {
        assertEquals("时钟天气", RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }
}
