/*
 * Fills a popup list where each row shows one text label. The kind of element is fixed by a type
 * code given at construction: 1 province, 2 city, 3 county, 4 grade, 5 class, 6 relation enum. The
 * list is held as List<?> and cast in getView according to that code, so a list whose elements do
 * not match the code fails with ClassCastException once an element is read.
 */
package net.quatenex.szxy.android.adapter.sx;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.entity.clazz.Clazz;
import net.quatenex.szxy.android.entity.clazz.ClazzGrade;
import net.quatenex.szxy.android.entity.sx.City;
import net.quatenex.szxy.android.entity.sx.County;
import net.quatenex.szxy.android.entity.sx.Province;
import net.quatenex.szxy.android.enums.RelationSXEnum;

/**
 * 地区信息弹出框适配器
 */
public class RegionPopupListAdapter extends BaseAdapter {
    private final Context context;
    private List<?> list;
    /**
     * Fixed for the adapter's life; notifyDataSetChanged(List) swaps only the list, so any new
     * list must hold the same element kind.
     */
    private final int type;

    /**
     * 1=省 2=市 3=县 4=年级 5=班级 6=我的关系
     */
    public RegionPopupListAdapter(Context context, List<?> list, int type) {
        super();
        this.context = context;
        this.list = list;
        this.type = type;
    }

    @Override
    public int getCount() {
        return list.size();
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
    public View getView(int position, View contentView, ViewGroup parent) {
        // A new row is inflated on every call and the recycled contentView is ignored.
        View view = LayoutInflater.from(context).inflate(R.layout.listview_text_item, null);

        TextView numText = (TextView) view.findViewById(R.id.numText);
        // A type code outside 1 to 6 leaves the row with the layout's default text.
        switch (type) {
            case 1:
                List<Province> provinceList = (List<Province>) list;
                numText.setText(provinceList.get(position).getName());
                break;
            case 2:
                List<City> cityList = (List<City>) list;
                numText.setText(cityList.get(position).getName());
                break;
            case 3:
                List<County> countyList = (List<County>) list;
                numText.setText(countyList.get(position).getName());
                break;
            case 4:
                List<ClazzGrade> gradeList = (List<ClazzGrade>) list;
                // Grades use getGradeName, while the other entity kinds use getName.
                numText.setText(gradeList.get(position).getGradeName());
                break;
            case 5:
                List<Clazz> clazzList = (List<Clazz>) list;
                numText.setText(clazzList.get(position).getName());
                break;
            case 6:
                List<RelationSXEnum> relationList = (List<RelationSXEnum>) list;
                // Relation values are labelled with the enum's toString.
                numText.setText(relationList.get(position).toString());
                break;

            default:
                break;
        }

        return view;
    }

    public void notifyDataSetChanged(List<?> list) {
        this.list = list;
        super.notifyDataSetChanged();
    }
}
