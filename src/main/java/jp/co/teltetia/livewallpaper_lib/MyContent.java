/*
 * Holds one node of a scene tree. Each node has image frames kept by key in a MyContentImages
 * store shared by the whole tree, a list of MyContentAnim steps, and named children. update(now)
 * runs the steps first, then the frames, then recurses into the children. draw pushes the node's
 * translation and horizontal scale so that children are placed relative to it. It draws the
 * current frame, then the children in creation order, multiplying opacity down the tree. Each node
 * eases its own scroll offset through scroll, and left and top add that offset to its position.
 */
package jp.co.teltetia.livewallpaper_lib;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import javax.microedition.khronos.opengles.GL10;

/**
 * One object of the scene: its own image frames, its animation steps and its children, which are
 * placed relative to it and drawn after it in the order they were made.
 */
public class MyContent {
	// 位置・拡大・角度・透明度(親からの相対)
	public float nowX = 0;
	public float nowY = 0;
	public float nowScaleX = 1;	// -1で自分と子を左右反転
	public float nowDegrees = 0;	// 画像の中心で回転
	public float nowAlpha = 255;	// 0..255
	public boolean visible = true;	// falseなら自分も子も描かない
	public boolean animStartFlag = false;	// アニメ再生中

	// テクスチャ座標(画像1枚でテクスチャ全体)
	private static final FloatBuffer uv = DrawSystem.buffer(0, 0, 1, 0, 0, 1, 1, 1);

	/**
	 * The same store is handed to every child made by set, so all nodes share one set of counted
	 * textures.
	 */
	private final MyContentImages images;
	/**
	 * LinkedHashMap keeps creation order, which is also the draw order. Later children are painted
	 * over earlier ones.
	 */
	final LinkedHashMap<String, MyContent> children = new LinkedHashMap<String, MyContent>();

	// 画像のコマ: MyContentImagesのキーと表示時間
	final ArrayList<Long> frames = new ArrayList<Long>();
	/**
	 * This list runs parallel to frames by index. A time of 0 stops update from advancing past
	 * that frame.
	 */
	private final ArrayList<Integer> frameTimes = new ArrayList<Integer>();
	int frame = 0;
	private boolean imagePlaying, imageLoop;
	/**
	 * -1 means the frame clock starts at the time of the next update.
	 */
	private long frameStart = -1;

	// アニメーションのステップ
	private final ArrayList<MyContentAnim> anims = new ArrayList<MyContentAnim>();
	private int anim = 0;
	private boolean animLoop;

	/**
	 * -1 means unset, and extent then falls back to the image or the children.
	 */
	private int width = -1, height = -1;	// setWidth/setHeightの値

	// スクロール追従(easeMove)
	private int easing;
	/**
	 * By default the node follows the horizontal scroll fully and ignores the vertical one.
	 */
	private float rateX = 1, rateY = 0, scrollX, scrollY;
	/**
	 * While this is false, the next scroll jumps straight to its target instead of easing.
	 */
	private boolean scrolled = false;

	MyContent(MyContentImages images, int easing) {
		this.images = images;
		this.easing = easing;
	}

	/** 子を作る(同名があればそれを返す) */
	public MyContent set(String name) {
		// Asking for an existing name returns that child, so repeated set calls never make
		// duplicates. A new child takes this node's store and current easing.
		MyContent c = children.get(name);
		if (c == null) {
			c = new MyContent(images, easing);
			children.put(name, c);
		}
		return c;
	}

	public MyContent get(String name) {
		return children.get(name);
	}

	public void addImage(int resId) {
		addImage(resId, 0);
	}

	/** 画像のコマを追加する。ms はそのコマの表示時間 */
	public void addImage(int resId, int ms) {
		// The key that images.add returns is what later lookups and images.del use. A time is
		// added next to it so both lists keep the same indexes.
		frames.add(images.add(resId, 0, false));
		frameTimes.add(ms);
	}

	public void removeAllImage() {
		// Each key is released once for each time it was added, which lets the store's count fall
		// to zero when its last user is gone.
		for (Long key : frames) {
			images.del(key);
		}
		frames.clear();
		frameTimes.clear();
		// stopImage puts frame back to 0, so no later update or draw reads an index from the
		// cleared list.
		stopImage();
	}

	/** 自分と子孫の画像をすべて手放す */
	void release() {
		// Only images are released here. The children stay in the map, so the caller clears them
		// if they must go too.
		removeAllImage();
		for (MyContent c : children.values()) {
			c.release();
		}
	}

	public void startImage() {
		startImage(false);
	}

	/** コマを最初から再生する。loopがfalseなら最後のコマで止まる */
	public void startImage(boolean loop) {
		frame = 0;
		frameStart = -1;
		// Playback is never switched on for an empty frame list, so update never indexes into
		// frameTimes when it is empty.
		imagePlaying = !frames.isEmpty();
		imageLoop = loop;
	}

	public void stopImage() {
		imagePlaying = false;
		frame = 0;
	}

	public void setWidth(int w) {
		width = w;
	}

	public void setHeight(int h) {
		height = h;
	}

	public int getWidth() {
		return (int) extent(true);
	}

	/** 指定サイズ、なければ今の画像、なければ子の右端(下端)まで */
	float extent(boolean horizontal) {
		int set = horizontal ? width : height;
		// An explicit size wins whenever it is set, even if it is 0.
		if (set >= 0) return set;
		if (!frames.isEmpty()) {
			// The size comes from the frame now shown, so it can change as the frames advance.
			return horizontal ? images.getWidth(frames.get(frame)) : images.getHeight(frames.get(frame));
		}
		float max = 0;
		for (MyContent c : children.values()) {
			// The result is the child's offset plus its own extent. For example, a child at nowX
			// 200 with a 40 px image gives 240. Scroll offsets are not included.
			max = Math.max(max, (horizontal ? c.nowX : c.nowY) + c.extent(horizontal));
		}
		return max;
	}

	/**
	 * スクロールへの追従を決める
	 * @param easing 残りの距離の1/easingずつ近づく
	 * @param rateX 横オフセットに付いていく割合(0で固定、1で手前の地面と同じ)
	 * @param rateY 縦オフセットに付いていく割合
	 */
	public void easeMove(int easing, float rateX, float rateY) {
		this.easing = easing;
		this.rateX = rateX;
		this.rateY = rateY;
	}

	/** スクロール量(ステージ座標)へ近づける。最初の1回はそのまま合わせる */
	void scroll(float x, float y) {
		if (!scrolled) {
			scrollX = x * rateX;
			scrollY = y * rateY;
			scrolled = true;
		}
		// On the first call the jump above makes the difference zero. After that the value closes
		// 1/easing of the gap on each call. For example, with easing 5 and a target of -374
		// starting from 0, one call gives -74.8.
		scrollX += (x * rateX - scrollX) / easing;
		scrollY += (y * rateY - scrollY) / easing;
	}

	/** 画面上の左上(ステージ座標): 位置とスクロール */
	float left() {
		return nowX + scrollX;
	}

	float top() {
		return nowY + scrollY;
	}

	/** 長さ ms のステップを追加する */
	public void addAnim(int ms) {
		anims.add(new MyContentAnim(ms));
	}

	public MyContentAnim getAnim(int i) {
		return anims.get(i);
	}

	public void removeAnim() {
		anims.clear();
		stopAnim();
	}

	public void startAnim() {
		startAnim(false);
	}

	/** ステップを順に再生する */
	public void startAnim(boolean loop) {
		anim = 0;
		animLoop = loop;
		// begin is given -1, so the first step takes its start from the next update's time and its
		// from-values from the node as it is now.
		animStartFlag = !anims.isEmpty();
		if (animStartFlag) anims.get(0).begin(this, -1);
	}

	public void stopAnim() {
		animStartFlag = false;
		anim = 0;
	}

	/** 時刻nowまでアニメーションとコマを進める(子も) */
	void update(long now) {
		while (animStartFlag) {
			// apply writes the values for time now into this node. It returns -1 while the step is
			// still running.
			long end = anims.get(anim).apply(this, now);
			// Otherwise end is the exact time the step finished. The next step begins at end
			// rather than at now, so leftover time carries over and a single late update can run
			// through several steps. On wrapping to step 0, begin gets null, so a loop starts from
			// the first pass's values and does not drift.
			if (end < 0) break;
			// ステップ終了: 次へ(余った時間は次のステップに持ち越す)
			if (++anim == anims.size()) {
				// After the last step, a loop goes back to step 0. Without a loop, animStartFlag
				// becomes false and the while ends.
				anim = 0;
				animStartFlag = animLoop;
			}
			// ループで最初に戻ったときは1周目と同じ値から
			if (animStartFlag) anims.get(anim).begin(anim == 0 ? null : this, end);
		}
		// The first update after startImage starts the frame clock.
		if (imagePlaying && frameStart < 0) frameStart = now;
		// This loop catches up on several frames when now has jumped ahead. Adding each frame's
		// exact time to frameStart keeps the timing from drifting. For example, two 200 ms frames
		// looping from 1000 are back on frame 0 at 1400.
		while (imagePlaying && frameTimes.get(frame) > 0 && now - frameStart >= frameTimes.get(frame)) {
			frameStart += frameTimes.get(frame);
			if (frame + 1 < frames.size()) {
				frame++;
			} else if (imageLoop) {
				frame = 0;
			} else {
				// Without a loop, playback stops with the last frame still shown.
				imagePlaying = false;
			}
		}
		for (MyContent c : children.values()) {
			c.update(now);
		}
	}

	/** 自分の画像と子を描く。alpha は親までの不透明度(0..1) */
	void draw(GL10 gl, float alpha) {
		// A hidden node skips its whole subtree.
		if (!visible) return;
		// nowAlpha runs from 0 to 255 and becomes a fraction multiplied by the parent's. For
		// example, a parent at 0.5 and nowAlpha 127.5 give 0.25.
		alpha *= nowAlpha / 255f;
		gl.glPushMatrix();
		// The translate comes before the scale, so a scale of -1 mirrors around the node's left
		// edge. The image then extends to the left, and the children's positions flip with it.
		gl.glTranslatef(left(), top(), 0);
		gl.glScalef(nowScaleX, 1, 1);
		if (!frames.isEmpty()) {
			long key = frames.get(frame);
			// The inner push keeps the rotation on this node's own image only. The children are
			// not rotated.
			gl.glPushMatrix();
			if (nowDegrees != 0) {
				// Translating to the image centre, rotating, and translating back turns the image
				// about its centre instead of its corner.
				float cx = images.getWidth(key) / 2f, cy = images.getHeight(key) / 2f;
				gl.glTranslatef(cx, cy, 0);
				gl.glRotatef(nowDegrees, 0, 0, 1);
				gl.glTranslatef(-cx, -cy, 0);
			}
			gl.glBindTexture(GL10.GL_TEXTURE_2D, images.getOpenGLID(key));
			// Premultiplied colour, to match the GL_ONE, GL_ONE_MINUS_SRC_ALPHA blend set in
			// onDrawFrame.
			gl.glColor4f(alpha, alpha, alpha, alpha);
			// The vertex buffer comes from the store with 3 components per vertex. The texture
			// coordinates from uv map the whole texture onto it.
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, images.getTextureBuffer(key));
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, uv);
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
			gl.glPopMatrix();
		}
		for (MyContent c : children.values()) {
			c.draw(gl, alpha);
		}
		// The pop comes after the children, so they inherit this node's translation and mirroring.
		gl.glPopMatrix();
	}
}
