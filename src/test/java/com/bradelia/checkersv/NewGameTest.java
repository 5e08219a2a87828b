package com.bradelia.checkersv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.Menu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import phone.Device;
import phone.Session;

/** The computer opponent, the new-game flow and the trial, through CheckersV and its dialogs. */
@RunWith(RobolectricTestRunner.class)
public class NewGameTest {
	private final Session session = new Session();
	private int[] screen;

	/** The new-game flow after the resign dialog (or none): type, colour, computer at aLevel. */
	private String newGame(String aFirst, int aType, int aColour, int aLevel) throws Exception {
		return session.play("menu\nitem 5\n" + aFirst + "choose " + aType + "\nchoose " + aColour + "\nchoose 1\nchoose " + (aLevel - 1) + "\n");
	}

	/** 1 dark piece, 2 light piece, 0 none on the screen square of an aSize board (last frame read). */
	private int piece(int aCol, int aRow, int aSize) {
		if (aCol < 0 || aRow < 0 || aCol >= aSize || aRow >= aSize)
			return -1;
		int[] p = Device.squareCentre(aCol, aRow, aSize);
		int rgb = screen[p[1] * Device.KWidth + p[0]];
		int r = (rgb >> 16) & 255, g = (rgb >> 8) & 255, b = rgb & 255;
		return Math.max(r, Math.max(g, b)) < 90 ? 1 : Math.min(r, Math.min(g, b)) > 170 ? 2 : 0;
	}

	/** Pieces of aKind on the screen rows aFrom..aTo of an aSize board. */
	private int count(int aKind, int aFrom, int aTo, int aSize) {
		screen = session.device().pixels();
		int n = 0;
		for (int r = aFrom; r <= aTo; r++)
			for (int c = 0; c < aSize; c++)
				n += piece(c, r, aSize) == aKind ? 1 : 0;
		return n;
	}

	private static int occurrences(String aText, String aPart) {
		return aText.split(aPart, -1).length - 1;
	}

	@Test
	public void newGameFlowStartsTheChosenGame() throws Exception {
		session.start();
		String out = newGame("button positive\n", 4, 0, 3);
		assertTrue(out, out.contains("dialog: Resign game") && out.contains("0 American checkers (checked)"));
		assertTrue(out, out.contains("dialog: Your colour\n  0 Light (checked)") && out.contains("sound: newgamestarting"));
		// International: a 10 x 10 board, the owner's light pieces at the bottom, the light side to move
		assertEquals(20, count(2, 6, 9, 10));
		assertEquals(20, count(1, 0, 3, 10));
		assertEquals(0, count(2, 0, 5, 10) + count(1, 4, 9, 10));
		// Again, as dark: the type, the opposition and the level are preselected; the computer moves first
		out = newGame("button positive\n", 4, 1, 3);
		assertTrue(out, out.contains("4 International checkers (checked)") && out.contains("1 Computer (checked)"));
		assertTrue(out, out.contains("2 Level 3 (beginner) (checked)"));
		assertTrue(out, out.endsWith("sound: newgamestarting\nsound: piecemove\n"));
		assertEquals(20, count(1, 6, 9, 10));
		assertEquals(19, count(2, 0, 3, 10));
		assertEquals(1, count(2, 4, 5, 10));
	}

	@Test
	public void computerAnswersAndPlaysToTheEnd() throws Exception {
		session.start();
		// Not resigning (command 7) leaves the game as it was; nothing to move now while the owner is to move
		String out = session.play("menu\nitem 5\nbutton negative\n");
		assertTrue(out, out.contains("dialog: Resign game") && !out.contains("Move now") && out.endsWith("> button negative\n"));
		out = session.play("square 0 5\nsquare 1 4\n");
		assertEquals(out, 2, occurrences(out, "sound: piecemove"));
		assertEquals(1, count(1, 4, 4, 8));
		assertEquals(11, count(2, 0, 2, 8));
		assertEquals(1, count(2, 3, 4, 8));
		// The owner throws its men forward: the computer captures them until the game is over
		StringBuilder all = new StringBuilder();
		for (int turn = 0; turn < 150 && !all.toString().contains("dialog: Game over"); turn++) {
			screen = session.device().pixels();
			List<int[]> moves = new ArrayList<>();	// jumps, men offered to a capture, other moves, back (kings)
			for (int r = 0; r < 8; r++)
				for (int c = 0; c < 8; c++)
					for (int i = 0; i < 8 && piece(c, r, 8) == 1; i++) {
						int j = 1 + (i & 1), dc = (i & 2) - 1, dr = (i & 4) / 2 - 1, tc = c + dc * j, tr = r + dr * j;
						if (piece(tc, tr, 8) != 0 || j == 2 && piece(c + dc, r + dr, 8) != 2)
							continue;
						boolean offer = false;
						for (int e = -1; e <= 1; e += 2)
							offer |= piece(tc + e, tr - 1, 8) == 2 && (piece(tc - e, tr + 1, 8) == 0 || tc - e == c && tr + 1 == r);
						moves.add(new int[] { c, r, tc, tr, j == 2 ? 0 : dr > 0 ? 3 : offer ? 1 : 2 });
					}
			moves.sort((a, b) -> a[4] - b[4]);
			for (int[] m : moves) {
				out = session.play("square " + m[0] + " " + m[1] + "\nsquare " + m[2] + " " + m[3] + "\n");
				all.append(out);
				if (!out.contains("invalidmove"))
					break;
			}
		}
		out = all.toString();
		assertTrue(out, out.contains("sound: computercapture"));
		assertTrue(out, out.contains("sound: gameoverwin\ndialog: Game over\n  You lose. Computer wins."));
		// Next game (command 10)
		out = session.play("button positive\n");
		assertTrue(out, out.contains("dialog: Game type"));
	}

	@Test
	public void moveNowWhileTheComputerThinks() throws Exception {
		session.start();
		newGame("button positive\n", 0, 0, 22);
		Device device = session.device();
		int[] from = Device.squareCentre(0, 5, 8), to = Device.squareCentre(1, 4, 8);
		device.tap(from[0], from[1]);
		device.tap(to[0], to[1]);
		device.frame(1);
		assertEquals(Arrays.asList("piecemove"), device.sounds());
		assertEquals(1, device.viewInt("getMoveNowRequired"));
		// The menu offers Move now; choosing it makes the computer move with no further frame
		CheckersV activity = (CheckersV) device.iActivity;
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		assertEquals("Move now", menu.findItem(12).getTitle().toString());
		activity.onOptionsItemSelected(menu.findItem(12));
		device.sync();
		assertEquals(Arrays.asList("piecemove"), device.sounds());
		assertEquals(0, device.viewInt("getMoveNowRequired"));
		device.frame(1);
		assertEquals(11, count(2, 0, 2, 8));
		assertEquals(1, count(2, 3, 4, 8));
		activity.onPrepareOptionsMenu(menu);
		assertNull(menu.findItem(12));
	}

	/** The first glyph of each word of the statistics line (white text), as pixels. */
	private List<String> statisticsWords() {
		int[] px = session.device().pixels();
		int w = Device.KWidth, top = -1, bottom = -2;
		for (int i = 0; i < 700 * w; i++)
			if (min(px[i]) > 150) {
				top = top < 0 ? i / w : top;
				bottom = i / w;
			}
		List<int[]> glyphs = new ArrayList<>();
		for (int x = 0, start = -1; x <= w; x++) {
			boolean on = false;
			for (int y = top; x < w && y <= bottom; y++)
				on |= min(px[y * w + x]) > 100;
			if (on && start < 0)
				start = x;
			else if (!on && start >= 0) {
				glyphs.add(new int[] { start, x });
				start = -1;
			}
		}
		List<String> words = new ArrayList<>();
		for (int i = 0; i < glyphs.size(); i++)
			if (i == 0 || glyphs.get(i)[0] - glyphs.get(i - 1)[1] >= 8) {
				StringBuilder glyph = new StringBuilder();
				for (int y = top; y <= bottom; y++)
					for (int x = glyphs.get(i)[0]; x < glyphs.get(i)[1]; x++)
						glyph.append(px[y * w + x]).append(',');
				words.add(glyph.toString());
			}
		return words;
	}

	private static int min(int aRgb) {
		return Math.min((aRgb >> 16) & 255, Math.min((aRgb >> 8) & 255, aRgb & 255));
	}

	@Test
	public void resigningCountsALoss() throws Exception {
		session.start();
		session.play("menu\nitem 18\n");
		assertEquals(0, statisticsWords().size());
		String out = session.play("item 3\nmenu\nitem 5\nbutton positive\nrestart\nmenu\nitem 18\n");
		assertTrue(out, out.contains("screen: 3 statistics"));
		// "Level 1: Won 0, Lost 1, Drawn 0, Win % 0": the numbers' first glyphs 1 0 1 0 0
		List<String> words = statisticsWords();
		assertEquals(11, words.size());
		List<String> numbers = Arrays.asList(words.get(1), words.get(3), words.get(5), words.get(7), words.get(10));
		assertEquals(Arrays.asList(numbers.get(0), numbers.get(1), numbers.get(0), numbers.get(1), numbers.get(1)), numbers);
		assertFalse(numbers.get(0).equals(numbers.get(1)));
		// The resigned game is over: New game goes straight to the game type
		out = session.play("item 3\nmenu\nitem 5\n");
		assertTrue(out, out.contains("dialog: Game type") && !out.contains("Resign"));
	}

	/** Pixels of the side-to-move colour (a name's) in the screen rows aFrom..aTo. */
	private int marked(int aFrom, int aTo) {
		int n = 0;
		for (int i = aFrom * Device.KWidth; i < aTo * Device.KWidth; i++)
			n += ((screen[i] >> 16) & 255) > 220 && ((screen[i] >> 8) & 255) > 180 && (screen[i] & 255) < 130 ? 1 : 0;
		return n;
	}

	@Test
	public void trialEndsAfterTenGames() throws Exception {
		session.start();
		Set<Integer> boards = new HashSet<>();
		for (int game = 2; game <= 10; game++) {
			// 3-move games against the second player: three random plies, then the light side (top) to move
			String out = session.play("menu\nitem 5\nbutton positive\nchoose 1\nchoose 0\nchoose 0\n");
			assertTrue(out, out.contains("sound: newgamestarting"));
			screen = session.device().pixels();
			assertTrue(marked(0, 160) > 0 && marked(640, 720) == 0);
			boards.add(Arrays.hashCode(Arrays.copyOfRange(screen, 160 * Device.KWidth, 640 * Device.KWidth)));
		}
		assertTrue(boards.size() > 1);
		assertEquals(0, session.device().viewInt("getTrialCompleted"));
		String out = session.play("tap 420 760\nmenu\nitem 5\nbutton positive\n");
		assertFalse(out, out.contains("intent:") || out.contains("dialog: Game type"));
		assertEquals(1, session.device().viewInt("getTrialCompleted"));
		// The menu (here through the Options button) offers only Version; New game is refused
		out = session.play("tap 60 760\n");
		assertTrue(out, out.endsWith("menu:\n  102 Version\n"));
		session.device().onGl(() -> ((AppRenderer) session.device().iRenderer).onHandleCommand(5));
		out = session.play("tap 420 760\n");
		assertFalse(out, out.contains("dialog:"));
		assertTrue(out, out.contains("intent: android.intent.action.VIEW market://search?q=ExampleGames"));
		// Nothing resets it
		out = session.play("restart\nmenu\n");
		assertTrue(out, out.endsWith("menu:\n  102 Version\n"));
	}
}
