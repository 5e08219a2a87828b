// Stand-in for the phone's screen, not part of the product: what the framework's GL thread does
// with a real surface (onSurfaceCreated, onSurfaceChanged, onDrawFrame on the view's own GL thread,
// with StubGl's off-screen context), reading the frame back, and the user's touches and keys
// through the real view and activity. Sounds are seen through Robolectric's MediaPlayer.
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.microedition.khronos.opengles.GL10;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

public class Device {
	public static final int KWidth = 480;
	public static final int KHeight = 800;
	private static final List<ShadowMediaPlayer> iPlayers = new ArrayList<>();

	public final Activity iActivity;
	public final GLSurfaceView iView;
	public final GLSurfaceView.Renderer iRenderer;
	private final GL10 iGl = StubGl.gl10();

	/** Call before the activity is created: the screen's size, MediaPlayer.create gives players (noted for sounds()). */
	public static void prepare() {
		RuntimeEnvironment.setQualifiers("w" + KWidth + "dp-h" + KHeight + "dp-mdpi");
		iPlayers.clear();
		ShadowMediaPlayer.setMediaInfoProvider(aSource -> new ShadowMediaPlayer.MediaInfo(300, 0));
		ShadowMediaPlayer.setCreateListener((aPlayer, aShadow) -> iPlayers.add(aShadow));
	}

	/** Attaches to a started activity whose content view is a GLSurfaceView with a public field iRenderer. */
	public Device(Activity aActivity) {
		iActivity = aActivity;
		iView = (GLSurfaceView) ((ViewGroup) aActivity.findViewById(android.R.id.content)).getChildAt(0);
		try {
			Field f = iView.getClass().getField("iRenderer");
			f.setAccessible(true);
			iRenderer = (GLSurfaceView.Renderer) f.get(iView);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		onGl(() -> {
			String error = StubGl.init(KWidth, KHeight);
			if (error != null)
				throw new IllegalStateException(error);
			iRenderer.onSurfaceCreated(iGl, null);
			iRenderer.onSurfaceChanged(iGl, KWidth, KHeight);
		});
		idle();
	}

	/** Runs aRunnable on the view's GL thread and waits; its failure is thrown here. */
	public void onGl(Runnable aRunnable) {
		CountDownLatch done = new CountDownLatch(1);
		Throwable[] failure = new Throwable[1];
		iView.queueEvent(() -> {
			try {
				aRunnable.run();
			} catch (Throwable e) {
				failure[0] = e;
			} finally {
				done.countDown();
			}
		});
		try {
			if (!done.await(120, TimeUnit.SECONDS))
				throw new IllegalStateException("GL thread does not answer");
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		if (failure[0] instanceof RuntimeException)
			throw (RuntimeException) failure[0];
		if (failure[0] != null)
			throw new IllegalStateException(failure[0]);
	}

	/** Waits until the events queued so far on the GL thread have run. */
	public void sync() {
		onGl(() -> { });
	}

	/** Draws aCount frames, then lets the main looper run what they asked for. */
	public void frame(int aCount) {
		onGl(() -> {
			for (int i = 0; i < aCount; i++)
				iRenderer.onDrawFrame(iGl);
		});
		idle();
	}

	/** Runs the messages waiting on the main looper (dialogs, menu, market). */
	public void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The last frame drawn, ARGB, top row first. */
	public int[] pixels() {
		int[] argb = new int[KWidth * KHeight];
		onGl(() -> StubGl.readPixels(KWidth, KHeight, argb));
		return argb;
	}

	public int pixel(int aX, int aY) {
		return pixels()[aY * KWidth + aX];
	}

	public void screenshot(File aFile) throws IOException {
		BufferedImage image = new BufferedImage(KWidth, KHeight, BufferedImage.TYPE_INT_RGB);
		image.setRGB(0, 0, KWidth, KHeight, pixels(), 0, KWidth);
		ImageIO.write(image, "png", aFile);
	}

	private void touch(int aAction, long aDown, float aX, float aY) {
		MotionEvent e = MotionEvent.obtain(aDown, SystemClock.uptimeMillis(), aAction, aX, aY, 0);
		iView.dispatchTouchEvent(e);
		e.recycle();
	}

	public void tap(int aX, int aY) {
		long down = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, down, aX, aY);
		touch(MotionEvent.ACTION_UP, down, aX, aY);
		sync();
		idle();
	}

	/** Down at the first point, moves in steps, up at the second. */
	public void drag(int aX1, int aY1, int aX2, int aY2) {
		long down = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, down, aX1, aY1);
		for (int i = 1; i <= 4; i++)
			touch(MotionEvent.ACTION_MOVE, down, aX1 + (aX2 - aX1) * i / 4f, aY1 + (aY2 - aY1) * i / 4f);
		touch(MotionEvent.ACTION_UP, down, aX2, aY2);
		sync();
		idle();
	}

	/** A key press and release through the activity, as the window delivers it. */
	public void key(int aKeyCode) {
		iActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, aKeyCode));
		iActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, aKeyCode));
		sync();
		idle();
	}

	/** Calls a public no-argument int method of the (package-private) view, e.g. getCurrentDisplayType. */
	public int viewInt(String aMethod) {
		try {
			Method m = iView.getClass().getMethod(aMethod);
			m.setAccessible(true);
			return (Integer) m.invoke(iView);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The centre of the square at screen column aCol, row aRow (0 top left) of an aSize board (core.h layout). */
	public static int[] squareCentre(int aCol, int aRow, int aSize) {
		int cell = Math.min(KWidth, KHeight) / aSize;
		return new int[] { (KWidth - aSize * cell) / 2 + aCol * cell + cell / 2, (KHeight - aSize * cell) / 2 + aRow * cell + cell / 2 };
	}

	public int displayType() {
		return viewInt("getCurrentDisplayType");
	}

	/** Raw resource names of the sounds started since the last call; they are then let finish. */
	public List<String> sounds() {
		List<String> names = new ArrayList<>();
		for (ShadowMediaPlayer p : iPlayers)
			if (p.getState() == ShadowMediaPlayer.State.STARTED) {
				names.add(iActivity.getResources().getResourceEntryName(p.getSourceResId()));
				p.doStop();
				p.setState(ShadowMediaPlayer.State.PLAYBACK_COMPLETED);
				p.invokeCompletionListener();
			}
		return names;
	}
}
