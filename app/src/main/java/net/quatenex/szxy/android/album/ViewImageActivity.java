/*
 * Pages through full-screen images with a ViewPager, one ImageViewerFragment per page, and shows a
 * "current / total" indicator. The loadType extra decides where the page strings come from
 * (message contents for 2, the image_urls extra for 1, 3 and 4) and which fragment factory getItem
 * calls. The starting page comes from image_index, is replaced by the saved page after recreation,
 * and for loadType 2 is replaced again by the index of msgId in msgIdList.
 */
package net.quatenex.szxy.android.album;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.view.HackyViewPager;

public class ViewImageActivity extends FragmentActivity {

    private HackyViewPager viewPager;
    private TextView indicatorView;
    private int position;
    private int loadType;
    private String msgId;
    private LoginedUser loginedUser;
    private int toType;
    private boolean isOut;
    // 用来记住这个msgId是在第几个位置
    private List<String> msgIdList;
    /**
     * Page strings for loadType 2; index i must match index i of msgIdList, since getItem pairs
     * them by position.
     */
    private List<String> msgContentList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_pager);

        Intent intent = getIntent();
        position = intent.getIntExtra("image_index", 0);

        String[] imageUrls = getIntent().getStringArrayExtra("image_urls");

        loadType = getIntent().getIntExtra("param.loadtype", 0);
        msgId = getIntent().getStringExtra("param.msg.id");

        loginedUser = (LoginedUser) getIntent().getSerializableExtra("param.logined_user");
        toType = getIntent().getIntExtra("param.toType", 0);
        isOut = getIntent().getBooleanExtra("param.msg.is.out", false);
        msgIdList = (List<String>) getIntent().getSerializableExtra("param.msg.id.list");
        msgContentList = (List<String>) getIntent().getSerializableExtra("param.msg.content.list");

        viewPager = (HackyViewPager) findViewById(R.id.pager);
        indicatorView = (TextView) findViewById(R.id.indicator);

        // Types 1, 3 and 4 page through the same image_urls array and differ only in how getItem
        // builds each fragment.
        if (loadType == 1) {
            // 查看图片
            viewPager.setAdapter(new ViewImagePagerAdapter(getSupportFragmentManager(), imageUrls));
        } else if (loadType == 2) {
            viewPager.setAdapter(new ViewImagePagerAdapter(getSupportFragmentManager(), msgContentList
                    .toArray(new String[msgContentList.size()])));
        } else if (loadType == 3) {
            viewPager.setAdapter(new ViewImagePagerAdapter(getSupportFragmentManager(), imageUrls));
        } else if (loadType == 4) {
            viewPager.setAdapter(new ViewImagePagerAdapter(getSupportFragmentManager(), imageUrls));
        }

        // The indicator format takes the 1-based page and the page count; it starts at page 1.
        CharSequence text = getString(R.string.viewpager_indicator, 1, viewPager.getAdapter().getCount());
        indicatorView.setText(text);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // arg0 is zero-based, so selecting the third page (arg0 2) shows 3.
                CharSequence text = getString(R.string.viewpager_indicator, arg0 + 1, viewPager.getAdapter().getCount());
                indicatorView.setText(text);
            }

        });

        // A page saved by onSaveInstanceState takes precedence over the intent's image_index.
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt("STATE_POSITION");
        }
        // Message images are located by id: with msgIdList [a, b, c] and msgId b, position becomes
        // 1. The loop does not stop at a match, so a repeated id resolves to its last index, and
        // with no match the earlier position is kept. Because this runs after the saved-state
        // restore, it overrides that restore.
        if (loadType == 2) {
            for (int i = 0; i < msgIdList.size(); i++) {
                if (msgId.equals(msgIdList.get(i))) {
                    position = i;
                }
            }
        }

        viewPager.setCurrentItem(position);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the visible page under the key that onCreate reads back.
        outState.putInt("STATE_POSITION", viewPager.getCurrentItem());
    }

    private class ViewImagePagerAdapter extends FragmentStatePagerAdapter {

        /**
         * May be null, in which case getCount reports zero pages.
         */
        public String[] imageUrls;

        public ViewImagePagerAdapter(FragmentManager fm, String[] fileList) {
            super(fm);
            this.imageUrls = fileList;
        }

        @Override
        public int getCount() {
            return imageUrls == null ? 0 : imageUrls.length;
        }

        /**
         * Each page gets its own URL by position. loadType 1, 4 and any other value use plain
         * newInstance, 3 also passes the logged-in user, and 2 passes the message data.
         */
        @Override
        public Fragment getItem(int position) {
            if (loadType == 1) {
                return ImageViewerFragment.newInstance(imageUrls[position], loadType);
            } else if (loadType == 2) {
                // Every page receives toType and isOut from the intent, and its own id from msgIdList.
                return ImageViewerFragment.newInstanceWithMessage(imageUrls[position], loadType, toType, msgIdList.get(position), isOut,
                        loginedUser);
            } else if (loadType == 3) {
                return ImageViewerFragment.newInstanceWithUser(imageUrls[position], loadType, loginedUser);
            } else if (loadType == 4) {
                return ImageViewerFragment.newInstance(imageUrls[position], loadType);
            } else {
                return ImageViewerFragment.newInstance(imageUrls[position], loadType);
            }
        }
    }

}
