/*
 * Binds a grid of module tiles from a list of EtohShowModule, giving each tile an icon, a label
 * and a view tag holding its module type. Two pieces of state are set from outside through
 * setters: whether the class-group red dot shows, and the unread contacts count as text. Both are
 * read again on every bind, and the tile's label decides which marker or badge it shows.
 */
package net.quatenex.szxy.android.study.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.entity.EtohShowModule;
import net.quatenex.szxy.android.enums.ModuleType;

import org.apache.commons.lang.StringUtils;

/**
 * Grid of app modules. Tiles can show a red dot, a NEW marker or an unread count.
 */
public class EtohAppAdapter extends BaseAdapter {

    private final Activity activity;

    private List<EtohShowModule> modules;

    private boolean showClassGroup;// 是否展示班级群聊|群组

    private String unreadCount;// 通讯录未读数量

    public EtohAppAdapter(Activity activity, List<EtohShowModule> modules, boolean showClassGroup) {
        super();
        this.activity = activity;
        this.modules = modules;
        this.showClassGroup = showClassGroup;
    }

    @Override
    public int getCount() {
        return modules.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views are recycled, so every branch below sets both markers and the count badge
        // explicitly.
        View view = obtainView(convertView, R.layout.gridview_etohapp_item);
        // The tag is replaced on every bind, so a recycled tile never carries the module type of
        // the position it showed before.
        view.setTag(modules.get(position).getAppItemModuleType());
        TextView appName = (TextView) view.findViewById(R.id.appName);
        ImageView appLogo = (ImageView) view.findViewById(R.id.appLogo);
        ImageView redPoint = (ImageView) view.findViewById(R.id.redPoint);//红点
        ImageView newPoint = (ImageView) view.findViewById(R.id.newPoint);//NEW
        TextView unAudit = (TextView) view.findViewById(R.id.unAudit);//通讯录未读条数
        appLogo.setImageResource(modules.get(position).getAppItemImageRes());
        appName.setText(modules.get(position).getAppItemText());

        String name = modules.get(position).getAppItemText();
        // The class-group red dot takes priority. The NEW marker appears only for the two module
        // names checked next.
        if (showClassGroup && "班级群聊".equals(name)) {//班级群是否展示红点
            redPoint.setVisibility(View.VISIBLE);
            newPoint.setVisibility(View.GONE);
        } else if (ModuleType.PAIZHAO_SOUTI.toString().equals(name) || ModuleType.INTEGRAL_MALL.toString().equals(name)) {
            newPoint.setVisibility(View.VISIBLE);
            redPoint.setVisibility(View.GONE);
        } else {
            redPoint.setVisibility(View.GONE);
            newPoint.setVisibility(View.GONE);
        }

        // 通讯录显示未读条数
        if (!StringUtils.isEmpty(unreadCount) && StringUtils.isNumeric(unreadCount)) {
            int unread = Integer.parseInt(unreadCount);
            // Only the 通讯录 tile shows the badge. Any other tile hides it, even with a count of
            // "7".
            if (unread > 0 && "通讯录".equals(name)) {
                unAudit.setVisibility(View.VISIBLE);
                unAudit.setText(unreadCount);
            } else {
                unAudit.setVisibility(View.GONE);
            }
        } else {
            unAudit.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Reuses the recycled tile if one is given. Otherwise it inflates a new tile without attaching
     * it to a parent.
     */
    private View obtainView(View convertView, int resource) {
        View resultView = null;
        if (convertView != null) {
            resultView = convertView;
        } else {
            resultView = LayoutInflater.from(activity).inflate(resource, null);
        }
        return resultView;
    }

    // 是否显示群聊
    public void setShowClassGroup(boolean flag) {
        super.notifyDataSetChanged();
        this.showClassGroup = flag;
    }

    /**
     * The count arrives as text and is validated when rows are bound.
     */
    public void setUnreadCount(String count) {
        super.notifyDataSetChanged();
        this.unreadCount = count;
    }

    /**
     * Every position yields null here and id 0 below. The module type is exposed only through the
     * view tag set in getView.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

}
