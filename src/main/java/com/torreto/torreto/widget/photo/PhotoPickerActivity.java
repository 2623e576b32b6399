/*
 * Collects image files under the DCIM and Pictures folders of external storage, newest first,
 * shows them in a grid, and returns the chosen absolute paths as a string list. In single mode a
 * tap ends the picker at once, optionally through crop. In other modes taps toggle paths in
 * mSelected up to the maximum, and the commit button returns the list. mImages is filled once in
 * onCreate and then read by position by the click handler and the adapter. mSelected is shared by
 * the click handler, the adapter and the result.
 */
package com.torreto.torreto.widget.photo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torreto.torreto.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Lists the images under DCIM and Pictures of the external storage and returns the picked paths
 * in "select_result". Mode 0 returns the first tap (cropped to cropWidth:cropHeight when isCrop),
 * mode 1 toggles up to max_select_count pictures, starting from default_list.
 */
public class PhotoPickerActivity extends Activity implements View.OnClickListener {

	public static final String EXTRA_SELECT_MODE = "select_count_mode";
	public static final String EXTRA_SELECT_COUNT = "max_select_count";
	public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";
	public static final String EXTRA_RESULT = "select_result";
	/**
	 * Only 0 means single mode; any other value, including the default 1, allows several pictures.
	 */
	public static final int MODE_SINGLE = 0;

	private int mMode;
	private int mMaxCount;
	private boolean mCrop;
	private final ArrayList<String> mImages = new ArrayList<String>();
	private final ArrayList<String> mSelected = new ArrayList<String>();
	private TextView mCommit;
	private BaseAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_default);
		Intent intent = getIntent();
		mMode = intent.getIntExtra(EXTRA_SELECT_MODE, 1);
		mMaxCount = intent.getIntExtra(EXTRA_SELECT_COUNT, 9);
		mCrop = intent.getBooleanExtra("isCrop", false);
		ArrayList<String> defaults = intent.getStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST);
		if (defaults != null) {
			// Preselected paths count toward the maximum, and they show as checked when they
			// appear in the grid.
			mSelected.addAll(defaults);
		}
		File root = Environment.getExternalStorageDirectory();
		findImages(new File(root, Environment.DIRECTORY_DCIM));
		findImages(new File(root, Environment.DIRECTORY_PICTURES));
		Collections.sort(mImages, new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				// Comparing b before a gives descending order, newest first. The file dates are
				// read again on each comparison.
				return Long.valueOf(new File(b).lastModified()).compareTo(new File(a).lastModified());
			}
		});

		findViewById(R.id.btn_back).setOnClickListener(this);
		mCommit = (TextView) findViewById(R.id.commit);
		mCommit.setOnClickListener(this);
		// In single mode a tap already returns the result, so the commit button is hidden.
		mCommit.setVisibility(mMode == MODE_SINGLE ? View.GONE : View.VISIBLE);
		updateCommit();

		GridView grid = (GridView) findViewById(R.id.image_grid);
		mAdapter = new ImageAdapter();
		grid.setAdapter(mAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = mImages.get(position);
				if (mMode == MODE_SINGLE) {
					mSelected.clear();
					// Single mode drops earlier picks, including the defaults. When cropping, it
					// returns the path of the cropped copy, and the crop runs on the UI thread
					// before finishing.
					mSelected.add(mCrop ? crop(path) : path);
					finishWithResult();
				} else if (mSelected.contains(path)) {
					mSelected.remove(path);
				} else if (mSelected.size() >= mMaxCount) {
					Toast.makeText(PhotoPickerActivity.this, "最多只能选择" + mMaxCount + "张图片", Toast.LENGTH_SHORT).show();
				} else {
					mSelected.add(path);
				}
				updateCommit();
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.commit:
			finishWithResult();
			break;
		}
	}

	/**
	 * Walks the folder tree depth first. listFiles returns null for a missing or unreadable
	 * folder, which is then skipped. Files match by their lowercased extension only.
	 */
	private void findImages(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			String name = file.getName().toLowerCase();
			if (file.isDirectory()) {
				findImages(file);
			} else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
					|| name.endsWith(".gif") || name.endsWith(".webp") || name.endsWith(".bmp")) {
				mImages.add(file.getAbsolutePath());
			}
		}
	}

	private void updateCommit() {
		mCommit.setText("完成(" + mSelected.size() + "/" + mMaxCount + ")");
	}

	private void finishWithResult() {
		Intent data = new Intent();
		// The list is returned as it stands, and it is empty if nothing was picked.
		data.putStringArrayListExtra(EXTRA_RESULT, mSelected);
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * Cuts the centre of the picture to the cropWidth:cropHeight shape and saves it in the cache;
	 * with cropScale the result is as wide as the screen, else cropWidth by cropHeight pixels.
	 * Returns the original path when the picture cannot be read or saved.
	 */
	private String crop(String path) {
		// cropWidth and cropHeight give the aspect ratio, 1:1 by default; without cropScale they
		// are also the output size in pixels.
		int cropWidth = getIntent().getIntExtra("cropWidth", 1);
		int cropHeight = getIntent().getIntExtra("cropHeight", 1);
		int outWidth = cropWidth;
		int outHeight = cropHeight;
		if (getIntent().getBooleanExtra("cropScale", false)) {
			outWidth = getResources().getDisplayMetrics().widthPixels;
			// With cropScale the output is as wide as the screen and keeps the ratio: a 1080 px
			// screen and a 3:4 ratio give 1080 by 1440.
			outHeight = outWidth * cropHeight / cropWidth;
		}
		// The decode asks for about the output size, so the sampling never drops below it.
		Bitmap source = LocalImageDecoder.getBitmapFromFile(new File(path), outWidth, outHeight);
		if (source == null) {
			return path;
		}
		int w = source.getWidth();
		// Finds the largest centred region with the target ratio: full width first, then full
		// height if that is too tall. Example: a 1000x600 source at 1:1 gives h 1000 > 600, so h =
		// 600, w = 600, left = 200 and top = 0.
		int h = w * cropHeight / cropWidth;
		if (h > source.getHeight()) {
			h = source.getHeight();
			w = h * cropWidth / cropHeight;
		}
		int left = (source.getWidth() - w) / 2;
		int top = (source.getHeight() - h) / 2;
		// The region is scaled into an output bitmap of the exact size, with filtering for
		// smoother scaling.
		Bitmap out = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
		new Canvas(out).drawBitmap(source, new Rect(left, top, left + w, top + h),
				new Rect(0, 0, outWidth, outHeight), new Paint(Paint.FILTER_BITMAP_FLAG));
		// The name is made unique by the current time in milliseconds and kept in the app's cache
		// folder.
		File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream stream = new FileOutputStream(file);
			out.compress(Bitmap.CompressFormat.JPEG, 90, stream);
			stream.close();
			return file.getAbsolutePath();
		} catch (IOException e) {
			// If writing fails, the uncropped original path is returned instead.
			return path;
		}
	}

	private class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mImages.size();
		}

		@Override
		public Object getItem(int position) {
			return mImages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(PhotoPickerActivity.this).inflate(R.layout.list_item_image, parent, false);
			}
			String path = mImages.get(position);
			boolean selected = mSelected.contains(path);
			ImageView image = (ImageView) convertView.findViewById(R.id.image);
			// Each bind decodes the file again at about 200 px on the UI thread, with no cache.
			image.setImageBitmap(LocalImageDecoder.getBitmapFromFile(new File(path), 200, 200));
			convertView.findViewById(R.id.mask).setVisibility(selected ? View.VISIBLE : View.GONE);
			ImageView checkmark = (ImageView) convertView.findViewById(R.id.checkmark);
			// The checkmark is hidden in single mode, while the mask still marks the picked items.
			checkmark.setVisibility(mMode == MODE_SINGLE ? View.GONE : View.VISIBLE);
			checkmark.setImageResource(selected ? android.R.drawable.checkbox_on_background
					: android.R.drawable.checkbox_off_background);
			return convertView;
		}
	}
}
