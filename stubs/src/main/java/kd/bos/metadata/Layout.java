// Stand-in for the host platform: a form's layout, read from metadata/<formId>.json.
package kd.bos.metadata;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;

public class Layout {

    private static final Map<String, Layout> CACHE = new HashMap<>();

    public String formId;
    public String entity;
    public List<String> plugins = new ArrayList<>();
    public List<String> listPlugins = new ArrayList<>();
    public Map<String, String> fields = new LinkedHashMap<>();
    public Map<String, Map<String, String>> entries = new LinkedHashMap<>();
    public List<String> filterColumns = new ArrayList<>();
    public List<Map<String, Object>> operations = new ArrayList<>();

    /** The layout of a form, or null when there is none. */
    public static synchronized Layout get(String formId) {
        return CACHE.computeIfAbsent(formId, id -> {
            try (InputStream in = Layout.class.getResourceAsStream("/metadata/" + id + ".json")) {
                if (in == null) {
                    return null;
                }
                Layout layout = SerializationUtils.fromJsonString(new String(in.readAllBytes(), StandardCharsets.UTF_8), Layout.class);
                layout.formId = id;
                layout.entity = layout.entity == null ? id : layout.entity;
                return layout;
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** The entry holding a field, or null for a header field. */
    public String entryOf(String field) {
        return entries.entrySet().stream().filter(e -> e.getValue().containsKey(field))
                .map(Map.Entry::getKey).findFirst().orElse(null);
    }

    /** The type of a header or entry field, or null when the layout has no such field. */
    public String typeOf(String field) {
        String entry = entryOf(field);
        return entry == null ? fields.get(field) : entries.get(entry).get(field);
    }
}
