/*
 * Plays a slideshow inside a RelativeLayout. addBitmap stores images by URL in arrival order, and
 * playback starts by itself once two images are held. Each step stacks a new SwitchableImageView
 * on the box and reveals it over one second. It then removes the views beneath it and, through a
 * Handler, schedules the next step eight seconds later.
 */
package com.ixvalix.data.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class AniPlayer {
	private Context mContext;
	private RelativeLayout mBox;
	private boolean isPlaying = false;

	/**
	 * Maps each URL to its image. urls holds the same keys in first-added order, so cycling by
	 * index follows arrival order.
	 */
	private ConcurrentHashMap<String, Drawable> drawables = new ConcurrentHashMap<String, Drawable>();
	private ArrayList<String> urls = new ArrayList<String>();
	private int nextImageResource = 0;
	private Handler handler = null;
	/**
	 * stop sets this and play clears it. It is read only when a transition ends, to decide whether
	 * another is scheduled.
	 */
	boolean isStopAnimator = false;
	// Counts reInitAnimator calls, so that a transition from before one leaves playback alone.
	private int generation = 0;

	public AniPlayer(Context context, RelativeLayout box) {
		mContext = context;
		mBox = box;
		initAnimator();
	}

	public synchronized void reInitAnimator() {
		drawables.clear();
		urls.clear();
		isPlaying = false;
		generation++;
	}

	public boolean isContainUrlImage(String url) {
		if (drawables.get(url) != null) {
			return true;
		}
		return false;
	}

	/**
	 * A URL already present keeps its first image and position. The call still tries to start
	 * playback, which play ignores while running.
	 */
	public synchronized void addBitmap(String url, Drawable drawable) {
		if (!drawables.containsKey(url)) {
			urls.add(url);
			drawables.put(url, drawable);
		}
		if (drawables.size() >= 2) {
			play();
		}
	}

	public void play() {
		isStopAnimator = false;
		if (isPlaying) {
			return;
		}
		isPlaying = true;
		// The Handler is bound to the looper of the thread that first calls play. On a restart,
		// any pending step is dropped so only one loop runs.
		if (null == handler) {
			handler = new Handler();
		} else {
			handler.removeCallbacksAndMessages(null);
		}
		playNext();
	}

	public void stop() {
		if (!isPlaying) {
			return;
		}
		isStopAnimator = true;

	}

	private void initAnimator() {

	}

	private void playNext() {
		if (drawables.size() >= 2)
			loadNetworkAnim();
	}

	private void loadNetworkAnim() {
		
		if (!isPlaying) {
			return;
		}
		if (nextImageResource >= drawables.size()) {
			nextImageResource = 0;
		}
		final Drawable drawable = drawables.get(urls.get(nextImageResource));

		// Advances and wraps for the next step: with three images, showing index 2 leaves the
		// index at 0.
		nextImageResource++;
		if (nextImageResource >= drawables.size()) {
			nextImageResource = 0;
		}

		final SwitchableImageView imgView = new SwitchableImageView(mContext);
		final int playing = generation;
		// Every stored drawable must be a BitmapDrawable, or this cast throws.
		imgView.setCurrentBitmap(((BitmapDrawable) drawable).getBitmap());
		imgView.setScaleType(ImageView.ScaleType.FIT_XY);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		mBox.addView(imgView, layoutParams);
		ObjectAnimator nextSwitchingAnim = ObjectAnimator.ofFloat(imgView,
				"switchingPercent", 1.0f);
		nextSwitchingAnim.setDuration(1000);
		nextSwitchingAnim.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationCancel(Animator animator) {
				isPlaying = false;
			}

			@Override
			public void onAnimationEnd(Animator animator) {
				if (playing != generation) {
					return;
				}
				imgView.setImageDrawable(drawable);
				clearViewsNotOnTop();
				if (!isStopAnimator) {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							playNext();
						}
					}, 1000 * 8);// 8 second pause before the next image
				} else {
					isPlaying = false;
				}
			}

			@Override
			public void onAnimationRepeat(Animator animator) {

			}

			@Override
			public void onAnimationStart(Animator animator) {

			}
		});
		nextSwitchingAnim.start();

	}

	/**
	 * Keeps only the last-added child, the one just revealed: with three children, indices 0 and 1
	 * are removed.
	 */
	private void clearViewsNotOnTop() {
		int childcount = mBox.getChildCount();
		if (childcount >= 2) {
			mBox.removeViews(0, childcount - 1);
		}
	}

}
