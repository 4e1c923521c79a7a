/*
 * Shows the upload pages as a two-page ViewPager with two RadioButtons acting as tabs, kept in
 * step both ways. A tap on a button goes through onCheckedChaged, which marks that button and
 * moves the pager. A swipe goes through onPageSelected, which marks the matching button. Buttons
 * and pages share one index order, 0 for uploads in progress and 1 for finished ones, so setCheck
 * and the adapter always agree on the page.
 */
package com.elnenix.sskcloud.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnenix.sskcloud.activity.R;
import com.elnenix.sskcloud.utils.RadioButton;

import java.util.ArrayList;
import java.util.List;

/**
 *上传
 */
public class RightFragment extends Fragment implements RadioButton.OnCheckedChangedListener,ViewPager.OnPageChangeListener{

    private ViewPager viewPager;
    private RadioButton rb_upload, rb_uploaded;
    /**
     * Buttons in page order, since setCheck indexes into this list; the add order in onCreateView
     * must match the order of fragments.
     */
    private List<RadioButton> lists = new ArrayList<RadioButton>();
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private FragmentManager fm;
    private MyFragmentPagerAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.item_fragment_upload, null);
        lists.clear();// a rebuilt view's buttons replace the old ones
        rb_upload = (RadioButton) view.findViewById(R.id.rb_upload);
        lists.add(rb_upload);
        rb_uploaded = (RadioButton) view.findViewById(R.id.rb_uploaded);
        lists.add(rb_uploaded);
        rb_upload.setOnCheckChangedListener(this);
        rb_uploaded.setOnCheckChangedListener(this);

        fm = getChildFragmentManager();
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        adapter = new MyFragmentPagerAdapter(fm);
        // Pages are filled before setAdapter, so the adapter already reports a count of two when
        // it is attached.
        initData();
        viewPager.setAdapter(adapter);
        setCheck(0);
        viewPager.setCurrentItem(0);
        // The listener is attached after the first page is set, so the initial selection is marked
        // only by the explicit setCheck(0) above.
        viewPager.setOnPageChangeListener(this);

        return view;
    }

    private void initData() {
        fragments.clear();// two pages, also when the view is rebuilt
        Fragment uploadFragment = new UpLoadTransportenumFragment();
        fragments.add(uploadFragment);
        Fragment uploadedFragment = new UploadedFragment();
        fragments.add(uploadedFragment);

    }

    @Override
    public void onCheckedChaged(int id, boolean checked) {

        switch (id) {
            case R.id.rb_upload:
                setCheck(0);
                viewPager.setCurrentItem(0);
                break;
            case R.id.rb_uploaded:
                setCheck(1);
                viewPager.setCurrentItem(1);
                break;
            default:
                break;
        }

    }

    /**
     * Checks and colours blue the button at index, and unchecks and blackens the rest. For
     * example, setCheck(1) leaves button 0 black and button 1 blue; an index outside 0..1 leaves
     * no button checked.
     */
    private void setCheck(int index) {
        for (int i = 0; i < lists.size(); i++) {
            if (i == index) {
                lists.get(index).setChecked(true);
                lists.get(index).setTextColor(getResources().getColor(R.color.blue));
            } else {
                lists.get(i).setChecked(false);
                lists.get(i).setTextColor(Color.BLACK);
            }
        }

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        setCheck(position);
    }

    private class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {
        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the page built in initData rather than creating one, so each position maps
            // to one fixed instance.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

    }

}
