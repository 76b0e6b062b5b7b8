/*
 * Shows one class's shared photo and video feed, grouped by day under four filter tabs (all,
 * teachers, classmates' parents, me), and lets the user post new items from the album, the camera
 * or a video recorder. Records are read from the local ClassPhotoModel store into
 * allClassPhotoList, and sortListClassPhoto splits that list into classPhotoListByDay, the same
 * list instance the adapter was built with. Every change therefore ends with a regroup or a direct
 * edit, then notifyDataSetChanged. GetClassPhotoTask refreshes from the server on pull-down,
 * fetches older records when the list end is reached, and counts today's records for the tab
 * badges. A new post goes through onActivityResult, which uploads the files with uploadFile, then
 * sendClassPhtoMessage stores the record locally, shows it at once and sends it asynchronously.
 */
package net.quatenex.szxy.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.Video.Thumbnails;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obnetec.bigappleui.album.AlbumUtils;
import com.obnetec.bigappleui.album.core.AlbumConfig;
import com.obnetec.bigappleui.album.entity.ImageItem;
import com.obnetec.bigappleui.pull2refresh.PullToRefreshListView;
import com.obnetec.bigappleui.pull2refresh.PullToRefreshListView.OnRefreshListener;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskResultNullCallback;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.http.client.RequestCallBack;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.base.wpcf.util.UUIDUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.adapter.ClassPhotoDetailListAdapter;
import net.quatenex.szxy.android.asynctask.AddClassPhotoTask;
import net.quatenex.szxy.android.asynctask.GetClassPhotoTask;
import net.quatenex.szxy.android.common.Constants;
import net.quatenex.szxy.android.dialog.SelectPhotoDialog;
import net.quatenex.szxy.android.entity.ClassPhoto;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.enums.ClassPhotoEnum;
import net.quatenex.szxy.android.enums.EventTypeEnum;
import net.quatenex.szxy.android.enums.UserType;
import net.quatenex.szxy.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.android.model.ClassPhotoModel;
import net.quatenex.szxy.android.util.DateUtils2;
import net.quatenex.szxy.android.util.FileUtils;
import net.quatenex.szxy.android.util.HttpUtils;
import net.quatenex.szxy.android.util.CameraUtils;
import net.quatenex.szxy.android.util.ImageUtils;
import net.quatenex.szxy.android.util.LogUtils;
import com.selmelia.andframe.bigapple.utils.ToastUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * 班级圈
 * 
 */
public class ClassPhotoActivity extends BaseActivity {
	/**
	 * Intent extra keys; onCreate reads the class id, the class name and the class teacher id
	 * through them.
	 */
	public static final String PARAM_ACCOUNTID = "accountId";
	public static final String PARAM_CLASSID = "classId";
	public static final String PARAM_CLASS_NAME = "className";
	public static final String PARAM_CLASS_TEACHERID = "classTeacherId";

	/**
	 * Request codes passed to the album picker, the camera helper and the recorder activity, and
	 * matched again in onActivityResult to choose how the returned media becomes a post.
	 */
	private static final int REQUEST_LOAD_IMAGE = 1;
	private static final int REQUEST_LOAD_IMAGE_CAMERA = 2;
	private static final int REQUEST_VIDEO_CAPTURE = 3;
	
	/**
	 * Count views of the four tabs, in tab order; setTabNum writes indexes 0 to 3, and
	 * initIdentityTabs clears this list before adding exactly four.
	 */
	private final ArrayList<TextView> textViews = new ArrayList<TextView>();
	/**
	 * Tab containers in tab order; setSelector moves the highlight background among indexes 0 to
	 * 3.
	 */
	private final ArrayList<LinearLayout> linearLayout = new ArrayList<LinearLayout>();
	
	@InjectView(R.id.content)
	private EditText content;
	@InjectView(R.id.elecGrowDetailList)
	private PullToRefreshListView elecGrowDetailListView;
	@InjectView(R.id.returnBtn)
	private Button returnBtn;
	@InjectView(R.id.rightBtn)
	private Button rightBtn;
	@InjectView(R.id.title)
	private TextView title;

	@InjectView(R.id.identityLayout)
	private LinearLayout identityLayout;
	/**
	 * Current owner-type filter passed to every local and network query; it stays -1 until a tab
	 * is tapped, and setSelector maps tab 3 ("me") to UserType.STUDENT, which
	 * getLocalClassPhotoList treats as "records by the current user".
	 */
	private int ownerType = -1;
	
	/**
	 * Holds the Uri from CameraUtils.takePhoto until the camera result arrives; onActivityResult
	 * reads the picture from it and then deletes its file.
	 */
	private Result<Uri> result;
	private boolean isKeyboardShowing = false;

	private ClassPhotoDetailListAdapter elePhotoGridviewAdapter;

	/**
	 * Most recent page returned by the network task, before it is merged into allClassPhotoList.
	 */
	private List<ClassPhoto> classPhotoList = new ArrayList<ClassPhoto>();
	/**
	 * Today's records, used for the tab counts; filled by updateNumByToday and prepended to by
	 * sendClassPhtoMessage.
	 */
	private List<ClassPhoto> todayClassPhotoList = new ArrayList<ClassPhoto>();
	/**
	 * Master list for the current filter, loaded from the local store or built from server pages;
	 * this instance is also handed to each GetClassPhotoTask.
	 */
	private List<ClassPhoto> allClassPhotoList = new ArrayList<ClassPhoto>();
	/**
	 * Day groups shown by the adapter; it is cleared and refilled in place, never reassigned,
	 * because the adapter holds this exact list.
	 */
	private List<List<ClassPhoto>> classPhotoListByDay = new ArrayList<List<ClassPhoto>>();

	private String classId = null;
	private String className = "";
	private String classTeacherId = null;
	/**
	 * Static, so shared by every instance of this activity, and onCreate resets it to true. A
	 * page-up request that returns no records sets it to false, which stops the scroll listener
	 * from asking for more until a pull-down refresh sets it back.
	 */
	private static boolean isLoadMore = true;

	private TextView pull2refresh_footer_textview;
	private ProgressBar pull2refresh_footer_progress;
	private View pull2refresh_footer;

	/**
	 * Restores the logged-in user before anything calls getCurrentUser, since the adapter is built
	 * with that user. The adapter is attached before initIdentityTabs, because that call loads
	 * local data and notifies the adapter.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isLoadMore = true;
		if (null != savedInstanceState) {
			currentUser = (LoginedUser)savedInstanceState.getSerializable("loginedUser");
		}
		setContentView(R.layout.elec_grow_photo_detail);

		classId = getIntent().getStringExtra(PARAM_CLASSID);
		className = getIntent().getStringExtra(PARAM_CLASS_NAME);
		classTeacherId = getIntent().getStringExtra(PARAM_CLASS_TEACHERID);

		elePhotoGridviewAdapter = new ClassPhotoDetailListAdapter(this, classPhotoListByDay, getCurrentUser());

		// 启动优先加载本地数据
		elecGrowDetailListView.setAdapter(elePhotoGridviewAdapter);
		
		initIdentityTabs();
		initWidgits();
	}
	
	/**
	 * Builds four equal-width tabs (zero width, weight 1.0 each) with the first one highlighted,
	 * and records their containers and count views. It then loads the local feed for the current
	 * filter and starts the request that counts today's records over all owner types.
	 */
	private void initIdentityTabs() {
		identityLayout.removeAllViews();
		textViews.clear();
		String[] arr = {"全部", "老师", "同学家长", "我"};
		for (int i = 0; i < 4; i++) {
			LinearLayout tabLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.bjxc_tab_item, null);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,1.0f);
			tabLayout.setLayoutParams(lp);
			if (i == 0) {
				tabLayout.setBackgroundResource(R.drawable.bg_bjxc_labtable);
			} else {
				tabLayout.setBackgroundResource(R.color.color_transparent);
			}
			TextView indentityTextView = (TextView) tabLayout.findViewById(R.id.indentityTextView);
			TextView numTextView = (TextView) tabLayout.findViewById(R.id.numTextView);
			indentityTextView.setText(arr[i]);
			
			final int id = i;
			tabLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setSelector(id);
				}
			});
			linearLayout.add(tabLayout);
			identityLayout.addView(tabLayout);
			textViews.add(numTextView);
		}
		
		getLocalClassPhotoList(ownerType);
		updateNumByToday(EventTypeEnum.PAGE_STATIC.getValue(), this, UserType.UNKNOWN.getValue());
	}
	
	/**
	 * Highlights the tapped tab and reloads the local feed for its owner type. Example: index 1
	 * sets ownerType to UserType.TEACHER's value and queries this class's records owned by
	 * teachers; an index outside 0 to 3 leaves ownerType unchanged but still reloads.
	 */
	public void setSelector(int id) {
		for (int i = 0; i < 4; i++) {
			if (id == i) {
				linearLayout.get(i).setBackgroundResource(R.drawable.bg_bjxc_labtable);
			} else {
				linearLayout.get(i).setBackgroundResource(R.color.color_transparent);
			}
		}
		switch (id) {
		case 0:
			ownerType = UserType.UNKNOWN.getValue();
			break;
		case 1:
			ownerType = UserType.TEACHER.getValue();
			break;
		case 2:
			ownerType = UserType.PARENT.getValue();
			break;
		case 3:
			ownerType = UserType.STUDENT.getValue();
			break;
		default:
			break;
		}
		
		getLocalClassPhotoList(ownerType);
	} 
	
	/**
	 * Counts today's records for the badges: the total, teacher-owned, parent-owned, and those
	 * whose trimmed userId equals the current user's. Example: five records today, two by
	 * teachers, two by parents, one of them the user's, gives "5", "2", "2", "1". Records of other
	 * owner types add only to the total, and to "me" when they are the user's.
	 */
	private void setTabNum(){
		int teaClassPhotoNum = 0;
		int parentClassPhotoNum = 0;
		int myClassPhotoNum = 0;
		int [] numArr = new int[4];
		for (ClassPhoto classPhoto : todayClassPhotoList) {
			if (classPhoto.getOwnerType() == UserType.TEACHER.getValue()) {
				teaClassPhotoNum ++;
			} else if(classPhoto.getOwnerType() == UserType.PARENT.getValue()){
				parentClassPhotoNum ++;
			}
			
			if (classPhoto.getUserId().trim().equals(getCurrentUser().getUserId())) {
				myClassPhotoNum ++;
			}
		}
		numArr[0] = todayClassPhotoList.size();
		numArr[1] = teaClassPhotoNum;
		numArr[2] = parentClassPhotoNum;
		numArr[3] = myClassPhotoNum;
		for (int i = 0; i < 4; i++) {
			textViews.get(i).setText(numArr[i] + "");
		}
	}

	/**
	 * Sets up the title, the back button, the footer used as a loading indicator, the post-type
	 * dialog with its three launchers, and the refresh and scroll listeners. It runs after
	 * initIdentityTabs, so the footer exists only from here on; the first local load can only
	 * start a pull-down request, and the callbacks of that request do not touch the footer.
	 */
	private void initWidgits() {
		returnBtn.setVisibility(View.VISIBLE);
		// 设置标题
		title.setText(className);
		pull2refresh_footer = LayoutInflater.from(this).inflate(R.layout.pull2refresh_footer, null);

		pull2refresh_footer_textview = (TextView) pull2refresh_footer.findViewById(R.id.pull2refresh_footer_textview);
		pull2refresh_footer_progress = (ProgressBar) pull2refresh_footer.findViewById(R.id.pull2refresh_footer_progressbar);

		elecGrowDetailListView.addFooterView(pull2refresh_footer);

		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClassPhotoActivity.this.finish();
				ClassPhotoActivity.this.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
			}
		});

		// One dialog instance is reused; each launcher dismisses it after starting the next
		// screen.
		final SelectPhotoDialog selectPhotoDialog = new SelectPhotoDialog(this, true);
		selectPhotoDialog.setChooseAlbumBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Allows up to nine images; the selection is read back through AlbumConfig in the
				// REQUEST_LOAD_IMAGE branch of onActivityResult.
				AlbumUtils.gotoAlbumForMulti(ClassPhotoActivity.this, 9, REQUEST_LOAD_IMAGE);
				selectPhotoDialog.dismiss();
			}
		});

		selectPhotoDialog.setTakePhotoBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The returned Result keeps the target Uri, so the camera branch of
				// onActivityResult can read the picture and then delete it.
				result = CameraUtils.takePhoto(ClassPhotoActivity.this, REQUEST_LOAD_IMAGE_CAMERA);
				selectPhotoDialog.dismiss();
			}
		});
		
		//拍摄视频按钮
		selectPhotoDialog.setTakeVideoBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// RecorderVideoActivity is expected to return the "filePath" and "videoId" extras
				// read in the REQUEST_VIDEO_CAPTURE branch.
				Intent intent = new Intent();
		        intent.setClass(ClassPhotoActivity.this, RecorderVideoActivity.class);
		        startActivityForResult(intent, REQUEST_VIDEO_CAPTURE);
		        selectPhotoDialog.dismiss();
			}
		});

		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setBackgroundResource(R.drawable.btn_camera);
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectPhotoDialog.show();
			}
		});

		// 下拉刷新
		elecGrowDetailListView.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Pull-down asks for the newest page with the current filter; on success it
				// replaces the whole list and the local cache for that filter.
				updateClassPhotoList(EventTypeEnum.PAGE_DOWN.getValue(), ClassPhotoActivity.this, ownerType);
			}
		});

		// 加载更多历史记录
		elecGrowDetailListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Forwarding keeps the pull-to-refresh view's own scroll tracking working
				// alongside this listener.
				elecGrowDetailListView.onScrollStateChanged(view, scrollState);
				if (isLoadMore) {
					boolean scrollEnd = false;
					switch (scrollState) {
					case OnScrollListener.SCROLL_STATE_IDLE:
						// Older records load only when scrolling stops, the footer is the last
						// visible row, and the view's visible item count differs from its total
						// count, so a short list never starts paging. Example: 12 rows with the
						// footer at the last position and fewer rows visible starts a page-up
						// request.
						if (view.getLastVisiblePosition() == view.getCount() - 1 && elecGrowDetailListView.getVisibleItemCount() != view.getCount()) {
							// 下拉到空闲是，且最后一个itemView刚好是footerView时被触发
							scrollEnd = true;
							if (pull2refresh_footer.getVisibility() != View.VISIBLE) {
								pull2refresh_footer.setVisibility(View.VISIBLE);
							}
						}
						break;
					case OnScrollListener.SCROLL_STATE_FLING:
						break;
					case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
						// 正在滚动
						break;
					default:
						break;
					}

					if (scrollEnd) {
						pull2refresh_footer_textview.setText("努力加载中");
						pull2refresh_footer_progress.setVisibility(View.VISIBLE);
						updateClassPhotoList(EventTypeEnum.PAGE_UP.getValue(), ClassPhotoActivity.this, ownerType);
					}
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				elecGrowDetailListView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				// When every row is visible there is nothing to page, so the footer is hidden.
				if (visibleItemCount == totalItemCount) {
					pull2refresh_footer.setVisibility(View.INVISIBLE);
				}

			}
		});

	}

	/**
	 * 获取本地的班级圈信息，本地没有时从网络加载
	 * 
	 * @param ownerType
	 */
	private void getLocalClassPhotoList(int ownerType) {
		
		// Picks the local query by filter: all records of the class, the current user's records
		// for the "me" tab, or the class's records with the given owner type. An empty result
		// starts a network pull-down instead and leaves the current day groups on screen until it
		// returns. A non-empty result is regrouped by day before the adapter is notified.
		if (ownerType == UserType.UNKNOWN.getValue()) {
			allClassPhotoList = ClassPhotoModel.instance(this).getClassPhotoByClassId(classId);
		} else if (ownerType == UserType.STUDENT.getValue()){
			allClassPhotoList = ClassPhotoModel.instance(this).getClassPhotoByUserId(getCurrentUser().getUserId(), classId);
		} else {
			allClassPhotoList = ClassPhotoModel.instance(this).getClassPhotoByClassIdAndOwnerType(classId,ownerType);
		}
		
		if (allClassPhotoList.size() == 0) {
			updateClassPhotoList(EventTypeEnum.PAGE_DOWN.getValue(), this, ownerType);
		} else {
			// 排序
			sortListClassPhoto(allClassPhotoList);
		}
		elePhotoGridviewAdapter.notifyDataSetChanged(classPhotoListByDay);
	}
	
	/**
	 * Asks the server for this class's records with the current date formatted as the fourth
	 * parameter, and the second constructor argument set to false where updateClassPhotoList
	 * passes true. On success the result replaces todayClassPhotoList and the badges are
	 * recomputed. No null or failure callback is set here, so in those cases the badges keep their
	 * previous text.
	 */
	private void updateNumByToday(final int eventType, final Context context, int ownerType) {
		
		GetClassPhotoTask getClassPhotoTask = new GetClassPhotoTask(this, false, getCurrentUser(), allClassPhotoList, eventType);
        getClassPhotoTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(net.quatenex.szxy.android.entity.Result result) {
            	todayClassPhotoList = (List<ClassPhoto>) result.getObject();
            	setTabNum();
            }
        });
        //设置查询的班级
        getClassPhotoTask.execute(new Params(classId),new Params(ownerType),new Params(getCurrentUser()),new Params(DateUtils2.formatDate(new Date())));
	}

	/**
	 * 更新班级圈数据
	 * 
	 * @param eventType
	 * @param context
	 */
	private void updateClassPhotoList(final int eventType, final Context context, final int ownerType) {

		// Fetches a page from the server for the given filter; eventType chooses between replacing
		// everything (pull-down) and appending older records (page-up). ownerType is captured at
		// call time, so a response is applied under the filter that was active when the request
		// started.
		GetClassPhotoTask getClassPhotoTask = new GetClassPhotoTask(this, true, getCurrentUser(), allClassPhotoList, eventType);
        getClassPhotoTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(net.quatenex.szxy.android.entity.Result result) {
            	// result.getObject() is cast to a list of records; the branches below rely on it
            	// being a list, possibly empty.
            	classPhotoList = (List<ClassPhoto>) result.getObject();
                //下拉刷新
                if(eventType == EventTypeEnum.PAGE_DOWN.getValue()) {
                	// Cleared and refilled rather than reassigned, so every holder of this
                	// instance sees the new data. The local rows for this class, filter and user
                	// are then deleted and replaced with the fresh page.
                	allClassPhotoList.clear();
                	allClassPhotoList.addAll(classPhotoList);
                	//删除原表内容
                	ClassPhotoModel.instance(context).deleterClassPhotoByOwnerType(classId,ownerType, getCurrentUser().getUserId());
                	//将网络加载的数据加入本地数据库
                	ClassPhotoModel.instance(context).addBatchClassPhoto(allClassPhotoList,getCurrentUser());
                	
                    // Stops the refresh animation with an update-time label and re-enables paging,
                    // since after a fresh first page older records may exist again.
                    elecGrowDetailListView.onRefreshComplete("最新更新" + DateUtils2.formatSecond(new Date()));
                    isLoadMore = true;
                	 //上拉加载历史记录
                } else if(eventType == EventTypeEnum.PAGE_UP.getValue()){
                	// An empty older page means the end of history: the footer reports that there
                	// are no more records, and paging stops until the next pull-down.
                	if (classPhotoList.size() == 0) {
                		pull2refresh_footer_textview.setText("没有更多记录啦");
                		isLoadMore = false;
                	} else {
                		// A non-empty older page is appended and cached locally, so it also
                		// appears on the next offline load.
                		allClassPhotoList.addAll(classPhotoList);
						//将网络加载的旧数据加入本地数据库
						ClassPhotoModel.instance(context).addBatchClassPhoto(classPhotoList,getCurrentUser());
						pull2refresh_footer_textview.setText("下滑加载更多");
                	}
                	// The footer spinner is hidden after both page-up outcomes.
                	pull2refresh_footer_progress.setVisibility(View.GONE);
                }
                
                // 重新排序
				sortListClassPhoto(allClassPhotoList);
				// Both paths regroup the whole master list before notifying, so the day groups
				// always reflect allClassPhotoList.
				elePhotoGridviewAdapter.notifyDataSetChanged(classPhotoListByDay);
            }
        });
        // A null result is reported as a connection problem, and the refresh indicator or the
        // footer spinner is reset so the user can try again.
        getClassPhotoTask.setAsyncTaskResultNullCallback(new AsyncTaskResultNullCallback() {
            @Override
            public void resultNullCallback() {
            	if (eventType == EventTypeEnum.PAGE_DOWN.getValue()) {
    				ToastUtils.displayTextShort(ClassPhotoActivity.this, "网络异常，请先连接Wifi或蜂窝网络");
    				elecGrowDetailListView.onRefreshComplete();
    			} else if (eventType == EventTypeEnum.PAGE_UP.getValue()) {
    				ToastUtils.displayTextShort(ClassPhotoActivity.this, "网络异常，请先连接Wifi或蜂窝网络");
    				pull2refresh_footer_progress.setVisibility(View.GONE);
    				pull2refresh_footer_textview.setText("下滑加载更多");
    			}
            }
        });
        // Failure resets the same indicators and shows the server's message; on pull-down it also
        // reattaches the adapter if the list has none.
        getClassPhotoTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

            @Override
            public void failCallback(net.quatenex.szxy.android.entity.Result result) {
            	 if (eventType == EventTypeEnum.PAGE_DOWN.getValue()) {
                     if (elecGrowDetailListView.getAdapter() == null) {
                         elecGrowDetailListView.setAdapter(elePhotoGridviewAdapter);
                     }
                     elecGrowDetailListView.onRefreshComplete();
                 } else if (eventType == EventTypeEnum.PAGE_UP.getValue()) {
                     pull2refresh_footer_progress.setVisibility(View.GONE);
                     pull2refresh_footer_textview.setText("下滑加载更多");
                 }
            	ToastUtils.displayTextShort(context, result.getMessage());
            }
        });
        // Unlike updateNumByToday, only the class, the owner type and the user are passed, with no
        // date.
        getClassPhotoTask.execute(new Params(classId),new Params(ownerType),new Params(getCurrentUser()));
	}

	/**
	 * 显示发送的班级圈信息，并异步发到服务器
	 * 
	 * @param classPhoto
	 */
	private void sendClassPhtoMessage(final ClassPhoto classPhoto) {
		// Jumps to the top because a new post always lands at the head of the list.
		elecGrowDetailListView.setSelection(0);

		// Hides the keyboard first. The record is stored locally before it is shown or sent, so it
		// survives a reload even if sending fails.
		showSoftInput(false);
		// 先添加到本地，再异步发到服务器
		ClassPhotoModel.instance(this).addClassPhoto(classPhoto);
		
		// 生成按天显示的列表
		if (classPhotoListByDay.size() == 0) {
			// With no day groups yet, the master list itself becomes the first group, so later
			// inserts into group 0 also change allClassPhotoList.
			allClassPhotoList.add(classPhoto);
			classPhotoListByDay.add(allClassPhotoList);
		} else {
			// The first record of the first group gives the newest day. A post with the same date
			// goes to the top of that group; otherwise a new one-item group is put in front.
			// Example: the newest group is dated yesterday and the post is made today, so the post
			// becomes a new group 0 on its own.
			ClassPhoto cp = classPhotoListByDay.get(0).get(0);
			if (DateUtils2.formatDate(classPhoto.getCreationTime()).equals(DateUtils2.formatDate(cp.getCreationTime()))) {
				classPhotoListByDay.get(0).add(0, classPhoto);
			} else {
				List<ClassPhoto> elecGrowTempList = new ArrayList<ClassPhoto>();
				elecGrowTempList.add(classPhoto);
				classPhotoListByDay.add(0, elecGrowTempList);
			}
		}
		
		elePhotoGridviewAdapter.notifyDataSetChanged(classPhotoListByDay);
		
		// 更新今日数量
		todayClassPhotoList.add(0, classPhoto);
		// The post is counted as today's without a check, so the badges update immediately.
		setTabNum();
		
		Params param = new Params(classPhoto);
		// The record is already stored and shown; both callbacks are empty, so the local entry
		// stays as it is whatever the server answers.
		AddClassPhotoTask addElecGrowTask = new AddClassPhotoTask(this, getCurrentUser());

        addElecGrowTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(net.quatenex.szxy.android.entity.Result result) {
            }
        });
        
        addElecGrowTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

            @Override
            public void failCallback(net.quatenex.szxy.android.entity.Result result) {
            }
        });

        addElecGrowTask.execute(param);
		
	}

	/**
	 * 对获取的list进行整理，并将其按照一定的方式进行显示
	 * 
	 * @param classPhotoList
	 *            班级圈数据事件列表
	 */
	public void sortListClassPhoto(List<ClassPhoto> classPhotoList) {
		// Rebuilds classPhotoListByDay from the given list in three passes: the date string of
		// every record, then the distinct dates in order, then one group per date holding the
		// matching records in input order. An empty list leaves no groups.
		String timeByDay;
		List<String> creationTimeByday = new ArrayList<String>();
		classPhotoListByDay.clear();
		if (!classPhotoList.isEmpty()) {
			// 取出每条记录的创建日期
			List<String> timeList = new ArrayList<String>();
			Iterator<ClassPhoto> iterator = classPhotoList.iterator();
			while (iterator.hasNext()) {
				ClassPhoto classPhoto = iterator.next();
				Date creationTime = classPhoto.getCreationTime();
				timeByDay = DateUtils2.formatDate(creationTime);
				timeList.add(timeByDay);
			}

			// 按顺序收集不重复的日期
			String timeTem = timeList.get(0);
			// Keeps one entry per run of equal adjacent dates, so each day appears once only when
			// the list is ordered by creation time. Example: for dates A, A, B, step 0 compares A
			// with A and adds nothing; step 1 sees B, adds it, and stops because index 2 is the
			// last, leaving A, B. A single record breaks out at once with just its own date.
			creationTimeByday.add(timeTem);
			for (int i = 0; i < timeList.size(); i++) {
				if (timeList.size() == 1) {
					break;
				}
				if (timeTem.equals(timeList.get(i + 1))) {
				} else {
					timeTem = timeList.get(i + 1);
					creationTimeByday.add(timeTem);
				}
				if (i + 1 == timeList.size() - 1) {
					break;
				}
			}

			// 按日期分组存储
			for (int j = 0; j < creationTimeByday.size(); j++) {
				// Each group scans the whole list, so the work grows with the number of days times
				// the number of records.
				List<ClassPhoto> classPhotoListByHour = new ArrayList<ClassPhoto>();
				classPhotoListByHour.clear();
				iterator = classPhotoList.iterator();
				while (iterator.hasNext()) {
					ClassPhoto classPhoto = iterator.next();
					Date creationTime = classPhoto.getCreationTime();
					timeByDay = DateUtils2.formatDate(creationTime);
					if (timeByDay.equals(creationTimeByday.get(j))) {
						classPhotoListByHour.add(classPhoto);
					}
				}
				classPhotoListByDay.add(classPhotoListByHour);
			}
		}
	}

	/**
	 * 显示或收起软键盘
	 * 
	 * @param isShow
	 */
	public void showSoftInput(boolean isShow) {
		isKeyboardShowing = isShow;

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// Flag 1 is InputMethodManager.SHOW_IMPLICIT and flag 2 is HIDE_NOT_ALWAYS.
		if (isShow) {
			imm.showSoftInput(content, 1);
		} else {
			// 收起软键盘
			imm.hideSoftInputFromWindow(getWindow().getDecorView().getApplicationWindowToken(), 2);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Turns a returned picture, album selection or recorded video into a ClassPhoto post. Each
	 * branch starts the file uploads without waiting for their outcome, then builds the record and
	 * passes it to sendClassPhtoMessage. The author label, class and owner type follow the same
	 * rule in all three branches.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_LOAD_IMAGE_CAMERA) {
			if (resultCode == Activity.RESULT_OK) {

				String classPhotoMsg = "";
				String classPhotoJobStr = "";
				String classIds;
				int ownerType = 0;
				try {
					// The record id and the upload file id are separate UUIDs. The record's
					// content names the uploaded file as the file id plus ".jpg", while its local
					// URL points at the copy written under Constants.IMAGE_PATH.
					String id = UUIDUtils.createId();
					// 上传服务器的文件
					String fileName = Constants.IMAGE_PATH + id + ".jpg";
					Uri uri = result.getValue();
					InputStream in = getContentResolver().openInputStream(uri);
					LogUtils.debug("in.size():" + in.available());
					// The camera image is rewritten to fileName through ImageUtils with the 900,
					// 900 arguments, and that copy, not the original, is uploaded.
					ImageUtils.changeOppositeSize(in, fileName, 900, 900);

					String fileId = UUIDUtils.createId();
					uploadFile(fileId, fileName, ClassPhotoEnum.IAMGE.getValue());
					
					classPhotoMsg = fileId + ".jpg";

					// Teachers post to this activity's class as the TEACHER owner type. With no
					// class teacher id passed in, the label follows the user's own role and stays
					// empty if neither role applies. With one passed in, only a head teacher whose
					// owner id matches gets the head-teacher label, and every other teacher is
					// labelled a course teacher. Other users post to their own class id as PARENT,
					// with just their name as the label.
					if (getCurrentUser().isTeacher()) {
						classIds = classId;
						ownerType = UserType.TEACHER.getValue();
						if (classTeacherId == null) {
							if (getCurrentUser().isClassChargeTeacher()) {
								classPhotoJobStr = "班主任：" + getCurrentUser().getName();
							} else if (getCurrentUser().isCourseChargeTeacher()) {
								classPhotoJobStr = "任课老师：" + getCurrentUser().getName();
							}
						} else {
							if (getCurrentUser().isClassChargeTeacher() && getCurrentUser().getOwnerId().equals(classTeacherId)) {
								classPhotoJobStr = "班主任：" + getCurrentUser().getName();
							} else {
								classPhotoJobStr = "任课老师：" + getCurrentUser().getName();
							}
						}
					} else {
						classPhotoJobStr = getCurrentUser().getName();
						classIds = getCurrentUser().getClassId();
						ownerType = UserType.PARENT.getValue();
					}
					
					ClassPhoto classPhoto = new ClassPhoto(id, getCurrentUser().getUserId(), classIds, classPhotoJobStr, new Date(), ClassPhotoEnum.IAMGE.getValue(), classPhotoMsg, ownerType, null);	
					classPhoto.setLocalUrl(fileName);
					sendClassPhtoMessage(classPhoto);

				} catch (Exception e) {
					// A failure while reading, copying or posting is logged and the post is
					// dropped; the camera file is still deleted below.
					LogUtils.error("", e);
				}

				// 删除拍照生成的临时图片
				if (result != null) {
					File fdelete = new File(result.getValue().getPath());
					fdelete.delete();
				}
			}
		} else if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_LOAD_IMAGE) {
			String classPhotoJobStr = "";
			String classIds;
			int ownerType = 0;
			String imagePath="";
			String localPath ="";
			// Each image gets its own upload id. The content string lists the server-side names
			// and the local URL lists the original paths, both comma-separated with a trailing
			// comma. Example: a.jpg and b.png give content "id1.jpg,id2.png," and local URL
			// "a.jpg,b.png,".
			for(ImageItem imageItem : AlbumConfig.getSelListAndClear()){
				String fileId = UUIDUtils.createId();//uuid
				imagePath = imagePath + imageItem.imagePath + ",";
				localPath = localPath + fileId +"."+StringUtils.substringAfterLast(imageItem.imagePath, ".") +",";
				uploadFile(fileId, imageItem.imagePath, ClassPhotoEnum.IAMGE.getValue());
			}
			
			// Same author rule as in the camera branch.
			if (getCurrentUser().isTeacher()) {
				classIds = classId;
				ownerType = UserType.TEACHER.getValue();
				if (classTeacherId == null) {
					if (getCurrentUser().isClassChargeTeacher()) {
						classPhotoJobStr = "班主任：" + getCurrentUser().getName();
					} else if (getCurrentUser().isCourseChargeTeacher()) {
						classPhotoJobStr = "任课老师：" + getCurrentUser().getName();
					}
				} else {
					if (getCurrentUser().isClassChargeTeacher() && getCurrentUser().getOwnerId().equals(classTeacherId)) {
						classPhotoJobStr = "班主任：" + getCurrentUser().getName();
					} else {
						classPhotoJobStr = "任课老师：" + getCurrentUser().getName();
					}
				}
			} else {
				classPhotoJobStr = getCurrentUser().getName();
				classIds = getCurrentUser().getClassId();
				ownerType = UserType.PARENT.getValue();
			}

			// The record id is separate from the per-image upload ids.
			String id = UUIDUtils.createId();
			ClassPhoto classPhoto = new ClassPhoto(id, getCurrentUser().getUserId(), classIds, classPhotoJobStr, new Date(), ClassPhotoEnum.IAMGE.getValue(), localPath, ownerType, null);
			classPhoto.setLocalUrl(imagePath);
			sendClassPhtoMessage(classPhoto);
		} else if(resultCode == Activity.RESULT_OK && requestCode == REQUEST_VIDEO_CAPTURE){
			// The video id serves both as the record id and as the upload id for the video and its
			// thumbnail.
			String filePath = data.getStringExtra("filePath");
			String videoId = data.getStringExtra("videoId");
			
			//本地生成缩略图
			Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filePath, Thumbnails.MINI_KIND);
			try {
				String videoImagePath = FileUtils.getDrawableFileName(videoId);
	            if (bitmap != null) {
	                byte[] bytes = FileUtils.getBitmapBytes(bitmap);
	                FileUtils.saveDrawable(videoId, bytes);
	            }
	            
	            // Both uploads use the video type, so both go to the same endpoint; the fileFormat
	            // field, taken from each path's extension, is what tells them apart.
	            uploadFile(videoId, filePath, ClassPhotoEnum.VIDEO.getValue());
	            uploadFile(videoId, videoImagePath, ClassPhotoEnum.VIDEO.getValue());
	            
	            // The local URL lists the thumbnail path and then the video path, and the content
	            // lists their server-side names in the same order. Example: with id v1, a ".jpg"
	            // thumbnail and an ".mp4" video give "v1.jpg,v1.mp4".
	            String imagePath = videoImagePath +","+filePath;
	            //缩略图和视频的文件名
	            String fileId =videoId+"."+StringUtils.substringAfterLast(videoImagePath, ".") + ","+videoId+"."+StringUtils.substringAfterLast(filePath, ".") ;

				String classPhotoJobStr = "";
				String classIds;
				int ownerType = 0;
				
				// Same author rule as in the camera branch.
				if (getCurrentUser().isTeacher()) {
					classIds = classId;
					ownerType = UserType.TEACHER.getValue();
					if (classTeacherId == null) {
						if (getCurrentUser().isClassChargeTeacher()) {
							classPhotoJobStr = "班主任：" + getCurrentUser().getName();
						} else if (getCurrentUser().isCourseChargeTeacher()) {
							classPhotoJobStr = "任课老师：" + getCurrentUser().getName();
						}
					} else {
						if (getCurrentUser().isClassChargeTeacher() && getCurrentUser().getOwnerId().equals(classTeacherId)) {
							classPhotoJobStr = "班主任：" + getCurrentUser().getName();
						} else {
							classPhotoJobStr = "任课老师：" + getCurrentUser().getName();
						}
					}
				} else {
					classPhotoJobStr = getCurrentUser().getName();
					classIds = getCurrentUser().getClassId();
					ownerType = UserType.PARENT.getValue();
				}
					
				ClassPhoto classPhotoss = new ClassPhoto(videoId, getCurrentUser().getUserId(), classIds, classPhotoJobStr, new Date(), ClassPhotoEnum.VIDEO.getValue(), fileId, ownerType, null);	
				classPhotoss.setLocalUrl(imagePath);
				sendClassPhtoMessage(classPhotoss);
			} catch (Exception e) {
				LogUtils.error("", e);
			}
		}
		
	}

    /**
     * Uploads one file as multipart form data with the account id, file id, extension and message
     * type. It uses the image endpoint for IAMGE and the file endpoint for any other type. The
     * call returns at once, and its callback only shows a toast on failure, so a failed upload
     * does not undo a post that was already created.
     */
    private void uploadFile(String fileId, String fileName, int type) {
        String accountId = getLoginedUser().getAccountId();
        
        String requestURL = null;
        if(type ==  ClassPhotoEnum.IAMGE.getValue()){
        	requestURL = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/user/upLoadImage.htm";
        }else{//视频
        	requestURL = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/user/uploadFile.htm";
        }

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("accountId", accountId);
        map.put("fileId", fileId);
        map.put("fileFormat", StringUtils.substringAfterLast(fileName, "."));
        map.put("msgType", type+"");

        HashMap<String, File> fileMap = new HashMap<String, File>();
        File uploadFile = new File(fileName);
        fileMap.put("fileItem", uploadFile);

        HttpUtils.uploadFile(requestURL, map, accountId, fileMap, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String retStr) {
                LogUtils.debug(retStr);
                boolean isSuccess = false;
                try {
                    JSONObject json = new JSONObject(retStr);
                    // Success means the JSON "success" field equals the string "1"; an unparsable
                    // reply is logged and counts as a failure.
                    isSuccess = "1".equals(json.getString("success"));
                } catch (Exception e) {
                    LogUtils.error(e);
                }
                if (!isSuccess) {
                    ToastUtils.displayTextShort(ClassPhotoActivity.this, "上传失败，请检查网络是否稳定");
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                ToastUtils.displayTextShort(ClassPhotoActivity.this, "上传失败");
            }
        });

    }
	
	/**
	 * Returns a short role label for the current user. The head-teacher label takes precedence,
	 * and the result is an empty string when neither role applies.
	 */
	public String getTeacherJob() {
		String teacherJob = "";
		if (getCurrentUser().isClassChargeTeacher()) {
			teacherJob = "班主任";
		} else if (getCurrentUser().isCourseChargeTeacher()) {
			teacherJob = "老师";
		}
		return teacherJob;
	}

	/**
	 * Reloads the local feed each time the screen returns, so on first start the local query runs
	 * again after the one in onCreate.
	 */
	@Override
    protected void onResume() {
        super.onResume();
        getLocalClassPhotoList(ownerType);
    }
	
	
	/**
	 * Saves the user under the key that onCreate reads back, so a recreated activity can build its
	 * adapter and queries with it.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    outState.putSerializable("loginedUser", getCurrentUser());
	}

}
