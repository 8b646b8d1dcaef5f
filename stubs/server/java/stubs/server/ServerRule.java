// Test support for the server stand-in (StubServer): starts it once per JVM, resets, seeds and
// reads its state. Usable as @ClassRule or @Rule; every copy of this class shares one state.
package stubs.server;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

/**
 * The state is the JVM-wide map of {@link StubServer}; lists and maps handed out here are the live
 * ones (plain JDK types: users by mobile, records as Map with the keys the server replies with).
 */
public class ServerRule extends ExternalResource {

    @Override
    protected void before() throws Throwable {
        reset();
    }

    /** The shared state, starting the server first if needed (from the system class loader, so
     * no sandbox owns it). */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> state() {
        Object s = System.getProperties().get(StubServer.KEY);
        if (s == null) {
            try {
                Class<?> c;
                try {
                    c = Class.forName(StubServer.class.getName(), true, ClassLoader.getSystemClassLoader());
                } catch (ClassNotFoundException e) {
                    c = StubServer.class;
                }
                s = c.getMethod("start").invoke(null);
            } catch (Exception e) {
                throw new IllegalStateException("stub server did not start", e);
            }
        }
        return (Map<String, Object>) s;
    }

    /** Forgets users, sessions, photos, films, feedback and the request log; latest version 1. */
    public void reset() {
        StubServer.reset(state());
    }

    /** A registered user (as /v1/user/regist/run makes one); returns its userId. */
    public int addUser(String mobile, String password, String nickname, String birthDate) {
        Map<String, Object> st = state();
        synchronized (st) {
            return (Integer) StubServer.addUser(st, mobile, password, nickname, birthDate).get("userId");
        }
    }

    /** An uploaded photo of the user, its files copied from the given ones; returns its id. */
    public int addPhoto(String mobile, String title, File photo, File thumbnail) throws IOException {
        Map<String, Object> st = state();
        synchronized (st) {
            long now = System.currentTimeMillis();
            int id = StubServer.nextId(st);
            StubServer.<Map<String, Object>>list(st, "photos").add(StubServer.obj("id", id, "title", title,
                    "photo", StubServer.save(st, Files.readAllBytes(photo.toPath()), photo.getName()),
                    "photoThumbnail", StubServer.save(st, Files.readAllBytes(thumbnail.toPath()), thumbnail.getName()),
                    "uploadDate", now, "updateDate", now, "userId", user(mobile).get("userId"),
                    "createdAt", now, "updatedAt", now, "name", photo.getName()));
            return id;
        }
    }

    /** An uploaded film of the user, its files copied from the given ones; returns its id. */
    public int addFilm(String mobile, String title, String description, File video, File cover, File thumbnail)
            throws IOException {
        Map<String, Object> st = state();
        synchronized (st) {
            long now = System.currentTimeMillis();
            int id = StubServer.nextId(st);
            StubServer.<Map<String, Object>>list(st, "films").add(StubServer.obj("id", id,
                    "userId", user(mobile).get("userId"), "title", title, "description", description,
                    "videoUri", StubServer.save(st, Files.readAllBytes(video.toPath()), video.getName()),
                    "coverUri", StubServer.save(st, Files.readAllBytes(cover.toPath()), cover.getName()),
                    "thumbnailUri", StubServer.save(st, Files.readAllBytes(thumbnail.toPath()), thumbnail.getName()),
                    "reviewStatus", "1", "uploadTime", now, "createTime", now, "updateTime", now,
                    "coverUpdateTime", now));
            return id;
        }
    }

    /** How many gift applications /v1/user/gift/count reports for the user. */
    public void setGiftCount(String mobile, int count) {
        synchronized (state()) {
            user(mobile).put("giftCount", count);
        }
    }

    /** The version /v1/version/check compares versionNum with; its update file is served too. */
    public void setLatestVersion(int versionCode, String versionLabel) {
        Map<String, Object> s = StubServer.map(state(), "settings");
        synchronized (state()) {
            s.put("latestVersion", versionCode);
            s.put("versionLabel", versionLabel);
        }
    }

    public Map<String, Object> user(String mobile) {
        return users().get(mobile);
    }

    public Map<String, Map<String, Object>> users() {
        return StubServer.map(state(), "users");
    }

    /** Photo records (id, title, photo, photoThumbnail, uploadDate, ..., fields: the upload's form). */
    public List<Map<String, Object>> photos() {
        return StubServer.list(state(), "photos");
    }

    /** Film records (id, title, description, videoUri, coverUri, thumbnailUri, ..., fields). */
    public List<Map<String, Object>> films() {
        return StubServer.list(state(), "films");
    }

    /** Feedback records (content, contactInfo, mobile, createdAt). */
    public List<Map<String, Object>> feedback() {
        return StubServer.list(state(), "feedback");
    }

    /** "METHOD /path" of every request so far. */
    public List<String> requests() {
        return StubServer.list(state(), "requests");
    }

    /** The last captcha sent to the number, or null. */
    public String captcha(String mobile) {
        return StubServer.<String, String>map(state(), "captchas").get(mobile);
    }

    public boolean isLoggedIn(String mobile) {
        return StubServer.<String, String>map(state(), "tokens").containsValue(mobile);
    }

    /** Where an uploaded file served at url (https://api.example/files/NAME) is kept. */
    public File file(String url) {
        return new File((String) state().get("uploadDir"), url.substring(url.lastIndexOf('/') + 1));
    }
}
