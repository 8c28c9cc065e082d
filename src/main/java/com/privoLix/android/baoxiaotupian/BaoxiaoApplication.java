package com.privoLix.android.baoxiaotupian;

import android.app.Application;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.privoLix.android.baoxiaotupian.util.Utils;

/**
 * Sets up the image loader once for every screen.
 */
public class BaoxiaoApplication extends Application {
	/**
	 * The image loader's disk cache folder, the one ImageDetailActivity names IMAGE_CACHE_DIR.
	 */
	public static final String IMAGE_CACHE_DIR = "http";

	@Override
	public void onCreate() {
		super.onCreate();
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.empty_photo)
				.cacheInMemory(true).cacheOnDisk(true).build();
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(options)
				.diskCache(new UnlimitedDiskCache(Utils.getDiskCacheDir(this, IMAGE_CACHE_DIR))).build());
	}
}
