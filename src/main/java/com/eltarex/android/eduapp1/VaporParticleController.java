/*
 * Keeps a fixed pool of PARTICLE_MAX vapor puffs in parallel arrays indexed by slot. start()
 * claims a free slot, move() ages every live puff, and draw() paints the live ones as light-grey
 * circles. A puff fades as it grows until its alpha drops to 5 or below, and its slot is then
 * reused.
 */
package com.eltarex.android.eduapp1;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

public class VaporParticleController {
	public static final int PARTICLE_MAX = 1000;
	
	Context ctx;
	
	int myW, myW2;
	int myH, myH2;
	
	//MainValues
	private int initIndex;

	//Particle Values
	boolean[] isAlive;
	int[] x, y;
	int[] count;
	int[] alpha;
	float[] size;

	Paint pbmp;
	
	public VaporParticleController(Context _ctx){
		ctx = _ctx;
		
		//全粒子の初期化
		isAlive = new boolean[PARTICLE_MAX];
		for(initIndex = 0; initIndex < PARTICLE_MAX; initIndex++) isAlive[initIndex] = false;
		x = new int[PARTICLE_MAX];
		for(initIndex = 0; initIndex < PARTICLE_MAX; initIndex++) x[initIndex] = 0;
		y = new int[PARTICLE_MAX];
		for(initIndex = 0; initIndex < PARTICLE_MAX; initIndex++) y[initIndex] = 0;
		count = new int[PARTICLE_MAX];
		for(initIndex = 0; initIndex < PARTICLE_MAX; initIndex++) count[initIndex] = 0;
		alpha = new int[PARTICLE_MAX];
		for(initIndex = 0; initIndex < PARTICLE_MAX; initIndex++) alpha[initIndex] = 0;
		size = new float[PARTICLE_MAX];
		for(initIndex = 0; initIndex < PARTICLE_MAX; initIndex++) size[initIndex] = 0;
		
		pbmp = new Paint();
		pbmp.setStyle(Paint.Style.FILL);
		pbmp.setAntiAlias(true);
	}
	
	public void setSize(int _MyW, int _MyH){
		myW = _MyW;
		myH = _MyH;
		myW2 = myW / 2;
		myH2 = myH / 2;
	}

	//指定した位置にパーティクルを発射する
	private int startIndex;
	public void start(int _x, int _y){
		// Takes the lowest-index dead slot. When all 1000 slots are alive, the request is dropped
		// without notice.
		for(startIndex = 0; startIndex < PARTICLE_MAX; startIndex++){
			if (isAlive[startIndex]) continue;

			x[startIndex] = _x;
			y[startIndex] = _y;
			isAlive[startIndex] = true;
			count[startIndex] = 0;
			alpha[startIndex] = 150;
			size[startIndex] = 8;
			break;
		}
	}

	//全てのパーティクルを移動する
	private int moveIndex;
	public void move(){
		for(moveIndex = 0; moveIndex < PARTICLE_MAX; moveIndex++){
			if (isAlive[moveIndex] == true){
				count[moveIndex]++;
				// Integer division makes the fade speed up with age. Starting from alpha 150, the
				// total loss reaches 135 by count 29 and 145 at count 30, so a puff dies on its
				// 30th move.
				alpha[moveIndex] -= count[moveIndex] / 3;
				// The radius is count/2 in integer division, so it grows by 1 every two moves and
				// reaches 14 at the last drawn frame, count 29.
				size[moveIndex] = count[moveIndex] / 2;
				if (alpha[moveIndex] <= 5) isAlive[moveIndex] = false;
			}
		}
	}

	//全てのパーティクルを描く
	private int drawLoopIndex;
	public void draw(Canvas c){
		for(drawLoopIndex = 0; drawLoopIndex < PARTICLE_MAX; drawLoopIndex++){
			if (isAlive[drawLoopIndex]){
				// Every puff uses the same near-white color, and only its own alpha changes from
				// one puff to the next.
				pbmp.setARGB(alpha[drawLoopIndex], 240, 240, 240);
				c.drawCircle(x[drawLoopIndex] , y[drawLoopIndex] , size[drawLoopIndex], pbmp);
			}
		}
	}
}
