/*
 * Models one plane circling a center point, optionally with up to two pairs of trailing escort
 * planes. make() picks a random size, speed, start angle and direction, and then calls move() once
 * so the positions are valid. Each later move() advances the angle by speed/radius, places the
 * escorts behind it and sets each heading tangent to the orbit. While goAway is set, the headings
 * tilt outward and the radius grows by 2 per move. touch() applies one random effect and returns a
 * code that says which one it was.
 */
package com.eltarex.android.eduapp1;

import android.content.Context;
import android.graphics.Point;

public class PlaneObject {
	int planeId;
	Context ctx;
	int myW, myW2;
	int myH, myH2;
	/**
	 * This is 1 until setSize runs. setSize must come before make(), or planeSize is not scaled to
	 * the screen.
	 */
	float displayRatio;

	int type;
	boolean isAlive;
	
	Point centerPoint;
	
	float degree;
	float speed;
	float radius;
	float planeDegree; //heading of the plane

	Point planePoint;
	float planeSize;
	int planeSize2;

	int mkCount;
	int touchCount;
	boolean rotateDirection = false; //false=counterclockwise
	
	boolean hasChild = false;
	Point childPlanePoint1;
	Point childPlanePoint2;
	float childDegree;
	float childPlaneDegree;
	float childPlaneSize;
	int childPlaneSize2;

	boolean hasGrandchild = false;
	Point grandchildPlanePoint1;
	Point grandchildPlanePoint2;
	float grandchildDegree;
	float grandchildPlaneDegree;
	float grandchildPlaneSize;
	int grandchildPlaneSize2;
	
	boolean goAway = false;
	
	public PlaneObject(Context _ctx){
		ctx = _ctx;
		centerPoint = new Point();
		planePoint = new Point();
		childPlanePoint1 = new Point();
		childPlanePoint2 = new Point();
		grandchildPlanePoint1 = new Point();
		grandchildPlanePoint2 = new Point();
		displayRatio = 1;
	}
	
	public void setSize(int _MyW, int _MyH){
		myW = _MyW;
		myH = _MyH;
		myW2 = myW / 2;
		myH2 = myH / 2;
		// This is the scale applied to sizes and escort offsets. A screen twice the base width
		// gives 2, so a size of 40 becomes 80.
		displayRatio = (float)myW / Globals._baseWidthX;
	}

	public void make(int _id, int centerX, int centerY, float _radius){
		Globals.log("makePlane!");
		planeId = _id;
		type = Globals.randomNum(5);
		mkCount = 0;
		touchCount = 100;
		isAlive = true;
		goAway = false;
		
		hasChild = false;
		hasGrandchild = false;
		
		centerPoint.set(centerX, centerY);
		radius = _radius;
		
		degree = Globals.randomNum(360);
		speed = 150 + Globals.randomNum(50);
		rotateDirection = Globals.randomTF();
		// When randomNum(100) returns 0 the plane gets the large size 120. Otherwise it gets 30
		// plus randomNum(20).
		if (Globals.randomNum(100) == 0){
			planeSize = 120;
		}else{
			planeSize = 30 + Globals.randomNum(20);
		}
		planeSize *= displayRatio;
		// This half-size is truncated, so a planeSize of 45 gives 22.
		planeSize2 = (int)(planeSize / 2);
		move();
	}

	public void move(){
		if (rotateDirection){
			// The angular step shrinks as the orbit widens. For example, speed 150 on radius 300
			// moves 0.5 per call, while on radius 150 it moves 1.
			degree = Globals.degAdd(degree, speed / radius);
			// The escort angle trails 15 behind the plane on the side it has just left, and the
			// grandchild angle trails another 15 behind the child.
			if (hasChild) childDegree = Globals.degAdd(degree, -15);
			if (hasGrandchild) grandchildDegree = Globals.degAdd(childDegree, -15);
		}else{
			degree = Globals.degAdd(degree, -speed / radius);
			if (hasChild) childDegree = Globals.degAdd(degree, 15);
			if (hasGrandchild) grandchildDegree = Globals.degAdd(childDegree, 15);
		}
		
		// The heading is the position angle plus 90, or minus 90 in the other direction, which is
		// tangent to the circle. In goAway mode 70 is used instead, which turns the nose 20 toward
		// the outside as the radius grows by 2 each move.
		if (goAway){
			radius += 2;
			if (rotateDirection){
				planeDegree = Globals.degAdd(degree, 70);
				if (hasChild) childPlaneDegree = Globals.degAdd(childDegree, 70);
				if (hasGrandchild) grandchildPlaneDegree = Globals.degAdd(grandchildDegree, 70);
			}else{
				planeDegree = Globals.degAdd(degree, -70);
				if (hasChild) childPlaneDegree = Globals.degAdd(childDegree, -70);
				if (hasGrandchild) grandchildPlaneDegree = Globals.degAdd(grandchildDegree, -70);
			}			
		}else if (rotateDirection){
			planeDegree = Globals.degAdd(degree, 90);
			if (hasChild) childPlaneDegree = Globals.degAdd(childDegree, 90);
			if (hasGrandchild) grandchildPlaneDegree = Globals.degAdd(grandchildDegree, 90);
		}else{
			planeDegree = Globals.degAdd(degree, -90);
			if (hasChild) childPlaneDegree = Globals.degAdd(childDegree, -90);
			if (hasGrandchild) grandchildPlaneDegree = Globals.degAdd(grandchildDegree, -90);
		}
		// The position comes from the center plus radius times cos and sin of the angle, with y
		// increasing downward on screen.
		planePoint.set((int)(centerPoint.x + radius * Math.cos(Globals.degToRad(degree))), (int)(centerPoint.y + radius * Math.sin(Globals.degToRad(degree))));
		
		if (hasChild){
			// The two children sit on their trailing angle, one 25×displayRatio inside the plane's
			// orbit and one 25×displayRatio outside it. Grandchildren use 50×displayRatio in the
			// same way.
			childPlanePoint1.set((int)(centerPoint.x + (radius-25.0*displayRatio) * Math.cos(Globals.degToRad(childDegree))), (int)(centerPoint.y + (radius-25.0*displayRatio) * Math.sin(Globals.degToRad(childDegree))));
			childPlanePoint2.set((int)(centerPoint.x + (radius+25.0*displayRatio) * Math.cos(Globals.degToRad(childDegree))), (int)(centerPoint.y + (radius+25.0*displayRatio) * Math.sin(Globals.degToRad(childDegree))));
			// Each escort is drawn 8×displayRatio smaller than the plane.
			childPlaneSize = planeSize - 8*displayRatio;
			childPlaneSize2 = (int)(childPlaneSize / 2);
		}

		if (hasGrandchild){
			grandchildPlanePoint1.set((int)(centerPoint.x + (radius-50.0*displayRatio) * Math.cos(Globals.degToRad(grandchildDegree))), (int)(centerPoint.y + (radius-50.0*displayRatio) * Math.sin(Globals.degToRad(grandchildDegree))));
			grandchildPlanePoint2.set((int)(centerPoint.x + (radius+50.0*displayRatio) * Math.cos(Globals.degToRad(grandchildDegree))), (int)(centerPoint.y + (radius+50.0*displayRatio) * Math.sin(Globals.degToRad(grandchildDegree))));
			grandchildPlaneSize = planeSize - 8*displayRatio;
			grandchildPlaneSize2 = (int)(grandchildPlaneSize / 2);
		}
		
		mkCount++;
		touchCount++;
	}
	
	/**
	 * The hit test is an axis-aligned square of side planeSize centered on planePoint, with its
	 * edges included. For example, with planePoint (100,100) and planeSize 40, any point with x
	 * and y between 80 and 120 counts.
	 */
	public boolean isTouch(float x, float y){
		if (planePoint.x - planeSize/2.0 <= x && x <= planePoint.x + planeSize/2.0
		&& planePoint.y - planeSize/2.0 <= y && y <= planePoint.y + planeSize/2.0){
			return true;
		}
		return false;
	}
	
	/**
	 * 機体のタッチに起因するイベントを発生させる
	 */
	public int touch(){
		//0=goAway, 1=speedUp, 2=child added, 3=returned
		int result = 0;
		// touchCount restarts at 0 here and grows by 1 each move(); make() starts it at 100.
		touchCount = 0;
		
		// A touch on a plane that is flying away cancels the escape and returns 3, with no random
		// effect.
		if (goAway == true){
			goAway = false;
			result = 3;
		}
		else if (hasChild){
			// A touchType below 2 starts goAway and leaves result at 0. A value below 6 adds 50
			// plus randomNum(50) to speed. Anything higher adds grandchildren, or gives the
			// speed-up instead when the radius is too small.
			int touchType = Globals.randomNum(7);
			if (touchType < 2){
				Globals.log("goAway!");
				goAway = true;
			}else if (touchType < 6){
				Globals.log("speedUp!");
				speed += 50 + Globals.randomNum(50);
				result = 1;
			}else if (radius > 50){
				Globals.log("hasGrandchild!");
				hasGrandchild = true;
				result = 2;
			}else{
				Globals.log("speedUp!");
				speed += 50 + Globals.randomNum(50);
				result = 1;
			}
		}else{
			int touchType = Globals.randomNum(7);
			if (touchType < 2){
				Globals.log("goAway!");
				goAway = true;
			}else if (touchType < 6){
				Globals.log("speedUp!");
				speed += 50 + Globals.randomNum(50);
				result = 1;
			}else{
				Globals.log("hasChild!");
				hasChild = true;
				result = 2;
			}
		}
		return result;
	}
	
	/**
	 * This is the Euclidean distance from (x, y) to the plane's center. For example, a point
	 * offset by 3 and 4 gives 5.
	 */
	public double distance(int x, int y){
		return Math.sqrt(Math.pow(x - planePoint.x, 2) + Math.pow(y - planePoint.y, 2));
	}
}
