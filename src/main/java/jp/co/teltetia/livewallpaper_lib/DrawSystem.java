/*
 * Draws batches of textured squares through OpenGL ES 1 client arrays. buffer makes direct,
 * native-order float buffers that GL can read, and put rewrites them by index so their position
 * stays at 0. draw2D refills the same two shared eight-float buffers for every square, so only one
 * draw2D call may be in progress at a time.
 */
package jp.co.teltetia.livewallpaper_lib;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class DrawSystem {
	private static final FloatBuffer vertex = buffer(new float[8]);
	private static final FloatBuffer coord = buffer(new float[8]);

	/** GLに渡せるバッファ(値は位置0から) */
	static FloatBuffer buffer(float... v) {
		// Each float takes 4 bytes. GL reads the data outside the Java heap in the platform's byte
		// order, which is why the buffer is direct and in native order.
		FloatBuffer b = ByteBuffer.allocateDirect(v.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		put(b, v);
		return b;
	}

	/** 位置を動かさずに書く */
	private static void put(FloatBuffer b, float... v) {
		// Absolute puts leave the position at 0. Relative puts would move it to the end, and GL
		// reads from the buffer's position.
		for (int i = 0; i < v.length; i++) b.put(i, v[i]);
	}

	/**
	 * count 個の正方形を texture で描く
	 * @param x 左上X
	 * @param y 左上Y
	 * @param size 一辺
	 * @param rot 中心での回転(度)
	 * @param alpha 不透明度(0..1)
	 * @param cord 1個につき4つのテクスチャ座標(左, 上, 右, 下)
	 */
	public static void draw2D(GL10 gl, float[] x, float[] y, float[] size, float[] rot, float[] alpha,
			float[] cord, int texture, int count) {
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);
		for (int i = 0; i < count; i++) {
			// The corners sit around the origin so that glRotatef turns the square about its
			// centre. The translate then moves that centre to x + h, y + h. For example, x = 10
			// and size = 20 give a centre at 20.
			float h = size[i] / 2;
			put(vertex, -h, -h, h, -h, -h, h, h, h);
			float l = cord[i * 4], t = cord[i * 4 + 1], r = cord[i * 4 + 2], b = cord[i * 4 + 3];
			// The texture corners go in the same order as the vertices: top-left, top-right,
			// bottom-left, bottom-right. This order makes two triangles in GL_TRIANGLE_STRIP.
			put(coord, l, t, r, t, l, b, r, b);
			gl.glPushMatrix();
			gl.glTranslatef(x[i] + h, y[i] + h, 0);
			gl.glRotatef(rot[i], 0, 0, 1);
			// Scaling all four channels by alpha gives premitted colour. It suits the GL_ONE,
			// GL_ONE_MINUS_SRC_ALPHA blend that MyWallpaperService sets, though draw2D does not
			// set any blend itself.
			gl.glColor4f(alpha[i], alpha[i], alpha[i], alpha[i]);
			gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertex);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, coord);
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
			// Popping after each square stops one square's translate and rotate from adding up
			// into the next.
			gl.glPopMatrix();
		}
	}
}
