/*
 * Each constant builds a fresh property animator for the given view. start sets the total duration
 * and runs it; NiftyDialogBuilder plays one on its panel when shown.
 */
package com.pelvevia.dgmath.ui.dialog;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * 对话框出现时的动画效果
 */
public enum Effectstype {
	/** 左右抖动 */
	Shake {
		@Override
		Animator create(View view) {
			// Swings the view left and right by shrinking amounts, from 25 px down to 6 px, and
			// ends at 0 so it comes to rest in place.
			return ObjectAnimator.ofFloat(view, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0);
		}
	},
	/** 由大到小落下 */
	Fall {
		@Override
		Animator create(View view) {
			AnimatorSet set = new AnimatorSet();
			set.playTogether(ObjectAnimator.ofFloat(view, "scaleX", 2, 1.5f, 1),
					ObjectAnimator.ofFloat(view, "scaleY", 2, 1.5f, 1),
					ObjectAnimator.ofFloat(view, "alpha", 0, 1));
			return set;
		}
	},
	/** 旋转放大，如报纸飞入 */
	Newspager {
		@Override
		Animator create(View view) {
			AnimatorSet set = new AnimatorSet();
			// Turns three full rotations back to 0 while fading in and growing from a tenth of
			// full size.
			set.playTogether(ObjectAnimator.ofFloat(view, "rotation", 1080, 720, 360, 0),
					ObjectAnimator.ofFloat(view, "alpha", 0, 1),
					ObjectAnimator.ofFloat(view, "scaleX", 0.1f, 0.5f, 1),
					ObjectAnimator.ofFloat(view, "scaleY", 0.1f, 0.5f, 1));
			return set;
		}
	};

	abstract Animator create(View view);

	/**
	 * 在 view 上播放本效果，持续 duration 毫秒
	 */
	public void start(View view, long duration) {
		Animator animator = create(view);
		// On an AnimatorSet, setDuration gives every child animation this same length.
		animator.setDuration(duration);
		animator.start();
	}
}
