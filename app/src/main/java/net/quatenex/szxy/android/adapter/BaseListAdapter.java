/*
 * Abstract list adapter with a richer row from listview_item: besides the button, left icon, two
 * texts and right icon it carries a checkbox, a second right icon and a red point image. Each
 * getView inflates a new row, lets the subclass fill it through setupViewItem, and then styles the
 * button by the row's place in the list. Subclasses supply the row count and the filling logic.
 */
package net.quatenex.szxy.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import net.quatenex.szxy.android.R;

public abstract class BaseListAdapter extends BaseAdapter {
	protected final Activity context;

	public BaseListAdapter(Activity context) {
		this.context = context;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.listview_item, null);
		Button btn = (Button) view.findViewById(R.id.btn);
		ImageView leftIcon = (ImageView) view.findViewById(R.id.leftIcon);
		TextView t1 = (TextView) view.findViewById(R.id.t1);
		TextView t2 = (TextView) view.findViewById(R.id.t2);
		ImageView rightIcon = (ImageView) view.findViewById(R.id.rightIcon);
		ImageView rightIcon2 = (ImageView) view.findViewById(R.id.rightIcon2);
		CheckBox checkbox = (CheckBox) view.findViewById(R.id.checkbox);
		ImageView redPoint = (ImageView) view.findViewById(R.id.redPoint);
		
		// Argument order puts checkbox before rightIcon2 and redPoint; those last two are both
		// ImageView, so swapping them would still compile but hand the subclass the wrong view.
		setupViewItem(position, new ViewItem(btn, leftIcon, t1, t2, rightIcon, checkbox, rightIcon2, redPoint));
	
		// A single row takes the one-piece background, the first and last rows take head and
		// bottom, and middle rows, for example position 2 of 5, keep the layout default.
		if (getCount() == 1) {
			btn.setBackgroundResource(R.drawable.btn_l_body1);
		} else if (position == 0) {
			btn.setBackgroundResource(R.drawable.btn_l_head);
		} else if (position == getCount() - 1) {
			btn.setBackgroundResource(R.drawable.btn_l_bottom);
		}

		return view;
	}

	/**
	 * The count drives both the list length and the first/last checks in getView.
	 */
	@Override
	public abstract int getCount();

	/**
	 * Receives a holder with freshly inflated views each time, so every field the subclass cares
	 * about must be set here on every call.
	 */
	public abstract void setupViewItem(int position, ViewItem viewItem);

	/**
	 * Holder given to setupViewItem; t1 is exposed as the left text and t2 as the right text.
	 */
	public static class ViewItem {
		private final Button button;
		private final ImageView leftIcon;
		private final TextView leftTextView;
		private final TextView rightTextView;
		private final ImageView rightIcon;
		private final CheckBox checkbox;
		private final ImageView rightIcon2;
		private final ImageView redPoint;

		/**
		 * Protected, so holders are built only in this package or by subclasses; getView is where
		 * this adapter builds them.
		 */
		protected ViewItem(Button button, ImageView leftIcon, TextView leftTextView, 
				TextView rightTextView, ImageView rightIcon, CheckBox checkbox, ImageView rightIcon2, ImageView redPoint) {
			this.button = button;
			this.leftIcon = leftIcon;
			this.leftTextView = leftTextView;
			this.rightTextView = rightTextView;
			this.rightIcon = rightIcon;
			this.checkbox = checkbox;
			this.rightIcon2 = rightIcon2;
			this.redPoint = redPoint;
		}

		public Button getButton() {
			return button;
		}
		
		public CheckBox getCheckbox() {
			return checkbox;
		}

		public ImageView getLeftIcon() {
			return leftIcon;
		}

		public TextView getLeftTextView() {
			return leftTextView;
		}

		public TextView getRightTextView() {
			return rightTextView;
		}

		public ImageView getRightIcon() {
			return rightIcon;
		}
		
		public ImageView getRightIcon2() {
			return rightIcon2;
		}
		
		public ImageView getRedPoint() {
			return redPoint;
		}
	}

}
