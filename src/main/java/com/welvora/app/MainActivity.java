/*
 * Main screen with four swipeable pages (news, magazine, BBS, me) in a ViewPager and a row of tabs
 * that highlights the current page. onCreate builds the tab views, then initFragmentManager fills
 * the page list and adapter. Tab clicks, switchFragment and swipes all go through
 * removeAndSetTabStyle, so icon and title selection follows the page. A static field exposes the
 * live instance through getInstance until finish clears it, and back asks for confirmation before
 * closing.
 */
package com.welvora.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvora.R;
import com.welvora.app.bbs.BBSFragment;
import com.welvora.app.magazine.MagazineFragment;
import com.welvora.app.me.MeFragment;
import com.welvora.app.news.NewsFragment;
import com.welvora.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {

    /**
     * Set in onCreate and cleared in finish, so getInstance returns null before the first creation
     * and once the activity has finished.
     */
    private static MainActivity mainActivityIns;

    private ViewPager mViewPager;

    private ImageView mNewsIcon;

    private ImageView mMagazineIcon;

    private ImageView mBbsIcon;

    private ImageView mMeIcon;

    private TextView mNewsTitle;

    private TextView mMagazineTitle;

    private TextView mBbsTitle;

    private TextView mMeTitle;

    private List<Fragment> fragments = new ArrayList<Fragment>();

    @Override
    public void onCreate(Bundle savedInstance) {

        super.requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstance);

        // Published before setContentView, so a caller of getInstance at this point would find the
        // views not yet set up.
        mainActivityIns = this;

        setContentView(R.layout.activity_main);

        initViews();

        initFragmentManager();
    }

    @Override
    public void onConfigurationChanged(Configuration config) {

        super.onConfigurationChanged(config);

    }

    @Override
    public void onBackPressed() {

        // Not cancelable, so only the two buttons close the dialog; confirm goes through the
        // overridden finish, clearing the static instance.
        new AlertDialog.Builder(this).setCancelable(false).setMessage(getString(R.string.exit)).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                finish();
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                dialogInterface.cancel();
            }
        }).create().show();

    }

    public static MainActivity getInstance() {

        return mainActivityIns;

    }

    @Override
    public  void  finish(){
        // Cleared before the base call so getInstance stops returning this activity as soon as
        // finishing starts.
        mainActivityIns = null;
        super.finish();
    }

    /**
     * Only indices 0 to 2 are handled; 3 (the me page) or any other value does nothing.
     */
    public void switchFragment(int index) {

        switch (index) {
            case 0:
                removeAndSetTabStyle(0);
                mViewPager.setCurrentItem(0, false);
                break;
            case 1:
                removeAndSetTabStyle(1);
                mViewPager.setCurrentItem(1, false);
                break;
            case 2:
                removeAndSetTabStyle(2);
                mViewPager.setCurrentItem(2, false);
                break;

        }
    }

    @Override
    public void onUserInteraction(View target) {

        // Each tab container maps to its page index, matching the order in which
        // initFragmentManager adds fragments; passing false jumps without animating, and other ids
        // go to the base class.
        switch (target.getId()) {

            case R.id.main_tab_news_container:

                removeAndSetTabStyle(0);

                mViewPager.setCurrentItem(0, false);

                break;

            case R.id.main_tab_magazine_container:

                removeAndSetTabStyle(1);

                mViewPager.setCurrentItem(1, false);

                break;

            case R.id.main_tab_bbs_container:

                removeAndSetTabStyle(2);

                mViewPager.setCurrentItem(2, false);

                break;

            case R.id.main_tab_me_container:

                removeAndSetTabStyle(3);

                mViewPager.setCurrentItem(3, false);

                break;

            default:

                super.onUserInteraction(target);

                break;
        }
    }

    private void initViews() {

        mViewPager = (ViewPager) findViewById(R.id.main_fragment_viewpager);

        // With four pages, a limit of 3 keeps every page's fragment alive whichever one is
        // current.
        mViewPager.setOffscreenPageLimit(3);

        mNewsIcon = (ImageView) findViewById(R.id.main_tab_news_icon);

        mMagazineIcon = (ImageView) findViewById(R.id.main_tab_magazine_icon);

        mBbsIcon = (ImageView) findViewById(R.id.main_tab_bbs_icon);

        mMeIcon = (ImageView) findViewById(R.id.main_tab_me_icon);

        mNewsTitle = (TextView) findViewById(R.id.main_tab_news_title);

        mMagazineTitle = (TextView) findViewById(R.id.main_tab_magazine_title);

        mBbsTitle = (TextView) findViewById(R.id.main_tab_bbs_title);

        mMeTitle = (TextView) findViewById(R.id.main_tab_me_title);

        findViewById(R.id.main_tab_news_container).setOnClickListener(getViewClickListener());

        findViewById(R.id.main_tab_magazine_container).setOnClickListener(getViewClickListener());

        findViewById(R.id.main_tab_bbs_container).setOnClickListener(getViewClickListener());

        findViewById(R.id.main_tab_me_container).setOnClickListener(getViewClickListener());
    }

    private void initFragmentManager() {

        FragmentManager fragmentManager = getSupportFragmentManager();

        NewsFragment newsFragment = new NewsFragment();

        MagazineFragment magazineFragment = new MagazineFragment();

        BBSFragment bbsFragment = new BBSFragment();

        MeFragment meFragment = new MeFragment();

        // List order fixes the page indices: news 0, magazine 1, BBS 2, me 3, which every tab
        // switch relies on.
        fragments.add(newsFragment);
        fragments.add(magazineFragment);
        fragments.add(bbsFragment);
        fragments.add(meFragment);

        mViewPager.setAdapter(new FragmentStatePagerAdapter(fragmentManager) {

            @Override
            public Fragment getItem(int position) {

                // Returns the instances created above rather than new ones, so each page keeps its
                // single fragment object.
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });

        mViewPager.setCurrentItem(0);

        // The page-change listener is attached only below, so the first highlight is set directly
        // here.
        removeAndSetTabStyle(0);

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {

                // Keeps the tabs in step with swipes; after a tab click this repeats the style
                // already set, which is harmless because the method resets all tabs first.
                removeAndSetTabStyle(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
    }

    private void removeAndSetTabStyle(int index) {

        // All eight views are cleared first so exactly one icon and title pair stays selected; an
        // index outside 0 to 3 leaves none selected.
        mNewsIcon.setSelected(false);

        mNewsTitle.setSelected(false);

        mMagazineIcon.setSelected(false);

        mMagazineTitle.setSelected(false);

        mBbsIcon.setSelected(false);

        mBbsTitle.setSelected(false);

        mMeIcon.setSelected(false);

        mMeTitle.setSelected(false);

        switch (index) {

            case 0:

                mNewsIcon.setSelected(true);

                mNewsTitle.setSelected(true);

                break;

            case 1:

                mMagazineIcon.setSelected(true);

                mMagazineTitle.setSelected(true);

                break;

            case 2:

                mBbsIcon.setSelected(true);

                mBbsTitle.setSelected(true);

                break;

            case 3:

                mMeIcon.setSelected(true);

                mMeTitle.setSelected(true);

                break;

        }
    }
}
