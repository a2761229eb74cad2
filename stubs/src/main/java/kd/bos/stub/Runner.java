// Platform stand-in: the runner that plays the platform's part from a scenario file and prints one JSON
// line a step. Usage: Runner scenario.json
package kd.bos.stub;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.bill.events.AICommandEvent;
import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;

public class Runner {
    private int stepNo;

    public static void main(String[] args) throws Exception {
        File file = new File(args[0]);
        JSONObject scenario;
        try (InputStream in = new FileInputStream(file)) {
            scenario = JSON.parseObject(Metadata.readAll(in), Feature.OrderedField);
        }
        Runner runner = new Runner();
        try {
            runner.start(scenario, file.getAbsoluteFile().getParentFile());
            for (Object step : scenario.getJSONArray("steps")) {
                System.out.println(runner.step((JSONObject) step).toJSONString());
            }
        } finally {
            AlgoService.stop();
        }
    }

    /** A new platform with the scenario's user, metadata, data and files; the recognition service running. */
    public void start(JSONObject scenario, File baseDir) throws IOException {
        Platform.reset();
        AlgoService.start();
        stepNo = 0;
        JSONObject user = scenario.getJSONObject("user");
        RequestContext.begin(user == null ? 1L : user.getLongValue("id"), user == null ? "tester" : user.getString("name"));
        JSONArray metadata = scenario.getJSONArray("metadata");
        for (int i = 0; metadata != null && i < metadata.size(); i++) {
            Metadata.register(metadata.getJSONObject(i));
        }
        JSONObject data = scenario.getJSONObject("data");
        for (String entity : data == null ? new ArrayList<String>() : data.keySet()) {
            Store.get().seed(entity, data.getJSONArray(entity));
        }
        JSONObject files = scenario.getJSONObject("files");
        for (String url : files == null ? new ArrayList<String>() : files.keySet()) {
            byte[] bytes = Files.readAllBytes(new File(baseDir, files.getString(url)).toPath());
            CacheFactory.getCommonCacheFactory().getTempFileCache().put(url, bytes);
        }
        Platform.takeRecords();
    }

    /** Applies one step to the top view (or to the list embedded in its container "in"); answers its line. */
    public JSONObject step(JSONObject step) {
        RequestContext.newTrace();
        FormView view = Platform.top();
        if (step.containsKey("in")) {
            view = view.embedded(step.getString("in"));
        }
        JSONObject out = new JSONObject(true);
        out.put("step", ++stepNo);
        out.put("form", view.getFormId());
        try {
            Object result = apply(view, step);
            if (result != null) {
                out.put("result", FormView.jsonable(result));
            }
        } catch (Throwable e) {
            Throwable cause = e instanceof java.lang.reflect.InvocationTargetException ? e.getCause() : e;
            out.put("exception", cause.getClass().getSimpleName() + ": " + cause.getMessage());
        }
        out.put("records", Platform.takeRecords());
        return out;
    }

    @SuppressWarnings("unchecked")
    private Object apply(FormView view, JSONObject step) throws Exception {
        if (step.containsKey("api")) {
            return OpenApi.call(step.getString("api"), step.get("body"));
        } else if (step.containsKey("webapi")) {
            IBillWebApiPlugin plugin = (IBillWebApiPlugin) Class.forName(step.getString("webapi")).newInstance();
            return plugin.doCustomService(params(step));
        } else if (step.containsKey("aicommand")) {
            IBillWebApiPlugin plugin = (IBillWebApiPlugin) Class.forName(step.getString("aicommand")).newInstance();
            AICommandEvent event = new AICommandEvent(params(step));
            plugin.doAICommand(event);
            return event.getResult();
        } else if (step.containsKey("open")) {
            Platform.open(step.getString("open"), step.get("pkId"), params(step));
        } else if (step.containsKey("set")) {
            view.setValue(step.getString("set"), step.get("value"), step.getInteger("row"));
        } else if (step.containsKey("click")) {
            view.click(step.getString("click"));
        } else if (step.containsKey("toolbar")) {
            view.itemClick(step.getString("toolbar"), step.getString("item"));
        } else if (step.containsKey("operate")) {
            view.operate(step.getString("operate"), step.getString("entry"));
        } else if (step.containsKey("custom")) {
            view.customEvent(step.getString("custom"), step.getString("event"), step.getString("args"));
        } else if (step.containsKey("listbox")) {
            view.listboxClick(step.getString("listbox"), step.getString("item"));
        } else if (step.containsKey("tab")) {
            view.activeTab(step.getString("tab"), step.getString("page"));
        } else if (step.containsKey("selectRows")) {
            JSONArray rows = step.getJSONArray("rows");
            int[] selected = new int[rows.size()];
            for (int i = 0; i < selected.length; i++) {
                selected[i] = rows.getIntValue(i);
            }
            view.selectRows(step.getString("selectRows"), selected);
        } else if (step.containsKey("select")) {
            view.select(step.getJSONArray("select"));
        } else if (step.containsKey("close")) {
            view.close();
        } else if (step.containsKey("print")) {
            List<Object> rows = new ArrayList<>();
            for (DynamicObject row : Store.get().load(step.getString("print"), null, null)) {
                rows.add(FormView.whole(row));
            }
            return rows;
        } else {
            throw new IllegalArgumentException("未知步骤 " + step);
        }
        return null;
    }

    private static Map<String, Object> params(JSONObject step) {
        JSONObject params = step.getJSONObject("params");
        return params == null ? new JSONObject() : params;
    }
}
