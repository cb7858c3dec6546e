/*
 * Sets an activity window's system UI flags to hide the status bar in sticky immersive mode.
 */
package aljx.android.util.ui;

import android.app.Activity;
import android.view.View;

public class StatusBarHelper {

	/**
	 * <p>隐藏状态栏，但轻轻点击顶部时依旧滑动出现，
	 * 4.4+(KitKat)可以通过SYSTEM_UI_FLAG_IMMERSIVE_STICKY设置Activity全屏黏性显示，
	 * 点击屏幕边缘状态栏隐藏不会清除flag，状态栏依然保持隐藏式显示，
	 * 但用户下拉屏幕边缘后，系统会对应清除flag，系统状态栏会弹出显示
	 * </p>
	 * 
	 * @param activity
	 */
	public static void hideImmersiveSticky(Activity activity) {

		View decorView = activity.getWindow().getDecorView();
		int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

		// setSystemUiVisibility replaces the decor view's earlier flags with this combination, so
		// any flags set before are dropped.
		decorView.setSystemUiVisibility(uiOptions);
	}

}
