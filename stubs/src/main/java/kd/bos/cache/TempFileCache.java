// Stand-in of the platform's temporary file cache: what a scenario or a test puts in, url to bytes.
package kd.bos.cache;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;

public class TempFileCache {
    private final Map<String, byte[]> files = new HashMap<>();

    /** The stand-in's part: an upload that reached the cache under that url. */
    public void put(String url, byte[] data) {
        files.put(url, data);
    }

    public void clear() {
        files.clear();
    }

    public boolean exists(String url) {
        if (url == null || url.trim().isEmpty()) {
            throw new KDException(BosErrorCode.fileIsExistFailed);
        }
        return files.containsKey(url);
    }

    public InputStream getInputStream(String url) {
        byte[] data = files.get(url);
        if (data == null) {
            throw new KDException(BosErrorCode.downloadFailed);
        }
        return new ByteArrayInputStream(data);
    }

    public String saveAsUrl(String name, byte[] data, int timeout) {
        String url = "tempfile/download.do?configKey=redis.serversForCache&id=tempfile-" + UUID.randomUUID() + "&name=" + name;
        files.put(url, data);
        return url;
    }
}
