/*
 * Resolves a color resource id to a ColorStateList. From API 23 the platform does all the work;
 * below that, getColorStateList checks a per-context cache first, then inflates the XML itself
 * against the context's theme, and falls back to ContextCompat. The cache is a weak map from
 * context to a SparseArray of entries keyed by resource id, guarded by one lock. Each entry
 * remembers the Configuration it was built under, and a lookup under any other configuration
 * discards it. isColorInt keeps plain color values out of the XML inflater.
 */
package android.support.v7.content.res;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import java.util.WeakHashMap;

/**
 * Resolves color state lists; below API 23 it inflates them here and caches each result per
 * context and resource id.
 */
public final class AppCompatColorStateLists {

	/**
	 * Each thread gets its own TypedValue, so isColorInt calls on different threads never write
	 * into the same object.
	 */
	private static final ThreadLocal<TypedValue> TL_TYPED_VALUE = new ThreadLocal<>();
	/**
	 * Contexts are held weakly so a cache goes away with its context.
	 */
	private static final WeakHashMap<Context, SparseArray<ColorStateListCacheEntry>>
			sColorStateCaches = new WeakHashMap<>(0);
	/**
	 * Both the read path and the write path lock on this object, so a lookup never sees a
	 * SparseArray while another thread is adding to it.
	 */
	private static final Object sColorStateCacheLock = new Object();

	/**
	 * One TypedValue per thread, reused by isColorInt() so lookups don't allocate.
	 */
	private static TypedValue getTypedValue() {
		TypedValue value = TL_TYPED_VALUE.get();
		if (value == null) {
			value = new TypedValue();
			TL_TYPED_VALUE.set(value);
		}

		return value;
	}

	public static ColorStateList getColorStateList(Context context, int resId) {
		// From API 23 the platform handles themed color state lists; earlier it tries the cache,
		// then local inflation, then ContextCompat.
		if (Build.VERSION.SDK_INT >= 23) {
			return context.getColorStateList(resId);
		} else {
			// A null result here means there was no entry, or a stale entry has just been removed.
			ColorStateList colorStateList = getCachedColorStateList(context, resId);
			if (colorStateList == null) {
				colorStateList = inflateColorStateList(context, resId);
				if (colorStateList != null) {
					// Only successful inflations are cached, so failed ones reach ContextCompat on
					// every call.
					addColorStateListToCache(context, resId, colorStateList);
				} else {
					// This branch also covers plain color values, because inflateColorStateList
					// returns null for those without trying to parse them.
					colorStateList = ContextCompat.getColorStateList(context, resId);
				}
			}
			return colorStateList;
		}
	}

	private static void addColorStateListToCache(Context context,
	                      int resId, ColorStateList colorStateList) {
		// The WeakHashMap is not thread-safe, so every access goes through sColorStateCacheLock.
		synchronized (sColorStateCacheLock) {
			SparseArray<ColorStateListCacheEntry> cache = sColorStateCaches.get(context);
			if (cache == null) {
				cache = new SparseArray<>();
				sColorStateCaches.put(context, cache);
			}
			// The entry records the configuration current at insert time, and
			// getCachedColorStateList compares against it on every later read.
			cache.append(resId, new ColorStateListCacheEntry(colorStateList,
					context.getResources().getConfiguration()));
		}

	}

	private static ColorStateList inflateColorStateList(Context context, int resId) {
			ColorStateList colorStateList = null;
			// Only XML resources go through the parser; a color int would make getXml fail, so it
			// is left to the caller's ContextCompat fallback.
			if(!isColorInt(context, resId)) {
				Resources resources = context.getResources();
				XmlResourceParser parser = resources.getXml(resId);

				try {
					// Passing the context's theme lets theme attribute references inside the XML
					// resolve, which the framework below API 23 cannot do for color lists.
					colorStateList = android.support.v4.content.res.ColorStateListInflaterCompat.createFromXml(resources, parser, context.getTheme());
				} catch (Exception e) {
					// Any failure leaves colorStateList null, so the caller takes the
					// ContextCompat path and nothing is cached.
					Log.e("AppCompatResources", "Failed to inflate ColorStateList, leaving it to the framework", e);
				}
			}
		return colorStateList;
	}

	private static ColorStateList getCachedColorStateList(Context context, int resId) {
		synchronized (sColorStateCacheLock) {
			SparseArray<ColorStateListCacheEntry> cache = sColorStateCaches.get(context);
			// A null map means this context has never cached anything; the size check skips the
			// lookup on an empty array.
			if (cache != null && cache.size() > 0) {
				ColorStateListCacheEntry entry = cache.get(resId);
				if (entry != null) {
					// An entry is valid only under the configuration it was made in; otherwise it
					// is dropped and rebuilt by the caller.
					if (entry.configuration.equals(context.getResources().getConfiguration()))
						return entry.value;

					// The stale entry is removed here so the caller's fresh inflation replaces it
					// and does not sit beside it.
					cache.remove(resId);
				}
			}

			return null;
		}
	}

	// True when the resource resolves to a plain color value instead of an XML file
	private static boolean isColorInt(Context context, int resId) {
		Resources resources = context.getResources();
		TypedValue value = getTypedValue();
		// Passing true follows resource references to their final value, so an alias that points
		// at a color still counts as a color int.
		resources.getValue(resId, value, true);
		// 28 to 31 is the TypedValue color-int range.
		return value.type >= 28 && value.type <= 31;
	}

	private static class ColorStateListCacheEntry {
		final ColorStateList value;
		final Configuration configuration;

		ColorStateListCacheEntry(ColorStateList colorStateList, Configuration configuration) {
			this.value = colorStateList;
			this.configuration = configuration;
		}
	}
}
