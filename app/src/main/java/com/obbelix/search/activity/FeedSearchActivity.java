/*
 * Shows one feed, a question image with its answers, and handles the upload and search steps
 * around it. onCreate restores a saved FeedDetail, registers a receiver for upload, search and
 * delete broadcasts, builds the views, and then calls loadFeedDetail. That method takes the detail
 * from class extras, the saved state or FeedCache, and finishes the screen if none is found. It
 * starts an asynchronous image load whose result reaches showImage. It then either starts an
 * upload for a feed that has not been uploaded yet, or calls showFeedDetail at once.
 * showFeedDetail fills a ViewPager with one page per answer and binds a tab strip in the title
 * bar. The bottom buttons post a FeedEvent for the live class, relaunch the search, or retry the
 * upload.
 */
package com.obbelix.search.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbelix.common.activity.BaseTitleBarActivity;
import com.obbelix.common.data.FeedCache;
import com.obbelix.common.data.FeedRepository;
import com.obbelix.common.image.FeedImageLoader;
import com.obbelix.common.model.FeedAnswer;
import com.obbelix.common.model.FeedDetail;
import com.obbelix.common.model.UploadImageTask;
import com.obbelix.common.utils.AppConfig;
import com.obbelix.common.utils.ClassExtras;
import com.obbelix.common.utils.DensityUtils;
import com.obbelix.common.utils.ScreenUtil;
import com.obbelix.common.utils.StringUtil;
import com.obbelix.common.views.FeedImageOverlay;
import com.obbelix.common.views.FeedLoadingView;
import com.obbelix.common.views.ImageTouchView;
import com.obbelix.common.views.PagerSlidingTabStrip;
import com.obbelix.common.views.WrapFeedSearchView;
import com.obbelix.payment.activity.ClassHourActivity;
import com.obbelix.sdk.R;
import com.obbelix.search.FeedUploader;
import com.obbelix.search.SearchLauncher;
import com.obbelix.search.adapter.FeedAnswerAdapter;
import com.obbelix.search.event.FeedEvent;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * feed详情页面
 */
@SuppressLint("HandlerLeak")
public class FeedSearchActivity extends BaseTitleBarActivity implements View.OnClickListener,
        WrapFeedSearchView.CheckListener {

    /**
     * Set to null in onDestroy, so later code checks it before use.
     */
    FeedLoadingView loadingView;
    WrapFeedSearchView searchView;
    private ViewPager answerPager;
    FeedImageOverlay overlayImage;
    FeedImageOverlay tempOverlayImage;
    View bottomLayout;
    View researchLayout;
    View liveLayout;
    TextView researchText;
    ImageView researchIcon;

    ImageTouchView detailImage;

    FeedAnswerAdapter pagerAdapter;

    private PagerSlidingTabStrip tabStrip;
    /**
     * Becomes true the first time answers are shown and is never reset. After that, showFeedDetail
     * no longer switches to the no-result view.
     */
    private boolean hasResult;

    /**
     * Starts as the intent's feed_id and is replaced by the fid of the FeedDetail once one is
     * found.
     */
    String feedId;
    /**
     * The fid of the feed whose upload task was last started.
     */
    String currentFeedId;
    FeedDetail feedDetail;
    private final int pageType = 0;

    boolean pendingFlag=false;

    /**
     * Built with this activity so that its messages can reach back into the screen.
     */
    Handler handler = new ResultHandler(this);

    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver mReceiver = new FeedReceiver(this);

    // 供图片加载回调显示图片
    static void onImageLoaded(FeedSearchActivity activity, Bitmap bitmap) {
        activity.showImage(bitmap);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saved under the same key that onCreate reads back, which requires FeedDetail to be
        // Serializable.
        outState.putSerializable("save_instance_cur_feed_detail",feedDetail);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_search);
        // A restored detail can still be replaced in loadFeedDetail: when class extras exist,
        // their feed_detail entry wins, even if it is null.
        if(savedInstanceState != null)
        {
            Serializable ser = savedInstanceState.getSerializable("save_instance_cur_feed_detail");
            if(ser != null)
            {
                feedDetail = (FeedDetail) ser;
            }
        }

        // Registered before loadFeedDetail, which may start an upload, so the upload's result
        // broadcasts already have a receiver.
        registerBroadcast();
        // initViews must run first, because loadFeedDetail and its callees use overlayImage,
        // loadingView, bottomLayout and answerPager.
        initViews();
        loadFeedDetail();
    }

    /**
     * 加载Feed详情
     */
    private void loadFeedDetail() {
        // These extras are looked up by this class rather than carried in the intent.
        HashMap<String, Object> extras = ClassExtras.getExtras(getClass());
        if (extras != null) {
            feedDetail = (FeedDetail) extras.get("feed_detail");
        }
        feedId = getIntent().getStringExtra("feed_id");
        titleBar.setMenu2Visible(View.GONE);
        // 优先从传递过来的FeedDetail取数据，然后再从缓存里取
        if (feedDetail == null && StringUtil.isNotEmpty(feedId)) {
            // The cache is consulted only when neither the extras nor the saved state supplied a
            // detail.
            feedDetail = FeedCache.getInstance().getFeed(feedId);
        }
        if (feedDetail == null) {// 没获取到FeedDetail，关闭页面
            // The views and the receiver are already set up at this point, so onDestroy still has
            // the receiver to unregister.
            finish();
        } else {
            feedId = feedDetail.getFid();
            // 加载Feed图片
            loadImage(feedDetail.getImg());
            if (!feedDetail.isHasUpload()) {
                currentFeedId = feedDetail.getFid();
                // startUpload does nothing when the repository has no task for this fid, so the
                // screen stays without a loading animation.
                startUpload(FeedRepository.getInstance().getTask(currentFeedId));
            } else {
                showFeedDetail(feedDetail, false);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This pairs with the registerReceiver call in onCreate.
        unregisterReceiver(mReceiver);
        if (loadingView != null) {
            loadingView.cancelPendingHide();
            // Setting the field to null makes startUpload and playShowAnimation skip the loading
            // view afterwards.
            loadingView = null;
        }
        if (overlayImage != null) {
            // Both overlays release their bitmaps, including the temporary one used only by the
            // fly-in animation.
            overlayImage.clearBitmap();
        }
        if (tempOverlayImage != null) {
            tempOverlayImage.clearBitmap();
        }

    }

    /**
     * 初始化各个组件
     */
    @SuppressLint("InflateParams")
    private void initViews() {
        titleBar.setMenuVisible(View.VISIBLE);
        // Only flavor 2 relabels the title bar menu.
        if (AppConfig.flavor == 2) {
            titleBar.setMenuText("我的");
        }

        searchView = (WrapFeedSearchView) findViewById(R.id.feed_layout);
        // The front content holds the answer pager and the loading view. The back content holds
        // the feed image. Both go into searchView, which asks this activity through CheckListener
        // whether the content is at the top.
        View content = LayoutInflater.from(this).inflate(
                R.layout.feed_viewpager, null);
        searchView.setContent(content);

        View backContent = LayoutInflater.from(this).inflate(
                R.layout.activity_feed_loading_part, null);
        searchView.setBackContent(backContent);
        searchView.setChecklister(this);

        answerPager = (ViewPager) content
                .findViewById(R.id.skin_answer_viewpager);
        // Up to five pages on each side stay alive, so answer fragments and their web views are
        // not rebuilt while the user swipes between them.
        answerPager.setOffscreenPageLimit(5);
        // The pager stays hidden until showFeedDetail finds answers.
        answerPager.setVisibility(View.GONE);

        loadingView = (FeedLoadingView) content
                .findViewById(R.id.feed_search_result_loading);
        tempOverlayImage = (FeedImageOverlay) findViewById(R.id.feed_search_result_image_temp);
        overlayImage = (FeedImageOverlay) backContent
                .findViewById(R.id.feed_search_imgview);
        bottomLayout = findViewById(R.id.skin_feed_search_buttom_layout);
        researchLayout = findViewById(R.id.skin_feed_search_buttom_research_layout);
        liveLayout = findViewById(R.id.skin_feed_search_buttom_live_layout);
        researchText = (TextView) findViewById(R.id.skin_feed_search_buttom_research_text);
        researchIcon = (ImageView) findViewById(R.id.skin_feed_search_buttom_research_icon);
        detailImage = (ImageTouchView) findViewById(R.id.feed_search_result_image_detail);

        initTabStrip();
        // 底部两个按钮注册监听
        researchLayout.setOnClickListener(this);
        liveLayout.setOnClickListener(this);

        overlayImage.setOverlayListener(new ImageOverlayListener(this));
        // 切换答案时的监听
        answerPager.setOnPageChangeListener(new PageChangeListener(this, tabStrip));
    }

    /**
     * 初始化答案上部的tab标题
     */
    private void initTabStrip() {
        // The tab strip is created in code and placed in the title bar's center area, and is bound
        // to the pager later in showFeedDetail.
        tabStrip = new PagerSlidingTabStrip(this);
        tabStrip.setTextSize(14);
        tabStrip.setJustShow(true);
        FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        titleBar.addToCenterLayout(tabStrip, layout);
        titleBar.showTitleLayout();
    }


    /**
     * 计算图片显示高度
     */
    private int computeImageHeight(Bitmap bitmap) {
        // Returns 0 for a null bitmap or one with a zero dimension.
        int height = 0;
        if (bitmap != null) {
            int bitWidth = bitmap.getWidth();
            int bitHeight = bitmap.getHeight();
            if (bitWidth != 0 && bitHeight != 0) {
                int width = ScreenUtil
                        .getScreenWidth(getApplicationContext());
                int screenHeight = ScreenUtil
                        .getScreenHeight(getApplicationContext());
                // The height is capped at a quarter of the screen when the screen is 480 px tall
                // or less, and at a third otherwise.
                if (screenHeight <= 480) {
                    height = screenHeight / 4;
                } else {
                    height = screenHeight / 3;
                }
                // destHeight is the bitmap's height when scaled to the screen width. For a
                // 1000×500 bitmap on a 1080×1920 screen it is 500/(1000/1080) = 540, which is
                // below the cap of 640, so the result is 540.
                int destHeight = (int) (bitHeight / ((float) bitWidth / width));
                if (destHeight <= height) {
                    height = destHeight;
                }
            }
        }
        return height;
    }

    /**
     * 上传问题
     */
    private void startUpload(UploadImageTask task) {
        // A null task leaves the screen unchanged.
        if (task != null) {
            if (loadingView != null) {
                loadingView.showLoading(R.anim.respage_loading, null);
            }
            // The bottom buttons stay hidden while searching; updateBottomButtons shows them
            // again.
            bottomLayout.setVisibility(View.GONE);
            titleBar.setTitleBarText(getString(R.string.feed_searching));
            // The upload's outcome is expected through the broadcasts listed in registerBroadcast.
            FeedUploader.upload(getApplicationContext(), task);
        }
    }

    /**
     * 展示Feed详情及答案
     */
    final void showFeedDetail(FeedDetail detail, boolean animation) {
        if (detail != null) {
            // 状态变化时通知其它页面
            if (detail != null && detail.getStats() != null && feedDetail != null
                    && !detail.getStats().equals(feedDetail.getStats())) {
                Intent intent = new Intent("com.obbelix.common.broadcast.feed_show_status_changed");
                intent.putExtra("feed_id", detail.getFid());
                sendBroadcast(intent);
            }
            feedDetail = detail;
            List<FeedAnswer> answers = detail.getAnswers();
            // A detail with a null or empty answer list leaves the pager hidden.
            if (answers != null && answers.size() > 0) {
                hasResult = true;
                answerPager.setVisibility(View.VISIBLE);
                titleBar.showCenterLayout();
                List<String> titles = new ArrayList<>();
                for (int index = 0; index < answers.size(); index++) {
                    FeedAnswer answer = answers.get(index);
                    titles.add(new StringBuffer().append(answer.getSubject()).toString());
                }
                // The adapter receives the whole answer list plus the detail's text and the two
                // clzcLiter fields.
                pagerAdapter = new FeedAnswerAdapter(getSupportFragmentManager(), answers,
                        detail.getText(), detail.getClzcLiterId(), detail.getClzcLiterTitle());
                answerPager.setAdapter(pagerAdapter);
                tabStrip.setViewPager(answerPager, false, null);
                tabStrip.notifyDataSetChanged();
                titleBar.setTitleBarText(getString(R.string.feed_result_best));
                // The answer reveal is posted 100 ms later and carries the animation flag through
                // to ShowAnswerRunnable.
                handler.postDelayed(new ShowAnswerRunnable(this, animation), 100L);
            }
            if (!hasResult) {
                titleBar.setMenuVisible(View.VISIBLE);
                titleBar.setMenu2Visible(View.GONE);
                titleBar.setTitleBarText("无结果");
                // Stats "27" also hides the title bar menu on the no-result view.
                if ("27".equals(detail.getStats())) {
                    titleBar.setMenuVisible(View.GONE);
                }
                // loadingView is used here without a null check, so this path assumes the activity
                // has not been destroyed.
                loadingView.showLoading(R.anim.respage_lose, new LoseListener(this));
            }
        }
    }


    /**
     * 重置底部按钮显示
     */
    final void updateBottomButtons() {
        // The live button depends on the detail's isLiveAble. The research label is set to the
        // camera text, which onClick uses to choose between relaunching the search and retrying
        // the upload.
        liveLayout.setVisibility(feedDetail.isLiveAble() ? View.VISIBLE : View.GONE);
        researchText.setText(R.string.feed_reset_to_camera);
        researchIcon.setVisibility(View.VISIBLE);
        researchLayout.setVisibility(View.VISIBLE);

        if (researchLayout.getVisibility() == View.GONE
                && liveLayout.getVisibility() == View.GONE) {
            bottomLayout.setVisibility(View.GONE);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 响应底部按钮的点击
     */
    @Override
    public void onClick(View v) {
        // 避免快速点击
        if (DensityUtils.isFastClick()) {
            return;
        }
        if (v.getId() == R.id.skin_feed_search_buttom_live_layout) {
            // Opens the live screen through ObbelixManager.onEvent while ObbelixManager is registered.
            EventBus.getDefault().post(
                    new FeedEvent(this, feedId, feedDetail.getImg()));
        } else if (v.getId() == R.id.skin_feed_search_buttom_research_layout) {
            // The action is chosen by the label currently shown: the camera text relaunches the
            // search and closes this screen, and the upload text retries the upload for this feed.
            String researchStr = researchText.getText().toString();
            if (getString(R.string.feed_reset_to_camera).equals(researchStr)) {
                SearchLauncher.launch(this);
                finish();
            } else if (getString(R.string.feed_reset_to_upload).equals(
                    researchStr)) {
                currentFeedId = feedDetail.getFid();
                startUpload(FeedRepository.getInstance().getTask(
                        currentFeedId));
            }
        }
    }


    @Override
    public void onBackPressed() {
        // 如果图片正在显示，则隐藏掉
        if (detailImage != null && detailImage.getVisibility() != View.GONE) {
            detailImage.setVisibility(View.GONE);
        } else {
            finish();
        }
    }

    // --------------------------------feed加载动画开始--------------------------------//

    /**
     * 加载Feed的图片
     */
    private void loadImage(String url) {
        overlayImage.setVisibility(View.VISIBLE);
        // The callback keeps this activity and the URL and later delivers the bitmap through
        // onImageLoaded.
        FeedImageLoader.getInstance(getApplicationContext()).load(url,
                new ImageLoadCallback(this, url), FeedImageLoader.DEFAULT_OPTIONS);
    }


    /**
     * 显示Feed图片
     */
    private void showImage(Bitmap bitmap) {
        // The same computed height is applied to both overlays and to searchView's header, so the
        // image and the header stay aligned.
        int imgHeight = computeImageHeight(bitmap);
        // 在FeedDeail页直接显示
        overlayImage.setBitmap(bitmap);
        android.view.ViewGroup.LayoutParams params = overlayImage.getLayoutParams();
        params.height = imgHeight;
        overlayImage.setLayoutParams(params);
        // 从背后飞出
        int imgOritent = getIntent().getIntExtra("img_orient", 0);
        if (imgOritent != 0) {
            overlayImage.setVisibility(View.GONE);
            tempOverlayImage.setBitmap(bitmap);
            tempOverlayImage.setVisibility(View.VISIBLE);
            android.view.ViewGroup.LayoutParams params1 = tempOverlayImage.getLayoutParams();
            params1.height = imgHeight;
            tempOverlayImage.setLayoutParams(params1);
            float imgLeft = getIntent().getFloatExtra("img_left", 0F);
            float imgTop = getIntent().getFloatExtra("img_top", 0F);
            float imgRight = getIntent().getFloatExtra("img_right", 0F);
            float imgButtom = getIntent().getFloatExtra("img_buttom", 0F);
            playImageFlyAnimation(bitmap, imgOritent, imgLeft, imgTop, imgRight,
                    imgButtom);
        } else {
            tempOverlayImage.setVisibility(View.GONE);
            overlayImage.setVisibility(View.VISIBLE);
        }

        searchView.setHeaderHeight(imgHeight,true);
    }

    /**
     * 动画：显示图片
     */
    private void playImageFlyAnimation(final Bitmap bitmap, int imgOritent,
                                       float imgLeft, float imgTop, float imgRight, float imgButtom) {

        // These defaults give an animation that neither moves, rotates nor scales, which is what
        // any orientation other than 1–3 gets.
        float fromXDelta = 0;
        float toXDelta = 0;
        float fromYDelta = 0;
        float toYDelta = 0;
        float scale = 1;
        float fromDegrees = 0;
        float toDegrees = 0;

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int dp48 = getResources().getDimensionPixelSize(R.dimen.dp48);

        // movex and movey are the width and height of the source rectangle, and scale is the
        // starting size relative to the screen width. For orientation 1, a rectangle 270 px wide
        // on a 1080 px screen starts at scale 0.25.
        float movex = imgRight - imgLeft;
        float movey = imgButtom - imgTop;
        switch (imgOritent) {
            case 1:
                fromXDelta = imgLeft;
                toXDelta = 0;
                fromYDelta = imgTop - dp48;
                toYDelta = 0;
                scale = movex / width;
                fromDegrees = 0;
                toDegrees = 0;
                break;
            // Orientations 2 and 3 start rotated by 90 and −90 degrees and use the rectangle's
            // height as the width to scale from. They start from its right or bottom edge instead
            // of its left or top, and every start Y is shifted up by dp48.
            case 2:
                fromXDelta = imgRight;
                toXDelta = 0;
                fromYDelta = imgTop - dp48;
                toYDelta = 0;
                scale = movey / width;
                fromDegrees = 90;
                toDegrees = 0;
                break;
            case 3:
                fromXDelta = imgLeft;
                toXDelta = 0;
                fromYDelta = imgButtom - dp48;
                toYDelta = 0;
                scale = movey / width;
                fromDegrees = -90;
                toDegrees = 0;
                break;
            default:
                break;
        }
        // The set shares one interpolator, and rotation and scale pivot on the view's top-left
        // corner, so all three motions end together after 600 ms at the overlay's normal place.
        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation tAnim = new TranslateAnimation(
                Animation.ABSOLUTE, fromXDelta, Animation.ABSOLUTE,
                toXDelta, Animation.ABSOLUTE, fromYDelta,
                Animation.ABSOLUTE, toYDelta);
        RotateAnimation rAnim = new RotateAnimation(fromDegrees, toDegrees,
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
        ScaleAnimation sAnim = new ScaleAnimation(scale, 1, scale, 1,
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
        animationSet.addAnimation(sAnim);
        animationSet.addAnimation(rAnim);
        animationSet.addAnimation(tAnim);
        animationSet.setDuration(600);
        animationSet.setAnimationListener(new FlyAnimationListener(this));
        tempOverlayImage.startAnimation(animationSet);

    }

    @Override
    public boolean isContentAtTop() {
        // This is false until an adapter exists, and also while the current page's fragment is
        // missing or not added.
        if (pagerAdapter != null) {
            FeedSearchFragment fragment = pagerAdapter.getCurrentFragment();
            return fragment != null && fragment.isAdded() && fragment.isScrolledToTop();
        }
        return false;
    }

    @Override
    public boolean hasContent() {
        return pagerAdapter != null && pagerAdapter.getCount() > 0;
    }

    /**
     * 动画播放
     */
    final void playShowAnimation() {
        // The loading view is hidden before the pager fades in, and ShowAnimationListener receives
        // the end of the animation.
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        Animation animation = AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.feed_detail_show);
        animation
                .setAnimationListener(new ShowAnimationListener(this));
        answerPager.startAnimation(animation);
    }

    private void registerBroadcast() {
        IntentFilter mIntentFiler = new IntentFilter();
        // The upload failure action is spelled feed_upload_faile, and it must match exactly the
        // action the sender uses.
        mIntentFiler.addAction("com.obbelix.common.broadcast.feed_upload_success");
        mIntentFiler.addAction("com.obbelix.common.broadcast.feed_upload_faile");
        mIntentFiler.addAction("com.obbelix.common.broadcast.feed_search_success");
        mIntentFiler.addAction("com.obbelix.common.broadcast.feed_delete");
        this.registerReceiver(mReceiver, mIntentFiler);
    }

    @Override
    public void menuListener(View view) {
        // After the base class handles the menu tap, the ClassHourActivity screen opens.
        super.menuListener(view);
        startActivity(new Intent(this, ClassHourActivity.class));
    }

}
