/*
 * Lists score changes, one reused row per ScoreDetail, showing its rule, creation time and signed
 * point change. A divider sits under every row but the last. setScores swaps the list and redraws.
 */
package net.quatenex.szxy.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.entity.score.ScoreDetail;

public class ScoreAdapter extends BaseAdapter {

	private final Context context;
	private List<ScoreDetail> scores = new ArrayList<ScoreDetail>();

	public ScoreAdapter(Context context, List<ScoreDetail> scores) {
		this.context = context;
		this.scores = scores;
	}

	public int getCount() {
		// A null list, whether from the constructor or from setScores, counts as empty.
		return scores == null ? 0 : scores.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View converView = this.obtainView(convertView, R.layout.score_item);

		TextView name = (TextView) converView.findViewById(R.id.name);
		TextView msgContent = (TextView) converView.findViewById(R.id.msgContent);
		ImageView line = (ImageView) converView.findViewById(R.id.line);
		TextView addedScore = (TextView) converView.findViewById(R.id.addedScore);

		ScoreDetail detail = scores.get(position);
		name.setText(detail.getScoreRule());
		msgContent.setText(detail.getCreationTime());
		// Negative numbers already carry their minus sign, and all others get a plus. So 5 shows
		// "+5", 0 shows "+0" and -3 shows "-3".
		if (detail.getAddedScore() < 0) {
			addedScore.setText(detail.getAddedScore() + "");
		} else {
			addedScore.setText("+" + detail.getAddedScore());
		}
		// Both branches are needed because rows are reused. A view last used as the final row
		// would otherwise keep its divider hidden.
		if (position == getCount() - 1) {
			line.setVisibility(View.GONE);
		} else {
			line.setVisibility(View.VISIBLE);
		}
		return converView;
	}

	private View obtainView(View convertView, int itemViewResId) {
		if (convertView != null) {
			return convertView;
		}
		return LayoutInflater.from(context).inflate(itemViewResId, null);
	}

	public void setScores(List<ScoreDetail> scores) {
		this.scores = scores;
		this.notifyDataSetChanged();
	}
}
