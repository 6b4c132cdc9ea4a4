/*
 * Shows a list of image URLs as ViewPager pages with one indicator dot per page. setImagesUrl
 * rebuilds everything: it stops the timer, makes one ImageView per URL, adds dots as needed, sets
 * a new adapter and starts the timer again. The Runnable next, posted on the Handler, moves to the
 * following page and posts itself again, so exactly one cycle runs until it is removed. A drag, a
 * new set of images and detaching from the window each remove it.
 */
package com.mc.myview;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mc.fengzhong.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner carousel: one page a picture, a dot a page (dot_focus on the current one), and the
 * pages advance by themselves every few seconds, wrapping to the first after the last.
 */
public class Kanner extends FrameLayout {

	/**
	 * Milliseconds between automatic page changes.
	 */
	private static final long DELAY = 3000;

	private ViewPager vp;
	private LinearLayout llDot;
	/**
	 * Starts with the two dots from the layout and only ever grows; surplus dots are hidden, not
	 * removed.
	 */
	private List<View> dots = new ArrayList<View>();
	private List<ImageView> views = new ArrayList<ImageView>();
	/**
	 * Created with the view, so next runs on that thread, the one that may touch the ViewPager.
	 */
	private Handler handler = new Handler();

	private Runnable next = new Runnable() {
		@Override
		public void run() {
			// Wraps around: with 3 pages, from page 2 it goes to (2 + 1) % 3 = 0.
			vp.setCurrentItem((vp.getCurrentItem() + 1) % views.size());
			handler.postDelayed(this, DELAY);
		}
	};

	public Kanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.kanner_layout, this, true);
		vp = (ViewPager) findViewById(R.id.vp);
		llDot = (LinearLayout) findViewById(R.id.ll_dot);
		dots.add(findViewById(R.id.v_dot1));
		dots.add(findViewById(R.id.v_dot2));
	}

	public void setImagesUrl(String[] images) {
		// Removing the pending step first stops an old cycle from running alongside the new one.
		handler.removeCallbacks(next);
		views.clear();
		for (int i = 0; i < images.length; i++) {
			ImageView iv = new ImageView(getContext());
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ImageLoader.getInstance().displayImage(images[i], iv);
			views.add(iv);
		}
		// The layout's two dots serve the first two pages; more pages get dots like them.
		while (dots.size() < images.length) {
			View dot = new View(getContext());
			// Each new dot copies the first dot's layout params, so it gets the same size and
			// margins.
			dot.setLayoutParams(new LinearLayout.LayoutParams(
					(LinearLayout.LayoutParams) dots.get(0).getLayoutParams()));
			llDot.addView(dot);
			dots.add(dot);
		}
		for (int i = 0; i < dots.size(); i++) {
			// For example, after 5 images and then 3, dots 3 and 4 are hidden.
			dots.get(i).setVisibility(i < images.length ? View.VISIBLE : View.GONE);
		}
		vp.setAdapter(new KannerAdapter());
		vp.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showDot(position);
			}

			// The user's drag holds the pages still; they advance again once it settles.
			@Override
			public void onPageScrollStateChanged(int state) {
				handler.removeCallbacks(next);
				// The cycle restarts only if there is more than one page.
				if (state == ViewPager.SCROLL_STATE_IDLE && views.size() > 1) {
					handler.postDelayed(next, DELAY);
				}
			}
		});
		// Focuses the first dot, since a new adapter starts on page 0.
		showDot(0);
		// With zero or one page there is no timer, so next never takes the modulo of an empty
		// list.
		if (views.size() > 1) {
			handler.postDelayed(next, DELAY);
		}
	}

	private void showDot(int position) {
		for (int i = 0; i < dots.size(); i++) {
			dots.get(i).setBackgroundResource(i == position ? R.drawable.dot_focus : R.drawable.dot_blur);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops the self-reposting cycle once the view leaves the window.
		handler.removeCallbacks(next);
	}

	private class KannerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is its ImageView, so the view is compared with the object itself.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Adds the stored ImageView as it is; destroyItem takes it off again, so one view is
			// never in the container twice.
			container.addView(views.get(position));
			return views.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
