/*
 * Lists classes by name and opens the QR code screen for the tapped class. The screen gets the
 * class id, the class name and the logged-in user's school id. Rows are recycled through
 * obtainView, and getView rebinds the text and the click listener each time. Because of that, a
 * reused row shows and opens the class now at its position.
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

@SuppressWarnings("deprecation")
public class ClazzQrCodeAdapter extends BaseAdapter {

    private final Activity activity;
    private final List<Clazz> clazzes;
    private LoginedUser user;

    public ClazzQrCodeAdapter(final Activity activity, final List<Clazz> clazzes, final LoginedUser user) {
        this.activity = activity;
        this.clazzes = clazzes;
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
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View view = obtainView(convertView, R.layout.text_item);
        TextView usernameTV = (TextView) view.findViewById(R.id.text1);
        usernameTV.setText(clazzes.get(position).getName());
        // Setting a listener on every bind replaces the one left from the view's previous
        // position.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, ClazzQRCodeActivity.class);
                // The receiving activity reads these values under these exact keys.
                intent.putExtra("class_id", clazzes.get(position).getId());
                intent.putExtra("class_name", clazzes.get(position).getName());
                intent.putExtra("school_id", user.getSchoolId());
                activity.startActivity(intent);
            }
        });
        return view;
    }

    /**
     * Returns convertView when the list offers one, otherwise inflates resId with no parent; reuse
     * depends on convertView having come from the same layout, which holds because this adapter
     * uses only one.
     */
    private View obtainView(final View convertView, final int resId) {
        if (convertView != null) {
            return convertView;
        }

        return LayoutInflater.from(activity).inflate(resId, null);
    }
}
