// Platform stand-in: open-API routing. "GET|POST /<ApiController><ApiMapping><Api...Mapping>" reaches the
// controller method; @ApiRequestBody binds the JSON body, @ApiParam a query parameter by its name.
package kd.bos.stub;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiGetMapping;
import kd.bos.openapi.common.custom.annotation.ApiMapping;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.custom.annotation.ApiRequestBody;

public class OpenApi {
    private static final String PACKAGE = "kd/ai/cvp";

    /** Calls the controller method of a route such as "GET /cvp/docExtract/queryTieTaskResult?taskId=5". */
    public static Object call(String route, Object body) throws Exception {
        String[] parts = route.trim().split("\\s+", 2);
        String verb = parts[0].toUpperCase();
        String path = parts[1];
        Map<String, String> query = new HashMap<>();
        int q = path.indexOf('?');
        if (q >= 0) {
            for (String pair : path.substring(q + 1).split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            path = path.substring(0, q);
        }
        for (Class<?> c : controllers()) {
            String base = "/" + c.getAnnotation(ApiController.class).value()
                    + (c.getAnnotation(ApiMapping.class) == null ? "" : c.getAnnotation(ApiMapping.class).value());
            for (Method m : c.getMethods()) {
                String mapped = "GET".equals(verb) && m.getAnnotation(ApiGetMapping.class) != null ? m.getAnnotation(ApiGetMapping.class).value()
                        : "POST".equals(verb) && m.getAnnotation(ApiPostMapping.class) != null ? m.getAnnotation(ApiPostMapping.class).value() : null;
                if (mapped != null && (base + mapped).replaceAll("/+", "/").equals(path.replaceAll("/+", "/"))) {
                    return invoke(c, m, body, query);
                }
            }
        }
        throw new IllegalArgumentException("没有接口 " + route);
    }

    private static Object invoke(Class<?> c, Method m, Object body, Map<String, String> query) throws Exception {
        Parameter[] params = m.getParameters();
        Object[] args = new Object[params.length];
        for (int i = 0; i < params.length; i++) {
            Parameter p = params[i];
            if (p.getAnnotation(ApiRequestBody.class) != null) {
                args[i] = body == null ? null : JSON.parseObject(JSON.toJSONString(body), p.getParameterizedType());
            } else if (p.getAnnotation(ApiParam.class) != null) {
                String v = query.containsKey(p.getName()) || query.size() != 1 ? query.get(p.getName()) : query.values().iterator().next();
                args[i] = v == null ? null : JSON.parseObject(JSON.toJSONString(v), p.getParameterizedType());
            }
        }
        try {
            return m.invoke(c.newInstance(), args);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
    }

    /** The app's classes that carry @ApiController, found in its class folders. */
    private static List<Class<?>> controllers() throws Exception {
        List<Class<?>> found = new ArrayList<>();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        Enumeration<URL> roots = loader.getResources(PACKAGE);
        while (roots.hasMoreElements()) {
            URL root = roots.nextElement();
            if ("file".equals(root.getProtocol())) {
                collect(new File(root.toURI()), PACKAGE.replace('/', '.'), loader, found);
            }
        }
        return found;
    }

    private static void collect(File dir, String pkg, ClassLoader loader, List<Class<?>> found) throws ClassNotFoundException {
        File[] files = dir.listFiles();
        for (File f : files == null ? new File[0] : files) {
            if (f.isDirectory()) {
                collect(f, pkg + "." + f.getName(), loader, found);
            } else if (f.getName().endsWith(".class") && !f.getName().contains("$")) {
                Class<?> c = Class.forName(pkg + "." + f.getName().replace(".class", ""), false, loader);
                if (c.getAnnotation(ApiController.class) != null) {
                    found.add(c);
                }
            }
        }
    }
}
