package com.prisatix.clockweather.db;

import static org.junit.Assert.*;

import android.app.Application;
import java.io.*;
import java.nio.file.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import com.prisatix.clockweather.bean.City;
import com.prisatix.clockweather.utils.*;
import com.prisatix.threemobileweather.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HelpersScratchTest {
    @Test public void scratch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File f = File.createTempFile("city", ".db");
        try (InputStream in = app.getAssets().open("city.db")) { Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING); }
        CityDB db = new CityDB(app, f.getPath());
        java.util.List<City> all = db.getAllCity();
        assertEquals(85, all.size());
        System.out.println("first=" + all.get(0).getCity() + " " + all.get(0).getFirstPY());
        for (String n : app.getResources().getStringArray(R.array.hotcityname)) assertEquals(n, db.getCity(n).getCity());
        assertEquals("101010100", db.getCity("北京").getNumber());
        assertNull(db.getCity("火星"));
        SettingManager s = SettingManager.getInstance(app);
        assertEquals(false, s.readSetting("x", false));
        s.writeSetting("x", true); assertEquals(true, s.readSetting("x", false));
        s.writeSetting("y", null); assertEquals("", s.readSetting("y", ""));
        assertEquals(5, s.readSetting("z", 5));
        s.writeUpdateTime(null, 7); assertEquals(7, s.readUpdataTime(null, 0));
        s.deleteAll(); assertEquals(0, s.readUpdataTime(null, 0));
        assertEquals("01:15", DateTimeUtil.getTime("mm:ss", 75000));
        System.out.println(DateTimeUtil.getSystemDateTime("M月d日 E kk:mm") + " v=" + SystemUtil.getVersionName(app) + "/" + SystemUtil.getVersionCode(app) + " id=" + SystemUtil.getAndroidID(app) + " mac=" + SystemUtil.getMacAddress(app) + " net=" + NetUtil.isNetConnected(app));
        android.graphics.Bitmap b = MemoryExceptionImgUtils.getBitmapResId2File(25, 12, R.drawable.icon, app);
        System.out.println("bmp " + b.getWidth() + "x" + b.getHeight());
        ToastUtil.showToast(app, null, 0);
        DataCleanManager.cleanAllFiles(app);
        System.out.println("sha=" + new com.prisatix.clockweather.http.logic.SHA1().getDigestOfString("abc".getBytes()));
    }
}
