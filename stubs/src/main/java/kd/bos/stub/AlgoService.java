// Recognition-service stand-in: a loopback HTTP server that answers the key/value text a file carries (no OCR).
package kd.bos.stub;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

import org.apache.pdfbox.io.IOUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class AlgoService {
    /** A route answers a request's JSON body with the answer's data, or throws Refused for a non-zero code. */
    interface Route {
        Object answer(JSONObject body) throws Exception;
    }

    static class Refused extends Exception {
        final int code;

        Refused(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static final Map<String, Route> routes = new HashMap<>();
    private static final Map<String, Map<String, String>> tasks = new ConcurrentHashMap<>();
    private static final AtomicLong taskIds = new AtomicLong(1000);
    private static HttpServer server;

    static {
        // Preset recognition: each preset API answers the entries of the posted file.
        for (String api : new String[]{"/demission/recognize", "/education/recognize", "/diploma/recognize",
                "/vatinvoice/recognition/five", "/template/bankTicket", "/presetocr/bankcard/recognize",
                "/presetocr/idcard/recognize", "/presetocr/drivingLicense/recognize/front", "/presetocr/passport/recognize",
                "/presetocr/general/spotting", "/table/generalTableRec/rec", "/nlpservice/paymentExtract"}) {
            // Every one of these APIs answers the same way, with the key/value text stored inside
            // the file, whatever kind of document the API is meant for. The platform's recognition
            // services instead read the text shown in the image or page itself, and what they
            // answer differs from API to API.
            routes.put(api, body -> entries(file(body)));
        }
        // Custom-template recognition: the entries of the posted file, for the template number it names.
        routes.put("/ocr/template/recognize", body -> {
            if (body.getString("templateNumber") == null || body.getString("templateNumber").isEmpty()) {
                throw new Refused(1002, "未指定模板编码");
            }
            return entries(file(body));
        });
        // Complex-document and information extraction: a task keeps the posted file's entries for its query.
        routes.put("/docextract/complex/create", body -> task(file(body)));
        routes.put("/docextract/complex/query", AlgoService::taskResult);
        routes.put("/tie/task/create", body -> Collections.singletonMap("taskId", task(file(body))));
        routes.put("/tie/task/query", AlgoService::taskResult);
        // Classification: the candidate template (templateNumbers) whose number one of the file's entries names.
        routes.put("/ocr/classify", body -> classify(entries(file(body)), body.getJSONArray("templateNumbers")));
    }

    /** Starts the server once, on a free loopback port, and points cvp.algo.url at it. */
    public static synchronized void start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
            server.createContext("/", AlgoService::handle);
            server.start();
        }
        System.setProperty("cvp.algo.url", "http://localhost:" + server.getAddress().getPort());
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Route route = routes.get(exchange.getRequestURI().getPath());
        JSONObject answer = new JSONObject(true);
        if (route != null) {
            try {
                JSONObject body = JSON.parseObject(new String(IOUtils.toByteArray(exchange.getRequestBody()), StandardCharsets.UTF_8));
                answer.put("data", route.answer(body == null ? new JSONObject() : body));
                answer.put("errorCode", 0);
                answer.put("description", "success");
            } catch (Exception e) {
                answer.put("errorCode", e instanceof Refused ? ((Refused) e).code : 1000);
                answer.put("description", e.getMessage());
            }
            answer.put("requestId", UUID.randomUUID().toString());
        }
        byte[] bytes = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(route == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String task(byte[] file) throws IOException {
        String taskId = String.valueOf(taskIds.incrementAndGet());
        tasks.put(taskId, entries(file));
        return taskId;
    }

    private static Object taskResult(JSONObject body) throws Refused {
        Map<String, String> entries = tasks.get(body.getString("taskId"));
        if (entries == null) {
            throw new Refused(2001, "任务不存在：" + body.getString("taskId"));
        }
        JSONObject result = new JSONObject(true);
        result.put("taskId", body.getString("taskId"));
        result.put("status", "finished");
        result.put("result", entries);
        return result;
    }

    private static String classify(Map<String, String> entries, List<Object> candidates) throws Refused {
        for (Object number : candidates == null ? new ArrayList<>() : candidates) {
            if (entries.containsValue(String.valueOf(number))) {
                return String.valueOf(number);
            }
        }
        throw new Refused(1003, "没有与文件匹配的模板");
    }

    /** The posted file (imageBase64); a request without one is refused. */
    static byte[] file(JSONObject body) throws Refused {
        String base64 = body.getString("imageBase64");
        if (base64 == null || base64.isEmpty()) {
            throw new Refused(1001, "未收到文件数据");
        }
        return Base64.getDecoder().decode(base64);
    }

    /** What the file "says": a PDF's document-information entries, a PNG's tEXt entries; none for other files. */
    static Map<String, String> entries(byte[] file) throws IOException {
        Map<String, String> found = new LinkedHashMap<>();
        String head = new String(file, 0, Math.min(4, file.length), StandardCharsets.ISO_8859_1);
        if (head.equals("%PDF")) {
            try (PDDocument document = PDDocument.load(file)) {
                PDDocumentInformation info = document.getDocumentInformation();
                for (String key : info.getMetadataKeys()) {
                    if (info.getCustomMetadataValue(key) != null) {
                        found.put(key, info.getCustomMetadataValue(key));
                    }
                }
            }
            return found;
        }
        if (!head.equals("\u0089PNG")) {
            return found;
        }
        ImageReader reader = ImageIO.getImageReadersByFormatName("png").next();
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(file))) {
            reader.setInput(in);
            IIOMetadataNode root = (IIOMetadataNode) reader.getImageMetadata(0).getAsTree("javax_imageio_png_1.0");
            NodeList items = root.getElementsByTagName("tEXtEntry");
            for (int i = 0; i < items.getLength(); i++) {
                Element item = (Element) items.item(i);
                found.put(item.getAttribute("keyword"), item.getAttribute("value"));
            }
        }
        return found;
    }
}
