/*
 * Shows a paging banner carousel built from the banner columns stored for the logged-in user, or
 * for a fixed id when nobody is logged in. The constructor runs initBanners. It either builds the
 * pages at once or first gets a token and runs an asynchronous layout task, whose success callback
 * calls setupViews. setupViews fills imageViews and dotViews and attaches BannerAdapter and
 * PageChangeListener to the pager. While the view is attached to a window, a single-thread
 * scheduler runs ScrollTask, which advances currentIndex and posts to the handler so that the page
 * changes on the handler's thread.
 */
package net.quatenex.szxy.android.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.action.ClientAcListActivity;
import net.quatenex.szxy.android.activity.login.LoginActivity;
import net.quatenex.szxy.android.activity.webview.WebViewActivity;
import net.quatenex.szxy.android.callback.ErrorCallback;
import net.quatenex.szxy.android.callback.SuccessCallback;
import net.quatenex.szxy.android.config.AppVersionInfo;
import net.quatenex.szxy.android.config.PreferenceStore;
import net.quatenex.szxy.android.config.mining.BannerMiningUploader;
import net.quatenex.szxy.android.dao.DaoRegistry;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.column.Column;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.enums.ColumnTypeEnum;
import net.quatenex.szxy.android.enums.Types;
import net.quatenex.szxy.android.helper.LoginUserStore;
import net.quatenex.szxy.android.helper.TokenHelper;
import net.quatenex.szxy.android.menu.module.MenuModules;
import net.quatenex.szxy.android.task.TokenTask;
import net.quatenex.szxy.android.column.task.LayoutTask;
import net.quatenex.szxy.android.column.task.LayoutTask2;
import net.quatenex.szxy.android.util.DateUtils2;

import org.apache.commons.lang.StringUtils;

public class SlideShowView extends FrameLayout {

    private Context context;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    private List<ImageView> imageViews;
    private List<View> dotViews;
    private ViewPager viewPager;
    private LoginedUser user;

    // 当前轮播页
    private int currentIndex = 0;

    // 定时任务
    private ScheduledExecutorService scheduler;

    /**
     * Created with the view, so messages run on that thread's looper, normally the UI thread.
     * ScrollTask sends empty messages from the scheduler thread, and the pager is moved here
     * because views must only be changed on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            viewPager.setCurrentItem(currentIndex);
        }

    };
    List<Column> columns;

    public SlideShowView(Context context) {
        this(context, null);
    }

    public SlideShowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideShowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // The pages are built either here or later from a task callback. Until then viewPager
        // stays null and ScrollTask skips its runs.
        initBanners();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each attach creates a new scheduler, and detach stops it with shutdownNow, so scrolling
        // runs only while the view is in a window.
        startAutoScroll();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        scheduler.shutdownNow();
    }

    private void startAutoScroll() {
        this.scheduler = Executors.newSingleThreadScheduledExecutor();
        // First tick after 1 second, then one every 4 seconds, on the executor's own thread.
        this.scheduler.scheduleAtFixedRate(new ScrollTask(), 1, 4, TimeUnit.SECONDS);
    }

    /**
     * There are three paths. If the user has no stored columns at all, ensureToken then
     * requestUserData fetch the layout. If only the banner columns are missing, loadBannerData
     * fetches it with module hashes. Otherwise the stored banners are shown right away.
     */
    private void initBanners() {
        user = LoginUserStore.getLastLoginUser(context);
        // The user is read even when logged out, but its id is used only when isLoggedIn confirms
        // a login; otherwise the fixed id string is used for both DAO lookups.
        final String userId = LoginUserStore.isLoggedIn(context) ? user.getUserId() : "0000000000";
        columns = DaoRegistry.getColumnDao().loadColumnsByModule(ColumnTypeEnum.BANNER_IMAGES.getImageCode(), userId);
        if (Validators.isEmpty(DaoRegistry.getColumnDao().loadColumnsByUser(userId))) {
            ensureToken(user);
        } else {
            if (Validators.isEmpty(columns)) {
                loadBannerData(userId, user);
            } else {
                setupViews();
            }
        }
    }

    private void setupViews() {
        // Reloads the user and the banner columns instead of reusing the fields, so a call from a
        // task's success callback sees what the store holds at that moment.
        user = LoginUserStore.getLastLoginUser(context);
        final String userId = LoginUserStore.isLoggedIn(context) ? user.getUserId() : "0000000000";
        columns = DaoRegistry.getColumnDao().loadColumnsByModule(ColumnTypeEnum.BANNER_IMAGES.getImageCode(), userId);
        imageViews = new ArrayList<ImageView>();
        dotViews = new ArrayList<View>();

        // Inflated with attachToRoot set to true, so the viewPager and dotLayout ids below are
        // found inside this view.
        LayoutInflater.from(context).inflate(R.layout.layout_slideshow, this, true);

        // With no banner columns, one local drawable is shown with no tag, so BannerAdapter loads
        // no URL for it. dotViews also stays empty, so PageChangeListener has no dots to update.
        if (Validators.isEmpty(columns)) {
            ImageView imageView2 = new ImageView(context);
            imageView2.setImageResource(R.drawable.banner_more);
            imageView2.setScaleType(ImageView.ScaleType.FIT_XY);
            imageViews.add(imageView2);

            viewPager = (ViewPager) findViewById(R.id.viewPager);
            viewPager.setFocusable(true);
            viewPager.setAdapter(new BannerAdapter());
            viewPager.setOnPageChangeListener(new PageChangeListener());
        } else {
            LinearLayout dotLayout = (LinearLayout) findViewById(R.id.dotLayout);
            dotLayout.removeAllViews();
            // 每张图片对应一个指示点
            for (int i = 0; i < columns.size(); i++) {


                final Column column = columns.get(i);
                ImageView imageView = new ImageView(context);
                imageView.setTag(columns.get(i).getImageUrl());
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                // When logged out, a banner whose URL is empty, carries the client activity marker
                // or points to the traffic page leads to LoginActivity. Any other URL opens in
                // WebViewActivity without a token.
                if (!LoginUserStore.isLoggedIn(context)) {
                    if (Validators.isEmpty(column.getThirdPartUrl()) || column.getThirdPartUrl().trim().contains("clickPath=gotoClientAcListActivity") || column.getThirdPartUrl().trim().contains("app/traffic.htm")) {
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                                intent.setClass(context, LoginActivity.class);
                                context.startActivity(intent);
                            }
                        });
                    } else {
                        if (!StringUtils.isEmpty(column.getThirdPartUrl())) {
                            imageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent();
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                                    intent.setClass(context, WebViewActivity.class);
                                    intent.putExtra("titileName", column.getTitle());
                                    intent.putExtra("isNeedToken", false);
                                    intent.putExtra("webUrl", column.getThirdPartUrl());
                                    context.startActivity(intent);
                                }
                            });
                        }
                    }
                } else {
                    // Runs for each banner every time the pages are built for a logged-in user,
                    // not on click.
                    BannerMiningUploader.getInstance(context).recordAndUpload(column.getTitle(), user);
                    // When logged in, the marker URL opens ClientAcListActivity. Any other
                    // non-empty URL opens WebViewActivity with cpId, appPage "banner" and
                    // isNeedToken set to true. A banner with an empty URL gets no click listener.
                    if (column.getThirdPartUrl() != null && column.getThirdPartUrl().trim().contains("clickPath=gotoClientAcListActivity")) {
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                                intent.setClass(context, ClientAcListActivity.class);
                                context.startActivity(intent);
                            }
                        });
                    } else {//所有的banner都去详情页面
                        if (!StringUtils.isEmpty(column.getThirdPartUrl())) {
                            imageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent();
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                                    intent.setClass(context, WebViewActivity.class);
                                    intent.putExtra("cpId", column.getCpId());
                                    intent.putExtra("appPage", "banner");
                                    intent.putExtra("titileName", column.getTitle());
                                    intent.putExtra("isNeedToken", true);
                                    intent.putExtra("webUrl", column.getThirdPartUrl());
                                    context.startActivity(intent);
                                }
                            });
                        }
                    }
                }


                imageViews.add(imageView);

                // One dot per banner, in the same order as imageViews, so dot i matches page i.
                // Each dot gets its drawable only when onPageSelected runs. The margins are 4 raw
                // pixels on each side.
                ImageView dotView = new ImageView(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.leftMargin = 4;
                params.rightMargin = 4;
                dotLayout.addView(dotView, params);
                dotViews.add(dotView);
            }

            viewPager = (ViewPager) findViewById(R.id.viewPager);
            viewPager.setFocusable(true);

            viewPager.setAdapter(new BannerAdapter());
            viewPager.setOnPageChangeListener(new PageChangeListener());
        }
    }

    /**
     * When logged out, the layout is fetched with a null user. When logged in, a stored token is
     * put on the user first; if there is none, a TokenTask fetches one and its success callback
     * continues the load.
     */
    private void loadBannerData(String userId, final LoginedUser user) {
        if (!LoginUserStore.isLoggedIn(context)) {
            fetchLayoutJson(null, userId);
        } else {
            String token = TokenHelper.getToken(context, user);
            if (!StringUtils.isEmpty(token)) {
                user.setToken(token);
                fetchLayoutJson(user, userId);
            } else {
                TokenTask task = new TokenTask(context, false);
                task.setSuccessCallback(new SuccessCallback() {
                    @Override
                    public void onSuccess(Result result) {
                        user.setToken((String) result.getValue());
                        fetchLayoutJson(user, userId);
                    }
                });
                task.execute(new KeyValuePair(user));
            }
        }
    }

    private void fetchLayoutJson(final LoginedUser user, final String userId) {
        LayoutTask task = null;
        // Hashes for all column types of the menu modules under this user id are sent along with
        // the version name, the user and a caller tag.
        Map<String, String> moduleHash = DaoRegistry.getModuleHashDao().loadModuleHashes(MenuModules.getAllColumnTypes(), userId);
        String versionName = AppVersionInfo.getInstance(context).getVersionName();
        task = new LayoutTask(context, false);
        task.setSuccessCallback(new SuccessCallback() {
            @Override
            public void onSuccess(Result result) {
                PreferenceStore prefs = PreferenceStore.getInstance(context);

                // On success, the current time is stored under a key that ends with the user id,
                // and then the pages are built from the refreshed store.
                prefs.put("layout_json_check_time" + userId, DateUtils2.formatMillis(new Date()), Types.STRING);
                setupViews();
            }
        });
        task.setErrorCallback(new ErrorCallback() {
            @Override
            public void onError(Result result) {
                String result1 = result.getMessage();
                // Only the invalid-or-expired-token message is handled, and only by starting a new
                // TokenTask when a user was given. Other errors are ignored here.
                if ("无效或者已过期的token值".equals(result1)) {
                    if (user != null) {
                        new TokenTask(context, false).execute(new KeyValuePair(user));
                    }
                }
            }
        });
        task.execute(new KeyValuePair(versionName), new KeyValuePair(
                moduleHash), new KeyValuePair(user), new KeyValuePair("SlideShowView"));
    }

    /**
     * Same token steps as loadBannerData, but continues with requestUserData, which uses
     * LayoutTask2 without module hashes.
     */
    private void ensureToken(final LoginedUser user) {
        if (!LoginUserStore.isLoggedIn(context)) {
            requestUserData(null);
        } else {
            String token = TokenHelper.getToken(context, user);
            if (!StringUtils.isEmpty(token)) {
                user.setToken(token);
                requestUserData(user);
            } else {
                TokenTask task = new TokenTask(context, false);
                task.setSuccessCallback(new SuccessCallback() {
                    @Override
                    public void onSuccess(Result result) {
                        user.setToken((String) result.getValue());
                        requestUserData(user);
                    }
                });
                task.execute(new KeyValuePair(user));
            }
        }
    }

    private void requestUserData(final LoginedUser user) {
        String versionName = AppVersionInfo.getInstance(context).getVersionName();
        LayoutTask2 task = new LayoutTask2(context, false);
        task.setSuccessCallback(new SuccessCallback() {
            @Override
            public void onSuccess(Result result) {
                setupViews();
            }
        });
        task.setErrorCallback(new ErrorCallback() {

            @Override
            public void onError(Result result) {
                String result1 = result.getMessage();
                if ("无效或者已过期的token值".equals(result1)) {
                    if (user != null) {
                        new TokenTask(context, false).execute(new KeyValuePair(user));
                    }
                }
            }
        });
        task.execute(new KeyValuePair(versionName), new KeyValuePair(user), new KeyValuePair("SlideShowView"));
    }

    /**
     * Keeps currentIndex in step with swipes, highlights the matching dot and wraps around when a
     * drag ends at the first or last page.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Set to false on dragging (1) and to true on settling (2). A settle caused by
         * ScrollTask's setCurrentItem therefore stops the idle state (0) from wrapping.
         */
        boolean isAutoPlay = false;

        @Override
        public void onPageSelected(int position) {
            currentIndex = position;

            for (int i = 0; i < dotViews.size(); i++) {
                if (i == position) {
                    dotViews.get(position).setBackgroundResource(R.drawable.icon_lunbo_sel);
                } else {
                    dotViews.get(i).setBackgroundResource(R.drawable.icon_lunbo);
                }
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
            switch (arg0) {
                case 1:
                    isAutoPlay = false;
                    break;
                case 2:
                    isAutoPlay = true;
                    break;
                case 0:
                    // A drag that goes idle without settling wraps the pager. With 3 pages, page 2
                    // jumps to 0 and page 0 jumps to 2.
                    if (viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1 && !isAutoPlay) {
                        viewPager.setCurrentItem(0);
                    } else if (viewPager.getCurrentItem() == 0 && !isAutoPlay) {
                        viewPager.setCurrentItem(viewPager.getAdapter().getCount() - 1);
                    }
                    break;
            }
        }
    }

    /**
     * Serves the prebuilt views in imageViews directly. instantiateItem adds the view to the pager
     * and returns it as the page key, which is why isViewFromObject compares by identity.
     */
    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView(((View) imageViews.get(arg1)));
        }

        @Override
        public Object instantiateItem(View arg0, int arg1) {
            ImageView iv = imageViews.get(arg1);
            if (iv.getTag() != null) {
                // The tagged URL is requested from ImageLoader each time the page is instantiated,
                // including after destroyItem removed it.
                imageLoader.displayImage("" + iv.getTag(), iv);
            }
            ((ViewPager) arg0).addView(((View) imageViews.get(arg1)));
            return imageViews.get(arg1);
        }

        @Override
        public void finishUpdate(View arg0) {

        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {

        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View arg0) {

        }
    }

    private class ScrollTask implements Runnable {

        @Override
        public void run() {
            // 轮播图尚未初始化时跳过本次滚动
            if (viewPager == null) {
                return;
            }
            synchronized (viewPager) {
                // Wraps to the first page after the last: with 3 banners, index 2 becomes (2 + 1)
                // % 3 = 0. imageViews holds at least one view whenever viewPager is set, because
                // both branches of setupViews add a view before assigning viewPager.
                currentIndex = (currentIndex + 1) % imageViews.size();
                handler.obtainMessage().sendToTarget();
            }
        }

    }
}
