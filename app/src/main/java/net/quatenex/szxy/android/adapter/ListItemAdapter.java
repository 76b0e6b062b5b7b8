/*
 * Base for lists whose rows all use the listview_item layout. getView inflates a row, wraps its
 * widgets in a ListItemHolder and lets the subclass fill it through bindItem. It then picks the
 * button background from the row's place in the list. Subclasses supply only getCount and
 * bindItem.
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

public abstract class ListItemAdapter extends BaseAdapter {

    protected final Activity activity;

    public ListItemAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(activity).inflate(R.layout.listview_item, null);
        Button btn = (Button) view.findViewById(R.id.btn);

        ImageView lefticon = (ImageView) view.findViewById(R.id.leftIcon);

        TextView title = (TextView) view.findViewById(R.id.t1);
        TextView subTitle = (TextView) view.findViewById(R.id.t2);
        ImageView righticon = (ImageView) view.findViewById(R.id.rightIcon);
        ImageView righticon2 = (ImageView) view.findViewById(R.id.rightIcon2);
        CheckBox checkbox = (CheckBox) view.findViewById(R.id.checkbox);

        // bindItem runs before the background switch below. Any background a subclass sets on the
        // button is therefore replaced for the first, last or only row.
        this.bindItem(position, new ListItemHolder(btn, lefticon, title, subTitle, righticon, checkbox, righticon2));

       // With three rows, row 0 gets btn_l_head, row 1 keeps the layout's background and row 2
       // gets btn_l_bottom. A single row takes btn_l_body1, so this test must come before the
       // position checks, which would otherwise give it the head background.
       if(getCount() == 1){
       		btn.setBackgroundResource(R.drawable.btn_l_body1);
       	}else if(position == 0){
			btn.setBackgroundResource(R.drawable.btn_l_head);
		}else if(position == getCount() - 1){
			btn.setBackgroundResource(R.drawable.btn_l_bottom);
		}

        return view;
    }

    @Override
    public abstract int getCount();

    /**
     * Called once per getView with a freshly inflated row; the holder's getters hand over the
     * widgets to fill.
     */
    public abstract void bindItem(int position, ListItemHolder holder);

    /**
     * Holds the widgets of one row for bindItem. A new holder is built on every getView call
     * rather than being kept as a view tag.
     */
    public static class ListItemHolder {

        private final Button button;
        private final ImageView leftIcon;
        private final TextView titleText;
        private final TextView subtitleText;
        private final ImageView rightIcon;
        private final CheckBox checkBox;
        private final ImageView rightIcon2;

        protected ListItemHolder(Button button, ImageView leftIcon, TextView titleText, TextView subText, ImageView rightIcon, CheckBox checkBox, ImageView rightIcon2) {
            this.button = button;
            this.leftIcon = leftIcon;
            this.titleText = titleText;
            this.subtitleText = subText;
            this.rightIcon = rightIcon;
            this.checkBox = checkBox;
            this.rightIcon2 = rightIcon2;
        }

        public Button getButton() {
            return button;
        }

        public TextView getTitleText() {
            return titleText;
        }

        public TextView getSubtitleText() {
            return subtitleText;
        }

        public ImageView getRightIcon() {
            return rightIcon;
        }

        public ImageView getRightIcon2() {
            return rightIcon2;
        }

    }
}
