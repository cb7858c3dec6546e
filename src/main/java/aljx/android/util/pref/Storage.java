package aljx.android.util.pref;

import aljx.java.util.state.ConcurrentCache;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 持久化存取工具类
 */
public class Storage {
	/**
	 * 本地缓存
	 */
	private final ConcurrentCache mCache = new ConcurrentCache();
	private final AtomicReference<Context> mContextRef = new AtomicReference<>();
	
	public Storage(Context context) {
		this.mContextRef.set(context);
	}
	
	/**
	 * <T>
	 * 获取对象，优先缓存, 反序列化
	 * @param key
	 * @param defaultString 默认值序列话字符串
	 * @param type
	 * @return 对象
	 */
	public <T> T getObject(String key, String defaultString, final Type type) {
		// A non-null cached value wins over the stored string, so defaultString is only parsed
		// when nothing non-null is cached for the key.
		T v = (T) mCache.get(key);
		if (v != null) {
			return v;
		}
		
		final SharedPreferences pref = getPrefs();
		String string = pref.getString(key, defaultString);
		v = new Gson().fromJson(string, type);
		// A null result from Gson is cached too, but the null check above treats it as a miss, so
		// the next call reads preferences again.
		mCache.put(key, v);
		
		return v;
	}
	
	/**
	 * 
	 * 获取对象，优先缓存, 反序列化，默认为null
	 * @param key
	 * @param type
	 * @return 对象
	 */
	public <T> T getObject(String key, final Type type) {
		// The (Object) cast selects the T-default overload rather than the String one, so a
		// missing key yields null.
		return (T) getObject(key, (Object) null, type);
	}
	
	
	/**
	 * <T>
	 * 获取对象，优先缓存, 反序列化
	 * @param key
	 * @param def
	 * @param type
	 * @return 对象
	 */
	public <T> T getObject(String key, T def, final Type type) {
		T v = (T) mCache.get(key);
		if (v != null) {
			return v;
		}

		final SharedPreferences pref = getPrefs();
		// An empty stored string makes Gson return null, which falls back to def below.
		String string = pref.getString(key, "");
		v = new Gson().fromJson(string, type);
		if (v == null) {
			v = def;
		}
		// def itself is cached when nothing was stored, so later calls return that same instance
		// without touching preferences.
		mCache.put(key, v);

		return v;
	}

	
	/**
	 * 获取字符串的值，优先缓存
	 * @param key
	 * @return
	 */
	public String getString(String key) {
		return getString(key, "");
	}
	
	/**
	 * 获取字符串的值，优先缓存
	 * @param key
	 * @param def 默认值
	 * @return
	 */
	public String getString(String key, final String def) {
		// The cast throws ClassCastException if this key was cached with another type, since the
		// cache is shared by every getter.
		String v = (String) mCache.get(key);
		if (v != null) {
			return v;
		}

		final SharedPreferences pref = getPrefs();
		v = pref.getString(key, def);
		mCache.put(key, v);

		return v;
	}


	/**
	 * 获取整数的值，优先缓存
	 * @param key
	 * @return
	 */
	public int getInt(String key) {
		return getInt(key, 0);
	}
	
	/**
	 * 获取整数的值，优先缓存
	 * @param key
	 * @param def 默认值
	 * @return
	 */
	public int getInt(String key, final int def) {

		Integer v = (Integer) mCache.get(key);
		if (v != null) {
			return v;
		}

		final SharedPreferences pref = getPrefs();
		v = pref.getInt(key, def);
		mCache.put(key, v);

		return v;
	}
	
	/**
	 * 获取布尔的值，优先缓存
	 * @param key
	 * @return
	 */
	public boolean getBoolean(String key) {
		return getBoolean(key, false);
	}
	/**
	 * 获取布尔的值，优先缓存
	 * @param key
	 * @param def 默认值
	 * @return
	 */
	public boolean getBoolean(String key, final boolean def) {

		Boolean v = (Boolean) mCache.get(key);
		if (v != null) {
			return v;
		}

		final SharedPreferences pref = getPrefs();
		v = pref.getBoolean(key, def);
		mCache.put(key, v);

		return v;
	}

	
	/**
	 * 获取长整数的值，优先缓存
	 * @param key
	 * @return
	 */
	public long getLong(String key) {
		return getLong(key, 0L);
	}
	/**
	 * 获取长整数的值，优先缓存
	 * @param key
	 * @param def 默认值
	 * @return
	 */
	public long getLong(String key, final long def) {
		
		Long v = (Long) mCache.get(key);
		if (v != null) {
			return v;
		}
		
		final SharedPreferences pref = getPrefs();
		v = pref.getLong(key, def);
		mCache.put(key, v);
		
		return v;
	}
	
	/**
	 * 获取浮点数
	 * @param key
	 * @return
	 */
	public float getFloat(String key) {
		return getFloat(key, 0F);
	}
	/**
	 * 获取浮点数
	 * @param key
	 * @param def 默认值
	 * @return
	 */
	public float getFloat(String key, final float def) {
		
		Float v = (Float) mCache.get(key);
		if (v != null) {
			return v;
		}
		
		final SharedPreferences pref = getPrefs();
		v = pref.getFloat(key, def);
		mCache.put(key, v);
		
		return v;
	}
	
	/**
	 * A missing key yields a new empty set, which is then cached and returned to later calls.
	 */
	public HashSet<String> getStringSet(String key) {

		return getStringSet(key, new HashSet<String>());
	}

	public HashSet<String> getStringSet(String key, final HashSet<String> def) {
		HashSet<String> v = (HashSet<String>) mCache.get(key);
		if (v != null) {
			return v;
		}

		final SharedPreferences pref = getPrefs();
		// The result is copied into a new HashSet, so callers may change it without touching the
		// set held by SharedPreferences.
		v = new HashSet<String>(pref.getStringSet(key, def));
		mCache.put(key, v);

		return v;
	}
	
	/**
	 * 取全部
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public HashMap<String, ?> getAll() {
		final SharedPreferences pref = getPrefs();
		return new HashMap<String, Object>((Map<String, Object>)pref.getAll());
	}

	/**
	 * 测试是否包含
	 * @param key
	 * @return 
	 */
	public boolean contains(String key) {
		Object value = mCache.get(key);
		// A cached value counts as present even though it is checked before preferences.
		return value != null || getPrefs().contains(key);
	}

	/**
	 * 保存，序列化
	 * @param key
	 * @param value
	 * @return
	 */
	public boolean saveObject(String key, Object value) {
		// The cache keeps the live object, so later changes to value show up in getObject before
		// they are saved again.
		mCache.put(key, value);
		// commit writes synchronously and returns whether the write succeeded; the cache is
		// updated even when it fails.
		return getPrefs().edit().putString(key, new Gson().toJson(value)).commit();
	}

	


	/**
	 * 保存
	 * @param key
	 * @param value
	 * @return
	 */
	public boolean saveString(String key, String value) {
		mCache.put(key, value);
		return getPrefs().edit().putString(key, value).commit();
	}
	
	/**
	 * 保存
	 * @param key
	 * @param value
	 * @return
	 */
	public boolean saveInt(String key, int value) {
		mCache.put(key, value);
		return getPrefs().edit().putInt(key, value).commit();
	}
	
	/**
	 * 保存
	 * @param key
	 * @param value
	 * @return
	 */
	public boolean saveBoolean(String key, boolean value) {
		mCache.put(key, value);
		return getPrefs().edit().putBoolean(key, value).commit();
	}
	
	/**
	 * 保存
	 * @param key
	 * @param value
	 * @return
	 */
	public boolean saveLong(String key, long value) {
		mCache.put(key, value);
		return getPrefs().edit().putLong(key, value).commit();
	}
	
	/**
	 * 保存
	 * @param key
	 * @param value
	 * @return
	 */
	public boolean saveFloat(String key, float value) {
		mCache.put(key, value);
		return getPrefs().edit().putFloat(key, value).commit();
	}
	
	/**
	 * 保存
	 * @param key
	 * @param values
	 * @return
	 */
	public boolean saveStringSet(String key, HashSet<String> values) {
		// The caller's set is cached as is, so changing it afterwards changes what getStringSet
		// returns.
		mCache.put(key, values);
		
		return getPrefs().edit().putStringSet(key, values).commit();
	}


	/**
	 * 根据指定键值删除其数据
	 * @param key
	 * @return
	 */
	public boolean remove(String key) {
		mCache.remove(key);
		return getPrefs().edit().remove(key).commit();
	}
	
	/**
	 * 清除所有数据
	 */
	public void clearAll() {
		mCache.clear();
		// The result of commit is discarded, so a failed clear is not reported even though the
		// cache is already empty.
		getPrefs().edit().clear().commit();
	}

	public Context getContext() {
		return mContextRef.get();
	}
	
	public SharedPreferences getPrefs() {
		// Each call looks up the default preferences for the held Context; a null Context is
		// passed straight through.
		return PreferenceManager.getDefaultSharedPreferences(getContext());
	}
	
	/**
	 * 注册改值监听
	 * @param listener
	 */
	public void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
		getPrefs().registerOnSharedPreferenceChangeListener(listener);
	}
	/**
	 * 注销改值监听
	 * @param listener
	 */
	public void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
		getPrefs().unregisterOnSharedPreferenceChangeListener(listener);
	}
}
