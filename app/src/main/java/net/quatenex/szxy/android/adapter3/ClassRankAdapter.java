/*
 * Binds a list of quiz scores to class ranking rows, one row per entry, each showing a 1-based
 * rank, the name and the total score. Rows are recycled through a view holder kept in the view
 * tag, and row backgrounds alternate by position.
 */
package net.quatenex.szxy.android.adapter3;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.entity.sx.UserQuizScore;

public class ClassRankAdapter extends BaseAdapter {
    private final Context context;
    private final List<UserQuizScore> scores;
    /**
     * Caches the row's child views so a recycled row skips the findViewById lookups; it is
     * attached with setTag when the row is inflated and read back with getTag afterwards.
     */
    private static class ViewHolder{
        TextView numView;
        TextView nameView;
        TextView scoreView;
        View layoutView;
    }

    public ClassRankAdapter(Context context, List<UserQuizScore> scores) {
        this.context = context;
        this.scores = scores;
    }

    @Override
    public int getCount() {
        return scores.size();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if(view == null){
            view = LayoutInflater.from(context).inflate(R.layout.class_rank_item, null);
            holder = new ViewHolder();
            holder.numView = (TextView) view.findViewById(R.id.num);
            holder.nameView = (TextView) view.findViewById(R.id.stuName);
            holder.scoreView = (TextView) view.findViewById(R.id.score);
            holder.layoutView = view.findViewById(R.id.itemLayout);
            view.setTag(holder);
        }else {
            holder = (ViewHolder) view.getTag();
        }
        TextView numView = holder.numView;
        TextView nameView = holder.nameView;
        TextView scoreView = holder.scoreView;
        View layoutView = holder.layoutView;
        // Even positions get the light gray background and odd ones white; both branches set a
        // colour because a recycled row would otherwise keep the colour of its last position.
        if(i%2==0){
            layoutView.setBackgroundResource(R.color.color_light_gray1);
        }else{
            layoutView.setBackgroundResource(R.color.color_white);
        }
        UserQuizScore item = scores.get(i);
        // The rank comes only from position plus one, so the scores list must already be in rank
        // order; position 0 shows "1".
        numView.setText(""+(i+1));
        nameView.setText(item.getName());
        scoreView.setText(""+item.getTotalScore());
        return view;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }
}
