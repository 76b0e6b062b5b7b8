/*
 * Lists class names and handles a tap on a class in one of two ways, chosen by whether a share
 * image URL was given at construction. With a URL, a two-button dialog asks to confirm forwarding
 * to that class, and confirming uploads the image for that class through PhotoSharer. Without a
 * URL, the tap opens ClassPhotoActivity for the class. Each row is inflated fresh in getView and
 * gets its own listener that remembers the row position.
 */
package net.quatenex.szxy.android.adapter.clazz;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.classPhoto.ClassPhotoActivity;
import net.quatenex.szxy.android.entity.clazz.Clazz;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.helper.PhotoSharer;
import net.quatenex.szxy.android.util.FileUtils;
import net.quatenex.szxy.android.view.CommonTwoBtnDialog;

/**
 * 班级成长记录班级列表适配器
 */
public class ClassListAdapter extends BaseAdapter {

    private final Activity context;
    private final List<Clazz> clazzList;
    /**
     * Set only in the constructor. Null makes taps open the class photos; non-null makes taps
     * share this image to the chosen class.
     */
    private String classPhotoShareImageUrl; // 班级照片分享的图片url
    private LoginedUser loginedUser; // 登陆用户

    public ClassListAdapter(Activity context, List<Clazz> clazzList, String classPhotoShareImageUrl,
                            LoginedUser loginedUser) {
        this.context = context;
        this.clazzList = clazzList;
        this.classPhotoShareImageUrl = classPhotoShareImageUrl;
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
        // The recycled view argument is not used, so a new row is inflated on every call.
        View itemView = LayoutInflater.from(context).inflate(R.layout.text_item, null);
        TextView className = (TextView) itemView.findViewById(R.id.text1);
        className.setText(clazzList.get(position).getName());
        itemView.setOnClickListener(new ClassPhotoOnClickListener(position));
        return itemView;
    }

    /**
     * Keeps the position from bind time and looks the class up in clazzList only when tapped, so
     * the list must still hold that index when the click happens.
     */
    private class ClassPhotoOnClickListener implements View.OnClickListener {
        private final int position;

        public ClassPhotoOnClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {

            // The branch is decided at tap time from the field set in the constructor.
            if (classPhotoShareImageUrl != null) {
                CommonTwoBtnDialog commonTwoBtnDialog = new CommonTwoBtnDialog(context, R.style.dialog, "确定转发给:"
                        + clazzList.get(position).getName(), "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Runs only after the confirm button is pressed. uploadClassPhoto receives
                        // the logged-in user, the image URL and the id of the class named in the
                        // dialog text.
                        PhotoSharer shareHelper = new PhotoSharer(context);
                        @SuppressWarnings("deprecation")
                        int width = FileUtils.getDrawableByImageUrl(classPhotoShareImageUrl).getIntrinsicWidth();
                        @SuppressWarnings("deprecation")
                        int height = FileUtils.getDrawableByImageUrl(classPhotoShareImageUrl).getIntrinsicHeight();
                        String dimensions = Integer.toString(width) + "," + Integer.toString(height);
                        shareHelper.uploadClassPhoto(loginedUser, classPhotoShareImageUrl,
                                clazzList.get(position).getId());
                    }
                }, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancelling closes the dialog without uploading anything.
                        dialog.cancel();
                    }
                });
                commonTwoBtnDialog.show();
            } else {
                Intent intent = new Intent();
                intent.setClass(context, ClassPhotoActivity.class);
                // The class id, name and teacher id go as the extras "classId", "className" and
                // "classTeacherId".
                intent.putExtra("classId", clazzList.get(position).getId());
                intent.putExtra("className", clazzList.get(position).getName());
                intent.putExtra("classTeacherId", clazzList.get(position).getTeacherId());
                context.startActivity(intent);
            }
        }
    }

}
