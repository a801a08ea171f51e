/*
 * STAND-IN for the app's backend, the PHP interface crowdinterface/index.php?act=..&op=.., which
 * can't be had here. A small working replacement: the JDK's HttpServer and Gson on 127.0.0.1, state
 * in memory seeded from crowdinterface/seed.json. Its console stands in for the SMS gateway (it
 * prints each code it sends; lastCode reads the outbox); what the backend's staff do (approve or
 * refuse a certification, add an order, publish a version) are plain public methods.
 */
package crowdinterface;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class BackendServer {

    private static final String WAITING = "待接单";
    private static final String SENDING = "配送中";
    private static final String DONE = "已完成";
    /** payment_type of cash on delivery, the app's R.string.pay_arrived; the others are paid online */
    private static final String OFFLINE = "货到付款";

    static class Seed {
        Map<String, String> version;
        String frequency;
        Map<String, List<Map<String, String>>> categories;
        List<Map<String, String>> messages;
        List<Member> members;
        List<Order> orders;
        Map<String, String> images;
    }

    static class Member {
        String member_id, mobile, token, state, nickname, avatar, member_truename, member_idnum,
                member_idcard, member_idcard_hold, member_alipay, radius, star, lat;
        @SerializedName("long")
        String lng;
        List<String> categories = new ArrayList<>();
        List<Map<String, String>> messages;
        int order_count, order_count_today;
        double km_count, km_count_today, cashed;
    }

    static class Order {
        String order_id, order_salenumber, status, member_id, timer, payment_type, province, city, area,
                detail, contacter, phone, lat, goods_amount, shipping_fee, order_amount, income, subsidy, headpic;
        @SerializedName("long")
        String lng;
        /** unix seconds; in the seed, minutes from the start (0 = not yet) */
        long addtime, shippingtime, accepttime, arrivedtime;
        List<Map<String, String>> goods;
    }

    /** a parsed request: fields from the query and the body, files from a multipart body */
    static class Req {
        Map<String, List<String>> fields = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();

        String get(String name) {
            List<String> values = fields.get(name);
            return values == null ? null : values.get(0);
        }

        void add(String name, String value) {
            fields.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }
    }

    private final Gson gson = new Gson();
    private final Random random = new Random();
    private Seed seed;
    private final Map<String, Member> members = new LinkedHashMap<>();
    private List<Order> orders;
    /** sent SMS: {phone, code, sck} */
    private final List<String[]> outbox = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final HttpServer server;
    private String version, versionSwitch;
    private int nextMemberId = 1, nextOrderId = 1, nextFile = 1;

    /** Starts the stand-in on 127.0.0.1 at the port (0 = a free one). */
    public static BackendServer start(int port) throws IOException {
        BackendServer backend = new BackendServer(port);
        backend.server.start();
        return backend;
    }

    private BackendServer(int port) throws IOException {
        reset();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
    }

    /** Back to the seeded state, as after a restart. */
    public synchronized void reset() throws IOException {
        members.clear();
        outbox.clear();
        nextMemberId = nextOrderId = 1;
        files.clear();
        try (InputStream in = BackendServer.class.getResourceAsStream("seed.json")) {
            seed = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
        }
        long now = System.currentTimeMillis() / 1000;
        for (Member m : seed.members) {
            m.messages = new ArrayList<>(seed.messages);
            members.put(m.member_id, m);
            nextMemberId = Math.max(nextMemberId, Integer.parseInt(m.member_id) + 1);
        }
        orders = seed.orders;
        for (Order o : orders) {
            o.addtime = minutes(now, o.addtime);
            o.shippingtime = minutes(now, o.shippingtime);
            o.accepttime = minutes(now, o.accepttime);
            o.arrivedtime = minutes(now, o.arrivedtime);
            nextOrderId = Math.max(nextOrderId, Integer.parseInt(o.order_id) + 1);
        }
        for (Map.Entry<String, String> image : seed.images.entrySet()) {
            files.put(image.getKey(), Base64.getDecoder().decode(image.getValue()));
        }
        setVersion(seed.version.get("version"), seed.version.get("switch"));
    }

    private static long minutes(long now, long offset) {
        return offset == 0 ? 0 : now + offset * 60;
    }

    /** "http://127.0.0.1:PORT/", the value for Constant.HOST */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The last code the SMS gateway sent to the phone, or null. */
    public synchronized String lastCode(String phone) {
        for (int i = outbox.size() - 1; i >= 0; i--) {
            if (outbox.get(i)[0].equals(phone)) {
                return outbox.get(i)[1];
            }
        }
        return null;
    }

    /** Operator: the certification is approved (state 2). */
    public synchronized void approve(String memberId) {
        Member m = members.get(memberId);
        m.state = "2";
        m.messages.add(0, message("认证通过", "您的身份认证已通过审核，可以开始接单了。"));
    }

    /** Operator: the certification is refused (state 3). */
    public synchronized void refuse(String memberId) {
        Member m = members.get(memberId);
        m.state = "3";
        m.messages.add(0, message("认证未通过", "您提交的身份信息未通过审核，请重新提交。"));
    }

    /** Operator: a new waiting order like the first seeded one, at the top of the list; returns its order_id. */
    public synchronized String addOrder(String area, String detail, double lng, double lat) {
        Order o = gson.fromJson(gson.toJson(seed.orders.get(0)), Order.class);
        o.order_id = String.valueOf(nextOrderId++);
        o.order_salenumber = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + String.format(Locale.US, "%05d", Integer.parseInt(o.order_id));
        o.status = WAITING;
        o.member_id = "";
        o.area = area;
        o.detail = detail;
        o.lng = String.valueOf(lng);
        o.lat = String.valueOf(lat);
        o.addtime = System.currentTimeMillis() / 1000;
        o.shippingtime = o.addtime + 30 * 60;
        o.accepttime = 0;
        o.arrivedtime = 0;
        orders.add(0, o);
        return o.order_id;
    }

    /** Operator: the seconds realtime/location tells the app to wait before its next report. */
    public synchronized void setFrequency(String seconds) {
        seed.frequency = seconds;
    }

    /** Operator: the version base/config tells; versionSwitch "1" forces the update. */
    public synchronized void setVersion(String version, String versionSwitch) {
        this.version = version;
        this.versionSwitch = versionSwitch;
        byte[] apk = new byte[64 * 1024];
        byte[] text = ("crowdsourcing stand-in apk " + version).getBytes(StandardCharsets.UTF_8);
        System.arraycopy(text, 0, apk, 0, text.length);
        files.put("crowdsourcing.apk", apk);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        String type = "application/json; charset=utf-8";
        if (path.startsWith("/files/")) {
            String name = path.substring("/files/".length());
            synchronized (this) {
                body = files.get(name);
            }
            type = name.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/png";
        } else if (path.equals("/crowdinterface/index.php")) {
            Req req = parse(exchange);
            Map<String, Object> answer = answer(req.get("act") + "/" + req.get("op"), req);
            if (answer != null) {
                body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
            }
        }
        int status = 200;
        if (body == null) {
            status = 404;
            type = "application/json; charset=utf-8";
            body = gson.toJson(fail("404", "not found")).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private synchronized Map<String, Object> answer(String call, Req r) {
        Member m = members.get(r.get("member_id"));
        if (m != null && r.get("token") != null && !m.token.equals(r.get("token"))) {
            m = null;
        }
        switch (call) {
            case "captcha/login": {
                String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
                String sck = Long.toHexString(random.nextLong());
                outbox.add(new String[]{r.get("phone"), code, sck});
                System.out.println("[SMS] to " + r.get("phone") + ": 您的验证码是" + code + " (sck " + sck + ")");
                return ok("验证码已发送", map("sck", sck));
            }
            case "member/login": {
                String phone = r.get("username");
                boolean sent = false;
                for (String[] sms : outbox) {
                    sent |= sms[0].equals(phone) && sms[1].equals(r.get("captcha")) && sms[2].equals(r.get("sck"));
                }
                if (!sent) {
                    return fail("1", "验证码错误");
                }
                Member member = null;
                for (Member each : members.values()) {
                    if (each.mobile.equals(phone)) {
                        member = each;
                    }
                }
                if (member == null) {
                    member = newMember(phone);
                }
                return ok("登录成功", map("token", member.token, "member_id", member.member_id, "state", member.state));
            }
            case "category/index":
                return ok("", seed.categories);
            case "base/config":
                return ok("", map("version", map("android", map("version", version, "switch", versionSwitch,
                        "url", fileUrl("crowdsourcing.apk")))));
            case "base/upload": {
                byte[] file = r.files.get("file");
                if (file == null) {
                    return fail("1", "请选择文件");
                }
                String name = "upload_" + (nextFile++) + ".png";
                files.put(name, file);
                return ok("上传成功", map("url", fileUrl(name)));
            }
            case "order/view": {
                Order o = order(r.get("order_id"));
                if (o == null) {
                    return fail("1", "订单不存在");
                }
                Map<String, Object> d = map("income", o.income, "timer", o.timer, "goods_amount", o.goods_amount,
                        "order_amount", o.order_amount, "distance", distance(o, r), "addtime", "" + o.addtime,
                        "shippingtime", "" + o.shippingtime, "shippingtimetostr", time("MM-dd HH:mm", o.shippingtime),
                        "order_salenumber", o.order_salenumber, "accepttime", "" + o.accepttime,
                        "payment_type", o.payment_type, "subsidy", o.subsidy,
                        "address", o.province + o.city + o.area + o.detail, "status", o.status,
                        "shipping_fee", o.shipping_fee, "contacter", o.contacter, "phone", o.phone,
                        "arrivedtime", "" + o.arrivedtime, "long", o.lng, "lat", o.lat);
                List<Map<String, String>> goods = new ArrayList<>();
                for (Map<String, String> g : o.goods) {
                    Map<String, String> item = new LinkedHashMap<>(g);
                    item.put("goods_image", fileUrl(g.get("goods_image")));
                    goods.add(item);
                }
                d.put("goods", goods);
                return ok("", d);
            }
        }
        if (m == null) {
            return call.matches("(member|order|category|realtime)/.*") ? fail("2", "请重新登录") : null;
        }
        switch (call) {
            case "member/index":
                return ok("", map("nickname", m.nickname, "avatar", fileUrl(m.avatar), "mobile", m.mobile,
                        "km_count", km(m.km_count), "order_count", m.order_count + "单",
                        "km_count_today", km(m.km_count_today), "order_count_today", m.order_count_today + "单",
                        "long", m.lng, "lat", m.lat, "star", m.star, "cashed", money(m.cashed),
                        "available_predeposit", money(income(m, null) - m.cashed), "state", m.state,
                        "member_truename", m.member_truename, "member_idcard", fileUrl(m.member_idcard),
                        "member_idnum", m.member_idnum, "member_alipay", m.member_alipay,
                        "member_idcard_hold", fileUrl(m.member_idcard_hold), "radius", m.radius,
                        "income", money(income(m, null))));
            case "order/list": {
                List<Object> list = new ArrayList<>();
                List<Order> all = orders(m, "30".equals(r.get("type")) ? WAITING : SENDING, null);
                for (Order o : page(all, r)) {
                    list.add(map("order_id", o.order_id, "order_amount", o.order_amount, "headpic", fileUrl(o.headpic),
                            "timer", o.timer, "payment_type", o.payment_type, "province", o.province,
                            "city", o.city, "area", o.area, "shippingtimetostr", time("MM-dd HH:mm", o.shippingtime),
                            "distance", distance(o, r), "income", o.income, "shippingtime", "" + o.shippingtime,
                            "detail", o.detail));
                }
                return ok("", map("count", "" + all.size(), "list", list));
            }
            case "order/accept": {
                Order o = order(r.get("order_id"));
                if (o == null || !WAITING.equals(o.status)) {
                    return ok("该订单已被抢", null);
                }
                o.status = SENDING;
                o.member_id = m.member_id;
                o.accepttime = System.currentTimeMillis() / 1000;
                return ok("抢单成功", null);
            }
            case "order/confirm": {
                Order o = order(r.get("order_id"));
                if (o == null || !SENDING.equals(o.status) || !m.member_id.equals(o.member_id)) {
                    return fail("1", "订单状态错误");
                }
                o.status = DONE;
                o.arrivedtime = System.currentTimeMillis() / 1000;
                double km = Double.parseDouble(m.lng) == 0 ? 0 : haversine(m.lng, m.lat, o);
                m.order_count++;
                m.order_count_today++;
                m.km_count += km;
                m.km_count_today += km;
                return ok("订单已送达", null);
            }
            case "member/history_order_list": {
                List<Order> all = orders(m, DONE, null);
                List<Object> list = new ArrayList<>();
                for (Order o : page(all, r)) {
                    list.add(map("order_id", o.order_id, "order_amount", o.order_amount, "addtime", "" + o.addtime,
                            "address", o.province + o.city + o.area + o.detail, "status", o.status));
                }
                return ok("", map("count", "" + all.size(), "list", list));
            }
            case "member/income_list": {
                Boolean offline = "offline".equals(r.get("type"));
                List<Order> all = orders(m, DONE, offline);
                List<Object> list = new ArrayList<>();
                for (Order o : page(all, r)) {
                    list.add(map("order_sn", o.order_salenumber, "add_time", time("yyyy-MM-dd HH:mm", o.arrivedtime), "order_amount", o.income));
                }
                return ok("", map("count", "" + all.size(), "income", money(income(m, offline)), "list", list));
            }
            case "member/cash": {
                double money = Double.parseDouble(r.get("money"));
                if (money <= 0 || money > income(m, null) - m.cashed + 0.001) {
                    return fail("1", "提现金额超出可提现余额");
                }
                m.cashed += money;
                return ok("提现申请已提交", null);
            }
            case "member/message":
                return ok("", map("count", "" + m.messages.size(), "list", m.messages));
            case "member/message_clear":
                m.messages.clear();
                return ok("消息已清空", null);
            case "category/my":
                return ok("", m.categories);
            case "category/config":
                m.categories = r.fields.containsKey("categories[]") ? r.fields.get("categories[]") : new ArrayList<>();
                return ok("设置成功", null);
            case "member/area_set":
                m.lng = r.get("long");
                m.lat = r.get("lat");
                m.radius = r.get("radius");
                return ok("设置成功", null);
            case "realtime/location":
                m.lng = r.get("long");
                m.lat = r.get("lat");
                return ok("", map("frequency", seed.frequency));
            case "member/security":
                m.member_truename = r.get("true_name");
                m.member_idnum = r.get("member_idnum");
                m.member_idcard = r.get("member_idcard");
                m.member_idcard_hold = r.get("member_idcard_hold");
                m.state = "1";
                return ok("提交成功，请等待审核", null);
            case "member/update":
                if (r.files.containsKey("member_avatar")) {
                    m.avatar = "avatar_" + m.member_id + ".png";
                    files.put(m.avatar, r.files.get("member_avatar"));
                }
                if (r.get("member_alipay") != null) {
                    m.member_alipay = r.get("member_alipay");
                }
                return ok("修改成功", null);
        }
        return null;
    }

    private Member newMember(String phone) {
        Member m = new Member();
        m.member_id = String.valueOf(nextMemberId++);
        m.mobile = phone;
        m.token = Long.toHexString(random.nextLong());
        m.state = "0";
        m.nickname = phone;
        m.avatar = m.member_truename = m.member_idnum = m.member_idcard = m.member_idcard_hold = m.member_alipay = "";
        m.lng = m.lat = m.radius = "0";
        m.star = "5";
        m.messages = new ArrayList<>(seed.messages);
        members.put(m.member_id, m);
        return m;
    }

    private Order order(String id) {
        for (Order o : orders) {
            if (o.order_id.equals(id)) {
                return o;
            }
        }
        return null;
    }

    /** waiting orders (all of them), or the member's orders in that status; done ones newest first, filtered by payment when offline is set */
    private List<Order> orders(Member m, String status, Boolean offline) {
        List<Order> list = new ArrayList<>();
        for (Order o : orders) {
            if (status.equals(o.status) && (WAITING.equals(status) || m.member_id.equals(o.member_id))
                    && (offline == null || offline == OFFLINE.equals(o.payment_type))) {
                list.add(o);
            }
        }
        if (DONE.equals(status)) {
            list.sort((a, b) -> Long.compare(b.arrivedtime, a.arrivedtime));
        }
        return list;
    }

    private double income(Member m, Boolean offline) {
        double sum = 0;
        for (Order o : orders(m, DONE, offline)) {
            sum += Double.parseDouble(o.income);
        }
        return sum;
    }

    private static List<Order> page(List<Order> all, Req r) {
        int per = Integer.parseInt(r.get("per"));
        int from = Math.min(all.size(), (Integer.parseInt(r.get("page")) - 1) * per);
        return all.subList(from, Math.min(all.size(), from + per));
    }

    /** from the courier's long/lat in the request, e.g. "2.5km" */
    private static String distance(Order o, Req r) {
        if (r.get("long") == null || r.get("lat") == null) {
            return "0.0km";
        }
        return String.format(Locale.US, "%.1fkm", haversine(r.get("long"), r.get("lat"), o));
    }

    private static double haversine(String lng, String lat, Order o) {
        double lat1 = Math.toRadians(Double.parseDouble(lat)), lat2 = Math.toRadians(Double.parseDouble(o.lat));
        double dLat = lat2 - lat1, dLng = Math.toRadians(Double.parseDouble(o.lng) - Double.parseDouble(lng));
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    private String fileUrl(String name) {
        return name == null || name.isEmpty() || name.startsWith("http") ? name : url() + "files/" + name;
    }

    private static String km(double km) {
        return String.format(Locale.US, "%.1fKM", km);
    }

    private static String money(double money) {
        return String.format(Locale.US, "%.2f", money);
    }

    private static String time(String pattern, long seconds) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(seconds * 1000));
    }

    private static Map<String, String> message(String title, String content) {
        Map<String, String> message = new LinkedHashMap<>();
        message.put("title", title);
        message.put("content", content);
        message.put("type", "1");
        message.put("url", "");
        return message;
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static Map<String, Object> ok(String message, Object data) {
        return map("error", "0", "message", message, "data", data);
    }

    private static Map<String, Object> fail(String error, String message) {
        return map("error", error, "message", message);
    }

    /** query fields, then a form-encoded or multipart body */
    private static Req parse(HttpExchange exchange) throws IOException {
        Req r = new Req();
        form(r, exchange.getRequestURI().getRawQuery());
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            multipart(r, body, type.substring(type.indexOf("boundary=") + "boundary=".length()).replace("\"", ""));
        } else if (body.length > 0) {
            form(r, new String(body, StandardCharsets.UTF_8));
        }
        return r;
    }

    private static void form(Req r, String encoded) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            r.add(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void multipart(Req r, byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headersStart);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            String name = attribute(headers, "name");
            if (attribute(headers, "filename") == null) {
                r.add(name, new String(content, StandardCharsets.UTF_8));
            } else {
                r.files.put(name, content);
            }
            start = next;
        }
    }

    private static String attribute(String headers, String name) {
        int at = headers.indexOf(" " + name + "=\"");
        if (at < 0) {
            at = headers.indexOf(";" + name + "=\"");
        }
        if (at < 0) {
            return null;
        }
        int from = at + name.length() + 3;
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = from; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
