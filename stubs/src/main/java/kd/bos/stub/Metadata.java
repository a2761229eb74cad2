// Platform stand-in: reads the JSON metadata of forms and entities (the app's own from the classpath,
// other apps' business objects from a scenario) and builds their entity types.
package kd.bos.stub;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.exception.KDBizException;

public class Metadata {
    /** The platform's basedata of entity types: one row per known entity type. */
    public static final String ENTITY_OBJECT = "bos_entityobject";
    private static final Map<String, JSONObject> scenario = new LinkedHashMap<>();
    private static final Map<String, MainEntityType> types = new HashMap<>();

    public static void reset() {
        scenario.clear();
        types.clear();
    }

    /** Registers the metadata of another app's business object, given by a scenario. */
    public static void register(JSONObject meta) {
        scenario.put(meta.getString("id"), meta);
        types.clear();
    }

    /** The metadata of a form or entity, or null when there is none. */
    public static JSONObject form(String id) {
        if (id == null) {
            return null;
        }
        if (scenario.containsKey(id)) {
            return scenario.get(id);
        }
        try (InputStream in = Metadata.class.getClassLoader().getResourceAsStream("metadata/" + id + ".json")) {
            if (in == null) {
                return null;
            }
            return JSON.parseObject(readAll(in), Feature.OrderedField);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** The entity type of a stored entity; an unknown number throws. */
    public static MainEntityType entityType(String number) {
        MainEntityType type = types.get(number);
        if (type != null) {
            return type;
        }
        if (ENTITY_OBJECT.equals(number)) {
            type = new MainEntityType(ENTITY_OBJECT, "业务对象");
            type.addProperty(new FieldProp("id", "text", "主键", null, null));
            type.addProperty(new FieldProp("number", "text", "编码", null, null));
            type.addProperty(new FieldProp("name", "text", "名称", null, null));
        } else {
            JSONObject meta = form(number);
            if (meta == null) {
                throw new KDBizException("业务对象 " + number + " 不存在。");
            }
            String entity = meta.getString("entity");
            type = entity != null && !entity.equals(number) ? entityType(entity) : build(meta);
        }
        types.put(number, type);
        return type;
    }

    /** The type of a form's data: its entity's, or, for a form without stored data, its own fields'. */
    public static MainEntityType formType(JSONObject meta) {
        String entity = meta.getString("entity");
        return entity != null ? entityType(entity) : build(meta);
    }

    private static MainEntityType build(JSONObject meta) {
        MainEntityType type = new MainEntityType(meta.getString("id"), meta.getString("name"));
        addFields(type, meta.getJSONObject("fields"));
        return type;
    }

    private static void addFields(EntityType type, JSONObject fields) {
        if (type.findProperty("id") == null) {
            type.addProperty(new FieldProp("id", "long", "主键", null, null));
        }
        if (fields == null) {
            return;
        }
        for (String key : fields.keySet()) {
            JSONObject f = fields.getJSONObject(key);
            String fieldType = f.getString("type");
            if ("entry".equals(fieldType)) {
                EntryType rowType = new EntryType(key, f.getString("name"));
                rowType.addProperty(new FieldProp("seq", "integer", "序号", null, null));
                addFields(rowType, f.getJSONObject("fields"));
                type.addProperty(new EntryProp(key, f.getString("name"), rowType));
            } else {
                type.addProperty(new FieldProp(key, fieldType, f.getString("name"), f.getString("ref"), f.get("default")));
            }
        }
    }

    /** The row type of a multi-basedata or attachment field: seq and the referenced object. */
    public static EntryType mulBasedataRowType(String field) {
        EntryType rowType = new EntryType(field, field);
        rowType.addProperty(new FieldProp("id", "long", "主键", null, null));
        rowType.addProperty(new FieldProp("seq", "integer", "序号", null, null));
        rowType.addProperty(new FieldProp("fbasedataid", "object", "资料", null, null));
        return rowType;
    }

    /** An uploaded attachment as an attachment field refers to it: its url, name and size. */
    public static DynamicObject attachment(JSONObject values) {
        MainEntityType type = new MainEntityType("bd_attachment", "附件");
        type.addProperty(new FieldProp("id", "long", "主键", null, null));
        type.addProperty(new FieldProp("url", "text", "地址", null, null));
        type.addProperty(new FieldProp("name", "text", "名称", null, null));
        type.addProperty(new FieldProp("size", "long", "大小", null, null));
        DynamicObject obj = new DynamicObject(type);
        for (String key : values.keySet()) {
            obj.set(key, values.get(key));
        }
        return obj;
    }

    /** The numbers of the known entity types: the app's own entities and the scenario's business objects. */
    public static List<String> entityNumbers() {
        List<String> numbers = new ArrayList<>();
        try {
            Enumeration<URL> dirs = Metadata.class.getClassLoader().getResources("metadata");
            while (dirs.hasMoreElements()) {
                URL dir = dirs.nextElement();
                File[] files = "file".equals(dir.getProtocol()) ? new File(dir.toURI()).listFiles() : null;
                for (File file : files == null ? new File[0] : files) {
                    String id = file.getName().replaceAll("\\.json$", "");
                    JSONObject meta = form(id);
                    if (meta != null && id.equals(meta.getString("entity")) && !numbers.contains(id)) {
                        numbers.add(id);
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        for (String id : scenario.keySet()) {
            if (!numbers.contains(id)) {
                numbers.add(id);
            }
        }
        return numbers;
    }
}
