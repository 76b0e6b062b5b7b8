/*
 * Shows the images named in the "image_urls" extra as a swipeable pager, one ImageViewerFragment
 * per URL. The start page is "image_index", or the page saved on recreation. A page-change
 * listener keeps the indicator text matching the page on screen. onSaveInstanceState writes the
 * current page under the same key that onCreate reads back.
 */
package net.quatenex.szxy.android.album;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.view.HackyViewPager;
import net.quatenex.szxy.android.album.ImageViewerFragment;

/**
 * 分页查看图片
 * 
 */
public class ImagePagerActivity extends FragmentActivity {

    /**
     * The pager element in image_pager must be a HackyViewPager, or the cast in onCreate throws a
     * ClassCastException.
     */
    private HackyViewPager viewPager;
    private TextView indicatorView;
    private int position;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_pager);

        position = getIntent().getIntExtra("image_index", 0);

        String[] imageUrls = getIntent().getStringArrayExtra("image_urls");

        viewPager = (HackyViewPager) findViewById(R.id.pager);
        indicatorView = (TextView) findViewById(R.id.indicator);
        ImagePagerAdapter pagerAdapter = new ImagePagerAdapter(getSupportFragmentManager(), imageUrls);
        viewPager.setAdapter(pagerAdapter);

        // The indicator starts at 1. For a nonzero start, setCurrentItem below fires
        // onPageSelected, which corrects it.
        CharSequence text = getString(R.string.viewpager_indicator, 1, viewPager.getAdapter().getCount());
        indicatorView.setText(text);

        // Registered before setCurrentItem so that a start page other than 0 updates the
        // indicator.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // Pages are counted from 0, while the indicator counts from 1.
                CharSequence text = getString(R.string.viewpager_indicator, arg0 + 1, viewPager.getAdapter().getCount());
                indicatorView.setText(text);
            }

        });

        if (savedInstanceState != null) {
            // After recreation the saved page wins over image_index from the intent.
            position = savedInstanceState.getInt("STATE_POSITION");
        }

        // ViewPager clamps an index past the last page. With 5 URLs and an image_index of 9, the
        // pager opens on page 4 and the indicator reads 5 of 5.
        viewPager.setCurrentItem(position);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("STATE_POSITION", viewPager.getCurrentItem());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * FragmentStatePagerAdapter may destroy fragments for pages far from the current one and keep
     * only their saved state, which bounds memory for long image lists.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public String[] imageUrls;

        public ImagePagerAdapter(FragmentManager fm, String[] fileList) {
            super(fm);
            this.imageUrls = fileList;
        }

        @Override
        public int getCount() {
            // A missing image_urls extra gives an empty pager.
            return imageUrls == null ? 0 : imageUrls.length;
        }

        @Override
        public Fragment getItem(int position) {
            // The adapter asks only for positions below getCount, so the index always falls inside
            // imageUrls. Each call builds a new fragment, with 1 as the second argument for every
            // page.
            return ImageViewerFragment.newInstance(imageUrls[position], 1);
        }
    }

}
