/*
 * Runs a scene of planes on a gradient background: touches create, poke or delete planes, moves()
 * advances planes and vapor particles once per frame, and draws(Canvas) paints the result. Callers
 * must construct, then call setSize before any touch or draw, because button rects, plane bitmaps
 * and gradients are only created there. moves() must run before the first draws(), because
 * gradient stays null until moves() picks one. resume() and pause() load and release the sounds.
 * Loop indices are fields, so all these methods share them and should not run at the same time.
 */
package com.eltarex.android.eduapp1;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;

public class MainObjects {
	Context ctx; // コンテキスト
	int myW; // 領域の幅
	int myH; // 領域の高さ
	/**
	 * Integer halves, so an odd size rounds down; for example, 481 gives 240.
	 */
	int myW2, myH2; // 領域の幅・高さの半分
	float displayRatio; // ディスプレイの比率
	boolean easyTapMode; // 簡単モードかどうか

	Paint pbmp; // 描画用ペイント
	float currentRadius; // 今の円の半径
	private float deltaDegree0; // 円を点で描画する際の、角度の刻み幅
	private float circleX, circleY; // 円での計算に使う一時変数。

	private PlaneObject movingPlane; // 移動中の飛行機（一時変数）
	private PlaneObject drawPlane; // 描画中の飛行機（一時変数）
	Point startPoint; // タッチでの開始点
	Point draggingPoint; // タッチ中の現在点
	private float dragDistance; // タッチ中の、 開始点と現在点との距離（半径に等しい）
	int bgType; // 背景のタイプ
	GradientDrawable gradient; // 今の背景
	/**
	 * Three backgrounds, indexed directly by bgType (0, 1 or 2).
	 */
	GradientDrawable[] gradients;
	/**
	 * Recomputed on every moves(); draws() uses it to hide the size circle when the pool is full.
	 */
	int alivePlaneCount; // 現在生きている飛行機の数
	PlaneObject[] planes; // 飛行機の配列
	VaporParticleController vaporParticleController; // 雲表現の粒子コントローラー

	boolean isTouch; // タッチをしているかどうか
	boolean isPlaneTouch; // 飛行機をタッチしているかどうか
	/**
	 * One Rect centred on the origin is reused for every plane bitmap, and each draw resets it to
	 * that plane's half size.
	 */
	private Rect bmpPlaneR; // 純粋に飛行機だけ描画するための領域（方向等により、一律の領域となる）
	MyBitmap bmpPlanes[]; // 飛行機画像の配列
	MyBitmap bmpBtnDelete; // 全削除ボタンの画像
	MyBitmap bmpBtnChange; // 背景変更ボタンの画像
	Rect bmpBtnDeleteR; // 全削除ボタンの配置領域
	Rect bmpBtnChangeR; // 背景変更ボタンの配置領域
	MySound mysound; // 効果音のクラス
	private int resId; // 飛行機画像のリソースID

	// for ループ時のインデックス
	private int initIndex, touchIndex, sizeIndex, drawIndex, deleteIndex,
			moveIndex, angleIndex;

	public MainObjects(Context _ctx) {
		ctx = _ctx;
		pbmp = new Paint();
		pbmp.setColor(Color.WHITE);
		pbmp.setStyle(Paint.Style.FILL);
		pbmp.setAntiAlias(true);

		mysound = new MySound(ctx);

		// A fixed pool of MAX_OBJECTS planes is built once; a release reuses a dead slot instead
		// of allocating a new plane.
		planes = new PlaneObject[Globals.MAX_OBJECTS];
		for (initIndex = 0; initIndex < Globals.MAX_OBJECTS; initIndex++) {
			planes[initIndex] = new PlaneObject(ctx);
		}
		vaporParticleController = new VaporParticleController(ctx);

		// The scene starts on the middle background, gradients[1].
		bgType = 1;
		startPoint = new Point();
		draggingPoint = new Point();
	}

	/**
	 * 領域のサイズを決める。 背景、飛行機、粒子のサイズ、ボタン画像の読み込み等が行われる。
	 * 
	 * @param _MyW
	 * @param _MyH
	 */
	public void setSize(int _MyW, int _MyH) {
		myW = _MyW;
		myH = _MyH;
		myW2 = myW / 2;
		myH2 = myH / 2;
		// Scale against the 320-wide base; for example, a width of 640 gives 2.0, which scales the
		// buttons, margins and minimum radius.
		displayRatio = (float) myW / Globals._baseWidthX;

		// 飛行機のサイズを設定する。
		for (sizeIndex = 0; sizeIndex < Globals.MAX_OBJECTS; sizeIndex++) {
			planes[sizeIndex].setSize(myW, myH);
		}
		vaporParticleController.setSize(myW, myH);

		// 飛行機をセットアップする
		// 画像の読み込み
		final int planeCount = 5; // 飛行機の種類の数
		bmpPlanes = new MyBitmap[planeCount];
		for (sizeIndex = 0; sizeIndex < planeCount; sizeIndex++) {
			// Looks up the drawables plane0 to plane4 by name; getIdentifier returns 0 when a name
			// does not exist.
			resId = ctx.getResources().getIdentifier("plane"+sizeIndex, "drawable", ctx.getPackageName());
			// Ratio 1 keeps the plane images at their own size; the per-plane destination rect
			// sets the drawn size.
			bmpPlanes[sizeIndex] = new MyBitmap(ctx, resId, 1);
		}
		bmpPlaneR = new Rect();

		// ボタンをセットアップする
		bmpBtnDelete = new MyBitmap(ctx, R.drawable.btn_trash2, displayRatio * 0.5f);
		bmpBtnChange = new MyBitmap(ctx, R.drawable.btn_bg2, displayRatio * 0.5f);
		// The delete button sits at the top right with a 5*ratio margin; for example, at width 640
		// and ratio 2, its right edge is 630 and its top is 10.
		bmpBtnDeleteR = Globals.getDstFromRT(myW  - (int)(5 * displayRatio), (int)(5 * displayRatio), bmpBtnDelete);
		// Placed left of the delete button with a 10*ratio gap, using bmpBtnDelete for its size;
		// if the delete rect is 60 wide at ratio 2, the right edge is 640-(60+20)=560.
		bmpBtnChangeR = Globals.getDstFromRT(myW  
				- (int)(bmpBtnDeleteR.width() + 10 * displayRatio), (int)(5 * displayRatio), bmpBtnDelete);

		// 背景を設定する
		gradient  = null;
		gradients = new GradientDrawable[3];
		gradients[0] = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] { 0xFF10659E, 0xFF080C54 });
		gradients[0].setBounds(0, 0,myW , myH);
		gradients[1] = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] { 0xFF90D3FF, 0xFF0099FF });
		gradients[1].setBounds(0, 0, myW, myH);
		gradients[2] = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] { 0xFFFFDEB8, 0xFFFAB563 });
		gradients[2].setBounds(0, 0, myW, myH);
	}

	/**
	 * 効果音をリロードする。
	 */
	public void resume() {
		Globals.log("MainObjects:Resume");
		mysound.setup();
	}
	/**
	 * 効果音を解放する
	 */
	public void pause() {
		Globals.log("MainObjects:pause");
		mysound.release();
	}

	/**
	 * タッチを受け取る。
	 * 
	 * @param x
	 *            座標のx
	 * @param y
	 *            座標のy
	 * @param eventType
	 *            0：Down 1:移動、2：離す
	 */
	public void putTouchPoint(float x, float y, int eventType) {

		// On press the two buttons win over planes, and a button press never starts a circle.
		if (eventType == 0) {
			if (bmpBtnDeleteR.contains((int) x, (int) y)) {
				// 破棄ボタンタッチ時の処理
				deletePlanes();
				return;
			} else if (bmpBtnChangeR.contains((int) x, (int) y)) {
				// 背景変更ボタンタッチ時の処理
				changeBackGround();
				return;
			} else {
				isPlaneTouch = false;
				// The first live plane that reports a hit takes the touch, and the loop stops
				// there.
				for (touchIndex = 0; touchIndex < planes.length; touchIndex++) {
					if (planes[touchIndex].isAlive && planes[touchIndex].isTouch(x, y)) {
						// touch() codes 0 to 3 each pick a sound; any other code plays nothing.
						int retVal = planes[touchIndex].touch();
						if (retVal == 0) {
							mysound.playGoAway();
						} else if (retVal == 1) {
							mysound.playSpeed();
						} else if (retVal == 2) {
							mysound.playChild();
						} else if (retVal == 3) {
							mysound.playTadaima();
						}
						isPlaneTouch = true;
						// Clearing isTouch means the coming release neither spawns a plane nor
						// buzzes.
						isTouch = false;
						break;
					}
				}
				if (!isPlaneTouch) {
					// 何もない空間のタッチをON
					isTouch = true;
					startPoint.set((int) x, (int) y);
					// Random starting radius from 50 to 149, kept if the finger moves less than 10
					// px.
					currentRadius = Globals.randomNum(100) + 50;

				}
				return;
			}
		} else if (eventType == 1) {
			// 何もない空間のタッチがONでないと、半径に関する処理は不可視
			draggingPoint.set((int) x, (int) y);
			dragDistance = (float) Math.sqrt(Math.pow(
					draggingPoint.x - startPoint.x, 2)
					+ Math.pow(draggingPoint.y - startPoint.y, 2));
			// The 10 px threshold ignores jitter, and the radius is then clamped up to
			// MIN_RADIUS*ratio; for example, at ratio 2 a 30 px drag becomes 50.
			if (dragDistance >= 10) {
				currentRadius = dragDistance;
				if (currentRadius < (Globals.MIN_RADIUS * displayRatio)) {
					currentRadius = (Globals.MIN_RADIUS * displayRatio);
				}
			}
		} else if (eventType == 2) {
			// 何もない空間のタッチがONでないと、破棄等に関する処理は不可視

			if (isTouch == true) {
				// The new plane goes in the first dead slot and is centred on the press point, not
				// the release point.
				for (touchIndex = 0; touchIndex < planes.length; touchIndex++) {
					if (planes[touchIndex].isAlive == false) {
						// 飛行機の生成処理
						planes[touchIndex].make(touchIndex, startPoint.x, startPoint.y, currentRadius);
						mysound.playBorn();
						isTouch = false;
						return;
					}
				}
				// With the pool full, easy mode touches every live plane closer than currentRadius
				// to the press point, while normal mode only buzzes.
				if (easyTapMode) {
					// 簡易モードなら、総当りでタッチチェックを行う。
					for (touchIndex = 0; touchIndex < planes.length; touchIndex++) {
						if (planes[touchIndex].isAlive) {
							double d = planes[touchIndex].distance(startPoint.x, startPoint.y);
							if (d < currentRadius) {
								int retVal = planes[touchIndex].touch();
								if (retVal == 0) {
									mysound.playGoAway();
								} else if (retVal == 1) {
									mysound.playSpeed();
								} else if (retVal == 2) {
									mysound.playChild();
								} else if (retVal == 3) {
									mysound.playTadaima();
								}
							}
						}
					}
				} else {
					// 飛行機がこれ以上生成できない場合は、ぶーぶー音をならす。
					mysound.playBu();
				}
			}
			// Reached on every release, so each gesture ends with isTouch cleared.
			isTouch = false;
			return;
		}
	}
	/**
	 * 簡単モードと、通常モードを切り替える。
	 */
	public void changeTapMode() {
		easyTapMode = !easyTapMode;
	}
	/**
	 * 背景を変更する。
	 */
	public void changeBackGround() {
		// Cycles 1→2→0→1, matching the three gradient indices.
		bgType++;
		if (bgType > 2) {
			bgType = 0;
		}
	}
	/**
	 * 破棄を行う。
	 */
	public void deletePlanes() {
		// Flags every slot, dead ones too, and adds 200 to each speed so planes leave quickly.
		for (deleteIndex = 0; deleteIndex < planes.length; deleteIndex++) {
			planes[deleteIndex].goAway = true;
			planes[deleteIndex].speed += 200;
		}
		mysound.playByeBye();
	}

	/**
	 * 移動処理を行う。
	 */
	public void moves() {
		vaporParticleController.move();
		// Counts planes alive at the start of this frame, including any that die within it.
		alivePlaneCount = 0;
		for (moveIndex = 0; moveIndex < planes.length; moveIndex++) {
			movingPlane = planes[moveIndex];
			if (movingPlane.isAlive) {
				alivePlaneCount++;
				movingPlane.move();
				// A leaving plane dies once radius passes half the screen diagonal; for example,
				// 640x960 has a diagonal of about 1153.8, so the limit is about 576.9.
				if (movingPlane.goAway
						&& movingPlane.radius > Math.sqrt(Math.pow(myW, 2)
								+ Math.pow(myH, 2)) / 2) {
					movingPlane.isAlive = false;
				}
				// When mkCount is a multiple of 5, one vapor particle starts at the plane, plus
				// two for children and two for grandchildren, for 1, 3 or 5 in all.
				if (movingPlane.mkCount % 5 == 0) {
					// 飛行機の友達の数だけ、雲が出る。
					vaporParticleController.start(planes[moveIndex].planePoint.x,
							planes[moveIndex].planePoint.y);
					if (movingPlane.hasChild) {
						vaporParticleController
								.start(planes[moveIndex].childPlanePoint1.x,
										planes[moveIndex].childPlanePoint1.y);
						vaporParticleController
								.start(planes[moveIndex].childPlanePoint2.x,
										planes[moveIndex].childPlanePoint2.y);
					}
					if (movingPlane.hasGrandchild) {
						vaporParticleController.start(
								planes[moveIndex].grandchildPlanePoint1.x,
								planes[moveIndex].grandchildPlanePoint1.y);
						vaporParticleController
								.start(planes[moveIndex].grandchildPlanePoint2.x,
										planes[moveIndex].grandchildPlanePoint2.y);
					}
				}
			}
		}
		// The background is chosen here, so a changeBackGround() shows from the next frame.
		if (bgType==0) {
			gradient = gradients[0];
		}
		else if (bgType==1) {
			gradient = gradients[1];
		}
		else {
			gradient = gradients[2];
		}
	}

	/**
	 * 描画処理を行う。
	 * @param c 描画機能を持つCanvas
	 */
	public void draws(Canvas c) {
		gradient.draw(c);
		// 円の部分の描画
		pbmp.setColor(Color.BLUE);
		pbmp.setAlpha(255);
		// Shows the dotted circle only during an empty-space touch, and only while a slot is free
		// or in easy mode, where the circle is the hit area.
		if (isTouch && (easyTapMode || (alivePlaneCount < Globals.MAX_OBJECTS))) {
			// A step of 720/r degrees keeps dot spacing near 4π ≈ 12.6 px, with a floor of 5° (at
			// most 72 dots); at r=100 the int cast turns 7.2° into steps of 7, giving 52 dots.
			deltaDegree0 = 720 / currentRadius;
			if (deltaDegree0 < 5) {
				deltaDegree0 = 5;
			}
			for (angleIndex = 0; angleIndex < 360; angleIndex = (int) (angleIndex + deltaDegree0)) {
				circleX = (float) (startPoint.x + currentRadius
						* Math.cos(Globals.degToRad(angleIndex)));
				circleY = (float) (startPoint.y + currentRadius
						* Math.sin(Globals.degToRad(angleIndex)));
				c.drawCircle(circleX, circleY, 3, pbmp);
			}
		}
		// Vapor is drawn before the planes, so it stays behind them.
		vaporParticleController.draw(c);

		// ここまでで雲の描画
		// ここからは飛行機の描画
		for (drawIndex = 0; drawIndex < planes.length; drawIndex++) {
			drawPlane = planes[drawIndex];
			if (drawPlane.isAlive) {
				// The touch halo fades from alpha 200 by 6 per count, down to 14 at count 31, and
				// takes precedence over the birth halo.
				if (drawPlane.touchCount < 32) {
					// タッチ後に色がパーッと広がる処理
					pbmp.setARGB(200 - (drawPlane.touchCount * 6), 246, 100,
							100);
					c.drawCircle(drawPlane.planePoint.x,
							drawPlane.planePoint.y, drawPlane.planeSize2 + 6, pbmp);
				} else if (drawPlane.mkCount < 32) {
					// 誕生時に白が全体に広がる処理
					pbmp.setARGB(200 - (drawPlane.mkCount * 6), 246, 246, 246);
					c.drawCircle(drawPlane.planePoint.x,
							drawPlane.planePoint.y, drawPlane.planeSize2 + 6, pbmp);
				}
				// Restores full alpha after a halo so the bitmaps are not drawn translucent.
				pbmp.setAlpha(255);
				// Grandchildren are drawn first, then children, then the main plane, so the parent
				// ends up on top.
				if (drawPlane.hasGrandchild) {
					// The rect is centred on the origin because translate moves the origin to the
					// plane centre and rotate turns about that point.
					bmpPlaneR.set(-drawPlane.grandchildPlaneSize2,
							-drawPlane.grandchildPlaneSize2,
							drawPlane.grandchildPlaneSize2,
							drawPlane.grandchildPlaneSize2);
					// save/restore keeps each plane's translate and rotate from leaking into the
					// next draw.
					c.save();
					c.translate(drawPlane.grandchildPlanePoint1.x,
							drawPlane.grandchildPlanePoint1.y);
					c.rotate(drawPlane.grandchildPlaneDegree, 0, 0);
					c.drawBitmap(bmpPlanes[drawPlane.type].bmp,
							bmpPlanes[drawPlane.type].src, bmpPlaneR, pbmp);
					c.restore();
					c.save();
					c.translate(drawPlane.grandchildPlanePoint2.x,
							drawPlane.grandchildPlanePoint2.y);
					c.rotate(drawPlane.grandchildPlaneDegree, 0, 0);
					c.drawBitmap(bmpPlanes[drawPlane.type].bmp,
							bmpPlanes[drawPlane.type].src, bmpPlaneR, pbmp);
					c.restore();
				}
				if (drawPlane.hasChild) {
					bmpPlaneR.set(-drawPlane.childPlaneSize2,
							-drawPlane.childPlaneSize2,
							drawPlane.childPlaneSize2, drawPlane.childPlaneSize2);
					c.save();
					c.translate(drawPlane.childPlanePoint1.x,
							drawPlane.childPlanePoint1.y);
					c.rotate(drawPlane.childPlaneDegree, 0, 0);
					c.drawBitmap(bmpPlanes[drawPlane.type].bmp,
							bmpPlanes[drawPlane.type].src, bmpPlaneR, pbmp);
					c.restore();
					c.save();
					c.translate(drawPlane.childPlanePoint2.x,
							drawPlane.childPlanePoint2.y);
					c.rotate(drawPlane.childPlaneDegree, 0, 0);
					c.drawBitmap(bmpPlanes[drawPlane.type].bmp,
							bmpPlanes[drawPlane.type].src, bmpPlaneR, pbmp);
					c.restore();
				}

				bmpPlaneR.set(-drawPlane.planeSize2, -drawPlane.planeSize2,
						drawPlane.planeSize2, drawPlane.planeSize2);
				c.save();
				c.translate(drawPlane.planePoint.x, drawPlane.planePoint.y);
				c.rotate(drawPlane.planeDegree, 0, 0);
				c.drawBitmap(bmpPlanes[drawPlane.type].bmp, bmpPlanes[drawPlane.type].src, bmpPlaneR, pbmp);
				c.restore();
			}

		}
		// Buttons are drawn last so they stay above the planes and vapor.
		c.drawBitmap(bmpBtnDelete.bmp, bmpBtnDelete.src, bmpBtnDeleteR, pbmp);
		c.drawBitmap(bmpBtnChange.bmp, bmpBtnChange.src, bmpBtnChangeR, pbmp);
	}
}
