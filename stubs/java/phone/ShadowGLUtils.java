// Stand-in for the phone's GPU, not part of the product: Robolectric's GLUtils.texImage2D does
// nothing; this shadow uploads the bitmap's pixels to the real (Mesa) GL of StubGl.
package phone;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GLUtils.class)
public class ShadowGLUtils {
	/** As on the phone: the bitmap's pixels, premultiplied when the bitmap is, as RGBA level aLevel. */
	@Implementation
	protected static void texImage2D(int aTarget, int aLevel, Bitmap aBitmap, int aBorder) {
		int w = aBitmap.getWidth(), h = aBitmap.getHeight();
		int[] argb = new int[w * h];
		aBitmap.getPixels(argb, 0, w, 0, 0, w, h);
		if (aBitmap.isPremultiplied()) {
			for (int i = 0; i < argb.length; i++) {
				int p = argb[i], a = p >>> 24;
				if (a != 255)
					argb[i] = (a << 24) | ((((p >> 16) & 255) * a / 255) << 16) | ((((p >> 8) & 255) * a / 255) << 8) | ((p & 255) * a / 255);
			}
		}
		StubGl.texImage2D(aTarget, aLevel, w, h, argb);
	}
}
