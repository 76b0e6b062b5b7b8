/*
 * Binds a list of group blessing messages to list rows. Each row shows the sender's avatar, name,
 * message text and a relative timestamp. getView reuses a recycled row when the ListView offers
 * one and otherwise inflates bless_list_item. It then fills the row's four views from the message
 * at that position. The adapter reads the list it was given directly, so changes to that list show
 * once the owner notifies the adapter.
 */
package net.quatenex.szxy.android.adapter.action;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.message.MpGroupMessageDto;
import net.quatenex.szxy.android.util.AnBitmapUtilsFace;
import net.quatenex.szxy.android.util.DateUtils2;

/**
 * 祝福内容适配器
 */
public class BlessContentListAdapter extends BaseAdapter {

    private Context context;

    private List<MpGroupMessageDto> mpGroupMessageList;

    private LoginedUser loginedUser; // 登陆用户

    public BlessContentListAdapter(Activity context, List<MpGroupMessageDto> mpGroupMessageList, LoginedUser loginedUser) {
        this.context = context;
        this.mpGroupMessageList = mpGroupMessageList;
        this.loginedUser = loginedUser;
    }

    @Override
    public int getCount() {
        return mpGroupMessageList.size();
    }

    /**
     * Items are not exposed through this method; getView reads the message list directly by
     * position.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = getViewMayCache(convertView, R.layout.bless_list_item);
        ImageView iconImgView = (ImageView) view.findViewById(R.id.iconImgView);
        TextView name = (TextView) view.findViewById(R.id.name);
        TextView msgContent = (TextView) view.findViewById(R.id.msgContent);
        TextView time = (TextView) view.findViewById(R.id.time);

        // The views above are looked up again on every bind because no holder is stored on the
        // row.
        final MpGroupMessageDto mpGroupMessageDto = mpGroupMessageList.get(position);

        // 加载头像
        if (!Validators.isEmpty(mpGroupMessageDto.getHeadIcon())) {
            Resources res = context.getResources();
            Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.icon_touxiang_default);
            AnBitmapUtilsFace.displayRound(iconImgView, mpGroupMessageDto.getHeadIcon(), bitmap, bitmap, true);
        } else {
            iconImgView.setImageResource(R.drawable.icon_touxiang_default);
        }

        name.setText(mpGroupMessageDto.getFromUserName());
        msgContent.setText(mpGroupMessageDto.getContent());
        time.setText(DateUtils2.formatRelative(mpGroupMessageDto.getCreationTime()));

        return view;
    }

    /**
     * Returns the recycled view unchanged when there is one, else inflates the layout with no
     * parent, so the row's root layout parameters are not taken from the ListView.
     */
    private View getViewMayCache(View view, int layout) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(layout, null);
        }
        return view;
    }

}
