/*
 * Base for activities built on a FragmentTabHost: it creates icon-only tab indicators, adds tabs
 * that open the given fragment class, and, after each tab change, dims every tab except the
 * selected one and reports the selected index to the top activity.
 */
package com.garvavo.alternativehistory20tgcentury.premium.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentTabHost;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;

public class BaseTabActivity extends BaseActivity {

    protected FragmentTabHost mTabHost;

    public static View createTabView(final Context context, int drawableResId) {
        // Inflated with no parent, so the view is not attached to anything until addTab uses it as
        // the indicator.
        View view = LayoutInflater.from(context).inflate(R.layout.tab_header_icon, null);
        ImageView typeIcon = view.findViewById(R.id.typeIcon);
        typeIcon.setImageResource(drawableResId);
        return view;
    }

    public void createTab(FragmentTabHost mTabHost, Integer drawable, Class<?> fragmentClass, String tag) {
        createTab(mTabHost, drawable, fragmentClass, tag, null);
    }

    /**
     * A null host is ignored without error; data becomes the arguments of the tab's fragment.
     */
    public void createTab(FragmentTabHost mTabHost, Integer drawable, Class<?> fragmentClass, String tag, Bundle data) {
        if (mTabHost == null) {
            return;
        }
        View tabView = createTabView(mTabHost.getContext(), drawable);
        mTabHost.addTab(mTabHost.newTabSpec(tag).setIndicator(tabView), fragmentClass, data);
    }

    /**
     * tabsCount must not exceed the number of tabs; with 2 tabs and tab 1 selected, tab 0 ends at
     * alpha 0.7 and tab 1 at 1.
     */
    public void updateTabAlpha(int tabsCount) {
        if (mTabHost != null) {
            for (int i = 0; i < tabsCount; i++) {
                mTabHost.getTabWidget().getChildTabViewAt(i).setAlpha(0.7f);
            }
            mTabHost.getTabWidget().getChildTabViewAt(mTabHost.getCurrentTab()).setAlpha(1f);
            if (GameEngineController.getTopActivity() != null) {
                GameEngineController.getTopActivity().setTabId(mTabHost.getCurrentTab());
            }
        }
    }

}
