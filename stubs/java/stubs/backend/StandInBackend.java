/*
 * Stand-in for the app's backend server (the REST API the client calls on its *.example hosts; only the path and
 * query matter here). It serves that API on 127.0.0.1 for tests and manual runs, keeping all state in memory per
 * instance; meals, recipes, ingredients, activities, scenarios and diets come from stubs/data/catalogue.json.
 *
 * Choices for what the client code does not show:
 * - Request keys of registration steps 1-4, e-mail registration and the user-settings variants (the client's
 *   builders in pl.fenrolix.net.requests send the same): step 1 {age, sex, units, height{cm|ft,in}, weight{kg|lbs}},
 *   step 2 {body_type, wrist_type, form_type}, step 3 {wake_up_time_monday, wake_up_time_saturday},
 *   step 4 {target_weight{kg|lbs}, special_diet}, POST /api/registration/5/email {name, email, password, device...}.
 *   WeightTarget is {min_weight, max_weight, entries[{weight, weeks}]}; account_type is email|facebook|google.
 * - Facebook and Google accounts are identified by the token the client sends (fb_token / google_id_token).
 *   Step 5 answers code 200 for an existing account and 201 for a new one; without a temporary token an
 *   unknown identity gets 401 {status_code 7}.
 * - Errors: wrong e-mail or password 401; unknown access token 401 {status_code 30}; X-Device-Datetime more than
 *   10 minutes from the server clock (in the user's time zone) 400 {status_code 25}; e-mail taken 400 {2};
 *   a sixth device on an account 400 {3}; changing a day's scenario after a meal was eaten 409 {12};
 *   today without a scenario, or no shopping list, 404.
 * - Forgot password is POST /api/user/forgot_password {email}. Likes are PUT /api/{ingredients|meals|crisis_meals|
 *   activities}/like {ingredient_id|meal_id|crisis_meal_id|activity_id, value}; value 1 (dislike) keeps a meal or
 *   an activity (or a meal holding a disliked ingredient) out of days not served yet, where others fit.
 * - Weights and lengths are kept in kg and cm, skin folds in mm (the client's "cm" number for a fold), and returned
 *   in the user's measurement_units.
 * - Payments: every account is free; receipts are refused (400). Only makePaid (a test's own call) makes it paid.
 */
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInBackend {

    private static final Gson GSON = new Gson();
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter HMS = DateTimeFormatter.ofPattern("HH:mm:ss");
    private static final double LB = 2.20462262;
    private static final int CLOCK_MINUTES = 10, DEVICE_LIMIT = 5;
    private static final List<String> TYPES = Arrays.asList("breakfast", "brunch", "appetizer", "lunch", "appetizer1",
            "afternoon_snack", "dinner", "crisis_meal", "workout");
    private static final List<String> MEASURES = Arrays.asList("arm", "fat_fold_arm_thorax", "fat_fold_loins",
            "fat_fold_thigh", "height", "loins", "thigh", "thorax", "waist", "weight");

    private static class Fail extends RuntimeException {
        final int http, code;

        Fail(int http, int code) {
            super(null, null, false, false);
            this.http = http;
            this.code = code;
        }
    }

    private static class Measure {
        int id;
        String time;
        double value;
    }

    private static class Day {
        Integer scenario;
        String wake, workout, updated;
        final Map<String, Integer> chosen = new HashMap<>();   // meal type (or "workout") -> catalogue id
        final Map<String, String[]> slots = new HashMap<>();   // meal label -> status, time, description
    }

    private static class Account {
        int id, age = 30, figure, diet = 1;
        boolean male;
        String type = "email", identity, email = "", password, name = "", registered, started, tz, since, pushKey;
        String units = "metric", measureUnits = "metric", lang = "en", wakeWeek = "07:00:00", wakeWeekend = "09:00:00";
        double targetKg, startKg;
        OffsetDateTime paidTo;
        JsonObject shopping;
        final Set<String> devices = new HashSet<>();
        final Map<String, List<Measure>> measures = new HashMap<>();
        final Map<String, Integer> likes = new HashMap<>();
        final TreeMap<LocalDate, Day> days = new TreeMap<>();
        final List<String> feedback = new ArrayList<>();
    }

    private final HttpServer server;
    private final JsonObject cat;
    private final Map<String, Account> pending = new HashMap<>(), tokens = new HashMap<>();
    private final List<Account> accounts = new ArrayList<>();
    private int nextId = 1;
    private Matcher mt;

    private StandInBackend(HttpServer server, JsonObject catalogue) {
        this.server = server;
        this.cat = catalogue;
    }

    public static StandInBackend start() {
        try {
            JsonObject cat = JsonParser.parseString(new String(Files.readAllBytes(
                    Paths.get("stubs/data/catalogue.json")), StandardCharsets.UTF_8)).getAsJsonObject();
            final StandInBackend b = new StandInBackend(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0), cat);
            b.server.createContext("/", ex -> b.exchange(ex));
            b.server.start();
            return b;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Test-only: the account holding this access token becomes premium for 30 days. */
    public synchronized void makePaid(String accessToken) {
        Account a = tokens.get(accessToken);
        if (a == null) {
            throw new IllegalArgumentException("unknown access token");
        }
        a.paidTo = OffsetDateTime.now(zone(a)).plusDays(30).truncatedTo(ChronoUnit.SECONDS);
    }

    /** Test-only: the push key (device_push_key) the account's latest log-in or registration sent; null when none did. */
    public synchronized String pushKey(String email) {
        for (Account a : accounts) {
            if (a.email.equalsIgnoreCase(email)) {
                return a.pushKey;
            }
        }
        throw new IllegalArgumentException("unknown e-mail");
    }

    /** Test-only: the feedback texts the account holding this access token has sent. */
    public synchronized List<String> feedback(String accessToken) {
        if (!tokens.containsKey(accessToken)) {
            throw new IllegalArgumentException("unknown access token");
        }
        return new ArrayList<>(tokens.get(accessToken).feedback);
    }

    public static void main(String[] args) {
        System.out.println(start().url());
    }

    private void exchange(HttpExchange ex) throws IOException {
        int http = 200;
        JsonElement out;
        try {
            Map<String, String> q = new HashMap<>();
            String query = ex.getRequestURI().getRawQuery();
            for (String kv : query == null ? new String[0] : query.split("&")) {
                int i = kv.indexOf('=');
                q.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            for (int n; (n = in.read(chunk)) > 0; ) {
                buf.write(chunk, 0, n);
            }
            String text = buf.toString("UTF-8").trim();
            JsonObject body;
            try {
                body = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new Fail(400, 400);
            }
            out = handle(ex.getRequestMethod(), ex.getRequestURI().getPath(), q, ex.getRequestHeaders(), body);
        } catch (Fail f) {
            http = f.http;
            out = obj("status_code", f.code);
        } catch (RuntimeException e) {
            http = 500;
            out = obj("status_code", 500, "message", String.valueOf(e));
        }
        byte[] bytes = GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(http, bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(bytes);
        os.close();
    }

    private boolean is(String method, String path, String wantMethod, String regex) {
        mt = Pattern.compile(regex).matcher(path);
        return method.equals(wantMethod) && mt.matches();
    }

    private synchronized JsonObject handle(String m, String p, Map<String, String> q, Headers h, JsonObject b) {
        Account a = tokens.get(h.getFirst("X-Access-Token"));
        String clock = h.getFirst("X-Device-Datetime");
        if (clock != null) {
            LocalDateTime device;
            try {
                device = LocalDateTime.parse(clock, STAMP);
            } catch (RuntimeException e) {
                throw new Fail(400, 25);
            }
            ZoneId z = a != null && !b.has("user_timezone") ? zone(a) : zone(str(b, "user_timezone"));
            if (Math.abs(Duration.between(device, LocalDateTime.now(z)).toMinutes()) > CLOCK_MINUTES) {
                throw new Fail(400, 25);
            }
        }

        // Registration, login and the open endpoints
        if (is(m, p, "PUT", "/api/registration/1")) {
            Account r = new Account();
            r.age = num(b, "age");
            r.male = b.has("sex") && b.get("sex").getAsBoolean();
            r.units = r.measureUnits = b.has("units") ? str(b, "units") : "metric";
            addMeasure(r, "height", cm(b.getAsJsonObject("height"), 2.54));
            r.targetKg = r.startKg = kg(b.getAsJsonObject("weight"));
            addMeasure(r, "weight", r.targetKg);
            String t = "tmp-" + UUID.randomUUID();
            pending.put(t, r);
            return data(obj("X-Temporary-Token", t));
        }
        if (is(m, p, "PUT", "/api/registration/([234])")) {
            Account r = pending.get(h.getFirst("X-Temporary-Token"));
            if (r == null) {
                throw new Fail(401, 30);
            }
            if (mt.group(1).equals("2")) {
                r.figure = num(b, "form_type");
            } else if (mt.group(1).equals("3")) {
                r.wakeWeek = hms(str(b, "wake_up_time_monday"), r.wakeWeek);
                r.wakeWeekend = hms(str(b, "wake_up_time_saturday"), r.wakeWeekend);
                return data(weightTarget(r));
            } else {
                setTarget(r, kg(b.getAsJsonObject("target_weight")));
                r.diet = b.has("special_diet") ? num(b, "special_diet") : r.diet;
            }
            return new JsonObject();
        }
        if (is(m, p, "POST", "/api/registration/5/(email|facebook|google)")) {
            String kind = mt.group(1);
            String id = str(b, kind.equals("email") ? "email" : kind.equals("facebook") ? "fb_token" : "google_id_token");
            if (id == null || id.isEmpty()) {
                throw new Fail(400, 400);
            }
            Account known = null;
            for (Account x : accounts) {
                if (kind.equals("email") ? id.equalsIgnoreCase(x.email) : kind.equals(x.type) && id.equals(x.identity)) {
                    known = x;
                }
            }
            Account r = pending.get(h.getFirst("X-Temporary-Token"));
            if (kind.equals("email") && known != null) {
                throw new Fail(400, 2);
            }
            if (known == null && r == null) {
                throw new Fail(401, kind.equals("email") ? 30 : 7);
            }
            Account acc = known != null ? known : r;
            addDevice(acc, b);
            if (known == null) {
                pending.remove(h.getFirst("X-Temporary-Token"));
                r.id = nextId++;
                r.type = kind;
                r.identity = id;
                if (kind.equals("email")) {
                    r.email = id;
                    r.name = str(b, "name") != null ? str(b, "name") : "";
                    r.password = str(b, "password");
                } else {
                    r.name = kind.equals("facebook") ? "Facebook user" : "Google user";
                }
                r.lang = str(b, "device_language") != null ? str(b, "device_language") : "en";
                r.registered = LocalDateTime.now(zone(r)).format(STAMP);
                r.started = today(r).format(DAY);
                accounts.add(r);
            }
            return obj("code", known != null ? 200 : 201, "data", obj("X-Access-Token", token(acc)));
        }
        if (is(m, p, "POST", "/api/login/password")) {
            for (Account x : accounts) {
                if ("email".equals(x.type) && x.email.equalsIgnoreCase(str(b, "email")) && x.password != null
                        && x.password.equals(str(b, "password"))) {
                    addDevice(x, b);
                    return data(obj("X-Access-Token", token(x)));
                }
            }
            throw new Fail(401, 7);
        }
        if (is(m, p, "GET", "/api/(\\w+)/weeks/currently_supported_diets")) {
            JsonArray list = new JsonArray();
            for (JsonElement e : cat.getAsJsonArray("diets")) {
                JsonObject d = e.getAsJsonObject();
                String t = str(d, mt.group(1)) != null ? str(d, mt.group(1)) : str(d, "en");
                list.add(obj("translation", t, "diet_code", num(d, "diet_code")));
            }
            return data(list);
        }
        if (is(m, p, "POST", "/api/user/forgot_password")) {
            for (Account x : accounts) {
                if ("email".equals(x.type) && x.email.equalsIgnoreCase(str(b, "email"))) {
                    return new JsonObject();
                }
            }
            throw new Fail(404, 404);
        }

        if (a == null) {
            throw new Fail(401, 30);
        }
        LocalDate today = today(a);

        // User
        if (is(m, p, "GET", "/api/user/settings")) {
            return data(obj("wake_up_time_monday", a.wakeWeek, "wake_up_time_saturday", a.wakeWeekend, "units", a.units,
                    "measurement_units", a.measureUnits, "device_lang", a.lang, "special_diet", a.diet));
        }
        if (is(m, p, "PUT", "/api/user/settings")) {
            a.wakeWeek = hms(str(b, "wake_up_time_monday"), a.wakeWeek);
            a.wakeWeekend = hms(str(b, "wake_up_time_saturday"), a.wakeWeekend);
            a.units = b.has("units") ? str(b, "units") : a.units;
            a.measureUnits = b.has("measurement_units") ? str(b, "measurement_units") : a.measureUnits;
            a.lang = b.has("device_lang") ? str(b, "device_lang") : a.lang;
            a.diet = b.has("special_diet") ? num(b, "special_diet") : a.diet;
            a.tz = b.has("user_timezone") ? str(b, "user_timezone") : a.tz;
            return new JsonObject();
        }
        if (is(m, p, "GET", "/api/user/profile")) {
            return data(obj("user", user(a)));
        }
        if (is(m, p, "PUT", "/api/user/password")) {
            if (!(a.password == null ? "" : a.password).equals(str(b, "current_password")) || str(b, "new_password") == null) {
                throw new Fail(400, 7);
            }
            a.password = str(b, "new_password");
            return new JsonObject();
        }
        if (is(m, p, "POST", "/api/user/feedback")) {
            a.feedback.add(str(b, "text"));
            return new JsonObject();
        }
        if (is(m, p, "PUT", "/api/user/target_weight")) {
            setTarget(a, kg(b.getAsJsonObject("value")));
            return new JsonObject();
        }

        // Measurements
        if (is(m, p, "GET", "/api/measurements/(\\w+)") && MEASURES.contains(mt.group(1))) {
            String type = mt.group(1);
            List<Measure> list = measures(a, type);
            JsonArray out = new JsonArray();
            int limit = q.containsKey("limit") ? Integer.parseInt(q.get("limit")) : 20;
            for (int i = list.size() - 1; i >= 0 && out.size() < limit; i--) {
                Measure x = list.get(i);
                out.add(obj("id", x.id, "timestamp", x.time, "type", type,
                        "value", type.equals("weight") ? weight(a, x.value) : length(a, x.value, perInch(type))));
            }
            return data(out);
        }
        if (is(m, p, "POST", "/api/measurements/(length_like|weight_like)/(\\w+)") && MEASURES.contains(mt.group(2))
                && mt.group(1).equals("weight_like") == mt.group(2).equals("weight")) {
            JsonObject v = b.getAsJsonObject("value");
            addMeasure(a, mt.group(2), mt.group(1).equals("weight_like") ? kg(v) : cm(v, perInch(mt.group(2))));
            return new JsonObject();
        }

        // Scenarios and day plans
        if (is(m, p, "GET", "/api/scenarios")) {
            return data(cat.getAsJsonArray("scenarios"));
        }
        if (is(m, p, "GET", "/api/scenarios/current_day")) {
            return data(currentDay(a, assigned(a, today)));
        }
        if (is(m, p, "PUT", "/api/scenarios/current_day")) {
            setScenario(a, today, num(b, "scenario_id"), str(b, "wake_up_time"));
            return obj("status_code", 200, "data", currentDay(a, today));
        }
        if (is(m, p, "GET", "/api/scenarios/next_seven_days")) {
            JsonArray week = new JsonArray();
            for (int i = 0; i < 7; i++) {
                week.add(currentDay(a, i == 0 ? assigned(a, today) : today.plusDays(i)));
            }
            return data(week);
        }
        if (is(m, p, "PUT", "/api/scenarios/next_seven_days")) {
            for (JsonElement e : b.getAsJsonArray("days")) {
                JsonObject d = e.getAsJsonObject();
                setScenario(a, date(str(d, "for_day"), today), num(d, "scenario_id"), str(d, "wake_up_time"));
            }
            return obj("status_code", 200);
        }
        if (is(m, p, "POST", "/api/scenarios/(meals|crisis_meals|activities)/swap")) {
            String list = mt.group(1), type = list.equals("activities") ? "workout" : str(b, "meal_type");
            int id = num(b, list.equals("meals") ? "meal_id" : list.equals("crisis_meals") ? "crisis_meal_id" : "activity_id");
            LocalDate d = date(str(b, "for_day"), today);
            if (find(list, id) == null || !TYPES.contains(type)) {
                throw new Fail(400, 400);
            }
            if (d.equals(today)) {
                assigned(a, d);
            }
            day(a, d).chosen.put(type, id);
            return data(currentDay(a, d));
        }
        if (is(m, p, "GET", "/api/scenarios/(meals|crisis_meals|activities)/(\\d+)/swap")) {
            String list = mt.group(1);
            int current = Integer.parseInt(mt.group(2)), page = q.containsKey("page") ? Integer.parseInt(q.get("page")) : 0;
            LocalDate d = date(q.get("for_day"), today);
            String type = list.equals("activities") ? "workout" : list.equals("crisis_meals") ? "crisis_meal" : null;
            for (JsonElement e : scenario(a, d).getAsJsonArray("meals")) {
                String t = e.getAsJsonObject().get("meal_type").getAsString();
                type = type == null && chosen(a, d, t) == current ? t : type;
            }
            List<Integer> others = candidates(a, list, type, current);
            JsonArray out = new JsonArray();
            if (list.equals("activities")) {
                out.add(activity(a, others.isEmpty() ? current : others.get(page % others.size())));
            } else if (page < others.size()) {
                out.add(meal(a, list, others.get(page)));
            }
            return data(out);
        }
        if (is(m, p, "POST", "/api/scenarios/(meals|crisis_meals)/copy")) {
            String list = mt.group(1);
            int id = num(b, list.equals("meals") ? "meal_id" : "crisis_meal_id");
            if (find(list, id) == null || !TYPES.contains(str(b, "meal_type"))) {
                throw new Fail(400, 400);
            }
            for (JsonElement e : b.getAsJsonArray("for_days")) {
                day(a, date(e.getAsString(), today)).chosen.put(str(b, "meal_type"), id);
            }
            return new JsonObject();
        }
        if (is(m, p, "PUT", "/api/meals/current_day/meal_status")) {
            LocalDate d = date(str(b, "date"), today);
            Day day = a.days.get(assigned(a, d));
            String label = str(b, "meal_label"), status = str(b, "meal_status");
            boolean found = false;
            for (JsonElement e : scenario(a, d).getAsJsonArray("meals")) {
                found |= e.getAsJsonObject().get("meal_label").getAsString().equals(label);
            }
            if (!found || status == null) {
                throw new Fail(400, 400);
            }
            if (status.startsWith("eaten")) {
                day.slots.put(label, new String[]{status, hms(str(b, "time"), LocalTime.now(zone(a)).format(HMS)), str(b, "meal_description")});
            } else {
                day.slots.remove(label);
            }
            day.updated = LocalDateTime.now(zone(a)).format(STAMP);
            return data(currentDay(a, d));
        }
        if (is(m, p, "PUT", "/api/workouts/current_day/workout_status")) {
            LocalDate d = date(str(b, "date"), today);
            Day day = a.days.get(assigned(a, d));
            day.workout = str(b, "workout_status");
            day.updated = LocalDateTime.now(zone(a)).format(STAMP);
            return data(currentDay(a, d));
        }
        if (is(m, p, "PUT", "/api/(ingredients|meals|crisis_meals|activities)/like")) {
            String list = mt.group(1);
            int id = num(b, list.equals("ingredients") ? "ingredient_id" : list.equals("meals") ? "meal_id"
                    : list.equals("crisis_meals") ? "crisis_meal_id" : "activity_id");
            if (find(list, id) == null) {
                throw new Fail(404, 404);
            }
            a.likes.put(list + ":" + id, num(b, "value"));
            return new JsonObject();
        }

        // Archive of recorded days (days up to today that had a scenario)
        if (is(m, p, "GET", "/api/archives/summary")) {
            JsonObject years = new JsonObject();
            for (Map.Entry<LocalDate, Day> e : a.days.headMap(today, true).entrySet()) {
                if (e.getValue().scenario == null) {
                    continue;
                }
                LocalDate d = e.getKey();
                String y = String.valueOf(d.getYear()), mo = String.valueOf(d.getMonthValue());
                if (!years.has(y)) {
                    years.add(y, new JsonObject());
                }
                if (!years.getAsJsonObject(y).has(mo)) {
                    years.getAsJsonObject(y).add(mo, obj("days", new JsonArray()));
                }
                JsonObject n = dayNote(a, d);
                n.addProperty("for_day", d.format(DAY));
                years.getAsJsonObject(y).getAsJsonObject(mo).getAsJsonArray("days").add(n);
            }
            for (Map.Entry<String, JsonElement> y : years.entrySet()) {
                for (Map.Entry<String, JsonElement> mo : y.getValue().getAsJsonObject().entrySet()) {
                    JsonObject month = mo.getValue().getAsJsonObject();
                    double[] sum = new double[3];
                    JsonArray days = month.getAsJsonArray("days");
                    for (JsonElement e : days) {
                        sum[0] += e.getAsJsonObject().get("regularity_index_percent").getAsDouble() / days.size();
                        sum[1] += e.getAsJsonObject().get("activity_index_percent").getAsDouble() / days.size();
                        sum[2] += e.getAsJsonObject().get("recommented_meals_index_percent").getAsDouble() / days.size();
                    }
                    month.addProperty("month_note", note((sum[0] + sum[1] + sum[2]) / 3, true));
                    month.addProperty("avg_regularity_index_percent", r2(sum[0]));
                    month.addProperty("avg_activity_index_percent", r2(sum[1]));
                    month.addProperty("avg_recommended_meals_index_percent", r2(sum[2]));
                }
            }
            return data(years);
        }
        if (is(m, p, "GET", "/api/archives/details/([\\d-]+)")) {
            LocalDate d = date(mt.group(1), today);
            if (d.isAfter(today) || !a.days.containsKey(d) || a.days.get(d).scenario == null) {
                throw new Fail(404, 404);
            }
            return data(currentDay(a, d));
        }

        // Shopping list
        if (is(m, p, "GET", "/api/shopping_list")) {
            if (a.shopping == null) {
                throw new Fail(404, 404);
            }
            return data(a.shopping);
        }
        if (is(m, p, "POST", "/api/shopping_list")) {
            Map<Integer, Double> sums = new LinkedHashMap<>();
            for (JsonElement e : b.has("recipes") ? b.getAsJsonArray("recipes") : new JsonArray()) {
                JsonObject r = null;
                for (JsonElement x : cat.getAsJsonArray("recipes")) {
                    r = num(x.getAsJsonObject(), "cooklet_id") == num(e.getAsJsonObject(), "recipe_id") ? x.getAsJsonObject() : r;
                }
                if (r == null) {
                    throw new Fail(400, 400);
                }
                for (JsonElement row : r.getAsJsonArray("ingredients")) {
                    int ing = row.getAsJsonArray().get(0).getAsInt();
                    double v = row.getAsJsonArray().get(1).getAsDouble() * num(e.getAsJsonObject(), "portions") / num(r, "recipe_portions");
                    sums.put(ing, v + (sums.containsKey(ing) ? sums.get(ing) : 0));
                }
            }
            for (JsonElement e : b.has("snacks") ? b.getAsJsonArray("snacks") : new JsonArray()) {
                int id = num(e.getAsJsonObject(), "snack_id");
                JsonObject s = find("snacks", id);
                if (s == null) {
                    throw new Fail(400, 400);
                }
                double v = s.get("amount").getAsDouble() * num(e.getAsJsonObject(), "portions");
                sums.put(id, v + (sums.containsKey(id) ? sums.get(id) : 0));
            }
            JsonArray categories = new JsonArray();
            for (int c = 1; c <= 7; c++) {
                JsonArray items = new JsonArray();
                for (Map.Entry<Integer, Double> e : sums.entrySet()) {
                    JsonObject ing = find("ingredients", e.getKey());
                    if (num(ing, "category") == c) {
                        items.add(obj("ingredient_cooklet_id", num(ing, "cooklet_id"), "shopping_list_item_id", nextId++,
                                "ingredient_name", str(ing, "name"), "unit_name", unit(ing).get("name").getAsString(),
                                "purchased", false, "value", r2(e.getValue())));
                    }
                }
                if (items.size() > 0) {
                    categories.add(obj("category_id", c, "ingredients", items));
                }
            }
            a.shopping = obj("shopping_list_id", nextId++, "shopping_list_timestamp", LocalDateTime.now(zone(a)).format(STAMP),
                    "categories", categories);
            return data(a.shopping);
        }
        if (is(m, p, "POST", "/api/shopping_list/(\\d+)/shopping_list_item/(\\d+)")) {
            if (a.shopping != null && num(a.shopping, "shopping_list_id") == Integer.parseInt(mt.group(1))) {
                for (JsonElement c : a.shopping.getAsJsonArray("categories")) {
                    for (JsonElement e : c.getAsJsonObject().getAsJsonArray("ingredients")) {
                        JsonObject item = e.getAsJsonObject();
                        if (num(item, "shopping_list_item_id") == Integer.parseInt(mt.group(2))) {
                            boolean bought = "PURCHASED".equals(str(b, "status"));
                            item.addProperty("purchased", bought);
                            item.add("purchased_timestamp", bought ? GSON.toJsonTree(str(b, "timestamp")) : null);
                            return new JsonObject();
                        }
                    }
                }
            }
            throw new Fail(404, 404);
        }

        // Payments
        if (is(m, p, "POST", "/api/payments/android")) {
            throw new Fail(400, 400);
        }
        if (is(m, p, "GET", "/api/payments/subscription_info")) {
            JsonObject info = obj("subscription_status", status(a), "trial_days_left", 0);
            if (a.paidTo != null) {
                info.add("payment", obj("paid_to", a.paidTo.format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx")),
                        "payment_source", "google_play_renewable"));
            }
            return data(info);
        }
        throw new Fail(404, 404);
    }

    // ---- accounts, units, measurements

    private ZoneId zone(Account a) {
        return zone(a.tz);
    }

    private static ZoneId zone(String tz) {
        try {
            return tz == null ? ZoneId.systemDefault() : ZoneId.of(tz);
        } catch (RuntimeException e) {
            return ZoneId.systemDefault();
        }
    }

    private LocalDate today(Account a) {
        return LocalDate.now(zone(a));
    }

    private void addDevice(Account a, JsonObject b) {
        String device = str(b, "device_identity_hash");
        if (device != null && !a.devices.contains(device) && a.devices.size() >= DEVICE_LIMIT) {
            throw new Fail(400, 3);
        }
        if (device != null) {
            a.devices.add(device);
        }
        a.tz = str(b, "user_timezone") != null ? str(b, "user_timezone") : a.tz;
        a.pushKey = str(b, "device_push_key") != null ? str(b, "device_push_key") : a.pushKey;
    }

    private String token(Account a) {
        String t = "acc-" + UUID.randomUUID();
        tokens.put(t, a);
        return t;
    }

    private String status(Account a) {
        return a.paidTo != null && OffsetDateTime.now().isBefore(a.paidTo) ? "premium" : "free";
    }

    private static double kg(JsonObject v) {
        if (v == null) {
            throw new Fail(400, 400);
        }
        return v.has("lbs") && v.get("lbs").getAsDouble() != 0 ? v.get("lbs").getAsDouble() / LB : v.get("kg").getAsDouble();
    }

    /** The app's unit under "cm" per inch: a skin fold's "cm" number is in millimetres, other lengths in cm. */
    private static double perInch(String type) {
        return type.startsWith("fat_fold") ? 25.4 : 2.54;
    }

    private static double cm(JsonObject v, double perInch) {
        if (v == null) {
            throw new Fail(400, 400);
        }
        if (v.has("cm") && v.get("cm").getAsDouble() != 0) {
            return v.get("cm").getAsDouble();
        }
        return ((v.has("ft") ? v.get("ft").getAsDouble() * 12 : 0) + (v.has("in") ? v.get("in").getAsDouble() : 0)) * perInch;
    }

    private boolean imperial(Account a) {
        return "imperial".equals(a.measureUnits);
    }

    private JsonObject weight(Account a, double kg) {
        return imperial(a) ? obj("lbs", r1(kg * LB)) : obj("kg", r1(kg));
    }

    private JsonObject length(Account a, double value, double perInch) {
        return imperial(a) ? obj("ft", 0, "in", r1(value / perInch)) : obj("cm", r1(value));
    }

    private List<Measure> measures(Account a, String type) {
        if (!a.measures.containsKey(type)) {
            a.measures.put(type, new ArrayList<Measure>());
        }
        return a.measures.get(type);
    }

    private void addMeasure(Account a, String type, double value) {
        Measure x = new Measure();
        x.id = nextId++;
        x.time = LocalDateTime.now(zone(a)).format(STAMP);
        x.value = value;
        measures(a, type).add(x);
    }

    private double latest(Account a, String type) {
        List<Measure> list = measures(a, type);
        return list.isEmpty() ? 0 : list.get(list.size() - 1).value;
    }

    private void setTarget(Account a, double kg) {
        a.targetKg = kg;
        a.startKg = latest(a, "weight");
        a.since = today(a).format(DAY);
    }

    private static int weeks(double fromKg, double toKg) {
        return (int) Math.ceil(Math.abs(fromKg - toKg) / 0.5 - 1e-6);
    }

    /** Healthy range (BMI 18.5-24.9) widened to the current and target weights, with weeks to each whole weight. */
    private JsonObject weightTarget(Account a) {
        double kg = latest(a, "weight"), m = latest(a, "height") / 100, f = imperial(a) ? LB : 1;
        int lo = (int) Math.floor(Math.min(Math.min(18.5 * m * m, kg), a.targetKg) * f + 1e-6);
        int hi = (int) Math.ceil(Math.max(Math.max(24.9 * m * m, kg), a.targetKg) * f - 1e-6);
        String unit = imperial(a) ? "lbs" : "kg";
        JsonArray entries = new JsonArray();
        for (int w = lo; w <= hi; w++) {
            entries.add(obj("weight", obj(unit, w), "weeks", weeks(kg, w / f)));
        }
        return obj("min_weight", obj(unit, lo), "max_weight", obj(unit, hi), "entries", entries);
    }

    private JsonObject user(Account a) {
        double kg = latest(a, "weight"), cm = latest(a, "height");
        double bmr = 10 * kg + 6.25 * cm - 5 * a.age + (a.male ? 5 : -161);
        int energy = (int) Math.round(bmr * 1.4 + (a.targetKg < kg - 0.5 ? -500 : a.targetKg > kg + 0.5 ? 300 : 0));
        JsonObject diet = find("diets", a.diet) != null ? find("diets", a.diet) : cat.getAsJsonArray("diets").get(0).getAsJsonObject();
        LocalDate since = a.since != null ? LocalDate.parse(a.since) : today(a);
        JsonObject target = obj("achievable_in_days", weeks(kg, a.targetKg) * 7, "for_days", ChronoUnit.DAYS.between(since, today(a)),
                "since", since.format(DAY), "target", (int) Math.round(a.targetKg * (imperial(a) ? LB : 1)),
                "start_weight", weight(a, a.startKg), "target_weight", weight(a, a.targetKg));
        return obj("id", a.id, "email", a.email, "name", a.name, "account_type", a.type, "sex", a.male,
                "birth_date", today(a).minusYears(a.age).format(DAY), "bmi", cm > 0 ? r1(kg / Math.pow(cm / 100, 2)) : 0,
                "calculated_energy_level", energy, "current_target", target,
                "daily_nutrients_distribution", obj("carbohydrate", diet.get("carbohydrate"), "fat", diet.get("fat"), "protein", diet.get("protein")),
                "dietomatic_body_profile", a.figure, "registered_at", a.registered, "special_diet", a.diet,
                "started_at", a.started, "weight_in_time", weightTarget(a));
    }

    // ---- day plans

    private Day day(Account a, LocalDate d) {
        if (!a.days.containsKey(d)) {
            a.days.put(d, new Day());
        }
        return a.days.get(d);
    }

    /** The date itself when the day has a scenario, else 404 (the client then assigns one). */
    private LocalDate assigned(Account a, LocalDate d) {
        if (!a.days.containsKey(d) || a.days.get(d).scenario == null) {
            throw new Fail(404, 404);
        }
        return d;
    }

    private void setScenario(Account a, LocalDate d, int scenario, String wake) {
        Day day = day(a, d);
        if (day.scenario != null && !day.slots.isEmpty()) {
            throw new Fail(409, 12);
        }
        if (find("scenarios", scenario) == null) {
            throw new Fail(400, 400);
        }
        day.scenario = scenario;
        day.wake = hms(wake, planned(a, d));
        day.updated = LocalDateTime.now(zone(a)).format(STAMP);
    }

    private static boolean weekend(LocalDate d) {
        return d.getDayOfWeek().getValue() >= 6;
    }

    private String planned(Account a, LocalDate d) {
        return weekend(d) ? a.wakeWeekend : a.wakeWeek;
    }

    /** The day's scenario, or the default one (on a weekend the one matching the later or earlier wake-up). */
    private JsonObject scenario(Account a, LocalDate d) {
        Day day = a.days.get(d);
        if (day != null && day.scenario != null) {
            return find("scenarios", day.scenario);
        }
        int offset = (LocalTime.parse(a.wakeWeekend).toSecondOfDay() - LocalTime.parse(a.wakeWeek).toSecondOfDay()) / 60;
        JsonObject pick = null;
        for (JsonElement e : cat.getAsJsonArray("scenarios")) {
            JsonObject s = e.getAsJsonObject();
            if (weekend(d) ? num(s, "wake_up_time_first_threshold") <= offset && offset <= num(s, "wake_up_time_second_threshold")
                    : pick == null && s.get("default").getAsBoolean()) {
                pick = s;
            }
        }
        return pick != null ? pick : scenario(a, d.with(java.time.DayOfWeek.MONDAY));
    }

    private static String listOf(String type) {
        return type.equals("crisis_meal") ? "crisis_meals" : type.equals("workout") ? "activities" : "meals";
    }

    /** Catalogue ids that fit the meal type (null: any) and the user's diet; disliked ones only when nothing else fits. */
    private List<Integer> candidates(Account a, String list, String type, int except) {
        List<Integer> liked = new ArrayList<>(), all = new ArrayList<>();
        for (JsonElement e : cat.getAsJsonArray(list)) {
            JsonObject x = e.getAsJsonObject();
            int id = num(x, "id");
            if (id != except && (type == null || !x.has("types") || x.getAsJsonArray("types").contains(GSON.toJsonTree(type)))
                    && (!x.has("diets") || x.getAsJsonArray("diets").contains(GSON.toJsonTree(a.diet)))) {
                all.add(id);
                if (!disliked(a, list, x)) {
                    liked.add(id);
                }
            }
        }
        return liked.isEmpty() ? all : liked;
    }

    private boolean disliked(Account a, String list, JsonObject x) {
        boolean no = like(a, list, num(x, "id")) == 1;
        for (JsonElement s : x.has("snacks") ? x.getAsJsonArray("snacks") : new JsonArray()) {
            no |= like(a, "ingredients", s.getAsInt()) == 1;
        }
        for (JsonElement r : x.has("recipes") ? x.getAsJsonArray("recipes") : new JsonArray()) {
            for (JsonElement row : find("recipes", r.getAsInt()).getAsJsonArray("ingredients")) {
                no |= like(a, "ingredients", row.getAsJsonArray().get(0).getAsInt()) == 1;
            }
        }
        return no;
    }

    /**
     * The meal (or activity) that the day holds for that type: the user's choice, or one picked from the fitting
     * ones by date. A served day (one in a.days) keeps its pick, so later likes count only for days not served yet.
     */
    private int chosen(Account a, LocalDate d, String type) {
        Day day = a.days.get(d);
        if (day != null && day.chosen.containsKey(type)) {
            return day.chosen.get(type);
        }
        List<Integer> c = candidates(a, listOf(type), type.equals("crisis_meal") || type.equals("workout") ? null : type, -1);
        int id = c.get((int) Math.floorMod(d.toEpochDay() + 3 * TYPES.indexOf(type), (long) c.size()));
        if (day != null) {
            day.chosen.put(type, id);
        }
        return id;
    }

    private JsonObject currentDay(Account a, LocalDate d) {
        Day day = day(a, d);
        JsonObject sc = scenario(a, d).deepCopy(), meals = new JsonObject();
        for (JsonElement e : sc.getAsJsonArray("meals")) {
            JsonObject slot = e.getAsJsonObject();
            String type = slot.get("meal_type").getAsString();
            meals.add(type, meal(a, listOf(type), chosen(a, d, type)));
            String[] st = day.slots.get(slot.get("meal_label").getAsString());
            if (st != null) {
                slot.addProperty("status", st[0]);
                slot.addProperty("time", st[1]);
                slot.addProperty("other_meal_description", st[2]);
            }
        }
        meals.add("crisis_meal", meal(a, "crisis_meals", chosen(a, d, "crisis_meal")));
        JsonObject act = activity(a, chosen(a, d, "workout"));
        int duration = num(act, "duration");
        JsonObject workout = obj("status", day.workout, "activity", act, "duration", duration,
                "actual_duration", "completed".equals(day.workout) ? duration : 0);
        return obj("scenario", sc, "workout", workout, "meals", meals, "for_day", d.format(DAY), "day_note", dayNote(a, d),
                "subsciption_status", status(a), "wake_up_time", day.wake, "planned_wake_up_time", planned(a, d),
                "updated_at", day.updated);
    }

    /** Shares of slots eaten on time and of recommended (plan or crisis) meals eaten, and the workout done. */
    private JsonObject dayNote(Account a, LocalDate d) {
        Day day = a.days.containsKey(d) ? a.days.get(d) : new Day();
        JsonArray slots = scenario(a, d).getAsJsonArray("meals");
        double onTime = 0, recommended = 0;
        for (JsonElement e : slots) {
            String[] st = day.slots.get(e.getAsJsonObject().get("meal_label").getAsString());
            onTime += st != null && !st[0].endsWith("not_on_time") ? 1 : 0;
            recommended += st != null && !st[0].contains("other") ? 1 : 0;
        }
        double reg = onTime / slots.size(), rec = recommended / slots.size(), act = "completed".equals(day.workout) ? 1 : 0;
        return obj("note", note((reg + rec + act) / 3, d.isBefore(today(a))), "regularity_index_percent", r2(reg),
                "activity_index_percent", act, "recommented_meals_index_percent", r2(rec));
    }

    private static String note(double score, boolean past) {
        return score >= 0.6 ? "fenrolix" : past && score < 0.3 ? "saddie" : "neutral";
    }

    private int like(Account a, String list, int id) {
        Integer v = a.likes.get(list + ":" + id);
        return v == null ? 0 : v;
    }

    private JsonObject unit(JsonObject ingredient) {
        for (JsonElement e : cat.getAsJsonArray("units")) {
            if (e.getAsJsonObject().get("cooklet_id").getAsString().equals(str(ingredient, "unit"))) {
                return e.getAsJsonObject();
            }
        }
        throw new IllegalStateException("unit " + str(ingredient, "unit"));
    }

    private JsonObject entry(Account a, JsonObject ing) {
        return obj("id", num(ing, "id"), "cooklet_id", num(ing, "cooklet_id"), "name", str(ing, "name"),
                "liked", like(a, "ingredients", num(ing, "id")));
    }

    /** A meal as the client's Meal model: recipes and snacks expanded, kcal of one portion from the ingredients. */
    private JsonObject meal(Account a, String list, int id) {
        JsonObject c = find(list, id), out = c.deepCopy();
        JsonArray recipes = new JsonArray(), snacks = new JsonArray();
        double kcal = 0;
        for (JsonElement r : c.getAsJsonArray("recipes")) {
            JsonObject rc = find("recipes", r.getAsInt()), recipe = rc.deepCopy();
            JsonArray ings = new JsonArray(), steps = new JsonArray();
            for (JsonElement row : rc.getAsJsonArray("ingredients")) {
                JsonObject ing = find("ingredients", row.getAsJsonArray().get(0).getAsInt());
                double value = row.getAsJsonArray().get(1).getAsDouble();
                kcal += value * ing.get("kcal").getAsDouble() / num(rc, "recipe_portions");
                ings.add(obj("block_name", "", "comment", "", "value", value, "ingredient", entry(a, ing), "unit", unit(ing)));
            }
            for (JsonElement s : rc.getAsJsonArray("steps")) {
                steps.add(obj("name", s.getAsString(), "step_order", steps.size() + 1));
            }
            recipe.remove("ingredients");
            recipe.remove("steps");
            recipe.addProperty("portions", 1);
            recipe.addProperty("liked", 0);
            recipe.add("ingredient_blocks", GSON.toJsonTree(Arrays.asList(obj("block_name", "", "ingredients", ings))));
            recipe.add("step_blocks", GSON.toJsonTree(Arrays.asList(obj("block_name", "", "steps", steps))));
            recipes.add(recipe);
        }
        for (JsonElement s : c.getAsJsonArray("snacks")) {
            JsonObject ing = find("ingredients", s.getAsInt());
            double amount = find("snacks", s.getAsInt()).get("amount").getAsDouble();
            kcal += amount * ing.get("kcal").getAsDouble();
            snacks.add(obj("id", num(ing, "id"), "code", "S" + num(ing, "id"), "name", str(ing, "name"), "amount", amount,
                    "unit", unit(ing).get("name").getAsString(), "liked", like(a, "ingredients", num(ing, "id")), "ingredient", entry(a, ing)));
        }
        out.remove("types");
        out.remove("diets");
        out.add("recipes", recipes);
        out.add("snacks", snacks);
        out.addProperty("kcal", Math.round(kcal));
        out.addProperty("liked", like(a, list, id));
        out.addProperty("code", (list.equals("meals") ? "M" : "C") + id);
        out.addProperty("difficulty", new String[]{"easy", "medium", "hard"}[Math.min(2, Math.max(0, num(c, "difficulty_int") - 1))]);
        return out;
    }

    private JsonObject activity(Account a, int id) {
        JsonObject out = find("activities", id).deepCopy();
        out.addProperty("liked", like(a, "activities", id));
        return out;
    }

    // ---- small JSON and format helpers

    private JsonObject find(String list, int id) {
        for (JsonElement e : cat.getAsJsonArray(list)) {
            JsonObject x = e.getAsJsonObject();
            if (num(x, x.has("id") ? "id" : "diet_code") == id) {
                return x;
            }
        }
        return null;
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
            }
        }
        return o;
    }

    private static JsonObject data(JsonElement e) {
        return obj("data", e);
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static int num(JsonObject o, String key) {
        try {
            return o.get(key).getAsInt();
        } catch (RuntimeException e) {
            throw new Fail(400, 400);
        }
    }

    private static double r1(double v) {
        return Math.round(v * 10) / 10.0;
    }

    private static double r2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    /** "H:mm" or "HH:mm:ss" as "HH:mm:ss"; the fallback when absent. */
    private static String hms(String time, String fallback) {
        try {
            return time == null ? fallback : LocalTime.parse(time, DateTimeFormatter.ofPattern("H:mm[:ss]")).format(HMS);
        } catch (RuntimeException e) {
            throw new Fail(400, 400);
        }
    }

    /** "yyyy-MM-dd", also unpadded "yyyy-M-d"; the fallback when absent. */
    private static LocalDate date(String s, LocalDate fallback) {
        try {
            return s == null ? fallback : LocalDate.parse(s, DateTimeFormatter.ofPattern("y-M-d"));
        } catch (RuntimeException e) {
            throw new Fail(400, 400);
        }
    }
}
