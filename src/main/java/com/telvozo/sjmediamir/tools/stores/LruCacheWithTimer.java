package com.telvozo.sjmediamir.tools.stores;

import android.support.v4.util.LruCache;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class LruCacheWithTimer<K, V> extends LruCache<K,V> {
	
	private static final int TIMER_MINUTES = 30;
	private final Timer timer = new Timer();

	public LruCacheWithTimer(int maxSize) {
		super(maxSize);
	}
	
	/**
	 * LruCache calls create only on a get miss; this schedules the key's removal 30 minutes later.
	 */
	@Override
	protected V create(final K key) {
		// Every miss is scheduled on the cache's one Timer thread, which runs remove on that thread
		// rather than the caller's.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
            	remove(key);
            	Log.d("lru", "removed: " + key);
            }
        }, TIMER_MINUTES * 60 * 1000);
		
		return super.create(key);
	}

}
