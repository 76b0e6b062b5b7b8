/*
 * Lays out, in code, a bar with back, the current path and 完成 above a list of the current
 * directory. openDir refills the shared file list, which FileAdapter draws with theme icons and a
 * tick for each selected path. A tap opens a directory or goes through toggle, which edits the
 * path list and may finish. Back walks up to the parent directory until the external storage root,
 * where it cancels.
 */
package com.obnetec.bigappleui.fileexplorer.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obnetec.bigappleui.fileexplorer.theme.DefaultFileExplorerTheme;
import com.obnetec.bigappleui.fileexplorer.theme.FileExplorerThemeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 文件浏览器: browses the folders of external storage and picks files. Extras:
 * param.limiti.count (how many files at most) and param.if.multiple.choice. In multiple choice a
 * tap toggles a file and 完成 returns; in single choice a tap returns. The picked paths come back
 * in the ArrayList&lt;String&gt; extra param.result with RESULT_OK.
 */
public class FileExplorerActivity extends Activity {

	/**
	 * The key strings match the ones AlbumUtils sends to the album picker, so both pickers accept
	 * the same extras.
	 */
	public static final String PARAM_LIMIT_COUNT = "param.limiti.count";
	public static final String PARAM_MULTIPLE_CHOICE = "param.if.multiple.choice";
	public static final String PARAM_RESULT = "param.result";

	private int limitCount;
	private boolean multipleChoice;

	private File rootDir;
	private File currentDir;
	private final List<File> files = new ArrayList<File>();
	/**
	 * Absolute paths in the order they were picked; a copy of this list becomes the result.
	 */
	private final ArrayList<String> selected = new ArrayList<String>();

	private TextView pathView;
	private Button doneButton;
	private FileAdapter adapter;

	private DefaultFileExplorerTheme theme;
	private Map<String, Drawable> fileIcons;
	private Drawable defaultIcon;
	private Drawable folderIcon;

	private int dp(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		limitCount = getIntent().getIntExtra(PARAM_LIMIT_COUNT, 1);
		multipleChoice = getIntent().getBooleanExtra(PARAM_MULTIPLE_CHOICE, false);

		// The theme is read once here, so a theme set later applies only to explorers opened
		// afterwards.
		theme = FileExplorerThemeUtils.getTheme();
		fileIcons = theme.fileIconMap();
		defaultIcon = theme.defaultFileIcon();
		// The directory icon does not come from the theme; it is a plain rounded shape built here.
		GradientDrawable folder = new GradientDrawable();
		folder.setColor(0xFFF5C342);
		folder.setCornerRadius(4);
		folderIcon = folder;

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
		pathView = new TextView(this);
		pathView.setTextColor(Color.WHITE);
		pathView.setSingleLine(true);
		pathView.setGravity(Gravity.CENTER);
		doneButton = new Button(this);
		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithResult();
			}
		});
		// In single choice the button is INVISIBLE rather than GONE, so the bar has the same
		// layout in both modes.
		doneButton.setVisibility(multipleChoice ? View.VISIBLE : View.INVISIBLE);
		bar.addView(backButton);
		bar.addView(pathView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		bar.addView(doneButton);
		root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(50)));

		ListView listView = new ListView(this);
		adapter = new FileAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				File file = files.get(position);
				if (file.isDirectory()) {
					openDir(file);
				} else {
					toggle(file);
				}
			}
		});
		root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);

		// Back never goes above this directory.
		rootDir = Environment.getExternalStorageDirectory();
		updateDoneButton();
		openDir(rootDir);
	}

	private void openDir(File dir) {
		currentDir = dir;
		pathView.setText(dir.getAbsolutePath());
		files.clear();
		// listFiles returns null when the directory can't be listed, which leaves the list empty
		// instead of failing.
		File[] children = dir.listFiles();
		if (children != null) {
			// Directories come first, then entries sort by name ignoring case; for example, folder
			// "b", folder "A" and file "c.txt" sort as A, b, c.txt.
			Arrays.sort(children, new Comparator<File>() {
				@Override
				public int compare(File a, File b) {
					if (a.isDirectory() != b.isDirectory()) {
						return a.isDirectory() ? -1 : 1;
					}
					return a.getName().compareToIgnoreCase(b.getName());
				}
			});
			for (File child : children) {
				// Hidden entries are sorted but left out of the list.
				if (!child.isHidden()) {
					files.add(child);
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onBackPressed() {
		// Goes up one level unless already at the root or there is no parent. Otherwise back
		// cancels the picker and drops any picks.
		if (currentDir != null && rootDir != null && !currentDir.equals(rootDir) && currentDir.getParentFile() != null) {
			openDir(currentDir.getParentFile());
			return;
		}
		setResult(RESULT_CANCELED);
		finish();
	}

	private void toggle(File file) {
		String path = file.getAbsolutePath();
		// In single choice the tapped file replaces any earlier pick and the picker returns at
		// once.
		if (!multipleChoice) {
			selected.clear();
			selected.add(path);
			finishWithResult();
			return;
		}
		// Entries are matched by absolute path: a second tap unpicks. With a limit of 2 and two
		// picked, a third tap only shows the toast.
		if (selected.contains(path)) {
			selected.remove(path);
		} else if (selected.size() >= limitCount) {
			Toast.makeText(this, "最多只能选择" + limitCount + "个文件", Toast.LENGTH_SHORT).show();
		} else {
			selected.add(path);
		}
		updateDoneButton();
		adapter.notifyDataSetChanged();
	}

	private void updateDoneButton() {
		doneButton.setText("完成(" + selected.size() + "/" + limitCount + ")");
		doneButton.setEnabled(!selected.isEmpty());
	}

	private void finishWithResult() {
		Intent data = new Intent();
		data.putStringArrayListExtra(PARAM_RESULT, new ArrayList<String>(selected));
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * Files are matched on the text after the last dot, first as written and then lower-cased, and
	 * fall back to the default icon. For example, Notes.TXT tries "TXT" then "txt", while Makefile
	 * has no dot and gets the default icon.
	 */
	private Drawable iconFor(File file) {
		if (file.isDirectory()) {
			return folderIcon;
		}
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		if (dot >= 0 && fileIcons != null) {
			Drawable icon = fileIcons.get(name.substring(dot + 1));
			if (icon == null) {
				icon = fileIcons.get(name.substring(dot + 1).toLowerCase(Locale.US));
			}
			if (icon != null) {
				return icon;
			}
		}
		return defaultIcon;
	}

	private class FileAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return files.size();
		}

		@Override
		public Object getItem(int position) {
			return files.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The binding below relies on a fixed child order when a row is reused: icon at 0,
			// name at 1, tick at 2.
			LinearLayout row = (LinearLayout) convertView;
			if (row == null) {
				row = new LinearLayout(FileExplorerActivity.this);
				row.setOrientation(LinearLayout.HORIZONTAL);
				row.setGravity(Gravity.CENTER_VERTICAL);
				row.setPadding(dp(8), dp(8), dp(8), dp(8));
				row.addView(new ImageView(FileExplorerActivity.this), new LinearLayout.LayoutParams(dp(36), dp(36)));
				TextView name = new TextView(FileExplorerActivity.this);
				name.setPadding(dp(12), 0, 0, 0);
				name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
				TextView mark = new TextView(FileExplorerActivity.this);
				mark.setText("\u2713");
				row.addView(mark);
			}
			File file = files.get(position);
			((ImageView) row.getChildAt(0)).setImageDrawable(iconFor(file));
			((TextView) row.getChildAt(1)).setText(file.getName());
			// INVISIBLE keeps the tick's space, so names line up whether or not a row is picked.
			row.getChildAt(2).setVisibility(selected.contains(file.getAbsolutePath()) ? View.VISIBLE : View.INVISIBLE);
			return row;
		}
	}
}
