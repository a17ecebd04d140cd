/*
 * Provides a base for live wallpapers drawn with OpenGL ES 1. The engine puts a GLSurfaceView on
 * the wallpaper's own surface and acts as its renderer. onSurfaceCreated makes the root scene and
 * onSurfaceChanged sets a pixel-unit orthographic projection before asking the subclass to build
 * the scene. Each onDrawFrame rebuilds the scene if it has just become visible, advances time,
 * eases the scroll into each top-level object, and draws the scene scaled from stage to screen.
 * The renderer and touch methods are synchronized on the engine, because touches arrive on a
 * different thread from GLSurfaceView's render thread.
 */
package jp.co.teltetia.livewallpaper_lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * A live wallpaper drawn with OpenGL ES 1: the engine keeps a scene of MyContent objects on a
 * stage of its own size, scaled to cover the surface.
 */
public abstract class MyWallpaperService extends WallpaperService {

	public abstract class MyEngine extends Engine
			implements GLSurfaceView.Renderer, SharedPreferences.OnSharedPreferenceChangeListener {
		protected Context myContext;

		private GLView glView;
		/**
		 * The root has no image of its own. onSurfaceCreated replaces it, so anything built before
		 * a new surface is dropped.
		 */
		MyContent scene;	// シーンの物はすべてこの子

		// ステージと画面
		private int screenW = 1, screenH = 1;
		/**
		 * uiPer is the scale from stage to screen. stageY is the number of screen pixels cut off
		 * above the visible part of the scaled stage.
		 */
		private float stageW = 1, stageH = 1, stageY = 0, uiPer = 1;
		/**
		 * In preview, previewX stands in for the launcher's xOffset. easeX is an eased copy of the
		 * horizontal scroll that is passed to custom2DAction.
		 */
		private float previewX = 0.5f, xOffset = 0, yOffset = 0, easeX = 0;
		private int allEasing = 1;
		private float[] bg = { 0, 0, 0, 1 };

		/**
		 * -1 makes the first frame report an elapsed time of 0.
		 */
		private long lastTime = -1;
		/**
		 * This is set on the thread that makes the wallpaper visible and cleared by the GL thread
		 * in onDrawFrame.
		 */
		private boolean restart = false;

		public MyEngine(Context context) {
			myContext = context;
		}

		/** GLで描き始めたとき: テクスチャの読み込みなど */
		public abstract void startAction(GL10 gl);

		/** 画面の大きさが決まったとき、再表示のたび: シーンを作る */
		public abstract void reStartAction(int w, int h);

		/** 毎フレーム、描く前に */
		public abstract void roopAction(long nowTime, long oneTime, float xOffset, float yOffset);

		/** 毎フレーム、シーンを描いた後に(ステージの縦位置だけ合わせてある) */
		public abstract void custom2DAction(GL10 gl, long nowTime, long oneTime, float xOffset,
				float yOffset, float easeX);

		/** タッチ(座標はステージ上) */
		public abstract void touchAction(int action, int x, int y);

		/** 設定ファイルの値が変わったとき */
		public abstract void prefChangeAction(String key);

		/** 設定ファイルの名前 */
		public abstract String prefName();

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			// Without this call, onTouchEvent receives nothing.
			setTouchEventsEnabled(true);
			// The same file name is used to unregister in onDestroy, so prefName must return the
			// same value each time.
			myContext.getSharedPreferences(prefName(), Context.MODE_PRIVATE)
					.registerOnSharedPreferenceChangeListener(this);
			glView = new GLView();
			// setRenderer starts GLSurfaceView's render thread, which then calls this engine's
			// onSurfaceCreated, onSurfaceChanged and onDrawFrame.
			glView.setRenderer(this);
		}

		@Override
		public void onDestroy() {
			myContext.getSharedPreferences(prefName(), Context.MODE_PRIVATE)
					.unregisterOnSharedPreferenceChangeListener(this);
			// This stops GLSurfaceView's render thread before the engine goes away.
			glView.onDetachedFromWindow();
			super.onDestroy();
		}

		/** 見えるようになったらシーンを作り直す */
		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);
			if (visible) {
				// The rebuild itself happens in the next onDrawFrame on the GL thread, not here.
				restart = true;
				glView.onResume();
			} else {
				glView.onPause();
			}
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xStep, float yStep,
				int xPixels, int yPixels) {
			// The offsets are only stored here. The next frame turns them into a scroll.
			this.xOffset = xOffset;
			this.yOffset = yOffset;
		}

		@Override
		public synchronized void onTouchEvent(MotionEvent event) {
			// A screen point becomes a stage point by adding the cropped stageY and dividing by
			// uiPer. For example, with uiPer 2 and stageY 100, a tap at y 300 gives 200.
			touchAction(event.getAction(), (int) (event.getX() / uiPer),
					(int) ((event.getY() + stageY) / uiPer));
		}

		@Override
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
			prefChangeAction(key);
		}

		public boolean readBooleanData(String key) {
			return myContext.getSharedPreferences(prefName(), Context.MODE_PRIVATE).getBoolean(key, false);
		}

		public int getOrientation() {
			return myContext.getResources().getConfiguration().orientation;
		}

		@Override
		public synchronized void onSurfaceCreated(GL10 gl, EGLConfig config) {
			// Textures belong to a GL context, so each new surface gets a fresh image store and
			// root.
			scene = new MyContent(new MyContentImages(myContext.getResources(), gl), allEasing);
			startAction(gl);
		}

		@Override
		public synchronized void onSurfaceChanged(GL10 gl, int w, int h) {
			screenW = w;
			screenH = h;
			gl.glViewport(0, 0, w, h);
			gl.glMatrixMode(GL10.GL_PROJECTION);
			gl.glLoadIdentity();
			// Swapping the top and bottom values puts the origin at the top-left, with y growing
			// downwards and one unit per pixel.
			gl.glOrthof(0, w, h, 0, -1, 1);
			// reStartAction runs directly below, so any pending rebuild from onVisibilityChanged
			// is cancelled rather than run twice.
			restart = false;
			reStartAction(w, h);
		}

		@Override
		public synchronized void onDrawFrame(GL10 gl) {
			if (restart) {
				restart = false;
				reStartAction(screenW, screenH);
			}
			long now = SystemClock.uptimeMillis();
			// oneTime is the number of ms since the last frame, and it is 0 on the first frame.
			long one = lastTime < 0 ? 0 : now - lastTime;
			lastTime = now;

			// スクロール: 横は見えないステージの幅、縦は高さの分だけ
			float ox = isPreview() ? previewX : xOffset;
			// screenW / uiPer is the width of stage that fits on screen, so the scroll covers only
			// the hidden part. For example, a 854-wide stage on a 480-wide screen at uiPer 1 gives
			// x = -374 when ox is 1.
			float x = -ox * (stageW - screenW / uiPer);
			float y = -yOffset * (stageH - screenH / uiPer);
			// allEasing must not be 0 here, because it is used as a divisor.
			easeX += (x - easeX) / allEasing;
			// Only top-level objects receive the scroll. Deeper objects move with it through their
			// parent's translation in draw.
			scene.update(now);
			for (MyContent c : scene.children.values()) {
				c.scroll(x, y);
			}
			roopAction(now, one, ox, yOffset);

			gl.glClearColor(bg[0], bg[1], bg[2], bg[3]);
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glLoadIdentity();
			// This translation is in screen pixels. It stays in force after the pop below, so
			// custom2DAction draws with it but without the stage scale.
			gl.glTranslatef(0, -stageY, 0);
			gl.glPushMatrix();
			gl.glScalef(uiPer, uiPer, 1);
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glEnable(GL10.GL_BLEND);
			// This blend expects premultiplied colour, and MyContent.draw gives that by passing
			// alpha in every channel.
			gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			scene.draw(gl, 1f);
			gl.glPopMatrix();
			custom2DAction(gl, now, one, ox, yOffset, easeX);
		}

		/** シーンの物をすべて消す(画像も手放す) */
		public void unsetAll() {
			// Releasing the images before clearing the map lets the store's counts reach zero for
			// images no one else uses.
			scene.release();
			scene.children.clear();
		}

		/** 一番上の物を作る(同名があればそれを返す)。作った順に描かれる */
		public MyContent set(String name) {
			return scene.set(name);
		}

		public MyContent get(String name) {
			return scene.get(name);
		}

		/** 点(ステージ座標)がその物の上にあるか */
		public boolean isTouch(String name, int x, int y) {
			MyContent c = scene.get(name);
			// A negative nowScaleX makes the width negative, because a mirrored object extends to
			// the left of left(). The min and max handle both directions.
			float w = c.extent(true) * c.nowScaleX;
			return Math.min(c.left(), c.left() + w) <= x && x <= Math.max(c.left(), c.left() + w)
					&& c.top() <= y && y <= c.top() + c.extent(false);
		}

		/**
		 * ステージの大きさ。画面を覆うように拡大し、はみ出た横はスクロールで、縦は baseY の位置で見せる
		 * @param baseY 縦にはみ出たとき見せる位置(0: 上端, 0.5: 中央, 1: 下端)
		 */
		public void setViewSize(int w, int h, float baseY) {
			stageW = w;
			stageH = h;
			// The larger ratio makes the stage cover the screen in both directions. For example, a
			// 480x800 stage on a 720x1280 screen gives max(1.5, 1.6) = 1.6.
			uiPer = Math.max(screenW / stageW, screenH / stageH);
			// This is the vertical overflow in screen pixels, scaled by baseY. With the example
			// above it is (800 * 1.6 - 1280) * baseY = 0.
			stageY = (stageH * uiPer - screenH) * baseY;
		}

		/** ステージから画面への拡大率 */
		public float getUiPer() {
			return uiPer;
		}

		/** プレビューで使う横のオフセット(0..1) */
		public void setPreviewX(float x) {
			previewX = x;
		}

		/** スクロールへの追従の速さ(残りの1/easingずつ) */
		public void setAllEasing(int easing) {
			allEasing = easing;
			// set copies the scene's easing into objects made after this call. Objects that
			// already exist keep their own easing.
			scene.easeMove(easing, 0, 0);	// これから作る物の既定値
		}

		/** 背景色。withAlpha が false なら不透明 */
		public void setBgColor(int color, boolean withAlpha) {
			// Color gives channels from 0 to 255, and glClearColor wants them from 0 to 1.
			bg = new float[] { Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f,
					withAlpha ? Color.alpha(color) / 255f : 1 };
		}

		/** 壁紙の SurfaceHolder に描く GLSurfaceView */
		private class GLView extends GLSurfaceView {
			GLView() {
				super(myContext);
			}

			@Override
			public SurfaceHolder getHolder() {
				// GLSurfaceView draws on the holder it gets here, which is the wallpaper engine's
				// surface instead of a window of its own.
				return getSurfaceHolder();
			}

			@Override
			public void onDetachedFromWindow() {
				// View declares this method protected. The override makes it public so that
				// MyEngine.onDestroy can call it.
				super.onDetachedFromWindow();
			}
		}
	}
}
