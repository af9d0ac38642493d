/*
 * Stands in for the LV order receiver app's backend server, which cannot be had.
 *
 * A plain Java 8 program on the JDK's com.sun.net.httpserver and Gson. It answers the form POSTs
 * the app sends to apiUrl + lvorder + version + path (register under version_two), e.g.
 * http://127.0.0.1:18080/lvorder/v1/Receiver/login, and serves media files under /files/ (the
 * app's R.string.Uri) from stubs/server/files/ plus the screenshots uploaded by publishTask (kept
 * in a temp folder). State lives in memory, loaded from seed.json; every new instance starts from
 * the seed again. Passwords and the SMS token arrive RSA-encrypted with the app's public key; the
 * private half is private_key.txt.
 *
 * Run:   java -cp gson.jar:classes lvorder.server.Server [port [dir]]   (18080, stubs/server)
 * Tests: Server s = Server.start(18080); ... s.stop();
 */
package lvorder.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

public class Server {

    static final int PAGE = 10;
    static final ZoneId ZONE = ZoneId.systemDefault();
    static final String V1 = "/lvorder/v1", V2 = "/lvorder/v2";
    /** The platform whose tasks ask the receiver to write copy text (the app checks this name). */
    static final String COPYWRITING = "文案撰写";

    // ---- seed and state; field names are the keys of seed.json ----

    static class Settings {
        String serviceQQ;
        int receiveMinutes = 120, dailyQuantity = 90;
        String quantity1, quantity2, quantity3, positiveAward1, positiveAward2, positiveAward3;
        String award, oneDay, twoDay, threeDay, excellentTop, excellentAward, memberTop, memberAward;
    }

    static class User {
        String userId, phone, password, name, groupName, state, notificationStatus, mineTopPic;
        String createTime, pushToken, deviceId;
        boolean member;
        Integer joinedDaysAgo;
    }

    /** Serialized as is for /TaskAccount/accountPlatform. */
    static class Platform {
        String pid, pname, platformType, plogo, showStatus, editStatus, taskAccountType, taskAccountLimit;
    }

    /** Serialized as is for /TaskAccount/searchAccount: trid is the receiver, tpid the platform. */
    static class Account {
        String tid, trid, tpid, taccount, member, with_photo;
    }

    static class Content {
        String contentId, content;
        List<String> media;
    }

    /** A released task; media paths are relative to /files/. */
    static class Task {
        String taskId, pid, typeName, userType, unitPrice, link, remark, direction, directionImgs;
        String mediaPath, mediaId;
        Content content;
        int rest;
    }

    /** A received task. status: 6 in progress, 1 in review, 2 completed, 3 not qualified, 4 rejected, 5 timed out. */
    static class Received {
        String id, taskId, userId, amount, rLink, rText, rPhoto, refuseCause, rejectCause, feedback;
        String contentId, mediaId;
        int status;
        long time, deadline;
        // seed-only time spec, resolved at load: month offset m with day d and hour h, or hours
        // ago (kept inside this month when m is 0), or minutes left for status 6
        Integer m, d, h, leftMinutes;
        Double ago;
    }

    /** Completed tasks generated at load: perDay of them on each past day of month m, but skipDays. */
    static class Bulk {
        String userId, taskId, rPhoto;
        int m, perDay;
        List<Integer> skipDays;
    }

    static class Seed {
        Settings settings;
        List<String> groups;
        List<User> users;
        List<Platform> platforms;
        List<Task> tasks;
        List<Account> accounts;
        List<Received> received;
        List<Bulk> bulk;
    }

    static class Part {
        String name, filename;
        byte[] data;
    }

    static class Req {
        final Map<String, String> f = new HashMap<>();
        final List<Part> files = new ArrayList<>();
        User user;

        String get(String k) {
            return f.get(k);
        }
    }

    interface Ep {
        Map<String, Object> run(Req q) throws Exception;
    }

    static class Route {
        boolean auth, intCode;
        Ep ep;
    }

    final int port;
    final File dir, uploads;
    final PrivateKey key;
    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    final Seed db;
    final Map<String, String> sessions = new HashMap<>();   // userId -> token of its last login
    final Map<String, String[]> sms = new HashMap<>();      // phone -> {code, millis}
    final Map<String, Route> routes = new HashMap<>();
    final SecureRandom random = new SecureRandom();
    final HttpServer http;
    int seq = 1;
    /** The path of every request served, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    Server(int port, File dir) throws Exception {
        this.port = port;
        this.dir = dir;
        key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(
                Base64.getMimeDecoder().decode(new String(read(new File(dir, "private_key.txt")), StandardCharsets.US_ASCII).trim())));
        db = gson.fromJson(new String(read(new File(dir, "seed.json")), StandardCharsets.UTF_8), Seed.class);
        load();
        routes();
        uploads = Files.createTempDirectory("lvorder-uploads").toFile();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts a fresh instance (seed state) on 127.0.0.1:port, data from stubs/server or -Dlvorder.server.dir. */
    public static Server start(int port) throws Exception {
        return new Server(port, new File(System.getProperty("lvorder.server.dir", "stubs/server")));
    }

    public static Server start(int port, File dir) throws Exception {
        return new Server(port, dir);
    }

    public void stop() {
        http.stop(0);
        delete(uploads);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        final Server s = args.length > 1 ? start(port, new File(args[1])) : start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("LV order backend stand-in on http://127.0.0.1:" + port + "/ (seed: " + new File(s.dir, "seed.json") + ")");
    }

    // ---- seed loading ----

    void load() {
        long now = System.currentTimeMillis();
        LocalDate today = LocalDate.now(ZONE);
        for (User u : db.users) {
            if (u.createTime == null) u.createTime = today.minusDays(u.joinedDaysAgo == null ? 0 : u.joinedDaysAgo).toString();
        }
        long monthStart = millis(monthStart(0).atStartOfDay());
        for (Received r : db.received) {
            if (r.leftMinutes != null) {
                r.deadline = now + r.leftMinutes * 60000L;
                r.time = r.deadline - db.settings.receiveMinutes * 60000L;
            } else if (r.d != null) {
                LocalDate first = monthStart(r.m == null ? 0 : r.m);
                r.time = millis(first.withDayOfMonth(Math.min(r.d, first.lengthOfMonth())).atTime(r.h == null ? 10 : r.h, 0));
                if (r.time > now) r.time = Math.max(monthStart, now - 60000L);
            } else {
                r.time = now - (long) (r.ago * 3600000L);
                if (r.m != null && r.m == 0) r.time = Math.max(r.time, monthStart + 1000L);
            }
            fill(r);
        }
        for (Bulk b : db.bulk) {
            LocalDate first = monthStart(b.m);
            for (LocalDate day = first; day.getMonth() == first.getMonth() && day.isBefore(today); day = day.plusDays(1)) {
                if (b.skipDays != null && b.skipDays.contains(day.getDayOfMonth())) continue;
                for (int i = 0; i < b.perDay; i++) {
                    Received r = new Received();
                    r.taskId = b.taskId;
                    r.userId = b.userId;
                    r.status = 2;
                    r.rPhoto = b.rPhoto;
                    r.time = millis(day.atTime(8, 0).plusMinutes(5L * i));
                    fill(r);
                    db.received.add(r);
                }
            }
        }
    }

    void fill(Received r) {
        r.id = String.valueOf(seq++);
        if (r.amount == null) r.amount = task(r.taskId).unitPrice;
    }

    // ---- endpoints ----

    void on(String path, boolean auth, boolean intCode, Ep ep) {
        Route r = new Route();
        r.auth = auth;
        r.intCode = intCode;
        r.ep = ep;
        routes.put(path, r);
    }

    void routes() {
        on(V1 + "/sendSmsCode", false, false, q -> {
            String phone = q.get("phoneNum");
            if (!isPhone(phone) || !phone.equals(decrypt(q.get("token")))) return msg("101", "非法请求");
            String code = String.format("%04d", random.nextInt(10000));
            sms.put(phone, new String[]{code, String.valueOf(System.currentTimeMillis())});
            System.out.println("SMS code for " + phone + ": " + code);
            return msg("100", "验证码已发送");
        });
        on(V2 + "/Receiver/register", false, false, q -> {
            String phone = q.get("phoneNum"), group = trim(q.get("groupName")), name = trim(q.get("userName"));
            String pass = decrypt(q.get("password"));
            if (group.isEmpty() || name.isEmpty() || !isPhone(phone)) return msg("101", "请求参数错误");
            if (pass == null || pass.length() < 8) return msg("101", "密码长度最少8位");
            if (!smsOk(phone, q.get("verifyCode"))) return msg("104", "验证码错误");
            if (byPhone(phone) != null) return msg("105", "该手机号已注册");
            if (!db.groups.contains(group)) return msg("106", "组织不存在");
            User u = new User();
            u.userId = String.valueOf(db.users.size() + 1);
            u.phone = phone;
            u.password = pass;
            u.name = name;
            u.groupName = group;
            u.state = "pending";
            u.notificationStatus = "1";
            u.mineTopPic = "avatar/default.png";
            u.createTime = LocalDate.now(ZONE).toString();
            u.deviceId = q.get("deviceId");
            u.pushToken = q.get("pushToken");
            db.users.add(u);
            sms.remove(phone);
            return msg("100", "注册请求已提交,账号审核中");
        });
        on(V1 + "/Receiver/login", false, false, q -> {
            User u = byPhone(q.get("phoneNum"));
            String pass = decrypt(q.get("password"));
            if (u == null || pass == null || !pass.equals(u.password)) return msg("102", "账号或密码错误");
            if (!"approved".equals(u.state)) return msg("103", "账号审核中");
            String token = UUID.randomUUID().toString().replace("-", "");
            sessions.put(u.userId, token);
            Map<String, Object> a = msg("100", "登录成功");
            a.put("token", token);
            a.put("userId", u.userId);
            a.put("name", u.name);
            a.put("mineTopPic", u.mineTopPic);
            a.put("createTime", u.createTime);
            return a;
        });
        on(V1 + "/Receiver/forgetPwd", false, false, q -> {
            String phone = q.get("phoneNum"), pass = decrypt(q.get("newPassword"));
            User u = byPhone(phone);
            if (!smsOk(phone, q.get("verifyCode"))) return msg("104", "验证码错误");
            if (u == null) return msg("108", "该手机号未注册");
            if (pass == null || pass.length() < 8) return msg("101", "密码长度最少8位");
            u.password = pass;
            sms.remove(phone);
            sessions.remove(u.userId);
            return msg("100", "密码重置成功");
        });
        on(V1 + "/Receiver/updatePwd", true, false, q -> {
            String old = decrypt(q.get("password")), pass = decrypt(q.get("newPassword"));
            if (old == null || !old.equals(q.user.password)) return msg("102", "原密码错误");
            if (pass == null || pass.length() < 8) return msg("101", "密码长度最少8位");
            q.user.password = pass;
            return msg("100", "密码修改成功");
        });
        on(V1 + "/Receiver/verifyPushToken", true, false, q -> {
            q.user.pushToken = q.get("pushToken");
            return msg("100", "success");
        });
        on(V1 + "/Receiver/getServiceQQ", true, false, q -> {
            Map<String, Object> a = msg("100", "success");
            a.put("serviceQQ", db.settings.serviceQQ);
            return a;
        });
        on(V1 + "/Receiver/getNotificationStatus", true, false, q -> {
            Map<String, Object> a = msg("100", "success");
            a.put("notificationStatus", q.user.notificationStatus);
            return a;
        });
        on(V1 + "/Receiver/queryBalance", true, false, q -> {
            BigDecimal all = BigDecimal.ZERO, month = BigDecimal.ZERO;
            long from = millis(monthStart(0).atStartOfDay());
            for (Received r : mine(q.user, 2)) {
                all = all.add(new BigDecimal(r.amount));
                if (r.time >= from) month = month.add(new BigDecimal(r.amount));
            }
            Map<String, Object> a = msg("100", "success");
            a.put("balance", money(all));
            a.put("curBalance", money(month));
            return a;
        });

        on(V1 + "/ReleaseTask/taskList", true, false, q -> {
            List<Object> rows = new ArrayList<>();
            for (Task t : db.tasks) {
                if (t.rest <= 0 || !visible(t, q.user)) continue;
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("taskId", t.taskId);
                row.put("userType", t.userType);
                row.put("typeName", t.typeName);
                row.put("platform", platform(t.pid).pname);
                row.put("platformType", platform(t.pid).platformType);
                row.put("restNum", String.valueOf(t.rest));
                row.put("detailId", t.content != null ? t.content.contentId : t.mediaId != null ? t.mediaId : "0");
                rows.add(row);
            }
            return page(rows, q.get("page"));
        });
        on(V1 + "/ReleaseTask/taskDetail", true, true, q -> {
            Task t = task(q.get("taskId"));
            if (t == null || !visible(t, q.user)) return msg("108", "任务不存在");
            if (t.rest <= 0) return msg("106", "任务已被领完");
            Map<String, Object> a = taskFields(t);
            a.put("mediaId", t.mediaId);
            return a;
        });
        on(V1 + "/ReceiveTask/receiveTask", true, false, q -> {
            Task t = task(q.get("taskId"));
            if (t == null || !visible(t, q.user)) return msg("108", "任务不存在");
            if (!"1".equals(q.user.notificationStatus)) return msg("106", "接单功能已关闭");
            expire();
            for (Received r : db.received) {
                if (r.status == 6 && r.userId.equals(q.user.userId) && r.taskId.equals(t.taskId)) return msg("106", "该任务正在进行中，请先完成");
            }
            if (t.rest <= 0) return msg("106", "任务已被领完");
            Received r = new Received();
            r.taskId = t.taskId;
            r.userId = q.user.userId;
            r.status = 6;
            r.time = System.currentTimeMillis();
            r.deadline = r.time + db.settings.receiveMinutes * 60000L;
            r.contentId = q.get("contentId");
            r.mediaId = q.get("mediaId");
            fill(r);
            db.received.add(r);
            t.rest--;
            return msg("100", "接单成功");
        });
        on(V1 + "/ReceiveTask/taskList", true, false, q -> {
            expire();
            List<Received> list = mine(q.user, Integer.parseInt(q.get("taskStatus").trim()));
            long now = System.currentTimeMillis();
            List<Object> rows = new ArrayList<>();
            for (Received r : list) {
                Task t = task(r.taskId);
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("taskId", r.id);
                row.put("releaseTaskId", t.taskId);
                row.put("platform", platform(t.pid).pname);
                row.put("platformType", platform(t.pid).platformType);
                row.put("typeName", t.typeName);
                row.put("taskDate", String.valueOf(r.time));
                if (r.status == 6) row.put("leftTime", String.valueOf(Math.max(0, (r.deadline - now) / 1000)));
                rows.add(row);
            }
            Map<String, Object> a = page(rows, q.get("page"));
            a.put("pageAmount", rows.isEmpty() ? null : String.valueOf(a.get("pageAmount")));
            a.put("compledtedQuantity", list.isEmpty() ? 0 : sameDay(list, list.get(0).time));
            return a;
        });
        on(V1 + "/ReceiveTask/taskDetail", true, false, q -> {
            expire();
            Received r = own(q);
            if (r == null) return msg("108", "任务不存在");
            Task t = task(r.taskId);
            Map<String, Object> a = taskFields(t);
            a.put("typeName", t.typeName);
            a.put("platformName", platform(t.pid).pname);
            a.put("taskStatus", String.valueOf(r.status));
            a.put("rLink", r.rLink);
            a.put("rText", r.rText);
            a.put("rPhoto", r.rPhoto);
            a.put("refuseCause", r.refuseCause);
            a.put("rejectCause", r.rejectCause);
            a.put("feedback", r.feedback);
            return a;
        });
        on(V1 + "/ReceiveTask/publishTask", true, false, q -> {
            expire();
            Received r = own(q);
            if (r == null) return msg("108", "任务不存在");
            if (r.status == 5) return msg("106", "任务已超时");
            if (r.status != 6 && r.status != 4) return msg("106", "该任务当前不能提交");
            List<Part> files = new ArrayList<>();
            for (Part p : q.files) if ("files".equals(p.name)) files.add(p);
            if (files.isEmpty()) return msg("101", "请添加图片");
            if (COPYWRITING.equals(platform(task(r.taskId).pid).pname) && trim(q.get("text")).isEmpty()) return msg("101", "请添加图片或文案");
            String folder = r.id + "-" + System.currentTimeMillis();
            StringBuilder paths = new StringBuilder();
            for (int i = 0; i < files.size(); i++) {
                String name = (i + 1) + "_" + (files.get(i).filename == null ? "file.png" : files.get(i).filename.replaceAll("[^A-Za-z0-9._-]", "_"));
                File out = new File(new File(uploads, folder), name);
                out.getParentFile().mkdirs();
                try (OutputStream o = new FileOutputStream(out)) {
                    o.write(files.get(i).data);
                }
                paths.append(i == 0 ? "" : ",").append("uploads/").append(folder).append('/').append(name);
            }
            r.rPhoto = paths.toString();
            r.rLink = trim(q.get("link"));
            r.rText = trim(q.get("text"));
            r.rejectCause = null;
            r.status = 1;
            r.time = System.currentTimeMillis();
            return msg("100", "任务提交成功");
        });
        on(V1 + "/ReceiveTask/cancelTask", true, false, q -> {
            expire();
            Received r = own(q);
            if (r == null) return msg("108", "任务不存在");
            if (r.status != 6) return msg("106", "只能取消进行中的任务");
            // a cancelled task is listed with the timed-out ones, its reason shown as 已取消
            r.status = 5;
            r.feedback = trim(q.get("feedback"));
            r.time = System.currentTimeMillis();
            task(r.taskId).rest++;
            return msg("100", "任务取消成功");
        });
        on(V1 + "/ReceiveTask/taskStatus", true, false, q -> {
            expire();
            int[] statuses = {1, 2, 3, 5}; // MyTaskActivity's tab order
            String[] titles = {"审核中", "已完成", "未达标", "已超时"};
            List<Object> mlist = new ArrayList<>();
            for (int i = 0; i < 4; i++) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("title", titles[i] + "(" + mine(q.user, statuses[i]).size() + ")");
                mlist.add(row);
            }
            Map<String, Object> a = msg("100", "success");
            a.put("mlist", mlist);
            return a;
        });

        on(V1 + "/TaskAccount/accountPlatform", true, false, q -> {
            Map<String, Object> a = msg("100", "success");
            a.put("platformList", db.platforms);
            return a;
        });
        on(V1 + "/TaskAccount/searchAccount", true, false, q -> {
            List<Account> list = new ArrayList<>();
            for (Account x : db.accounts) if (x.trid.equals(q.user.userId) && x.tpid.equals(q.get("platformId"))) list.add(x);
            Map<String, Object> a = msg("100", "success");
            a.put("tlist", list);
            return a;
        });
        on(V1 + "/TaskAccount/addTaskAccount", true, false, q -> {
            Platform p = platform(q.get("platformId"));
            String name = trim(q.get("taskAccount"));
            if (p == null) return msg("108", "平台不存在");
            if (!"1".equals(p.editStatus)) return msg("106", "此平台下账号不可修改");
            if (name.isEmpty()) return msg("101", "请输入正确账号");
            int n = 0;
            for (Account x : db.accounts) {
                if (!x.tpid.equals(p.pid)) continue;
                if (x.taccount.equals(name)) return msg("105", "该账号已存在");
                if (x.trid.equals(q.user.userId)) n++;
            }
            if (n >= Integer.parseInt(p.taskAccountLimit)) return msg("106", "最多只能同时存在" + p.taskAccountLimit + "个账号");
            Account x = new Account();
            x.tid = String.valueOf(db.accounts.size() + 1);
            x.trid = q.user.userId;
            x.tpid = p.pid;
            x.taccount = name;
            x.member = "1".equals(q.get("member")) ? "1" : "0";
            x.with_photo = "1".equals(q.get("with_photo")) ? "1" : "0";
            db.accounts.add(x);
            return msg("100", "添加成功");
        });
        on(V1 + "/TaskAccount/updatePlatformAccount", true, false, q -> {
            Account acc = null;
            for (Account x : db.accounts) if (x.tid.equals(q.get("accountId")) && x.trid.equals(q.user.userId)) acc = x;
            String name = trim(q.get("taskAccount"));
            if (acc == null) return msg("108", "账号不存在");
            if (!"1".equals(platform(acc.tpid).editStatus)) return msg("106", "此平台下账号不可修改");
            if (name.isEmpty()) return msg("101", "请输入正确账号");
            for (Account x : db.accounts) if (x != acc && x.tpid.equals(acc.tpid) && x.taccount.equals(name)) return msg("105", "该账号已存在");
            acc.taccount = name;
            acc.member = "1".equals(q.get("member")) ? "1" : "0";
            acc.with_photo = "1".equals(q.get("with_photo")) ? "1" : "0";
            return msg("100", "修改成功");
        });

        on(V1 + "/ReceiverBill/billList", true, false, q -> bill(q, null));
        on(V1 + "/ReceiverBill/getBillList", true, false, q -> {
            String[] p = trim(q.get("date")).split("-");
            if (p.length > 3) return msg("101", "日期格式错误");
            StringBuilder prefix = new StringBuilder(String.format("%04d", Integer.parseInt(p[0])));
            for (int i = 1; i < p.length; i++) prefix.append(String.format("-%02d", Integer.parseInt(p[i])));
            return bill(q, prefix.toString());
        });
        on(V1 + "/ReceiverBill/getRankingList", true, true, this::ranking);
    }

    /** Completed tasks (status 2) newest first, optionally only those whose date starts with prefix. */
    Map<String, Object> bill(Req q, String prefix) {
        List<Received> done = mine(q.user, 2);
        BigDecimal[] balance = new BigDecimal[done.size()];
        BigDecimal sum = BigDecimal.ZERO;
        for (int i = done.size() - 1; i >= 0; i--) balance[i] = sum = sum.add(new BigDecimal(done.get(i).amount));
        List<Object> rows = new ArrayList<>();
        BigDecimal total = BigDecimal.ZERO;
        long firstDay = -1;
        for (int i = 0; i < done.size(); i++) {
            Received r = done.get(i);
            String date = format(r.time, "yyyy-MM-dd HH:mm");
            if (prefix != null && !date.startsWith(prefix)) continue;
            if (firstDay < 0) firstDay = r.time;
            total = total.add(new BigDecimal(r.amount));
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("curBalance", money(balance[i]));
            row.put("date", date);
            row.put("amount", money(new BigDecimal(r.amount)));
            row.put("operation", "1"); // income from a task
            row.put("mSecondDate", String.valueOf(r.time));
            row.put("releaseTask", r.taskId);
            row.put("receivedTaskId", r.id);
            rows.add(row);
        }
        Map<String, Object> a = page(rows, q.get("page"));
        a.put("total", money(total));
        a.put("compledtedQuantity", firstDay < 0 ? 0 : sameDay(done, firstDay));
        return a;
    }

    static class Stat {
        User user;
        int quantity, days;
        BigDecimal income = BigDecimal.ZERO;
    }

    /** month 1: this month's ranking; month 2: last month's, with the award lists and rules. */
    Map<String, Object> ranking(Req q) {
        String month = trim(q.get("month"));
        if (!"1".equals(month) && !"2".equals(month)) return msg("101", "请求参数错误");
        Settings s = db.settings;
        LocalDate first = monthStart("1".equals(month) ? 0 : -1);
        long from = millis(first.atStartOfDay()), to = millis(first.plusMonths(1).atStartOfDay());
        Map<String, Stat> byUser = new LinkedHashMap<>();
        for (User u : db.users) {
            if (!"approved".equals(u.state) || !u.groupName.equals(q.user.groupName)) continue;
            Stat st = new Stat();
            st.user = u;
            byUser.put(u.userId, st);
        }
        Map<String, Integer> perDay = new HashMap<>();
        for (Received r : db.received) {
            Stat st = byUser.get(r.userId);
            if (st == null || r.status != 2 || r.time < from || r.time >= to) continue;
            st.quantity++;
            st.income = st.income.add(new BigDecimal(r.amount));
            String k = r.userId + "/" + format(r.time, "yyyy-MM-dd");
            Integer c = perDay.get(k);
            perDay.put(k, c == null ? 1 : c + 1);
        }
        for (Map.Entry<String, Integer> e : perDay.entrySet()) {
            if (e.getValue() > s.dailyQuantity) byUser.get(e.getKey().substring(0, e.getKey().indexOf('/'))).days++;
        }
        List<Stat> ranked = new ArrayList<>();
        for (Stat st : byUser.values()) if (st.quantity > 0) ranked.add(st);
        ranked.sort((x, y) -> y.income.compareTo(x.income) != 0 ? y.income.compareTo(x.income) : y.quantity - x.quantity);
        Map<String, Object> a = msg("100", "success");
        if ("1".equals(month)) {
            a.put("thisMonthRanking", beans(ranked));
            return a;
        }
        int monthDays = first.lengthOfMonth();
        Stat me = byUser.containsKey(q.user.userId) ? byUser.get(q.user.userId) : new Stat();
        JsonObject rules = gson.toJsonTree(s).getAsJsonObject();
        for (String k : new String[]{"quantity1", "quantity2", "quantity3", "positiveAward1", "positiveAward2", "positiveAward3",
                "award", "oneDay", "twoDay", "threeDay", "excellentTop", "excellentAward", "memberTop", "memberAward"}) {
            a.put(k, rules.get(k).getAsString());
        }
        a.put("thisMonthDays", String.valueOf(monthDays));
        a.put("qualifiedDays", String.valueOf(me.days));
        a.put("quantity", String.valueOf(me.quantity));
        a.put("attendanceAward", money(attendanceAward(me.days, monthDays)));
        a.put("lastMonthRanking", beans(ranked));
        List<Stat> positive = new ArrayList<>(), attendance = new ArrayList<>(), excellent = new ArrayList<>(), members = new ArrayList<>();
        for (int i = 0; i < ranked.size(); i++) {
            Stat st = ranked.get(i);
            positive.add(st); // everyone by quantity: the app finds its own row below quantity1 too
            if (monthDays - st.days <= 3) attendance.add(st);
            if (i < Integer.parseInt(s.excellentTop)) excellent.add(st);
            if (i < Integer.parseInt(s.memberTop) && st.user.member) members.add(st);
        }
        positive.sort((x, y) -> y.quantity - x.quantity);
        attendance.sort((x, y) -> y.days - x.days);
        a.put("positiveRanking", beans(positive));
        a.put("attendanceRanking", beans(attendance));
        a.put("excellentRanking", beans(excellent));
        a.put("memberRanking", beans(members));
        return a;
    }

    /** The full award with no absent day; less oneDay, twoDay or threeDay for 1, 2 or 3 absent days; none after. */
    BigDecimal attendanceAward(int days, int monthDays) {
        Settings s = db.settings;
        int absent = monthDays - days;
        String less = absent == 0 ? "0" : absent == 1 ? s.oneDay : absent == 2 ? s.twoDay : absent == 3 ? s.threeDay : null;
        return less == null ? BigDecimal.ZERO : new BigDecimal(s.award).subtract(new BigDecimal(less)).max(BigDecimal.ZERO);
    }

    static List<Object> beans(List<Stat> stats) {
        List<Object> list = new ArrayList<>();
        for (Stat st : stats) {
            Map<String, Object> b = new LinkedHashMap<>();
            b.put("receiverId", st.user.userId);
            b.put("userName", st.user.name);
            b.put("quantity", String.valueOf(st.quantity));
            b.put("totalAmount", money(st.income));
            b.put("days", st.days);
            list.add(b);
        }
        return list;
    }

    // ---- helpers on state ----

    /** Status-6 tasks past their deadline time out (status 5) and give their place back. */
    void expire() {
        long now = System.currentTimeMillis();
        for (Received r : db.received) {
            if (r.status != 6 || r.deadline >= now) continue;
            r.status = 5;
            r.time = r.deadline;
            task(r.taskId).rest++;
        }
    }

    List<Received> mine(User u, int status) {
        List<Received> list = new ArrayList<>();
        for (Received r : db.received) if (r.status == status && r.userId.equals(u.userId)) list.add(r);
        list.sort((x, y) -> Long.compare(y.time, x.time));
        return list;
    }

    Received own(Req q) {
        for (Received r : db.received) if (r.id.equals(q.get("taskId")) && r.userId.equals(q.user.userId)) return r;
        return null;
    }

    Map<String, Object> taskFields(Task t) {
        Map<String, Object> a = msg("100", "success");
        a.put("unitPrice", t.unitPrice);
        a.put("link", t.link);
        a.put("remark", t.remark);
        a.put("direction", t.direction);
        a.put("directionImgs", t.directionImgs);
        a.put("mediaPath", t.mediaPath);
        a.put("content", t.content);
        return a;
    }

    boolean visible(Task t, User u) {
        return "1".equals(t.userType) || u.member;
    }

    Task task(String id) {
        for (Task t : db.tasks) if (t.taskId.equals(id)) return t;
        return null;
    }

    Platform platform(String pid) {
        for (Platform p : db.platforms) if (p.pid.equals(pid)) return p;
        return null;
    }

    User byPhone(String phone) {
        for (User u : db.users) if (u.phone.equals(phone)) return u;
        return null;
    }

    User auth(Req q) {
        String id = q.get("userId"), token = q.get("token");
        if (id == null || token == null || token.isEmpty() || !token.equals(sessions.get(id))) return null;
        for (User u : db.users) if (u.userId.equals(id)) return u;
        return null;
    }

    boolean smsOk(String phone, String code) {
        String[] s = phone == null ? null : sms.get(phone);
        return s != null && s[0].equals(code) && System.currentTimeMillis() - Long.parseLong(s[1]) < 10 * 60000L;
    }

    /** A page of 10 rows: list is absent when there are no rows at all; pageAmount is the number of pages. */
    static Map<String, Object> page(List<Object> rows, String page) {
        int n = page == null ? 1 : Math.max(1, Integer.parseInt(page.trim()));
        Map<String, Object> a = msg("100", "success");
        a.put("pageAmount", (rows.size() + PAGE - 1) / PAGE);
        if (!rows.isEmpty()) {
            a.put("list", new ArrayList<>(rows.subList(Math.min(rows.size(), (n - 1) * PAGE), Math.min(rows.size(), n * PAGE))));
        }
        return a;
    }

    static int sameDay(List<Received> list, long time) {
        String day = format(time, "yyyy-MM-dd");
        int n = 0;
        for (Received r : list) if (format(r.time, "yyyy-MM-dd").equals(day)) n++;
        return n;
    }

    static Map<String, Object> msg(String code, String message) {
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("code", code);
        a.put("message", message);
        return a;
    }

    // ---- HTTP ----

    synchronized void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            requests.add(path);
            if ("GET".equals(ex.getRequestMethod()) || "HEAD".equals(ex.getRequestMethod())) {
                file(ex, path);
                return;
            }
            Route route = routes.get(path);
            if (route == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Req q = new Req();
            byte[] body = read(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/")) multipart(body, type, q);
            else form(new String(body, StandardCharsets.UTF_8), q.f);
            Map<String, Object> a;
            q.user = route.auth ? auth(q) : null;
            if (route.auth && q.user == null) {
                a = msg("107", "登录验证已过期");
                // StatementActivity only reaches its code check when the answer has a list
                if (path.endsWith("/billList")) {
                    a.put("list", new ArrayList<>());
                    a.put("pageAmount", 0);
                }
            } else {
                try {
                    a = route.ep.run(q);
                } catch (RuntimeException e) { // a missing or malformed field
                    System.out.println("Bad request to " + path + ": " + e);
                    a = msg("101", "请求参数错误");
                }
            }
            // TaskDetailModel, RankListThisMonthModel and LastMonthRankModel read code as an int
            if (route.intCode) a.put("code", Integer.valueOf((String) a.get("code")));
            send(ex, 200, "application/json;charset=utf-8", gson.toJson(a).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** Serves Uri + path (/files/...) and apiUrl + lvorder + plogo (/lvorder/files/logo/...). */
    void file(HttpExchange ex, String path) throws IOException {
        String rel = path.startsWith("/files/") ? path.substring(7) : path.startsWith("/lvorder/files/logo/") ? path.substring(15) : "";
        File f = rel.startsWith("uploads/") ? new File(uploads, rel.substring(8)) : new File(new File(dir, "files"), rel);
        String ext = rel.substring(rel.lastIndexOf('.') + 1).toLowerCase();
        boolean image = ext.equals("png") || ext.equals("jpg") || ext.equals("jpeg");
        if (rel.isEmpty() || rel.contains("..") || !f.isFile()) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = ext.equals("mp4") ? "video/mp4" : ext.equals("png") ? "image/png" : image ? "image/jpeg"
                : ext.equals("html") ? "text/html;charset=utf-8" : "application/octet-stream";
        send(ex, 200, type, read(f));
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) ex.getResponseBody().write(body);
    }

    static void form(String body, Map<String, String> f) throws IOException {
        for (String kv : body.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            f.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    static final Pattern NAME = Pattern.compile("; *name=\"([^\"]*)\""), FILENAME = Pattern.compile("; *filename=\"([^\"]*)\"");

    /** Splits a multipart/form-data body at its boundary: file parts go to q.files, the others to q.f. */
    static void multipart(byte[] body, String type, Req q) {
        String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) break;
            start += 2;
            int next = indexOf(body, delim, start), head = indexOf(body, blank, start);
            if (next < 0 || head < 0 || head > next) break;
            String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
            Part p = new Part();
            Matcher m = NAME.matcher(headers);
            p.name = m.find() ? m.group(1) : "";
            m = FILENAME.matcher(headers);
            p.filename = m.find() ? m.group(1) : null;
            p.data = Arrays.copyOfRange(body, head + 4, next - 2);
            if (p.filename != null) q.files.add(p);
            else q.f.put(p.name, new String(p.data, StandardCharsets.UTF_8));
            pos = next;
        }
    }

    static int indexOf(byte[] data, byte[] needle, int from) {
        outer:
        for (int i = from; i <= data.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (data[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- small utilities ----

    /** Base64 (standard or URL-safe, any line breaks) of RSA/ECB/PKCS1Padding; also takes raw RSA. Null if it fails. */
    String decrypt(String text) {
        if (text == null) return null;
        try {
            byte[] data = Base64.getDecoder().decode(text.replaceAll("\\s", "").replace('-', '+').replace('_', '/'));
            try {
                Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                c.init(Cipher.DECRYPT_MODE, key);
                return new String(c.doFinal(data), StandardCharsets.UTF_8);
            } catch (Exception e) {
                Cipher c = Cipher.getInstance("RSA/ECB/NoPadding");
                c.init(Cipher.DECRYPT_MODE, key);
                byte[] raw = c.doFinal(data);
                int i = 0;
                while (i < raw.length && raw[i] == 0) i++;
                return new String(raw, i, raw.length - i, StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            return null;
        }
    }

    static boolean isPhone(String s) {
        return s != null && s.matches("1[3-9]\\d{9}");
    }

    static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    static String money(BigDecimal b) {
        return b.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static LocalDate monthStart(int offset) {
        return LocalDate.now(ZONE).withDayOfMonth(1).plusMonths(offset);
    }

    static long millis(LocalDateTime t) {
        return t.atZone(ZONE).toInstant().toEpochMilli();
    }

    static String format(long millis, String pattern) {
        return DateTimeFormatter.ofPattern(pattern).format(Instant.ofEpochMilli(millis).atZone(ZONE));
    }

    static byte[] read(File f) throws IOException {
        try (InputStream in = new FileInputStream(f)) {
            return read(in);
        }
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) o.write(buf, 0, n);
        return o.toByteArray();
    }

    static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) for (File c : children) delete(c);
        f.delete();
    }
}
