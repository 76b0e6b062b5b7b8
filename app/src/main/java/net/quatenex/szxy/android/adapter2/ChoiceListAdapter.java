/*
 * Lists string choices as rows built from a dialog item layout. Tapping a row makes its check icon
 * visible and passes that row's string to the callback given at construction.
 */
package net.quatenex.szxy.android.adapter2;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.callback.ActionCallback;

public class ChoiceListAdapter extends BaseAdapter {
    private final Activity activity;
    private final List<String> items;
    /**
     * Called on every row tap with the tapped string. getView calls it without a null check, so it
     * must be set before any row can be tapped.
     */
    private ActionCallback listener;

    public ChoiceListAdapter(Activity activity, List<String> items, ActionCallback listener) {
        this.activity = activity;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View contentView = null;

        // Each call inflates a fresh row, and the adapter keeps no selection state. The check mark
        // therefore exists only on the view instance that was tapped.
        contentView = LayoutInflater.from(this.activity).inflate(R.layout.work_upload_dialog_item, null);

        TextView name = (TextView) contentView.findViewById(R.id.textName);
        // 点击后被选中合
        final ImageView checkedIcon = (ImageView) contentView.findViewById(R.id.checkedIcon);

        name.setText(items.get(position));

        // 注(存在的bug)：先前已选中的条目再点击，不会取消选中
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkedIcon.setVisibility(View.VISIBLE);

                // position is final and captured per row, so the callback always receives the
                // string bound to the row that was clicked.
                listener.onAction(items.get(position));
            }
        });
        return contentView;
    }

}
