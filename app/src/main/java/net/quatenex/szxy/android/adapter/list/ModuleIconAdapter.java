/*
 * Feeds a list view with one row per module, pairing the module's image on the left with its text
 * on the right. Each getView call inflates a new row and fills it from the module at that
 * position. The module list is set only in the constructor.
 */
package net.quatenex.szxy.android.adapter.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.entity.EtohShowModule;

public class ModuleIconAdapter extends BaseAdapter {

	private List<EtohShowModule> modules;
	private final Context context;

	public ModuleIconAdapter(final Context context,
                             final List<EtohShowModule> modules) {
		this.context = context;
		this.modules = modules;
	}

	@Override
	public int getCount() {
		return this.modules.size();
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
		View view = inflater.inflate(R.layout.listview_img_text_item,
				null);
		ImageView leftImage = (ImageView) view.findViewById(R.id.leftImg);
		TextView rightText = (TextView) view.findViewById(R.id.rightText);

		EtohShowModule module = modules.get(position);
		// The module supplies a drawable resource id, so the image is set from a resource.
		leftImage.setImageResource(module.getAppItemImageRes());
		rightText.setText(module.getAppItemText());

		return view;
	}
}
