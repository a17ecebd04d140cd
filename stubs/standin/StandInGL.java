/*
 * Stand-in for the device's OpenGL ES 1 renderer, which no machine here has: a GL10 that hands
 * out texture names, remembers which are live and counts the quads drawn with each. Every other
 * GL call does nothing.
 */
package standin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.microedition.khronos.opengles.GL10;

public class StandInGL implements InvocationHandler {
	public final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] { GL10.class }, this);
	/** texture names handed out and not yet deleted */
	public final Set<Integer> live = new HashSet<>();
	/** quads drawn with each texture since the last clear() */
	public final Map<Integer, Integer> drawn = new HashMap<>();
	private int next = 1, bound;

	public void clear() {
		drawn.clear();
	}

	@Override
	public Object invoke(Object proxy, Method m, Object[] a) {
		switch (m.getName()) {
			case "glGenTextures":
				for (int i = 0; i < (int) a[0]; i++) {
					live.add(next);
					((int[]) a[1])[(int) a[2] + i] = next++;
				}
				break;
			case "glDeleteTextures":
				for (int i = 0; i < (int) a[0]; i++) live.remove(((int[]) a[1])[(int) a[2] + i]);
				break;
			case "glBindTexture":
				bound = (int) a[1];
				break;
			case "glDrawArrays":
				drawn.merge(bound, 1, Integer::sum);
				break;
		}
		// Int calls give 0; others, glGetString included, give null, unlike real GL.
		return m.getReturnType() == int.class ? Integer.valueOf(0) : null;
	}
}
