/*
 * Loads nine short clips into one SoundPool and plays each by a fixed slot. Each play method first
 * checks that the pool exists, so after release every play call does nothing until setup builds
 * the pool again. Two calls pick a Japanese or an English clip by device language.
 */
package com.eltarex.android.eduapp1;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class MySound {

	// サウンドプール
	SoundPool spSE;
	int[] spSEId;

	Context ctx;

	public MySound(Context _ctx) {
		ctx = _ctx;

		setup();
		
	}
	
	public void setup() {
		if (spSE == null) {
			// Up to 9 streams play at once, on the music stream, so the volume keys set up by the
			// activity control them.
			spSE = new SoundPool(9, AudioManager.STREAM_MUSIC, 0);
			// Slot order matters, because each play method uses a fixed index into this array.
			spSEId = new int[9];
			
			int resId;

			// 爆発のSE
			resId = ctx.getResources().getIdentifier("born", "raw", ctx.getPackageName());
			spSEId[0] = spSE.load(ctx, resId, 1);

			//子供の声
			resId = ctx.getResources().getIdentifier("child", "raw", ctx.getPackageName());
			spSEId[1] = spSE.load(ctx, resId, 1);
			
			//マタネ
			resId = ctx.getResources().getIdentifier("matane", "raw", ctx.getPackageName());
			spSEId[2] = spSE.load(ctx, resId, 1);

			//スピード
			resId = ctx.getResources().getIdentifier("speed", "raw", ctx.getPackageName());
			spSEId[3] = spSE.load(ctx, resId, 1);

			//只今
			resId = ctx.getResources().getIdentifier("tadaima", "raw", ctx.getPackageName());
			spSEId[4] = spSE.load(ctx, resId, 1);

			//ばいばい
			resId = ctx.getResources().getIdentifier("byebye", "raw", ctx.getPackageName());
			spSEId[5] = spSE.load(ctx, resId, 1);
			
			//ぶ
			resId = ctx.getResources().getIdentifier("bu", "raw", ctx.getPackageName());
			spSEId[6] = spSE.load(ctx, resId, 1);
			
			//GoAway
			resId = ctx.getResources().getIdentifier("goaway", "raw", ctx.getPackageName());
			spSEId[7] = spSE.load(ctx, resId, 1);
			
			//Poco
			resId = ctx.getResources().getIdentifier("poco", "raw", ctx.getPackageName());
			spSEId[8] = spSE.load(ctx, resId, 1);
		}
	}

	public void release() {
		if (spSE != null) {
			spSE.release();
			// Setting the pool to null lets setup build a new one and makes play calls do nothing
			// meanwhile.
			spSE = null;
		}
	}
	
	public void playBorn() {
		// Plays at full volume on both channels, priority 1, no loop and normal rate; the other
		// play methods use the same values.
		if(spSE != null)
			spSE.play(spSEId[0], 1.0f, 1.0f, 1, 0, 1.0f);
	}
	
	public void playChild() {
		if(spSE != null)
			spSE.play(spSEId[1], 1.0f, 1.0f, 1, 0, 1.0f);
	}
	
	public void playGoAway() {
		// Japanese devices get slot 2 and all others slot 7; playTadaima chooses between slots 4
		// and 8 the same way.
		if(spSE != null)
            if(ctx.getResources().getConfiguration().locale.getLanguage().equals("ja"))
			    spSE.play(spSEId[2], 1.0f, 1.0f, 1, 0, 1.0f);
            else
                spSE.play(spSEId[7], 1.0f, 1.0f, 1, 0, 1.0f);

	}
	
	public void playSpeed() {
		if(spSE != null)
			spSE.play(spSEId[3], 1.0f, 1.0f, 1, 0, 1.0f);
	}
	
	public void playTadaima() {
		if(spSE != null)
		    if(ctx.getResources().getConfiguration().locale.getLanguage().equals("ja"))
			    spSE.play(spSEId[4], 1.0f, 1.0f, 1, 0, 1.0f);
			else
                spSE.play(spSEId[8], 1.0f, 1.0f, 1, 0, 1.0f);
	}
	
	public void playByeBye() {
		if(spSE != null)
			spSE.play(spSEId[5], 1.0f, 1.0f, 1, 0, 1.0f);
	}
	
	public void playBu() {
		if(spSE != null)
			spSE.play(spSEId[6], 1.0f, 1.0f, 1, 0, 1.0f);
	}

}
