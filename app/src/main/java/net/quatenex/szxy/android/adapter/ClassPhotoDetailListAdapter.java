/*
 * Builds a timeline with one row per day, and each row holds a nested ListView that shows that
 * day's photos through DetailContentListAdapter. getView measures every nested child and fixes the
 * nested list to their summed height. It then stretches the timeline background image to the date
 * text height plus that list height plus a gap. The adapter keeps a reference to the outer list,
 * and the overloaded notifyDataSetChanged swaps that list before asking the outer ListView to
 * redraw.
 */
package net.quatenex.szxy.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.entity.ClassPhoto;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.util.DisplayUtils;
import net.quatenex.szxy.android.util.DateUtils2;

/**
 * 圈内相片 --> 二级界面的ListView 适配器
 * 
 */
public class ClassPhotoDetailListAdapter extends BaseAdapter {

	/** 上下文对象 */
	private final Activity context;
	/** 按照天维度的圈内相片list */
	private List<List<ClassPhoto>> classPhotoListByDay;
	/** 已登陆用户对象 */
	private LoginedUser loginedUser;
	
	/**
	 * 适配器构造器
	 * 
	 * @param context 上下文对象
	 * @param classPhotoListByDay 按照天维度的圈内相片list
	 * @param loginedUser 已登陆用户对象
	 */
	public ClassPhotoDetailListAdapter(Activity context, List<List<ClassPhoto>> classPhotoListByDay, LoginedUser loginedUser) {
		this.context = context;
		this.classPhotoListByDay = classPhotoListByDay;
		this.loginedUser = loginedUser;
	}

	@Override
	public int getCount() {
		return classPhotoListByDay.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = LayoutInflater.from(context).inflate(R.layout.elec_photo_detail_list_item, null);

		// 获取指定日期照片列表
		List<ClassPhoto> creatimeByDay = classPhotoListByDay.get(position);
		
		// 标志图片背景
		ImageView timeBaseImage = (ImageView) view.findViewById(R.id.timeBaseImage);
		// 时间
		TextView timePhoto = (TextView) view.findViewById(R.id.timePhoto);
		// 详细内容list
		ListView detialContentList = (ListView) view.findViewById(R.id.detialContentList);
		
		DetailContentListAdapter detailContentListAdapter = new DetailContentListAdapter(context, 
				creatimeByDay, loginedUser);
		
		detialContentList.setAdapter(detailContentListAdapter);
		// The date label comes from the first photo's creation time, so every day list must hold
		// at least one photo or get(0) throws.
		timePhoto.setText(DateUtils2.formatDate(creatimeByDay.get(0).getCreationTime()));
		
		int height = setListViewHeightBasedOnChildren(detialContentList);
		
		// Rows after the first use another timeline background and get top padding from
		// dpToPx(16). Since each row is freshly inflated, row 0 keeps the layout defaults without
		// needing a reset.
		if(position != 0){
			// 时间轴背景图片
			timeBaseImage.setBackgroundResource(R.drawable.bg_dzczc_shijianzhou2);
			// 设置时间文本顶部内边距
			timePhoto.setPadding(0, DisplayUtils.dpToPx(context, 16), 0, 0);
		}
		
		final ViewGroup.LayoutParams layoutParams = timeBaseImage.getLayoutParams();
		
		timePhoto.measure(viewWidth, viewHeight);
		// Example: a date text measured at 40 px, a nested list of 304 px and a dpToPx(12) result
		// of 24 px add up to a 368 px background.
		layoutParams.height = timePhoto.getMeasuredHeight() + height + DisplayUtils.dpToPx(context, 12);
		
		timeBaseImage.setLayoutParams(layoutParams);
		
		return view;
	}
	
	/**
	 * Both specs are UNSPECIFIED with size 0, so measure() lets each view report its natural size.
	 * These instance fields are set at construction, before any getView call uses them.
	 */
	int viewWidth = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
	int viewHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

	/**
	 * 动态设置ListView的高度
	 * 
	 * @return int listview的高度
	 */
	private int setListViewHeightBasedOnChildren(ListView listView) {

		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();

		if (listAdapter == null) {
			return 0;
		}

		int totalHeight = 0;
		int len = listAdapter.getCount();
		for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(viewWidth, viewHeight); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Example: 3 children measured at 100 px each with a 2 px divider give 300 + 2 × 2 = 304
		// px, since dividers sit only between children.
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
		
		return params.height;
	}
	
	/**
	 * 重新加载数据
	 * @param classPhotoListByDay 新的数据
	 */
	public void notifyDataSetChanged(List<List<ClassPhoto>> classPhotoListByDay) {
		this.classPhotoListByDay = classPhotoListByDay;
		super.notifyDataSetChanged();
	}
}
