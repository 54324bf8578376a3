/*
 * Each of the four factories calls scorri, which builds a 500 ms horizontal TranslateAnimation
 * that speeds up as it goes. Positions are fractions of the parent's width, so -1 is one full
 * width to the left, 0 is the resting place and 1 is one width to the right.
 */
package com.norrarel.pontecorvoopendata.utils;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slide animations of the home slider.
 */
public class AnimationHelper {

	private static final int DURATA = 500;

	public static Animation inFromLeftAnimation() {
		return scorri(-1.0f, 0.0f);
	}

	public static Animation outToRightAnimation() {
		return scorri(0.0f, 1.0f);
	}

	public static Animation inFromRightAnimation() {
		return scorri(1.0f, 0.0f);
	}

	public static Animation outToLeftAnimation() {
		return scorri(0.0f, -1.0f);
	}

	/**
	 * Horizontal slide between two positions given as fractions of the parent's width.
	 */
	private static Animation scorri(float daX, float aX) {
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, daX, Animation.RELATIVE_TO_PARENT, aX,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		animation.setDuration(DURATA);
		animation.setInterpolator(new AccelerateInterpolator());
		return animation;
	}
}
