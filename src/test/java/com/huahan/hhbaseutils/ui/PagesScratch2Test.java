package com.huahan.hhbaseutils.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.huahan.hhbaseutils.MainTabHelper;
import com.huahan.hhbaseutils.frag.HHBaseDataFragment;
import com.huahan.hhbaseutils.model.HHLoadState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PagesScratch2Test {

    public static class Frag extends HHBaseDataFragment {
        int hidden, views; String order = "";
        @Override public boolean initOnCreate() { order += "C"; setPageTitleText("t"); return false; }
        @Override public void onPageLoad() { order += "L"; new Thread(() -> sendEmptyHandlerMessage(7)).start(); }
        @Override public View initView() { order += "V"; return new TextView(getPageContext()); }
        @Override public void initValues() { order += "I"; }
        @Override public void initListeners() { order += "S"; }
        @Override public void processHandlerMsg(Message msg) { if (msg.what == 7) changeLoadState(HHLoadState.SUCCESS); }
        @Override public void onHiddenChanged(boolean h) { super.onHiddenChanged(h); hidden++; }
    }

    public static class Main extends HHBaseMainActivity {
        Frag[] frags = new Frag[3];
        boolean allow2;
        @Override protected String[] getTabTitles() { return new String[]{"a", "b", "c"}; }
        @Override protected int[] getTabIcons() { return new int[]{0, 0, 0}; }
        @Override protected RadioButton createTabButton() { return new RadioButton(this); }
        @Override protected Drawable getTabBackground() { return new ColorDrawable(0xFFFFFFFF); }
        @Override protected boolean canSelectTab(int p) { return p != 2 || allow2; }
        @Override protected Fragment createFragment(int p) { return frags[p] = new Frag(); }
        @Override public void processHandlerMsg(Message msg) { }
    }

    @Test
    public void tabs() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 100 && !main.frags[0].order.endsWith("S"); i++) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle(); }
        assertEquals("CLVIS", main.frags[0].order);
        RadioGroup group = (RadioGroup) main.getBottomLayout().getChildAt(0);
        ((RadioButton) group.getChildAt(2)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(main.frags[2]);
        assertTrue(((RadioButton) group.getChildAt(0)).isChecked());
        ((RadioButton) group.getChildAt(1)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(main.frags[1]);
        assertEquals(1, main.frags[0].hidden);
        MainTabHelper.getInstance().selectTab(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, main.frags[0].hidden);
        assertTrue(main.frags[1].isHidden());
        assertEquals(View.GONE, main.frags[0].getTitleBarManager().getBackTextView().getVisibility());
    }
}
