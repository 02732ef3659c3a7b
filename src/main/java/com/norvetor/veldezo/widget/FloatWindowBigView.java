/*
 * Builds the expanded floating menu that takes the small icon's place. The constructor inflates a
 * left- or right-opening layout chosen by side and plays the matching slide-in animation. It then
 * posts hideTask on its own Handler after 4000 ms and wires the icon and the four entry rows to
 * listener objects that each receive this view. slideOut and openTab are the static exits, and
 * both first remove the pending hideTask from that same handler. openTab also detaches the menu
 * through FloatWindowMgr, then starts WMMainActivity with the tab id as an extra.
 */
package com.norvetor.veldezo.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norvetor.sdk.WMMainActivity;
import com.norvetor.sdk.WMManager;
import com.norvetor.veldezo.entity.GroupInfo;
import com.norvetor.veldezo.utils.WMUtils;

import java.util.HashMap;
import java.util.Set;

public class FloatWindowBigView extends LinearLayout {
    public FloatWindowBigView(Context context, int side) {
        super(context);
        this.side = side;
        this.context = context;
        // Only side 0 (sideLeft) picks the left layout; every other value falls to the right
        // layout.
        if (side == sideLeft) {
            LayoutInflater.from(context).inflate(
                    WMUtils.getResourceId(context, "wm_layout_big_float_left",
                            "layout"), this);
        } else {
            LayoutInflater.from(context).inflate(
                    WMUtils.getResourceId(context, "wm_layout_big_float_right",
                            "layout"), this);
        }

        floatView = findViewById(WMUtils.getResourceId(context,
                "wm_big_float_view", "id"));
        contentView = findViewById(WMUtils.getResourceId(context,
                "wm_float_content", "id"));
        Animation anim = null;
        if (side == sideLeft) {

            anim = AnimationUtils.loadAnimation(context,
                    WMUtils.getResourceId(context, "wm_slide_in_left", "anim"));

        } else if (side == sideRight) {

            anim = AnimationUtils.loadAnimation(context, WMUtils
                    .getResourceId(context, "wm_slide_in_right", "anim"));
        }
        floatView.startAnimation(anim);
        // The no-argument Handler binds to the constructing thread's looper, so hideTask runs on
        // that thread.
        handler = new Handler();
        handler.postDelayed(hideTask, 4000); // 4秒后自动收起展开后的悬浮窗
        // These views are found by tag rather than by id, so both the left and the right layout
        // need the same tags.
        bigIcon = (ImageView) this.findViewWithTag("wm_big_float_iv");
        bigIcon.setOnClickListener(new IconClickListener(this));

        userLayout = (LinearLayout) this.findViewWithTag("wm_float_user");
        gameLayout = (LinearLayout) this.findViewWithTag("wm_float_game");
        oursLayout = (LinearLayout) this.findViewWithTag("wm_float_ours");
        webLayout = (LinearLayout) this.findViewWithTag("wm_float_web");
        // When WMManager reports more games as off, the game row is GONE but still present, and
        // its listener is still attached below.
        if(!WMManager.getInstance(context).isOpenMoreGame()){
        	gameLayout.setVisibility(View.GONE);
        }
        userLayout.setOnClickListener(new UserClickListener(this));
        gameLayout.setOnClickListener(new GameClickListener(this));
        oursLayout.setOnClickListener(new OursClickListener(this));
        webLayout.setOnClickListener(new WebClickListener(this));
        tipIcon = (ImageView) this.findViewById(WMUtils.getResourceId(context, 
            "user_tip", "id"));
		refreshTips(context);
    }

	/**
	 * The dot starts hidden and becomes visible only when some non-null group has count 0 and its
	 * own title equals GroupInfo.userCenterName. Map keys are never compared, only each value's
	 * title. For example, a group with count 0 and that title shows the dot, while the same group
	 * with count 3 leaves it hidden.
	 */
	private void refreshTips(Context context) {
		// 默认
		tipIcon.setVisibility(GONE);
		HashMap<String, GroupInfo> groups = WMManager.getInstance(context).getAllMsgTips();
		Set<String> set = groups.keySet();
		for(String title : set ){
			if(groups.get(title) != null){
				if(groups.get(title).getCount() == 0 && groups.get(title).getTitle().equals(GroupInfo.userCenterName) ) {
					tipIcon.setVisibility(VISIBLE);
				}
			}
		}
	}

	/**
	 * 播放收起动画
	 */
	static void slideOut(FloatWindowBigView view, int side) {
		// A menu collapses once: the pending auto-hide is dropped.
		view.handler.removeCallbacks(view.hideTask);
		// The out animation mirrors the side the menu opened from, comparing the argument against
		// the view's own sideLeft and sideRight.
		Animation anim = null;
		if (side == view.sideLeft) {
			anim = AnimationUtils.loadAnimation(view.context,
					WMUtils.getResourceId(view.context, "wm_slide_out_left", "anim"));
		} else if (side == view.sideRight) {
			anim = AnimationUtils.loadAnimation(view.context,
					WMUtils.getResourceId(view.context, "wm_slide_out_right", "anim"));
		}
		view.floatView.startAnimation(anim);
		anim.setAnimationListener(new SlideOutListener(view));
	}

	/**
	 * 收起菜单，打开用户中心的Tab：0 用户中心，1 更多游戏，2 联系我们，3 游戏官网
	 */
	static void openTab(FloatWindowBigView view, int tabId) {
		// The auto-hide is removed before the view leaves the window, so it cannot fire on a
		// detached menu. removeBigWindow also clears FloatWindowMgr's reference, which lets the
		// next tap build a fresh menu.
		view.handler.removeCallbacks(view.hideTask);
		FloatWindowMgr.removeBigWindow(view.context);
		Intent intent = new Intent(view.context, WMMainActivity.class);
		// The tab id is passed unchanged under the "showTabId" key; the method's own comment lists
		// the meaning of each value.
		intent.putExtra("showTabId", tabId);
		view.context.startActivity(intent);
	}
    View floatView;
    private View contentView;
    private ImageView bigIcon;
    private LinearLayout userLayout, gameLayout, oursLayout, webLayout;
    /**
     * These values must match the 0 and 1 that FloatWindowMgr.createBigWindow passes as side.
     */
    int sideLeft = 0;
    int sideRight = 1;
    int side;
    Context context;
    private Handler handler;
    private ImageView tipIcon;

    /**
     * 自动隐藏
     */
    Runnable hideTask = new AutoHideTask(this);
}
