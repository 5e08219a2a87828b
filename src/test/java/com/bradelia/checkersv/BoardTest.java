package com.bradelia.checkersv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import phone.Device;

/** The app starts and its first frame shows the default game's board (core.h layout). */
@RunWith(RobolectricTestRunner.class)
public class BoardTest {
	private static boolean near(int aA, int aB, int aTolerance) {
		for (int shift = 0; shift < 24; shift += 8)
			if (Math.abs(((aA >> shift) & 255) - ((aB >> shift) & 255)) > aTolerance)
				return false;
		return true;
	}

	private static int max(int aRgb) {
		return Math.max((aRgb >> 16) & 255, Math.max((aRgb >> 8) & 255, aRgb & 255));
	}

	private static int min(int aRgb) {
		return Math.min((aRgb >> 16) & 255, Math.min((aRgb >> 8) & 255, aRgb & 255));
	}

	@Test
	public void firstFrameShowsTheBoard() throws Exception {
		Device.prepare();
		CheckersV activity = Robolectric.buildActivity(CheckersV.class).setup().get();
		Device device = new Device(activity);
		device.frame(1);
		device.screenshot(new File("target/BoardTest.png"));
		assertEquals("board screen", 1, device.displayType());

		// The dark square texture (number 4) is drawn untinted
		Bitmap texture = BitmapFactory.decodeResource(activity.getResources(), R.drawable.texture3_1024x1024);
		int square = texture.getPixel(texture.getWidth() / 2, texture.getHeight() / 2);
		int[] screen = device.pixels();
		int dark = 0, light = 0;
		// Unflipped, screen row r shows rules row 7 - r; dark squares have (row + column) even;
		// side 0 (home, near-black) starts on rules rows 0-2, side 1 (near-white) on rows 5-7
		for (int r = 0; r < 8; r++)
			for (int c = 0; c < 8; c++) {
				int row = 7 - r;
				if ((row + c) % 2 != 0)
					continue;
				int[] p = Device.squareCentre(c, r, 8);
				int colour = screen[p[1] * Device.KWidth + p[0]];
				String where = "square at column " + c + ", row " + r + String.format(": %06x", colour & 0xffffff);
				if (row <= 2) {
					assertTrue("dark piece on " + where, max(colour) < 90 && !near(colour, square, 24));
					dark++;
				} else if (row >= 5) {
					assertTrue("light piece on " + where, min(colour) > 170 && !near(colour, square, 24));
					light++;
				} else
					assertTrue("empty dark " + where + String.format(" (texture %06x)", square & 0xffffff), near(colour, square, 12));
			}
		assertEquals(12, dark);
		assertEquals(12, light);
	}
}
