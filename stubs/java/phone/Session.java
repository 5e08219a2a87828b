// Stand-in for the phone, not part of the product: the start command's session (the tests use it
// too). Inside a Robolectric sandbox it launches the real CheckersV, attaches the Device (480 x 800) and does the user's part from
// standard input, one action a line (stubs/README.md); prints what the user would notice.
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import com.bradelia.checkersv.CheckersV;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Drives CheckersV inside a Robolectric sandbox from text actions and prints what changed after
 * each one. play splits each line into a verb and its arguments, and act routes them to the menu,
 * to the showing dialog or to Device input. When act returns true, settle renders one frame, plus
 * up to 100 more while getMoveNowRequired is nonzero and no dialog shows, and then report prints
 * the results. A proxy around the window callback records the options menu when it opens. iShown
 * and iScreen hold what was already printed, so each report lists only new sounds, intents, alert
 * dialogs, an opened menu, a screen change or finishing.
 */
public class Session {
	private final PrintStream iOut;
	private ActivityController<CheckersV> iController;
	private Device iDevice;
	private CheckersV iActivity;
	private Menu iMenu;				// the options menu while it is open
	private boolean iMenuOpened;	// the menu opened during the current action
	private int iShown;				// dialogs shown so far
	private int iScreen = -1;
	private final List<String> iHeard = new ArrayList<>();	// sounds started during the action

	private final ByteArrayOutputStream iBuffer = new ByteArrayOutputStream();

	/** A session that prints to aOut. */
	public Session(PrintStream aOut) {
		iOut = aOut;
	}

	/** A session that keeps what it prints (for the tests: see play(String)). */
	public Session() {
		iOut = new PrintStream(iBuffer, true);
	}

	/** Does the actions of aScript (lines); returns what the session printed since the last call. */
	public String play(String aScript) throws Exception {
		play(new BufferedReader(new StringReader(aScript)));
		String printed = iBuffer.toString();
		iBuffer.reset();
		return printed;
	}

	/** Launches CheckersV and attaches the Device. */
	public void start() {
		Device.prepare();
		iController = Robolectric.buildActivity(CheckersV.class).setup();
		iActivity = iController.get();
		watchMenu();
		iDevice = new Device(iActivity);
		iScreen = -1;
		iOut.println("CheckersV on " + Device.KWidth + " x " + Device.KHeight + " (" + glName() + ")");
		settle();
	}

	public Device device() {
		return iDevice;
	}

	/** Does the actions of aIn, one a line, until its end or quit. */
	public void play(BufferedReader aIn) throws Exception {
		for (String line; (line = aIn.readLine()) != null;) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			if (line.equals("quit"))
				break;
			iOut.println("> " + line);
			try {
				// A bad argument, such as a non-number or a missing operand, throws a
				// RuntimeException that the catch below turns into an "error:" line, and the
				// session goes on to the next line.
				if (act(line.split("\\s+", 2)[0], line.contains(" ") ? line.substring(line.indexOf(' ') + 1).trim() : ""))
					settle();
			} catch (RuntimeException e) {
				iOut.println("error: " + e);
			}
			iOut.flush();
		}
	}

	private String glName() {
		String[] name = new String[1];
		iDevice.onGl(() -> name[0] = StubGl.renderer());
		return name[0];
	}

	/** Notes the options menu when the window prepares it to be shown. */
	private void watchMenu() {
		Window window = iActivity.getWindow();
		Window.Callback callback = window.getCallback();
		window.setCallback((Window.Callback) Proxy.newProxyInstance(Window.Callback.class.getClassLoader(), new Class<?>[] { Window.Callback.class }, (aProxy, aMethod, aArgs) -> {
			Object result;
			try {
				result = aMethod.invoke(callback, aArgs);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
			if (aMethod.getName().equals("onPreparePanel") && (Integer) aArgs[0] == Window.FEATURE_OPTIONS_PANEL && Boolean.TRUE.equals(result)) {
				iMenu = (Menu) aArgs[2];
				iMenuOpened = true;
			}
			return result;
		}));
	}

	/** Does one action; true when frames should follow. */
	private boolean act(String aVerb, String aArgs) throws Exception {
		String[] a = aArgs.isEmpty() ? new String[0] : aArgs.split("\\s+");
		AlertDialog dialog = showingDialog();
		switch (aVerb) {
		case "frames":
			iDevice.frame(Integer.parseInt(a[0]));
			report();
			return false;
		case "screenshot":
			iDevice.screenshot(new File(aArgs));
			iOut.println("saved " + aArgs);
			return false;
		case "menu":
			closeMenu();
			iActivity.openOptionsMenu();
			iDevice.idle();
			if (iMenu == null)
				iOut.println("no menu on this screen");
			return true;
		case "item":
			selectItem(Integer.parseInt(a[0]));
			return true;
		case "restart":
			// The app is closed (paused: it saves) and started again
			closeMenu();
			iController.pause().stop().destroy();
			start();
			return false;
		}
		closeMenu();
		if (aVerb.equals("choose") || aVerb.equals("button") || aVerb.equals("type")) {
			if (dialog == null) {
				iOut.println("no dialog showing");
				return false;
			}
			if (aVerb.equals("choose"))
				shadowOf(dialog).clickOnItem(Integer.parseInt(a[0]));
			else if (aVerb.equals("type") && edit(dialog.getWindow().getDecorView()) == null)
				iOut.println("no text field");
			else if (aVerb.equals("type"))
				edit(dialog.getWindow().getDecorView()).setText(aArgs);
			else
				dialog.getButton(aArgs.equals("positive") ? DialogInterface.BUTTON_POSITIVE : aArgs.equals("negative") ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_NEUTRAL).performClick();
			iDevice.idle();
			iDevice.sync();
			return true;
		}
		int key = aVerb.equals("key") ? keyCode(a[0]) : 0;
		if (dialog != null) {
			// A dialog is modal: only Back reaches it (and cancels it when it can be cancelled)
			if (key == KeyEvent.KEYCODE_BACK && shadowOf(dialog).isCancelable())
				dialog.cancel();
			else
				iOut.println("a dialog is showing: use choose, button or type");
			iDevice.idle();
			return true;
		}
		switch (aVerb) {
		case "tap":
			iDevice.tap(Integer.parseInt(a[0]), Integer.parseInt(a[1]));
			break;
		case "drag":
			iDevice.drag(Integer.parseInt(a[0]), Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
			break;
		case "square": {
			int[] p = Device.squareCentre(Integer.parseInt(a[0]), Integer.parseInt(a[1]), a.length > 2 ? Integer.parseInt(a[2]) : 8);
			iDevice.tap(p[0], p[1]);
			break;
		}
		case "key":
			iDevice.key(key);
			break;
		default:
			iOut.println("actions: tap X Y | drag X1 Y1 X2 Y2 | square C R [N] | key KEYCODE_X | menu | item ID | choose N | button positive|negative|neutral | type TEXT | frames N | screenshot FILE | restart | quit");
			return false;
		}
		return true;
	}

	private static int keyCode(String aName) {
		int code = KeyEvent.keyCodeFromString(aName.startsWith("KEYCODE_") ? aName : "KEYCODE_" + aName);
		if (code == KeyEvent.KEYCODE_UNKNOWN)
			throw new IllegalArgumentException("unknown key " + aName);
		return code;
	}

	private void selectItem(int aId) {
		if (iMenu == null) {
			iActivity.openOptionsMenu();
			iDevice.idle();
			iMenuOpened = false;
		}
		MenuItem item = iMenu == null ? null : iMenu.findItem(aId);
		if (item == null || !item.isVisible() || !item.isEnabled()) {
			iOut.println("no item " + aId + " in the menu");
			return;
		}
		if (item.hasSubMenu()) {
			printMenu(item.getSubMenu(), "");
			return;
		}
		iActivity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
		closeMenu();
		iDevice.idle();
		iDevice.sync();
	}

	private void closeMenu() {
		if (iMenu != null)
			iActivity.closeOptionsMenu();
		iMenu = null;
		iMenuOpened = false;
	}

	/** Renders a frame, more while the computer is thinking, then prints what the user notices. */
	private void settle() {
		iHeard.addAll(iDevice.sounds());
		iDevice.frame(1);
		for (int i = 0; i < 100 && iDevice.viewInt("getMoveNowRequired") != 0 && showingDialog() == null; i++) {
			iHeard.addAll(iDevice.sounds());
			iDevice.frame(1);
		}
		report();
	}

	private void report() {
		iDevice.idle();
		iHeard.addAll(iDevice.sounds());
		for (String s : iHeard)
			iOut.println("sound: " + s);
		iHeard.clear();
		for (Intent intent; (intent = shadowOf(iActivity).getNextStartedActivity()) != null;)
			iOut.println("intent: " + intent.getAction() + " " + intent.getData());
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// iShown only grows, so a dialog that was shown and closed again between two reports is
		// skipped rather than printed later.
		for (; iShown < shown.size(); iShown++)
			if (shown.get(iShown).isShowing() && shown.get(iShown) instanceof AlertDialog)
				printDialog((AlertDialog) shown.get(iShown));
		if (iMenuOpened && iMenu != null)
			printMenu(iMenu, "menu:");
		iMenuOpened = false;
		int screen = iDevice.displayType();
		if (screen != iScreen)
			iOut.println("screen: " + screen + (screen == 1 ? " board" : screen == 3 ? " statistics" : screen == 5 ? " information" : ""));
		iScreen = screen;
		if (iActivity.isFinishing())
			iOut.println("activity finished");
	}

	private void printMenu(Menu aMenu, String aHeading) {
		if (!aHeading.isEmpty())
			iOut.println(aHeading);
		for (int i = 0; i < aMenu.size(); i++) {
			MenuItem item = aMenu.getItem(i);
			if (!item.isVisible())
				continue;
			iOut.println("  " + item.getItemId() + " " + item.getTitle() + (item.hasSubMenu() ? " >" : ""));
			if (item.hasSubMenu())
				for (int j = 0; j < item.getSubMenu().size(); j++) {
					MenuItem sub = item.getSubMenu().getItem(j);
					iOut.println("      " + sub.getItemId() + " " + sub.getTitle());
				}
		}
	}

	private void printDialog(AlertDialog aDialog) {
		ShadowAlertDialog s = shadowOf(aDialog);
		iOut.println("dialog: " + s.getTitle());
		if (s.getMessage() != null && s.getMessage().length() > 0)
			iOut.println("  " + s.getMessage().toString().replace("\n", "\n  "));
		CharSequence[] items = aDialog.getListView() == null ? null : s.getItems();
		for (int i = 0; items != null && i < items.length; i++)
			iOut.println("  " + i + " " + items[i] + (aDialog.getListView() != null && aDialog.getListView().isItemChecked(i) ? " (checked)" : ""));
		EditText edit = edit(aDialog.getWindow().getDecorView());
		if (edit != null)
			iOut.println("  text: " + edit.getText());
		String[] names = { "positive", "negative", "neutral" };
		int[] ids = { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL };
		StringBuilder buttons = new StringBuilder();
		for (int i = 0; i < 3; i++)
			if (aDialog.getButton(ids[i]) != null && aDialog.getButton(ids[i]).getVisibility() == View.VISIBLE)
				buttons.append(" ").append(names[i]).append(" '").append(aDialog.getButton(ids[i]).getText()).append("'");
		if (buttons.length() > 0)
			iOut.println("  buttons:" + buttons);
	}

	private static EditText edit(View aView) {
		if (aView instanceof EditText)
			return (EditText) aView;
		if (aView instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) aView).getChildCount(); i++) {
				EditText e = edit(((ViewGroup) aView).getChildAt(i));
				if (e != null)
					return e;
			}
		return null;
	}

	private static AlertDialog showingDialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--)
			if (shown.get(i).isShowing() && shown.get(i) instanceof AlertDialog)
				return (AlertDialog) shown.get(i);
		return null;
	}
}
