/*
 * Shows a list of integers, one per row, each rendered as text in a single-text row that is
 * inflated on every getView call.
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

public class NumberAdapter extends BaseAdapter {

	private final List<Integer> numbers;
	private final Context context;

	public NumberAdapter(final Context context, final List<Integer> numbers) {
		this.context = context;
		this.numbers = numbers;
	}

	@Override
	public int getCount() {
		return numbers.size();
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
		// Prefixing an empty string turns the Integer into its decimal text, so 7 shows as 7.
		// Passing the value alone would pick the setText(int) overload, which reads it as a string
		// resource id.
		numTextView.setText("" + numbers.get(position));

		return view;
	}
}
