// Stand-in for OkGo 3.x (com.lzy.okgo.cache.CacheEntity, not served by Maven): only the constant.
package com.lzy.okgo.cache;

public class CacheEntity {
    public static final long CACHE_NEVER_EXPIRE = -1;
}
