/*
 * Lists a teacher's classes by name. Tapping a row opens ClazzQRCodeActivity for that class,
 * passing its id, its name and the logged-in user's school id. Rows are recycled when possible and
 * get a fresh listener on each bind.
 */
package net.quatenex.szxy.android.adapter.clazz;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.clazz.ClazzQRCodeActivity;
import net.quatenex.szxy.android.entity.clazz.Clazz;
import net.quatenex.szxy.android.entity.user.LoginedUser;

/**
 * 教师班级列表
 */
public class TeaClazzListAdapter extends BaseAdapter {

    private final Activity context;
    private final List<Clazz> clazzList;
    private LoginedUser loginedUser; // 登陆用户

    public TeaClazzListAdapter(Activity context, List<Clazz> clazzList, LoginedUser loginedUser) {
        this.context = context;
        this.clazzList = clazzList;
        this.loginedUser = loginedUser;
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
    public View getView(int position, View view, ViewGroup parent) {
        View viewMayCache = getViewMayCache(view, R.layout.text_item);
        TextView className = (TextView) viewMayCache.findViewById(R.id.text1);
        className.setText(clazzList.get(position).getName());
        // A new listener on each bind replaces the one from the recycled row's previous class.
        viewMayCache.setOnClickListener(new ClassPhotoOnClickListener(position));
        return viewMayCache;
    }

    private class ClassPhotoOnClickListener implements View.OnClickListener {
        /**
         * The row position is kept at bind time and looked up in clazzList only when the row is
         * tapped.
         */
        private final int position;

        public ClassPhotoOnClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {

            Intent intent = new Intent();
            intent.setClass(context, ClazzQRCodeActivity.class);
            intent.putExtra("class_id", clazzList.get(position).getId());
            intent.putExtra("class_name", clazzList.get(position).getName());
            // The school id is read from loginedUser at tap time, so this adapter needs a non-null
            // user.
            intent.putExtra("school_id", loginedUser.getSchoolId());
            context.startActivity(intent);

        }
    }

    /**
     * Reuses the recycled view when given one, else inflates the layout with no parent.
     */
    private View getViewMayCache(View view, int layout) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(layout, null);
        }
        return view;
    }

}
