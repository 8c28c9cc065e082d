package com.privoLix.android.baoxiaotupian.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.privoLix.android.baoxiaotupian.R;

/**
 * One page of ImageDetailActivity: the picture, its "n/N" caption and its info.
 */
public class ImageDetailFragment extends Fragment {
	private static final String IMAGE_DATA_EXTRA = "extra_image_data";
	private static final String CAPTION_EXTRA = "extra_caption";
	private static final String INFO_EXTRA = "extra_info";
	ImageView mImageView;

	public static ImageDetailFragment newInstance(String imageUrl, String caption, String info) {
		final ImageDetailFragment f = new ImageDetailFragment();
		final Bundle args = new Bundle();
		args.putString(IMAGE_DATA_EXTRA, imageUrl);
		args.putString(CAPTION_EXTRA, caption);
		args.putString(INFO_EXTRA, info);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
		mImageView = (ImageView) v.findViewById(R.id.imageView);
		// The activity reads the drawing cache to set the wallpaper or collect the picture.
		mImageView.setDrawingCacheEnabled(true);
		// A tap on the picture shows or hides the bars.
		mImageView.setOnClickListener((OnClickListener) getActivity());
		((TextView) v.findViewById(R.id.textView)).setText(getArguments().getString(CAPTION_EXTRA));
		((TextView) v.findViewById(R.id.textViewInfo)).setText(getArguments().getString(INFO_EXTRA));
		ImageLoader.getInstance().displayImage(getArguments().getString(IMAGE_DATA_EXTRA), mImageView);
		return v;
	}
}
