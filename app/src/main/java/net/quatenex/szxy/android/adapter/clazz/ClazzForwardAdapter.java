/*
 * Lists classes by name, and a tap on a row acts on that class in one of two ways, chosen by
 * whether a receiverId was given. With a receiverId, a two-button dialog asks the user to confirm
 * forwarding to that class. On confirm, a PhotoSharer uploads using the user, the receiverId and
 * the class id, and cancel only dismisses the dialog. Without one, the class id, name and teacher
 * id go as intent extras to ClassPhotoActivity.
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
import net.quatenex.szxy.android.dialog.TwoButtonDialog;
import net.quatenex.szxy.android.entity.clazz.Clazz;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.helper.PhotoSharer;

@SuppressWarnings("deprecation")
public class ClazzForwardAdapter extends BaseAdapter {

    private final Activity activity;
    private final List<Clazz> clazzes;
    /**
     * Non-null puts every row in forward mode and null puts it in browse mode; the value is fixed
     * at construction.
     */
    private String receiverId;
    private LoginedUser user;

    /**
     * @param activity    上下文
     * @param clazzes     班级
     */
    public ClazzForwardAdapter(Activity activity, List<Clazz> clazzes, final String receiverId, final LoginedUser user) {
        this.activity = activity;
        this.clazzes = clazzes;
        this.receiverId = receiverId;
        this.user = user;
    }

    @Override
    public int getCount() {
        return clazzes.size();
    }

    @Override
    public Object getItem(final int position) {
        return null;
    }

    @Override
    public long getItemId(final int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // A fresh row is inflated on each call; the click listener captures position, so each row
        // acts on its own class.
        View view = LayoutInflater.from(activity).inflate(R.layout.text_item, null);
        TextView clazzname = (TextView) view.findViewById(R.id.text1);
        clazzname.setText(clazzes.get(position).getName());
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != receiverId) {
                    // The message is the forward confirmation prompt followed by the class name,
                    // with confirm and cancel buttons.
                    new TwoButtonDialog(activity, R.style.dialog, "确定转发给:" + clazzes.get(position).getName(), "确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A new PhotoSharer bound to the activity is made for each confirmed
                            // forward.
                            PhotoSharer photoSharer = new PhotoSharer(activity);
                            photoSharer.uploadClassPhoto(user, receiverId, clazzes.get(position).getId());
                        }
                    }, "取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }).show();
                } else {
                    // The receiving activity can find these values only under these exact extra
                    // keys.
                    Intent intent = new Intent();
                    intent.setClass(activity, ClassPhotoActivity.class);
                    intent.putExtra("classId", clazzes.get(position).getId());
                    intent.putExtra("className", clazzes.get(position).getName());
                    intent.putExtra("classTeacherId", clazzes.get(position).getTeacherId());
                    activity.startActivity(intent);
                }
            }
        });

        return view;
    }
}
