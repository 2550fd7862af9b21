package com.huahan.hhbaseutils.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.huahan.hhbaseutils.MainTabHelper;

/**
 * Stand-in for the huahan framework's main (tab) activity base. initValues builds a bottom
 * RadioGroup with one createTabButton() per getTabTitles() entry (icon above the text from
 * getTabIcons(), 0 for none) on getTabBackground(). Checking a tab asks canSelectTab(i) (false
 * restores the previous tab), then shows the fragment from createFragment(i), created once and
 * kept: the others are hidden, so they see onHiddenChanged. Tab 0 is selected at start.
 */
public abstract class HHBaseMainActivity extends HHBaseActivity {

    private FrameLayout fragmentLayout;
    private RadioGroup tabGroup;
    private Fragment[] fragments;
    private int currentTab = -1;
    private boolean restoring;

    protected abstract String[] getTabTitles();

    protected abstract int[] getTabIcons();

    protected abstract RadioButton createTabButton();

    protected abstract Drawable getTabBackground();

    protected abstract Fragment createFragment(int position);

    /** Whether a tap may select the tab; false keeps the current one. */
    protected boolean canSelectTab(int position) {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // the old tab fragments are not brought back: each tab makes its own again
        super.onCreate(null);
        MainTabHelper.getInstance().setMainActivity(this);
    }

    @Override
    protected void onDestroy() {
        MainTabHelper.getInstance().setMainActivity(null);
        super.onDestroy();
    }

    @Override
    public View initView() {
        fragmentLayout = new FrameLayout(this);
        fragmentLayout.setId(View.generateViewId());
        return fragmentLayout;
    }

    @Override
    public void initValues() {
        String[] titles = getTabTitles();
        int[] icons = getTabIcons();
        fragments = new Fragment[titles.length];
        tabGroup = new RadioGroup(this);
        tabGroup.setOrientation(RadioGroup.HORIZONTAL);
        tabGroup.setBackground(getTabBackground());
        for (int i = 0; i < titles.length; i++) {
            RadioButton button = createTabButton();
            button.setId(View.generateViewId());
            button.setTag(i);
            button.setText(titles[i]);
            button.setGravity(Gravity.CENTER);
            if (icons != null && i < icons.length && icons[i] != 0) {
                button.setCompoundDrawablesWithIntrinsicBounds(0, icons[i], 0, 0);
            }
            tabGroup.addView(button, new RadioGroup.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        getBottomLayout().addView(tabGroup);
        selectTab(0);
    }

    @Override
    public void initListeners() {
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                View button = group.findViewById(checkedId);
                if (restoring || button == null || !((RadioButton) button).isChecked()) {
                    return;
                }
                int position = (Integer) button.getTag();
                if (canSelectTab(position)) {
                    showTab(position);
                } else if (currentTab >= 0) {
                    restoring = true;
                    ((RadioButton) group.getChildAt(currentTab)).setChecked(true);
                    restoring = false;
                }
            }
        });
    }

    /** Selects a tab, as a tap on it would, but without asking canSelectTab. */
    public void selectTab(int position) {
        restoring = true;
        ((RadioButton) tabGroup.getChildAt(position)).setChecked(true);
        restoring = false;
        showTab(position);
    }

    private void showTab(int position) {
        if (position == currentTab) {
            return;
        }
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        if (currentTab >= 0 && fragments[currentTab] != null) {
            transaction.hide(fragments[currentTab]);
        }
        if (fragments[position] == null) {
            fragments[position] = createFragment(position);
            transaction.add(fragmentLayout.getId(), fragments[position]);
        } else {
            transaction.show(fragments[position]);
        }
        currentTab = position;
        transaction.commitAllowingStateLoss();
    }
}
