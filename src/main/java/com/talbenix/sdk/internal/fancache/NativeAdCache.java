/*
 * Process-wide cache of loaded ads, keyed by placement id, with each id mapping to a set of
 * CacheEntry. Ads are stored with their load time, marked with a show time when displayed, and
 * filtered on every read. An entry is dropped once it is older than the config's cache time or, if
 * it was shown, once its show time is older than the config's show time, both in minutes. Reads
 * return the surviving ads, optionally capped at a count. Methods other than clearAds synchronize
 * on the single instance.
 */
package com.talbenix.sdk.internal.fancache;

import android.util.Log;

import com.talbenix.sdk.internal.fan.AdConfig;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Native缓存类
 */

public class NativeAdCache {

    private static NativeAdCache instance = null;

    /**
     * Maps a placement id to its entries; because entries compare by ad value, storing an ad
     * already present keeps the older entry and its times.
     */
    private Map<String, Set<CacheEntry>> adMap = new HashMap<>();

    private final AdConfig config;

    private NativeAdCache(AdConfig config) {
        this.config = config;
    }

    /**
     * Only the first call creates the instance, so its AdConfig is kept and configs passed in
     * later are ignored.
     */
    public static NativeAdCache getInstance(AdConfig config) {
        if(instance == null) {
            synchronized(NativeAdCache.class) {
                if(instance == null) {
                    instance = new NativeAdCache(config);
                }
            }
        }

        return instance;
    }

    /**
     * A number of -1 returns every valid ad and still prunes expired entries as a side effect.
     */
    public final synchronized <T> List<T> getAds(String pid){
        return getAdsLimited(pid, -1);//通过容器中存放的key来获取相应的广告
    }

    /**
     * 从缓存中拿Native类型广告
     * @param pid pid
     * @param number 广告个数
     * @param <T> 列表类型
     * @return 列表
     */
    public final synchronized <T> List<T> getAdsLimited(String pid, int number) {

        if(adMap == null) {
            Log.e("cache", "\u6ca1\u6709\u53ef\u7528\u7f13\u5b58 -- pid: " + pid);
            return null;
        }

        // An unknown pid returns null, while a known pid whose entries have all expired returns an
        // empty list.
        Set<CacheEntry> cacheEntries = adMap.get(pid);

        if(cacheEntries != null) {
            List<T> arrayList = new ArrayList();
            Iterator iterator = cacheEntries.iterator();
            CacheEntry cacheEntry;
            while(iterator.hasNext()) {
                cacheEntry = (CacheEntry)iterator.next();

                if (cacheEntry == null) {
                    continue;
                }

                // A missing config returns null even when valid entries exist, and this check runs
                // only once a non-null entry is reached.
                if(this.config == null) {
                    Log.e("cache", "\u6709\u53ef\u7528\u7f13\u5b58\uff0c\u4f46\u662f\u6ca1\u6709config\uff0c\u6240\u4ee5\u4e0d\u63d0\u4f9b -- pid: " + pid);
                    return null;
                }

                int invalidPeriod = this.config.getCacheTime();
                int showPeriod = this.config.getShowTimeMin();

                long cachedTime = cacheEntry.getCachedTime();
                long shownTime = cacheEntry.getShownTime();
                long nowTime = System.currentTimeMillis();
                //该缓存从未被展示过
                if(0 == shownTime) {
                    if((nowTime - cachedTime) > invalidPeriod * 60 * 1000) {
                        Log.e("cache", "\u8be5\u7f13\u5b58\u4ece\u672a\u88ab\u5c55\u793a\u8fc7\uff0c\u4f46\u5df2\u7ecf\u8d85\u8fc7\u4e86fan\u5931\u6548\u5468\u671f\uff0c\u6240\u4ee5\u4e0d\u63d0\u4f9b -- pid: " + pid);
                        iterator.remove();
                        continue;
                    } else {
                        Log.e("cache", "\u8be5\u7f13\u5b58\u4ece\u672a\u88ab\u5c55\u793a\u8fc7\uff0c\u4e14\u6ca1\u6709\u8d85\u8fc7fan\u5931\u6548\u5468\u671f\uff0c\u63d0\u4f9b\u7f13\u5b58 -- pid: " + pid + "--id=" + ((NativeAd)cacheEntry.getValue()).getId());
                        arrayList.add( ((T) cacheEntry.getValue()));
                        continue;
                    }
                } else {
                    //该缓存曾被展示过
                    if((nowTime - shownTime) > showPeriod * 60 * 1000) {
                        Log.e("cache", "\u8be5\u7f13\u5b58\u66fe\u88ab\u5c55\u793a\u8fc7\uff0c\u5df2\u7ecf\u8d85\u8fc7\u4e86fan\u5c55\u73b0\u65f6\u95f4\u5468\u671f\uff0c\u6240\u4ee5\u4e0d\u63d0\u4f9b -- pid: " + pid);
                        iterator.remove();
                        continue;
                    } else if((nowTime - cachedTime) > invalidPeriod * 60 * 1000) {
                        Log.e("cache", "\u8be5\u7f13\u5b58\u66fe\u88ab\u5c55\u793a\u8fc7\uff0c\u5df2\u7ecf\u8d85\u8fc7\u4e86fan\u5c55\u73b0\u5931\u6548\u5468\u671f\uff0c\u6240\u4ee5\u4e0d\u63d0\u4f9b -- pid: " + pid);
                        iterator.remove();
                        continue;
                    } else {
                        Log.e("cache", "\u8be5\u7f13\u5b58\u66fe\u88ab\u5c55\u793a\u8fc7\uff0c\u4e14\u6ca1\u6709\u8d85\u8fc7fan\u5c55\u73b0\u65f6\u95f4\u5468\u671f\uff0c\u63d0\u4f9b\u7f13\u5b58 -- pid: " + pid + "--id=" + ((NativeAd)cacheEntry.getValue()).getId());
                        arrayList.add( ((T)cacheEntry.getValue()));
                        continue;
                    }
                }
            }
            adMap.put(pid, cacheEntries);
            // A number of 0 or less returns the whole list; otherwise it returns a view of the
            // first number items, so 5 valid ads and number 3 give items 0 to 2, in set iteration
            // order.
            return (number <= 0 || arrayList == null || arrayList.size() <= 0) ?
                    arrayList : arrayList.subList(0, arrayList.size() < number ? arrayList.size() : number);
        }else {
            Log.e("cache", "\u6ca1\u6709\u53ef\u7528\u7f13\u5b58 -- pid: " + pid);
        }
        return null;
    }

    /**
     * Stamps the current time as the shown time on the first entry matching the ad by NativeAd id
     * or AdView id. An InterstitialAd instead drops every entry of the pid, and any other type
     * marks nothing.
     */
    public final synchronized <T> void markShown(String pid, T ad) {
        if (adMap == null) {
            return;
        }

        Set<CacheEntry> cacheEntries = adMap.get(pid);
        if(cacheEntries != null) {
            //展示了插屏广告，直接清除缓存。
            if(ad instanceof InterstitialAd) {
                adMap.remove(pid);
                return;
            }

            //取出需要展示的Native广告
            for(CacheEntry cacheEntry : cacheEntries) {
                Object value = cacheEntry.getValue();
                boolean isShown = false;
                if (ad instanceof NativeAd) {
                    isShown = ((NativeAd) ad).getId().equals(((NativeAd) value).getId());
                }else if (ad instanceof AdView) {
                    isShown = ((AdView) ad).getId() == ((AdView) value).getId();
                }

                if (isShown) {
                    cacheEntry.setShownTime(System.currentTimeMillis());
                    break;
                }
            }

            adMap.put(pid, cacheEntries);
        }
    }

    /**
     * Each new entry takes the time it is added as its cached time, which starts its cache-time
     * window; a null list stores nothing.
     */
    public final synchronized <T> void storeAds(String pid, List<T> ads) {
        if (ads != null) {
            Log.e("cache", "\u653e\u5165\u7f13\u5b58 -- pid: " + pid);

            if (adMap == null) {
                adMap = new HashMap<>();
            }

            Set<CacheEntry> cacheEntries = adMap.get(pid);
            if(cacheEntries == null) {
                cacheEntries = new HashSet<>();
            }

            for(T t : ads) {
                CacheEntry cacheEntry = new CacheEntry();
                cacheEntry.setValue(t);
                cacheEntry.setCachedTime(System.currentTimeMillis());
                cacheEntries.add(cacheEntry);
            }

            adMap.put(pid, cacheEntries);
        }

    }

    /**
     * 清除一条缓存
     * @param pid pid
     */
    public final void clearAds(String pid) {
        // Removes every entry for the pid, so the next read of it returns null.
        if(adMap != null && adMap.containsKey(pid))
            adMap.remove(pid);
    }

    /**
     * 清除单个广告缓存
     * @param pid pid
     * @param ad Native or AdView
     * @param <T> 广告类型
     */
    public final synchronized <T> void removeAd(String pid, T ad) {
        if(adMap == null)
            return;
        Set<CacheEntry> cacheEntries = adMap.get(pid);
        if(cacheEntries == null)
            return;

        boolean isDelete = false;
        //取出需要删除的广告
        for(Iterator<CacheEntry> entryItr = cacheEntries.iterator(); entryItr.hasNext();){
            Object value = entryItr.next().getValue();
            if (ad instanceof NativeAd) {
                isDelete = ((NativeAd) ad).getId().equals(((NativeAd) value).getId());
            }else if (ad instanceof AdView) {
                isDelete = ((AdView) ad).getId() == ((AdView) value).getId();
            }
            if (isDelete) {
                entryItr.remove();
                break;
            }
        }

        adMap.put(pid, cacheEntries);
    }
}
