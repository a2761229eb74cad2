// Stand-in of the platform's cache factory.
package kd.bos.cache;

public class CacheFactory {
    /**
     * One process-wide factory holding one in-memory file cache; on the platform the temporary
     * file cache is distributed, not in memory.
     */
    private static final CacheFactory common = new CacheFactory();
    private final TempFileCache tempFileCache = new TempFileCache();

    public static CacheFactory getCommonCacheFactory() {
        return common;
    }

    public TempFileCache getTempFileCache() {
        return tempFileCache;
    }
}
