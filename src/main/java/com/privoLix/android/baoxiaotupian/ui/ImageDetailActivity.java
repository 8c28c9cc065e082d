/*
 * Full-screen pager that shows a list of image URLs, one fragment per image, starting at the index
 * passed in the intent's bundle extra. The left and right buttons and a self-reposting auto-play
 * Runnable move the page with modulo wrap-around. The options menu sets the current image as
 * wallpaper, saves it as a JPEG, or toggles auto-play with an interval picked in a dialog. The
 * wallpaper and save work run on worker threads that reach the current fragment's ImageView
 * drawing cache through the adapter and report back as messages to a UI-thread Handler that shows
 * a toast. onCreate must run first because it creates the handler and runnable that the restore,
 * menu and destroy callbacks use.
 */
package com.privoLix.android.baoxiaotupian.ui;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.adsmogo.adview.AdsMogoLayout;
import com.privoLix.android.baoxiaotupian.R;
import com.privoLix.android.baoxiaotupian.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.view.ActionBarView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * 大图显示imageVIew，ViewPager控制上下滑动，及自动播放，改变帧间隔时间
 */
public class ImageDetailActivity extends FragmentActivity implements OnClickListener {
	public final String IMAGE_CACHE_DIR = "http";
	/**
	 * Subdirectory under Utils.getDiskCacheDir where collectAsync writes saved images.
	 */
	public final String IMAGE_COLEECT_DIR = "collection";

	/**
	 * Message codes tell each background task's own handler its outcome.
	 */
	private final int MSG_USEASDESKTOP_SUCCESS = 0X111;
	private final int MSG_USEASDESKTOP_FAIL = 0X112;
	private final int MSG_COLLECT_SUCCESS = 0X113;
	private final int MSG_COLLECT_FAIL = 0X114;
	/**
	 * Filled from the display metrics in onCreate; the wallpaper bitmap is scaled to exactly this
	 * width and height.
	 */
	private int screen_height;
	private int screen_width;
	private ImagePagerAdapter mAdapter;
	private ViewPager mPager;
	private int mIndex;
	/**
	 * True only while the auto-play runnable chain is scheduled; toggled by setAutoDisplay and
	 * restored from saved state.
	 */
	private boolean mIsAutoDisplay = false;
	/**
	 * Milliseconds between auto-play steps; the dialog sets it to 1000–4000.
	 */
	private int mAutoDisplayInterval = 3000;		//default interval
	/**
	 * Its size is the page count and the modulus for every wrap-around step, so it must be
	 * non-empty.
	 */
	private List<String> mImagesUrl;
	private String mImagesSetName;
	/**
	 * Read at the same index as mImagesUrl in getItem, so it needs at least as many entries.
	 */
	private List<String> mImageGroupInfo;
	private Button mButtonLeft;
	private Button mButtonRight;
	/**
	 * Created on the UI thread in onCreate, so the runnable it posts runs there too.
	 */
	private Handler mAutoDisplayHandler;
	private Runnable mAutoDisplayRunnable;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);

		// The bundle and its keys must be present; every field below depends on them.
		Bundle bundle = getIntent().getBundleExtra("EXTRA_DATA");
		mIndex = bundle.getInt("EXTRA_ID");
		mImagesUrl = bundle.getStringArrayList("EXTRA_IMAGE");
		mImagesSetName = bundle.getString("EXTRA_SET_NAME");
		mImageGroupInfo = bundle.getStringArrayList("EXTRA_GROUP_INFO");
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		this.screen_height = dm.heightPixels;
		this.screen_width = dm.widthPixels;
		// The page count is fixed here; later changes to the list do not change getCount.
		mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), mImagesUrl.size());
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		mPager.setPageMargin((int) getResources().getDimension(R.dimen.image_detail_pager_margin));
		// Keeps up to two pages on each side of the current one alive.
		mPager.setOffscreenPageLimit(2);

		// Hide title bar
		final int flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().addFlags(flags);

		// Hide and show the ActionBar as the visibility changes
		if (Utils.hasHoneycomb()) {
			final ActionBar actionBar = getActionBar();
			actionBar.setTitle(mImagesSetName);
			final ViewGroup actionBarViewRelativeLayout=(ViewGroup)findViewById(R.id.actionBarView);
			ActionBarView socializeActionBar=new ActionBarView(this,mImagesSetName);
			ViewGroup.LayoutParams params=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT);
			socializeActionBar.setLayoutParams(params);
			actionBarViewRelativeLayout.addView(socializeActionBar);
			actionBarViewRelativeLayout.setVisibility(View.GONE);

			mPager.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
				@Override
				public void onSystemUiVisibilityChange(int vis) {
					// If the low-profile bit is set, both bars are hidden; otherwise both are
					// shown.
					if ((vis & View.SYSTEM_UI_FLAG_LOW_PROFILE) != 0) {
						actionBar.hide();
						actionBarViewRelativeLayout.setVisibility(View.GONE);					} else {
						actionBar.show();
						actionBarViewRelativeLayout.setVisibility(View.VISIBLE);
					}
				}
			});

			// Start low profile mode and hide ActionBar
			mPager.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
			actionBar.hide();
		}

		// Called after the adapter is attached, so the index refers to an existing page.
		mPager.setCurrentItem(mIndex);

		mAutoDisplayHandler = new Handler();
		mAutoDisplayRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				if(mPager != null)
				{
					// Wraps past the last page; with 5 images, page 4 goes to (4+1)%5 = 0.
					mPager.setCurrentItem((mPager.getCurrentItem() + 1) % mImagesUrl.size());
				}
				// Reposts itself every time, so the chain runs until removeCallbacks is called.
				mAutoDisplayHandler.postDelayed(this, mAutoDisplayInterval);
			}
		};

		mButtonLeft = (Button) findViewById(R.id.buttonLeft);
		mButtonRight = (Button) findViewById(R.id.buttonRight);

		mButtonLeft.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Adding size-1 instead of subtracting 1 keeps the result non-negative; with 5
				// images, page 0 goes to (0+4)%5 = 4 and page 3 goes to 7%5 = 2.
				mPager.setCurrentItem((mPager.getCurrentItem() + (mImagesUrl.size() - 1)) % mImagesUrl.size());
			}
		});

		mButtonRight.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mPager.setCurrentItem((mPager.getCurrentItem() + 1) % mImagesUrl.size());
			}
		});
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);

		// This runs after onCreate, so the handler and runnable already exist here.
		mAutoDisplayInterval =  savedInstanceState.getInt("AutoDisplayInterval");
		mIsAutoDisplay = savedInstanceState.getBoolean("IsAutoDisplay");

		if(mIsAutoDisplay)
		{
			// Reschedules auto-play because onDestroy removed any pending callback from the
			// previous instance.
			mAutoDisplayHandler.postDelayed(mAutoDisplayRunnable, mAutoDisplayInterval);
		}
		else
		{
			mAutoDisplayHandler.removeCallbacks(mAutoDisplayRunnable);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		// Writes the keys that onRestoreInstanceState reads back.
		savedInstanceState.putInt("AutoDisplayInterval", mAutoDisplayInterval);
		savedInstanceState.putBoolean("IsAutoDisplay", mIsAutoDisplay);
		super.onSaveInstanceState(savedInstanceState);
	}

	public void onResume() {
		super.onResume();
		// Image loading resumes here and is paused in onPause, so nothing loads while the activity
		// is not in the foreground.
		ImageLoader.getInstance().resume();
		//友盟统计
		MobclickAgent.onResume(this);
	};

	@Override
	protected void onPause() {
		super.onPause();
		ImageLoader.getInstance().pause();
		//友盟统计
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AdsMogoLayout.clear();
		ImageLoader.getInstance().clearMemoryCache();

		// Stops the auto-play chain so the runnable no longer moves the pager after destroy.
		mAutoDisplayHandler.removeCallbacks(mAutoDisplayRunnable);

		Runtime.getRuntime().gc();
	}

	/**
	 * State-saving adapter with a fixed count; it builds one ImageDetailFragment per position.
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {
		private final int mSize;

		public ImagePagerAdapter(FragmentManager fm, int size) {
			super(fm);
			mSize = size;
		}

		@Override
		public int getCount() {
			return mSize;
		}

		@Override
		public Fragment getItem(int position) {
			// The label is 1-based; position 2 of 5 images gives "3/5".
			return ImageDetailFragment.newInstance(mImagesUrl.get(position), String.valueOf(position + 1) + "/" + mImagesUrl.size(), mImageGroupInfo.get(position));
		}
	}

	/**
	 * The handler is created on the calling UI thread, so its toasts show there even though the
	 * worker thread sends the messages.
	 */
	private void useAsDesktopAsync() {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case MSG_USEASDESKTOP_SUCCESS:
					Toast.makeText(getApplicationContext(), getString(R.string.successToDesktop),
							Toast.LENGTH_SHORT).show();
					break;
				case MSG_USEASDESKTOP_FAIL:
					Toast.makeText(getApplicationContext(), getString(R.string.failToDesktop), Toast.LENGTH_SHORT)
							.show();
					break;
				default:
					super.handleMessage(msg);
					break;
				}
			}
		};
		new Thread() {
			public void run() {
				// Gives the worker thread its own Looper; results still go to the UI-thread
				// handler captured above.
				Looper.prepare();
				try {
					// instantiateItem returns the fragment for the current page; if its ImageView
					// has no drawing cache, scaling fails and the catch reports failure.
					Bitmap bitmap=((ImageDetailFragment)mAdapter.instantiateItem(mPager, mPager.getCurrentItem())).mImageView.getDrawingCache();
					// Stretches the bitmap to the exact screen size without keeping its aspect
					// ratio.
					bitmap = Bitmap.createScaledBitmap(bitmap,screen_width,screen_height,true);
					WallpaperManager wallpaperManager = WallpaperManager.getInstance(ImageDetailActivity.this);
					wallpaperManager.setBitmap(bitmap);
				} catch (Exception e) {
					// Any exception sends the failure message, and the return stops the success
					// message from also being sent.
					Message message = new Message();
					message.what = MSG_USEASDESKTOP_FAIL;
					handler.sendMessage(message);
					return;
				}
				Message message = new Message();
				message.what = MSG_USEASDESKTOP_SUCCESS;
				handler.sendMessage(message);
			}
		}.start();
	}

	/**
	 * Saves the current page's rendered image as a JPEG in the collection directory, using the
	 * same worker-thread and handler pattern as useAsDesktopAsync.
	 */
	private void collectAsync() {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {

				case MSG_COLLECT_SUCCESS:
					Toast.makeText(
							getApplicationContext(),
							getString(R.string.successToCollect) + msg.getData().getString("imageFilePath"),
							Toast.LENGTH_LONG).show();
					break;
				case MSG_COLLECT_FAIL:
					Toast.makeText(getApplicationContext(), getString(R.string.failToCollect), Toast.LENGTH_SHORT)
							.show();
					break;

				default:
					super.handleMessage(msg);
					break;
				}

			}
		};
		new Thread() {
			public void run() {
				Looper.prepare();
				try {
					File collectDir = Utils.getDiskCacheDir(ImageDetailActivity.this, IMAGE_COLEECT_DIR);
					if (!collectDir.exists()) {
						// The result of mkdirs is not checked; if the directory is missing,
						// opening the stream throws and the catch reports failure.
						collectDir.mkdirs();
					}
					//获取当前选中imageview的索引，来给收藏图片命名
					int imageIndex  = mPager.getCurrentItem();
					// getName
					String imageName = mImagesSetName + "(" + (imageIndex + 1) + ")" + ".jpg";

					// For set "Cats" at page index 2, the file is "Cats(3).jpg", so saving the
					// same page again reuses the name.
					File imageFile = new File(collectDir, imageName);
					if (imageFile.exists()) {
						// An existing file is removed first, so the new save replaces it.
						imageFile.delete();
					}
					Bitmap bitmap=((ImageDetailFragment)mAdapter.instantiateItem(mPager, mPager.getCurrentItem())).mImageView.getDrawingCache();
					// With no drawing cache, failure is reported and nothing is written.
					if (bitmap == null) {
						Message message = new Message();
						message.what = MSG_COLLECT_FAIL;
						handler.sendMessage(message);
						return;
					}

					FileOutputStream outputStream = new FileOutputStream(imageFile);
					// Quality 100 is the highest JPEG quality.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
					outputStream.flush();
					outputStream.close();
					Message message = new Message();
					message.what = MSG_COLLECT_SUCCESS;
					Bundle data = new Bundle();
					// The absolute path is appended to the success toast.
					data.putString("imageFilePath", imageFile.getAbsolutePath());
					message.setData(data);
					handler.sendMessage(message);

				} catch (Exception e) {
					// Any I/O or other error while writing ends in the failure toast.
					Message message = new Message();
					message.what = MSG_COLLECT_FAIL;
					handler.sendMessage(message);
				}
			}
		}.start();
	}

	/**
	 * If auto-play is running, it stops at once; otherwise a dialog picks the interval and
	 * starting is left to its confirm button.
	 */
	private void setAutoDisplay() {
		if (mIsAutoDisplay) {
			mIsAutoDisplay = false;
			mAutoDisplayHandler.removeCallbacks(mAutoDisplayRunnable);

			Toast.makeText(getApplicationContext(), getString(R.string.closeAutoPlay), Toast.LENGTH_SHORT).show();
		} else {
			// Item 2 ("3 seconds") is preselected, but confirming without tapping an item keeps
			// the current mAutoDisplayInterval.
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.setInterval))
					.setIcon(android.R.drawable.ic_dialog_info)
					.setSingleChoiceItems(
							new String[] { 1 + getString(R.string.second), 2 + getString(R.string.second),
									3 + getString(R.string.second), 4 + getString(R.string.second) }, 2, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Items 0–3 map to 1000–4000 ms; tapping "2 seconds" (which =
									// 1) gives 2000.
									mAutoDisplayInterval = (which + 1) * 1000;
								}
							}).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							mIsAutoDisplay = true;
							// The first advance happens one full interval after confirming.
							mAutoDisplayHandler.postDelayed(mAutoDisplayRunnable, mAutoDisplayInterval);

							Toast.makeText(getApplicationContext(), getString(R.string.openAutoPlay), Toast.LENGTH_SHORT).show();
						}
					}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					}).show();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Goes up to this activity's parent activity.
			NavUtils.navigateUpFromSameTask(ImageDetailActivity.this);
			return true;
		case R.id.use_to_desktop:
			useAsDesktopAsync();
			return true;
		case R.id.collect:
			collectAsync();
			return true;
		case R.id.auto_display:
			setAutoDisplay();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.detail_menu, menu);
		return true;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onClick(View v) {
		// Toggles low-profile mode; the visibility listener set in onCreate then hides or shows
		// both bars to match.
		int vis = mPager.getSystemUiVisibility();
		if ((vis & View.SYSTEM_UI_FLAG_LOW_PROFILE) != 0) {
			mPager.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		} else {
			mPager.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		}
	}

}
