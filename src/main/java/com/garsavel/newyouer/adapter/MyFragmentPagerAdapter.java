/*
 * Supplies eight fixed pages to a ViewPager. Each fragment is created on its first request and
 * kept in a field, so later getItem calls for that page return the same instance. Page indices do
 * not follow the fragment class numbers: page 2 shows MyFragment7, and pages 3 to 7 show
 * MyFragment2 to MyFragment6.
 */
package com.garsavel.newyouer.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.garsavel.newyouer.fragment.MyFragment0;
import com.garsavel.newyouer.fragment.MyFragment1;
import com.garsavel.newyouer.fragment.MyFragment2;
import com.garsavel.newyouer.fragment.MyFragment3;
import com.garsavel.newyouer.fragment.MyFragment4;
import com.garsavel.newyouer.fragment.MyFragment5;
import com.garsavel.newyouer.fragment.MyFragment6;
import com.garsavel.newyouer.fragment.MyFragment7;

public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

    /**
     * Must equal the number of cases in getItem's switch, or the pager would request a position
     * that yields null.
     */
    private final int PAGER_COUNT = 8;
    private MyFragment0 myFragment0 = null;
    private MyFragment1 myFragment1 = null;
    private MyFragment2 myFragment2 = null;
    private MyFragment3 myFragment3 = null;
    private MyFragment4 myFragment4 = null;
    private MyFragment5 myFragment5 = null;
    private MyFragment6 myFragment6 = null;
    private MyFragment7 myFragment7 = null;

    public static final int PAGE_0 = 0;
    public static final int PAGE_1 = 1;
    public static final int PAGE_2 = 2;
    public static final int PAGE_3 = 3;
    public static final int PAGE_4 = 4;
    public static final int PAGE_5 = 5;
    public static final int PAGE_6 = 6;
    public static final int PAGE_7 = 7;


    public MyFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Only delegates to FragmentPagerAdapter, which reuses a fragment already added for this
     * position before asking getItem.
     */
    @Override
    public Object instantiateItem(ViewGroup vg, int position) {
        return super.instantiateItem(vg, position);
    }

    /**
     * Logs the position, then leaves removal to FragmentPagerAdapter, which detaches the fragment
     * rather than destroying it.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        System.out.println("position Destory" + position);
        super.destroyItem(container, position, object);
    }

    /**
     * An index outside PAGE_0 to PAGE_7 matches no case and returns null.
     */
    @Override
    public Fragment getItem(int position) {

        Fragment fragment = null;
        switch (position) {
            case PAGE_0:

                if (myFragment0 == null) {
                    myFragment0 = new MyFragment0();
                }
                fragment = myFragment0;
                break;
            case PAGE_1:
                if (myFragment1 == null) {
                    myFragment1 = new MyFragment1();
                }
                fragment = myFragment1;
                break;
            // PAGE_2 maps to MyFragment7, which shifts every later page one class number down.
            case PAGE_2:
                if (myFragment7 == null) {
                    myFragment7 = new MyFragment7();
                }
                fragment = myFragment7;
                break;
            case PAGE_3:
                if (myFragment2 == null) {
                    myFragment2 = new MyFragment2();
                }
                fragment = myFragment2;
                break;
            case PAGE_4:
                if (myFragment3 == null) {
                    myFragment3 = new MyFragment3();
                }
                fragment = myFragment3;
                break;
            case PAGE_5:
                if (myFragment4 == null) {
                    myFragment4 = new MyFragment4();
                }
                fragment = myFragment4;
                break;
            case PAGE_6:
                if (myFragment5 == null) {
                    myFragment5 = new MyFragment5();
                }
                fragment = myFragment5;
                break;
            case PAGE_7:
                if (myFragment6 == null) {
                    myFragment6 = new MyFragment6();
                }
                fragment = myFragment6;
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {

        return PAGER_COUNT;
    }
}
