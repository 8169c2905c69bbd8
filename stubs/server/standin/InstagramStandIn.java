// Stand-in for Instagram (the i.instagram.com private API, the www.instagram.com web JSON and the
// media CDN), a service that can't be had here: an HTTP server on 127.0.0.1 that answers the
// app's requests from the data set stubs/data/instagram.json, as the real service would. API
// calls without a sessionid cookie are refused; private accounts' posts, lists and stories are
// refused; pages follow max_id. Images are solid colours named <rrggbb>_<w>x<h>.jpg; the one
// video is stubs/data/media/video.mp4. start() points the app at it (bratenix.instagram.url).
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class InstagramStandIn extends Dispatcher {

    static final int FEED_PAGE = 6, LIST_PAGE = 20, TAG_PAGE = 15;
    private static final Pattern IMAGE = Pattern.compile("/media/([0-9A-Fa-f]{6})_(\\d+)x(\\d+)\\.jpg");
    /** Instagram's JSON spacing ("key": "value"), which the app's failure check relies on. */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().serializeNulls().create();

    private final JsonObject users;
    private final JsonObject hashtags;
    private final Path video;
    private final MockWebServer server = new MockWebServer();
    private String base;

    public InstagramStandIn(Path dataDir) throws IOException {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(dataDir.resolve("instagram.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        users = data.getAsJsonObject("users");
        hashtags = data.getAsJsonObject("hashtags");
        video = dataDir.resolve("media/video.mp4");
        server.setDispatcher(this);
        java.util.logging.Logger.getLogger(MockWebServer.class.getName()).setLevel(java.util.logging.Level.WARNING);
    }

    /** Starts on a free loopback port and points the app's Instagram hosts at it. */
    public String start() throws IOException {
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        base = server.url("/").toString();
        System.setProperty("bratenix.instagram.url", base);
        return base;
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath();
        try {
            if (path.startsWith("/media/")) return media(path);
            String cookie = request.getHeader("Cookie");
            // Any non-empty sessionid value passes, since only the cookie's presence is checked;
            // Instagram checks the session itself.
            if (cookie == null || !cookie.matches(".*sessionid=[^;\\s]+.*")) return fail(403, "login_required");
            List<String> s = url.pathSegments();
            if (path.startsWith("/explore/tags/")) return tag(s.get(2), url.queryParameter("max_id"));
            if (!path.startsWith("/api/v1/")) return fail(404, "Page not found");
            String route = String.join("/", s.subList(2, s.size())).replaceAll("/$", "");
            Matcher m;
            if ((m = match("users/([^/]+)/usernameinfo", route)) != null) {
                JsonObject user = users.getAsJsonObject(m.group(1));
                return user == null ? fail(404, "User not found") : ok("user", user(m.group(1)));
            }
            if ((m = match("feed/user/([^/]+)/username", route)) != null) return feed(m.group(1), url.queryParameter("max_id"));
            if ((m = match("feed/user/(\\d+)/story", route)) != null) return story(m.group(1));
            if ((m = match("friendships/(\\d+)/(followers|following)", route)) != null) {
                return list(m.group(1), m.group(2), url.queryParameter("max_id"));
            }
            if ((m = match("media/([^/]+)/info", route)) != null) return mediaInfo(m.group(1));
            if ((m = match("media/([^/]+)/likers", route)) != null) return likers(m.group(1));
            if ((m = match("highlights/(\\d+)/highlights_tray", route)) != null) return tray(m.group(1));
            if (route.equals("feed/reels_media")) return reels(url.queryParameter("user_ids"));
            return fail(404, "Page not found");
        } catch (RuntimeException e) {
            // A malformed request, or a data set entry that lacks a field the handlers read, ends
            // up here as a 400 whose message carries the Java exception text. For example, a
            // hashtag that lists a post id no user owns fails inside tag() with a
            // NullPointerException. Instagram sends no such text.
            return fail(400, "Invalid request: " + e);
        }
    }

    private static Matcher match(String pattern, String route) {
        Matcher m = Pattern.compile(pattern).matcher(route);
        return m.matches() ? m : null;
    }

    private static MockResponse json(int code, JsonObject body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(GSON.toJson(body));
    }

    private static MockResponse fail(int code, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("message", message);
        body.addProperty("status", "fail");
        return json(code, body);
    }

    private static MockResponse ok(String key, JsonElement value) {
        JsonObject body = new JsonObject();
        body.add(key, value);
        body.addProperty("status", "ok");
        return json(200, body);
    }

    private MockResponse media(String path) throws RuntimeException {
        Matcher m = IMAGE.matcher(path);
        try {
            if (m.matches()) {
                BufferedImage image = new BufferedImage(Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)), BufferedImage.TYPE_INT_RGB);
                java.awt.Graphics2D g = image.createGraphics();
                g.setColor(new Color(Integer.parseInt(m.group(1), 16)));
                g.fillRect(0, 0, image.getWidth(), image.getHeight());
                g.dispose();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(image, "jpg", out);
                return new MockResponse().setHeader("Content-Type", "image/jpeg").setBody(new Buffer().write(out.toByteArray()));
            }
            if (path.equals("/media/video.mp4")) {
                return new MockResponse().setHeader("Content-Type", "video/mp4").setBody(new Buffer().write(Files.readAllBytes(video)));
            }
        } catch (IOException e) {
            return new MockResponse().setResponseCode(500);
        }
        return new MockResponse().setResponseCode(404);
    }

    private String image(String color, int w, int h) {
        return base + "media/" + color + "_" + w + "x" + h + ".jpg";
    }

    private static String str(JsonObject o, String key, String fallback) {
        return o.has(key) ? o.get(key).getAsString() : fallback;
    }

    private static JsonArray array(JsonObject o, String key) {
        return o.has(key) ? o.getAsJsonArray(key) : new JsonArray();
    }

    private String usernameOf(String pk) {
        for (Map.Entry<String, JsonElement> e : users.entrySet()) {
            if (e.getValue().getAsJsonObject().get("pk").getAsString().equals(pk)) return e.getKey();
        }
        return null;
    }

    private boolean isPrivate(String username) {
        JsonObject user = users.getAsJsonObject(username);
        return user.has("is_private") && user.get("is_private").getAsBoolean();
    }

    /** A user as lists give it. */
    private JsonObject summary(String username) {
        JsonObject data = users.getAsJsonObject(username);
        JsonObject user = new JsonObject();
        user.add("pk", data.get("pk"));
        user.addProperty("username", username);
        user.addProperty("full_name", str(data, "full_name", ""));
        user.addProperty("profile_pic_url", image(data.get("color").getAsString(), 150, 150));
        user.addProperty("is_private", isPrivate(username));
        user.addProperty("is_verified", data.has("is_verified") && data.get("is_verified").getAsBoolean());
        return user;
    }

    /** A user's whole profile. */
    private JsonObject user(String username) {
        JsonObject data = users.getAsJsonObject(username);
        JsonObject user = summary(username);
        user.addProperty("media_count", array(data, "posts").size());
        user.addProperty("follower_count", array(data, "followers").size());
        user.addProperty("following_count", array(data, "following").size());
        JsonObject hd = new JsonObject();
        hd.addProperty("url", image(data.get("color").getAsString(), 640, 640));
        hd.addProperty("width", 640);
        hd.addProperty("height", 640);
        user.add("hd_profile_pic_url_info", hd);
        return user;
    }

    /** The picture versions, the video versions and the slides of a post, story item or slide. */
    private void addMedia(JsonObject item, JsonObject data) {
        int type = data.get("media_type").getAsInt();
        item.addProperty("media_type", type);
        if (type == 8) {
            JsonArray slides = new JsonArray();
            for (JsonElement child : array(data, "children")) {
                JsonObject slide = new JsonObject();
                slide.add("id", child.getAsJsonObject().get("id"));
                addMedia(slide, child.getAsJsonObject());
                slides.add(slide);
            }
            item.add("carousel_media", slides);
            return;
        }
        String color = data.get("color").getAsString();
        int w = data.has("w") ? data.get("w").getAsInt() : 1080, h = data.has("h") ? data.get("h").getAsInt() : 1920;
        JsonArray candidates = new JsonArray();
        // Every picture offers only two sizes: its own width, and 320 wide with the height scaled
        // by integer division (1080x1350 gives 320x400). tag() relies on this order and takes
        // index 1 as the thumbnail.
        for (int width : new int[]{w, 320}) {
            JsonObject candidate = new JsonObject();
            candidate.addProperty("url", image(color, width, width * h / w));
            candidate.addProperty("width", width);
            candidate.addProperty("height", width * h / w);
            candidates.add(candidate);
        }
        JsonObject versions = new JsonObject();
        versions.add("candidates", candidates);
        item.add("image_versions2", versions);
        if (type == 2) {
            JsonObject version = new JsonObject();
            version.addProperty("url", base + "media/video.mp4");
            version.addProperty("width", w);
            version.addProperty("height", h);
            JsonArray videos = new JsonArray();
            videos.add(version);
            item.add("video_versions", videos);
            item.addProperty("video_duration", data.has("video_duration") ? data.get("video_duration").getAsDouble() : 2.0);
        }
    }

    private JsonObject post(String username, JsonObject data) {
        JsonObject item = new JsonObject();
        item.add("id", data.get("id"));
        item.add("code", data.get("code"));
        item.add("taken_at", data.get("taken_at"));
        addMedia(item, data);
        item.add("user", summary(username));
        // The like count is always the length of the post's liker list, so it matches what
        // likers() returns for the same post.
        item.addProperty("like_count", array(data, "likers").size());
        item.addProperty("comment_count", data.has("comment_count") ? data.get("comment_count").getAsInt() : 0);
        if (data.has("caption")) {
            JsonObject caption = new JsonObject();
            caption.add("text", data.get("caption"));
            item.add("caption", caption);
        } else {
            item.add("caption", JsonNull.INSTANCE);
        }
        if (data.has("location")) {
            JsonObject location = new JsonObject();
            location.add("name", data.get("location"));
            item.add("location", location);
        }
        return item;
    }

    /** A story item, taken an hour ago and live for another 23 hours. */
    private JsonObject storyItem(String username, JsonObject data) {
        JsonObject item = new JsonObject();
        item.add("id", data.get("id"));
        // Both times are worked out again on every request, so a story item never expires and its
        // taken_at moves forward with the clock.
        long now = System.currentTimeMillis() / 1000;
        item.addProperty("taken_at", now - 3600);
        item.addProperty("expiring_at", now + 23 * 3600);
        addMedia(item, data);
        item.add("user", summary(username));
        return item;
    }

    /** Finds a post (or a hashtag's post) by its media id: the owner's username and the post. */
    private Object[] findPost(String id) {
        for (Map.Entry<String, JsonElement> e : users.entrySet()) {
            for (JsonElement post : array(e.getValue().getAsJsonObject(), "posts")) {
                if (post.getAsJsonObject().get("id").getAsString().equals(id)) return new Object[]{e.getKey(), post.getAsJsonObject()};
            }
        }
        return null;
    }

    /** The index after the entry that max_id names, or 0 for the first page. */
    private static int startAfter(JsonArray entries, String maxId, String idKey) {
        if (maxId == null || maxId.isEmpty()) return 0;
        for (int i = 0; i < entries.size(); i++) {
            JsonElement entry = entries.get(i);
            String id = idKey == null ? entry.getAsString() : entry.getAsJsonObject().get(idKey).getAsString();
            if (id.equals(maxId)) return i + 1;
        }
        return entries.size();
    }

    private MockResponse feed(String username, String maxId) {
        if (!users.has(username)) return fail(404, "User not found");
        if (isPrivate(username)) return fail(400, "Not authorized to view user");
        JsonArray posts = array(users.getAsJsonObject(username), "posts");
        int start = startAfter(posts, maxId, "id"), end = Math.min(start + FEED_PAGE, posts.size());
        JsonObject body = new JsonObject();
        JsonArray items = new JsonArray();
        for (int i = start; i < end; i++) items.add(post(username, posts.get(i).getAsJsonObject()));
        body.add("items", items);
        body.addProperty("num_results", items.size());
        body.addProperty("more_available", end < posts.size());
        body.addProperty("next_max_id", end < posts.size() ? posts.get(end - 1).getAsJsonObject().get("id").getAsString() : null);
        body.addProperty("status", "ok");
        return json(200, body);
    }

    private JsonObject reel(String id, String username, JsonArray storyItems) {
        JsonObject reel = new JsonObject();
        reel.addProperty("id", id);
        reel.add("user", summary(username));
        JsonArray items = new JsonArray();
        for (JsonElement item : storyItems) items.add(storyItem(username, item.getAsJsonObject()));
        reel.add("items", items);
        return reel;
    }

    private MockResponse story(String pk) {
        String username = usernameOf(pk);
        if (username == null) return fail(404, "User not found");
        if (isPrivate(username)) return fail(400, "Not authorized to view user");
        JsonArray story = array(users.getAsJsonObject(username), "story");
        return ok("reel", story.size() == 0 ? JsonNull.INSTANCE : reel(pk, username, story));
    }

    private MockResponse list(String pk, String kind, String maxId) {
        String username = usernameOf(pk);
        if (username == null) return fail(404, "User not found");
        if (isPrivate(username)) return fail(400, "Not authorized to view user");
        JsonArray names = array(users.getAsJsonObject(username), kind);
        // The followers and following cursor is a plain index into the list, so a max_id that is
        // not a number throws and becomes the 400 reply from dispatch.
        int start = maxId == null || maxId.isEmpty() ? 0 : Integer.parseInt(maxId);
        int end = Math.min(start + LIST_PAGE, names.size());
        JsonArray list = new JsonArray();
        for (int i = start; i < end; i++) list.add(summary(names.get(i).getAsString()));
        JsonObject body = new JsonObject();
        body.add("users", list);
        body.addProperty("next_max_id", end < names.size() ? String.valueOf(end) : null);
        body.addProperty("status", "ok");
        return json(200, body);
    }

    private MockResponse mediaInfo(String id) {
        Object[] found = findPost(id);
        if (found == null || isPrivate((String) found[0])) return fail(400, "Media not found or unavailable");
        JsonArray items = new JsonArray();
        items.add(post((String) found[0], (JsonObject) found[1]));
        JsonObject body = new JsonObject();
        body.add("items", items);
        body.addProperty("num_results", 1);
        body.addProperty("status", "ok");
        return json(200, body);
    }

    private MockResponse likers(String id) {
        Object[] found = findPost(id);
        if (found == null || isPrivate((String) found[0])) return fail(400, "Media not found or unavailable");
        JsonArray list = new JsonArray();
        for (JsonElement name : array((JsonObject) found[1], "likers")) list.add(summary(name.getAsString()));
        JsonObject body = new JsonObject();
        body.add("users", list);
        body.addProperty("user_count", list.size());
        body.addProperty("status", "ok");
        return json(200, body);
    }

    private MockResponse tray(String pk) {
        String username = usernameOf(pk);
        if (username == null) return fail(404, "User not found");
        if (isPrivate(username)) return fail(400, "Not authorized to view user");
        JsonArray tray = new JsonArray();
        for (JsonElement element : array(users.getAsJsonObject(username), "highlights")) {
            JsonObject highlight = element.getAsJsonObject();
            JsonObject cover = new JsonObject();
            cover.addProperty("url", image(highlight.get("color").getAsString(), 150, 150));
            cover.addProperty("width", 150);
            cover.addProperty("height", 150);
            JsonObject coverMedia = new JsonObject();
            coverMedia.add("cropped_image_version", cover);
            JsonObject entry = new JsonObject();
            entry.add("id", highlight.get("id"));
            entry.add("title", highlight.get("title"));
            entry.add("cover_media", coverMedia);
            tray.add(entry);
        }
        return ok("tray", tray);
    }

    /** The reels of users (by pk, when they have a story) and of highlights (by id). */
    private MockResponse reels(String ids) {
        JsonObject reels = new JsonObject();
        for (String id : ids == null ? new String[0] : ids.split(",")) {
            for (Map.Entry<String, JsonElement> e : users.entrySet()) {
                JsonObject user = e.getValue().getAsJsonObject();
                if (isPrivate(e.getKey())) continue;
                if (user.get("pk").getAsString().equals(id) && array(user, "story").size() > 0) {
                    reels.add(id, reel(id, e.getKey(), array(user, "story")));
                }
                for (JsonElement highlight : array(user, "highlights")) {
                    if (highlight.getAsJsonObject().get("id").getAsString().equals(id)) {
                        reels.add(id, reel(id, e.getKey(), array(highlight.getAsJsonObject(), "items")));
                    }
                }
            }
        }
        return ok("reels", reels);
    }

    private MockResponse tag(String tag, String maxId) {
        JsonArray ids = hashtags.has(tag) ? hashtags.getAsJsonArray(tag) : new JsonArray();
        int start = startAfter(ids, maxId, null), end = Math.min(start + TAG_PAGE, ids.size());
        JsonArray edges = new JsonArray();
        for (int i = start; i < end; i++) {
            Object[] found = findPost(ids.get(i).getAsString());
            JsonObject post = post((String) found[0], (JsonObject) found[1]);
            JsonObject thumb = new JsonObject();
            JsonObject firstImage = post.has("image_versions2") ? post.getAsJsonObject("image_versions2")
                    : post.getAsJsonArray("carousel_media").get(0).getAsJsonObject().getAsJsonObject("image_versions2");
            JsonObject small = firstImage.getAsJsonArray("candidates").get(1).getAsJsonObject();
            thumb.add("src", small.get("url"));
            thumb.add("config_width", small.get("width"));
            thumb.add("config_height", small.get("height"));
            JsonArray thumbs = new JsonArray();
            thumbs.add(thumb);
            JsonObject node = new JsonObject();
            node.add("id", post.get("id"));
            node.add("thumbnail_resources", thumbs);
            JsonObject edge = new JsonObject();
            edge.add("node", node);
            edges.add(edge);
        }
        JsonObject pageInfo = new JsonObject();
        pageInfo.addProperty("has_next_page", end < ids.size());
        pageInfo.addProperty("end_cursor", end < ids.size() ? ids.get(end - 1).getAsString() : null);
        JsonObject media = new JsonObject();
        media.addProperty("count", ids.size());
        media.add("page_info", pageInfo);
        media.add("edges", edges);
        JsonObject hashtag = new JsonObject();
        hashtag.addProperty("name", tag);
        hashtag.add("edge_hashtag_to_media", media);
        JsonObject graphql = new JsonObject();
        graphql.add("hashtag", hashtag);
        JsonObject body = new JsonObject();
        body.add("graphql", graphql);
        return json(200, body);
    }
}
