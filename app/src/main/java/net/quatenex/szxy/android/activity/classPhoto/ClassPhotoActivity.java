/*
 * Shows a class photo album as a pull-to-refresh list of per-day groups, filtered by four owner
 * tabs, and lets the user add photos from the gallery, the camera or a video recorder. Each tab
 * first reads ClassPhotoDao, and when that local query is empty it starts a ClassPhotoTask for the
 * tab's first page plus an all-types task whose result feeds the tab counters. loadPhotoPage
 * writes downloaded pages back into the database, and groupPhotosByDate rebuilds photoGroups, the
 * list given to ClassPhotoGroupAdapter. New media goes through onActivityResult to uploadPhoto,
 * which inserts it locally and into the top group before posting the files to the server.
 * currentPhotos, photos and photoGroups are shared state read and written by all of these paths.
 */
package net.quatenex.szxy.android.activity.classPhoto;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obnetec.bigappleui.album.AlbumUtils;
import com.obnetec.bigappleui.album.core.AlbumConfig;
import com.obnetec.bigappleui.album.entity.ImageItem;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskResultNullCallback;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.base.wpcf.util.UUIDUtils;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.adapter.clazz.ClassPhotoGroupAdapter;
import net.quatenex.szxy.android.activity.BaseActivity;
import net.quatenex.szxy.android.activity.video.VideoRecorderActivity;
import net.quatenex.szxy.android.callback.ActionCallback;
import net.quatenex.szxy.android.callback.ErrorCallback;
import net.quatenex.szxy.android.callback.SuccessCallback;
import net.quatenex.szxy.android.config.ClassPhotoDao;
import net.quatenex.szxy.android.dialog.PhotoSelectDialog;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.clazz.ClassPhoto;
import net.quatenex.szxy.android.enums.EventTypeEnum;
import net.quatenex.szxy.android.enums.FileTypeEnum;
import net.quatenex.szxy.android.enums.UserType;
import net.quatenex.szxy.android.helper.ShareHelper;
import net.quatenex.szxy.android.model.StoragePaths;
import net.quatenex.szxy.android.task.ClassPhotoTask;
import net.quatenex.szxy.android.util.CameraUtils;
import net.quatenex.szxy.android.util.DateUtils2;
import net.quatenex.szxy.android.util.ImageUtils2;
import net.quatenex.szxy.android.util.LogUtils;
import net.quatenex.szxy.android.util.MediaFileUtils;
import net.quatenex.szxy.android.util.PermissionUtils;
import net.quatenex.szxy.android.util.SignUtils2;
import net.quatenex.szxy.android.util.ToastHelper;
import com.obnetec.bigappleui.pull2refresh.PullToRefreshListView;
import net.quatenex.szxy.android.view.textview.CanDoubleClickTextView;

import org.apache.commons.lang.StringUtils;

public class ClassPhotoActivity extends BaseActivity {

    /**
     * Static, so the flag is shared by every instance of this activity. setupListView and a
     * successful pull-down set it to true, and an empty PAGE_UP page sets it to false, after which
     * scrolling to the end no longer requests pages.
     */
    private static boolean hasMore = true;

    @InjectView(R.id.classPhotolListView)
    private PullToRefreshListView photoListView;

    @InjectView(R.id.title)
    private CanDoubleClickTextView titleView;

    @InjectView(R.id.tabsLayout)
    private LinearLayout tabsLayout;

    @InjectView(R.id.returnBtn)
    private Button returnButton;

    @InjectView(R.id.rightBtn)
    private Button rightButton;

    @InjectView(R.id.content)
    private EditText contentEditText;
    
    @InjectView(R.id.noMsgText)
    private TextView noMsgTextView;

    private View footerView;

    private TextView footerTextView;

    private ProgressBar footerProgressBar;

    /**
     * Handle returned by CameraUtils.takePhoto. The requestCode 2 branch of onActivityResult reads
     * its Uri path as the source image, so it must be set before the camera result arrives.
     */
    private Result<Uri> pendingImageResult;

    private ClassPhotoGroupAdapter photoAdapter;

    /**
     * One count TextView per tab, in tab order, which updateTabCounts fills by index 0 to 3.
     */
    private final ArrayList<TextView> tabCountViews = new ArrayList<TextView>();

    /**
     * The four tab layouts in tab order. A tab click walks this list to move the highlight
     * background.
     */
    private final ArrayList<LinearLayout> tabLayouts = new ArrayList<LinearLayout>();

    /**
     * Owner filter of the selected tab, set from UserType values in the tab click handler. It
     * stays -1 until a tab is clicked, and that -1 is what the first loadPhotos call and the
     * pull-down refresh pass on.
     */
    private int userType = -1;
    /**
     * Last page returned by loadPhotoPage, before it is merged into currentPhotos.
     */
    private List<ClassPhoto> loadedPhotos = new ArrayList<ClassPhoto>();
    /**
     * Photos counted by updateTabCounts. reloadPhotos and fetchPhotoPage results replace it, and
     * uploadPhoto prepends to it.
     */
    private List<ClassPhoto> photos = new ArrayList<ClassPhoto>();
    /**
     * Photos of the selected tab and the source of photoGroups. loadPhotos may replace the list
     * object, while paging results clear or extend it in place.
     */
    private List<ClassPhoto> currentPhotos = new ArrayList<ClassPhoto>();
    /**
     * Each inner list holds the photos that share one formatted creation date. The adapter is
     * handed this same outer list object.
     */
    private final List<List<ClassPhoto>> photoGroups = new ArrayList<List<ClassPhoto>>();// 每一天相册的数据list
    private String classId = null;
    private String className = "";

    private List<String> permissions = new ArrayList<String>();

    /**
     * Reads classId and className from the launching intent, then builds the adapter, whose action
     * callback reruns reloadPhotos to refresh the tab counts. photoAdapter must exist before
     * setupTabs runs, because setupTabs calls loadPhotos, which calls photoAdapter.setGroups.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.class_photo);
        classId = getIntent().getStringExtra("classId");
        className = getIntent().getStringExtra("className");

        photoAdapter = new ClassPhotoGroupAdapter(ClassPhotoActivity.this, photoGroups, getCurrentUser(), new ActionCallback() {
            @Override
            public void onAction(Object... params) {
                reloadPhotos();
            }
        });

        // 设置相册listview的适配器
        photoListView.setAdapter(photoAdapter);

        initTitle();
        setupTabs();
        setupListView();
    }

    /**
     * Sets up the title bar. A double tap on the title scrolls the list back to the first row, the
     * return button finishes with the animation, and the right camera button opens one
     * PhotoSelectDialog shared by the three capture actions.
     */
    private void initTitle() {
        titleView.setText(className);
        titleView.setOnDoubleClickListener(new CanDoubleClickTextView.OnDoubleClickListener() {
            @Override
            public void onDoubleClick(View v) {
                photoListView.requestFocusFromTouch();
                photoListView.setSelection(0);
            }
        });
        returnButton.setVisibility(View.VISIBLE);
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithAnim();
            }
        });

        // Created once and reused for every tap on the right button. Each of its three listeners
        // dismisses it whether or not the permission check let the action start.
        final PhotoSelectDialog dialog = new PhotoSelectDialog(ClassPhotoActivity.this, true);
        dialog.setChooseAlbumListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // When requestPermission returns true the album opens at once. Request code 3
                // matches the flag 3 branch of onOrientationChanged, which opens the same picker.
                // The requestCode 1 branch of onActivityResult reads the selection from
                // AlbumConfig.
                if (PermissionUtils.requestPermission(ClassPhotoActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE, 3)) {
                    // 从相册选取照片
                    AlbumUtils.gotoAlbumForMulti(ClassPhotoActivity.this, 9, 1);
                }
                dialog.dismiss();
            }
        });
        dialog.setTakePhotoListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same pattern for the camera. Request code 4 pairs with flag 4 in
                // onOrientationChanged, and the returned handle is kept in pendingImageResult for
                // the requestCode 2 result.
                if(PermissionUtils.requestPermission(ClassPhotoActivity.this, Manifest.permission.CAMERA, 4)) {
                    pendingImageResult = CameraUtils.takePhoto(ClassPhotoActivity.this, 2);
                }
                dialog.dismiss();

            }
        });

        dialog.setTakeVideoListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared permissions list is cleared first so repeated taps do not pile up
                // duplicate entries. Camera and microphone are both requested under code 5, which
                // pairs with flag 5 in onOrientationChanged.
                permissions.clear();
                permissions.add(Manifest.permission.CAMERA);
                permissions.add(Manifest.permission.RECORD_AUDIO);
                if(PermissionUtils.requestPermissions(ClassPhotoActivity.this, permissions, 5)) {
                    Intent toIntent = new Intent();
                    toIntent.setClass(ClassPhotoActivity.this, VideoRecorderActivity.class);
                    toIntent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    // The recorder is started for requestCode 3, whose result is handled by
                    // handleVideoResult.
                    ClassPhotoActivity.this.startActivityForResult(toIntent, 3);
                }
                dialog.dismiss();
            }
        });


        rightButton.setVisibility(View.VISIBLE);
        rightButton.setBackgroundResource(R.drawable.btn_camera);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.show();
            }
        });
    }

    /**
     * Rebuilds the four tabs, clearing the layout and the count list first. tabLayouts is only
     * appended to here, so the click handler's index 0 to 3 lookups read the first four entries
     * added.
     */
    private void setupTabs() {
        tabsLayout.removeAllViews();
        tabCountViews.clear();

        // Tab index order fixes the mapping in the click handler: 0 maps to UserType.UNKNOWN, 1 to
        // TEACHER, 2 to PARENT and 3 to STUDENT.
        String[] tabNames = { "全部", "老师", "同学家长", "我" };
        for (int i = 0; i < 4; i++) {
            final LinearLayout tabView = (LinearLayout) LayoutInflater.from(ClassPhotoActivity.this).inflate(R.layout.bjxc_tab_item, null);
            // 让这个布局平均分配空间，每个布局占得空间是相同的
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            tabView.setLayoutParams(params);
            // Only the first tab starts highlighted, even though userType stays -1 until a tab is
            // clicked.
            if (i == 0) {
                tabView.setBackgroundResource(R.drawable.bg_bjxc_labtable);
            } else {
                tabView.setBackgroundResource(R.color.color_transparent);
            }

            final TextView identityView = (TextView) tabView.findViewById(R.id.indentityTextView);
            final TextView numView = (TextView) tabView.findViewById(R.id.numTextView);

            identityView.setText(tabNames[i]);

            // Copied into a final local so each listener remembers its own tab index, because the
            // loop variable cannot be captured by the anonymous class.
            final int tabIndex = i;
            tabView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Highlights the clicked tab and clears the other three, by position in
                    // tabLayouts.
                    for (int i = 0; i < 4; i++) {
                        if (tabIndex == i) {
                            tabLayouts.get(i).setBackgroundResource(R.drawable.bg_bjxc_labtable);
                        } else {
                            tabLayouts.get(i).setBackgroundResource(R.color.color_transparent);
                        }
                    }
                    // For example, clicking the fourth tab (index 3) sets userType to STUDENT,
                    // which loadPhotos treats as photos created by the current user rather than as
                    // a role filter.
                    switch (tabIndex) {
                    case 0:
                        userType = UserType.UNKNOWN.getValue();
                        break;
                    case 1:
                        userType = UserType.TEACHER.getValue();
                        break;
                    case 2:
                        userType = UserType.PARENT.getValue();
                        break;
                    case 3:
                        userType = UserType.STUDENT.getValue();
                        break;
                    }
                    // 点击后切换成不同角色的相册数据
                    loadPhotos(userType);
                }
            });
            tabLayouts.add(tabView);
            tabsLayout.addView(tabView);
            tabCountViews.add(numView);
        }

        // Loads the list for the initial userType, then fills the counters from local data.
        // onResume calls loadPhotos again right after onCreate.
        loadPhotos(userType);
        reloadPhotos();
    }

    /**
     * Fills the four counters from photos, not from the visible tab list. Index 0 is the total, 1
     * is teacher-owned, 2 is parent-owned, and 3 counts photos whose trimmed userId equals the
     * current user's id. Example: photos owned by teacher, parent and parent, where the current
     * user wrote one parent photo, give 3, 1, 2, 1.
     */
    private void updateTabCounts() {
        int[] index = new int[4];
        int teacherCount = 0;
        int parentCount = 0;
        int myCount = 0;

        for (ClassPhoto photo : photos) {
            if (photo.getOwnerType() == UserType.TEACHER.getValue()) {
                teacherCount++;
            } else if (photo.getOwnerType() == UserType.PARENT.getValue()) {
                parentCount++;
            }
            // The "me" count is independent of the teacher/parent branch above, so one photo can
            // count under two tabs.
            if (photo.getUserId().trim().equals(getCurrentUser().getUserId())) {
                myCount++;
            }
        }
        index[0] = photos.size();
        index[1] = teacherCount;
        index[2] = parentCount;
        index[3] = myCount;

        for (int i = 0; i < 4; i++) {
            // Appending an empty string turns the int into text, because setText with an int
            // argument would be read as a resource id.
            tabCountViews.get(i).setText(index[i] + "");
        }
    }

    /**
     * Adds the footer used for paging and wires up pull-down refresh and scroll-to-end paging.
     * hasMore is reset here because it is static and may still be false from an earlier instance.
     */
    private void setupListView() {
        hasMore = true;
        footerView = LayoutInflater.from(ClassPhotoActivity.this).inflate(R.layout.pull2refresh_footer, null);
        footerTextView = (TextView) footerView.findViewById(R.id.pull2refresh_footer_textview);
        footerProgressBar = (ProgressBar) footerView.findViewById(R.id.pull2refresh_footer_progressbar);
        photoListView.addFooterView(footerView);// 更多数据
        // A pull-down reloads the first page of the selected tab, and separately refreshes the
        // all-types list that feeds the counters.
        photoListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            // 下拉刷新数据
            @Override
            public void onRefresh() {
                // 刷新本页数据
                loadPhotoPage(EventTypeEnum.PAGE_DOWN.getTypeCode(), ClassPhotoActivity.this, userType);
                // 刷新所有数据
                fetchPhotoPage(EventTypeEnum.PAGE_STATIC.getTypeCode(), ClassPhotoActivity.this, UserType.UNKNOWN.getValue());
            }
        });

        photoListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // 翻页加载数据
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Forwarded first so the pull-to-refresh view keeps its own scroll state, even
                // after paging has finished.
                photoListView.onScrollStateChanged(view, scrollState);

                if (!hasMore) {
                    return;
                }

                // Paging needs the list to be idle with its last position, the footer, in view.
                // Example: with getCount() of 12, loadMore starts true only when position 11 is
                // the last visible one.
                boolean loadMore = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1;

                // When everything fits on one screen, the visible count equals the total and no
                // page is requested. Otherwise the footer is made visible before the request
                // starts.
                if (loadMore && photoListView.getVisibleItemCount() != view.getCount()) {
                    if (footerView.getVisibility() != View.VISIBLE) {
                        footerView.setVisibility(View.VISIBLE);
                    }
                } else {
                    loadMore = false;
                }

                // The footer shows the loading text and spinner until the PAGE_UP callbacks reset
                // them.
                if (loadMore) {
                    footerTextView.setText("努力加载中");
                    footerProgressBar.setVisibility(View.VISIBLE);
                    loadPhotoPage(EventTypeEnum.PAGE_UP.getTypeCode(), ClassPhotoActivity.this, userType);
                }

            }

            // Hides the footer whenever all items fit on one screen, so a short list shows no
            // load-more row.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                photoListView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                if (visibleItemCount == totalItemCount) {
                    footerView.setVisibility(View.INVISIBLE);
                }

            }
        });
    }

    /**
     * Reads the selected tab's photos from ClassPhotoDao. UNKNOWN means the whole class, STUDENT
     * means photos created by the current user, and any other value filters by owner type. An
     * empty local result starts the server path; otherwise the local rows are grouped by date and
     * the list is shown.
     */
    private void loadPhotos(int userType) {
        if (userType == UserType.UNKNOWN.getValue()) {
            currentPhotos = ClassPhotoDao.getInstance(ClassPhotoActivity.this).findByClassId(classId);
        } else if (userType == UserType.STUDENT.getValue()) {
            currentPhotos = ClassPhotoDao.getInstance(ClassPhotoActivity.this).findByCreator(getCurrentUser().getUserId(), classId);
        } else {
            currentPhotos = ClassPhotoDao.getInstance(ClassPhotoActivity.this).findByUserType(classId, userType);
        }

        // When the local query is empty, photoGroups keeps its previous contents until the
        // PAGE_DOWN task succeeds and regroups. The second task only updates photos and the
        // counters.
        if (currentPhotos.size() == 0) {
            // 全部类型相册数据
            loadPhotoPage(EventTypeEnum.PAGE_DOWN.getTypeCode(), ClassPhotoActivity.this, userType);

            // 点击某一个角色的，更新所有相册数据
            fetchPhotoPage(EventTypeEnum.PAGE_STATIC.getTypeCode(), ClassPhotoActivity.this, UserType.UNKNOWN.getValue());
        } else {
            groupPhotosByDate(currentPhotos);
            photoListView.setVisibility(View.VISIBLE);
            noMsgTextView.setVisibility(View.GONE);
        }
        // Hands the groups back to the adapter in both branches, even if they are unchanged.
        photoAdapter.setGroups(photoGroups);
    }

    /**
     * Counts are rebuilt from the local rows returned for this class and today's date, not from
     * the server.
     */
    private void reloadPhotos() {
        photos = ClassPhotoDao.getInstance(ClassPhotoActivity.this).findByClassIdAndDate(classId, new Date());
        updateTabCounts();
    }

    /**
     * Starts an all-types fetch used only for the counters; without a classId it shows a toast and
     * starts nothing. Besides classId, userType and the user, it passes today's formatted date as
     * a fourth argument, which loadPhotoPage does not send. On success the result replaces photos
     * and refreshes the counters. No null-result or failure callbacks are set here.
     */
    private void fetchPhotoPage(int eventType, Context context, int userType) {
        if (Validators.isEmpty(classId)) {
            ToastHelper.showShortToast(ClassPhotoActivity.this, "暂无班级");
        } else {

            // The task gets the shared currentPhotos list and the event type, the same way as in
            // loadPhotoPage.
            ClassPhotoTask task = new ClassPhotoTask(ClassPhotoActivity.this, false, getCurrentUser(), currentPhotos, eventType);
            task.setSuccessCallback(new SuccessCallback() {

                @Override
                public void onSuccess(net.quatenex.szxy.android.entity.Result result) {
                    // Unchecked cast: the task's result object is taken to be a list of
                    // ClassPhoto.
                    photos = (List<ClassPhoto>) result.getObject();
                    updateTabCounts();
                }
            });

            task.execute(new KeyValuePair(classId), new KeyValuePair(Integer.valueOf(userType)), new KeyValuePair(getCurrentUser()), new KeyValuePair(
                    DateUtils2.formatDate(new Date())));// 全部类型的相册数据
        }
    }

    /**
     * Loads one page for a tab. PAGE_DOWN replaces currentPhotos and the tab's local rows, PAGE_UP
     * appends the page to both, and every success ends by regrouping currentPhotos into
     * photoGroups. Null results and failures only reset the refresh header or footer and show a
     * toast, leaving the data unchanged.
     */
    private void loadPhotoPage(final int eventType, final Context context, final int userType) {

        ClassPhotoTask task = new ClassPhotoTask(ClassPhotoActivity.this, false, getCurrentUser(), currentPhotos, eventType);

        task.setSuccessCallback(new SuccessCallback() {

            @Override
            public void onSuccess(net.quatenex.szxy.android.entity.Result result) {
                // Unchecked cast of the task result to a list of photos.
                loadedPhotos = (List<ClassPhoto>) result.getObject();
                if (eventType == EventTypeEnum.PAGE_DOWN.getTypeCode()) {
                    photoListView.setVisibility(View.VISIBLE);
                    noMsgTextView.setVisibility(View.GONE);
                    currentPhotos.clear();
                    currentPhotos.addAll(loadedPhotos);

                    // 刷新成功后，就删除旧数据再保存新数据
                    ClassPhotoDao.getInstance(context).deleteByUserType(classId, userType, getCurrentUser().getUserId());
                    // The delete-then-save order makes the tab's local rows match the fresh page.
                    // The delete is scoped by classId, userType and the current user id.
                    ClassPhotoDao.getInstance(context).saveAll(currentPhotos, getCurrentUser());
                    photoListView.setRefreshTime("最新更新" + DateUtils2.formatSecond(new Date()));
                    photoListView.onRefreshComplete();
                    // A fresh first page re-enables paging, even after an earlier empty PAGE_UP.
                    hasMore = true;
                } else if (eventType == EventTypeEnum.PAGE_UP.getTypeCode()) {
                    // An empty page is the end signal: the footer text changes and hasMore turns
                    // false, which stops further PAGE_UP requests until the next pull-down.
                    if (loadedPhotos.size() == 0) {
                        footerTextView.setText("没有更多记录啦");
                        hasMore = false;
                    } else {
                        currentPhotos.addAll(loadedPhotos);
                        // Only the new page is saved, since the earlier pages are already in the
                        // database.
                        ClassPhotoDao.getInstance(context).saveAll(loadedPhotos, getCurrentUser());
                        footerTextView.setText("上滑加载更多");
                    }
                    footerProgressBar.setVisibility(View.GONE);
                }
                // Grouping runs after either event type; for any other event type the unchanged
                // list is simply regrouped.
                groupPhotosByDate(currentPhotos);
                photoAdapter.setGroups(photoGroups);
            }
        });

        // Called when the task produces no result. Both event types show the same network toast,
        // and the refresh header or footer is reset so the user can try again.
        task.setNullResultCallback(new AsyncTaskResultNullCallback() {

            @Override
            public void resultNullCallback() {
                if (eventType == EventTypeEnum.PAGE_DOWN.getTypeCode()) {
                    ToastHelper.showShortToast(ClassPhotoActivity.this, "网络异常，请先连接Wifi或蜂窝网络");
                    photoListView.onRefreshComplete();
                } else if (eventType == EventTypeEnum.PAGE_UP.getTypeCode()) {
                    ToastHelper.showShortToast(ClassPhotoActivity.this, "网络异常，请先连接Wifi或蜂窝网络");
                    footerProgressBar.setVisibility(View.GONE);
                    footerTextView.setText("上滑加载更多");
                }
            }
        });

        task.setFailureCallback(new ErrorCallback() {

            @Override
            public void onError(net.quatenex.szxy.android.entity.Result result) {
                if (eventType == EventTypeEnum.PAGE_DOWN.getTypeCode()) {
                    // Reattaches the adapter if the list view has none, before completing the
                    // refresh.
                    if (photoListView.getAdapter() == null) {
                        photoListView.setAdapter(photoAdapter);
                    }
                    photoListView.onRefreshComplete();
                    // Only this exact server message switches to the empty-state text; other
                    // errors keep the list visible. Every failure message is then shown as a
                    // toast.
                    if("暂无数据".equals(result.getMessage())) {
                        photoListView.setVisibility(View.GONE);
                        noMsgTextView.setVisibility(View.VISIBLE);
                    }
                } else if (eventType == EventTypeEnum.PAGE_UP.getTypeCode()) {
                    footerProgressBar.setVisibility(View.GONE);
                    footerTextView.setText("上滑加载更多");
                }
                ToastHelper.showShortToast(context, result.getMessage());
            }
        });

        task.execute(new KeyValuePair(classId), new KeyValuePair(Integer.valueOf(userType)), new KeyValuePair(getCurrentUser()));
    }

    // 按照日期分组
    public void groupPhotosByDate(List<ClassPhoto> photoList) {
        // Rebuilds photoGroups from photoList by formatted creation date. It first collects each
        // date that differs from the entry before it, then, for every collected date, gathers all
        // photos with that date. Photos of the same date are expected to be adjacent, since only a
        // change between neighbours starts a new date.
        List<String> photoTime = new ArrayList<String>();//包含所有日期的集合
        // Cleared before the empty check, so an empty input leaves no groups.
        photoGroups.clear();
        if (photoList.isEmpty()) {
            return;
        }

        List<String> dateLists = new ArrayList<String>();
        for (ClassPhoto phot : photoList) {
            // 把时间转成String类型
            String createTime = DateUtils2.formatDate(phot.getCreationTime());
            dateLists.add(createTime);
        }

        // Example trace: dates [d1, d1, d2] start photoTime as [d1]. At i = 0, entry 1 is still
        // d1. At i = 1, entry 2 is d2 and is added, and because i equals size - 2 the loop stops,
        // giving [d1, d2].
        String dateTime = dateLists.get(0);

        photoTime.add(dateTime);
        for (int i = 0; i < dateLists.size(); i++) {
            // With a single entry there is no next element to compare, so the loop exits before
            // reading index 1.
            if (dateLists.size() == 1) {
                break;
            }
            if (!dateTime.equals(dateLists.get(i + 1))) { // 说明不等，即为下一个日期
                dateTime = dateLists.get(i + 1);
                photoTime.add(dateTime);
            }
            // Stops at the second-to-last index because each pass reads element i + 1.
            if (i == dateLists.size() - 2) {
                break;
            }
        }

        // Each group keeps the input order of its photos, and the groups follow the order in which
        // their dates were first met.
        for (int j = 0; j < photoTime.size(); j++) {
            List<ClassPhoto> list = new ArrayList<ClassPhoto>();
            list.clear();
            for (ClassPhoto phot : photoList) {
                if (DateUtils2.formatDate(phot.getCreationTime()).equals(photoTime.get(j))) {

                    list.add(phot);
                }
            }
            photoGroups.add(list);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Dispatches results by request code: 2 is a camera photo, 1 is an album selection and 3 is a
     * recorded video. Each path compresses or locates the files, builds a ClassPhoto and hands it
     * to uploadPhoto.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 处理拍照发送图片
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                try {
                    // One generated id names both files. For example, id abc gives imagesPath +
                    // abc.jpg and imagesPath + abc_small.jpg, and the same pair without the
                    // directory becomes coverPath.
                    String base = UUIDUtils.createId();
                    String imagePath = StoragePaths.imagesPath + base + ".jpg";
                    String imagePathSmall = StoragePaths.imagesPath + base + "_small.jpg";
                    // Both copies are written from the camera output before the small one is
                    // decoded below, so the size read there is the thumbnail's.
                    ImageUtils2.compressImage(ClassPhotoActivity.this, pendingImageResult.getValue().getPath(), imagePath, 1500, 1500); // 原图
                    ImageUtils2.compressImage(ClassPhotoActivity.this, pendingImageResult.getValue().getPath(), imagePathSmall, 400, 400); // 缩略图

                    String picTip = "";
                    Bitmap img = BitmapFactory.decodeFile(imagePathSmall);
                    if (img != null) {
                        int height = img.getHeight();
                        int width = img.getWidth();
                        // picTip is the decoded thumbnail's "width,height", for example "400,300".
                        // It stays empty if the file cannot be decoded.
                        picTip = width + "," + height;
                    }
                    // The photo gets its own id, separate from the file-name id in base.
                    String photoId = UUIDUtils.createId();

                    int userType = 0;

                    String createName = "";

                    String classId = "";
                    // Teachers post to the class opened in this screen. Other users post to the
                    // class stored on their own account, and their photos are typed as PARENT.
                    if (this.getCurrentUser().isTeacher()) {
                        classId = this.classId;
                        userType = UserType.TEACHER.getValue();
                        createName = this.getCurrentUser().getName();// 当前角色老师名称
                    } else {
                        createName = this.getCurrentUser().getName();
                        classId = this.getCurrentUser().getClassId();
                        userType = UserType.PARENT.getValue();
                    }

                    String coverPath = base + ".jpg,";
                    coverPath += base + "_small.jpg";
                    // Lowercased here, unlike in the album branch, which keeps the generated
                    // name's case.
                    coverPath = coverPath.toLowerCase();
                    ClassPhoto photo = new ClassPhoto(photoId, this.getCurrentUser().getUserId(), classId, createName, new Date(), FileTypeEnum.IAMGE.getValue(), coverPath, userType,
                            picTip);
                    photo.setLocalUrl(imagePath);
                    File[] files = new File[2];

                    files[0] = new File(imagePath);
                    files[1] = new File(imagePathSmall);
                    photo.setFileNames(coverPath);

                    // Files go in the order full image then thumbnail, matching the order of the
                    // names in coverPath.
                    uploadPhoto(photoId, files, FileTypeEnum.IAMGE.getValue(), classId, picTip, photo);

                } catch (Exception e) {
                    // Any failure while compressing or building the record is logged and shown as
                    // a toast; nothing is saved or uploaded in that case.
                    LogUtils.error("sxzy", e.getMessage());
                    ToastHelper.showShortToast(ClassPhotoActivity.this, "图片处理失败，请重试");
                }

            }
            // The camera branch returns here for every result code, so a cancelled capture never
            // reaches the other branches.
            return;
        }

        // 处理单张、多张图片的发送
        if (resultCode == RESULT_OK && requestCode == 1) {
            String imagePaths = "";
            String coverPath = "";
            String userName;
            String classId = "";
            String picTip = "";

            int userType = 0;

            // Takes the picker's selection and clears it from AlbumConfig, so each selection is
            // used once.
            List<ImageItem> list = AlbumConfig.getSelListAndClear();

            // 父亲的classId是属于学生

            if (this.getCurrentUser().isTeacher()) {
                classId = this.classId;
                userType = UserType.TEACHER.getValue();
                userName = this.getCurrentUser().getName();
            } else {
                userName = this.getCurrentUser().getName();
                classId = this.getCurrentUser().getClassId();
                userType = UserType.PARENT.getValue();
            }

            // Collects the files in pairs, full image then thumbnail, for each selected image.
            List<File> files = new ArrayList<File>();

            // One image gives "id.jpg,id_small.jpg" plus a picTip. Several images give a pair per
            // image, each followed by a comma, for example "a.jpg,a_small.jpg,b.jpg,b_small.jpg,",
            // and picTip stays empty. imagePaths likewise lists only the full-size paths, with a
            // trailing comma when there are several.
            if (list.size() == 1) {
                // 处理图片
                String base = UUIDUtils.createId();
                String imagePath = StoragePaths.imagesPath + base + ".jpg";
                String imagePathSmall = StoragePaths.imagesPath + base + "_small.jpg";
                ImageUtils2.compressImage(ClassPhotoActivity.this, list.get(0).imagePath, imagePath, 1500, 1500); // 原图
                ImageUtils2.compressImage(ClassPhotoActivity.this, list.get(0).imagePath, imagePathSmall, 400, 400); // 缩略图
                Bitmap img = BitmapFactory.decodeFile(imagePathSmall);

                if (img != null) {
                    int height = img.getHeight();
                    int width = img.getWidth();
                    picTip += width + "," + height;
                }
                coverPath += base + ".jpg," + base + "_small.jpg";
                files.add(new File(imagePath));
                files.add(new File(imagePathSmall));
                imagePaths += imagePath;
            } else {
                // 多张图片
                for (ImageItem img : list) {
                    String base = UUIDUtils.createId();
                    String imagePath = StoragePaths.imagesPath + base + ".jpg";
                    String imagePathSmall = StoragePaths.imagesPath + base + "_small.jpg";
                    ImageUtils2.compressImage(ClassPhotoActivity.this, img.imagePath, imagePath, 1500, 1500);
                    ImageUtils2.compressImage(ClassPhotoActivity.this, img.imagePath, imagePathSmall, 400, 400);
                    coverPath += base + ".jpg," + base + "_small.jpg,";
                    files.add(new File(imagePath));
                    files.add(new File(imagePathSmall));
                    imagePaths += imagePath + ",";
                }
            }

            // All selected images share one ClassPhoto record and one upload request under this
            // id.
            String photoId = UUIDUtils.createId();
            ClassPhoto photo = new ClassPhoto(photoId, this.getCurrentUser().getUserId(), classId, userName, new Date(), FileTypeEnum.IAMGE.getValue(), coverPath, userType, picTip);
            photo.setLocalUrl(imagePaths);
            photo.setFileNames(coverPath);

            uploadPhoto(photoId, files.toArray(new File[0]), FileTypeEnum.IAMGE.getValue(), classId, picTip, photo);

        }
        // 处理视频
        if (resultCode == RESULT_OK && requestCode == 3) {
            // handleVideoResult reads the recorder's filePath and videoId extras from this intent.
            handleVideoResult(intent);
        }
    }

    /**
     * Builds a thumbnail for the recorded video, records a ClassPhoto of type VIDEO that uses
     * videoId as its id, and uploads the video and thumbnail together. The thumbnail is saved
     * under videoId through MediaFileUtils, and the upload starts only when both files exist on
     * disk.
     */
    public void handleVideoResult(Intent data) {
        String path = data.getStringExtra("filePath");
        String videoId = data.getStringExtra("videoId");
        String classId = "";
        String userName = "";

        String thumbnailPath = "";
        String picTip = "";
        String coverPath = "";
        String picPath = "";

        // Kind 1 is the platform's MINI_KIND thumbnail. The bitmap may be null, in which case no
        // image is saved.
        Bitmap bt = ThumbnailUtils.createVideoThumbnail(path, 1);

        try {
            thumbnailPath = MediaFileUtils.imagePath(videoId);
            if (bt != null) {
                MediaFileUtils.saveImage(videoId, MediaFileUtils.bitmapToBytes(bt));
            }
            // The local URL holds the thumbnail path, then the video path.
            picPath = thumbnailPath + "," + path; // 本地路径

            // Example: with videoId v1, a thumbnail path ending in .jpg and a video path ending in
            // .mp4, coverPath is "v1.jpg,v1.mp4".
            coverPath = videoId + "."
                    + StringUtils.substringAfterLast(thumbnailPath, ".")
                    + "," + videoId + "."
                    + StringUtils.substringAfterLast(path, "."); // 系统拍摄视频后存储文件的命名规则:视频id与文件拓展名

            int userType = 0;
            if (this.getCurrentUser().isTeacher()) {
                classId = this.classId;
                userType = UserType.TEACHER.getValue();
                userName = this.getCurrentUser().getName();
            } else {
                userName = this.getCurrentUser().getName();
                classId = this.getCurrentUser().getClassId();
                userType = UserType.PARENT.getValue(); // 同学家长
            }

            // 填充class_photo表格
            ClassPhoto photo = new ClassPhoto(videoId, this.getCurrentUser().getUserId(), classId, userName, new Date(), FileTypeEnum.VIDEO.getValue(), coverPath, userType, "");
            photo.setLocalUrl(picPath);

            File videoFile = new File(path);
            File thumbnailFile = new File(thumbnailPath);

            // fileItems uses the actual lowercased file names, video first, matching the order of
            // the files array, while coverPath uses videoId with each file's extension.
            String videoUrl = videoFile.getName().toLowerCase(); // 小写辨别
            String imageUrl = thumbnailFile.getName().toLowerCase();
            String fileItems = videoUrl + "," + imageUrl;

            // 发送视频到服务器
            if (videoFile.exists() && thumbnailFile.exists()) {
                File[] files = new File[2];
                files[0] = videoFile;
                files[1] = thumbnailFile;
                // picTip is the decoded thumbnail's size. The record was built with an empty
                // picTip, so only the upload request carries it.
                Bitmap img = BitmapFactory.decodeFile(thumbnailPath); // 接收得到的缩略图尺寸
                if (img != null) {
                    int height = img.getHeight();
                    int width = img.getWidth();
                    picTip = width + "," + height;
                }

                photo.setFileNames(fileItems);

                uploadPhoto(videoId, files, FileTypeEnum.VIDEO.getValue(), classId, picTip, photo);

            } else {
                ToastHelper.showShortToast(ClassPhotoActivity.this, "视频录制失败，请重试");
            }

        } catch (Exception e) {
            // Failures are only logged here; unlike the camera photo path, no toast is shown.
            LogUtils.error("sxzy", e.getMessage());
        }

    }

    /**
     * Adds the new item locally first, then posts it. It saves the record with ClassPhotoDao, puts
     * it at the head of the newest date group or in a new leading group, prepends it to photos and
     * refreshes the counters. It then sends a multipart POST to the site's uploadClassAlbum
     * endpoint. The local record and list entry stay whatever the server answers, and a failed
     * request only shows a toast.
     */
    public void uploadPhoto(String id, File[] files, int type, String classId, String picTip, ClassPhoto photo) {

        // 隐藏软键盘
        ShareHelper.setKeyboardVisible(this, this.contentEditText, false);

        // 滑动到顶部
        photoListView.setSelection(0);

        // 1、本地数据库保存，photoGroup确定对应的消息所在日期组
        ClassPhotoDao.getInstance(ClassPhotoActivity.this).save(photo);

        // With no groups yet, currentPhotos itself becomes the first group, so that group and
        // currentPhotos are the same list object.
        if (photoGroups.size() == 0) { // 还没有数据

            currentPhotos.add(photo);
            photoGroups.add(currentPhotos);

        } else {

            // Treats photoGroups as newest-first, so the first photo of group 0 gives the latest
            // date. Example: a new photo dated d2, while group 0 holds d2, goes to index 0 of that
            // group; if group 0 holds d1, a new group containing only the photo is inserted before
            // it.
            ClassPhoto today = photoGroups.get(0).get(0); // photoGroup最上面的就是最新一个日期第一条相册
            if (DateUtils2.formatDate(photo.getCreationTime()).equals(DateUtils2.formatDate(today.getCreationTime()))) { // 判断是否与最新日期组同一天
                photoGroups.get(0).add(0, photo); // 添加在当前日期组下的第一个位置
            } else {
                List<ClassPhoto> photoList = new ArrayList<ClassPhoto>();
                photoList.add(photo);
                photoGroups.add(0, photoList); // 原来没有该日期则新建一个日期组
            }

        }

        photoAdapter.setGroups(photoGroups);

        // 更新各角色的数量
        photos.add(0, photo);
        // Counts include the new item at once because it was just prepended to photos.
        updateTabCounts();

        // 2、上传到服务器
        String accountId = getCurrentUser().getAccountId(); // 获取账户ID，服务器所需，作为签名
        // Form fields for the upload. type is the FileTypeEnum value as text, and uuid is the
        // photo or video id.
        RequestParams params = new RequestParams();
        params.put("accountId", accountId);
        params.put("type", type + ""); // 文件类型
        params.put("uuid", id);
        params.put("classId", classId);
        params.put("picTip", picTip); // 尺寸

        // Device fields are sent only when both IMEI and app version are non-empty, together with
        // a fixed platformType value.
        if (!StringUtils.isEmpty(this.getCurrentUser().getImei()) && !StringUtils.isEmpty(this.getCurrentUser().getAppVersion())) {
            params.put("deviceNumber", this.getCurrentUser().getImei());
            params.put("appVersion", this.getCurrentUser().getAppVersion());
            params.put("platformType", "4");
        }
        // The signature is computed over a map holding only accountId, and securyKey is left out
        // when accountId is empty.
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("accountId", accountId);
        if (!Validators.isEmpty(accountId)) {
            String sign = SignUtils2.signParams(paramMap, accountId);
            params.put("securyKey", sign);
        }

        // 转入二进制文件
        try {
            // Attaching the File array can throw FileNotFoundException, which is handled below
            // with a log entry and a toast; the local record added above is not removed then.
            params.put("fileItems", files);

            AsyncHttpClient client = new AsyncHttpClient();
            // Posts to the site URL from the current user's website config. The success handler
            // does nothing because the item is already shown.
            client.post(getCurrentUser().getWebsiteConfig().getUrl() + "/api/uploadClassAlbum.htm", params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    ToastHelper.showShortToast(ClassPhotoActivity.this, "上传失败");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                }
            });
        } catch (FileNotFoundException e) {
            LogUtils.error("sxzy", "文件不存在" + e.getMessage());
            ToastHelper.showShortToast(ClassPhotoActivity.this, "文件不存在");
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rereads the selected tab from the database every time the screen resumes, including
        // right after onCreate.
        loadPhotos(userType);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the current user in the saved-state bundle under the loginedUser key.
        outState.putSerializable("loginedUser", getCurrentUser());
    }

    @Override
    public void onOrientationChanged(int flag) {
        // Flags 3, 4 and 5 match the permission request codes used in initTitle, and repeat the
        // album, camera and video actions without a new permission check. Any other flag gets only
        // the base class handling.
        super.onOrientationChanged(flag);

        if (3 == flag) {
            // 相册
            AlbumUtils.gotoAlbumForMulti(this, 9, 1);
        }

        if (4 == flag) {
            // 拍照
            pendingImageResult = CameraUtils.takePhoto(this, 2);
        }

        if (5 == flag) {
            Intent toIntent = new Intent();
            toIntent.setClass(this, VideoRecorderActivity.class);
            toIntent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            ClassPhotoActivity.this.startActivityForResult(toIntent, 3);
        }
    }
}
