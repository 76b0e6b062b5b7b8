/*
 * Abstract list adapter that builds each row from listview_head_item and hands its button, two
 * icons and two text views to the subclass through setupViewItem. Subclasses give the row count
 * and fill each row; the base then picks the button background by position, so the rows read as
 * one grouped block. getItem and getItemId return fixed values, so rows are known by position
 * alone.
 */
package net.quatenex.szxy.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import net.quatenex.szxy.android.R;

public abstract class BaseHeadListAdapter extends BaseAdapter {
    protected final Activity context;

    public BaseHeadListAdapter(Activity context) {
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
        View view = LayoutInflater.from(context).inflate(R.layout.listview_head_item, null);
        Button btn = (Button)view.findViewById(R.id.btn);
        ImageView leftIcon = (ImageView)view.findViewById(R.id.leftIcon);
        TextView t1 = (TextView)view.findViewById(R.id.t1);
        TextView t2 = (TextView)view.findViewById(R.id.t2);
        ImageView rightIcon = (ImageView)view.findViewById(R.id.rightIcon);

        // The subclass fills the row before the background is chosen, so a button background it
        // sets is replaced on the single, first and last rows.
        setupViewItem(position, new ViewItem(btn, leftIcon, t1, t2, rightIcon));

        // One row gets the single-body shape; otherwise position 0 gets the head and the last
        // position the bottom. With 3 rows, position 1 matches none and keeps the layout's own
        // background.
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
     * Redeclared abstract so each subclass must give the row count that the background rule above
     * also uses.
     */
    @Override
    public abstract int getCount();

    @Override
    public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

    /**
     * Called once per getView with freshly inflated views; position runs from 0 to getCount()
     * minus one.
     */
    public abstract void setupViewItem(int position, ViewItem viewItem);

    /**
     * Holder passed to setupViewItem; t1 is exposed as the upper text and t2 as the lower.
     */
    public static class ViewItem {
        private final Button button;
        private final ImageView leftIcon;
        private final TextView upTextView;
        private final TextView downTextView;
        private final ImageView rightIcon;

        public ViewItem(Button button, ImageView leftIcon, TextView upTextView, TextView downTextView, ImageView rightIcon) {
            this.button = button;
            this.leftIcon = leftIcon;
            this.upTextView = upTextView;
            this.downTextView = downTextView;
            this.rightIcon = rightIcon;
        }

        public Button getButton() {
            return button;
        }

        public ImageView getLeftIcon() {
            return leftIcon;
        }

        public TextView getUpTextView() {
            return upTextView;
        }

        public TextView getDownTextView() {
            return downTextView;
        }

        public ImageView getRightIcon() {
            return rightIcon;
        }
    }

}
