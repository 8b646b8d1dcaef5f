/*
 * Fills an Activity's fields with views by name: each field declared on the activity's own class
 * whose name matches a field of R.id gets findViewById for that id. Fields inherited from
 * superclasses are not visited. The layout must already be set, because findViewById searches the
 * current content view, and a field would otherwise be set to null.
 */
package cn.com.norvivel.oneyear.utils;

import android.app.Activity;
import android.util.Log;

import cn.com.norvivel.oneyear.R;

import java.lang.reflect.Field;

/**
 * 按字段名从 R.id 查找控件 id，并把对应的 View 注入到 Activity 的字段中
 */
public class ViewInjector {

	public static final String TAG = "ViewInjector";

	@SuppressWarnings("ConstantConditions")
	public static void injectViews(Activity activity) {
		Class<?> activityClass = activity.getClass();
		Field[] fields = activityClass.getDeclaredFields();
		for (Field field : fields) {
			int id = -1;
			try {
				// A name with no R.id counterpart throws and is skipped silently, leaving id at -1
				// so no view is set.
				Field f = R.id.class.getField(field.getName());
				if (f != null) {
					id = f.getInt(null);
				}
			} catch (NoSuchFieldException | IllegalAccessException
					| IllegalArgumentException e) {
			}
			if (id >= 0) {
				try {
					if (field.isAccessible()) {
						Object ret = activity.findViewById(id);
						field.set(activity, ret);
					} else {
						// A private field is opened only for the write and then closed again, so
						// its accessibility ends up unchanged.
						field.setAccessible(true);
						Object ret = activity.findViewById(id);
						field.set(activity, ret);
						field.setAccessible(false);
					}
				} catch (IllegalAccessException e) {
					Log.e(TAG,
							activity.getClass().getName() + ": id field "
									+ field.getName() + " cannot access", e);
				} catch (IllegalArgumentException e) {
					Log.e(TAG,
							activity.getClass().getName() + ": id field "
									+ field.getName()
									+ " set value argument error", e);
				}
			}
		}
	}
}
