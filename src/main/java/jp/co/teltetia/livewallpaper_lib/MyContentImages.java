/*
 * Turns bitmaps and drawable resources into OpenGL ES textures and tracks them in two
 * insertion-ordered maps keyed by a long. One map holds each image's size, texture name and vertex
 * buffer, and the other counts how many callers share it. The add methods either bump the count
 * for a known key, or create an entry and hold the source image only while createTexture rescales
 * it to a power-of-two size and uploads it. del lowers the count and frees the GL texture when the
 * last user goes. loadTexture uploads a drawable without touching either map and hands the name to
 * TextureManager.
 */
package jp.co.teltetia.livewallpaper_lib;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.opengl.GLUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedHashMap;

import javax.microedition.khronos.opengles.GL10;

public class MyContentImages {
	// 画像の管理用ハッシュ
	private LinkedHashMap<Long, imageData> images = new LinkedHashMap<Long, imageData>();	// IDと画像のマップ
	/**
	 * Its keys match those in images; add puts into both maps and del removes from both together.
	 */
	private LinkedHashMap<Long, Integer> imageCounter = new LinkedHashMap<Long, Integer>();	// IDと利用数カウンター
	
	// Drawable読み込み用
	private Resources res = null;	// リソースへのアクセス
	/**
	 * Every texture call in this class goes through this GL10, so the methods that use it need a
	 * usable GL context.
	 */
	private GL10 gl = null;	// GLへのアクセスが必要

	/**
	 * Quality levels for getGLHeight; any other value takes its default branch, which gives the
	 * same sizes as QUALITY_HIGH.
	 */
	private static final int QUALITY_HIGH = 0;
	private static final int QUALITY_NORMAL = 1;
	private static final int QUALITY_LOW = 2;

	/**
	 * コンストラクタ
	 * @param res リソース
	 * @param gl GL
	 */
	public MyContentImages(Resources res, GL10 gl)
	{
		this.res = res;
		this.gl = gl;
	}

	/**
	 * Bitmapの追加
	 * @param img 画像
	 * @param uniqId 画像の識別ID
	 * @param quality 指定品位
	 * @param isFullColor trueならRGB_565でテクスチャを作る
	 * @return 登録したキー
	 */
	public Long add(Bitmap img, int uniqId, int quality, boolean isFullColor)
	{		
		imageData tmp;
		int i;
		
		// uniqIdを16ビットシフトしたものをキーにする
		// 既に同じIDの画像があればそのIDをカウントアップする
		Long key= Long.valueOf((long)uniqId<<16);
		// A repeated ID reuses the existing texture: img, quality and isFullColor from this call
		// are ignored.
		if ( images.containsKey(key) ){
			i = imageCounter.get(key).intValue();
			imageCounter.put(key, i+1);
			return key;
		}
		
		// Bitmapの場合
		// まずは画像データを生成する
		tmp = new imageData();
		// The entry must be in images with its source set before createTexture runs, because
		// createTexture looks it up by key and draws from it.
		tmp.bitmap = img;
		tmp.width  = tmp.bitmap.getWidth();
		tmp.height = tmp.bitmap.getHeight();

		// 画像にIDを付けてマップに登録する
		images.put(key, tmp);
		// 画像の利用数も登録する
		imageCounter.put(key, 1);
		// OpenGL向けにテクスチャを生成
		createTexture(key, quality, isFullColor);
		// Bitmapの参照を外す(テクスチャ化済みなので不要)
		tmp.bitmap = null;
				
		return key;
	}


	/**
	 * リソースの追加
	 * @param res_id リソースＩＤ
	 * @param quality 指定品位
	 * @param isFullColor trueならRGB_565でテクスチャを作る
	 * @return 登録したキー(drawable以外はnull)
	 */
	public Long add(int res_id, int quality, boolean isFullColor)
	{
		String type;		
		imageData tmp;
		int i;
		Long key= null;
		
		// 既に同じIDの画像があればそのIDをカウントアップする
		if ( images.containsKey((long)res_id) ){
			i = imageCounter.get((long)res_id).intValue();
			imageCounter.put((long)res_id, i+1);
			return (long)res_id;
		}
		
		// drawable以外は未サポート
		type = res.getResourceTypeName(res_id);
		// Any other resource type leaves both maps unchanged, and the method returns null.
		if( type.equals("drawable")){
			// Drawableの場合
			// まずは画像データを生成する
			tmp = new imageData();
			// Width and height come from the drawable's intrinsic size, which createTexture later
			// scales to a power of two.
			tmp.drawable = res.getDrawable(res_id);
			tmp.width    = tmp.drawable.getIntrinsicWidth();
			tmp.height   = tmp.drawable.getIntrinsicHeight();
			// 画像にIDを付けてマップに登録する
			images.put((long)res_id, tmp);
			// 画像の利用数も登録する
			imageCounter.put((long)res_id, 1);
			// OpenGL向けにテクスチャを生成
			createTexture(res_id, quality, isFullColor);
			// Drawableを開放する(永続保持されないので不要)
			tmp.drawable = null;
			
			key = (long)res_id;
		}
		
		return key;
	}

	/**
	 * リソースの削除
	 * @param key リソースＩＤ
	 */
	public void del(long key )
	{
		// 最後の1個だったらデータを消す
		Integer count = imageCounter.get(key);
		// At a count of 1 or less the entry goes. deleteTexture must run before images.remove
		// because it reads openGLID from the entry. Example: two adds of one ID followed by two
		// dels leave 1 after the first del and remove everything on the second.
		if ( count<=1 ){
			// テクスチャを削除
			deleteTexture(key);
			// コンテントマップから削除
			images.remove(key);
			// 利用マップから削除
			imageCounter.remove(key);
		}else{
			imageCounter.put(key, count-1);			// カウントをデクリメントして終わる
		}
	}
	
	/**
	 * リソースの幅を取得
	 * @param imgID リソースＩＤ
	 */
	public int getWidth(long imgID)
	{
		// Like the other getters, this expects a key still present in images; width is the source
		// size, not the texture's power-of-two size.
		return (images.get(imgID)).width;
	}
	
	/**
	 * リソースの高さを取得
	 * @param imgID リソースＩＤ
	 */
	public int getHeight(long imgID)
	{
		return (images.get(imgID)).height;
	}
	
	/**
	 * リソースのOpenGLIDを取得する
	 * @param imgID リソースＩＤ
	 */
	public int getOpenGLID(long imgID)
	{
		// openGLID is assigned in createTexture, so it is set for every entry the add methods
		// created.
		return (images.get(imgID)).openGLID;
	}
	
	/**
	 * リソースのバッファを取得
	 * @param imgID リソースＩＤ
	 */
	public FloatBuffer getTextureBuffer(long imgID)
	{
		// The buffer starts at position 0 and holds 12 floats: four (x, y, z) corners spanning the
		// source width and height.
		return (images.get(imgID)).textureBaseBuffer;
	}
	
	/**
	 * リソースの利用数を取得する
	 * @param imgID リソースＩＤ
	 * @return 利用数
	 */
	public int getCounter(long imgID)
	{
		return imageCounter.get(imgID).intValue();
	}
	
	/**
	 * リソースの利用数を減らす
	 * @param imgID リソースＩＤ
	 */
	public void decCounter(long imgID)
	{
		// Unlike del, this never frees the texture or removes entries, even when the count reaches
		// zero or below.
		int i = imageCounter.get(imgID);
		imageCounter.put(imgID, i-1);
	}

	
	/**
	 * 登録済み画像からテクスチャを生成する
	 * @param resource_id 画像のキー
	 * @param quality 指定品位
	 * @param isFullColor trueならRGB_565でテクスチャを作る
	 */
	public void createTexture(long resource_id, int quality, boolean isFullColor)
	{
		Bitmap bitmap;
		
		// Precondition: the key is in images and its entry has either bitmap or drawable set; the
		// add methods set the source just before calling and clear it afterwards.
		imageData data = images.get(resource_id);			
		
		// テクスチャの作成
		int texture[] = new int[1];		// テクスチャのIDを取得する(順に放り込まれる)
		// The new name is bound before the parameter calls because glTexParameterf and texImage2D
		// act on the currently bound texture.
		gl.glGenTextures(1, texture, 0);	// テクスチャ番号を取得する
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture[0]);	// 有効にする
	 
		//テクスチャの環境設定
		gl.glTexParameterf(GL10.GL_TEXTURE_2D,
					GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);	// リサイズ時に線形補正
		gl.glTexParameterf(GL10.GL_TEXTURE_2D,
					GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);	// リサイズ時に線形補正
		// Clamping stops edge pixels from sampling the opposite side of the texture.
		gl.glTexParameterf(GL10.GL_TEXTURE_2D,
					GL10.GL_TEXTURE_WRAP_S,	GL10.GL_CLAMP_TO_EDGE);		// テクスチャと形状を合わせる
		gl.glTexParameterf(GL10.GL_TEXTURE_2D,
					GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);		// テクスチャと形状を合わせる

		// 横幅を決める
		int glWidth  = getGLWidth(data.width, quality);
		// Both sides use the same table; a 300×100 image at QUALITY_NORMAL becomes 256×128.
		int glHeight = getGLHeight(data.height, quality);

			  	
		// Bitmapの作成
		Paint p = new Paint();
		p.setAntiAlias( true );
		p.setFilterBitmap( true );

		// 指定サイズのBitmapをつくりたい
		if(isFullColor){
			// RGB_565 has no alpha channel, so the source's transparent areas come out opaque in
			// this mode.
			bitmap = Bitmap.createBitmap(glWidth, glHeight, Bitmap.Config.RGB_565);
		}else{
			bitmap = Bitmap.createBitmap(glWidth, glHeight, Bitmap.Config.ARGB_8888);
		}
		
		// The source is stretched to fill the whole glWidth×glHeight bitmap, so its aspect ratio
		// changes when the two sides round differently.
		Canvas c = new Canvas(bitmap);
	   	
		// Drawableの場合はsetBoundsでリサイズして描画する
	    if ( data.bitmap == null)
	    {
	    	// Drawableのリサイズ
		    data.drawable.setBounds(0, 0, glWidth, glHeight);
		    // Drawableの再描画
		    data.drawable.draw(c);
	    }else{
			  // 再描画
			c.drawBitmap( data.bitmap, 
	              new Rect(0,0,data.width,data.height),
	              new Rect(0,0,glWidth, glHeight), p);
	    }
	    	   
	    // テクスチャ用メモリファイルに変換
	    GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
	    
	    // 開放
	    bitmap.recycle();

	    // テクスチャIDを保存
	    data.openGLID = texture[0];
	    
	    // テクスチャ座標をつくる(適当に)
		ByteBuffer byteBuf = ByteBuffer.allocateDirect(3 * 4 * 4);		// 3要素×4頂点×floatの4バイト
		// Native byte order and a direct buffer are what GL pointer calls read; 3 floats × 4
		// vertices × 4 bytes gives 48 bytes.
		byteBuf.order(ByteOrder.nativeOrder());
		data.textureBaseBuffer = byteBuf.asFloatBuffer();
		float vertex[] = {
				0.0f, 0.0f, 0.0f,
				data.width, 0.0f, 0.0f,
				0.0f, data.height, 0.0f,
				data.width, data.height, 0.0f
			};
		// put leaves the position at 12, so the next line rewinds it to 0 for readers of
		// getTextureBuffer.
		data.textureBaseBuffer.put(vertex);
		((Buffer) data.textureBaseBuffer).position(0);
	}

	/**
	 * リソースをテクスチャ化し、TextureManagerに登録する
	 * @param res_id リソースＩＤ
	 * @param quality 指定品位
	 * @return テクスチャのOpenGLID
	 */
	public final int loadTexture(int res_id, int quality)
	{
		// The imageData here only carries the drawable and its size and is never stored in images
		// or imageCounter; unlike createTexture, this path always uses ARGB_8888 and sets no wrap
		// mode.
		int texture[] = new int[1];
		
		imageData data = new imageData();
		data.drawable = res.getDrawable(res_id);
		data.width = data.drawable.getIntrinsicWidth();
		data.height = data.drawable.getIntrinsicHeight();
		
		gl.glGenTextures(1, texture, 0);
	 
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture[0]);
	 
		
		int glWidth = getGLWidth(data.width, quality);
		int glHeight = getGLHeight(data.height, quality);

		// Bitmapの作成
		Paint p = new Paint();
		p.setAntiAlias( true );
		p.setFilterBitmap( true );

		// 指定サイズのアルファ付きBitmapをつくる
		Bitmap bitmap = Bitmap.createBitmap(glWidth, glHeight, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bitmap);

		// Drawableの場合はsetBoundsでリサイズして描画する
	    if ( data.bitmap == null)
	    {
	    	// Drawableのリサイズ
		    data.drawable.setBounds(0, 0, glWidth, glHeight);
		    // Drawableの再描画
		    data.drawable.draw(c);
	    }else{
			  // 再描画
			c.drawBitmap( data.bitmap, 
	              new Rect(0,0,data.width,data.height),
	              new Rect(0,0,glWidth, glHeight), p);
	    }
	    	   
	    // テクスチャ用メモリファイルに変換
	    GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);


		// The filters are set after the upload while the texture is still bound; binding 0
		// afterwards leaves no texture bound for later GL calls.
		gl.glTexParameterf(GL10.GL_TEXTURE_2D,
							GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D,
							GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glBindTexture(GL10.GL_TEXTURE_2D,0);
	 
		bitmap.recycle();
		bitmap = null;
	 
		// TextureManagerへ登録する
		TextureManager.addTexture(res_id, texture[0]);
	 
		return texture[0];
	}
	 
	/**
	 * テクスチャを開放する
	 * @param imageID リソースＩＤ
	 */
	private void deleteTexture(long imageID)  
	{		
		// Only the GL texture is freed here; del removes the map entries itself.
		imageData data = images.get(imageID);
	    int texture[] = new int[1];		// 削除するテクスチャのID
		texture[0] = data.openGLID;
		gl.glDeleteTextures(1,texture,0);
	}

	/**
	 * width値から素材のサイズを返す
	 * @param width
	 * @param quality 指定品位
	 * @return 素材の幅
	 */
	private int getGLWidth(int width, int quality)
	{
		// Width and height share one table, so both sides follow the same rounding rules.
		return(getGLHeight(width, quality));
	}

	/**
	 * height値から素材のサイズを返す
	 * @param height
	 * @param quality 指定品位
	 * @return 素材の高さ
	 */
	private int getGLHeight(int height, int quality)
	{
		int glHeight;
		
		// Picks a power of two from 16 to 1024. QUALITY_HIGH rounds up to the next power of two
		// and caps at 1024. QUALITY_NORMAL drops one step for sizes 257 to 1024. QUALITY_LOW drops
		// one step from 17 to 1024 and caps at 512. Example: 100 gives 128 at HIGH and NORMAL and
		// 64 at LOW; 300 gives 512 at HIGH and 256 at NORMAL and LOW.
		switch(quality){
			case QUALITY_HIGH:
				if(height <=2){
					glHeight = 16;
				}else if(height <=4){
					glHeight=16;
				}else if(height <=8){
					glHeight=16;
				}else if(height <=16){
					glHeight=16;
				}else if(height <=32){
					glHeight=32;
				}else if(height <=64){
					glHeight=64;
				}else if(height <=128){
					glHeight=128;
				}else if(height <=256){
					glHeight=256;
				}else if(height <=512){
					glHeight=512;
				}else if(height <=1024){
					glHeight=1024;
				}else{
					glHeight=1024;
				}
				break;
			case QUALITY_NORMAL:
				if(height <=2){
					glHeight = 16;
				}else if(height <=4){
					glHeight=16;
				}else if(height <=8){
					glHeight=16;
				}else if(height <=16){
					glHeight=16;
				}else if(height <=32){
					glHeight=32;
				}else if(height <=64){
					glHeight=64;
				}else if(height <=128){
					glHeight=128;
				}else if(height <=256){
					glHeight=256;
				}else if(height <=512){
					glHeight=256;
				}else if(height <=1024){
					glHeight=512;
				}else{
					glHeight=1024;
				}
				break;
			case QUALITY_LOW:
				if(height <=2){
					glHeight = 16;
				}else if(height <=4){
					glHeight=16;
				}else if(height <=8){
					glHeight=16;
				}else if(height <=16){
					glHeight=16;
				}else if(height <=32){
					glHeight=16;
				}else if(height <=64){
					glHeight=32;
				}else if(height <=128){
					glHeight=64;
				}else if(height <=256){
					glHeight=128;
				}else if(height <=512){
					glHeight=256;
				}else if(height <=1024){
					glHeight=512;
				}else{
					glHeight=512;
				}
				break;
			// For every size this gives the same result as QUALITY_HIGH.
			default:
				if(height <=2){
					glHeight = 16;
				}else if(height <=4){
					glHeight=16;
				}else if(height <=8){
					glHeight=16;
				}else if(height <=16){
					glHeight=16;
				}else if(height <=32){
					glHeight=32;
				}else if(height <=64){
					glHeight=64;
				}else if(height <=128){
					glHeight=128;
				}else if(height <=256){
					glHeight=256;
				}else if(height <=512){
					glHeight=512;
				}else{
					glHeight=1024;
				}
				break;
		}
		
		return(glHeight);
	}
	
	/**
	 * 保持用のクラス
	 */
	private class imageData 
	{
		/**
		 * createTexture draws from bitmap when it is set and from drawable otherwise; the add
		 * methods clear the source once the texture exists.
		 */
		public Bitmap bitmap = null;				// Bitmapの場合
		public Drawable drawable = null;		// resource入りDrawableの場合
		public int width = 0;
		public int height = 0;
		/**
		 * Holds the four corner vertices built by createTexture.
		 */
		public FloatBuffer textureBaseBuffer;
		/**
		 * Null until createTexture assigns the generated texture name.
		 */
		public Integer openGLID = null;
	}
}
