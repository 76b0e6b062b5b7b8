/*
 * Lists schools, showing each school's id and name side by side in a row that is inflated again
 * for every getView call. The holder object only groups the two text views while the row is
 * filled. The school at the requested position supplies both values.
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
import net.quatenex.szxy.android.entity.sx.School;

public class SchoolAdapter extends BaseAdapter {

	private List<School> schools;
	private final Context context;

	public SchoolAdapter(final Context context, final List<School> schools) {
		this.context = context;
		this.schools = schools;
	}

	@Override
	public int getCount() {
		return schools.size();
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
		View view = inflater.inflate(R.layout.listview_idname_item,
				null);
		SchoolViewHolder schoolViewHolder = new SchoolViewHolder();
		schoolViewHolder.idText = (TextView) view.findViewById(R.id.idText);
		schoolViewHolder.nameText = (TextView) view.findViewById(R.id.nameText);
		TextView idText = schoolViewHolder.idText;
		TextView nameText = schoolViewHolder.nameText;
		// Positions run from zero to one below the size reported by getCount, so the lookup stays
		// within the list.
		School school = schools.get(position);
		idText.setText(school.getId());
		nameText.setText(school.getName());
		return view;
	}

	/**
	 * Holds the id and name views of one row while getView fills them.
	 */
	private static class SchoolViewHolder {
		TextView idText;
		TextView nameText;
	}
}
