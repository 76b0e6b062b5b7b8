/*
 * Lists classes by name, one text row each, and opens ClassPhotoActivity for the tapped class with
 * its id, name and teacher id. The list is held by reference, so the row count follows whatever
 * the list holds when the view asks.
 */
package net.quatenex.szxy.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.ClassPhotoActivity;
import net.quatenex.szxy.android.entity.clazz.Clazz;

/**
 * 班级列表
 */
public class ClassListAdapter extends BaseAdapter {
    private final Activity context;
    private final List<Clazz> clazzList;

    public ClassListAdapter(Activity context, List<Clazz> clazzList) {
        this.context = context;
        this.clazzList =clazzList;
    }

    @Override
    public int getCount() {
        return clazzList.size();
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
        // Each row is freshly inflated and gets its own click listener bound to its position.
        View itemView = LayoutInflater.from(context).inflate(R.layout.text_item, null);
        
        final TextView className = (TextView) itemView.findViewById(R.id.text1);
        className.setText(clazzList.get(position).getName());
        
    	itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The receiving screen gets the values only under the keys classId, className and
				// classTeacherId.
				Intent intent = new Intent();
				intent.setClass(context, ClassPhotoActivity.class);
				// Values are read from the list at tap time, so they reflect the list as it is
				// then, not when the row was built.
				intent.putExtra("classId", clazzList.get(position).getId());
				intent.putExtra("className", clazzList.get(position).getName());
				intent.putExtra("classTeacherId", clazzList.get(position).getTeacherId());
				context.startActivity(intent);
			}
		});
        
        return itemView;
    }

}
