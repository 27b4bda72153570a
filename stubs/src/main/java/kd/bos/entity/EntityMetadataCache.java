// Stand-in for the host platform: entity metadata, read from the entity's layout.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.metadata.Layout;

public class EntityMetadataCache {

    /** The operations of an entity, each {"key": ..., "name": {locale: text}}. */
    public static List<Map<String, Object>> getDataEntityOperate(String entityNumber) {
        Layout layout = Layout.get(entityNumber);
        return layout == null ? new ArrayList<>() : layout.operations;
    }
}
