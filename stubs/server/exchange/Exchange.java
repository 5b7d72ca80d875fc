// Stand-in for the app's exchange server (the real one can't be had): its state and its rules.
package exchange;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The exchange kept in memory: users, balances, orders, transactions, OXY accounts and uploaded
 * files. Every reply is computed from this state and the request. All state access is synchronized
 * on this object.
 */
class Exchange {

    /** A refused request; it becomes {status:"false", msg, message}. */
    static class Refused extends RuntimeException {
        Refused(String message) {
            super(message);
        }
    }

    /** The keys of the user object, in the order the app's SERVER.md lists them, and the bank form's branch. */
    static final String[] USER_KEYS = {"user_id", "username", "name", "lname", "mobile", "gender",
            "father_name", "nationalty", "maritial_status", "kycstatus", "profile_image", "pancard",
            "passport_photo", "resident_address", "city", "state", "postal_code", "address_proof_front",
            "address_proof_back", "account_holder_name", "bank_name", "account_number", "ifsc_code",
            "bank_address", "iban", "branch"};
    /** update_kyc's request keys and the user keys they fill. */
    static final String[][] KYC_FIELDS = {{"fname", "name"}, {"lname", "lname"}, {"father_name", "father_name"},
            {"gender", "gender"}, {"maritial_status", "maritial_status"}, {"nationality", "nationalty"},
            {"resident_address", "resident_address"}, {"city", "city"}, {"state", "state"},
            {"postal_code", "postal_code"}, {"profil_pic", "profile_image"}, {"pan_card", "pancard"},
            {"passport_photo", "passport_photo"}, {"address_proof_front", "address_proof_front"},
            {"address_proof_back", "address_proof_back"}};
    static final String[] BANK_FIELDS = {"account_holder_name", "bank_name", "account_number", "ifsc_code",
            "bank_address", "iban", "branch"};
    static final String[] CURRENCIES = {"BTC", "INR", "USD", "OXY"};
    static final String BASE58 = "123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz";
    static final long DAY = 24L * 3600 * 1000;

    static class User {
        final Map<String, String> f = new LinkedHashMap<String, String>();
        final Map<String, BigDecimal> bal = new HashMap<String, BigDecimal>();
        final List<Row> rows = new ArrayList<Row>();
        String email, password, sponsor, address;
    }

    /** A transaction row of one currency; BTC rows get their confirmations when read. */
    static class Row {
        final String cur;
        final long time;
        final Map<String, Object> o;

        Row(String cur, long time, Map<String, Object> o) {
            this.cur = cur;
            this.time = time;
            this.o = o;
        }
    }

    static class Order {
        String userId, side;
        long time;
        BigDecimal price, volume;
        Map<String, Object> o;
    }

    final BigDecimal btcBuy = setting("exchange.btc.buy", "2000000"), btcSell = setting("exchange.btc.sell", "1950000");
    final BigDecimal oxyBuy = setting("exchange.oxy.buy", "0.12"), oxySell = setting("exchange.oxy.sell", "0.11");
    final BigDecimal buyFee = setting("exchange.buy_fee", "1"), sendFee = setting("exchange.send_fee", "0.0005");
    final long blockMillis = setting("exchange.block.seconds", "60").longValue() * 1000;

    private final SecureRandom rnd = new SecureRandom();
    private final SimpleDateFormat dates = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final List<Order> orders = new ArrayList<Order>();
    private final Map<String, String[]> oxyAccounts = new LinkedHashMap<String, String[]>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private final Map<String, Map<String, Object>> txs = new HashMap<String, Map<String, Object>>();
    private final Set<String> depositIds = new HashSet<String>();
    /** The exchange's own wallet: the other side of every buy and sell. */
    final String exchangeAddress = newAddress();
    private int nextUser = 101, nextOrder = 1001, nextFile = 1;

    static BigDecimal setting(String key, String def) {
        String v = System.getProperty(key, def).trim();
        try {
            return new BigDecimal(v);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("setting " + key + " is not a number: " + v);
        }
    }

    /** Handles POST /exchange/v1/{endpoint}; baseUrl is this server's http://host:port. */
    synchronized Map<String, Object> call(String endpoint, Map<String, String> p, String baseUrl) {
        try {
            if ("login".equals(endpoint)) return login(p);
            if ("signup".equals(endpoint)) return signup(p);
            if ("oxy_signup".equals(endpoint)) return oxySignup(p);
            if ("forgot_password".equals(endpoint)) return forgotPassword(p);
            if ("change_password".equals(endpoint)) return changePassword(p);
            if ("get_userdata".equals(endpoint)) return withData(ok(null), user(p), "appversion", System.getProperty("exchange.appversion", "1").trim());
            if ("get_current_currency_rate".equals(endpoint)) return rates(user(p));
            if ("get_transactions".equals(endpoint)) return transactions(p, baseUrl);
            if ("upload_document".equals(endpoint)) return upload(p);
            if ("update_kyc".equals(endpoint)) return updateKyc(p);
            if ("update_bank_details".equals(endpoint)) return updateBank(p);
            if ("hit_order_btc".equals(endpoint)) return order(p);
            if ("send_btc".equals(endpoint)) return sendBtc(p);
            if ("deposit_request".equals(endpoint)) return deposit(p);
            if ("withdraw_request".equals(endpoint)) return withdraw(p);
            if ("get_orders".equals(endpoint)) return getOrders(p);
            throw new Refused("Unknown endpoint: " + endpoint);
        } catch (Refused e) {
            return reply("false", e.getMessage());
        } catch (RuntimeException e) {
            return reply("false", "The request could not be handled: " + e);
        }
    }

    // ---- replies and request fields

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    /** Both message keys, since the app's screens read one or the other. */
    static Map<String, Object> reply(String status, String message) {
        Map<String, Object> r = m("status", status);
        if (message != null) {
            r.put("msg", message);
            r.put("message", message);
        }
        return r;
    }

    static Map<String, Object> ok(String message) {
        return reply("true", message);
    }

    private Map<String, Object> withData(Map<String, Object> r, User u, Object... more) {
        r.put("data", new LinkedHashMap<String, Object>(u.f));
        r.putAll(m(more));
        return r;
    }

    static String req(Map<String, String> p, String key) {
        String v = p.get(key);
        if (v == null || v.trim().isEmpty()) throw new Refused("Missing field: " + key);
        return v.trim();
    }

    static String opt(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v.trim();
    }

    private User user(Map<String, String> p) {
        User u = users.get(req(p, "user_id"));
        if (u == null) throw new Refused("Unknown user_id: " + p.get("user_id"));
        return u;
    }

    /** A positive amount rounded down to scale decimals. */
    static BigDecimal amount(Map<String, String> p, String key, int scale) {
        BigDecimal a;
        try {
            a = new BigDecimal(req(p, key)).setScale(scale, RoundingMode.DOWN);
        } catch (NumberFormatException e) {
            throw new Refused(key + " must be a number");
        }
        if (a.signum() <= 0) throw new Refused(key + " must be more than zero");
        return a;
    }

    static boolean confirmed(Map<String, String> p) {
        String c = req(p, "is_confirmed");
        if (!c.equals("true") && !c.equals("false")) throw new Refused("is_confirmed must be true or false");
        return c.equals("true");
    }

    static String btc(BigDecimal v) {
        return v.setScale(8, RoundingMode.HALF_UP).toPlainString();
    }

    static String inr(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static String money(String cur, BigDecimal v) {
        return cur.equals("BTC") || cur.equals("OXY") ? btc(v) : inr(v);
    }

    private String now() {
        return dates.format(new Date());
    }

    private String random(String alphabet, int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(alphabet.charAt(rnd.nextInt(alphabet.length())));
        return b.toString();
    }

    private String newAddress() {
        String a;
        do a = "1" + random(BASE58, 33); while (owner(a) != null);
        return a;
    }

    private User owner(String address) {
        for (User u : users.values()) if (u.address.equals(address)) return u;
        return null;
    }

    private User byEmail(String email) {
        for (User u : users.values()) if (u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    private User byUsername(String name) {
        for (User u : users.values()) if (u.f.get("username").equalsIgnoreCase(name)) return u;
        return null;
    }

    private void move(User u, String cur, BigDecimal delta) {
        BigDecimal v = u.bal.get(cur).add(delta);
        if (v.signum() < 0) throw new Refused("Insufficient " + cur + " balance (available " + money(cur, u.bal.get(cur)) + ")");
        u.bal.put(cur, v);
    }

    private void record(User u, String cur, Map<String, Object> row) {
        u.rows.add(new Row(cur, System.currentTimeMillis(), row));
    }

    // ---- accounts

    private Map<String, Object> signup(Map<String, String> p) {
        String name = req(p, "name"), email = req(p, "email").toLowerCase(Locale.ROOT);
        String mobile = req(p, "mobile"), password = req(p, "password");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Refused("Please enter a valid e-mail address");
        if (!mobile.matches("\\+?[0-9 -]{6,20}")) throw new Refused("Please enter a valid mobile number");
        if (byEmail(email) != null) throw new Refused("An account with this e-mail already exists");
        String base = email.substring(0, email.indexOf('@')).replaceAll("[^a-z0-9._]", "");
        if (base.isEmpty()) base = "user";
        String username = base;
        for (int n = 2; byUsername(username) != null; n++) username = base + n;
        User u = new User();
        for (String k : USER_KEYS) u.f.put(k, "");
        String id = String.valueOf(nextUser++);
        u.f.put("user_id", id);
        u.f.put("username", username);
        u.f.put("name", name);
        u.f.put("mobile", mobile);
        u.f.put("kycstatus", "0");
        u.email = email;
        u.password = password;
        u.sponsor = opt(p, "sponser");
        u.address = newAddress();
        for (String c : CURRENCIES) u.bal.put(c, BigDecimal.ZERO);
        users.put(id, u);
        Map<String, Object> r = ok("Registration successful. Your username is " + username + "; log in with it and your password.");
        r.put("username", username);
        return r;
    }

    private Map<String, Object> login(Map<String, String> p) {
        String name = req(p, "username"), password = req(p, "password");
        User u = byUsername(name);
        if (u == null) u = byEmail(name);
        if (u == null || !u.password.equals(password)) throw new Refused("Invalid username or password");
        return withData(ok("Login successful"), u);
    }

    private Map<String, Object> oxySignup(Map<String, String> p) {
        String name = req(p, "username"), password = req(p, "password");
        String type = req(p, "type").toLowerCase(Locale.ROOT);
        if (!type.equals("standard") && !type.equals("premium")) throw new Refused("type must be standard or premium");
        for (String taken : oxyAccounts.keySet()) {
            if (taken.equalsIgnoreCase(name)) throw new Refused("This OXY username is already taken");
        }
        oxyAccounts.put(name, new String[] {password, type, now()});
        return ok("Your " + type + " OXY account " + name + " was created");
    }

    private Map<String, Object> forgotPassword(Map<String, String> p) {
        User u = byEmail(req(p, "email"));
        if (u == null) throw new Refused("No account with this e-mail");
        u.password = random("abcdefghijkmnpqrstuvwxyz23456789", 10);
        return ok("Your password was reset. Username: " + u.f.get("username") + ", new password: " + u.password);
    }

    private Map<String, Object> changePassword(Map<String, String> p) {
        User u = user(p);
        String old = req(p, "old_password"), fresh = req(p, "new_password");
        if (!u.password.equals(old)) throw new Refused("The old password is wrong");
        u.password = fresh;
        return ok("Your password was changed");
    }

    private Map<String, Object> updateKyc(Map<String, String> p) {
        User u = user(p);
        for (int i = 10; i < KYC_FIELDS.length; i++) { // the five documents: files this user uploaded
            String v = opt(p, KYC_FIELDS[i][0]);
            if (!v.isEmpty() && !(files.containsKey(v) && v.startsWith(u.f.get("user_id") + "_"))) {
                throw new Refused("No uploaded document named " + v);
            }
        }
        for (String[] k : KYC_FIELDS) if (p.containsKey(k[0])) u.f.put(k[1], opt(p, k[0]));
        boolean complete = true;
        for (String[] k : KYC_FIELDS) complete &= !u.f.get(k[1]).isEmpty();
        u.f.put("kycstatus", complete ? "2" : "1");
        return withData(ok(complete ? "Your KYC is approved"
                : "Your KYC details were saved; it stays pending until every field and all five documents are given"), u);
    }

    private Map<String, Object> updateBank(Map<String, String> p) {
        User u = user(p);
        for (int i = 0; i < BANK_FIELDS.length; i++) {
            u.f.put(BANK_FIELDS[i], i < 3 ? req(p, BANK_FIELDS[i]) : opt(p, BANK_FIELDS[i]));
        }
        return withData(ok("Your bank details were saved"), u);
    }

    private Map<String, Object> upload(Map<String, String> p) {
        User u = user(p);
        String type = req(p, "type"), ext = opt(p, "extension").toLowerCase(Locale.ROOT);
        if (!type.matches("[A-Za-z0-9_]{1,40}")) throw new Refused("type may only hold letters, digits and _");
        if (!ext.matches("[a-z0-9]{1,5}")) ext = "png";
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(req(p, "image"));
        } catch (IllegalArgumentException e) {
            throw new Refused("image is not Base64");
        }
        if (bytes.length == 0) throw new Refused("image is empty");
        String name = u.f.get("user_id") + "_" + type + "_" + (nextFile++) + "." + ext;
        files.put(name, bytes);
        Map<String, Object> r = ok("Document uploaded");
        r.put("name", name);
        return r;
    }

    synchronized byte[] file(String name) {
        return files.get(name);
    }

    // ---- rates and history

    private String earnText(User u) {
        int n = 0;
        for (User o : users.values()) if (o.sponsor.equalsIgnoreCase(u.f.get("username"))) n++;
        return "You have referred " + n + (n == 1 ? " user" : " users") + " so far. Share your referral code "
                + u.f.get("username") + " to invite more.";
    }

    private Map<String, Object> rates(User u) {
        Map<String, Object> bal = new LinkedHashMap<String, Object>();
        for (String c : CURRENCIES) bal.put(c, money(c, u.bal.get(c)));
        Map<String, Object> r = ok(null);
        r.putAll(m("buy_sell_rates", m("buy_btc_rate", inr(btcBuy), "sell_btc_rate", inr(btcSell)),
                "address", m("address", u.address, "balance", btc(u.bal.get("BTC"))), "balances", bal,
                "send_fee", sendFee.stripTrailingZeros().toPlainString(),
                "buy_fee", buyFee.stripTrailingZeros().toPlainString(), "earn_text", earnText(u)));
        return r;
    }

    private Map<String, Object> transactions(Map<String, String> p, String baseUrl) {
        User u = user(p);
        String type = req(p, "type").toUpperCase(Locale.ROOT);
        if (!java.util.Arrays.asList(CURRENCIES).contains(type)) throw new Refused("type must be BTC, INR, USD or OXY");
        List<Object> list = new ArrayList<Object>();
        for (Row row : u.rows) {
            if (!row.cur.equals(type)) continue;
            Map<String, Object> o = new LinkedHashMap<String, Object>(row.o);
            if (type.equals("BTC")) o.put("confirmations", String.valueOf(confirmations(row.time)));
            list.add(o);
        }
        Collections.reverse(list);
        Map<String, Object> r = ok(null);
        r.put("transactions", list);
        if (type.equals("BTC")) r.put("viewurl", baseUrl + "/tx/");
        return r;
    }

    long confirmations(long time) {
        return blockMillis <= 0 ? 6 : (System.currentTimeMillis() - time) / blockMillis;
    }

    private Map<String, Object> getOrders(Map<String, String> p) {
        User u = user(p);
        List<Object> list = new ArrayList<Object>();
        for (Order o : orders) if (o.userId.equals(u.f.get("user_id"))) list.add(o.o);
        Collections.reverse(list);
        Map<String, Object> r = ok(null);
        r.put("orders", list);
        return r;
    }

    // ---- money

    private String btcRow(User u, String type, String address, BigDecimal amount, String fees, String txid) {
        record(u, "BTC", m("type", type, "address", address, "amount", btc(amount), "txid", txid,
                "fees", fees, "timereceived", now()));
        return txid;
    }

    private void inrRow(User u, BigDecimal amount, BigDecimal fee, String type, String naration) {
        record(u, "INR", m("amount", inr(amount), "fee", inr(fee), "date", now(), "type", type, "naration", naration));
    }

    private String newTx(String from, String to, BigDecimal amount, BigDecimal fee) {
        String txid = random("0123456789abcdef", 64);
        txs.put(txid, m("from", from, "to", to, "amount", btc(amount), "fee", btc(fee), "time", System.currentTimeMillis()));
        return txid;
    }

    private Map<String, Object> order(Map<String, String> p) {
        User u = user(p);
        String side = req(p, "side").toLowerCase(Locale.ROOT);
        if (!side.equals("buy") && !side.equals("sell")) throw new Refused("side must be buy or sell");
        BigDecimal volume = amount(p, "amount", 8);
        boolean buy = side.equals("buy"), confirmed = confirmed(p);
        BigDecimal price = buy ? btcBuy : btcSell;
        BigDecimal gross = volume.multiply(price).setScale(2, RoundingMode.HALF_UP);
        BigDecimal fee = gross.multiply(buyFee).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
        BigDecimal total = buy ? gross.add(fee) : gross.subtract(fee);
        if (total.signum() <= 0) throw new Refused("The amount is too small");
        if (buy && u.bal.get("INR").compareTo(total) < 0) throw new Refused("Insufficient INR balance (available " + inr(u.bal.get("INR")) + ")");
        if (!buy && u.bal.get("BTC").compareTo(volume) < 0) throw new Refused("Insufficient BTC balance (available " + btc(u.bal.get("BTC")) + ")");
        if (!confirmed) {
            Map<String, Object> r = ok(null);
            r.putAll(m("volume", btc(volume), "price", inr(price), "fee", inr(fee), "price_total", inr(total)));
            return r;
        }
        move(u, "INR", buy ? total.negate() : total);
        move(u, "BTC", buy ? volume : volume.negate());
        Order o = new Order();
        o.userId = u.f.get("user_id");
        o.side = side;
        o.time = System.currentTimeMillis();
        o.price = price;
        o.volume = volume;
        String id = String.valueOf(nextOrder++);
        o.o = m("order_id", id, "type", side, "date", now(), "volume", btc(volume), "price", inr(price),
                "fee", inr(fee), "total_amount", inr(total));
        orders.add(o);
        String what = (buy ? "Bought " : "Sold ") + btc(volume) + " BTC at " + inr(price) + " INR (order #" + id + ")";
        inrRow(u, total, fee, side, what);
        String txid = buy ? newTx(exchangeAddress, u.address, volume, BigDecimal.ZERO) : newTx(u.address, exchangeAddress, volume, BigDecimal.ZERO);
        btcRow(u, side, exchangeAddress, volume, "-", txid);
        return ok(what);
    }

    private Map<String, Object> sendBtc(Map<String, String> p) {
        User u = user(p);
        BigDecimal amount = amount(p, "amount", 8);
        String to = req(p, "btc_address");
        boolean confirmed = confirmed(p);
        if (!to.matches("[13][" + BASE58 + "]{25,34}|bc1[a-z0-9]{8,87}")) throw new Refused("This is not a valid BTC address");
        if (to.equals(u.address)) throw new Refused("You cannot send BTC to your own address");
        BigDecimal total = amount.add(sendFee);
        if (u.bal.get("BTC").compareTo(total) < 0) throw new Refused("Insufficient BTC balance (available " + btc(u.bal.get("BTC")) + ")");
        if (!confirmed) {
            Map<String, Object> r = ok(null);
            r.putAll(m("volume", btc(amount), "fee", btc(sendFee), "price_total", btc(total)));
            return r;
        }
        move(u, "BTC", total.negate());
        String txid = newTx(u.address, to, amount, sendFee);
        btcRow(u, "send", to, amount, btc(sendFee), txid);
        User receiver = owner(to);
        if (receiver != null) {
            move(receiver, "BTC", amount);
            btcRow(receiver, "receive", to, amount, "-", txid);
        }
        return ok("Sent " + btc(amount) + " BTC to " + to + " (fee " + btc(sendFee) + " BTC)");
    }

    private Map<String, Object> deposit(Map<String, String> p) {
        User u = user(p);
        BigDecimal amount = amount(p, "amount", 2);
        String txn = req(p, "transactionid"), remark = opt(p, "remark");
        if (!depositIds.add(u.f.get("user_id") + " " + txn)) throw new Refused("This transaction ID was already used for a deposit");
        move(u, "INR", amount);
        inrRow(u, amount, BigDecimal.ZERO, "deposit", "Deposit, transaction ID " + txn + ": " + remark
                + (opt(p, "receipt").isEmpty() ? "" : " (receipt " + opt(p, "receipt") + ")"));
        return ok("Deposit of Rs. " + inr(amount) + " credited; INR balance " + inr(u.bal.get("INR")));
    }

    private Map<String, Object> withdraw(Map<String, String> p) {
        User u = user(p);
        BigDecimal amount = amount(p, "amount", 2);
        move(u, "INR", amount.negate());
        inrRow(u, amount, BigDecimal.ZERO, "withdraw", "Withdrawal: " + opt(p, "remark"));
        return ok("Withdrawal of Rs. " + inr(amount) + " requested; INR balance " + inr(u.bal.get("INR")));
    }

    // ---- socket and pages

    /** The "response" object of the socket's get_dashboard_data. */
    synchronized Map<String, Object> dashboard(String userId) {
        BigDecimal high = null, low = null, volume = BigDecimal.ZERO;
        long since = System.currentTimeMillis() - DAY;
        for (Order o : orders) {
            if (o.time < since) continue;
            volume = volume.add(o.volume);
            if (!o.side.equals("buy")) continue;
            high = high == null || o.price.compareTo(high) > 0 ? o.price : high;
            low = low == null || o.price.compareTo(low) < 0 ? o.price : low;
        }
        User u = users.get(userId);
        return m("type", "get_dashboard_data",
                "btc_inr", m("buy_price", inr(btcBuy), "sell_price", inr(btcSell)),
                "lowhigh_btcinr", m("high_buy_price", inr(high == null ? btcBuy : high), "low_buy_price", inr(low == null ? btcBuy : low)),
                "lowhigh_oxyusd", m("buy", m("maxprice", btc(oxyBuy), "minprice", btc(oxyBuy))),
                "balances", m("BTC", btc(u == null ? BigDecimal.ZERO : u.bal.get("BTC")), "INR", inr(u == null ? BigDecimal.ZERO : u.bal.get("INR"))),
                "oxy_usd", m("buy_market", btc(oxyBuy), "sell_market", btc(oxySell)),
                "btc_inr_volume", m("volume", btc(volume)),
                "oxy_usd_volume", m("volume", btc(BigDecimal.ZERO)));
    }

    static String esc(Object s) {
        return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>";
    }

    synchronized String oxyPage(String userId) {
        User u = users.get(userId);
        if (u == null) return null;
        String[] acct = null;
        for (Map.Entry<String, String[]> e : oxyAccounts.entrySet()) {
            if (e.getKey().equalsIgnoreCase(u.f.get("username"))) acct = e.getValue();
        }
        return page("OXY account", "<table>"
                + "<tr><td>Username</td><td>" + esc(u.f.get("username")) + "</td></tr>"
                + "<tr><td>Name</td><td>" + esc((u.f.get("name") + " " + u.f.get("lname")).trim()) + "</td></tr>"
                + "<tr><td>OXY account</td><td>" + (acct == null ? "none yet" : esc(acct[1]) + ", since " + esc(acct[2])) + "</td></tr>"
                + "<tr><td>OXY balance</td><td>" + btc(u.bal.get("OXY")) + " OXY</td></tr>"
                + "<tr><td>USD balance</td><td>" + inr(u.bal.get("USD")) + " USD</td></tr>"
                + "<tr><td>OXY/USD buy</td><td>" + btc(oxyBuy) + "</td></tr>"
                + "<tr><td>OXY/USD sell</td><td>" + btc(oxySell) + "</td></tr></table>");
    }

    synchronized String txPage(String txid) {
        Map<String, Object> t = txs.get(txid);
        if (t == null) return null;
        return page("BTC transaction", "<p>" + esc(txid) + "</p><table>"
                + "<tr><td>From</td><td>" + esc(t.get("from")) + "</td></tr>"
                + "<tr><td>To</td><td>" + esc(t.get("to")) + "</td></tr>"
                + "<tr><td>Amount</td><td>" + esc(t.get("amount")) + " BTC</td></tr>"
                + "<tr><td>Fee</td><td>" + esc(t.get("fee")) + " BTC</td></tr>"
                + "<tr><td>Time</td><td>" + esc(dates.format(new Date((Long) t.get("time")))) + "</td></tr>"
                + "<tr><td>Confirmations</td><td>" + confirmations((Long) t.get("time")) + "</td></tr></table>");
    }
}
