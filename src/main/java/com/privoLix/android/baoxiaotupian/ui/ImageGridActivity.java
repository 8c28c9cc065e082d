/*
 * Shows a grid of picture classes with a history cell appended last, switches the same grid to the
 * sets of a picked class, and opens a picked set in ImageDetailActivity. mSets is the one piece of
 * state that decides the mode: the adapter, the click handler and back all read it, and every
 * switch must be followed by notifyDataSetChanged. onCreate runs the update step before Images is
 * opened, so the library file the update may download is in place first. Picking a set records it
 * in history and passes its pictures' URLs and infos to the viewer in one bundle.
 */
package com.privoLix.android.baoxiaotupian.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.privoLix.android.baoxiaotupian.BaoxiaoApplication;
import com.privoLix.android.baoxiaotupian.R;
import com.privoLix.android.baoxiaotupian.component.ImageViewTextView;
import com.privoLix.android.baoxiaotupian.provider.Images;
import com.privoLix.android.baoxiaotupian.provider.ImagesClassInfo;
import com.privoLix.android.baoxiaotupian.provider.ImagesGroupInfo;
import com.privoLix.android.baoxiaotupian.provider.ImagesSetInfo;
import com.privoLix.android.baoxiaotupian.util.Update;
import com.privoLix.android.baoxiaotupian.util.UpdateConfig;
import com.privoLix.android.baoxiaotupian.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: the picture classes and a history cell, then the sets of the class picked; a set
 * opens in ImageDetailActivity.
 */
public class ImageGridActivity extends Activity implements OnItemClickListener {
	private Images mImages;
	/**
	 * Copy of the library's classes plus one history entry that exists only here; the add at the
	 * end goes to this copy.
	 */
	private List<ImagesClassInfo> mClasses;
	/**
	 * The sets shown, or null while the classes are shown.
	 */
	private List<ImagesSetInfo> mSets;
	/**
	 * Id that marks the history entry; a library class with the same id would also be treated as
	 * history on a click.
	 */
	private int mHistoryId;
	/**
	 * Reads mSets and mClasses on every call, so it needs no list of its own.
	 */
	private ImageAdapter mAdapter = new ImageAdapter();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_grid_fragment);

		// Runs with auto set to true; the result of checkToUpdateDBFile is not used, and Images is
		// opened either way.
		Update update = new Update(this, new UpdateConfig(this), true);
		update.checkToUpdateDBFile();
		update.doUpdate();

		mImages = new Images(this);
		mClasses = new ArrayList<ImagesClassInfo>(mImages.getImagesClassInfos());
		// parseInt throws NumberFormatException if R.string.historyId is not a whole number.
		mHistoryId = Integer.parseInt(getString(R.string.historyId));
		ImagesClassInfo history = new ImagesClassInfo();
		history.Id = mHistoryId;
		history.Name = getString(R.string.scanHistory);
		// Appended after the library's classes, so with two classes the history cell sits at
		// position 2.
		mClasses.add(history);

		GridView gridView = (GridView) findViewById(R.id.gridView);
		gridView.setAdapter(mAdapter);
		gridView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Class mode, so position indexes mClasses.
		if (mSets == null) {
			int classId = mClasses.get(position).Id;
			if (classId != mHistoryId) {
				mSets = mImages.getImagesSetInfos(classId);
			} else {
				List<ImagesSetInfo> history = mImages.getImagesHistoryInfos();
				// With no history, mSets stays null, and the grid keeps showing the classes after
				// the redraw.
				if (history.isEmpty()) {
					Toast.makeText(this, R.string.noHistory, Toast.LENGTH_SHORT).show();
				} else {
					mSets = history;
				}
			}
			mAdapter.notifyDataSetChanged();
			return;
		}
		// Set mode, so position indexes mSets.
		ImagesSetInfo set = mSets.get(position);
		mImages.addImagesHistoryInfo(set);
		ArrayList<String> urls = new ArrayList<String>();
		ArrayList<String> infos = new ArrayList<String>();
		// Both lists are filled in the same loop, so the URL and the info at index i belong to the
		// same picture and page.
		for (ImagesGroupInfo picture : mImages.getImagesGroupInfos(set.SetId)) {
			urls.add(picture.PicUrl);
			infos.add(picture.Info);
		}
		Bundle bundle = new Bundle();
		// The viewer opens on the first picture; ViewerTest passes 1 to start on the second.
		bundle.putInt("EXTRA_ID", 0);
		bundle.putStringArrayList("EXTRA_IMAGE", urls);
		bundle.putString("EXTRA_SET_NAME", set.Name);
		bundle.putStringArrayList("EXTRA_GROUP_INFO", infos);
		// All the data travels as one bundle under EXTRA_DATA.
		startActivity(new Intent(this, ImageDetailActivity.class).putExtra("EXTRA_DATA", bundle));
	}

	@Override
	public void onBackPressed() {
		// In set mode, back returns to the classes instead of leaving the activity.
		if (mSets != null) {
			mSets = null;
			mAdapter.notifyDataSetChanged();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.update:
			// With auto set to false, the update reports "no need to update" in a dialog; with
			// true, it stays silent (see UpdateTest).
			new Update(this, new UpdateConfig(this), false).doUpdate();
			return true;
		case R.id.clear_cache:
			// Uses the same folder constant that BaoxiaoApplication gave the image loader's disk
			// cache; the folder itself stays, and only its files go.
			Update.deleteAllFilesInDir(Utils.getDiskCacheDir(this, BaoxiaoApplication.IMAGE_CACHE_DIR));
			Toast.makeText(this, R.string.clear_cache_complete_toast, Toast.LENGTH_SHORT).show();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * One captioned cell a class or set: its cover picture and its name.
	 */
	private class ImageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Count, item and cell all follow the current mode.
			return mSets != null ? mSets.size() : mClasses.size();
		}

		@Override
		public Object getItem(int position) {
			return mSets != null ? mSets.get(position) : mClasses.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, which is why the tests pass the same number for
			// both.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup container) {
			// A recycled view is always an ImageViewTextView, because this adapter creates no
			// other kind.
			ImageViewTextView cell = (ImageViewTextView) convertView;
			if (cell == null) {
				cell = new ImageViewTextView(ImageGridActivity.this);
				cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
						getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size)));
			}
			String name = mSets != null ? mSets.get(position).Name : mClasses.get(position).Name;
			// PageUrl serves as the cover picture's URL in both modes.
			String pageUrl = mSets != null ? mSets.get(position).PageUrl : mClasses.get(position).PageUrl;
			cell.setText(name);
			ImageLoader.getInstance().displayImage(pageUrl, cell.getImageView());
			return cell;
		}
	}
}
