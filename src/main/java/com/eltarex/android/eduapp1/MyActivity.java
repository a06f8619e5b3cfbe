/*
 * Runs the game screen: fullscreen with no title bar, the screen kept on, and the volume keys set
 * to the music stream. It puts a MySurfaceView into the main layout and an EltarexAdUnity into the
 * ads frame, then forwards resume, restart, pause and destroy to both. An options menu offers
 * three actions: toggle tap mode, quit, and open a web page.
 */
package com.eltarex.android.eduapp1;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

public class MyActivity extends Activity {

	private EltarexAdUnity eltarexAd;
	
	
	MySurfaceView sv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Globals.log("onCreate");
		
		
        // フルスクリーン
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        // タイトルを非表示
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // スクリーンオンのまま
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        // 音量ボタンで音量調整
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
		// （リソース）メインレイアウト
        this.setContentView(R.layout.main);

        // （リソース）サーフェスをレイアウトに入れる
        LinearLayout ll = (LinearLayout) findViewById(R.id.id_ll);

        // MySurfaceView をインスタンス化して、レイアウトに入れる       
        sv = new MySurfaceView(this);
        ll.addView(sv);

    	//Ad
		FrameLayout ads = (FrameLayout) findViewById(R.id.ads);
		// The activity serves as both the Context and the Activity, and ads go into the ads
		// FrameLayout from the layout.
		eltarexAd = new EltarexAdUnity(this, this, ads);
		// Starts the first ad at once; start may fetch settings on a background thread first.
		eltarexAd.start();
		

	}
	
	@Override
    protected void onResume() {
		Globals.log("Resume1");
        super.onResume();
        
        // SurfaceView が再表示されたことを知らせる
        sv.resume();
        
        //Ad
        eltarexAd.resume();
	}
	
	@Override
    protected void onRestart() {
		Globals.log("onRestart");
        super.onRestart();
        
        //Ad
        eltarexAd.restart();

	}
	
	@Override
    protected void onPause() {
		Globals.log("Pause");
        super.onPause();

        // SurfaceView が非表示になったことを知らせる
        sv.pause();
        
        //Ad
        eltarexAd.stop();
        
	}
	
	@Override
    protected void onDestroy() {
		Globals.log("onDestroy");
        super.onDestroy();

        //Ad
        eltarexAd.destroy();
        // Cleared after destroy so the helper is not reused.
        eltarexAd = null;
        
	}
	
    /**
     * Every key, back and search included, gets the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	switch (keyCode) {
    	case KeyEvent.KEYCODE_BACK:
        case KeyEvent.KEYCODE_SEARCH:
            return super.onKeyDown(keyCode, event);
        default:
            return super.onKeyDown(keyCode, event);
        }
    }

   @Override
   public boolean onCreateOptionsMenu(Menu menu){
	   super.onCreateOptionsMenu(menu);
       // Item ids 1, 2 and 3 are matched in onOptionsItemSelected.
       menu.add(0, 1, 0, R.string.MENU1);
       menu.add(0, 2, 0, R.string.MENU2);
       menu.add(0, 3, 0, R.string.MENU3);
       return true;
    
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item){
       
       if(item.getItemId()==2){
                finish();
            }else if(item.getItemId()==3){
                    Intent it = null;
                    // R.string.lang picks the link, which is opened with ACTION_VIEW.
                    if (getResources().getText(R.string.lang).equals("jp")) {
                        it = new Intent(Intent.ACTION_VIEW, Uri.parse("http://appmaker.example/"));
                    }else {
                        it = new Intent(Intent.ACTION_VIEW, Uri.parse("http://appmaker.example/"));
                    }
                    startActivity(it);
            }else if(item.getItemId()==1){
                // There is nothing to toggle until the surface view has its main object.
                if (sv == null || sv.main == null)
                    return super.onOptionsItemSelected(item);

                // The toast describes the state after the toggle: if tap mode is on now, it says
                // OFF.
                if (sv.main.easyTapMode)
                    Toast.makeText(MyActivity.this, R.string.EASY_TAP_MODE_OFF, Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(MyActivity.this, R.string.EASY_TAP_MODE_ON, Toast.LENGTH_SHORT).show();

                // change
                sv.main.changeTapMode();

            }
       // Handled items still fall through to the default handling.
       return super.onOptionsItemSelected(item);
   }
   
	
}
