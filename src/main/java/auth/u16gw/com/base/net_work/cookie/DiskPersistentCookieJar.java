/*
 * Keeps OkHttp cookies in an in-memory map keyed by cookie domain and mirrors each domain's list
 * to a DiskLruCache entry whose key is an MD5 hex hash of that domain. A separate JSON index file
 * lists those hashed keys, because DiskLruCache cannot enumerate its own entries. On construction
 * the index is read first, and then each listed entry is decoded back into the map.
 * saveFromResponse and loadForRequest update the map, the disk entries and the index together, and
 * they are synchronized so these three stay in step.
 */
package auth.u16gw.com.base.net_work.cookie;

import android.util.Log;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiskPersistentCookieJar implements CookieJar {
    private static final String TAG = "DiskCookieJar";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private DiskLruCache diskCache;
    /**
     * Keyed by the raw cookie domain, not the hash; each value is a mutable ArrayList that
     * loadForRequest prunes in place.
     */
    private final ConcurrentHashMap<String, List<Cookie>> memoryCache = new ConcurrentHashMap<>();
    private final File indexFile;
    /**
     * Hashed DiskLruCache keys in insertion order, written out as a JSON array to indexFile;
     * contains() is a linear scan, so duplicates are checked by hand before adding.
     */
    private final ArrayList<String> domainKeys = new ArrayList<>();
    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes; past this DiskLruCache evicts least-recently-used
     * entries, whose keys may then remain in the index.
     */
    private static final long MAX_SIZE = 5 * 1024 * 1024L;
    private static final int APP_VERSION = 1;
    private static final int VALUE_COUNT = 1;
    private static final String INDEX_FILE = "cookie_domains.idx";
    private boolean changedAny = false;

    public DiskPersistentCookieJar(File directory) throws IOException {
        this.diskCache = DiskLruCache.open(directory, APP_VERSION, VALUE_COUNT, MAX_SIZE);
        this.indexFile = new File(directory, INDEX_FILE);
        // loadIndex must run before loadAllFromDisk, which reads only the keys that domainKeys
        // holds.
        loadIndex();
        loadAllFromDisk();
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        // An empty list would still rewrite the index, so it returns early.
        if (cookies.isEmpty()) return;

        for (int i = 0; i < cookies.size(); i++) {
            Cookie cookie = cookies.get(i);
            String domain = cookie.domain();
            String key = toKey(domain);

            List<Cookie> existing = memoryCache.get(domain);
            if (existing == null) {
                existing = new ArrayList<>();
            }
            List<Cookie> updated = new ArrayList<>(existing);

            // Xóa cookie cùng tên + domain + path
            Iterator<Cookie> iter = updated.iterator();
            while (iter.hasNext()) {
                Cookie c = iter.next();
                if (c.name().equals(cookie.name()) &&
                        c.domain().equals(cookie.domain()) &&
                        c.path().equals(cookie.path())) {
                    iter.remove();
                }
            }

            // OkHttp gives session cookies a far-future expiresAt, so they are kept. A cookie sent
            // with Max-Age=0 has already expired: the removal above drops the stored copy and
            // nothing replaces it, which is how a server deletes a cookie.
            if (cookie.expiresAt() >= System.currentTimeMillis()) {
                updated.add(cookie);
            }

            // Example: the only cookie for "example.com" is expired by the server, so the list
            // becomes empty, and the domain is dropped from the map, the disk and the index.
            if (updated.isEmpty()) {
                memoryCache.remove(domain);
                removeDiskEntry(key);
                domainKeys.remove(key);
            } else {
                memoryCache.put(domain, updated);
                persistDomain(key, domain, updated);
                if (!domainKeys.contains(key)) {
                    domainKeys.add(key);
                }
            }
        }
        // The index is rewritten once per call, after every cookie in the batch has been applied.
        saveIndex();
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();

        // Every domain is scanned rather than looked up by url host, because a stored domain
        // cookie such as "example.com" must match requests to "api.example.com"; Cookie.matches
        // decides this.
        Iterator<Map.Entry<String, List<Cookie>>> mapIter = memoryCache.entrySet().iterator();
        while (mapIter.hasNext()) {
            Map.Entry<String, List<Cookie>> entry = mapIter.next();
            List<Cookie> cookies = entry.getValue();
            boolean changed = false;

            Iterator<Cookie> listIter = cookies.iterator();
            while (listIter.hasNext()) {
                Cookie c = listIter.next();
                // Expired cookies are pruned here as a side effect of reading, and the pruned list
                // is written back to disk below.
                if (c.expiresAt() < System.currentTimeMillis()) {
                    listIter.remove();
                    changed = true;
                } else if (c.matches(url)) {
                    result.add(c);
                }
            }

            if (cookies.isEmpty()) {
                String domain = entry.getKey();
                mapIter.remove();
                String key = toKey(domain);
                removeDiskEntry(key);
                domainKeys.remove(key);
            } else if (changed) {
                String domain = entry.getKey();
                String key = toKey(domain);
                persistDomain(key, domain, cookies);
            }
        }

        // changedAny() also resets the flag, so the index is saved only if the flag was set since
        // the last check.
        if (changedAny()) saveIndex();
        // The empty list returned here is the shared immutable one, so callers must not add to the
        // result.
        return result.isEmpty() ? Collections.<Cookie>emptyList() : result;
    }

    public synchronized void clear() {
        memoryCache.clear();
        domainKeys.clear();
        try {
            // DiskLruCache.delete() closes the cache and removes all of its files, so an empty one
            // is opened in the same folder for the cookies that come later.
            diskCache.delete();
            diskCache = DiskLruCache.open(diskCache.getDirectory(), APP_VERSION, VALUE_COUNT, MAX_SIZE);
            // The index sits beside the cache files and would otherwise list keys that no longer
            // exist.
            if (indexFile.exists()) indexFile.delete();
        } catch (IOException e) {
            Log.e(TAG, "clear error", e);
        }
    }

    public synchronized void close() {
        try {
            diskCache.close();
        } catch (IOException e) {
            Log.e(TAG, "close error", e);
        }
    }

    private void loadIndex() {
        if (!indexFile.exists()) return;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(indexFile);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = fis.read(buffer)) != -1) bos.write(buffer, 0, len);
            String content = new String(bos.toByteArray(), UTF_8);
            JSONArray array = new JSONArray(content);
            for (int i = 0; i < array.length(); i++) {
                domainKeys.add(array.getString(i));
            }
        } catch (Exception e) {
            Log.e(TAG, "loadIndex error", e);
            // A partly read index is discarded entirely, so loadAllFromDisk then restores nothing.
            domainKeys.clear();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private void saveIndex() {
        FileOutputStream fos = null;
        try {
            JSONArray array = new JSONArray();
            for (int i = 0; i < domainKeys.size(); i++) {
                array.put(domainKeys.get(i));
            }
            // FileOutputStream truncates, so each save replaces the whole file; if writing fails,
            // the file on disk can fall behind domainKeys.
            fos = new FileOutputStream(indexFile);
            byte[] data = array.toString().getBytes(UTF_8);
            fos.write(data);
        } catch (Exception e) {
            Log.e(TAG, "saveIndex error", e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private void loadAllFromDisk() {
        // A copy is iterated because the catch block below removes failed keys from domainKeys.
        ArrayList<String> keys = new ArrayList<>(domainKeys);
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            DiskLruCache.Snapshot snapshot = null;
            try {
                snapshot = diskCache.get(key);
                // A missing entry, for example one evicted by size, is skipped but its key stays
                // in the index.
                if (snapshot == null) continue;
                String json = readString(snapshot.getInputStream(0));
                JSONObject obj = new JSONObject(json);
                // The map key comes from the stored "domain" field, so toKey(domain) later yields
                // the same hash.
                String domain = obj.getString("domain");
                JSONArray cookiesJson = obj.getJSONArray("cookies");
                List<Cookie> list = new ArrayList<>();
                for (int j = 0; j < cookiesJson.length(); j++) {
                    Cookie c = decodeCookie(cookiesJson.getJSONObject(j));
                    // A single undecodable cookie is dropped, while the rest of the domain's
                    // cookies still load.
                    if (c != null) list.add(c);
                }
                memoryCache.put(domain, list);
            } catch (Exception e) {
                Log.e(TAG, "load entry error, key=" + key, e);
                try {
                    // A corrupt entry is removed from disk and index so it is not retried on the
                    // next start.
                    diskCache.remove(key);
                } catch (IOException ignored) {
                }
                domainKeys.remove(key);
            } finally {
                if (snapshot != null) snapshot.close();
            }
        }
    }

    private void persistDomain(String key, String domain, List<Cookie> cookies) {
        DiskLruCache.Editor editor = null;
        try {
            editor = diskCache.edit(key);
            // DiskLruCache returns null while another edit on this key is open; the write is then
            // skipped without logging.
            if (editor == null) return;

            JSONObject obj = new JSONObject();
            obj.put("domain", domain);
            obj.put("cookies", encodeCookies(cookies));

            // Index 0 is the only value slot, since VALUE_COUNT is 1. The stream is closed before
            // commit so every byte reaches the entry.
            OutputStream out = editor.newOutputStream(0);
            byte[] data = obj.toString().getBytes(UTF_8);
            out.write(data);
            out.close();

            editor.commit();
        } catch (Exception e) {
            Log.e(TAG, "persist error, key=" + key, e);
            if (editor != null) {
                try {
                    // Aborting discards the partial write, and the previous committed value for
                    // the key stays readable.
                    editor.abort();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private void removeDiskEntry(String key) {
        try {
            diskCache.remove(key);
        } catch (IOException e) {
            Log.e(TAG, "remove error", e);
        }
    }

    /**
     * Single-letter field names keep entries small; decodeCookie reads the same names back.
     */
    private JSONArray encodeCookies(List<Cookie> cookies) {
        JSONArray array = new JSONArray();
        for (int i = 0; i < cookies.size(); i++) {
            Cookie c = cookies.get(i);
            try {
                JSONObject o = new JSONObject();
                o.put("n", c.name());
                o.put("v", c.value());
                o.put("e", c.expiresAt());
                o.put("d", c.domain());
                o.put("p", c.path());
                o.put("s", c.secure());
                o.put("h", c.httpOnly());
                o.put("o", c.hostOnly());
                array.put(o);
            } catch (JSONException ignored) {
            }
        }
        return array;
    }

    private Cookie decodeCookie(JSONObject o) {
        try {
            Cookie.Builder b = new Cookie.Builder()
                    .name(o.getString("n"))
                    .value(o.getString("v"))
                    .expiresAt(o.getLong("e"))
                    .path(o.getString("p"));

            String domain = o.getString("d");
            // hostOnly is restored with hostOnlyDomain so that such a cookie keeps matching only
            // its exact host and not subdomains. Missing "o", "s" or "h" fields default to false.
            if (o.optBoolean("o", false)) {
                b.hostOnlyDomain(domain);
            } else {
                b.domain(domain);
            }

            if (o.optBoolean("s", false)) b.secure();
            if (o.optBoolean("h", false)) b.httpOnly();

            // build() throws if name, value or domain is missing; that is caught below and turned
            // into null.
            return b.build();
        } catch (Exception e) {
            Log.e(TAG, "decode error", e);
            return null;
        }
    }

    private String readString(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = in.read(buffer)) != -1) bos.write(buffer, 0, len);
        return new String(bos.toByteArray(), UTF_8.name());
    }

    private String toKey(String domain) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // DiskLruCache keys must match [a-z0-9_-]{1,64}. An MD5 digest is 16 bytes and gives
            // 32 lowercase hex characters; %02x prints each byte as two unsigned digits, so -1
            // becomes "ff".
            byte[] digest = md.digest(domain.getBytes(UTF_8));
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < digest.length; i++) {
                sb.append(String.format("%02x", digest[i]));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // The fallback does not lower-case the domain first, so uppercase letters and dots
            // each become "_".
            return domain.replaceAll("[^a-z0-9_-]", "_");
        }
    }

    private boolean changedAny() {
        // The flag is read and reset in one step.
        boolean c = changedAny;
        changedAny = false;
        return c;
    }
}
