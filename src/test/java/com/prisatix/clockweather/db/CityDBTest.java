package com.prisatix.clockweather.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.prisatix.clockweather.application.ClockWeatherApplication;
import com.prisatix.clockweather.bean.City;
import com.prisatix.threemobileweather.R;

@RunWith(RobolectricTestRunner.class)
public class CityDBTest {
	/** The app copies city.db from its assets at start; the copy answers for every hot city. */
	@Test
	public void cityDbCopiedAtStartAnswers() {
		ClockWeatherApplication app = (ClockWeatherApplication) RuntimeEnvironment.getApplication();
		CityDB db = app.getCityDB();
		String[] hot = app.getResources().getStringArray(R.array.hotcityname);
		assertTrue(db.getAllCity().size() > hot.length);
		for (String name : hot) {
			assertEquals(name, db.getCity(name).getCity());
		}
		City bj = db.getCity("北京");
		assertEquals("101010100", bj.getNumber());
		assertEquals("B", bj.getFirstPY());
		assertNull(db.getCity("火星"));
	}
}
