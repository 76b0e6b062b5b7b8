/*
 * Builds its whole UI in code: a bar with back, title and 完成 buttons, above a frame that stacks
 * the folder list, the image grid and a status text. Folders are scanned in a background task and
 * put on screen in onPostExecute; choosing a folder points the grid adapter at that folder's list.
 * The selection map is keyed by image path and read by three parts: the grid, which draws a tick
 * per picked image; the 完成 label; and finishWithSelection, which copies the picks into AlbumConfig
 * before finishing.
 */
package com.obnetec.bigappleui.album;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.obnetec.bigappleui.album.core.AlbumConfig;
import com.obnetec.bigappleui.album.entity.ImageItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.helper.ImageGalleryScanner;
import net.quatenex.szxy.android.model.ImageFolder;

/**
 * 相册: lists the device's image folders (as ImageGalleryScanner finds them), then the images of
 * the chosen one. In multiple choice a tap toggles an image, up to param.limiti.count, and 完成
 * returns them; in single choice a tap returns that image. The picks go to AlbumConfig.
 */
public class AlbumPickerActivity extends Activity {

	/**
	 * Defaults to 1 when the extra is absent. Only multiple choice enforces it, and it also shows
	 * as the second number of the 完成 label.
	 */
	private int limitCount;
	/**
	 * When false, the first tap on an image returns it and the 完成 button stays invisible.
	 */
	private boolean multipleChoice;

	private TextView titleView;
	private Button doneButton;
	private ListView folderListView;
	private GridView imageGridView;
	private TextView emptyView;

	/**
	 * Only folders that hold at least one image; filled by loadFolders.
	 */
	private final List<ImageFolder> folders = new ArrayList<ImageFolder>();
	/**
	 * Points at the chosen folder's own image list, not a copy. It is empty until a folder is
	 * picked.
	 */
	private List<net.quatenex.szxy.android.entity.item.ImageItem> folderImages = new ArrayList<net.quatenex.szxy.android.entity.item.ImageItem>();
	/** 已选图片，按选择顺序，key为图片路径 */
	private final Map<String, net.quatenex.szxy.android.entity.item.ImageItem> selected = new LinkedHashMap<String, net.quatenex.szxy.android.entity.item.ImageItem>();

	private FolderAdapter folderAdapter;
	private ImageAdapter imageAdapter;

	/**
	 * Converts dp to pixels, truncating the fraction; for example, 50dp at density 2.0 gives 100
	 * px.
	 */
	private int dp(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		limitCount = getIntent().getIntExtra(AlbumUtils.PARAM_LIMIT_COUNT, 1);
		multipleChoice = getIntent().getBooleanExtra(AlbumUtils.PARAM_MULTIPLE_CHOICE, false);

		// The image loader is a process-wide singleton. It gets the default configuration only if
		// nothing has initialised it yet, because both adapters call displayImage on it.
		ImageLoader imageLoader = ImageLoader.getInstance();
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);

		LinearLayout bar = new LinearLayout(this);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setBackgroundColor(0xFF333333);
		Button backButton = new Button(this);
		backButton.setText("返回");
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		titleView = new TextView(this);
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleView.setGravity(Gravity.CENTER);
		titleView.setText("相册");
		doneButton = new Button(this);
		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithSelection();
			}
		});
		bar.addView(backButton);
		bar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		bar.addView(doneButton);
		// In single choice the button is INVISIBLE rather than GONE, so it keeps its room and the
		// bar has the same layout in both modes.
		doneButton.setVisibility(multipleChoice ? View.VISIBLE : View.INVISIBLE);
		root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(50)));

		FrameLayout body = new FrameLayout(this);
		folderListView = new ListView(this);
		folderAdapter = new FolderAdapter();
		folderListView.setAdapter(folderAdapter);
		folderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showFolder(folders.get(position));
			}
		});
		imageGridView = new GridView(this);
		imageGridView.setNumColumns(3);
		imageGridView.setHorizontalSpacing(dp(4));
		imageGridView.setVerticalSpacing(dp(4));
		imageGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		imageAdapter = new ImageAdapter();
		imageGridView.setAdapter(imageAdapter);
		// The grid starts hidden; showFolder and onBackPressed swap it with the folder list.
		imageGridView.setVisibility(View.GONE);
		emptyView = new TextView(this);
		emptyView.setGravity(Gravity.CENTER);
		// This text stays over the list until the scan ends. onPostExecute then changes it to 没有图片
		// and hides it if any folder was found.
		emptyView.setText("正在加载...");
		body.addView(folderListView);
		body.addView(imageGridView);
		body.addView(emptyView);
		root.addView(body, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		setContentView(root);
		// Sets the label to 完成(0/limit) and disables the button before anything is picked.
		updateDoneButton();
		loadFolders();
	}

	private void loadFolders() {
		// The scan runs off the main thread; the adapter and views are touched only in
		// onPostExecute.
		new AsyncTask<Void, Void, List<ImageFolder>>() {
			@Override
			protected List<ImageFolder> doInBackground(Void... params) {
				List<ImageFolder> result = new ArrayList<ImageFolder>();
				try {
					ImageGalleryScanner scanner = ImageGalleryScanner.getInstance();
					scanner.init(getApplicationContext());
					// Folders with a null or empty image list are dropped, so FolderAdapter can
					// take images.get(0) as the cover without a check.
					for (ImageFolder folder : scanner.getImageBuckets(true).values()) {
						if (folder.images != null && !folder.images.isEmpty()) {
							result.add(folder);
						}
					}
				} catch (RuntimeException e) {
					// 无法读取媒体库(如没有存储权限)时显示为空
				}
				// If the scan throws partway, the folders gathered before the failure are still
				// returned and shown.
				return result;
			}

			@Override
			protected void onPostExecute(List<ImageFolder> result) {
				// Replaces the contents rather than the list, because FolderAdapter reads this
				// same final field.
				folders.clear();
				folders.addAll(result);
				folderAdapter.notifyDataSetChanged();
				emptyView.setText("没有图片");
				emptyView.setVisibility(folders.isEmpty() ? View.VISIBLE : View.GONE);
			}
		}.execute();
	}

	private void showFolder(ImageFolder folder) {
		folderImages = folder.images;
		titleView.setText(folder.path);
		imageAdapter.notifyDataSetChanged();
		folderListView.setVisibility(View.GONE);
		imageGridView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onBackPressed() {
		// Back first leaves the grid for the folder list; only back from the folder list cancels
		// the picker. The selection is kept when leaving a folder, so picks can come from several
		// folders.
		if (imageGridView.getVisibility() == View.VISIBLE) {
			imageGridView.setVisibility(View.GONE);
			folderListView.setVisibility(View.VISIBLE);
			titleView.setText("相册");
			return;
		}
		setResult(RESULT_CANCELED);
		finish();
	}

	private void updateDoneButton() {
		// For example, with 2 picked and a limit of 9 the label reads 完成(2/9). With no picks the
		// button is disabled, so 完成 never returns an empty result.
		doneButton.setText("完成(" + selected.size() + "/" + limitCount + ")");
		doneButton.setEnabled(!selected.isEmpty());
	}

	private void toggle(net.quatenex.szxy.android.entity.item.ImageItem item) {
		// In single choice any earlier pick is replaced by this one, and the picker returns at
		// once.
		if (!multipleChoice) {
			selected.clear();
			selected.put(item.imagePath, item);
			finishWithSelection();
			return;
		}
		// Tapping a picked image unpicks it. A new pick beyond the limit is refused with a toast:
		// with a limit of 3 and three picked, a fourth tap only shows the toast. The map's
		// insertion order is the order the results are returned in.
		if (selected.containsKey(item.imagePath)) {
			selected.remove(item.imagePath);
		} else if (selected.size() >= limitCount) {
			Toast.makeText(this, "最多只能选择" + limitCount + "张图片", Toast.LENGTH_SHORT).show();
		} else {
			selected.put(item.imagePath, item);
		}
		updateDoneButton();
		// Redraws the grid so the ticks follow the selection.
		imageAdapter.notifyDataSetChanged();
	}

	private void finishWithSelection() {
		// Copies each pick, in the order chosen, into the album's ImageItem subtype with
		// isSelected set. setSelList then replaces whatever AlbumConfig held before.
		List<ImageItem> result = new ArrayList<ImageItem>();
		for (net.quatenex.szxy.android.entity.item.ImageItem item : selected.values()) {
			ImageItem picked = new ImageItem();
			picked.imageId = item.imageId;
			picked.imagePath = item.imagePath;
			picked.thumbnailPath = item.thumbnailPath;
			picked.isSelected = true;
			result.add(picked);
		}
		AlbumConfig.setSelList(result);
		// The launching intent is returned as the result data; the picks themselves travel through
		// AlbumConfig.
		setResult(RESULT_OK, getIntent());
		finish();
	}

	private static String uriOf(net.quatenex.szxy.android.entity.item.ImageItem item) {
		String path = item.thumbnailPath != null ? item.thumbnailPath : item.imagePath;
		return "file://" + path;
	}

	private class FolderAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return folders.size();
		}

		@Override
		public Object getItem(int position) {
			return folders.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are built once with a fixed child order, cover at 0 and name at 1, which the
			// binding below relies on when it reuses convertView.
			LinearLayout row = (LinearLayout) convertView;
			if (row == null) {
				row = new LinearLayout(AlbumPickerActivity.this);
				row.setOrientation(LinearLayout.HORIZONTAL);
				row.setGravity(Gravity.CENTER_VERTICAL);
				row.setPadding(dp(8), dp(8), dp(8), dp(8));
				ImageView cover = new ImageView(AlbumPickerActivity.this);
				cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
				row.addView(cover, new LinearLayout.LayoutParams(dp(64), dp(64)));
				TextView name = new TextView(AlbumPickerActivity.this);
				name.setPadding(dp(12), 0, 0, 0);
				name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				row.addView(name);
			}
			ImageFolder folder = folders.get(position);
			// The folder's first image serves as its cover; loadFolders keeps only folders with at
			// least one image.
			ImageLoader.getInstance().displayImage(uriOf(folder.images.get(0)), (ImageView) row.getChildAt(0));
			((TextView) row.getChildAt(1)).setText(folder.path + " (" + folder.images.size() + ")");
			return row;
		}
	}

	private class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return folderImages == null ? 0 : folderImages.size();
		}

		@Override
		public Object getItem(int position) {
			return folderImages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FrameLayout cell = (FrameLayout) convertView;
			// Cells are square at the grid's column width. They fall back to 100dp while the grid
			// has not laid out its columns and reports 0.
			int size = imageGridView.getColumnWidth() > 0 ? imageGridView.getColumnWidth() : dp(100);
			if (cell == null) {
				cell = new FrameLayout(AlbumPickerActivity.this);
				ImageView photo = new ImageView(AlbumPickerActivity.this);
				photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
				cell.addView(photo, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				TextView mark = new TextView(AlbumPickerActivity.this);
				mark.setText("\u2713");
				mark.setTextColor(Color.WHITE);
				mark.setGravity(Gravity.CENTER);
				mark.setBackgroundColor(0xFF2FA9E2);
				cell.addView(mark, new FrameLayout.LayoutParams(dp(24), dp(24), Gravity.TOP | Gravity.RIGHT));
			}
			// The size is applied on every bind, so reused cells follow a column width that
			// changed after they were built.
			cell.setLayoutParams(new AbsListView.LayoutParams(size, size));
			final net.quatenex.szxy.android.entity.item.ImageItem item = folderImages.get(position);
			ImageLoader.getInstance().displayImage(uriOf(item), (ImageView) cell.getChildAt(0));
			// The tick is looked up by path, so a picked image is still marked when its folder is
			// opened again.
			cell.getChildAt(1).setVisibility(selected.containsKey(item.imagePath) ? View.VISIBLE : View.GONE);
			// A fresh listener on each bind makes a reused cell toggle the item now at its
			// position.
			cell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggle(item);
				}
			});
			return cell;
		}
	}
}
