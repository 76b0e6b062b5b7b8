/*
 * Renders a list of mixed entity kinds as single-line text rows. The type code given to the
 * constructor decides how each item is cast and which text it shows. getView inflates a new row,
 * and the switch then picks the label: the name of a province, city, county or class, a grade
 * name, the text of a relation value, or a service name. The caller must pass items that match the
 * type code, because each branch casts without checking.
 */
package net.quatenex.szxy.android.adapter.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.entity.activateUser.ExHallsOrder;
import net.quatenex.szxy.android.entity.clazz.Clazz;
import net.quatenex.szxy.android.entity.clazz.ClazzGrade;
import net.quatenex.szxy.android.entity.sx.City;
import net.quatenex.szxy.android.entity.sx.County;
import net.quatenex.szxy.android.entity.sx.Province;
import net.quatenex.szxy.android.enums.RelationSXEnum;

public class TypedTextAdapter extends BaseAdapter {
	private List<?> items;
	private final Context context;
	/**
	 * Fixed for the adapter's lifetime. Codes outside one to eight leave the row text as the
	 * layout defines it.
	 */
	private final int type;

	public TypedTextAdapter(final Context context, final List<?> items,
			final int type) {
		this.context = context;
		this.items = items;
		this.type = type;
	}

	@Override
	public int getCount() {
		return items.size();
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
	public View getView(final int position, final View convertView,
			final ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.listview_text_item,
				null);
		TextView numTextView = (TextView) view.findViewById(R.id.numText);

		// For example, type 2 casts each item to City and displays the result of its getName.
		switch (type) {
		//省
		case 1:
			numTextView.setText(((Province) items.get(position)).getName());
			break;
		//市
		case 2:
			numTextView.setText(((City) items.get(position)).getName());
			break;
		case 3:
			numTextView.setText((((County) items.get(position))).getName());
			break;
		case 4:
			numTextView.setText( (((ClazzGrade) items.get(position)).getGradeName()));
			break;
		// 班级
		case 5:
			numTextView.setText(((Clazz) items.get(position)).getName());
			break;
		//亲属关系
		case 6:
			numTextView.setText(((RelationSXEnum) items.get(position)).toString());
			break;
		case 7:
			numTextView.setText(((ExHallsOrder) items.get(position)).getServiceName());
			break;
		case 8:
			numTextView.setText(((Clazz) items.get(position)).getName());
			break;
		default:
			break;
		}

		return view;
	}
}
