/*
 * Scales Android view layouts designed for the 320x480 window by Common.resizeRatio, so
 * Common.init must have run first. resizeLayout scales the root's size, then centres an
 * AbsoluteLayout root on the screen with optional room for an ad strip a tenth of the screen tall.
 * Last, it walks every descendant, scaling sizes and absolute positions. The hasAreaForAD
 * overloads report whether such a strip fits together with a given height.
 */
package com.ixvofen.booooly.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import com.telrora.rokon.device.Graphics;

public class LayoutResizeManager {

	public static void resizeLayout(ViewGroup layoutGroup, boolean hasAdArea) {
		ViewGroup.LayoutParams layoutParam = layoutGroup.getLayoutParams();
		// match_parent and wrap_content are negative markers, not sizes, and stay as they are.
		if (layoutParam.width > 0) layoutParam.width *= Common.resizeRatio;
		if (layoutParam.height > 0) layoutParam.height *= Common.resizeRatio;

		if(layoutParam instanceof AbsoluteLayout.LayoutParams) {
			// Centres the already-scaled width: on a 480-pixel-wide screen, a width of 480 gives x
			// = 240 - 240 = 0.
			int x = (Graphics.getHalfWidthPixels() - (layoutParam.width) / 2);
			int y = 0;

			if( hasAdArea ) {
				y = Graphics.getHeightPixels() / 10;
			}

			// For an 800-pixel screen and a 720-pixel layout, the reserve of 80 still fits (800 is
			// not more than 800), so it is kept.
			if( layoutParam.height + y > Graphics.getHeightPixels() ) {
				y = 0;
			}


			// Centres the layout plus its reserve vertically: 400 - (720 + 80) / 2 = 0.
			y = Graphics.getHalfHeightPixel() - (layoutParam.height + y) / 2;


			((AbsoluteLayout.LayoutParams)layoutParam).x = x;
			((AbsoluteLayout.LayoutParams)layoutParam).y = y;
		}

		
		resizeChildren(layoutGroup, Common.resizeRatio);
	}
	
	public static boolean hasAreaForAD(ViewGroup layoutGroup) {
		ViewGroup.LayoutParams layoutParam = layoutGroup.getLayoutParams();
		int y = 0;
		y = Graphics.getHeightPixels() / 10;
		// The strip fits when the layout height plus a tenth of the screen height does not exceed
		// the screen height.
		if( layoutParam.height + y > Graphics.getHeightPixels() ) {
			return false;
		}	
		else {
			return true;
		}
	}
	
	public static boolean hasAreaForAD(float sHeight) {
		int y = 0;
		y = Graphics.getHeightPixels() / 10;
		if( sHeight + y > Graphics.getHeightPixels() ) {
			return false;
		}	
		else {
			return true;
		}
	}
	
	/**
	 * Recurses through nested view groups, scaling each child's absolute x and y and each positive
	 * width and height by the same ratio.
	 */
	private static void resizeChildren(ViewGroup layoutGroup, float ratio) {
		int numOfChild = layoutGroup.getChildCount();
		
		for(int i = 0; i < numOfChild; i++) {
			View child = layoutGroup.getChildAt(i);
			ViewGroup.LayoutParams layoutParam = child.getLayoutParams();
			
			if(layoutParam instanceof AbsoluteLayout.LayoutParams) {
				AbsoluteLayout.LayoutParams param = (AbsoluteLayout.LayoutParams)child.getLayoutParams();
				
				param.x *= ratio;
				param.y *= ratio;
			}
			
			if (layoutParam.width > 0) layoutParam.width *= ratio;
			if (layoutParam.height > 0) layoutParam.height *= ratio;
			
			if(child instanceof ViewGroup) {
				ViewGroup childViewGroup = (ViewGroup)child;
				resizeChildren(childViewGroup, ratio);
			}
			
		}
	}
	
}
