import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's backend, which can't be had: a small working server on this machine,
 * JDK only, answering the paths that CallUrls names. It prints what a person would be shown
 * elsewhere: the captcha's code and the SMS code.
 * Run: java stubs/server/Backend.java [port]   (default 8080)
 */
public class Backend {

    private static final String CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final SecureRandom random = new SecureRandom();
    private static final Map<String, String> captchas = new ConcurrentHashMap<>();//verifyId -> code
    private static final Map<String, String> smsCodes = new ConcurrentHashMap<>();//mobile -> code

    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/v1/login/captcha", ex -> reply(ex, captcha()));
        server.createContext("/api/v2/login/smsCode", ex -> reply(ex, smsCode(body(ex))));
        server.createContext("/api/v1/login", ex -> reply(ex, login(body(ex))));
        server.createContext("/api/v1/event/report", ex -> {
            System.out.println("event: " + body(ex));
            reply(ex, json(200, "ok"));
        });
        server.createContext("/agreement/user.html", ex -> page(ex, "用户协议"));
        server.createContext("/agreement/privacy.html", ex -> page(ex, "隐私政策"));
        server.start();
        System.out.println("backend on http://127.0.0.1:" + port + "/");
    }

    private static String captcha() throws IOException {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            code.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        BufferedImage image = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 100, 40);
        g.setColor(new Color(0x1976D2));
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 26));
        g.drawString(code.toString(), 12, 30);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        String verifyId = UUID.randomUUID().toString();
        captchas.put(verifyId, code.toString());
        System.out.println("captcha " + verifyId + ": " + code);
        return "{\"code\":200,\"msg\":\"ok\",\"data\":{\"verifyId\":\"" + verifyId
                + "\",\"imgBase64Str\":\"data:image/png;base64,"
                + Base64.getEncoder().encodeToString(png.toByteArray()) + "\"}}";
    }

    private static String smsCode(String body) {
        String mobile = field(body, "mobile");
        String expected = captchas.remove(String.valueOf(field(body, "verifyId")));//一次有效
        if (expected == null || !expected.equalsIgnoreCase(field(body, "imgCode"))) {
            return json(400, "图形验证码错误");
        }
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            return json(400, "手机号格式不正确");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile, code);
        System.out.println("sms to " + mobile + ": " + code);
        return json(200, "验证码已发送");
    }

    private static String login(String body) {
        String mobile = String.valueOf(field(body, "mobile"));
        String code = field(body, "smsCode");
        if (code == null || !smsCodes.remove(mobile, code)) {
            return json(401, "短信验证码错误");
        }
        return json(200, "登录成功");
    }

    /** The string value of a key anywhere in a JSON text, or null. */
    private static String field(String body, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(body);
        return m.find() ? m.group(1) : null;
    }

    private static String json(int code, String msg) {
        return "{\"code\":" + code + ",\"msg\":\"" + msg + "\"}";
    }

    private static String body(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void page(HttpExchange ex, String title) throws IOException {
        send(ex, "text/html", "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + title + "的正文。</p></body></html>");
    }

    private static void reply(HttpExchange ex, String json) throws IOException {
        send(ex, "application/json", json);
    }

    private static void send(HttpExchange ex, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
