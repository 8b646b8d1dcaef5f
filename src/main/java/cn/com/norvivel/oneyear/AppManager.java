/*
 * Process-wide singleton keeping a stack of the activities callers add; it finishes them either
 * down to a given class or all at once.
 */
package cn.com.norvivel.oneyear;

import java.util.Stack;

import android.app.Activity;
import android.content.Context;

/**
 * Activity 栈：退出应用、回到某个页面
 */
public class AppManager {

	private static AppManager instance;

	private final Stack<Activity> activityStack = new Stack<Activity>();

	private AppManager() {
	}

	public static synchronized AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * 结束 cls 最近一个实例之上的所有 Activity，cls 本身保留
	 */
	public void finishToActivity(Class<?> cls) {
		// Stops at the first activity from the top whose class equals cls exactly; a subclass does
		// not match, and if nothing matches the whole stack is emptied.
		while (!activityStack.isEmpty() && !cls.equals(activityStack.peek().getClass())) {
			activityStack.pop().finish();
		}
	}

	/**
	 * 结束栈中所有 Activity
	 */
	public void AppExit(Context context) {
		while (!activityStack.isEmpty()) {
			Activity activity = activityStack.pop();
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
