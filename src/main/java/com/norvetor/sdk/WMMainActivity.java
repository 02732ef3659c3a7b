/*
 * Hosts the user centre as a TabHost whose tab bodies are fragments placed in the realtabcontent
 * container. onCreate reads the requested tab id and the more-games flag, and setupViews builds
 * four tab indicators and calls tabHost.setup. initTab then adds the tabs, and the game tab is
 * added only when more games is enabled. Logical tab ids are 0 user, 1 game, 2 contact and 3 web,
 * but without the game tab the TabHost positions shift down by one for ids above 0. showTab adds
 * or shows a fragment in the shared fragmentTransaction and sets the title, so that transaction
 * must be begun before showTab and committed after it. Back on the web tab first steps back in the
 * web page, and otherwise needs two presses within two seconds to close.
 */
package com.norvetor.sdk;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.norvetor.veldezo.entity.GroupInfo;
import com.norvetor.veldezo.utils.TabContentFactory;
import com.norvetor.veldezo.utils.WMOrientation;
import com.norvetor.veldezo.utils.WMUtils;

import java.util.HashMap;
import java.util.Set;

public class WMMainActivity extends FragmentActivity {

    private TabWidget tabWidget;

    /**
     * Static, so the time of the last back press on the web tab survives between instances of this
     * activity.
     */
    private static long lastBackTime;

    private RelativeLayout userTabIndicator;
    private RelativeLayout gameTabIndicator;
    private RelativeLayout oursTabIndicator;
    private RelativeLayout webTabIndicator;

    private TextView userMsgBadge;
    private TextView gameMsgBadge;
    private TextView oursMsgBadge;
    private TextView webMsgBadge;

    private TextView titleView;
    
    private TextView returnView;

    /** 0--个人中心，1--更多游戏, 2--联系我们, 3--游戏官网 */
    private int selectedTabId;
    private TabHost tabHost;
    /**
     * Each tag names both the TabSpec and the fragment added for that tab.
     */
    static String oursTag ="ours";
    static String gameTag = "game";
    static String webTag ="web";
    static String userTag ="user";

    /**
     * Shared with showTab, which only queues add or show operations on it.
     */
    FragmentTransaction fragmentTransaction;
    FragmentUser userFragment;
    FragmentGame gameFragment;
    FragmentOurs oursFragment;
    /**
     * Kept once created so onKeyDown can call goBack on the web page.
     */
    FragmentWeb webFragment;
    /**
     * Holds a logical tab id, 0 to 3. onKeyDown treats 3 as the web tab.
     */
    int currentTab = 0;// 当前Tab页面索引
    private boolean openMoreGame = false;
	private TextView closeView;

	// 切换Tab标签
	TabHost.OnTabChangeListener tabChangeListener = new MainTabChangeListener(this);

	/**
	 * Only the web tab (3) shows the home button. For an unknown id the title falls back to the
	 * user centre and the button is left as it was.
	 */
	private void updateTitle(int tabId) {
		switch (tabId) {
			case 0:
				titleView.setText("用户中心");
				returnView.setVisibility(View.INVISIBLE);
				break;
			case 1:
				titleView.setText("更多游戏");
				returnView.setVisibility(View.INVISIBLE);
				break;
			case 2:
				titleView.setText("联系我们");
				returnView.setVisibility(View.INVISIBLE);
				break;
			case 3:
				titleView.setText("游戏官网");
				returnView.setVisibility(View.VISIBLE);
				break;
			default:
				titleView.setText("用户中心");
				break;
		}
	}
	
    /**
     * 更新Tab上的提示信息
     */
    final void refreshMsgTips() {
        // All four badges are hidden first. Only the user badge can be turned back on below.
        userMsgBadge.setVisibility(View.GONE);
        gameMsgBadge.setVisibility(View.GONE);
        oursMsgBadge.setVisibility(View.GONE);
        webMsgBadge.setVisibility(View.GONE);
        HashMap msgTips = WMManager.getInstance(this).getAllMsgTips();
        for (String key : (Set<String>) msgTips.keySet()) {
        	 GroupInfo tip = (GroupInfo) msgTips.get(key);
            // A tip turns the user badge on when it is non-null, its title equals
            // GroupInfo.userCenterName and its count is 0. The badge then shows the tip's type as
            // text.
            if (tip!=null && tip.getTitle().equals(GroupInfo.userCenterName)&&tip.getCount()==0) {
                userMsgBadge.setVisibility(View.VISIBLE);
                userMsgBadge.setText(tip.getType()+"");
            }
        }
    }

    /** 初始化Tabs */
    public void initTab() {

        // 初始化Tab
        TabSpec userTab = tabHost.newTabSpec(userTag);

        // Stays null without more games. Every later use is guarded by the same openMoreGame
        // check.
        TabSpec gameTab = null;

        if (openMoreGame) {
            gameTab = tabHost.newTabSpec(gameTag);

        }

        TabSpec oursTab = tabHost.newTabSpec(oursTag);

        TabSpec webTab = tabHost.newTabSpec(webTag);

        // Each tab gets a TabContentFactory for its TabHost content, while the visible page is the
        // fragment that showTab places in realtabcontent.
        userTab.setContent(new TabContentFactory(getBaseContext()));
        userTab.setIndicator(userTabIndicator);
        if (openMoreGame) {

            gameTab.setIndicator(gameTabIndicator);

            gameTab.setContent(new TabContentFactory(getBaseContext()));
        }

        oursTab.setIndicator(oursTabIndicator);
        oursTab.setContent(new TabContentFactory(getBaseContext()));

        webTab.setIndicator(webTabIndicator);
        webTab.setContent(new TabContentFactory(getBaseContext()));

        // 添加Tab到TabHost中
        tabHost.addTab(userTab);
        // Adding order sets the positions. With the game tab they are user 0, game 1, ours 2 and
        // web 3. Without it they are user 0, ours 1 and web 2.
        if (openMoreGame)
            tabHost.addTab(gameTab);
        tabHost.addTab(oursTab);
        tabHost.addTab(webTab);

    }

    /**
     * 根据选择某个Tab来自适应切换Fragment
     * 
     * @param tabID
     *            Tab标识
     */
    public void showTab(int tabID) {
        // Without the game tab, id 1 falls back to the contact fragment.
        switch (tabID) {
        case 0:
            if (userFragment == null) {
                fragmentTransaction.add(WMUtils.getResourceId(this,
                        "realtabcontent", "id"), new FragmentUser(), userTag);
            } else {
                fragmentTransaction.show(userFragment);
            }
            break;
        case 1:
            if (openMoreGame) {
                if (gameFragment == null) {
                    fragmentTransaction.add(WMUtils.getResourceId(this,
                            "realtabcontent", "id"), new FragmentGame(), gameTag);
                } else {
                    fragmentTransaction.show(gameFragment);
                }
            } else {
                if (oursFragment == null) {
                    fragmentTransaction.add(WMUtils.getResourceId(this,
                            "realtabcontent", "id"), new FragmentOurs(), oursTag);
                } else {

                    fragmentTransaction.show(oursFragment);

                }
            }

            break;

        case 2:
            if (oursFragment == null) {
                fragmentTransaction.add(WMUtils.getResourceId(this,
                        "realtabcontent", "id"), new FragmentOurs(), oursTag);
            } else {
                fragmentTransaction.show(oursFragment);
            }
            break;
        case 3:
            if (webFragment == null) {
                webFragment = new FragmentWeb();
                fragmentTransaction.add(WMUtils.getResourceId(this,
                        "realtabcontent", "id"), webFragment, webTag);
            } else {
                fragmentTransaction.show(webFragment);
            }
            break;
        default:
        	if (userFragment == null) {
                fragmentTransaction.add(WMUtils.getResourceId(this,
                        "realtabcontent", "id"), new FragmentUser(), userTag);
            } else {
                fragmentTransaction.show(userFragment);
            }
            break;
        }
        // The title always follows the requested id, including the default case.
        updateTitle(tabID);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(WMUtils.getResourceId(this, "wm_activity_main", "layout"));
        // No extra opens the user centre.
        selectedTabId = getIntent().getIntExtra("showTabId", 0);
        openMoreGame = WMManager.getInstance(this).isOpenMoreGame();
        // The game tab is not created in that case, so asking for it would select a missing tab.
        if (!openMoreGame && selectedTabId == 1) {
            selectedTabId = 0;// 没有更多游戏时打开用户中心
        }

        // Must come first, because updateTitle needs titleView and returnView, and initTab needs
        // tabHost and the indicators.
        setupViews();
        updateTitle(selectedTabId);
        
        currentTab = selectedTabId;
        // Adding the first tab makes TabHost select position 0 and notify the listener. For target
        // 0 that is the only notification, since setCurrentTab(0) later is no change. For other
        // targets the listener is attached after initTab, so only the later setCurrentTab call
        // notifies it.
        if (selectedTabId == 0) {
            tabHost.setOnTabChangedListener(tabChangeListener);
        }
        initTab();
        if (selectedTabId != 0) {
            tabHost.setOnTabChangedListener(tabChangeListener);
        }
           
        // Turns a logical id into a position when the game tab is absent. For example, id 2
        // becomes 1 and id 3 becomes 2.
        if (!openMoreGame && selectedTabId >0) {
            tabHost.setCurrentTab(selectedTabId - 1);
        } else {
            tabHost.setCurrentTab(selectedTabId);
        }
        // Applied again after the tab switch so the final title matches selectedTabId.
        updateTitle(selectedTabId);
        
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The page steps back first if it can. With no history, the first press shows a toast and
        // a second press within 2000 ms finishes. A press at t and one at t+1500 closes the
        // screen, while t+2500 only shows the toast again.
        if (currentTab == 3 && keyCode == KeyEvent.KEYCODE_BACK) {
            if (!webFragment.goBack()) {// 网页无法后退时才处理退出
                if (System.currentTimeMillis() - lastBackTime < 2000) {
                    finish();
                } else {
                    Toast.makeText(this, "已是最后一页,再按一次退出", Toast.LENGTH_SHORT)
                            .show();
                    lastBackTime = System.currentTimeMillis();
                }
            }
            return false;
        } else if (currentTab != 3 && keyCode == KeyEvent.KEYCODE_BACK) {
            // Tabs other than the web tab close on a single press.
            finish();// 结束当前Activity
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Badge data may change while another screen is in front, so it is re-read on every
        // resume.
        refreshMsgTips();// 刷新Tab提示信息
        if(WMManager.getInstance(WMMainActivity.this).getOrientation() == WMOrientation.LANDSCAPE.getValue()){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
    }

    /** 设置界面元素内容 */
    public void setupViews() {
        titleView=(TextView) findViewById(WMUtils.getResourceId(this, "wm_top_title", "id"));
        closeView=(TextView) findViewById(WMUtils.getResourceId(this, "wm_tv_close", "id"));
        returnView=(TextView) findViewById(WMUtils.getResourceId(this, "wm_tv_return", "id"));

        returnView.setVisibility(View.INVISIBLE);
        returnView.setText(" 主页");
        returnView.setBackgroundResource(WMUtils.getResourceId(this, "wm_web_home_bt_bg", "drawable"));
        // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set to
        // its intrinsic minimum size.
        Drawable homeBgPic = getResources().getDrawable(WMUtils.getResourceId(this, "wm_web_home_drawable_bg", "drawable"));
        homeBgPic.setBounds(0, 0, homeBgPic.getMinimumWidth(),
        		homeBgPic.getMinimumHeight());
        returnView.setCompoundDrawables(homeBgPic, null, null, null);
        returnView.setOnClickListener(new OpenWebClickListener(this));
        
        closeView.setVisibility(View.VISIBLE);
        
        closeView .setOnClickListener(new MainFinishClickListener(this));
        
        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        tabWidget = (TabWidget) findViewById(android.R.id.tabs);
        // The layout is expected to keep the TabWidget as the third child of the TabHost's first
        // LinearLayout. It serves only as the inflate parent, so the indicators get fitting layout
        // params without being attached.
        TabWidget tabWidgetSon = (TabWidget) (((LinearLayout) tabHost
                .getChildAt(0)).getChildAt(2));

        userTabIndicator = (RelativeLayout) LayoutInflater.from(this).inflate(
                WMUtils.getResourceId(this, "wm_layout_tab_indicator",
                        "layout"), tabWidgetSon, false);
        // The indicator layout is expected to hold the icon at child 0, the label at child 1 and
        // the badge at child 2.
        TextView userTabText = (TextView) userTabIndicator.getChildAt(1);
        ImageView userTabImage = (ImageView) userTabIndicator.getChildAt(0);
        userMsgBadge = (TextView) userTabIndicator.getChildAt(2);

        userTabImage.setBackgroundResource(WMUtils.getResourceId(this,
                "wm_selector_tab_user", "drawable"));
        userTabText.setText("用户中心");

        gameTabIndicator = (RelativeLayout) LayoutInflater.from(this).inflate(
                WMUtils.getResourceId(this, "wm_layout_tab_indicator",
                        "layout"), tabWidgetSon, false);
        TextView gameTabText = (TextView) gameTabIndicator.getChildAt(1);
        ImageView gameTabImage = (ImageView) gameTabIndicator.getChildAt(0);
        gameMsgBadge = (TextView) gameTabIndicator.getChildAt(2);

        gameTabImage.setBackgroundResource(WMUtils.getResourceId(this,
                "wm_selector_tab_game", "drawable"));
        gameTabText.setText("更多游戏");

        oursTabIndicator = (RelativeLayout) LayoutInflater.from(this).inflate(
                WMUtils.getResourceId(this, "wm_layout_tab_indicator",
                        "layout"), tabWidgetSon, false);
        TextView oursTabText = (TextView) oursTabIndicator.getChildAt(1);
        ImageView oursTabImage = (ImageView) oursTabIndicator.getChildAt(0);
        oursMsgBadge = (TextView) oursTabIndicator.getChildAt(2);
        oursTabImage.setBackgroundResource(WMUtils.getResourceId(this,
                "wm_selector_tab_ours", "drawable"));
        oursTabText.setText("联系客服");

        webTabIndicator = (RelativeLayout) LayoutInflater.from(this).inflate(
                WMUtils.getResourceId(this, "wm_layout_tab_indicator",
                        "layout"), tabWidgetSon, false);
        TextView webTabText = (TextView) webTabIndicator.getChildAt(1);
        ImageView webTabImage = (ImageView) webTabIndicator.getChildAt(0);
        webMsgBadge = (TextView) webTabIndicator.getChildAt(2);
        webTabImage.setBackgroundResource(WMUtils.getResourceId(this,
                "wm_selector_tab_web", "drawable"));
        webTabText.setText("游戏官网");

        // A TabHost found with findViewById needs setup() before tabs can be added in initTab.
        tabHost.setup();// 初始化TabHost容器
        refreshMsgTips();// 刷新消息提示
    }

}
