package kd.ai.cvp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.cache.CacheFactory;
import kd.bos.stub.Runner;

/**
 * Runs a scenario through the runner, as a user of the platform would, one step at a time. JSON may
 * use single quotes. Files named by the scenario are read from src/test/resources.
 */
public final class Scenario {
    private final Runner runner = new Runner();

    public Scenario(String scenario) {
        try {
            runner.start(JSON.parseObject(scenario, Feature.OrderedField), new File("src/test/resources"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public JSONObject step(String step) {
        JSONObject line = runner.step(JSON.parseObject(step, Feature.OrderedField));
        if (line.containsKey("exception")) {
            throw new AssertionError("step failed: " + line);
        }
        return line;
    }

    /** The values of the records of one kind in a step's line, such as "tip" or "return". */
    public static List<Object> records(JSONObject line, String kind) {
        List<Object> found = new ArrayList<>();
        for (Object r : line.getJSONArray("records")) {
            JSONObject record = (JSONObject) r;
            if (record.containsKey(kind)) {
                found.add(record.containsKey("value") ? record.get("value") : record.get(kind));
            }
        }
        return found;
    }

    /** The records of one kind in a step's line, whole. */
    public static List<JSONObject> recordsOf(JSONObject line, String kind) {
        List<JSONObject> found = new ArrayList<>();
        for (Object r : line.getJSONArray("records")) {
            if (((JSONObject) r).containsKey(kind)) {
                found.add((JSONObject) r);
            }
        }
        return found;
    }

    /** An upload: the file reaches the temporary file cache under that url. */
    public static void put(String url, byte[] bytes) {
        CacheFactory.getCommonCacheFactory().getTempFileCache().put(url, bytes);
    }

    /** A PDF of that many pages, carrying the given entries (key, value, ...) as document information. */
    public static byte[] pdf(int pages, String... keyValues) throws Exception {
        try (PDDocument document = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            for (int i = 0; i < pages; i++) {
                document.addPage(new PDPage());
            }
            for (int i = 0; i < keyValues.length; i += 2) {
                document.getDocumentInformation().setCustomMetadataValue(keyValues[i], keyValues[i + 1]);
            }
            document.save(out);
            return out.toByteArray();
        }
    }
}
