/*
 * Builds the entrance animations played when the mini and interstitial ads switch to the next
 * item. A caller's type value indexes miniKinds or interKinds, which map it to one of five shapes.
 * A new 500 ms Animation is created on each call. Both tables stay null until initAll is called on
 * the singleton, and before that every request returns null.
 */
package cn.melvono.vip.feng.ui.utils;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * 迷你广告和插屏广告切换下一条时的进入动画，
 * 类型为 DevInstance 的 DEVMINI* / DEVINTER*
 */
public class AnimationFactory {

	private static final long DURATION = 500;

	/** 动画种类 */
	private static final int SLIDE_UP = 0;
	private static final int SLIDE_LEFT = 1;
	private static final int FADE = 2;
	private static final int SCALE = 3;
	private static final int SCALE_Y = 4;

	private static AnimationFactory instance = null;

	/** 下标为 DEVMINIUP, DEVMINILEFT, DEVMINIFADE, DEVMINISPACE */
	private int[] miniKinds;
	/** 下标为 DEVINTERUP, DEVINTERLEFT, DEVINTERFADE, DEVINTERSPACEZ, DEVINTERSPACEY */
	private int[] interKinds;

	private AnimationFactory() {
	}

	public static synchronized AnimationFactory getInstance() {
		if (instance == null) {
			instance = new AnimationFactory();
		}
		return instance;
	}

	/**
	 * Has to run once before any animation is requested; the getters return null until then.
	 */
	public void initAll() {
		miniKinds = new int[] { SLIDE_UP, SLIDE_LEFT, FADE, SCALE };
		interKinds = new int[] { SLIDE_UP, SLIDE_LEFT, FADE, SCALE, SCALE_Y };
	}

	/** 迷你广告进入动画，每次新建；未知类型返回 null */
	public Animation getMiniAnimation(int type) {
		return create(miniKinds, type);
	}

	/** 插屏广告进入动画，每次新建；未知类型返回 null */
	public Animation getInterAnimation(int type) {
		return create(interKinds, type);
	}

	private static Animation create(int[] kinds, int type) {
		// Out-of-range types give null. For example, type 4 is valid for interKinds (5 entries)
		// but returns null for miniKinds (4 entries).
		if (kinds == null || type < 0 || type >= kinds.length) {
			return null;
		}
		Animation a;
		switch (kinds[type]) {
		case SLIDE_UP:
			// Starts one full view height below its place and slides up to rest.
			a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
			break;
		case SLIDE_LEFT:
			// Starts one full view width to the right and slides left into place.
			a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
			break;
		case FADE:
			a = new AlphaAnimation(0, 1);
			break;
		case SCALE:
			a = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			break;
		default:
			// Used by SCALE_Y, the fifth interstitial kind: the width stays full while the height
			// grows from 0 about the vertical center.
			a = new ScaleAnimation(1, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			break;
		}
		a.setDuration(DURATION);
		return a;
	}
}
