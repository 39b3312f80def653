/*
 * Sets up the shared ImageLoader once with the library's default configuration; later calls find
 * it set up and do nothing.
 */
package com.synetro.client.util;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class ImageUtil {

	/**
	 * Makes sure the ImageLoader is set up before a photo is shown.
	 */
	public static void loadInitImage(Context context) {
		if (!ImageLoader.getInstance().isInited()) {
			// The application context is used so the singleton does not keep a reference to an
			// activity.
			ImageLoader.getInstance().init(
					ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
	}
}
