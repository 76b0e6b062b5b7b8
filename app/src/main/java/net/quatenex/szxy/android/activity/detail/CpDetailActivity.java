/*
 * Shows the detail pages of one message passed in the starting intent. initWidgets reads the
 * message and a type code from the extras, picks one of three background tasks by that code, and
 * each task's success callback hands a list of messages to setViewPager, which builds one
 * swipeable page per message. The title comes from the passed message at once, while the pages
 * appear only after a task succeeds.
 */
package net.quatenex.szxy.android.activity.detail;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.ArrayList;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.BaseActivity;
import net.quatenex.szxy.android.adapter.ListPagerAdapter;
import net.quatenex.szxy.android.asynctask.mms.CpMmsDetailTask;
import net.quatenex.szxy.android.asynctask.mms.CpMmsPaperDetailTask;
import net.quatenex.szxy.android.asynctask.mms.SafeMmsDetailTask;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.sx.SxCPMessage;
import net.quatenex.szxy.android.enums.SmsType;
import net.quatenex.szxy.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.android.util.BitmapUtils;

public class CpDetailActivity extends BaseActivity{
	
	@InjectView(R.id.title)
	private TextView title;
	@InjectView(R.id.viewPager)
	private ViewPager viewPager;
	@InjectView(R.id.returnBtn)
	private Button returnBtn;
	
	/**
	 * Extra keys shared with callers: CPMMS holds the SxCPMessage to show and CPMMSTYPE holds an
	 * int type code.
	 */
	public static String CPMMS = "cpmms";
	public static String CPMMSTYPE = "cp.mms.type";
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.cpmms_detail);
		
		initWidgets();
	}


	private void initWidgets() {

		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// overridePendingTransition is called right after finish so the slide-out
				// animation applies to this exit.
				finish();
				overridePendingTransition(R.anim.pull_in_left,
						R.anim.push_out_right);
			}
		});
		
		// A missing type reads as 0 and goes to the final branch, unless 0 equals one of the two
		// values compared below.
		int cpmmsType = getIntent().getIntExtra(CPMMSTYPE, 0);
		
		Bundle bundle = getIntent().getExtras();
		// The caller must put a SxCPMessage under CPMMS; without it, this line or the next throws.
		SxCPMessage sxCPMessage = (SxCPMessage) bundle.get(CPMMS);
		title.setText(sxCPMessage.getTitle());
		Params params = new Params(getLoginedUser());

		
		// Each branch fetches details for the message id with the logged-in user's params; only a
		// success callback is set here, so no other outcome is handled in this class.
		if(cpmmsType == SmsType.CPMMSPAPER.getValue()){
			CpMmsPaperDetailTask cpMmsPaperDetailTask = new CpMmsPaperDetailTask(
					this, sxCPMessage.getId());
			cpMmsPaperDetailTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback(){
				@SuppressWarnings("unchecked")
				public void successCallback(Result result) {
					ArrayList<SxCPMessage> cpMmsPaperDetailList = (ArrayList<SxCPMessage>)result.getObject();
					setViewPager(cpMmsPaperDetailList);
				}
			});
			cpMmsPaperDetailTask.execute(params);
			
		}else if(cpmmsType == SmsType.SAFETRANSPORT.getValue()){
			SafeMmsDetailTask  safeMmsDetailTask = new SafeMmsDetailTask(
					this, sxCPMessage.getId());
			safeMmsDetailTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback(){
				public void successCallback(Result result) {
					ArrayList<SxCPMessage> safeMmslList = new ArrayList<SxCPMessage>();
					// This task's result is a single message rather than a list, so it is wrapped
					// in a one-element list to reuse setViewPager.
					SxCPMessage safeMms= (SxCPMessage)result.getObject();
					safeMmslList.add(safeMms);
					setViewPager(safeMmslList);
				}
			});
			safeMmsDetailTask.execute(params);
		}else{
			CpMmsDetailTask cpMmsDetailTask = new CpMmsDetailTask(
					this, sxCPMessage.getId());
			cpMmsDetailTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback(){
				@SuppressWarnings("unchecked")
				public void successCallback(Result result) {
					ArrayList<SxCPMessage> cpMmsDetailList = (ArrayList<SxCPMessage>)result.getObject();
					setViewPager(cpMmsDetailList);
				}
			});
			cpMmsDetailTask.execute(params);
		}
		
	}


	/**
	 * Builds one page per message and replaces the pager's adapter; an empty list yields a pager
	 * with no pages.
	 */
	private void setViewPager(ArrayList<SxCPMessage> mmsDetailList) {
		ArrayList<View> viewList = new ArrayList<View>();
		for(SxCPMessage cpMmsDetail : mmsDetailList){
			View cpDetailView = LayoutInflater.from(this).inflate(R.layout.cpmms_detail_extra, null);
			ImageView icon = (ImageView) cpDetailView.findViewById(R.id.icon);
			TextView content = (TextView) cpDetailView.findViewById(R.id.content);

			
			// The picture is shown only for a non-empty URL, with cp_moren passed as the default
			// drawable; otherwise GONE removes the icon from the layout.
			if(!Validators.isEmpty(cpMmsDetail.getPictureUrl())){
				icon.setVisibility(View.VISIBLE);
				BitmapUtils.loadImg4Url(this,icon, cpMmsDetail.getPictureUrl(),R.drawable.cp_moren);
			}else{
				icon.setVisibility(View.GONE);
			}
			content.setText(cpMmsDetail.getRealContent());
			viewList.add(cpDetailView);
		}
		ListPagerAdapter listPagerAdapter = new ListPagerAdapter(this,viewList);
		viewPager.setAdapter(listPagerAdapter);
	}

}
