package jp.co.teltetia.livewallpaper_lib;

/**
 * One step of a MyContent's animation: over its time the object moves, turns and fades from
 * where the step found it to the targets given, evenly or in a number of jumps.
 */
public class MyContentAnim {
	private final int time;	// ステップの長さ(ms)
	private boolean move, rotate, fade;
	private float toX, toY, toDegrees, toAlpha;
	/**
	 * toMove and toRotate share this field, so whichever of them is called last sets it for both.
	 */
	private int steps = 0;	// 0なら滑らかに、nならn回に分けて跳ぶ

	private long start;
	private float fromX, fromY, fromDegrees, fromAlpha;

	MyContentAnim(int time) {
		this.time = time;
	}

	public void toMove(float x, float y) {
		toMove(x, y, 0, 0);
	}

	/**
	 * @param ease 動き方(0: 一定の速さ。ほかの種類はない)
	 * @param steps 何回に分けて動くか(0なら滑らかに)
	 */
	public void toMove(float x, float y, int ease, int steps) {
		move = true;
		toX = x;
		toY = y;
		this.steps = steps;
	}

	/** 角度 degrees まで回す(ease, steps は toMove と同じ) */
	public void toRotate(float degrees, int ease, int steps) {
		rotate = true;
		toDegrees = degrees;
		this.steps = steps;
	}

	/** 透明度 alpha(0..255)まで変える */
	public void toAlpha(int alpha) {
		fade = true;
		toAlpha = alpha;
	}

	/**
	 * ステップを始める。start が負なら次の apply の時刻から。
	 * c が null なら前回と同じ値から(ループの2周目以降)
	 */
	void begin(MyContent c, long start) {
		this.start = start;
		// With null, the from-values captured earlier are kept.
		if (c == null) return;
		fromX = c.nowX;
		fromY = c.nowY;
		fromDegrees = c.nowDegrees;
		fromAlpha = c.nowAlpha;
	}

	/** 時刻nowの値を c に入れる。終わっていれば終了時刻を、途中なら -1 を返す */
	long apply(MyContent c, long now) {
		if (start < 0) start = now;
		// A time of 0 or less reaches the target at once. For example, 500 ms into a 1000 ms fade
		// from 255 to 0 gives 127.5.
		float p = time <= 0 ? 1 : Math.min(1f, (now - start) / (float) time);
		// For example, with 16 steps over 10000 ms, at 625 ms p is 1/16, which is 22.5 of 360
		// degrees.
		if (steps > 0) p = (float) Math.floor(p * steps) / steps;
		if (move) {
			c.nowX = fromX + (toX - fromX) * p;
			c.nowY = fromY + (toY - fromY) * p;
		}
		if (rotate) c.nowDegrees = fromDegrees + (toDegrees - fromDegrees) * p;
		if (fade) c.nowAlpha = fromAlpha + (toAlpha - fromAlpha) * p;
		// Returning start + time, not now, lets any leftover time carry into the next step.
		return now - start >= time ? start + time : -1;
	}
}
