// Stand-in for the phone's GPU, not part of the product: an off-screen Mesa GL ES 1.x context
// (stubs/native/stubgl.c) and a GL10 that forwards the calls AppRenderer makes to it.
package phone;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

public final class StubGl {
	static {
		System.loadLibrary("stubgl");
	}

	private StubGl() {
	}

	/** Creates the context with a aWidth x aHeight pbuffer, current on the calling thread; an error text or null. */
	public static native String init(int aWidth, int aHeight);
	/** GL_VERSION and GL_RENDERER. */
	public static native String renderer();
	public static native void genTextures(int aCount, int[] aIds, int aOffset);
	public static native void bindTexture(int aTarget, int aId);
	public static native void texParameterf(int aTarget, int aName, float aValue);
	/** Uploads ARGB ints as RGBA bytes. */
	public static native void texImage2D(int aTarget, int aLevel, int aWidth, int aHeight, int[] aArgb);
	/** The frame as ARGB ints, top row first. */
	public static native void readPixels(int aWidth, int aHeight, int[] aArgb);

	/** A GL10 whose texture calls reach the real GL; the other methods are not used by AppRenderer. */
	public static GL10 gl10() {
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, (proxy, method, args) -> {
			switch (method.getName()) {
			case "glGenTextures":
				if (args.length == 3) {
					genTextures((Integer) args[0], (int[]) args[1], (Integer) args[2]);
					return null;
				}
				break;
			case "glBindTexture":
				bindTexture((Integer) args[0], (Integer) args[1]);
				return null;
			case "glTexParameterf":
				texParameterf((Integer) args[0], (Integer) args[1], (Float) args[2]);
				return null;
			case "hashCode":
				return System.identityHashCode(proxy);
			case "equals":
				return proxy == args[0];
			case "toString":
				return "phone.StubGl GL10";
			}
			throw new UnsupportedOperationException("stand-in GL10: " + method.getName());
		});
	}
}
