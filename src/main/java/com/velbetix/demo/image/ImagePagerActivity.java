/*
 * Pages through the image URLs passed in the starting intent, one ImageDetailFragment per page,
 * and keeps an "n/m" indicator in step with the selected page. The adapter and the page listener
 * both read the same captured urls array. The intent must carry EXTRA_IMAGE_URLS, because its
 * length is read without a null check.
 */
package com.velbetix.demo.image;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

/**
 * Full-screen pictures, one page each, starting at "image_index" with
 * an "n/m" indicator.
 */
public class ImagePagerActivity extends FragmentActivity {

	public static final String EXTRA_IMAGE_URLS = "image_urls";
	public static final String EXTRA_IMAGE_INDEX = "image_index";

	private ViewPager pager;
	private TextView indicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);

		final String[] urls = getIntent().getStringArrayExtra(EXTRA_IMAGE_URLS);
		int index = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);

		pager = (ViewPager) findViewById(R.id.pager);
		indicator = (TextView) findViewById(R.id.indicator);
		pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return urls.length;
			}

			@Override
			public Fragment getItem(int position) {
				return ImageDetailFragment.newInstance(urls[position]);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				indicator.setText(getString(R.string.viewpager_indicator, position + 1, urls.length));
			}
		});
		pager.setCurrentItem(index);
		// The starting page's indicator is written here directly rather than left to the listener;
		// with index 2 and five urls it reads position 3 of 5.
		indicator.setText(getString(R.string.viewpager_indicator, index + 1, urls.length));
	}
}
