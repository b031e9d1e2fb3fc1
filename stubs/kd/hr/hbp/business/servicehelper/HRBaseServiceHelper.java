/*
 * Stand-in for the platform's HRBaseServiceHelper over an in-memory store: rows by entity name
 * and id. What it hands out are detached copies; save writes them back.
 */
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {

    private static Map<String, Map<Long, DynamicObject>> store = new HashMap<>();
    private static final AtomicLong NEXT_ID = new AtomicLong(100000L);

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    private Map<Long, DynamicObject> rows() {
        return store.computeIfAbsent(entityName, name -> new LinkedHashMap<>());
    }

    private List<DynamicObject> match(QFilter[] filters) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject row : rows().values()) {
            boolean matches = true;
            for (QFilter filter : filters) {
                matches &= filter == null || filter.test(row);
            }
            if (matches) {
                result.add(row);
            }
        }
        return result;
    }

    /** Copies holding only the selected fields; for "a.b" the field a is kept. */
    public DynamicObject[] query(String fields, QFilter[] filters) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject row : match(filters)) {
            DynamicObject copy = new DynamicObject(entityName);
            for (String field : fields.split(",")) {
                String name = field.trim().split("\\.")[0];
                if (row.getFields().containsKey(name)) {
                    Object value = row.get(name);
                    copy.set(name, value instanceof DynamicObject ? ((DynamicObject) value).copy() : value);
                }
            }
            result.add(copy);
        }
        return result.toArray(new DynamicObject[0]);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject row : match(filters)) {
            result.add(row.copy());
        }
        return result.toArray(new DynamicObject[0]);
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(entityName);
    }

    /** A row without id, or with id 0, is inserted under a new id; the fields of any other are merged into the stored row. */
    public Object[] save(DynamicObject[] dobjs) {
        List<Object> ids = new ArrayList<>();
        for (DynamicObject dobj : dobjs) {
            if (dobj == null) {
                continue;
            }
            long id = dobj.getLong("id");
            if (id == 0) {
                id = NEXT_ID.incrementAndGet();
                dobj.set("id", id);
            }
            rows().computeIfAbsent(id, key -> new DynamicObject(entityName)).getFields().putAll(dobj.copy().getFields());
            ids.add(id);
        }
        return ids.toArray();
    }

    public void deleteByFilter(QFilter[] filters) {
        for (DynamicObject row : match(filters)) {
            rows().remove(row.getLong("id"));
        }
    }

    /** A copy of the whole store, for a transaction to put back on rollback. */
    public static Map<String, Map<Long, DynamicObject>> snapshot() {
        Map<String, Map<Long, DynamicObject>> copy = new HashMap<>();
        for (Map.Entry<String, Map<Long, DynamicObject>> entity : store.entrySet()) {
            Map<Long, DynamicObject> rows = new LinkedHashMap<>();
            entity.getValue().forEach((id, row) -> rows.put(id, row.copy()));
            copy.put(entity.getKey(), rows);
        }
        return copy;
    }

    public static void restore(Map<String, Map<Long, DynamicObject>> snapshot) {
        store = snapshot;
    }
}
