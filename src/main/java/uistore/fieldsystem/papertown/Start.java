/*
 * Shows a toast built from three strings, then opens the system live wallpaper picker and closes
 * itself once the picker returns.
 */
package uistore.fieldsystem.papertown;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

public class Start extends Activity{
	
	private int REQUEST_CODE = 1;
	
	protected void onCreate( Bundle savedInstanceState ){
		super.onCreate(savedInstanceState);
		
		int sdkVersion;
		Toast.makeText(this,getString(R.string.toast1)
		+getString(R.string.app_name)
		+getString(R.string.toast2),
		Toast.LENGTH_LONG).show();
		
		sdkVersion = Integer.parseInt(Build.VERSION.SDK);
		
		Intent intent = new Intent();
		
		// SDK levels 11 to 13 open the picker activity by explicit class name, while levels below
		// 11 and from 14 up use the chooser action; for example, SDK 12 takes the middle branch.
		if( sdkVersion < Build.VERSION_CODES.HONEYCOMB ){
			intent.setAction( "android.service.wallpaper.LIVE_WALLPAPER_CHOOSER" );
		}else if( Build.VERSION_CODES.HONEYCOMB <= sdkVersion && sdkVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH ){
			intent.setClassName( "com.android.wallpaper.livepicker" ,
					"com.android.wallpaper.livepicker.LiveWallpaperActivity" );			
		}else if( Build.VERSION_CODES.ICE_CREAM_SANDWICH <= sdkVersion ){
			intent.setAction( "android.service.wallpaper.LIVE_WALLPAPER_CHOOSER" );			
		}
		
		//壁紙選択画面へ遷移 
		startActivityForResult( intent , REQUEST_CODE );
		
	}
	
	protected void onActivityResult( int requestCode,
			int resultCode,
			Intent data){
		super.onActivityResult( requestCode , resultCode , data );

		// Only the request code is checked, so the picker returning for any reason, cancelled or
		// not, closes this activity.
		if (requestCode == REQUEST_CODE) finish();
	}

}
