package com.bradelia.checkersv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import phone.Device;
import phone.Session;

/** A game played by touch and keys through CheckersV (two humans unless said; board 480 x 800, core.h layout). */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {
	private final Session session = new Session();

	// New game (resigning the default one) of aType, owner plays item 0 (moves first), against the second human
	private static String twoHumans(int aType) {
		return "menu\nitem 5\nbutton positive\nchoose " + aType + "\nchoose 0\nchoose 0\n";
	}

	// Screen square of a coordinate such as "c3" (8 x 8, owner's side 0 at the bottom)
	private static int[] at(String aSquare) {
		return Device.squareCentre(aSquare.charAt(0) - 'a', 8 - Integer.parseInt(aSquare.substring(1)), 8);
	}

	// Taps for moves such as "c3-d4 e5xc3xe1": one tap a square, landing squares one at a time
	private static String taps(String aMoves) {
		StringBuilder s = new StringBuilder();
		for (String square : aMoves.trim().split("[-x ]+"))
			s.append("tap ").append(at(square)[0]).append(' ').append(at(square)[1]).append('\n');
		return s.toString();
	}

	// What each square shows: d dark piece, l light piece, . none
	private String pieces(String aSquares) {
		int[] screen = session.device().pixels();
		StringBuilder s = new StringBuilder();
		for (String square : aSquares.split(" ")) {
			int c = screen[at(square)[1] * Device.KWidth + at(square)[0]];
			int max = Math.max((c >> 16) & 255, Math.max((c >> 8) & 255, c & 255)), min = Math.min((c >> 16) & 255, Math.min((c >> 8) & 255, c & 255));
			s.append(max < 90 ? 'd' : min > 170 ? 'l' : '.');
		}
		return s.toString();
	}

	// Pixel rows aTop..aBottom of the last frame
	private int[] rows(int aTop, int aBottom) {
		return Arrays.copyOfRange(session.device().pixels(), aTop * Device.KWidth, aBottom * Device.KWidth);
	}

	private int[] board() {
		return rows(160, 640);
	}

	// Below the board, above the buttons: the bottom name and the status line
	private int[] status() {
		return rows(640, 720);
	}

	private static int count(String aText, String aPart) {
		return aText.split(aPart, -1).length - 1;
	}

	@Test
	public void movesByTapDragAndKeys() throws Exception {
		session.start();
		session.play(twoHumans(0));
		int[] before = status();
		String out = session.play(taps("a3-b4"));
		assertTrue(out, out.contains("sound: piecemove"));
		assertEquals("a3 empty, b4 dark", ".d", pieces("a3 b4"));
		int[] coordinate = status();
		assertFalse("the move in the status line", Arrays.equals(before, coordinate));
		session.play("item 23\nchoose 1\n");
		assertFalse("the move in checkers notation", Arrays.equals(coordinate, status()));

		int[] from = at("b6"), to = at("a5");
		out = session.play("drag " + from[0] + " " + from[1] + " " + to[0] + " " + to[1] + "\n");
		assertTrue(out, out.contains("sound: piecemove"));
		assertEquals("dragged b6-a5", ".l", pieces("b6 a5"));

		// The cursor appears on a1 and moves one square a press (the key up acts no more)
		session.play("key 5\nkey DPAD_RIGHT\n");
		int blue = 0x28a0ff, left = Device.squareCentre(1, 7, 8)[0] - 28, y = Device.squareCentre(1, 7, 8)[1];
		assertEquals("cursor on b1", blue, session.device().pixel(left, y) & 0xffffff);
		assertTrue("cursor not on c1", (session.device().pixel(left + 60, y) & 0xffffff) != blue);
		out = session.play("key 6\nkey DPAD_UP\nkey 2\nkey 6\nkey 6\nkey DPAD_CENTER\nkey 4\nkey 2\nkey SPACE\n");
		assertEquals(out, 1, count(out, "sound: piecemove"));
		assertFalse(out, out.contains("invalid"));
		assertEquals("keys made e3-d4", ".d", pieces("e3 d4"));
		out = session.play("key 2\nkey 2\nkey 6\nkey 6\nkey ENTER\nkey DPAD_LEFT\nkey 8\nkey 5\n");
		assertEquals(out, 1, count(out, "sound: piecemove"));
		assertEquals("keys made f6-e5", ".l", pieces("f6 e5"));
	}

	@Test
	public void invalidTapShowsItsMessageAndSound() throws Exception {
		session.start();
		int[] board = board(), status = status();
		String out = session.play(taps("d4"));	// an empty square
		assertTrue(out, out.contains("sound: invalidmove"));
		assertTrue("the board stays", Arrays.equals(board, board()));
		int[] noPiece = status();
		assertFalse("a message in the status line", Arrays.equals(status, noPiece));
		out = session.play(taps("b6"));	// the other side's piece
		assertTrue(out, out.contains("sound: invalidmove"));
		assertFalse("another message", Arrays.equals(noPiece, status()));
		assertTrue("the board stays", Arrays.equals(board, board()));
	}

	@Test
	public void multiCaptureOneLandingSquareAtATime() throws Exception {
		session.start();
		session.play(twoHumans(0) + taps("g3-h4 f6-e5 h2-g3 d6-c5 h4-g5"));
		String out = session.play(taps("h6 f4"));
		assertFalse(out, out.contains("sound"));
		assertEquals("on f4, g5 still there", ".ldd", pieces("h6 f4 g5 g3"));
		out = session.play(taps("e3"));	// not a landing square: the piece stays on f4
		assertTrue(out, out.contains("sound: invalidmove"));
		out = session.play(taps("h2"));
		assertTrue(out, out.contains("sound: humancapture2"));
		assertEquals("both taken, on h2", "....l", pieces("h6 f4 g5 g3 h2"));
	}

	@Test
	public void undoAndResumeBothWays() throws Exception {
		session.start();
		session.play(twoHumans(0) + taps("g3-h4 f6-e5"));
		String undo = "tap 240 760\n", redo = "tap 400 760\n";
		session.play("key STAR\n");
		assertEquals("one move back", "dl.", pieces("h4 f6 e5"));
		session.play(undo);
		assertEquals("two moves back", "d.l.", pieces("g3 h4 f6 e5"));
		session.play("key POUND\n");
		assertEquals("one forward", "dl.", pieces("h4 f6 e5"));

		String out = session.play(taps("b6"));
		assertTrue(out, out.contains("dialog: Resume game from"));
		session.play("choose 1\n");	// after all moves
		assertEquals("the latest position", "d.l", pieces("h4 f6 e5"));

		session.play(undo);
		session.play(taps("b6"));
		session.play("choose 0\n" + redo);	// from the displayed position: f6-e5 dropped
		assertEquals("nothing to redo", "dl.", pieces("h4 f6 e5"));
		out = session.play(taps("b6-a5"));
		assertTrue("play goes on: " + out, out.contains("sound: piecemove"));
		assertEquals(".l", pieces("b6 a5"));
	}

	@Test
	public void suicideGameOverByTaps() throws Exception {
		session.start();
		// A short Suicide game (type 12): dark, the owner, loses its last piece and so wins
		String out = session.play(twoHumans(12) + taps("e3-f4 f6-g5 a3-b4 g5xe3 d2xf4 b6-c5 c1-d2 c5xa3xc1 a1-b2 c1xe3xg5 e1-d2"
			+ " d6-e5 g3-f4 e5xg3xe1 g1-f2 e1xg3 h2xf4 g5xe3xc1xa3 c3-b4 a3xc5"));
		assertTrue(out, out.contains("sound: gameoverwin\ndialog: Game over\n  Player wins!\n"));
		assertEquals("..l", pieces("a3 b4 c5"));
		session.play("button negative\nkey STAR\n");	// review: the finished game stays for Undo
		assertEquals("ld.", pieces("a3 b4 c5"));
	}
}
