/*
 * Builds the rows of a profile list: a header row showing the logged-in user's avatar, name and
 * class, followed by one row per module. Each module's weight decides which divider shows and what
 * a tap does. Most taps start another activity with a slide transition, one row opens a share
 * sheet, and one row branches on how many classes the user has. List positions are shifted by one
 * so that the module rows follow the header.
 */
package net.quatenex.szxy.android.study.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.ChangeAccountActivity;
import net.quatenex.szxy.android.activity.MeSetActivity;
import net.quatenex.szxy.android.activity.clazz.ClazzQRCodeActivity;
import net.quatenex.szxy.android.activity.clazz.TeaClazzListActivity;
import net.quatenex.szxy.android.activity.mainPage.SearchOrderActivity;
import net.quatenex.szxy.android.activity.profile.ProfileActivity;
import net.quatenex.szxy.android.entity.EtohShowModule;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.helper.ShareHelper;

/**
 * 个人 适配器
 */
public class MeModuleAdapter extends BaseAdapter{
	/**
	 * Module rows in display order; index i appears at list position i + 1.
	 */
	private List<EtohShowModule> modules;	
	private Activity activity;
	/**
	 * Supplies the header text and the class ids and names read when the class row is tapped.
	 */
	private LoginedUser user;
	private int layoutType;
	
	 public MeModuleAdapter(Activity activity,List<EtohShowModule> modules,LoginedUser user,int layoutType) {
		 this.activity = activity;
		 this.modules = modules;
		 this.user = user;
		 this.layoutType = layoutType;
	}
	
	@Override
	public int getCount() {
		// One extra slot is needed for the header row, so five modules give a count of six.
		return modules.size()+1;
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
		// A new view is inflated on every call and convertView is ignored, so each row starts from
		// its layout's defaults with no state from a previous row.
		View commonView = null;
		int iconResId = R.drawable.icon_touxiang_default;
		// Position 0 is always the header; any other position reads modules.get(position - 1), so
		// position 3 shows the module at index 2.
		if(position == 0){
			commonView = LayoutInflater.from(activity).inflate(R.layout.fragment_4_me_head_item, null);
			ImageView headImage = (ImageView) commonView.findViewById(R.id.headImage);
			TextView nameText = (TextView) commonView.findViewById(R.id.nameText);
			TextView classText = (TextView) commonView.findViewById(R.id.classText);			
			headImage.setImageResource(iconResId);
			nameText.setText(user.getName());
			if(user.isTeacher()){
				// An empty class name leaves the line blank, otherwise the name gets a prefix that
				// differs for teachers and students.
				classText.setText(Validators.isEmpty(user.getClassName())?"":"班级："+user.getClassName());
			}else{
				classText.setText(Validators.isEmpty(user.getClassName())?"":"学生班级："+user.getClassName());
			}
		}else{
			commonView = LayoutInflater.from(activity).inflate(R.layout.fragment_4_me_item, null);
			ImageView splitBar = (ImageView) commonView.findViewById(R.id.splitBar);
			ImageView splitLine = (ImageView) commonView.findViewById(R.id.splitLine);
			ImageView itemImage = (ImageView) commonView.findViewById(R.id.itemImage);
			TextView itemName = (TextView) commonView.findViewById(R.id.itemName);
			TextView numText = (TextView) commonView.findViewById(R.id.numText);
			EtohShowModule module = modules.get(position-1);
			itemImage.setImageResource(module.getAppItemImageRes());
			itemName.setText(module.getAppItemText());
			// All three decorations start hidden and each weight case turns on only what it needs;
			// a weight with no case, such as 1, gets no divider and no click listener.
			splitBar.setVisibility(View.GONE);
			splitLine.setVisibility(View.GONE);
			numText.setVisibility(View.GONE);
			
			switch (module.getWeight()) {
			case 2:
				splitBar.setVisibility(View.VISIBLE);
				commonView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Class ids and names are comma-separated strings read at tap time and
						// paired by index, so ids[0] goes with names[0].
						String[]  clazzIds= user.getClassId().split(",") ;
						String[]  clazzNames = user.getClassName().split(",");
						Intent intent  = new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						// A single id such as "101" opens the QR code screen for that class, while
						// "101,102" splits into two entries and opens the class list instead; an
						// empty id string also splits into one element.
						if(clazzIds.length == 1){
							intent.setClass(activity, ClazzQRCodeActivity.class);
							intent.putExtra("class_id", clazzIds[0]);
							intent.putExtra("class_name", clazzNames[0]);
							intent.putExtra("school_id", user.getSchoolId());
						}else{
							intent.setClass(activity, TeaClazzListActivity.class);							
						}
						activity.startActivity(intent);
						// Called right after startActivity so that the slide-in and push-out
						// animations apply to this launch.
						activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
					}
				});
				break;
			case 3:
				if(modules.get(position-1).getWeight() == 1){
					splitBar.setVisibility(View.VISIBLE);
				}
				splitLine.setVisibility(View.VISIBLE);
				commonView.setOnClickListener(new View.OnClickListener() {						
					@Override
					public void onClick(View v) {
						Intent intent  = new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						intent.setClass(activity, ProfileActivity.class);
						activity.startActivity(intent);
						activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
					}
				});
				break;
			case 4:
				splitLine.setVisibility(View.VISIBLE);
				commonView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent  = new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);	
						intent.setClass(activity, SearchOrderActivity.class);
						activity.startActivity(intent);
						activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
					}
				});
				break;
			case 5:
				splitLine.setVisibility(View.VISIBLE);
				commonView.setOnClickListener(new View.OnClickListener() {	
					@Override
					public void onClick(View v) {
						Intent intent  = new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						intent.setClass(activity, ChangeAccountActivity.class);
						activity.startActivity(intent);
						activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
						
					}
				});
				break;
			case 6:
				splitBar.setVisibility(View.VISIBLE);
				commonView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String url="http://share.example/h5/shareH5.html";
						String content = "和教育全面升级啦 ，全新界面，全新体验，快来下载尝鲜吧！";
						String title = "快来下载吧~";
						// Instead of launching an activity, this row opens the share helper with a
						// fixed page, message and title.
						ShareHelper.showShare(activity, null, url, null, content, title);
					}
				});
				break;
			case 7:
				splitLine.setVisibility(View.VISIBLE);
				commonView.setOnClickListener(new View.OnClickListener() {						
					@Override
					public void onClick(View v) {
						Intent intent  = new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						intent.setClass(activity, MeSetActivity.class);
						activity.startActivity(intent);
						activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
					}
				});
				break;
			}		
		}
		return commonView;
	} 
	
	
}
