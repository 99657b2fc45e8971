/*
 * Reads and writes single values in the private preferences file share_data, picking the typed
 * SharedPreferences accessor from the runtime class of the value or of the default. Writes go
 * through ApplyCompat, which uses the asynchronous apply when the Editor has it and otherwise
 * falls back to the synchronous commit.
 */
package com.lanrolin.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SharedPrefUtil {

	private static class ApplyCompat {

		/**
		 * Looked up once, when ApplyCompat is first used; it is null when Editor has no apply
		 * method.
		 */
		@SuppressWarnings({ "unchecked", "rawtypes" })
		private static final Method applyMethod = findApplyMethod();

		private static Method findApplyMethod() {
			try {
				Class cls = SharedPreferences.Editor.class;
				return cls.getMethod("apply");
			} catch (NoSuchMethodException unused) {
				// fall through
			}
			return null;
		}

		public static void apply(SharedPreferences.Editor editor) {
			try {
				if (applyMethod != null) {
					applyMethod.invoke(editor);
					// The early return skips commit once apply has been invoked.
					return;
				}
			} catch (IllegalArgumentException unused) {
				// fall through
			} catch (IllegalAccessException unused) {
				// fall through
			} catch (InvocationTargetException unused) {
				// fall through
			}
			// Reached when apply is absent or invoking it failed; commit writes synchronously on
			// the calling thread.
			editor.commit();
		}
	}

	/**
	 * 用于保存数据,按数据类型保存,其他类型保存为string
	 */
	public static void putSharedData(Context context, String key, Object data) {
		SharedPreferences.Editor edit = context.getSharedPreferences("share_data", Context.MODE_PRIVATE).edit();
		if (data instanceof String) {
			edit.putString(key, (String) data);
		} else if (data instanceof Integer) {
			edit.putInt(key, (Integer) data);
		} else if (data instanceof Boolean) {
			edit.putBoolean(key, (Boolean) data);
		} else if (data instanceof Float) {
			edit.putFloat(key, (Float) data);
		} else if (data instanceof Long) {
			edit.putLong(key, (Long) data);
		} else {
			// Any other type, such as a Double 1.5, is stored as its toString text "1.5" and can
			// only be read back with a String default; null data throws NullPointerException here.
			edit.putString(key, data.toString());
		}

		ApplyCompat.apply(edit);
	}
	
	
	@SuppressWarnings("null")
	public static Object getSharedData(Context context, String key, Object defValue) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("share_data", Context.MODE_PRIVATE);
		// The default's type selects the getter, so it has to match the type that was stored;
		// SharedPreferences throws ClassCastException when a key holds a different type.
		if (defValue instanceof String) {
			return sharedPreferences.getString(key, (String) defValue);
		} else if (defValue instanceof Integer) {
			return sharedPreferences.getInt(key, (Integer) defValue);
		} else if (defValue instanceof Boolean) {
			return sharedPreferences.getBoolean(key, (Boolean) defValue);
		} else if (defValue instanceof Float) {
			return sharedPreferences.getFloat(key, (Float) defValue);
		} else if (defValue instanceof Long) {
			return sharedPreferences.getLong(key, (Long) defValue);
		}
		// A null default, or a default of an unsupported type, returns null without reading the
		// file.
		return null;
	}
}
