/*
 * Shows a class ranking, one row per UserQuizScore, with the rank, name and total score in the
 * list's own order. Recycled row views keep their looked-up child views in a tag-held ViewHolder,
 * and rows alternate between two background colors.
 */
package net.quatenex.szxy.android.adapter.flowQuestion;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.entity.sx.UserQuizScore;

public class ClassRankListViewAdapter extends BaseAdapter
{
	private final Context context;

	private final List<UserQuizScore> rankClazzList;


	public ClassRankListViewAdapter(Context context, List<UserQuizScore> rankClazzList)
	{
		this.context = context;
		this.rankClazzList = rankClazzList;
	}

	@Override
	public int getCount() 
	{
		return this.rankClazzList.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{

		ViewHolder holder = null;
		// Child views are looked up only when a row view is first inflated. A recycled view gets
		// them back from its tag, so findViewById is not repeated.
		if (convertView == null) 
		{
			convertView = LayoutInflater.from(context).inflate(
					R.layout.class_rank_item, null);
			holder = new ViewHolder();
			holder.t1 = (TextView) convertView.findViewById(R.id.num);
			holder.t2 = (TextView) convertView.findViewById(R.id.stuName);
			holder.t3 = (TextView) convertView.findViewById(R.id.score);
			holder.t4 = convertView.findViewById(R.id.itemLayout);

			convertView.setTag(holder);
		} 
		else 
		{
			holder = (ViewHolder) convertView.getTag();
		}
		TextView id = holder.t1;
		TextView name = holder.t2;
		TextView score = holder.t3;
		View itemLayout = holder.t4;

		// Even positions are gray and odd ones are white. Both branches set a color because a
		// recycled view may still carry the other one.
		if (position % 2 == 0) 
		{
			itemLayout.setBackgroundResource(R.color.color_light_gray1);
		}
		else
		{
			itemLayout.setBackgroundResource(R.color.color_white);
		}

		UserQuizScore rankUser = rankClazzList.get(position);

		// The rank is the 1-based position, taken from list order rather than from the score. For
		// example, position 0 shows "1".
		id.setText(""+(position+1));
		name.setText(rankUser.getName());
		// Joining with an empty string selects the CharSequence overload of setText. Passing an
		// int directly would be read as a string resource id.
		score.setText(""+rankUser.getTotalScore());
		return convertView;
	}

      /**
       * Caches the row's three text views and the layout that takes the alternating background.
       */
      private static class ViewHolder
      {
          TextView t1;
          TextView t2;
          TextView t3;
          View t4;
      }

}
