// Part of the replacement for the app's backend, which cannot be had: its state and one method per endpoint.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Backend {
    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private static final String IMG = "http://api.example/img/";
    private final SecureRandom rnd = new SecureRandom();
    private final JSONObject seed;
    private final List<JSONObject> users = new ArrayList<>();
    private final Map<String, JSONObject> tokens = new HashMap<>();
    private final Map<String, JSONObject> binds = new HashMap<>();
    private final Map<String, String[]> codes = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private final Map<Integer, JSONObject> schools = new HashMap<>();
    private final Map<Integer, JSONObject> types = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> providers = new LinkedHashMap<>();
    private final Map<String, JSONObject> devices = new LinkedHashMap<>();
    private final List<JSONObject> orders = new ArrayList<>();
    private final List<JSONObject> coupons = new ArrayList<>();
    private final List<JSONObject> records = new ArrayList<>();
    private final List<JSONObject> orderNotices = new ArrayList<>();
    private final List<String> sysRead = new ArrayList<>();
    private final List<JSONObject> telOrders = new ArrayList<>();
    private final List<JSONObject> feedback = new ArrayList<>();
    private final List<JSONObject> refunds = new ArrayList<>();
    private final List<JSONObject> pending = new ArrayList<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    private int seq = 1000;

    Backend(JSONObject seed) throws Exception {
        this.seed = seed;
        for (JSONObject p : list(seed.getJSONArray("provinces")))
            for (JSONObject c : list(p.getJSONArray("city")))
                for (JSONObject s : list(c.getJSONArray("school"))) schools.put(s.getInt("sId"), s);
        for (JSONObject t : list(seed.getJSONArray("deviceTypes"))) types.put(t.getInt("dcId"), t);
        for (JSONObject s : list(seed.getJSONArray("providers"))) providers.put(s.getInt("uaServerId"), s);
        for (JSONObject d : list(seed.getJSONArray("devices"))) {
            JSONObject t = types.get(d.getInt("dcId"));
            d.put("dcName", t.getString("dcName")).put("dcImg", t.getString("dcImg"));
            devices.put(d.getString("dId"), d);
        }
        for (JSONObject u : list(seed.getJSONArray("users"))) {
            addUser(u);
            for (JSONObject s : list(u.optJSONArray("_orders"))) {
                long t = now() - s.getInt("daysAgo") * 86400L;
                JSONObject d = devices.get(s.getString("dId"));
                JSONObject o = newOrder(u, d, good(d, s.getInt("dgId")), 1);
                double m = o.getDouble("oMoney");
                o.put("oAddTime", t).put("oIsPay", 1).put("oPayWay", s.getInt("payType")).put("oPayMoney", m)
                        .put("oPayTime", t).put("oStartTime", t).put("oState", 3)
                        .put("oEndTime", t + o.getInt("oRunTime") * 60L).put("oUpdateTime", t).put("statusMsg", "已完成");
                record(u, "支付订单 " + o.getString("dgName"), "2", -m, t);
                notice(o, "您的订单已支付成功", t);
                notice(o, "您的订单已完成", t + o.getInt("oRunTime") * 60L);
            }
        }
    }

    // ---------- helpers ----------

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static List<JSONObject> list(JSONArray a) throws Exception {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) l.add(a.getJSONObject(i));
        return l;
    }

    static Fail fail(String msg) {
        return new Fail(1, msg);
    }

    static double r2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static int num(Map<String, String> p, String k, int def) {
        String v = p.get(k);
        return v == null || v.trim().isEmpty() ? def : Integer.parseInt(v.trim());
    }

    static String str(Map<String, String> p, String k) {
        String v = p.get(k);
        return v == null ? "" : v.trim();
    }

    /** A copy without the internal "_" keys. */
    static JSONObject out(JSONObject o) throws Exception {
        JSONObject c = new JSONObject();
        for (Iterator<String> it = o.keys(); it.hasNext(); ) {
            String k = it.next();
            if (!k.startsWith("_")) c.put(k, o.get(k));
        }
        return c;
    }

    static JSONArray page(List<JSONObject> rows, Map<String, String> p) throws Exception {
        int from = (Math.max(1, num(p, "page", 1)) - 1) * 10;
        JSONArray a = new JSONArray();
        for (int i = from; i < rows.size() && i < from + 10; i++) a.put(out(rows.get(i)));
        return a;
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        rnd.nextBytes(b);
        return toHex(b);
    }

    private static String toHex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static String md5(String s) {
        try {
            return toHex(MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject addUser(JSONObject u) throws Exception {
        users.add(u);
        seq = Math.max(seq, u.getInt("uId"));
        for (JSONObject c : list(u.optJSONArray("_coupons"))) grant(u, c);
        for (JSONObject r : list(u.optJSONArray("_records")))
            record(u, r.getString("uarRmark"), r.getString("uarType"), r.getDouble("uarMoney"), now() - r.getInt("daysAgo") * 86400L);
        return u;
    }

    private void grant(JSONObject u, JSONObject tpl) throws Exception {
        JSONObject c = new JSONObject(tpl.toString());
        long days = c.getInt("days");
        c.remove("days");
        c.put("cuId", ++seq).put("_uId", u.getInt("uId")).put("_used", c.optBoolean("_used"));
        c.put("cuUseBeginTime", now() - Math.max(0, -days) * 86400L - 30 * 86400L).put("cuUseEndTime", now() + days * 86400L);
        if (c.optInt("dcId") > 0) c.put("dcName", types.get(c.getInt("dcId")).getString("dcName"));
        if (c.optInt("uaServerId", -1) > 0) c.put("sUserName", providers.get(c.getInt("uaServerId")).getString("sUserName"));
        if (c.optInt("sId") > 0) c.put("sName", schools.get(c.getInt("sId")).getString("sName"));
        coupons.add(c);
    }

    private void record(JSONObject u, String remark, String type, double money, long time) throws Exception {
        records.add(0, new JSONObject().put("_uId", u.getInt("uId")).put("uarRmark", remark).put("uarType", type)
                .put("uarMoney", r2(money)).put("uarAddTime", time));
    }

    private void notice(JSONObject o, String title, long time) throws Exception {
        JSONObject d = devices.get(o.getString("dId"));
        JSONObject u = user(o.getInt("_uId"));
        orderNotices.add(0, new JSONObject().put("noId", ++seq).put("_uId", u.getInt("uId")).put("noTitle", title)
                .put("noIsReadUser", false).put("uaServerId", o.getInt("uaServerId")).put("uId", u.getInt("uId"))
                .put("uUserName", u.getString("uUserName")).put("dId", o.getString("dId")).put("oSn", o.getString("oSn"))
                .put("noDeviceName", o.getString("dName")).put("noSname", d.getString("sName"))
                .put("oPayMoney", o.optDouble("oPayMoney", 0)).put("oRefundMoney", o.optDouble("oRefundMoney", 0))
                .put("noAddTime", time).put("oStartTime", o.getLong("oStartTime")));
    }

    private JSONObject user(int uId) throws Exception {
        for (JSONObject u : users) if (u.getInt("uId") == uId) return u;
        return null;
    }

    private JSONObject byPhone(String phone) throws Exception {
        for (JSONObject u : users) if (u.getString("uUserName").equals(phone)) return u;
        return null;
    }

    private static boolean mine(JSONObject row, JSONObject u) throws Exception {
        return row.getInt("_uId") == u.getInt("uId");
    }

    private JSONObject account(JSONObject u, int serverId) throws Exception {
        JSONObject acc = u.getJSONObject("_accounts");
        if (!acc.has("" + serverId)) acc.put("" + serverId, new JSONObject().put("uaAccount", 0).put("uaSendAccount", 0));
        return acc.getJSONObject("" + serverId);
    }

    private double serverTotal(JSONObject u) throws Exception {
        double t = 0;
        JSONObject acc = u.getJSONObject("_accounts");
        for (Iterator<String> it = acc.keys(); it.hasNext(); ) {
            JSONObject a = acc.getJSONObject(it.next());
            t += a.getDouble("uaAccount") + a.getDouble("uaSendAccount");
        }
        return r2(t);
    }

    private static JSONObject good(JSONObject d, int dgId) throws Exception {
        for (JSONObject g : list(d.getJSONArray("goodsList"))) if (g.getInt("dgId") == dgId) return g;
        throw fail("该商品不存在");
    }

    private JSONObject device(String dId) throws Exception {
        JSONObject d = devices.get(dId);
        if (d == null) throw fail("设备不存在");
        return d;
    }

    private JSONObject school(int sId) throws Exception {
        JSONObject s = schools.get(sId);
        if (s == null) throw fail("学校不存在");
        return s;
    }

    private JSONObject order(JSONObject u, Map<String, String> p) throws Exception {
        int id = num(p, "oId", 0);
        for (JSONObject o : orders) if (o.getInt("oId") == id && mine(o, u) && !o.optBoolean("_deleted")) return o;
        throw fail("订单不存在");
    }

    private String banName(int school, int ban) throws Exception {
        JSONObject s = schools.get(school);
        for (JSONObject b : list(s == null ? null : s.getJSONArray("ban")))
            if (b.getInt("uBanId") == ban) return b.getString("ban_name");
        return "";
    }

    private JSONObject userJson(JSONObject u) throws Exception {
        JSONObject s = schools.get(u.getInt("uUniversityId"));
        return out(u).put("school_name", s == null ? "" : s.getString("sName")).put("ban_name", banName(u.getInt("uUniversityId"), u.getInt("uBanId")))
                .put("total_money", r2(u.getDouble("_pingtai") + serverTotal(u)))
                .put("coupon_num", myCoupons(u, 101, null).size());
    }

    private JSONObject session(JSONObject u) throws Exception {
        String token = hex(16);
        tokens.put(token, u);
        return new JSONObject().put("userAccessToken", token).put("user", userJson(u));
    }

    // ---------- SMS codes ----------

    private void checkCode(String phone, String type, String code) throws Exception {
        String[] c = codes.get(phone + "|" + type);
        if (c == null || !c[0].equals(code)) throw fail("验证码错误");
        if (Long.parseLong(c[1]) < now()) throw fail("验证码已过期，请重新获取");
        codes.remove(phone + "|" + type);
    }

    String lastCode(String phone) {
        return lastCodes.get(phone);
    }

    // ---------- device runs ----------

    /** Ends the runs whose minutes are over by the server clock, or that the machine reported finished. */
    void tick() throws Exception {
        for (JSONObject o : orders) {
            long end = o.getLong("oStartTime") + o.getInt("oRunTime") * 60L;
            if (o.getInt("oState") == 2 && (o.optBoolean("_done") || now() >= end)) {
                long t = Math.min(now(), end);
                o.put("oState", 3).put("oEndTime", t).put("oUpdateTime", t).put("statusMsg", "已完成");
                devices.get(o.getString("dId")).put("dState", 1).put("dHoldEnding", 0);
                notice(o, "您的订单已完成", t);
            }
        }
    }

    void finishDevice(int orderId) throws Exception {
        for (JSONObject o : orders) if (o.getInt("oId") == orderId) o.put("_done", true);
        tick();
    }

    private void run(JSONObject o) throws Exception {
        JSONObject d = devices.get(o.getString("dId"));
        long t = now();
        o.put("oState", 2).put("oStartTime", t).put("oUpdateTime", t).put("statusMsg", "运行中");
        d.put("dState", 4).put("dHoldEnding", t + o.getInt("oRunTime") * 60L);
    }

    private JSONObject newOrder(JSONObject u, JSONObject d, JSONObject g, int type) throws Exception {
        long t = now();
        int id = ++seq;
        JSONObject o = new JSONObject().put("oId", id).put("oSn", "XY" + t + id).put("oState", 0).put("oIsPay", 0)
                .put("oPayWay", 0).put("type", type).put("statusMsg", "待支付").put("uaServerId", d.getInt("uaServerId"))
                .put("dgName", g.getString("dgName")).put("dcName", d.getString("dcName")).put("dName", d.getString("dName"))
                .put("dId", d.getString("dId")).put("oMoney", g.getDouble("dgMoney")).put("oPayMoney", 0)
                .put("oRunTime", g.getInt("dgTunTime")).put("oAddTime", t).put("oPayTime", 0).put("oStartTime", 0)
                .put("oEndTime", 0).put("oUpdateTime", t).put("_uId", u.getInt("uId")).put("_dgId", g.getInt("dgId"));
        orders.add(0, o);
        return o;
    }

    // ---------- payment SDK data (nothing is paid until the payment service confirms) ----------

    private JSONObject alipay(String tradeNo, double money, String subject) throws Exception {
        String s = "app_id=2021000000000000&method=alipay.trade.app.pay&charset=utf-8&timestamp=" + now()
                + "&biz_content={\"out_trade_no\":\"" + tradeNo + "\",\"total_amount\":\"" + String.format("%.2f", money)
                + "\",\"subject\":\"" + subject + "\"}";
        pending.add(new JSONObject().put("tradeNo", tradeNo).put("money", money).put("way", "alipay"));
        // This stub signs with an MD5 hex of the order string and names no sign_type. Alipay's app
        // payment expects the string to be signed with the merchant's RSA key and to name its
        // sign_type.
        return new JSONObject().put("alipayStr", s + "&sign=" + md5(s));
    }

    private JSONObject wxpay(String tradeNo, double money) throws Exception {
        JSONObject w = new JSONObject().put("appid", "YOUR_WX_APP_ID").put("partnerid", "1900000000")
                .put("prepayid", "wx" + hex(14)).put("noncestr", hex(16)).put("timestamp", "" + now()).put("package", "Sign=WXPay");
        pending.add(new JSONObject().put("tradeNo", tradeNo).put("money", money).put("way", "weixin"));
        // This stub hashes the object's JSON text, where WeChat Pay's sign is an MD5 of the fields
        // sorted as key=value pairs and joined with the merchant key. Both are upper-cased.
        return w.put("sign", md5(w.toString()).toUpperCase());
    }

    // ---------- Login (public) ----------

    Object login_getcode(Map<String, String> p) throws Exception {
        String phone = str(p, "phone"), type = str(p, "type");
        if (!phone.matches("1\\d{10}")) throw fail("手机号格式不正确");
        if (type.equals("") && byPhone(phone) != null) throw fail("该手机号已注册");
        if (type.equals("1") && byPhone(phone) == null) throw fail("该手机号未注册");
        String code = String.format("%04d", rnd.nextInt(10000));
        codes.put(phone + "|" + type, new String[]{code, "" + (now() + 600)});
        lastCodes.put(phone, code);
        // This stub does not text the code to the phone: it prints the code and keeps it for
        // lastCode.
        System.out.println("[stub-sms] " + phone + " " + code);
        return "验证码已发送，请注意查收";
    }

    Object login_register(Map<String, String> p) throws Exception {
        String phone = str(p, "phone");
        if (byPhone(phone) != null) throw fail("该手机号已注册");
        checkCode(phone, "", str(p, "code"));
        newUser(phone, str(p, "password"));
        return "注册成功";
    }

    private JSONObject newUser(String phone, String password) throws Exception {
        JSONObject u = new JSONObject(seed.getJSONObject("newUser").toString());
        return addUser(u.put("uId", seq + 1).put("uUserName", phone).put("_password", password));
    }

    Object login_forget(Map<String, String> p) throws Exception {
        JSONObject u = byPhone(str(p, "phone"));
        if (u == null) throw fail("该手机号未注册");
        if (!str(p, "password").equals(str(p, "repassword"))) throw fail("两次输入的密码不一致");
        checkCode(str(p, "phone"), "1", str(p, "code"));
        u.put("_password", str(p, "password"));
        return "密码重置成功，请重新登录";
    }

    Object login_login(Map<String, String> p) throws Exception {
        JSONObject u = byPhone(str(p, "phone"));
        if (u == null) throw fail("该手机号未注册");
        if (!u.getString("_password").equals(str(p, "password"))) throw fail("密码错误");
        u.put("_channel", str(p, "channel_id"));
        return session(u);
    }

    Object login_isthirdlogin(Map<String, String> p) throws Exception {
        return new JSONObject().put("is_first", binds.containsKey(str(p, "type") + "|" + str(p, "openid")) ? "0" : "1");
    }

    Object login_thirdlogin(Map<String, String> p) throws Exception {
        JSONObject u = binds.get(str(p, "type") + "|" + str(p, "openid"));
        if (u == null) throw fail("该账号尚未绑定手机号");
        u.put("_channel", str(p, "channel_id"));
        return session(u);
    }

    Object login_bindphone(Map<String, String> p) throws Exception {
        String phone = str(p, "phone");
        checkCode(phone, "2", str(p, "code"));
        JSONObject u = byPhone(phone);
        if (u == null) u = newUser(phone, str(p, "pwd"));
        binds.put(str(p, "type") + "|" + str(p, "openid"), u);
        u.put("_channel", str(p, "channel_id"));
        return session(u);
    }

    // ---------- User ----------

    Object user_getuserinfo(JSONObject u, Map<String, String> p) throws Exception {
        return userJson(u);
    }

    Object user_selectschool(JSONObject u, Map<String, String> p) throws Exception {
        int id = num(p, "school_id", 0);
        school(id);
        u.put("uUniversityId", id).put("uBanId", 0);
        return "选择学校成功";
    }

    Object user_edituserinfo(JSONObject u, Map<String, String> p) throws Exception {
        int school = num(p, "uUniversityId", 0), ban = num(p, "uBanId", 0);
        if (school > 0) school(school);
        if (ban > 0 && banName(school, ban).isEmpty()) throw fail("楼栋不存在");
        u.put("uNickName", str(p, "uNickName")).put("uSex", num(p, "uSex", 0)).put("uUniversityId", school).put("uBanId", ban);
        return "修改成功";
    }

    Object user_editnic(JSONObject u, Map<String, String> p) throws Exception {
        u.put("uNickName", str(p, "nickname"));
        return new JSONObject().put("nickname", u.getString("uNickName"));
    }

    Object user_editpwd(JSONObject u, Map<String, String> p) throws Exception {
        if (!u.getString("_password").equals(str(p, "old_pwd"))) throw fail("原密码错误");
        if (!str(p, "new_pwd").equals(str(p, "repwd"))) throw fail("两次输入的密码不一致");
        u.put("_password", str(p, "new_pwd"));
        tokens.values().removeIf(x -> x == u);
        return "密码修改成功，请重新登录";
    }

    Object user_message(JSONObject u, Map<String, String> p) throws Exception {
        if (str(p, "fContext").isEmpty()) throw fail("请填写反馈内容");
        feedback.add(new JSONObject().put("uId", u.getInt("uId")).put("fType", str(p, "fType"))
                .put("fContext", str(p, "fContext")).put("fPhone", str(p, "fPhone")).put("time", now()));
        return "提交成功，感谢您的反馈";
    }

    Object uploadfile_editpic(JSONObject u, Map<String, String> p, byte[] file) throws Exception {
        if (file == null || file.length == 0) throw fail("请选择图片");
        String name = "u" + u.getInt("uId") + "_" + (++seq) + ".png";
        uploads.put(name, file);
        u.put("uHeadImg", IMG + name);
        return new JSONObject().put("uHeadImg", IMG + name).put("url", IMG + name);
    }

    Object user_notice(JSONObject u, Map<String, String> p) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject n : list(seed.getJSONArray("notices"))) {
            rows.add(out(n).put("nAddTime", now() - n.getInt("_daysAgo") * 86400L).put("is_read", sysRead.contains(u.getInt("uId") + "|" + n.getInt("nId"))));
        }
        Collections.reverse(rows);
        return page(rows, p);
    }

    Object user_sysread(JSONObject u, Map<String, String> p) throws Exception {
        String key = u.getInt("uId") + "|" + num(p, "nId", 0);
        if (!sysRead.contains(key)) sysRead.add(key);
        return "已读";
    }

    private List<JSONObject> myCoupons(JSONObject u, int type, JSONObject order) throws Exception {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject c : coupons) {
            if (!mine(c, u)) continue;
            boolean used = c.getBoolean("_used"), expired = c.getLong("cuUseEndTime") < now();
            boolean ok = type == 102 ? used : type == 103 ? !used && expired : !used && !expired;
            if (ok && type == 111) {
                JSONObject d = devices.get(order.getString("dId"));
                ok = (c.optInt("dcId") == 0 || c.getInt("dcId") == d.getInt("dcId"))
                        && (c.optInt("uaServerId", -1) <= 0 || c.getInt("uaServerId") == d.getInt("uaServerId"))
                        && (c.optInt("sId") == 0 || c.getInt("sId") == d.getInt("_sId"));
            }
            if (ok) l.add(c);
        }
        return l;
    }

    Object user_getcoupon(JSONObject u, Map<String, String> p) throws Exception {
        int type = num(p, "type", 101);
        JSONObject o = null;
        if (type == 111) {
            Map<String, String> q = new HashMap<>();
            q.put("oId", str(p, "order_id"));
            o = order(u, q);
        }
        JSONArray a = new JSONArray();
        for (JSONObject c : myCoupons(u, type, o)) a.put(out(c));
        return a;
    }

    Object user_usefarecoupon(JSONObject u, Map<String, String> p) throws Exception {
        return new JSONArray();
    }

    Object user_usetrafficcoupon(JSONObject u, Map<String, String> p) throws Exception {
        return new JSONArray();
    }

    // ---------- Sys ----------

    Object sys_province(JSONObject u, Map<String, String> p) throws Exception {
        return seed.getJSONArray("provinces");
    }

    Object sys_getban(JSONObject u, Map<String, String> p) throws Exception {
        return school(num(p, "school_id", 0)).getJSONArray("ban");
    }

    Object sys_sysarticle(JSONObject u, Map<String, String> p) throws Exception {
        JSONObject a = seed.getJSONObject("articles").optJSONObject(str(p, "id"));
        if (a == null) throw fail("文章不存在");
        return a;
    }

    Object sys_article(JSONObject u, Map<String, String> p) throws Exception {
        return seed.getJSONArray("faq");
    }

    Object sys_getbanner(JSONObject u, Map<String, String> p) throws Exception {
        int school = num(p, "school_id", 0);
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject b : list(seed.getJSONArray("banners")))
            if (b.getInt("bStatus") == 1 && b.getInt("bType") == 1 && b.getLong("bStartTime") <= now()
                    && b.getLong("bEndTime") >= now() && (b.getInt("sId") == 0 || b.getInt("sId") == school)) l.add(b);
        l.sort((a, b) -> a.optInt("bSort") - b.optInt("bSort"));
        return new JSONArray(l);
    }

    // ---------- Device ----------

    Object device_getdevicecate(JSONObject u, Map<String, String> p) throws Exception {
        int school = num(p, "school_id", 0);
        JSONArray a = new JSONArray();
        for (JSONObject t : types.values()) {
            boolean here = false;
            for (JSONObject d : devices.values()) here |= d.getInt("dcId") == t.getInt("dcId") && d.getInt("_sId") == school;
            if (t.getInt("dcStatus") == 1 && here) a.put(t);
        }
        return a;
    }

    private JSONObject deviceJson(JSONObject d, Map<String, String> p) throws Exception {
        double lng = str(p, "sLng").isEmpty() ? 0 : Double.parseDouble(str(p, "sLng"));
        double lat = str(p, "sLat").isEmpty() ? 0 : Double.parseDouble(str(p, "sLat"));
        String distance = "";
        if (lng != 0 || lat != 0) {
            double dx = Math.toRadians(d.getDouble("sLng") - lng) * Math.cos(Math.toRadians(lat)), dy = Math.toRadians(d.getDouble("sLat") - lat);
            long m = Math.round(Math.sqrt(dx * dx + dy * dy) * 6371000);
            distance = m < 1000 ? m + "m" : String.format("%.1fkm", m / 1000.0);
        }
        return out(d).put("distance", distance);
    }

    Object device_getcatealldevice(JSONObject u, Map<String, String> p) throws Exception {
        int type = num(p, "dcId", 0), school = num(p, "uUniversityId", 0);
        JSONArray mine = new JSONArray(), all = new JSONArray();
        for (JSONObject d : devices.values()) {
            if (d.getInt("dcId") != type || d.getInt("_sId") != school) continue;
            all.put(deviceJson(d, p));
            for (JSONObject o : orders)
                if (mine(o, u) && o.getString("dId").equals(d.getString("dId"))) {
                    mine.put(deviceJson(d, p));
                    break;
                }
        }
        return new JSONObject().put("userDevice", mine).put("cateDevice", all);
    }

    Object device_getgoodslist(JSONObject u, Map<String, String> p) throws Exception {
        JSONObject d = device(str(p, "dId"));
        return new JSONObject().put("deviceInfo", deviceJson(d, p)).put("goodsList", d.getJSONArray("goodsList"));
    }

    Object device_searchdevice(JSONObject u, Map<String, String> p) throws Exception {
        String k = str(p, "keyword");
        int school = num(p, "uUniversityId", 0);
        JSONArray a = new JSONArray();
        for (JSONObject d : devices.values())
            if (d.getInt("_sId") == school && (d.getString("dName") + d.getString("dNum") + d.getString("sName") + d.getString("dcName")).contains(k))
                a.put(deviceJson(d, p));
        return a;
    }

    Object device_usedevicerecord(JSONObject u, Map<String, String> p) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject o : orders)
            if (mine(o, u) && o.getLong("oStartTime") > 0)
                rows.add(new JSONObject().put("dName", o.getString("dName")).put("dcName", o.getString("dcName")).put("oStartTime", o.getLong("oStartTime")));
        return page(rows, p);
    }

    Object device_gettelservicecatelist(JSONObject u, Map<String, String> p) throws Exception {
        return seed.getJSONArray("telCates");
    }

    // ---------- Order ----------

    Object order_addorder(JSONObject u, Map<String, String> p) throws Exception {
        JSONObject d = device(str(p, "dId"));
        JSONObject g = good(d, num(p, "dgId", 0));
        if (d.getInt("dState") != 1) throw fail("设备当前不可用");
        if (g.getInt("dgStateNO") != 0) throw fail("该商品已下架");
        JSONObject o = newOrder(u, d, g, num(p, "type", 1));
        return payAccount(u, o, out(o));
    }

    private JSONObject payAccount(JSONObject u, JSONObject o, JSONObject into) throws Exception {
        int sid = o.getInt("uaServerId");
        JSONObject a = sid > 0 ? account(u, sid) : new JSONObject().put("uaAccount", 0).put("uaSendAccount", 0);
        return into.put("serverAccount", r2(a.getDouble("uaAccount") + a.getDouble("uaSendAccount")))
                .put("pingtaiAccount", r2(u.getDouble("_pingtai")));
    }

    Object order_getorderlist(JSONObject u, Map<String, String> p) throws Exception {
        String type = str(p, "type");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject o : orders) {
            if (!mine(o, u) || o.optBoolean("_deleted")) continue;
            int pay = o.getInt("oIsPay"), state = o.getInt("oState");
            if (type.equals("1") && pay != 0 || type.equals("3") && !(pay == 1 && (state == 1 || state == 2))
                    || type.equals("4") && !(pay == 1 && state == 3) || type.equals("5") && pay != 3) continue;
            rows.add(o);
        }
        return page(rows, p);
    }

    Object order_getorderdetail(JSONObject u, Map<String, String> p) throws Exception {
        return out(order(u, p));
    }

    Object order_cancelorder(JSONObject u, Map<String, String> p) throws Exception {
        JSONObject o = order(u, p);
        long t = now();
        if (o.getInt("oIsPay") == 0) {
            o.put("oIsPay", 2).put("statusMsg", "已取消").put("oUpdateTime", t);
            return "订单已取消";
        }
        if (o.getInt("oIsPay") != 1 || o.getInt("oState") != 1) throw fail("设备已启动，订单无法取消");
        double m = o.getDouble("oPayMoney");
        if (o.getInt("oPayWay") == 3) u.put("_pingtai", r2(u.getDouble("_pingtai") + m));
        else {
            JSONObject a = account(u, o.getInt("uaServerId"));
            a.put("uaAccount", r2(a.getDouble("uaAccount") + o.getDouble("_cash"))).put("uaSendAccount", r2(a.getDouble("uaSendAccount") + o.getDouble("_gift")));
        }
        for (JSONObject c : coupons)
            if (c.getInt("cuId") == o.optInt("_cuId")) c.put("_used", false).put("cuLaveTime", c.optInt("cuLaveTime") + (c.getInt("ccId") == 2 ? 1 : 0));
        o.put("oIsPay", 3).put("oRefundMoney", m).put("statusMsg", "已退款").put("oUpdateTime", t);
        record(u, "订单退款 " + o.getString("dgName"), "3", m, t);
        notice(o, "您的订单已退款", t);
        return "订单已取消，款项已退回余额";
    }

    Object order_delorder(JSONObject u, Map<String, String> p) throws Exception {
        JSONObject o = order(u, p);
        if (o.getInt("oIsPay") == 0 || o.getInt("oIsPay") == 1 && o.getInt("oState") != 3) throw fail("订单未完成，无法删除");
        o.put("_deleted", true);
        return "删除成功";
    }

    Object order_rundevice(JSONObject u, Map<String, String> p) throws Exception {
        JSONObject o = order(u, p);
        if (o.getInt("oIsPay") != 1 || o.getInt("oState") != 1) throw fail("订单状态不正确，无法启动");
        if (devices.get(o.getString("dId")).getInt("dState") != 1) throw fail("设备正在使用中，请稍后再试");
        run(o);
        return "设备已启动";
    }

    Object order_devicestate(JSONObject u, Map<String, String> p) throws Exception {
        JSONObject o = order(u, p);
        int state = o.getInt("oState");
        if (o.getInt("oIsPay") != 1) throw fail("订单未支付");
        if (state == 3) return new JSONObject().put("dStateCode", 0).put("dStateMsg", "运行结束，请及时取走衣物");
        if (state == 1) return new JSONObject().put("dStateCode", 1).put("dStateMsg", "等待设备空闲后启动");
        long left = (o.getLong("oStartTime") + o.getInt("oRunTime") * 60L - now() + 59) / 60;
        return new JSONObject().put("dStateCode", 4).put("dStateMsg", "运行中，预计还需" + left + "分钟");
    }

    Object order_nouserreadtotal(JSONObject u, Map<String, String> p) throws Exception {
        int orderCount = 0, sysCount = 0;
        for (JSONObject n : orderNotices) if (mine(n, u) && !n.getBoolean("noIsReadUser")) orderCount++;
        for (JSONObject n : list(seed.getJSONArray("notices")))
            if (!sysRead.contains(u.getInt("uId") + "|" + n.getInt("nId"))) sysCount++;
        return new JSONObject().put("noCount", orderCount + sysCount).put("noOrderCount", orderCount).put("noSysCount", sysCount);
    }

    Object order_noticeuserlist(JSONObject u, Map<String, String> p) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject n : orderNotices) if (mine(n, u)) rows.add(n);
        return page(rows, p);
    }

    Object order_noticeuserread(JSONObject u, Map<String, String> p) throws Exception {
        for (JSONObject n : orderNotices) if (mine(n, u) && n.getInt("noId") == num(p, "noId", 0)) n.put("noIsReadUser", true);
        return "已读";
    }

    // ---------- Pay ----------

    Object pay_payorder(JSONObject u, Map<String, String> p) throws Exception {
        JSONObject o = order(u, p);
        if (o.getInt("oIsPay") != 0) throw fail("订单已支付或已取消");
        int payType = num(p, "payType", 0), cuId = num(p, "cuId", 0);
        JSONObject coupon = null;
        for (JSONObject c : myCoupons(u, 111, o)) if (c.getInt("cuId") == cuId) coupon = c;
        if (cuId > 0 && coupon == null) throw fail("优惠券不可用");
        double m = o.getDouble("oMoney");
        if (coupon != null) {
            int cc = coupon.getInt("ccId");
            m = cc == 1 || cc == 2 ? 0 : cc == 3 ? m * coupon.getDouble("cuRebate") : Math.max(0, m - coupon.getDouble("cuMoney"));
        }
        m = r2(m);
        if (payType == 1) return alipay(o.getString("oSn"), m, o.getString("dgName"));
        if (payType == 2) return wxpay(o.getString("oSn"), m);
        double cash = 0, gift = 0;
        if (payType == 3) {
            if (u.getDouble("_pingtai") < m) throw fail("平台余额不足，请先充值");
            u.put("_pingtai", r2(u.getDouble("_pingtai") - m));
        } else if (payType == 10 && o.getInt("uaServerId") > 0) {
            JSONObject a = account(u, o.getInt("uaServerId"));
            if (a.getDouble("uaAccount") + a.getDouble("uaSendAccount") < m) throw fail("服务商余额不足，请先充值");
            cash = Math.min(m, a.getDouble("uaAccount"));
            gift = r2(m - cash);
            a.put("uaAccount", r2(a.getDouble("uaAccount") - cash)).put("uaSendAccount", r2(a.getDouble("uaSendAccount") - gift));
        } else throw fail("不支持的支付方式");
        if (coupon != null) {
            int left = coupon.optInt("cuLaveTime") - 1;
            coupon.put("cuLaveTime", Math.max(0, left)).put("_used", coupon.getInt("ccId") != 2 || left <= 0);
        }
        long t = now();
        o.put("oIsPay", 1).put("oPayWay", payType).put("oPayMoney", m).put("oPayTime", t).put("oUpdateTime", t)
                .put("oState", 1).put("statusMsg", "待启动").put("_cash", cash).put("_gift", gift).put("_cuId", cuId);
        record(u, "支付订单 " + o.getString("dgName"), "2", -m, t);
        notice(o, "您的订单已支付成功", t);
        if (devices.get(o.getString("dId")).getInt("dState") == 1) run(o);
        return "支付成功";
    }

    private JSONObject amount(Map<String, String> p) throws Exception {
        int sid = num(p, "uaServerId", 0);
        JSONArray l = sid == 0 ? seed.getJSONArray("moneyList") : seed.getJSONObject("serverMoneyList").optJSONArray("" + sid);
        for (JSONObject a : list(l)) if (a.getInt("urmId") == num(p, "urmId", 0)) return a;
        throw fail("充值金额不存在");
    }

    Object pay_ralipaypay(JSONObject u, Map<String, String> p) throws Exception {
        JSONObject a = amount(p);
        return alipay("CZ" + now() + (++seq), a.getDouble("urmPayMoney"), a.getString("urmName"));
    }

    Object pay_rweixinpay(JSONObject u, Map<String, String> p) throws Exception {
        return wxpay("CZ" + now() + (++seq), amount(p).getDouble("urmPayMoney"));
    }

    // ---------- Account ----------

    Object account_getpayaccount(JSONObject u, Map<String, String> p) throws Exception {
        return payAccount(u, order(u, p), new JSONObject());
    }

    Object account_getaccountinfo(JSONObject u, Map<String, String> p) throws Exception {
        double pt = r2(u.getDouble("_pingtai")), st = serverTotal(u);
        return new JSONObject().put("totalAccount", r2(pt + st)).put("pingtaiAccount", pt).put("serverAccount", st);
    }

    Object account_getserveraccountlist(JSONObject u, Map<String, String> p) throws Exception {
        JSONArray l = new JSONArray();
        for (JSONObject s : providers.values()) {
            JSONObject a = account(u, s.getInt("uaServerId"));
            l.put(new JSONObject(s.toString()).put("uaAccount", a.getDouble("uaAccount")).put("uaSendAccount", a.getDouble("uaSendAccount"))
                    .put("totalAccount", r2(a.getDouble("uaAccount") + a.getDouble("uaSendAccount"))));
        }
        return l;
    }

    Object account_getaccountrecord(JSONObject u, Map<String, String> p) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject r : records) if (mine(r, u)) rows.add(r);
        return page(rows, p);
    }

    Object account_getmoneylist(JSONObject u, Map<String, String> p) throws Exception {
        return seed.getJSONArray("moneyList");
    }

    Object account_getservermoneylist(JSONObject u, Map<String, String> p) throws Exception {
        JSONArray l = seed.getJSONObject("serverMoneyList").optJSONArray(str(p, "uaServerId"));
        return l == null ? new JSONArray() : l;
    }

    Object account_getserverlist(JSONObject u, Map<String, String> p) throws Exception {
        return new JSONArray(providers.values());
    }

    Object account_getrefundserverlist(JSONObject u, Map<String, String> p) throws Exception {
        JSONArray l = new JSONArray();
        for (JSONObject s : providers.values()) if (account(u, s.getInt("uaServerId")).getDouble("uaAccount") > 0) l.put(s);
        return l;
    }

    Object account_refund(JSONObject u, Map<String, String> p) throws Exception {
        int sid = num(p, "uaServerId", 0);
        String to = str(p, "urAlipay").isEmpty() ? str(p, "urWeixin") : str(p, "urAlipay");
        if (to.isEmpty()) throw fail("请填写收款账号");
        double m;
        if (sid == 0) {
            m = u.getDouble("_pingtai");
            u.put("_pingtai", 0);
        } else {
            JSONObject a = account(u, sid);
            m = a.getDouble("uaAccount");
            a.put("uaAccount", 0).put("uaSendAccount", 0);
        }
        if (m <= 0) throw fail("可退款余额为0");
        record(u, "余额退款", "4", -m, now());
        refunds.add(new JSONObject().put("uId", u.getInt("uId")).put("uaServerId", sid).put("money", m).put("to", to));
        return "退款申请已提交，款项将在1-3个工作日内退回";
    }

    // ---------- phone credit and data top-up ----------

    Object ordertest_goodslist(JSONObject u, Map<String, String> p) throws Exception {
        JSONArray l = new JSONArray();
        int carrier = num(p, "goodstype", 0);
        for (JSONObject g : list(seed.getJSONArray("telGoods")))
            if (g.getString("_cate").equals(str(p, "telserviceCateId")) && (carrier == 0 || g.getInt("_carrier") == 0 || g.getInt("_carrier") == carrier))
                l.put(out(g));
        return new JSONObject().put("telephone_servicecate_goodsInfo", l);
    }

    private Object addTelOrder(JSONObject u, Map<String, String> p, String cate, String pre) throws Exception {
        JSONObject g = null;
        for (JSONObject x : list(seed.getJSONArray("telGoods")))
            if (x.getString("_cate").equals(cate) && x.getString("telservicecategoodsId").equals(str(p, "telservicecategoodsId"))) g = x;
        if (g == null) throw fail("充值商品不存在");
        if (!str(p, "telservicetelnumber").matches("1\\d{10}")) throw fail("手机号格式不正确");
        int id = ++seq;
        telOrders.add(0, new JSONObject().put("_uId", u.getInt("uId")).put("_pre", pre).put(pre + "Id", "" + id)
                .put(pre + "Sn", "CZ" + now() + id).put(pre + "telnumber", str(p, "telservicetelnumber"))
                .put("goodsname", g.getString("telservicecategoodsName")).put(pre + "IsPay", "0").put(pre + "AddTime", "" + now())
                .put("wtelservicecategoodsId", g.getString("telservicecategoodsId")).put("telservicecategoodsPrice", g.getString("telservicecategoodsPrice"))
                .put("telservicecategoodsNorms", g.getString("telservicecategoodsNorms")).put("_schoolId", str(p, "schoolId")));
        return new JSONObject().put("orderid", "" + id);
    }

    Object ordertest_addtelorder(JSONObject u, Map<String, String> p) throws Exception {
        return addTelOrder(u, p, "4", "telfareo");
    }

    Object ordertest_addfloworder(JSONObject u, Map<String, String> p) throws Exception {
        return addTelOrder(u, p, "5", "teltraffico");
    }

    private JSONObject telOrder(JSONObject u, String pre, String id) throws Exception {
        for (JSONObject o : telOrders)
            if (mine(o, u) && o.getString("_pre").equals(pre) && o.getString(pre + "Id").equals(id) && !o.optBoolean("_deleted")) return o;
        throw fail("订单不存在");
    }

    private Object findTel(JSONObject u, Map<String, String> p, String pre) throws Exception {
        String type = str(p, "type").equals("2") ? "3" : str(p, "type");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject o : telOrders)
            if (mine(o, u) && o.getString("_pre").equals(pre) && !o.optBoolean("_deleted") && (type.isEmpty() || o.getString(pre + "IsPay").equals(type)))
                rows.add(o);
        return page(rows, p);
    }

    Object ordertest_findhuafei(JSONObject u, Map<String, String> p) throws Exception {
        return findTel(u, p, "telfareo");
    }

    Object ordertest_findflow(JSONObject u, Map<String, String> p) throws Exception {
        return findTel(u, p, "teltraffico");
    }

    private Object endTel(JSONObject u, Map<String, String> p, String pre, boolean cancel) throws Exception {
        JSONObject o = telOrder(u, pre, str(p, "telfareoId"));
        String pay = o.getString(pre + "IsPay");
        if (cancel != (pay.equals("0") || pay.equals("2"))) throw fail(cancel ? "订单已支付，无法取消" : "未支付订单请先取消");
        o.put("_deleted", true);
        return "操作成功";
    }

    Object ordertest_cancelhuafei(JSONObject u, Map<String, String> p) throws Exception {
        return endTel(u, p, "telfareo", true);
    }

    Object ordertest_cancelflow(JSONObject u, Map<String, String> p) throws Exception {
        return endTel(u, p, "teltraffico", true);
    }

    Object ordertest_delhuafei(JSONObject u, Map<String, String> p) throws Exception {
        return endTel(u, p, "telfareo", false);
    }

    Object ordertest_delflow(JSONObject u, Map<String, String> p) throws Exception {
        return endTel(u, p, "teltraffico", false);
    }

    private Object appPay(JSONObject u, Map<String, String> p, boolean ali) throws Exception {
        String pre = str(p, "chargetype").equals("2") ? "teltraffico" : "telfareo";
        JSONObject o = telOrder(u, pre, str(p, "orderId"));
        if (!o.getString(pre + "IsPay").equals("0")) throw fail("订单已支付或已失效");
        double m = Double.parseDouble(o.getString("telservicecategoodsPrice"));
        return ali ? alipay(o.getString(pre + "Sn"), m, o.getString("goodsname")) : wxpay(o.getString(pre + "Sn"), m);
    }

    Object apppay_alipay(JSONObject u, Map<String, String> p) throws Exception {
        return appPay(u, p, true);
    }

    Object apppay_appwxpay(JSONObject u, Map<String, String> p) throws Exception {
        return appPay(u, p, false);
    }

    // ---------- routing ----------

    /** Answers one call of /index.php/Api/<controller>/<action>: a String is a message, anything else is data. */
    synchronized Object call(String route, Map<String, String> p, byte[] file) throws Exception {
        tick();
        switch (route) {
            case "login/getcode": return login_getcode(p);
            case "login/register": return login_register(p);
            case "login/forget": return login_forget(p);
            case "login/login": return login_login(p);
            case "login/isthirdlogin": return login_isthirdlogin(p);
            case "login/thirdlogin": return login_thirdlogin(p);
            case "login/bindphone": return login_bindphone(p);
        }
        JSONObject u = tokens.get(str(p, "userAccessToken"));
        if (u == null) throw new Fail(101, "请先登录");
        switch (route) {
            case "user/getuserinfo": return user_getuserinfo(u, p);
            case "user/selectschool": return user_selectschool(u, p);
            case "user/edituserinfo": return user_edituserinfo(u, p);
            case "user/editnic": return user_editnic(u, p);
            case "user/editpwd": return user_editpwd(u, p);
            case "user/message": return user_message(u, p);
            case "user/notice": return user_notice(u, p);
            case "user/sysread": return user_sysread(u, p);
            case "user/getcoupon": return user_getcoupon(u, p);
            case "user/usefarecoupon": return user_usefarecoupon(u, p);
            case "user/usetrafficcoupon": return user_usetrafficcoupon(u, p);
            case "uploadfile/editpic": return uploadfile_editpic(u, p, file);
            case "sys/province": return sys_province(u, p);
            case "sys/getban": return sys_getban(u, p);
            case "sys/sysarticle": return sys_sysarticle(u, p);
            case "sys/article": return sys_article(u, p);
            case "sys/getbanner": return sys_getbanner(u, p);
            case "device/getdevicecate": return device_getdevicecate(u, p);
            case "device/getcatealldevice": return device_getcatealldevice(u, p);
            case "device/getgoodslist": return device_getgoodslist(u, p);
            case "device/searchdevice": return device_searchdevice(u, p);
            case "device/usedevicerecord": return device_usedevicerecord(u, p);
            case "device/gettelservicecatelist": return device_gettelservicecatelist(u, p);
            case "order/addorder": return order_addorder(u, p);
            case "order/getorderlist": return order_getorderlist(u, p);
            case "order/getorderdetail": return order_getorderdetail(u, p);
            case "order/cancelorder": return order_cancelorder(u, p);
            case "order/delorder": return order_delorder(u, p);
            case "order/rundevice": return order_rundevice(u, p);
            case "order/devicestate": return order_devicestate(u, p);
            case "order/nouserreadtotal": return order_nouserreadtotal(u, p);
            case "order/noticeuserlist": return order_noticeuserlist(u, p);
            case "order/noticeuserread": return order_noticeuserread(u, p);
            case "pay/payorder": return pay_payorder(u, p);
            case "pay/ralipaypay": return pay_ralipaypay(u, p);
            case "pay/rweixinpay": return pay_rweixinpay(u, p);
            case "account/getpayaccount": return account_getpayaccount(u, p);
            case "account/getaccountinfo": return account_getaccountinfo(u, p);
            case "account/getserveraccountlist": return account_getserveraccountlist(u, p);
            case "account/getaccountrecord": return account_getaccountrecord(u, p);
            case "account/getmoneylist": return account_getmoneylist(u, p);
            case "account/getservermoneylist": return account_getservermoneylist(u, p);
            case "account/getserverlist": return account_getserverlist(u, p);
            case "account/getrefundserverlist": return account_getrefundserverlist(u, p);
            case "account/refund": return account_refund(u, p);
            case "ordertest/goodslist": return ordertest_goodslist(u, p);
            case "ordertest/addtelorder": return ordertest_addtelorder(u, p);
            case "ordertest/addfloworder": return ordertest_addfloworder(u, p);
            case "ordertest/findhuafei": return ordertest_findhuafei(u, p);
            case "ordertest/findflow": return ordertest_findflow(u, p);
            case "ordertest/cancelhuafei": return ordertest_cancelhuafei(u, p);
            case "ordertest/cancelflow": return ordertest_cancelflow(u, p);
            case "ordertest/delhuafei": return ordertest_delhuafei(u, p);
            case "ordertest/delflow": return ordertest_delflow(u, p);
            case "apppay/alipay": return apppay_alipay(u, p);
            case "apppay/appwxpay": return apppay_appwxpay(u, p);
        }
        throw new Fail(404, "接口不存在");
    }
}
