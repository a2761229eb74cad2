/*
 * Opens the preset-template test page, cvp_preset_test, for a template id, sends it custom events
 * on the customtexttable control, and reads the custom event the page sends back. An init event
 * describes the template and its upload limits. An operate_test event recognizes an uploaded file
 * and echoes its url, with the fields keyed by Chinese labels. Every refused input answers an
 * error event instead. The PNG test files carry their key/value pairs as tEXt entries.
 */
package kd.ai.cvp.plugin;

import static kd.ai.cvp.Scenario.put;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Collections;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.ai.cvp.Scenario;

class OcrPersetTemplateTestPluginTest {

    /**
     * Templates 11 and 12 have OPM preset numbers, while 13 has a CUS number, which the preset
     * page answers as not existing.
     */
    private static final String TEMPLATES = "{'data': {'cvp_template': ["
            + "{'id': 11, 'number': 'OPM-IDCardFront', 'name': '身份证正面'},"
            + "{'id': 12, 'number': 'OPM-BankReceipt', 'name': '银行回单'},"
            + "{'id': 13, 'number': 'CUS-Contract', 'name': '合同'}]}}";

    @Test
    void recognizesTheFieldsAnUploadedImageCarries() throws Exception {
        Scenario s = new Scenario(TEMPLATES);
        put("tmp/id.png", png("name", "Zhang San", "idNumber", "110101199001020011"));
        // operate_key becomes the init event's viewType, and pkId becomes its billid.
        JSONObject line = s.step("{'open': 'cvp_preset_test', 'params': {'pkId': 11, 'operate_key': 'operate_test'}}");
        assertEquals(Collections.singletonList("身份证正面"), Scenario.records(line, "label"));
        // fileSizeMax is 1 for a preset template, against 10 on the classifier test page.
        JSONObject init = custom(line, "init");
        assertEquals("OPM-IDCardFront", init.getString("markdownName"));
        assertEquals("pretmp", init.getString("type"));
        assertEquals("operate_test", init.getString("viewType"));
        assertEquals(1, init.getIntValue("fileSizeMax"));
        assertEquals(11, init.getIntValue("billid"));
        assertEquals("http://localhost:8080/ierp/attachment/upload.do", init.getString("url"));

        // The result echoes the url and maps name to 姓名 and idNumber to 公民身份号码; a label the image
        // lacks, 住址, comes back as "" rather than missing.
        JSONObject result = custom(test(s, "tmp/id.png", "png"), "operate_test");
        assertEquals("tmp/id.png", result.getString("url"));
        assertEquals("Zhang San", result.getJSONObject("data").getString("姓名"));
        assertEquals("110101199001020011", result.getJSONObject("data").getString("公民身份号码"));
        assertEquals("", result.getJSONObject("data").getString("住址"));
    }

    @Test
    void aPdfIsRecognizedByItsFirstPageExceptABankReceiptWhichIsSentWhole() throws Exception {
        Scenario s = new Scenario(TEMPLATES);
        put("tmp/two.pdf", Scenario.pdf(2, "name", "Li Si", "payerName", "ACME"));
        s.step("{'open': 'cvp_preset_test', 'params': {'pkId': 11}}");
        JSONObject line = test(s, "tmp/two.pdf", "PDF");
        // The ID-card template reads only page one of a two-page PDF, so the url changes to a
        // derived file and the tip names the page count.
        assertEquals(Collections.singletonList("PDF文件共2页，仅识别第一页。"), Scenario.records(line, "tip"));
        JSONObject result = custom(line, "operate_test");
        assertNotEquals("tmp/two.pdf", result.getString("url"));
        assertEquals("", result.getJSONObject("data").getString("姓名"));

        s.step("{'close': true}");
        s.step("{'open': 'cvp_preset_test', 'params': {'pkId': 12}}");
        // For the bank receipt, template 12, the same PDF is sent whole and its payer name is
        // read.
        assertEquals("ACME", custom(test(s, "tmp/two.pdf", "pdf"), "operate_test").getJSONObject("data").getString("付款人名称"));
    }

    @Test
    void eachMistakeEndsInAnErrorEvent() throws Exception {
        Scenario s = new Scenario(TEMPLATES);
        put("tmp/id.png", png("name", "Zhang San"));
        put("tmp/empty.png", new byte[0]);
        s.step("{'open': 'cvp_preset_test', 'params': {'pkId': 11}}");
        // Each failure arrives as an error custom event rather than as an exception. An unknown
        // event name, args that are not JSON and an empty file each give their own message.
        assertError(s.step("{'custom': 'customtexttable', 'event': 'rotate', 'args': ''}"), "预置模板-非法指令操作");
        assertError(s.step("{'custom': 'customtexttable', 'event': 'operate_test', 'args': 'id.png'}"), "预置模板身份证正面测试异常:");
        assertError(test(s, "tmp/empty.png", "png"), "未收到文件数据");
        // An empty event name is ignored and produces no records at all.
        assertEquals(0, s.step("{'custom': 'customtexttable', 'event': '', 'args': ''}").getJSONArray("records").size());
        s.step("{'close': true}");

        s.step("{'open': 'cvp_preset_test', 'params': {'pkId': 13}}");
        assertError(test(s, "tmp/id.png", "png"), "该预置模版【CUS-Contract】不存在");
        s.step("{'close': true}");

        // An unknown pkId gives a tip on open, and a later init answers an error instead of
        // template details.
        JSONObject line = s.step("{'open': 'cvp_preset_test', 'params': {'pkId': 99}}");
        assertEquals(Collections.singletonList("预置模版不存在，请检查该预置模版是否正常"), Scenario.records(line, "tip"));
        assertError(s.step("{'custom': 'customtexttable', 'event': 'init', 'args': ''}"), "预置模版不存在");
    }

    private static JSONObject test(Scenario s, String url, String fileType) {
        // The args are a JSON string nested inside the step's JSON; url and fileType are pasted in
        // unescaped, so they must not contain a single quote.
        return s.step("{'custom': 'customtexttable', 'event': 'operate_test', 'args': \"{'url': '" + url + "', 'fileType': '" + fileType + "'}\"}");
    }

    private static JSONObject custom(JSONObject line, String eventName) {
        // Takes only the first custom record and checks its eventName; on a mismatch the whole
        // record is printed as the failure message.
        JSONObject sent = (JSONObject) Scenario.records(line, "custom").get(0);
        assertEquals(eventName, sent.getString("eventName"), sent.toJSONString());
        return sent.getJSONObject("data");
    }

    private static void assertError(JSONObject line, String message) {
        // contains is used because only part of each message is expected, for instance the text up
        // to a colon.
        String sent = custom(line, "error").getString("message");
        assertTrue(sent.contains(message), sent);
    }


    /** A PNG whose tEXt entries carry the given keys and values. */
    private static byte[] png(String... keyValues) throws Exception {
        // A 4×4 RGB image; only its metadata matters to recognition here.
        BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        ImageWriter writer = ImageIO.getImageWritersByFormatName("png").next();
        // Starting from the writer's default metadata keeps the required PNG fields, and the tEXt
        // entries are merged into it.
        IIOMetadata metadata = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(image), null);
        IIOMetadataNode text = new IIOMetadataNode("tEXt");
        // Keys and values alternate, so an odd count throws ArrayIndexOutOfBoundsException on the
        // last key.
        for (int i = 0; i < keyValues.length; i += 2) {
            IIOMetadataNode entry = new IIOMetadataNode("tEXtEntry");
            entry.setAttribute("keyword", keyValues[i]);
            entry.setAttribute("value", keyValues[i + 1]);
            text.appendChild(entry);
        }
        // mergeTree needs a root named after the native PNG metadata format, the same name that is
        // passed as its first argument.
        IIOMetadataNode root = new IIOMetadataNode("javax_imageio_png_1.0");
        root.appendChild(text);
        metadata.mergeTree("javax_imageio_png_1.0", root);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Closing the stream flushes the written bytes into out before toByteArray reads them.
        try (ImageOutputStream stream = ImageIO.createImageOutputStream(out)) {
            writer.setOutput(stream);
            writer.write(new IIOImage(image, null, metadata));
        }
        return out.toByteArray();
    }
}
