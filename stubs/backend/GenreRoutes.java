/*
 * Part of the backend stand-in (see BackendServer): the genre tree and the categories.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

import static backend.TvData.array;
import static backend.TvData.list;
import static backend.TvData.text;

final class GenreRoutes {

    private GenreRoutes() {
    }

    static void register(BackendServer server) {
        // The genres without a parent, each with its children ("parent" names a genre's parent).
        server.route("GET", "genres", request -> BackendServer.Response.json(Map.of("genres", children(server, null))));
        // The categories: name, title, adult flag and the genres they gather.
        server.route("GET", "categories", request -> {
            JsonArray categories = new JsonArray();
            for (JsonObject stored : list(server.data, "categories")) {
                JsonObject category = new JsonObject();
                category.add("nam", stored.get("name"));
                category.add("adult", stored.get("adult"));
                JsonObject title = new JsonObject();
                title.add("nam", stored.get("title"));
                JsonArray loc = new JsonArray();
                loc.add(title);
                category.add("loc", loc);
                JsonArray genres = new JsonArray();
                array(stored, "genres").forEach(id -> {
                    JsonObject ref = new JsonObject();
                    ref.add("extRef", id);
                    genres.add(ref);
                });
                category.add("genres", genres);
                categories.add(category);
            }
            return BackendServer.Response.json(Map.of("categories", categories));
        });
    }

    private static JsonArray children(BackendServer server, String parentId) {
        JsonArray nodes = new JsonArray();
        for (JsonObject genre : list(server.data, "genres")) {
            if (parentId == null ? !genre.has("parent") : parentId.equals(text(genre, "parent"))) {
                JsonObject node = new JsonObject();
                node.add("id", genre.get("id"));
                node.add("nam", genre.get("name"));
                node.add("image", genre.get("image"));
                node.add("children", children(server, text(genre, "id")));
                nodes.add(node);
            }
        }
        return nodes;
    }
}
