/*
 * Shows one picture from a URL, with a spinner while it loads. newInstance stores the URL in the
 * fragment's arguments bundle, and onCreateView reads it back and passes it to Universal Image
 * Loader's shared instance. The listener's callbacks show the spinner when loading starts and hide
 * it on both success and failure. The URL sits in the arguments rather than a field so that it is
 * still there when the system recreates the fragment.
 */
package com.velbetix.demo.image;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * One page of ImagePagerActivity: the picture at its URL, with the spinner while it loads.
 */
public class ImageDetailFragment extends Fragment {

	private static final String URL = "url";

	public static ImageDetailFragment newInstance(String url) {
		ImageDetailFragment fragment = new ImageDetailFragment();
		Bundle args = new Bundle();
		args.putString(URL, url);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.image_detail_fragment, container, false);
		ImageView image = (ImageView) view.findViewById(R.id.image);
		// Final so the anonymous listener below can capture it; after inflation only the
		// listener's three callbacks change its visibility.
		final ProgressBar loading = (ProgressBar) view.findViewById(R.id.loading);
		ImageLoader.getInstance().displayImage(getArguments().getString(URL), image,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						loading.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						loading.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						loading.setVisibility(View.GONE);
					}
				});
		return view;
	}
}
