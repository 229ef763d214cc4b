package com.prisatix.clockweather;

import com.prisatix.stubs.server.StandInServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts the stand-in server (stubs/server) once per test JVM on a fresh temporary data folder.
 * The folder is kept in a system property, so every Robolectric sandbox of the JVM finds the same one.
 */
public class StandIn {
	public static synchronized File data() {
		String d = System.getProperty("standin.data");
		if (d == null) {
			try {
				File f = Files.createTempDirectory("standin").toFile();
				StandInServer.start(f);
				System.setProperty("standin.data", d = f.getPath());
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		return new File(d);
	}

	/** Writes a data file (UTF-8) into the server's folder; the server reads it on the next request. */
	public static void put(String relPath, String text) {
		File f = new File(data(), relPath);
		f.getParentFile().mkdirs();
		try {
			Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** Runs the main looper until the condition holds (background requests answer meanwhile), 10 s at most. */
	public static void waitFor(BooleanSupplier c) {
		for (int i = 0; i < 200 && !c.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		assertTrue(c.getAsBoolean());
	}

	/** Starts the screen with its background tasks held, leaves it, then lets the tasks run and their answers arrive. */
	public static void leaveBeforeTasksEnd(Class<? extends Activity> screen) {
		List<Runnable> held = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		ActivityController<? extends Activity> left = Robolectric.buildActivity(screen).setup();
		ShadowPausedAsyncTask.overrideExecutor(null);
		left.pause().stop().destroy();
		held.forEach(Runnable::run);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
