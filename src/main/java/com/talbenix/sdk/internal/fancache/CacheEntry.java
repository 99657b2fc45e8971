/*
 * Wraps one cached ad with the millisecond times it was stored and last shown, where a shown time
 * of 0 means the ad has not been shown.
 */
package com.talbenix.sdk.internal.fancache;

/**
 * 缓存条目：广告对象及其缓存时间、展示时间
 */
public final class CacheEntry<T> {
    private T value;
    private long cachedTime;
    private long shownTime;

    public final T getValue(){
        return this.value;
    }

    public final void setCachedTime(long cachedTime) {
        this.cachedTime = cachedTime;
    }

    public final void setValue(T value) {
        this.value = value;
    }

    public final long getCachedTime() {
        return this.cachedTime;
    }

    public final void setShownTime(long shownTime) {
        this.shownTime = shownTime;
    }

    public final long getShownTime() {
        return this.shownTime;
    }

    @Override
    public final boolean equals(Object other) {
        // Equality and hashing use only the wrapped value, so a HashSet of entries holds at most
        // one entry for equal ads; anything that is not a CacheEntry is compared by identity.
        return other instanceof CacheEntry ? this.value.equals(((CacheEntry)other).value) : super.equals(other);
    }

    @Override
    public final int hashCode() {
        return this.value.hashCode();
    }


}
