// Stand-in for the app's API server (app data, categories, shayari and image pages, pictures, category packs).
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Serves the requests of api.ApiRequests on localhost from the files in its data folder, read on
 * each request: app.json (settings, more apps), categories.json, shayari.json, images.json,
 * pictures/ and privacy_policy.html.
 * Run: java stubs/server/ApiServer.java [port] [dataDir] (default 8710, stubs/server/data).
 * <ul>
 * <li>POST api/app_data (package_name, version_code, device_id, fcm_token): the settings, the
 * other apps and meta_data with every category list; statuscode 0 without a package name.</li>
 * <li>POST api/sub_categories (parent_id): shayariCategoryDatas or ideasCategoryDatas.</li>
 * <li>POST api/shayari and api/images (category_id, offset): 20 a page; statuscode 0 past the end.</li>
 * <li>GET images/{thumb,full,edit,photo}/&lt;id&gt;.png, pictures/&lt;file&gt;,
 * packs/&lt;category_id&gt;.zip (that category's files, zipped flat), privacy_policy.html.</li>
 * </ul>
 */
public class ApiServer {
    private static final int PAGE = 20;
    private static final String[] PACKS = {"shayari_gallery", "border", "stickers", "tattoos", "texture"};
    private final Path data;

    private ApiServer(Path data) {
        this.data = data;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8710;
        Path dir = Paths.get(args.length > 1 ? args[1] : "stubs/server/data");
        start(port, dir);
        System.out.println("ApiServer on http://localhost:" + port + "/ with " + dir.toAbsolutePath());
    }

    /**
     * Starts the server on the loopback address; stop it with stop(0).
     */
    public static HttpServer start(int port, Path dataDir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new ApiServer(dataDir)::handle);
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            Map<String, String> params = params(exchange);
            String name = path.replaceAll(".*/|\\.(png|zip)$", "");
            Map<String, Object> image = path.matches("images/(thumb|full|edit|photo)/\\w+\\.png") ? image(name) : null;
            Map<String, Object> pack = path.matches("packs/\\w+\\.zip") ? pack(name) : null;
            if (path.equals("api/app_data")) {
                body = write(appData(params, "http://" + exchange.getRequestHeaders().getFirst("Host") + "/")).getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("api/sub_categories")) {
                body = write(subCategories(params.get("parent_id"))).getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("api/shayari")) {
                body = write(page("shayari.json", "shayariDatas", params, false)).getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("api/images")) {
                body = write(page("images.json", "imageData", params, true)).getBytes(StandardCharsets.UTF_8);
            } else if (image != null) {
                type = "image/png";
                body = Files.readAllBytes(picture((String) image.get("file")));
            } else if (path.matches("pictures/\\w+\\.png") && Files.exists(picture(name + ".png"))) {
                type = "image/png";
                body = Files.readAllBytes(picture(name + ".png"));
            } else if (pack != null) {
                type = "application/zip";
                body = zip(pack);
            } else if (path.equals("privacy_policy.html")) {
                type = "text/html; charset=utf-8";
                body = Files.readAllBytes(data.resolve(path));
            } else {
                status = 404;
                type = "text/plain";
                body = ("Not found: " + path).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            type = "text/plain";
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The query and form parameters. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> params = new HashMap<>();
        for (String pair : ((query == null ? "" : query) + "&" + form).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private Object load(String file) throws IOException {
        return new Reader(new String(Files.readAllBytes(data.resolve(file)), StandardCharsets.UTF_8)).value();
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> list(String key) throws IOException {
        return (List<Map<String, Object>>) ((Map<String, Object>) load("categories.json")).get(key);
    }

    private Path picture(String file) {
        return data.resolve("pictures").resolve(file);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> appData(Map<String, String> params, String base) throws IOException {
        Map<String, Object> answer = new LinkedHashMap<>();
        String packageName = params.getOrDefault("package_name", "");
        answer.put("statuscode", packageName.isEmpty() ? 0 : 1);
        if (packageName.isEmpty()) {
            return answer;
        }
        answer.putAll((Map<String, Object>) load("app.json"));
        List<Map<String, Object>> apps = new ArrayList<>();
        for (Map<String, Object> app : (List<Map<String, Object>>) answer.get("more_apps")) {
            if (!packageName.equals(app.get("package_name"))) {
                Map<String, Object> row = new LinkedHashMap<>(app);
                row.put("app_icon", base + "pictures/" + app.get("app_icon"));
                apps.add(row);
            }
        }
        answer.put("more_apps", apps);
        Map<String, Object> meta = new LinkedHashMap<>();
        List<Map<String, Object>> shayari = new ArrayList<>();
        for (Map<String, Object> category : list("shayari")) {
            if ("0".equals(category.get("parent_id")) || category.get("id").equals(category.get("parent_id"))) {
                shayari.add(category);
            }
        }
        meta.put("shayari_categoryDatas", shayari);
        meta.put("ideas_categoryDatas", ideas("0"));
        for (String kind : PACKS) {
            List<Map<String, Object>> packs = new ArrayList<>();
            for (Map<String, Object> pack : list(kind)) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("category_id", pack.get("category_id"));
                row.put("category_name", pack.get("category_name"));
                packs.add(row);
            }
            meta.put(kind + "_categoryDatas", packs);
        }
        answer.put("meta_data", meta);
        return answer;
    }

    /** The ideas categories under a parent; is_parent_id tells those that have children. */
    private List<Map<String, Object>> ideas(String parentId) throws IOException {
        List<Map<String, Object>> all = list("ideas");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> category : all) {
            if (category.get("parent_id").equals(parentId)) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("category_id", category.get("category_id"));
                row.put("category_name", category.get("category_name"));
                row.put("category_slug", category.get("category_slug"));
                row.put("is_parent_id", all.stream().anyMatch(c -> c.get("parent_id").equals(category.get("category_id"))));
                rows.add(row);
            }
        }
        return rows;
    }

    /** The children of a shayari or an ideas category; statuscode 0 if it has none. */
    private Map<String, Object> subCategories(String parentId) throws IOException {
        Map<String, Object> answer = new LinkedHashMap<>();
        List<Map<String, Object>> shayari = new ArrayList<>();
        for (Map<String, Object> category : list("shayari")) {
            if (category.get("parent_id").equals(parentId) && !category.get("id").equals(parentId)) {
                shayari.add(category);
            }
        }
        List<Map<String, Object>> ideas = ideas(parentId);
        answer.put("statuscode", shayari.isEmpty() && ideas.isEmpty() ? 0 : 1);
        if (!shayari.isEmpty()) {
            answer.put("shayariCategoryDatas", shayari);
        } else if (!ideas.isEmpty()) {
            answer.put("ideasCategoryDatas", ideas);
        }
        return answer;
    }

    /**
     * Up to 20 rows of a category from the offset, without their category_id (and, for images,
     * with the picture's size in place of its file).
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> page(String file, String key, Map<String, String> params, boolean images) throws IOException {
        int offset = Integer.parseInt(params.getOrDefault("offset", "0"));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> item : (List<Map<String, Object>>) load(file)) {
            if (item.get("category_id").equals(params.get("category_id"))) {
                rows.add(item);
            }
        }
        rows = rows.subList(Math.min(offset, rows.size()), Math.min(offset + PAGE, rows.size()));
        List<Map<String, Object>> page = new ArrayList<>();
        for (Map<String, Object> item : rows) {
            Map<String, Object> row = new LinkedHashMap<>(item);
            row.remove("category_id");
            if (images) {
                byte[] png = Files.readAllBytes(picture((String) row.remove("file")));
                row.put("width", String.valueOf(java.nio.ByteBuffer.wrap(png, 16, 8).getInt()));
                row.put("height", String.valueOf(java.nio.ByteBuffer.wrap(png, 20, 4).getInt()));
            }
            page.add(row);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("statuscode", page.isEmpty() ? 0 : 1);
        answer.put(key, page);
        return answer;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> image(String id) throws IOException {
        for (Map<String, Object> item : (List<Map<String, Object>>) load("images.json")) {
            if (item.get("id").equals(id)) {
                return item;
            }
        }
        return null;
    }

    private Map<String, Object> pack(String categoryId) throws IOException {
        for (String kind : PACKS) {
            for (Map<String, Object> pack : list(kind)) {
                if (pack.get("category_id").equals(categoryId)) {
                    return pack;
                }
            }
        }
        return null;
    }

    /** The pack's files in one flat zip. */
    private byte[] zip(Map<String, Object> pack) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Object file : (List<?>) pack.get("files")) {
                zip.putNextEntry(new ZipEntry((String) file));
                zip.write(Files.readAllBytes(picture((String) file)));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** JSON text of maps, lists, strings, numbers, booleans and null. */
    private static String write(Object value) {
        StringBuilder out = new StringBuilder();
        if (value instanceof Map) {
            out.append('{');
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                out.append(out.length() > 1 ? "," : "").append(write(entry.getKey())).append(':').append(write(entry.getValue()));
            }
            return out.append('}').toString();
        }
        if (value instanceof List) {
            out.append('[');
            for (Object item : (List<?>) value) {
                out.append(out.length() > 1 ? "," : "").append(write(item));
            }
            return out.append(']').toString();
        }
        if (value instanceof String) {
            out.append('"');
            for (char c : ((String) value).toCharArray()) {
                out.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
            return out.append('"').toString();
        }
        return String.valueOf(value);
    }

    /** Reads JSON text into maps, lists, strings, numbers (BigDecimal), booleans and null. */
    private static final class Reader {
        private final String text;
        private int at;

        Reader(String text) {
            this.text = text;
        }

        private char next() {
            while (Character.isWhitespace(text.charAt(at))) {
                at++;
            }
            return text.charAt(at);
        }

        Object value() {
            char c = next();
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                at++;
                if (next() == '}') {
                    at++;
                    return map;
                }
                do {
                    String key = (String) value();
                    next();
                    at++;
                    map.put(key, value());
                } while (text.charAt(skip()) == ',');
                return map;
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                at++;
                if (next() == ']') {
                    at++;
                    return list;
                }
                do {
                    list.add(value());
                } while (text.charAt(skip()) == ',');
                return list;
            }
            if (c == '"') {
                StringBuilder string = new StringBuilder();
                for (at++; text.charAt(at) != '"'; at++) {
                    char s = text.charAt(at);
                    if (s == '\\') {
                        s = text.charAt(++at);
                        if (s == 'u') {
                            s = (char) Integer.parseInt(text.substring(at + 1, at + 5), 16);
                            at += 4;
                        } else {
                            s = s == 'n' ? '\n' : s == 't' ? '\t' : s == 'r' ? '\r' : s == 'b' ? '\b' : s == 'f' ? '\f' : s;
                        }
                    }
                    string.append(s);
                }
                at++;
                return string.toString();
            }
            int start = at;
            while (at < text.length() && ",]} \t\r\n".indexOf(text.charAt(at)) < 0) {
                at++;
            }
            String word = text.substring(start, at);
            return word.equals("null") ? null : word.equals("true") || word.equals("false") ? Boolean.valueOf(word) : new BigDecimal(word);
        }

        /** Moves past the separator after a value and returns its index. */
        private int skip() {
            next();
            return at++;
        }
    }
}
