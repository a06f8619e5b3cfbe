/*
 * Runs the app's frame loop on its own thread and draws into this SurfaceView. surfaceChanged
 * passes the surface size to MainObjects and starts the loop thread. run() calls main.moves() and
 * then myDraw() at most once per Globals._MoveMillSecond while the view is not paused.
 * surfaceDestroyed stops the loop and waits for the thread to end. Touches go to MainObjects as
 * phase codes, and pause()/resume() toggle the loop's isStop flag and pass the same call on to
 * MainObjects.
 */
package com.eltarex.android.eduapp1;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Surface callbacks arrive on the UI thread while run() loops on its own thread; isRun is volatile,
 * while isStop and the MainObjects state are shared between them without locks.
 */
public class MySurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable{
	short count = 0;
	
	private int myW;
	private int myH;
	private int backGroundColor = Color.rgb(255, 244, 70);
	
	private Context ctx;
	MainObjects main = null;
	
	private long nowTime;
	private long oldTime;
	private long elapsedTime;

	//Activityのon/offを受け取る
	private volatile boolean isRun = false;
	private boolean isStop = false;
	
	private Thread thread;

	Canvas c;
	Paint paint;
	
	long tickBeforeMove = 0;
	long tickAfterMove = 0;
	long tickBeforeDraw = 0;
	long tickAfterDraw = 0;
	
	int drawIndex;
	
	public MySurfaceView(Context context) {
		super(context);
		ctx = context;
		this.setClickable(true);
		getHolder().addCallback(this);
		
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(5);
		oldTime = System.currentTimeMillis();
		
		main = new MainObjects(ctx);
	}
	
	public void resume(){
		Globals.log("Resume2");
		main.resume();
		isStop = false;
	}
	
	public void pause(){
		isStop = true;
		Globals.log("Pause2");
		main.pause();
	}
	
	@Override
	//サーフェイスが作られたら飛んでくる
	public void surfaceCreated(SurfaceHolder holder){
		return;
	}
	
	@Override
	//サーフェイスの大きさが変わったら飛んでくる
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		myW = w;
		myH = h;
		Globals.log("W,H="+myW+","+myH);
		main.setSize(myW, myH);
		
		//Drawスレッドを走らせる
		if (!isRun){
			isRun = true;
			thread = new Thread(this);
			thread.start();
		}
		return;
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder){
		Globals.log("Destroy!");
		isRun = false;
		// Spins until run() sees isRun false and returns, so the loop cannot lock the holder's
		// canvas after this callback has returned.
		while(thread.isAlive()){}
		return;
	}
	
	//無限スレッドループ
	@Override
	public void run(){
		while(isRun){
			nowTime = System.currentTimeMillis();
			elapsedTime = nowTime - oldTime;
			
			// While paused, oldTime is not advanced, so the first check after resume() finds
			// enough elapsed time and runs a tick at once.
			if (!isStop && elapsedTime >= Globals._MoveMillSecond){
				// Elapsed time is measured from the start of the previous tick. A tick whose move
				// and draw take longer than the interval is therefore followed at once by the
				// next.
				oldTime = nowTime;
				tickBeforeMove = System.currentTimeMillis();
				main.moves();
				tickAfterMove = System.currentTimeMillis();
				myDraw(getHolder());
			}else{
				try {
					Thread.sleep(2);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	//タッチリスナ
	@Override
	public boolean onTouchEvent(MotionEvent event){
		boolean result;
		if (main == null){
			result = super.onTouchEvent(event);
		}else{
			// Touches reach MainObjects as phase codes: 0 for down, 1 for move and 2 for up. Any
			// other action is not forwarded.
			switch (event.getAction()){
			case MotionEvent.ACTION_DOWN:
				main.putTouchPoint(event.getX(), event.getY(), 0);
				break;
			case MotionEvent.ACTION_MOVE:
				main.putTouchPoint(event.getX(), event.getY(), 1);
				break;
			case MotionEvent.ACTION_UP:
				main.putTouchPoint(event.getX(), event.getY(), 2);
				break;
			}
			// The superclass handler still runs for every event, so the click handling enabled by
			// setClickable(true) keeps working.
			result = super.onTouchEvent(event);
		}
		return result;
	}
	
	//ドロー
	public void myDraw(SurfaceHolder holder) {
		//SurfaceHolderからCanvasを取得
		c = null;
		try {
			// If lockCanvas returns null, the drawColor call throws and is caught. c then stays
			// null and the post below is skipped.
			c = holder.lockCanvas();
			//まず画用紙一面に背景色を書く
			c.drawColor(backGroundColor);
			
			tickBeforeDraw = System.currentTimeMillis();
			main.draws(c);
			tickAfterDraw = System.currentTimeMillis();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A canvas that was locked is always posted, even if main.draws threw partway through, so
		// the surface is not left locked.
		if (c != null) {
			//画面更新
			holder.unlockCanvasAndPost(c);
		}
	}
}
