/*
 * Drives the app through a Session that runs scripted lines (taps, keys, menu items, dialog
 * choices, typed text, restarts) and returns a transcript of menus, dialogs, screens and sounds.
 * Tests check that transcript for text and compare frames read back from the renderer pixel for
 * pixel, so equal arrays mean an identical picture. The helpers screen, band and highlighted all
 * read the last frame drawn. Each test starts its own session. The saved-state test also damages
 * the save files and starts a second Session to see the defaults.
 */
package com.bradelia.checkersv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import phone.Device;
import phone.Session;

/** Screens, preferences, names and saved state, through CheckersV and its real menu and dialogs. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	// Bottom row (core.h): Options, Undo, Redo on the board; Options, Back elsewhere
	private static final String KOptions = "tap 80 760\n", KUndo = "tap 240 760\n", KBack = "tap 360 760\n";
	private final Session session = new Session();

	private int[] screen() {
		return session.device().pixels();
	}

	// Between the board and the buttons: the bottom side's name and the status line
	private int[] band() {
		// The board ends at row 640 (top 160 plus 8 squares of 60), and the buttons are tapped at
		// row 760, so rows 640 to 719 hold only the name and the status line.
		return Arrays.copyOfRange(screen(), 640 * Device.KWidth, 720 * Device.KWidth);
	}

	// Squares (screen column,row) whose top left corner has the translucent green highlight
	private List<String> highlighted() {
		// Screen geometry is fixed: a 480-wide board of 60-pixel squares whose top edge is at row
		// 160. This matches Device.squareCentre for an 8 x 8 board.
		int[] s = screen();
		List<String> found = new ArrayList<>();
		for (int r = 0; r < 8; r++)
			for (int c = 0; c < 8; c++) {
				// Samples 4 pixels in from each square's top left corner. For example, column 1,
				// row 4 reads x = 1*60+4 = 64, y = 160+4*60+4 = 404.
				int p = s[(160 + r * 60 + 4) * Device.KWidth + c * 60 + 4], red = (p >> 16) & 255, green = (p >> 8) & 255;
				// Counts a square only when green beats both red and blue by more than 40, which
				// marks the tinted highlight.
				if (green > red + 40 && green > (p & 255) + 40)
					found.add(c + "," + r);
			}
		return found;
	}

	private void check(String aOut, String... aSeen) {
		for (String seen : aSeen)
			assertTrue("'" + seen + "' in:\n" + aOut, aOut.contains(seen));
	}

	@Test
	public void optionsButtonAndStatistics() throws Exception {
		session.start();
		check(session.play(KOptions), "menu:", "104 View >", "18 Statistics", "102 Version");
		check(session.play("item 104\nitem 18\n"), "screen: 3 statistics");
		// The statistics screen before any game has been played, used later to prove Reset returns
		// to exactly this picture.
		int[] fresh = screen();
		String out = session.play(KOptions);
		// On a screen other than the board, the Options menu offers Back and Reset and omits the
		// View submenu.
		check(out, "  3 Back", "  19 Reset");
		assertFalse(out, out.contains("104"));
		check(session.play(KBack), "screen: 1 board");
		// Resigning against level 1 counts a loss; then a new game against level 1
		session.play("item 5\nbutton positive\nchoose 0\nchoose 0\nchoose 1\nchoose 0\nitem 18\n");
		assertFalse("a lost game shows", Arrays.equals(fresh, screen()));
		check(session.play("item 19\nbutton negative\n"), "dialog: Reset statistics");
		assertFalse("No keeps them", Arrays.equals(fresh, screen()));
		session.play("item 19\nbutton positive\n");
		// Yes must restore every pixel, not just change the numbers.
		assertArrayEquals("Yes clears them", fresh, screen());
		check(session.play("item 3\n"), "screen: 1 board");
		// The Back key from statistics returns to the board.
		check(session.play("item 18\nkey BACK\n"), "screen: 3", "screen: 1 board");
	}

	@Test
	public void informationScreensAndVersion() throws Exception {
		session.start();
		check(session.play("item 22\n"), "screen: 5 information");
		int[] info = screen();
		check(session.play("key BACK\nitem 4\n"), "screen: 1 board", "screen: 5 information");
		int[] about = screen();
		assertFalse(Arrays.equals(info, about));
		int link = -1;
		// Finds the first pixel, in reading order, of exactly the link colour. That is the footer
		// text.
		for (int i = 0; i < about.length && link < 0; i++)
			if ((about[i] & 0xffffff) == 0x78b4ff)
				link = i;
		assertTrue("footer in the link colour", link >= 0);
		// A tap 60 pixels above the footer must not open the market.
		String out = session.play("tap " + link % Device.KWidth + " " + (link / Device.KWidth - 60) + "\n");
		assertFalse("only the footer leads to the market", out.contains("intent:"));
		check(session.play("tap " + link % Device.KWidth + " " + link / Device.KWidth + "\n"), "intent: android.intent.action.VIEW market://");
		check(session.play("item 3\nitem 102\n"), "screen: 1 board", "5.0.26", "480 x 800");
	}

	@Test
	public void boardSettings() throws Exception {
		session.start();
		int[] board = screen();
		session.play("item 21\n");
		assertFalse("piece names shown", Arrays.equals(board, screen()));
		session.play("item 21\n");
		assertArrayEquals("piece names hidden", board, screen());
		// Legal moves: off by default; the dialog preselects the value; on shows the landings
		session.play("square 2 5\n");
		assertEquals(0, highlighted().size());
		check(session.play("item 20\n"), "0 No (checked)");
		check(session.play("choose 1\nitem 20\n"), "1 Yes (checked)");
		session.play("choose 1\n");
		// With legal moves on, the two diagonal landings ahead of the selected piece are tinted.
		assertEquals(Arrays.asList("1,4", "3,4"), highlighted());
		// Move notation: checkers numbers change the status line
		session.play("square 1 4\n");
		int[] coordinate = band();
		check(session.play("item 23\n"), "0 Coordinate (c3-d4) (checked)");
		check(session.play("choose 1\nitem 23\n"), "1 Checkers (11-15) (checked)");
		session.play("choose 1\n");
		assertFalse("checkers notation", Arrays.equals(coordinate, band()));
		// Show last move: the computer's move, then (one move back) the owner's, until the next move
		session.play("item 13\n");
		// Show last move tints the move's start and end squares.
		assertEquals(2, highlighted().size());
		session.play(KUndo);
		assertEquals(Arrays.asList("1,4", "2,5"), highlighted());
		// Sounds off: the computer's move, replayed from here, plays none; the dialog preselects off
		check(session.play("item 101\nchoose 0\n"), "1 On (checked)");
		// A move tapped while an older position is shown brings up the Resume dialog. Choice 0
		// resumes from the displayed position, and with sounds off the computer's reply adds no
		// sound line.
		String out = session.play("square 4 4\nchoose 0\n");
		check(out, "dialog: Resume game");
		assertFalse(out, out.contains("sound:"));
		assertEquals(0, highlighted().size());
		check(session.play("item 101\n"), "0 Off (checked)");
	}

	@Test
	public void playerNames() throws Exception {
		session.start();
		int[] board = screen();
		check(session.play("item 100\n"), "dialog: Players", "  0 Player\n", "  1 Player 2\n", "  2 Computer\n");
		check(session.play("choose 0\n"), "dialog: Player name", "text: Player\n");
		session.play("type Zed\nbutton positive\n");
		int[] zed = screen();
		assertFalse("the board shows the new name", Arrays.equals(board, zed));
		check(session.play("item 100\nchoose 0\ntype Bob\nbutton negative\nitem 100\n"), "text: Zed", "  0 Zed\n");
		assertArrayEquals("Cancel keeps the name", zed, screen());
		// An empty name shows as R_STR_PERSON_NO_NAME
		String noName = RuntimeEnvironment.getApplication().getString(R.string.r_str_person_no_name);
		// A bare "type" clears the field. Saving the empty name shows the no-name string in the
		// dialog list and in the edit field.
		check(session.play("choose 0\ntype\nbutton positive\nitem 100\nchoose 0\n"), "  0 " + noName + "\n", "text: " + noName + "\n");
		int[] empty = screen();
		assertFalse(Arrays.equals(zed, empty));
		session.play("type " + noName + "\nbutton positive\n");
		// Typing the no-name string itself gives the same picture as an empty name.
		assertArrayEquals(empty, screen());
	}

	@Test
	public void savedStateAndDamagedFiles() throws Exception {
		session.start();
		int[] fresh = screen();
		// Two moves, one undone; a name; piece names, legal moves, checkers notation, sounds off
		session.play("square 0 5\nsquare 1 4\n" + KUndo + "item 100\nchoose 0\ntype Zed\nbutton positive\n"
			+ "item 21\nitem 20\nchoose 1\nitem 23\nchoose 1\nitem 101\nchoose 0\n");
		int[] saved = screen();
		// Copied before the restart so the loop below can check the players the closed app held.
		MediaPlayer[] players = ((MediaPlayer[]) ReflectionHelpers.getField(session.device().iRenderer, "iMediaPlayers")).clone();
		// After the restart, each dialog is reopened only to read which value it preselects.
		// Cancel and the same choices leave the settings as they were.
		String out = session.play("restart\nitem 100\nchoose 0\nbutton negative\nitem 20\nchoose 1\nitem 23\nchoose 1\nitem 101\nchoose 0\n");
		check(out, "  0 Zed\n", "1 Yes (checked)", "1 Checkers (11-15) (checked)", "0 Off (checked)");
		assertFalse(out, out.contains("sound:"));
		for (MediaPlayer player : players)	// closing the app released its sounds
			assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertArrayEquals("the same displayed position, names and settings", saved, screen());
		// Damaged files give the defaults
		String folder = RuntimeEnvironment.getApplication().getFilesDir().getParent();
		for (String name : new String[] { "/GameSession.bin", "/ZmGameServer.bin" })
			try (FileOutputStream junk = new FileOutputStream(folder + name)) {
				junk.write("not a saved game, just junk".getBytes());
			}
		Session next = new Session();
		next.start();
		assertArrayEquals("the default board", fresh, next.device().pixels());
		// The new session's first command plays the new-game sound, and the dialog shows sounds on
		// by default.
		check(next.play("item 101\n"), "sound: newgamestarting", "1 On (checked)");
	}
}
