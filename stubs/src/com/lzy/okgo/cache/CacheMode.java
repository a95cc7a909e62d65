// Stand-in for OkGo 3.x (com.lzy.okgo.cache.CacheMode, not served by Maven).
package com.lzy.okgo.cache;

public enum CacheMode { NO_CACHE }
