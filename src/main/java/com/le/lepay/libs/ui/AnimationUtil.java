/*
 * Plays a shake: the view scales from scaleSmall to scaleLarge while swinging between -degree and
 * +degree around its centre.
 */
package com.le.lepay.libs.ui;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;

public class AnimationUtil {
    // 开始抖动 视图动画: 缩放的同时来回旋转
    public static void startShakeByViewAnim(View view, float scaleSmall, float scaleLarge,
                                            float degree, long rotateDuration) {

        if (view == null)
            return;

        //缩放
        final Animation scaleAnimation = new ScaleAnimation(scaleSmall, scaleLarge, scaleSmall,
                scaleLarge);
        //旋转
        final Animation rotateAnimation = new RotateAnimation(-degree, degree,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        scaleAnimation.setDuration(rotateDuration);
        // Each swing lasts a tenth of rotateDuration, and ten reverse repeats give eleven swings;
        // with 1000 ms, that is 100 ms swings running about 1100 ms against a 1000 ms scale.
        rotateAnimation.setDuration(rotateDuration / 10);

        rotateAnimation.setRepeatMode(Animation.REVERSE);
        rotateAnimation.setRepeatCount(10);

        // false lets each child keep its own interpolator; the four-argument ScaleAnimation scales
        // from the view's top-left corner.
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(rotateAnimation);
        view.startAnimation(animationSet);
    }
}
