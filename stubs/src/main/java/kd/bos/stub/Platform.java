// Platform stand-in: the open views (the home view at the root), what they record, and opening forms.
package kd.bos.stub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.cache.CacheFactory;
import kd.bos.form.FormShowParameter;

public class Platform {
    private static final List<FormView> views = new ArrayList<>();
    private static JSONArray records = new JSONArray();
    private static FormView home = FormView.home();

    /** A new platform: empty store, metadata, temporary files and views. */
    public static void reset() {
        Store.reset();
        Metadata.reset();
        CacheFactory.getCommonCacheFactory().getTempFileCache().clear();
        views.clear();
        records = new JSONArray();
        home = FormView.home();
    }

    public static FormView home() {
        return home;
    }

    static void opened(FormView view) {
        views.add(view);
    }

    static List<FormView> views() {
        return views;
    }

    static FormView view(String pageId) {
        for (FormView v : views) {
            if (v.getPageId().equals(pageId)) {
                return v;
            }
        }
        return home.getPageId().equals(pageId) ? home : null;
    }

    /** The view a person acts on: the last opened that is still open and not embedded in another. */
    public static FormView top() {
        for (int i = views.size() - 1; i >= 0; i--) {
            FormView v = views.get(i);
            if (!v.isClosed() && !v.isEmbedded()) {
                return v;
            }
        }
        return home;
    }

    static void record(JSONObject r) {
        records.add(r);
    }

    /** What the views recorded since the last call. */
    public static JSONArray takeRecords() {
        JSONArray taken = records;
        records = new JSONArray();
        return taken;
    }

    /** Opens a form over the top view, by a primary key for stored data, with custom parameters. */
    public static FormView open(String formId, Object pkId, Map<String, Object> params) {
        JSONObject meta = Metadata.form(formId);
        FormShowParameter p = pkId != null || (meta != null && meta.getString("entity") != null)
                ? new BillShowParameter() : new FormShowParameter();
        if (pkId != null) {
            ((BillShowParameter) p).setPkId(pkId);
        }
        p.setFormId(formId);
        if (params != null) {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                Object v = e.getValue();
                p.setCustomParam(e.getKey(), v instanceof Integer ? Long.valueOf((Integer) v) : v);
            }
        }
        FormView.open(p, top());
        return top();
    }
}
