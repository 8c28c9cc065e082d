/*
 * Stacks a caption over a picture. The FrameLayout holds a center-cropped ImageView that fills the
 * frame and, added after it so it draws on top, a padded white TextView pinned to the bottom
 * center. Callers fill the image through getImageView, set the caption through setText, and show
 * or hide it with setTextViewVisible.
 */
package com.privoLix.android.baoxiaotupian.component;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.privoLix.android.baoxiaotupian.R;

public class ImageViewTextView extends FrameLayout{
	private ImageView mImageView;
	private TextView mTextView;
	
	public ImageViewTextView(Context context)
	{
		super(context);
		
		mImageView = new ImageView(context);
		mImageView.setScaleType(ScaleType.CENTER_CROP);
		LayoutParams imgParams = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		mImageView.setLayoutParams(imgParams);	
		addView(mImageView);

		mTextView = new TextView(context);

		mTextView.setBackgroundResource(R.drawable.change);
		LayoutParams labelParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		// The two gravity flags use separate bits, so adding them gives the same value as OR-ing
		// them: the bottom edge, centered horizontally.
		labelParams.gravity = Gravity.BOTTOM + Gravity.CENTER_HORIZONTAL;
		mTextView.setLayoutParams(labelParams);	
		mTextView.setGravity(Gravity.CENTER);
		mTextView.setTextSize(15);
		mTextView.setTextColor(Color.WHITE);
		mTextView.setTextScaleX(1.2f);
		mTextView.setPadding(10, 2, 10, 2);		
		addView(mTextView);
	}
	
	public void setText(String Text)
	{
		// Null and empty text both hide the caption instead of setting it; "".equals(null) is
		// false, so the null check after it is what rejects null. Only setTextViewVisible(true)
		// shows the caption again, not a later non-empty call.
		if(!"".equals(Text) && Text != null)
		{
			SpannableStringBuilder style=new SpannableStringBuilder(Text);
	        style.setSpan(new ForegroundColorSpan(Color.WHITE),0,Text.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
	        mTextView.setText(style);
		}
		else
		{
	        mTextView.setVisibility(View.INVISIBLE);
		}

	}	

	public ImageView getImageView(){
		return mImageView;
	}

	public TextView getTextView(){
		return mTextView;
	}
	
	public void setTextViewVisible(boolean visible){
		if(visible)
			mTextView.setVisibility(View.VISIBLE);
		else
			mTextView.setVisibility(View.INVISIBLE);
	}
	
}
