/*
 * Sets up the shared ImageLoader once at application start, so every display request defaults to
 * memory and disk caching and shows empty_photo when an image fails to load.
 */
package com.velbetix.demo.image;

import android.app.Application;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MyApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.showImageOnFail(R.drawable.empty_photo).build();
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(
				getApplicationContext()).defaultDisplayImageOptions(options).build());
	}
}
