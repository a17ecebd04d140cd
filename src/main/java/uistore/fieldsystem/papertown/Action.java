/*
 * Renders an animated town scene on a 854×854 stage and falling snow, with images and motion
 * chosen by the hour: 6 to 15 is day, 16 to 18 evening, otherwise night. reStartAction reads the
 * two snow preferences, picks random car and bird layouts and seeds the snowflakes. It then calls
 * setR to rebuild the scene graph for the current time of day and setYUKI_R to layer the snow
 * choices on top. roopAction recycles clouds, birds, the dog, cars and star fades, and rebuilds
 * the scene when the hour crosses a boundary. custom2DAction moves and draws the snowflakes with
 * OpenGL, and mSetting_flag gates both roopAction and custom2DAction.
 */
package uistore.fieldsystem.papertown;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.MotionEvent;

import java.util.Calendar;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

import jp.co.teltetia.livewallpaper_lib.DrawSystem;
import jp.co.teltetia.livewallpaper_lib.GraphicUtil;
import jp.co.teltetia.livewallpaper_lib.MyWallpaperService;

/**
 * Service whose engine is ActionEngine; the static constants below fix the stage size, lane
 * heights and the lookup tables the engine uses for car, bird and star layouts.
 */
public class Action extends MyWallpaperService {
	/**
	 * Preference store name handed to the base engine through prefName.
	 */
	public static String SHARED_PREFS_NAME = "uistore.fieldsystem.papertown";
	private static final int stageWidth = 854;
	private static final int stageHeight = 854;
	/**
	 * Horizontal gap between cars in one carArray layout, and the extra margin a car must travel
	 * past either edge before it wraps.
	 */
	private static final int syahaba = 350; //余裕
	/**
	 * Vertical shift added to the ground layers when the device is in landscape.
	 */
	private static final int absY = -80;
	/**
	 * Top of the cloud band; each cloud gets kumoY plus 0 to 90 in steps of 10.
	 */
	private static final int kumoY = 100;
	/**
	 * Lane y for cars whose carsayuu is 1; the next constant is the lane for carsayuu -1.
	 */
	private static final int michiue = 560; //右->
	private static final int michisita = 620;  //左<-
	private static final int esp = 5;


	/**
	 * Snow-cover image for child b of each car slot, indexed by slot number, so slots 0 and 3 are
	 * trucks, 1 and 4 buses, 2 and 5 cars, matching the images setR gives each slot.
	 */
	private static final int[] traffic_s_r_day = { R.drawable.day_truck,
			R.drawable.day_bus, R.drawable.day_car, R.drawable.day_truck,
			R.drawable.day_bus, R.drawable.day_car };
	private static final int[] traffic_s_r_eve = { R.drawable.eve_truck,
			R.drawable.eve_bus, R.drawable.eve_car, R.drawable.eve_truck,
			R.drawable.eve_bus, R.drawable.eve_car };
	private static final int[] traffic_s_r_night = { R.drawable.yoru_truck,
			R.drawable.yoru_bus, R.drawable.yoru_car, R.drawable.yoru_truck,
			R.drawable.yoru_bus, R.drawable.yoru_car };
	/**
	 * Position of child b relative to its car for each slot; the bob animation in carsetting adds
	 * 1.8 to the y.
	 */
	private static final int[][] traffic_s = { { 178, -15 }, { 58, -16 },
			{ 40, -11 }, { 178, -15 }, { 58, -16 }, { 40, -11 } };//影の座標

	/**
	 * Row Tidx decides which of the four birds appear: 1 shows the bird, 0 hides it, so row 0
	 * shows birds 0 and 1 only.
	 */
	private static final int[][] toriArray = { { 1, 1, 0, 0 }, { 1, 0, 1, 1 },
			{ 1, 1, 1, 1 }, { 0, 0, 1, 1 } };

	/**
	 * Row idx gives each car slot a start position: 0 parks it hidden at x -1000, 1 puts it at
	 * basecarx, 2 at basecarx plus syahaba, 3 at basecarx plus twice syahaba; row 2 thus places
	 * car2 at basecarx, car0 350 further and car4 700 further.
	 */
	private static final int[][] carArray = { { 1, 0, 0, 0, 2, 3 },
			{ 0, 1, 0, 0, 0, 0 }, { 2, 0, 1, 0, 3, 0 }, { 0, 1, 0, 0, 0, 2 },
			{ 0, 0, 1, 2, 0, 0 }, { 0, 1, 0, 0, 0, 0 } };

	/**
	 * Number of snowflakes; sizes every per-flake array.
	 */
	private static final int S_num = 35;

	/**
	 * Star positions as x,y pairs: star i reads xy[2i] and xy[2i+1].
	 */
	private static final int[] xy = { 24, 63, 74, 103, 118, 25, 141, 108, 220,
			114, 300, 60, 385, 142, 407, 40, 447, 70, 463, 126, 510, 81, 540,
			63, 535, 30, 594, 119, 691, 142, 698, 96, 698, 48, 772, 46 };

	/**
	 * Starting rotation in degrees for star i.
	 */
	private static final int[] kakudo = { 35, 0, 35, 0, 0, 35, 0, 0, 35, 50,
			40, -40, -35, 0, 0, 0, 0, 35 };

	@Override
	public Engine onCreateEngine() {
		// The engine keeps the application context, which loadTextures uses for resources.
		return new ActionEngine(this.getApplicationContext());
	}

	class ActionEngine extends MyEngine {

		//基準時間
		private int hour;
		/**
		 * Hour seen on the previous roopAction call, compared with the current hour to detect a
		 * time-of-day boundary.
		 */
		private int maehour;
		private Calendar cal;
		/**
		 * True while the cat's touch-started walk runs; blocks further touches and is cleared by
		 * roopAction when the walk ends.
		 */
		private boolean moving;
		/**
		 * Left anchor, 0 to 199, for the car layout chosen by carArray.
		 */
		private int basecarx;
		/**
		 * Left anchor, 100 to 299, for the bird spacing.
		 */
		private int basetorix;

		/**
		 * idx picks a carArray row and Tidx a toriArray row; both are drawn only in reStartAction,
		 * so the layouts survive hourly setR rebuilds.
		 */
		private int idx;
		private int Tidx;
		/**
		 * Direction of the next cat walk, -1 or 1; also used as the cat's horizontal scale and
		 * flipped after each walk.
		 */
		private int nekosayuu;//猫

		private int kumoX = 0;//雲
		/**
		 * Direction per car slot, 1 rightward and -1 leftward; it sets the horizontal scale, the
		 * lane in carY and the sign of the move in traffic.
		 */
		private int[] carsayuu = new int[6];
		private int direction;
		private int carYPos;
		private Random rnd = new Random();

		/**
		 * Dim alpha target per star, drawn in staranim; roopAction treats reaching it as the end
		 * of a fade.
		 */
		private int[] hosiA = new int[18];

		private boolean mSetting_flag;
		/**
		 * 0 day, 1 evening, 2 night, set from the hour in setR and read by every branch that
		 * differs by time of day.
		 */
		private int timeOfDay;
		/**
		 * furuka enables snowfall and hides sun, stars and clouds; tumoruka swaps in snow-covered
		 * house and vehicle images.
		 */
		private boolean furuka;//設定
		private boolean tumoruka = false;
		/**
		 * Set only when a preference changes while visible outside preview; it allows
		 * prefChangeAction to cycle visibility.
		 */
		private boolean prefchangable;

		private int mTextureD;//テクスチャ
		private int mTextureN;

		/**
		 * Scale from getUiPer applied to the snow layer in custom2DAction.
		 */
		private float objper = 1.0f;
		/**
		 * Per-flake state: position, size and alpha; kasokuX and kasokuY are the per-call steps,
		 * scaPM the ±1 horizontal drift, rota the rotation and cord four values per flake, all
		 * passed to DrawSystem.draw2D.
		 */
		private float[] objX = new float[S_num]; //描画
		private float[] objY = new float[S_num];
		private float[] objS = new float[S_num];
		private float[] objAl = new float[S_num];
		private float[] kasokuX = new float[S_num];
		private float[] kasokuY = new float[S_num];
		private float[] cord = new float[S_num * 4];
		private float[] rota = new float[S_num];
		private int scaPM[] = new int[S_num];


		public ActionEngine(Context context) {
			super(context);
		}

		/**
		 * One-time GL setup: clears the scene, sets preview position, black background and easing,
		 * loads the snow textures, then gives every flake a full alpha, zero rotation, size 32 and
		 * cord values 0,0,1,1.
		 */
		@Override
		public void startAction(final GL10 gl) {
			unsetAll();//最適化
			setPreviewX(0.5f);// X方向のプレビュー位置
			setBgColor(Color.BLACK, false);//背景を黒色にします
			setAllEasing(5);
			loadTextures(gl);

			for (int i = 0; i < S_num; i++) {
				cord[i * 4 + 0] = 0;
				cord[i * 4 + 1] = 0;
				cord[i * 4 + 2] = 1;
				cord[i * 4 + 3] = 1;
				objAl[i] = 1.0f;
				rota[i] = 0;
				objS[i] = 32;
			}
		}


		/**
		 * Loads the day and night snow textures; custom2DAction uses the night one when timeOfDay
		 * is 2.
		 */
		private void loadTextures(final GL10 gl) {
			final Resources res = myContext.getResources();
			//テクスチャを読み込む
			mTextureD = GraphicUtil.loadTexture(gl, res, R.drawable.day_snow);
			mTextureN = GraphicUtil.loadTexture(gl, res, R.drawable.yoru_snow);
		}

		/**
		 * Rebuilds all state: view size, preferences, random layouts, the clock, car directions,
		 * the scene and the snowflakes, then re-enables per-call work through mSetting_flag.
		 */
		@Override
		public void reStartAction(final int w, final int h) {
			unsetAll();//最適化
			System.gc();
			setViewSize(stageWidth, stageHeight, 0.5f);//描画サイズを設定
			objper = getUiPer();

			// Preferences are read before setR, setYUKI_R and the flake setup, all of which branch
			// on them.
			furuka = readBooleanData("furu");//読み込み
			tumoruka = readBooleanData("tumoru");

			prefchangable = false;
			// Ranges match the table rows: 6 car layouts and 4 bird layouts.
			idx = rnd.nextInt(6);
			Tidx = rnd.nextInt(4);
			// Starts at -1, so the cat's first walk faces and moves toward smaller x.
			nekosayuu = -1;
			moving = false;

			kumoX = 0;

			cal = Calendar.getInstance(); //時刻
			hour = cal.get(Calendar.HOUR_OF_DAY);
			maehour = hour;

			// Slots 0–2 drive right and 3–5 left; this must be set before setR because carsetting
			// and carY read it.
			for (int i = 0; i <= 2; i++) {
				carsayuu[i] = 1;
			}
			for (int i = 3; i <= 5; i++) {
				carsayuu[i] = -1;
			}
			// setR comes first because it sets timeOfDay and recreates the objects that setYUKI_R
			// changes.
			setR();
			setYUKI_R();

			// With snowfall, sizes are 32 to 63 and speed grows with size: size 40 gives kasokuY
			// 0.8 and kasokuX between 0.005 and 0.405; without it, size 0 gives kasokuY 0 and
			// kasokuX 0.005.
			for (int i = 0; i < S_num; i++) {
				if (furuka) {
					objS[i] = 32 + rnd.nextInt(32);
				} else {
					objS[i] = 0;
				}

				objX[i] = rnd.nextInt(stageWidth);
				objY[i] = rnd.nextInt(stageHeight);
				kasokuX[i] = 0.005f + objS[i] * rnd.nextFloat() * 0.01f;
				kasokuY[i] = objS[i] * 0.02f;

				scaPM[i] = sayuurandom();
			}

			// Enables roopAction and custom2DAction; prefChangeAction clears it again.
			mSetting_flag = true;
		}

		/**
		 * Respawns flake i just above the top edge (y equals minus its size) at a random x, with a
		 * new size, speeds and drift by the same formulas as reStartAction.
		 */
		public void reStartSnow(final int i) {

			objS[i] = 32 + rnd.nextInt(32);
			objX[i] = rnd.nextInt(stageWidth);
			objY[i] = 0 - objS[i];
			kasokuX[i] = 0.005f + objS[i] * rnd.nextFloat() * 0.01f;
			kasokuY[i] = objS[i] * 0.02f;

			scaPM[i] = sayuurandom();

		}
		/**
		 * Applies the snow preferences on top of the scene setR just built, using its timeOfDay.
		 */
		public void setYUKI_R() {
			// Replaces only the house's own images with the snow-covered version for the time of
			// day; its children b0..b8 are untouched.
			if (tumoruka) {
				if (timeOfDay == 2) {// night
					get("house").removeAllImage();
					get("house").addImage(R.drawable.night_house_with_s);
				} else if (timeOfDay == 1) {// eve
					get("house").removeAllImage();
					get("house").addImage(R.drawable.evening_house_with_s);
				} else { //default 0
					get("house").removeAllImage();
					get("house").addImage(R.drawable.day_house_with_s);
				}

			}
			// Snowfall hides sun, stars and clouds in every time of day.
			if (furuka) {
				get("sunMC").visible = false;
				get("hosiMC").visible = false;
				get("kumoMC").visible = false;
			} else {
				// Sun and stars stay hidden in landscape, as setR left them.
				get("sunMC").visible = getOrientation() != Configuration.ORIENTATION_LANDSCAPE;
				get("hosiMC").visible = getOrientation() != Configuration.ORIENTATION_LANDSCAPE;
				get("kumoMC").visible = true;
			}

		}


		/**
		 * Maps the hour to timeOfDay, e.g. hour 17 gives 1 (evening) and hour 3 gives 2 (night),
		 * then rebuilds every object, image and animation for that period.
		 */
		public void setR() {
			if (hour >= 6 && hour < 16) {
				timeOfDay = 0;//昼
			} else if (hour >= 16 && hour < 19) {
				timeOfDay = 1;//夕
			} else {
				timeOfDay = 2;//夜
			}

			// Clears every scene object before re-adding them, so all images, animations and
			// positions below are rebuilt from scratch on each time-of-day change.
			unsetAll();//最適化
			set("sky");
			set("sunMC").set("sun0");
			get("sunMC").set("sun1");
			set("kumoMC").set("cloud0");
			get("kumoMC").set("cloud1");
			get("kumoMC").set("cloud2");
			get("kumoMC").set("cloud3");
			set("hosiMC");
			// Creates ten star children; the night branch fills stars 0 to 8.
			for (int i = 0; i <= 9; i++) {
				get("hosiMC").set("star" + i);
			}
			set("road");
			set("house");
			set("tree");
			set("owlMC");
			set("INU").set("dogMC").set("perro");
			set("birdMC").set("bird0");
			get("birdMC").set("bird1");
			get("birdMC").set("bird2");
			get("birdMC").set("bird3");
			set("catMC").set("cat0");
			get("catMC").set("cat1");
			set("carALL").set("carMC0").set("car0");
			get("carALL").set("carMC1").set("car1");
			get("carALL").set("carMC2").set("car2");
			get("carALL").set("carMC3").set("car3");
			get("carALL").set("carMC4").set("car4");
			get("carALL").set("carMC5").set("car5");

			get("sky").easeMove(5 , 0.0f, 0);
			get("sunMC").easeMove(5, 0.0f, 0);
			get("kumoMC").easeMove(5, 0.0f, 0);

			get("road").nowY = 543;
			get("road").easeMove(5 , 1.0f, 0);

			get("house").nowY = 191;
			get("house").easeMove(5, 0.75f, 0);
			get("tree").nowY = 370;
			get("tree").easeMove(5, 1.0f, 0);
			get("hosiMC").easeMove(5, 0.0f, 0);

			get("carALL").get("carMC0").set("b");
			get("carALL").get("carMC1").set("b");
			get("carALL").get("carMC2").set("b");
			get("carALL").get("carMC3").set("b");
			get("carALL").get("carMC4").set("b");
			get("carALL").get("carMC5").set("b");

			// Adds children b0..b8 under the house, alongside the house image added per time of day.
			for (int i = 0; i < 9; i++) {
				get("house").set("b" + i);
			}

			// Clouds, dog and cat get images and motion only in this branch; the easeMove factors
			// set earlier differ per layer: 0 for sky, sun, clouds and stars, 0.75 for house, 1
			// for road and tree.
			if (timeOfDay == 0) {// Day

				get("sky").addImage(R.drawable.daysky);

				get("sunMC").get("sun0").addImage(R.drawable.daysunshadow);
				get("sunMC").get("sun1").addImage(R.drawable.daysun);
				get("kumoMC").get("cloud0").addImage(R.drawable.daycloud1);
				get("kumoMC").get("cloud1").addImage(R.drawable.daycloud2);
				get("kumoMC").get("cloud2").addImage(R.drawable.daycloud0);
				get("kumoMC").get("cloud3").addImage(R.drawable.daycloud3);
				get("road").addImage(R.drawable.dayroad);

				get("house").addImage(R.drawable.dayhouse);

				get("tree").addImage(R.drawable.daytree);
				get("INU").get("dogMC").get("perro").addImage(R.drawable.daydog0, 700);
				get("INU").get("dogMC").get("perro").addImage(R.drawable.daydog1, 700);

				get("birdMC").get("bird0").addImage(R.drawable.daybirda0, 200);
				get("birdMC").get("bird0").addImage(R.drawable.daybirda1, 200);
				get("birdMC").get("bird1").addImage(R.drawable.daybirda0, 200);
				get("birdMC").get("bird1").addImage(R.drawable.daybirda1, 200);
				get("birdMC").get("bird2").addImage(R.drawable.daybirdb0, 200);
				get("birdMC").get("bird2").addImage(R.drawable.daybirdb1, 200);
				get("birdMC").get("bird3").addImage(R.drawable.daybirdb0, 200);
				get("birdMC").get("bird3").addImage(R.drawable.daybirdb1, 200);

				get("catMC").get("cat0").addImage(R.drawable.daycat0);
				get("catMC").get("cat1").addImage(R.drawable.daycat1, 1000);
				get("catMC").get("cat1").addImage(R.drawable.daycat2, 1000);
				get("catMC").setHeight(60);
				get("catMC").setWidth(60);

				get("carALL").get("carMC0").get("car0").addImage(R.drawable.daytruck0, 800);
				get("carALL").get("carMC0").get("car0").addImage(R.drawable.daytruck1, 1000);
				get("carALL").get("carMC1").get("car1").addImage(R.drawable.daybus0, 900);
				get("carALL").get("carMC1").get("car1").addImage(R.drawable.daybus1, 1000);
				get("carALL").get("carMC2").get("car2").addImage(R.drawable.daycar0, 800);
				get("carALL").get("carMC2").get("car2").addImage(R.drawable.daycar1, 800);
				get("carALL").get("carMC3").get("car3").addImage(R.drawable.daytruck0, 800);
				get("carALL").get("carMC3").get("car3").addImage(R.drawable.daytruck1, 1000);
				get("carALL").get("carMC4").get("car4").addImage(R.drawable.daybus0, 900);
				get("carALL").get("carMC4").get("car4").addImage(R.drawable.daybus1, 1000);
				get("carALL").get("carMC5").get("car5").addImage(R.drawable.daycar0, 800);
				get("carALL").get("carMC5").get("car5").addImage(R.drawable.daycar1, 800);

				get("sunMC").get("sun0").nowX = 336;
				get("sunMC").get("sun0").nowY = 94;
				get("sunMC").get("sun1").nowX = 340;
				get("sunMC").get("sun1").nowY = 100;

				get("sunMC").get("sun0").addAnim(10000);
				get("sunMC").get("sun0").getAnim(0).toRotate(360, 0, 16);
				get("sunMC").get("sun0").startAnim(true);
				get("sunMC").get("sun1").addAnim(10000);
				get("sunMC").get("sun1").getAnim(0).toRotate(360, 0, 16);
				get("sunMC").get("sun1").startAnim(true);

				// Cloud group anchored at 0 to 999; with kumoX 500, cloud1 lands at 301–350,
				// cloud2 at 461–510 and cloud3 at 351–400.
				kumoX = rnd.nextInt(1000);
				get("kumoMC").get("cloud0").nowX = kumoX;
				get("kumoMC").get("cloud1").nowX = kumoX - rnd.nextInt(50) - 150;
				get("kumoMC").get("cloud2").nowX = kumoX - rnd.nextInt(50) + 10;
				get("kumoMC").get("cloud3").nowX = kumoX - rnd.nextInt(50) - 100;


				// Each cloud drifts 2000 to the left, with animation length 100000 for clouds 1
				// and 2 and 90000 for 0 and 3, so the pairs drift at different speeds.
				for (int i = 0; i <= 3; i++) {
					get("kumoMC").get("cloud" + i).nowY = rnd.nextInt(10) * 10 + kumoY;
					if (i == 1 || i == 2) {
						get("kumoMC").get("cloud" + i).addAnim(100000);
					} else {
						get("kumoMC").get("cloud" + i).addAnim(90000);
					}
					get("kumoMC").get("cloud" + i).getAnim(0).toMove(get("kumoMC").get("cloud" + i).nowX - 2000, get("kumoMC").get("cloud" + i).nowY);
					get("kumoMC").get("cloud" + i).startAnim(false);

				}

				get("INU").get("dogMC").addAnim(70000);
				get("INU").get("dogMC").get("perro").addAnim(250);
				get("INU").get("dogMC").get("perro").addAnim(250);
				get("INU").get("dogMC").get("perro").getAnim(0).toMove(0, 2, 0, 1);// triger
				get("INU").get("dogMC").get("perro").getAnim(1).toMove(0, 0, 0, 1);// triger

				get("INU").get("dogMC").nowX = rnd.nextInt(700);
				get("INU").get("dogMC").nowY = 554;
				get("INU").get("dogMC").get("perro").startImage(true);
				get("INU").get("dogMC").get("perro").startAnim(true);
				// Called after the dog is placed at a random x of 0 to 699, because dogsetting
				// moves it 1100 right from wherever it is.
				dogsetting();


				get("birdMC").get("bird0").addAnim(20000);
				get("birdMC").get("bird1").addAnim(20000);
				get("birdMC").get("bird2").addAnim(20000);
				get("birdMC").get("bird3").addAnim(20000);

				// Birds 0 and 1 sit 80 apart from basetorix, birds 2 and 3 get basetorix added
				// again: with 150 they land at 150, 230, 460 and 540.
				basetorix = rnd.nextInt(200) + 100;

				for (int i = 0; i <= 3; i++) {
					get("birdMC").get("bird" + i).nowX = basetorix + (i <= 1 ? i * 80 : i * 80 + basetorix);
					birdsetting(i);
				}

				get("catMC").nowX = 323;
				get("catMC").nowY = 289;
				get("catMC").get("cat1").visible = false;
				get("catMC").addAnim(6000);
				get("catMC").easeMove(5, 0.75f, 0);

				// All six cars share one fresh basecarx; carsetting reads idx to place or hide
				// each one.
				basecarx = rnd.nextInt(200);
				carsetting(0);
				carsetting(1);
				carsetting(2);
				carsetting(3);
				carsetting(4);
				carsetting(5);

			} else if (timeOfDay == 1) {// Evening
				get("sky").addImage(R.drawable.eveningsky);
				get("road").addImage(R.drawable.eveningroad);

				get("house").addImage(R.drawable.eveninghouse);

				get("tree").addImage(R.drawable.eveningtree);
				get("birdMC").get("bird0").addImage(R.drawable.eveningbirda0, 200);
				get("birdMC").get("bird0").addImage(R.drawable.eveningbirda1, 200);
				get("birdMC").get("bird1").addImage(R.drawable.eveningbirda0, 200);
				get("birdMC").get("bird1").addImage(R.drawable.eveningbirda1, 200);
				get("birdMC").get("bird2").addImage(R.drawable.eveningbirdb0, 200);
				get("birdMC").get("bird2").addImage(R.drawable.eveningbirdb1, 200);
				get("birdMC").get("bird3").addImage(R.drawable.eveningbirdb0, 200);
				get("birdMC").get("bird3").addImage(R.drawable.eveningbirdb1, 200);

				get("carALL").get("carMC0").get("car0").addImage(R.drawable.eveningtruck0, 800);
				get("carALL").get("carMC0").get("car0").addImage(R.drawable.eveningtruck1, 1000);
				get("carALL").get("carMC1").get("car1").addImage(R.drawable.eveningbus0, 900);
				get("carALL").get("carMC1").get("car1").addImage(R.drawable.eveningbus1, 1000);
				get("carALL").get("carMC2").get("car2").addImage(R.drawable.eveningcar0, 800);
				get("carALL").get("carMC2").get("car2").addImage(R.drawable.eveningcar1, 800);
				get("carALL").get("carMC3").get("car3").addImage(R.drawable.eveningtruck0, 800);
				get("carALL").get("carMC3").get("car3").addImage(R.drawable.eveningtruck1, 1000);
				get("carALL").get("carMC4").get("car4").addImage(R.drawable.eveningbus0, 900);
				get("carALL").get("carMC4").get("car4").addImage(R.drawable.eveningbus1, 1000);
				get("carALL").get("carMC5").get("car5").addImage(R.drawable.eveningcar0, 800);
				get("carALL").get("carMC5").get("car5").addImage(R.drawable.eveningcar1, 800);

				get("birdMC").nowX = stageWidth;
				get("birdMC").nowScaleX *= -1;

				get("birdMC").get("bird0").addAnim(20000);
				get("birdMC").get("bird1").addAnim(20000);
				get("birdMC").get("bird2").addAnim(20000);
				get("birdMC").get("bird3").addAnim(20000);

				// Same spacing as the day birds, but the group is placed at the right edge with
				// its horizontal scale flipped.
				basetorix = rnd.nextInt(200) + 100;

				for (int i = 0; i <= 3; i++) {
					get("birdMC").get("bird" + i).nowX = basetorix + (i <= 1 ? i * 80 : i * 80 + basetorix);
					birdsetting(i);
				}

				basecarx = rnd.nextInt(200);
				carsetting(0);
				carsetting(1);
				carsetting(2);
				carsetting(3);
				carsetting(4);
				carsetting(5);

			} else {// Night = timeOfDay 2
				get("sky").addImage(R.drawable.nightsky);
				get("sunMC").get("sun0").addImage(R.drawable.nightmoon);

				// Stars 0–8 take positions from xy and angles from kakudo, start at a random alpha
				// of 0 to 249 and fade over 1350 to 2250.
				for (int i = 0; i <= 8; i++) {
					get("hosiMC").get("star" + i).addImage(R.drawable.nightstar);
					get("hosiMC").get("star" + i).nowX = xy[i * 2 + 0];
					get("hosiMC").get("star" + i).nowY = xy[i * 2 + 1];

					get("hosiMC").get("star" + i).nowDegrees = kakudo[i];
					get("hosiMC").get("star" + i).nowAlpha = rnd.nextInt(250);

					get("hosiMC").get("star" + i).addAnim(1350
							+ rnd.nextInt(10) * 100);

					// Each star starts fading up or down at random.
					if(rnd.nextInt(2)==0){
						get("hosiMC").get("star" + i).getAnim(0).toAlpha(255);
					}else{
						get("hosiMC").get("star" + i).getAnim(0).toAlpha(0);

					}
					get("hosiMC").get("star" + i).startAnim(false);
				}

				get("road").addImage(R.drawable.nightroad);

				get("house").addImage(R.drawable.nighthouse);

				get("tree").addImage(R.drawable.nighttree);

				get("owlMC").addImage(R.drawable.nightowl0, 200);
				get("owlMC").addImage(R.drawable.nightowl1, 200);
				get("owlMC").addImage(R.drawable.nightowl0, 200);
				get("owlMC").addImage(R.drawable.nightowl1, 200);
				get("owlMC").addImage(R.drawable.nightowl0, 200);
				get("owlMC").setHeight(60);
				get("owlMC").setWidth(100);

				get("carALL").get("carMC0").get("car0").addImage(R.drawable.nighttruck0, 800);
				get("carALL").get("carMC0").get("car0").addImage(R.drawable.nighttruck1, 1000);
				get("carALL").get("carMC1").get("car1").addImage(R.drawable.nightbus0, 900);
				get("carALL").get("carMC1").get("car1").addImage(R.drawable.nightbus1, 1000);
				get("carALL").get("carMC2").get("car2").addImage(R.drawable.nightcar0, 800);
				get("carALL").get("carMC2").get("car2").addImage(R.drawable.nightcar1, 800);
				get("carALL").get("carMC3").get("car3").addImage(R.drawable.nighttruck0, 800);
				get("carALL").get("carMC3").get("car3").addImage(R.drawable.nighttruck1, 1000);
				get("carALL").get("carMC4").get("car4").addImage(R.drawable.nightbus0, 900);
				get("carALL").get("carMC4").get("car4").addImage(R.drawable.nightbus1, 1000);
				get("carALL").get("carMC5").get("car5").addImage(R.drawable.nightcar0, 800);
				get("carALL").get("carMC5").get("car5").addImage(R.drawable.nightcar1, 800);

				get("sunMC").get("sun0").nowX = 302;
				get("sunMC").get("sun0").nowY = 93;

				get("owlMC").nowX = 527;
				get("owlMC").nowY = 299;
				get("owlMC").easeMove(5, 0.75f, 0);

				// Night cars reuse idx but get a fresh basecarx; traffic may hide half of them per
				// pass.
				basecarx = rnd.nextInt(200);
				carsetting(0);
				carsetting(1);
				carsetting(2);
				carsetting(3);
				carsetting(4);
				carsetting(5);
			}
			//縦横変わったとき
			if (getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
				get("sunMC").visible = false;
				get("hosiMC").visible = false;
				get("tree").nowY += absY;
				get("road").nowY += absY;
				get("house").nowY += absY;
				get("owlMC").nowY += absY;

				get("carALL").nowY += absY;
				get("catMC").nowY += absY;
				get("INU").nowY += absY;
			}
			System.gc();

		}



		/**
		 * Per-call upkeep while mSetting_flag is set: wraps and relaunches moving objects by time
		 * of day, then checks the clock for a scene rebuild.
		 */
		@Override
		public void roopAction(final long nowTime, final long oneTime, float xOffset, float yOffset) {

			if (mSetting_flag) {

				if (timeOfDay == 0) {// Day
					// Clouds are relaunched together only once all four are past their own width
					// left of 0.
					if (get("kumoMC").get("cloud0").nowX < -get("kumoMC").get("cloud0").getWidth()
							&& get("kumoMC").get("cloud1").nowX < -get("kumoMC").get("cloud1").getWidth()
							&& get("kumoMC").get("cloud2").nowX < -get("kumoMC").get("cloud2").getWidth()
							&& get("kumoMC").get("cloud3").nowX < -get("kumoMC").get("cloud3").getWidth()
							) {
						nube();
					}
					// The walk has ended when catMC's animation stops; the cat returns to the
					// still frame.
					if (moving) {
						if (!get("catMC").animStartFlag) {
							get("catMC").get("cat0").visible = true;
							get("catMC").get("cat1").visible = false;
							get("catMC").get("cat1").stopImage();
							moving = false;
							// Alternates the cat's direction so the next touch walks it back.
							nekosayuu *= -1;
						}
					}

					// A day bird reaching x -100 restarts from x 900 with a new height and move.
					for (int c = 0; c <= 3; c++) {
						if (get("birdMC").get("bird"+c).nowX <= -100) {
							get("birdMC").get("bird"+c).stopAnim();
							get("birdMC").get("bird"+c).nowX = 900;
							birdsetting(c);
						}
					}

					// While the dog is idle its frames stop; each call has a 1 in 100 chance of
					// relaunching it from just off the left edge.
					if (!get("INU").get("dogMC").animStartFlag) {//ループ
						get("INU").get("dogMC").get("perro").stopImage();
						if (rnd.nextInt(100) == 0) {//1%
							get("INU").get("dogMC").stopAnim();
							get("INU").get("dogMC").nowX = 0 - get("INU").get("dogMC").getWidth();
							dogsetting();
						}
					}

					// A rightward car wraps once past 854 to minus (350 plus its width); a
					// leftward car with width 200 wraps once below -550 to 854 plus 350, i.e.
					// 1204, and traffic relaunches either.
					for (int c = 0; c <= 5; c++) {
						if (carsayuu[c] == 1) {//一方通行
							if (get("carALL").get("carMC" + c).nowX > stageWidth) {
								get("carALL").get("carMC" + c).nowX = 0 - syahaba - get("carALL").get("carMC" + c).getWidth();
								traffic(c);
							}
						} else {
							if (get("carALL").get("carMC" + c).nowX < 0 - syahaba - get("carALL").get("carMC" + c).getWidth()) {
								get("carALL").get("carMC" + c).nowX = stageWidth + syahaba;
								traffic(c);
							}
						}
					}

				} else if (timeOfDay == 1) {
					for (int c = 0; c <= 5; c++) {
						if (carsayuu[c] == 1) {//一方通行
							if (get("carALL").get("carMC" + c).nowX > stageWidth) {
								get("carALL").get("carMC" + c).nowX = 0 - syahaba - get("carALL").get("carMC" + c).getWidth();
								traffic(c);
							}
						} else {
							if (get("carALL").get("carMC" + c).nowX < 0 - syahaba - get("carALL").get("carMC" + c).getWidth()) {
								get("carALL").get("carMC" + c).nowX = stageWidth + syahaba;
								traffic(c);
							}
						}
					}

					// Evening birds wrap at -10 to 954, inside the flipped group set up by setR.
					for (int c = 0; c <= 3; c++) {
						if (get("birdMC").get("bird"+c).nowX <= -10) {
							get("birdMC").get("bird"+c).stopAnim();
							get("birdMC").get("bird"+c).nowX = stageWidth + 100;
							birdsetting(c);
						}
					}
				} else {
					for (int c = 0; c <= 5; c++) {
						if (carsayuu[c] == 1) {//一方通行
							if (get("carALL").get("carMC" + c).nowX > stageWidth) {
								get("carALL").get("carMC" + c).nowX = 0 - syahaba - get("carALL").get("carMC" + c).getWidth();
								traffic(c);
							}
						} else {
							if (get("carALL").get("carMC" + c).nowX < 0 - syahaba - get("carALL").get("carMC" + c).getWidth()) {
								get("carALL").get("carMC" + c).nowX = stageWidth + syahaba;
								traffic(c);
							}
						}
					}
					// A star's fade counts as finished at full, zero or its dim target; each
					// finished star then has a 1 in 5 chance per call to start the next fade.
					for (int i = 0; i <= 8; i++) {	//星
						if (get("hosiMC").get("star" + i).nowAlpha >= 255 ||
								get("hosiMC").get("star" + i).nowAlpha <= 0 ||
								get("hosiMC").get("star" + i).nowAlpha <=hosiA[i]
								) {
							if (rnd.nextInt(5) == 0) {
								get("hosiMC").get("star" + i).removeAnim();
								staranim(i);
							}
						}
					}

				}

				// The hour is refreshed each call so the boundary test below sees changes.
				cal = Calendar.getInstance();
				hour = cal.get(Calendar.HOUR_OF_DAY);

				// Scene rebuilds only when the hour changes away from 5, 15 or 18, i.e. on
				// reaching 6, 16 or 19, the boundaries setR uses for day, evening and night.
				// maehour follows every hour change.
				if (hour != maehour && (maehour == 5 || maehour == 15 || maehour == 18)) {
					setR();
					setYUKI_R();
				}
				maehour = hour;

			}
		}

		/**
		 * On press: in the day a touch on the cat starts a walk, otherwise a touch on the owl
		 * plays its frames.
		 */
		@Override
		public void touchAction(final int action, final int x, final int y) {
			// タッチ時
			if (action == MotionEvent.ACTION_DOWN) {
				if (timeOfDay == 0) {// Day
					// The cat is nudged 1 in the walk direction and moved 100 further, with
					// walking frames shown until roopAction ends the walk.
					if (isTouch("catMC", x, y)) {
						if (!moving) {
							get("catMC").nowScaleX = nekosayuu;
							get("catMC").nowX += (nekosayuu * 1);
							get("catMC").getAnim(0).toMove(get("catMC").nowX + (nekosayuu * 100), get("catMC").nowY, 0, 10);
							get("catMC").get("cat0").visible = false;
							get("catMC").get("cat1").visible = true;
							get("catMC").get("cat1").startImage(true);
							get("catMC").startAnim();//アニメを開始
							moving = true;
						}
					}

				} else {// Evening / Night
					if (isTouch("owlMC", x, y)) {
						get("owlMC").startImage();
					}
				}
			}
		}

		/**
		 * Places car slot nu per carArray, sets its lane and facing, builds its long move and a
		 * two-step 100-length bob for the car and snow layer, then starts it through traffic.
		 */
		public void carsetting(int nu) {
			if (carArray[idx][nu] == 1) {
				get("carALL").get("carMC" + nu).nowX = basecarx;
			} else if (carArray[idx][nu] == 2) {
				get("carALL").get("carMC" + nu).nowX = basecarx + syahaba*1;
			} else if (carArray[idx][nu] == 3) {
				get("carALL").get("carMC" + nu).nowX = basecarx + syahaba*2;
			} else {
				get("carALL").get("carMC" + nu).nowX = -1000;
			}
			// With tumoruka set, child b shows the snow-cover image for that vehicle and time
			// of day, offset by traffic_s for that slot.
			if (tumoruka) {
				// With tumoruka set, the snow layer image is picked per slot and time of day and
				// offset by traffic_s.
				if (timeOfDay == 2) {
					get("carALL").get("carMC" + nu).get("b").addImage(traffic_s_r_night[nu]);
					get("carALL").get("carMC" + nu).get("b").nowX = traffic_s[nu][0];
					get("carALL").get("carMC" + nu).get("b").nowY = traffic_s[nu][1];

				} else if (timeOfDay == 1) {
					get("carALL").get("carMC" + nu).get("b").addImage(traffic_s_r_eve[nu]);
					get("carALL").get("carMC" + nu).get("b").nowX = traffic_s[nu][0];
					get("carALL").get("carMC" + nu).get("b").nowY = traffic_s[nu][1];

				} else {
					get("carALL").get("carMC" + nu).get("b").addImage(traffic_s_r_day[nu]);
					get("carALL").get("carMC" + nu).get("b").nowX = traffic_s[nu][0];
					get("carALL").get("carMC" + nu).get("b").nowY = traffic_s[nu][1];
				}
			}


			get("carALL").get("carMC" + nu).nowY = carY(nu);
			get("carALL").get("carMC" + nu).nowScaleX = carsayuu[nu];

			get("carALL").get("carMC" +nu).addAnim(20000);
			get("carALL").get("carMC" + nu).get("car" + nu).addAnim(100);
			get("carALL").get("carMC" + nu).get("car" + nu).addAnim(100);
			// Needs carMC's animation from the addAnim(20000) above, since traffic retargets
			// animation 0.
			traffic(nu);
			get("carALL").get("carMC" + nu).get("car" + nu).getAnim(0).toMove(0, 1.8f);
			get("carALL").get("carMC" + nu).get("car" + nu).getAnim(1).toMove(0, 0);
			get("carALL").get("carMC" + nu).get("b").addAnim(100);
			get("carALL").get("carMC" + nu).get("b").addAnim(100);
			get("carALL").get("carMC" + nu).get("b").getAnim(0).toMove(traffic_s[nu][0], traffic_s[nu][1] + 1.8f);
			get("carALL").get("carMC" + nu).get("b").getAnim(1).toMove(traffic_s[nu][0], traffic_s[nu][1]);

			get("carALL").get("carMC" + nu).get("car" + nu).startAnim(true);
			get("carALL").get("carMC" + nu).get("car" + nu).startImage(true);
			get("carALL").get("carMC" + nu).get("b").startAnim(true);
		}
		/**
		 * Retargets the car to move 1800 in its direction from its current x along its lane, e.g.
		 * from -450 rightward to 1350, and sets visibility of the car and its snow layer.
		 */
		public void traffic(int nu) {
			get("carALL").get("carMC" + nu).stopAnim();
			get("carALL").get("carMC" + nu).getAnim(0).toMove(get("carALL").get("carMC" + nu).nowX + carsayuu[nu] * 1800, carY(nu));
			get("carALL").get("carMC" + nu).startAnim(false);

			// Layout slots marked 0 stay hidden; at night a used slot is shown with probability 5
			// in 10 on each pass.
			if (carArray[idx][nu] != 0) {
				if (timeOfDay == 2) {
					if (rnd.nextInt(10) < 5) {
						get("carALL").get("carMC" + nu).get("car" + nu).visible = false;
						get("carALL").get("carMC" + nu).get("car" + nu).stopImage();
						get("carALL").get("carMC" + nu).get("b").visible = false;
					} else {
						get("carALL").get("carMC" + nu).get("car" + nu).visible = true;
						get("carALL").get("carMC" + nu).get("car" + nu).startImage(true);
						get("carALL").get("carMC" + nu).get("b").visible = true;
					}
				} else {
					get("carALL").get("carMC" + nu).get("car" + nu).visible = true;
					get("carALL").get("carMC" + nu).get("car" + nu).startImage(true);
					get("carALL").get("carMC" + nu).get("b").visible = true;
				}

			} else {
				get("carALL").get("carMC" + nu).get("car" + nu).visible = false;
				get("carALL").get("carMC" + nu).get("car" + nu).stopImage();
				get("carALL").get("carMC" + nu).get("b").visible = false;
			}
		}



		/**
		 * Relaunches the clouds from 1000 to 1299 with the same relative spread and heights as
		 * setR, moving 1500 left with lengths 60000 and 55000, faster than the first pass.
		 */
		public void nube() {
			kumoX = rnd.nextInt(300) + 1000;
			get("kumoMC").get("cloud0").nowX = kumoX;
			get("kumoMC").get("cloud1").nowX = kumoX - rnd.nextInt(50) - 150;
			get("kumoMC").get("cloud2").nowX = kumoX - rnd.nextInt(50) + 10;
			get("kumoMC").get("cloud3").nowX = kumoX - rnd.nextInt(50) - 100;

			for (int i = 0; i <= 3; i++) {
				get("kumoMC").get("cloud" + i).nowY = rnd.nextInt(10) * 10 + kumoY;
				get("kumoMC").get("cloud" + i).removeAnim();
				if (i == 1 || i == 2) {
					get("kumoMC").get("cloud" + i).addAnim(60000);
				} else {
					get("kumoMC").get("cloud" + i).addAnim(55000);
				}
				get("kumoMC").get("cloud" + i).getAnim(0).toMove(get("kumoMC").get("cloud" + i).nowX - 1500, get("kumoMC").get("cloud" + i).nowY);
				get("kumoMC").get("cloud" + i).startAnim(false);
			}

		}
		/**
		 * Shows or hides bird n per toriArray; a shown bird gets a height of 200 to 249 and moves
		 * 1000 left while rising 50.
		 */
		public void birdsetting(int n) {
			get("birdMC").get("bird"+n).stopImage();
			if (toriArray[Tidx][n] == 0) {
				get("birdMC").get("bird"+n).visible = false;
			} else {
				get("birdMC").get("bird"+n).visible = true;
				get("birdMC").get("bird"+n).startImage(true);
				get("birdMC").get("bird"+n).nowY = rnd.nextInt(50) + 200;
				get("birdMC").get("bird"+n).getAnim(0).toMove(get("birdMC").get("bird"+n).nowX - 1000, get("birdMC").get("bird"+n).nowY - 50);
				get("birdMC").get("bird"+n).startAnim(false);
			}
		}
		/**
		 * Moves the dog 1100 right of its current x and restarts its walking frames.
		 */
		public void dogsetting() {
			get("INU").get("dogMC").getAnim(0).toMove(get("INU").get("dogMC").nowX + 1100, get("INU").get("dogMC").nowY, 0, 100);// trigerON
			get("INU").get("dogMC").startAnim(false);
			get("INU").get("dogMC").get("perro").startImage(true);

		}
		/**
		 * Starts the next fade of star n: from 0 up to 255, from 255 down to hosiA, and from
		 * anywhere else up to 255; length 1350 to 2250.
		 */
		public void staranim(int n) {
			get("hosiMC").get("star" + n).addAnim(
					1350 + rnd.nextInt(10) * 100);

			// Alpha is nudged off 0 or 255 when a new fade starts.
			if(get("hosiMC").get("star" + n).nowAlpha ==0){
				get("hosiMC").get("star" + n).nowAlpha =1;
				get("hosiMC").get("star" + n).getAnim(0).toAlpha(255);

			}else if(get("hosiMC").get("star" + n).nowAlpha ==255){
				get("hosiMC").get("star" + n).nowAlpha =254;
				// Dim target is 0, 10, 20, 30 or 40.
				hosiA[n] = rnd.nextInt(5)*10;
				get("hosiMC").get("star" + n).getAnim(0).toAlpha(hosiA[n]);

			}else{
				get("hosiMC").get("star" + n).getAnim(0).toAlpha(255);

			}
			get("hosiMC").get("star" + n).startAnim(false);
		}
		/**
		 * Returns -1 or 1 with equal odds, storing it in direction.
		 */
		public int sayuurandom() {
			direction = rnd.nextInt(2);
			if (direction == 0) {
				direction = -1;
			}
			return direction;
		}
		/**
		 * Lane by direction plus 30 for slots 2 and 5: slot 0 gives 560, slot 2 gives 590, slot 3
		 * gives 620, slot 5 gives 650.
		 */
		public int carY(int n) {
			if (carsayuu[n] == -1) {
				carYPos = michisita;
			} else {
				carYPos = michiue;
			}
			if (n == 2 || n == 5) {
				carYPos += 30;
			}
			return carYPos;
		}
		/**
		 * Stops per-call work at once; when visible outside preview it cycles the base engine's
		 * visibility off and on, and only reStartAction sets mSetting_flag back.
		 */
		@Override
		public void prefChangeAction(final String key) {
			mSetting_flag = false;
			if(isVisible()){
				if (isPreview()) {
					prefchangable = false;
				} else {
					prefchangable = true;
				}
			}
			if (prefchangable && isVisible()) {
				super.onVisibilityChanged(false);
				System.gc();
				super.onVisibilityChanged(true);
			}

		}


		@Override
		public String prefName() {
			return SHARED_PREFS_NAME;
		}

		/**
		 * Advances each snowflake and draws all of them in one draw2D call with the day or night
		 * texture.
		 */
		@Override
		public void custom2DAction(final GL10 gl, final long nowTime, final long oneTime, final float xOffset, final float yOffset, final float easeX) {
			if (mSetting_flag) {
				gl.glEnable(GL10.GL_BLEND);
				// Source colour is added unscaled and the destination is weighted by one minus
				// source alpha.
				gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
				// Scales the snow layer by objper and shifts it by easeX.
				gl.glScalef(objper, objper, 0.0f);
				gl.glTranslatef(easeX, 0.0f, 0.0f);
				if (furuka) {
					for (int i = 0; i < S_num; i++) {
						// Horizontal drift follows scaPM; vertical fall is always downward since
						// kasokuY is never negative.
						objX[i] += kasokuX[i] * scaPM[i];
						objY[i] += kasokuY[i];

						// Flakes leaving past the left, right or bottom edge are respawned above
						// the top by reStartSnow.
						if (objX[i] < 0 - objS[i]) {
							reStartSnow(i);
						}
						if (objX[i] > stageWidth) {
							reStartSnow(i);
						}

						if (objY[i] > stageHeight) {
							reStartSnow(i);
						}
					}

					if (timeOfDay == 2) {
						DrawSystem.draw2D(gl, objX, objY, objS, rota, objAl, cord, mTextureN, objX.length);
					} else {
						DrawSystem.draw2D(gl, objX, objY, objS, rota, objAl, cord, mTextureD, objX.length);
					}

				}
				gl.glDisable(GL10.GL_BLEND);
			}
		}

	}

}
