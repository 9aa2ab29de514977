/*
 * Base for a tab screen that hosts child activities inside one container view. Subclasses supply
 * the layout, tab ids, icons, titles and activity classes, read by the same index; onCreate sets
 * the layout, fills the tab maps, then wires the radio buttons. Checking a tab runs
 * TabCheckListener, which remembers the outgoing tab's class and shows the new tab; clicking the
 * already-checked tab runs TabClickListener, which restores that tab's first activity.
 */
package com.belvodex.fpxbgmusic.util;

import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belvodex.fpxbgmusic.R;

public abstract class AbsActivityGroup extends ActivityGroup
{

    protected Intent launchIntent;

    //是否处于选择变更状态
    boolean pendingSwitch;
    //子Activity内容容器
    private LinearLayout container = null;
    //option按钮
    private RadioGroup radioGroup = null;
    //option按钮 数组
    private RadioButton[] radioButtons = null;
    /**
     * Id of the tab shown last; TabCheckListener uses it to file the outgoing tab's class before
     * replacing it.
     */
    int selectedId;
    /**
     * Shared intent reused for every switch; its class is replaced each time, while flags added by
     * the show methods accumulate.
     */
    protected Intent intent = new Intent();
    //option菜单的id
    private int[] tabIds = null;
    //option菜单 对应class的SparseArray
    SparseArray<Class<?>> activityMap = new SparseArray<Class<?>>();
    //option菜单Title
    private String[] tabTitles;
    //Icon资源id集合
    private int[] tabIcons;
    /**
     * Starts equal to activityMap and is then updated with the class last shown on each tab.
     */
    public SparseArray<Class<?>> activityCache = new SparseArray<Class<?>>();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Logger.logError("BBB", "onCreateparent");
        // The layout must be set before setupViews looks up the container and buttons.
        setContentView(getLayoutId());
        launchIntent = getIntent();
        initTabs();
        setupViews();
    }

    protected void initTabs()
    {
        tabIds = getTabIds();
        tabIcons = getTabIcons();
        tabTitles = getTabTitles();

        // getTabActivities is called twice per tab; each tab id maps to the class at the same
        // index.
        for (int i = 0; i < tabIds.length; i++)
        {
            activityMap.put(tabIds[i], getTabActivities()[i]);
            activityCache.put(tabIds[i], getTabActivities()[i]);
        }
    }

    protected void setupViews()
    {
        container = (LinearLayout) findViewById(R.id.activity_group_container);
        radioGroup = (RadioGroup) findViewById(R.id.activity_group_radioGroup);

        radioButtons = new RadioButton[tabIds.length];

        for (int i = 0; i < radioButtons.length; i++)
        {
            radioButtons[i] = (RadioButton) findViewById(tabIds[i]);

            // Titles and icons are applied only when icons are given, so tabTitles is read only
            // then.
            if (tabIcons != null)
            {
                radioButtons[i].setText(tabTitles[i]);
                Drawable imgdw = AppUtils.scaleDrawable(getResources().getDrawable(tabIcons[i]), 30, 30);
                radioButtons[i].setCompoundDrawablesWithIntrinsicBounds(null, imgdw, null, null);
            }
            radioButtons[i].setOnClickListener(new TabClickListener(this));
        }
        radioGroup.setOnCheckedChangeListener(new TabCheckListener(this));

        // The button checked in the layout picks the first child shown.
        selectedId = getCheckedTabId();
        selectTab(selectedId);
        showActivity(intent);

    }

    protected void selectTab(int tabId)
    {
        intent.setClass(this, activityCache.get(tabId));
    }

    public void showActivity(Intent intent)
    {
        container.removeAllViews();
        // The id joins the class name and tab id, so the same class on two tabs gets separate
        // instances. addFlags changes the intent in place.
        container.addView(getLocalActivityManager().startActivity(
                intent.getComponent().getShortClassName() + getCheckedTabId(),
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView());
    }

    public void showActivityNoHistory(Intent intent)
    {
        container.removeAllViews();
        // Once showActivity has run, the shared intent also still carries CLEAR_TOP.
        container.addView(getLocalActivityManager().startActivity(
                intent.getComponent().getShortClassName() + getCheckedTabId(),
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)).getDecorView());
    }

    public int getCheckedTabId()
    {
        // RadioGroup returns -1 when no button is checked.
        return radioGroup.getCheckedRadioButtonId();
    }

    protected abstract int getLayoutId();

    protected abstract int[] getTabIds();

    protected abstract int[] getTabIcons();

    protected abstract String[] getTabTitles();

    //每个菜单item对应的class
    public abstract Class[] getTabActivities();

}
