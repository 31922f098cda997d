/*
 * Caches downloaded bitmaps and text by URL in two static LRU caches that all instances share. On
 * a miss each get method fetches from the network and stores only non-null results, so a failed
 * fetch is tried again on the next call. The Context overloads first build a server URL from a
 * source and a file name, then delegate to the URL-only methods.
 */
package com.telvozo.sjmediamir.tools.stores;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;
import android.util.Log;

import com.telvozo.sjmediamir.tools.internet.InternetHelper;
import com.telvozo.sjmediamir.tools.server.ServerApiHelper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class CacheHelper {

	/**
	 * Because sizeOf returns bitmap bytes, the limit is 10 × 1024 × 1024 = 10,485,760 bytes, and
	 * least-recently-used bitmaps are evicted past that. On this cache every get miss calls
	 * create, which schedules removal of that key about 30 minutes later, so a bitmap stored after
	 * a miss expires then.
	 */
	private static LruCache<String, Bitmap> picCache = new LruCacheWithTimer<String, Bitmap>(1024 * 1024 * 10) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	private static LruCache<String, String> fileContentCache = new LruCache<String, String>(1024 * 1024) {
		@Override
		protected int sizeOf(String key, String value) {
			// The size counts the string's bytes in the platform default charset, not its
			// characters, against the 1,048,576-byte limit.
			return value.getBytes().length;
		}
	};

	public Bitmap getCachedBitmapFromUrl(String fileName, int width, int height) {
		if (fileName == null) {
			return null;
		}
		
		InputStream in = null;

		Log.d("lru", "size before: " + picCache.size() + "/" + picCache.maxSize());
		
		// The key is the full URL string, so two URLs that differ only in query text are cached
		// separately.
		Bitmap result = picCache.get(fileName);
		if (result != null) {
			Log.d("lru", "bitmap is got: " + fileName + ", size: " + picCache.size());
			
		} else {
		
			try {
				URL url = new URL(fileName);
				url.openConnection().setUseCaches(true);
				in = url.openStream();
				// decodeStream returns null for data it cannot decode; nothing is cached in that
				// case, and the method returns null.
				result = BitmapFactory.decodeStream(in);
				
				if (result == null) {
					Log.d("lru", "bitmap is null: " + fileName + ", size: " + fileContentCache.size());
					return null;
				}
				
				picCache.put(fileName, result);
				Log.d("lru", "new bitmap: " + fileName + ", size: " + picCache.size());
			} catch (IOException e) {
				// After an IOException result is still null, so null is returned; the finally
				// block still closes any stream that was opened.
				e.printStackTrace();
				
				if (e instanceof FileNotFoundException) {
				}
				
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return result;
	}

	public Bitmap getCachedBitmapFromUrl(Context ctx, String from, String fileName, int width, int height) {
		ServerApiHelper serverApiHelper = new ServerApiHelper(ctx);

		// The URL comes from ServerApiHelper; if it is null, the URL overload returns null at
		// once.
		String photoUrl = serverApiHelper.getFileServerUrl(from, fileName);

		return getCachedBitmapFromUrl(photoUrl, width, height);
	}
	
	public String getCachedContentFromUrl(String fileName) {		
		if (fileName == null) {
			return null;
		}

		Log.d("lru", "size before: " + fileContentCache.size() + "/" + fileContentCache.maxSize());
		
		String result = fileContentCache.get(fileName);
		
		if (result != null) {
			Log.d("lru", "content is got: " + fileName + ", size: " + fileContentCache.size());
		
		} else {
			InternetHelper internetHelper = new InternetHelper();
			
			// A null download is not cached, so the next call for the same URL fetches again.
			result = internetHelper.getUrlContent(fileName);

			if (result == null) {
				Log.d("lru", "content is null: " + fileName + ", size: " + fileContentCache.size());
				return null;				
			}

			fileContentCache.put(fileName, result);
			Log.d("lru", "new content: " + fileName + ", size: " + fileContentCache.size());
		}

		return result;
	}

    public String getCachedContentFromUrl(Context ctx, String from, String fileName) {
        ServerApiHelper serverApiHelper = new ServerApiHelper(ctx);

        String contentUrl = serverApiHelper.getFileServerUrl(from, fileName);
        return getCachedContentFromUrl(contentUrl);
    }
}
