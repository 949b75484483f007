/*
 * Keeps one process-wide stack of opened screens so they can all be finished together, for example
 * on logout.
 */
package fore.micro.activity;

import android.app.Activity;
import android.content.Context;

import java.util.Stack;

/**
 * 记录打开的界面，退出账号时一起关闭
 */
public class AppManager {
	private static AppManager instance;
	private Stack<Activity> activityStack = new Stack<Activity>();

	public static AppManager getInstance() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/** 关闭所有记录的界面 */
	public void AppExit(Context context) {
		// Finishes every recorded screen in insertion order, then empties the stack so later calls
		// start fresh.
		for (Activity activity : activityStack) {
			activity.finish();
		}
		activityStack.clear();
	}
}
