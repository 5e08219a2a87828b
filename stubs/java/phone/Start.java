// Stand-in for the phone, not part of the product: the start command's main class. Runs itself
// through JUnit under Robolectric: a Session reads the user's actions from standard input.
package phone;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Start {
	public static void main(String[] aArgs) {
		Result result = new JUnitCore().run(Start.class);
		for (Failure f : result.getFailures())
			System.err.println(f.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		Session session = new Session(System.out);
		session.start();
		session.play(new BufferedReader(new InputStreamReader(System.in)));
	}
}
