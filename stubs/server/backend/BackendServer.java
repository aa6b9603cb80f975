/*
 * Stand-in for the app's HTTP backend, which cannot be had here. It serves the endpoints named in
 * com.lorlaren.granity.app.api.Interface (POST /API/<Name>.ashx, form-encoded UTF-8, JSON replies
 * {"Code","Message","Result"}) from an in-memory store seeded from stubs/server/seed.txt.
 * State lives only in memory and is lost when the process ends.
 *
 * Run from the checkout root:  java stubs/server/backend/BackendServer.java [port] [seedPath]
 * From tests:                  BackendServer s = BackendServer.start(0, "stubs/server/seed.txt"); ... s.stop();
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BackendServer {

    /**
     * Rows per page in page(): page 2 covers indices 10 to 19.
     */
    private static final int PAGE_SIZE = 10;
    private static final DateTimeFormatter ADD_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter FINAL_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    /**
     * An order number is this 14-digit stamp plus orderCounter formatted with %03d; counter 5
     * gives the suffix 005, and past 999 the suffix grows to four digits.
     */
    private static final DateTimeFormatter ORDER_NO = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    private final HttpServer server;

    // In-memory store. Every entity is a map whose keys are the JSON keys the app's beans use.
    private final List<Map<String, Object>> parks = new ArrayList<>();
    private final List<Map<String, Object>> notices = new ArrayList<>(); // newest first after loading
    private final List<Map<String, Object>> users = new ArrayList<>();
    private final List<Map<String, Object>> cars = new ArrayList<>();
    private final List<Map<String, Object>> orders = new ArrayList<>();
    /**
     * Stays null when the seed has no VERSION line, and GetVersion then fails; a later VERSION
     * line replaces an earlier one.
     */
    private Map<String, Object> version;
    /**
     * Ids start at 1 and are only ever incremented, so an id freed by DeleteCar is not handed out
     * again.
     */
    private int nextUserId = 1;
    private int nextCarId = 1;
    private int nextOrderId = 1;
    /**
     * Never reset, so suffixes keep growing across seconds instead of restarting for each stamp;
     * seeded orders bring their own numbers and leave it untouched.
     */
    private int orderCounter = 0;

    private BackendServer(HttpServer server) {
        this.server = server;
    }

    public static void main(String[] args) throws IOException {
        // With no arguments the server uses port 8080 and the seed path relative to the working
        // directory.
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String seedPath = args.length > 1 ? args[1] : "stubs/server/seed.txt";
        BackendServer s = start(port, seedPath);
        System.out.println("backend stand-in listening on http://127.0.0.1:" + s.port() + "/");
    }

    /** Loads the seed file and starts serving on 127.0.0.1:port (0 = any free port). */
    public static BackendServer start(int port, String seedPath) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        BackendServer s = new BackendServer(http);
        try {
            // If the seed is bad, the already bound server is stopped so that the port is released
            // before the error propagates.
            s.loadSeed(seedPath);
        } catch (IOException | RuntimeException e) {
            http.stop(0);
            throw e;
        }
        http.createContext("/", s::handle);
        http.start();
        return s;
    }

    public int port() {
        // With port 0 this gives the port the system actually chose.
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    // ---------------------------------------------------------------- seed file

    private void loadSeed(String seedPath) throws IOException {
        // Each record is one pipe-separated line whose first field names its type; blank lines and
        // lines starting with # are skipped.
        List<String> lines = Files.readAllLines(Paths.get(seedPath), StandardCharsets.UTF_8);
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i).strip();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // The limit of -1 keeps trailing empty fields, so "NOTICE|t|title|" yields four fields
            // and passes need(f, 4) with empty content.
            String[] f = line.split("\\|", -1);
            String where = seedPath + " line " + (i + 1);
            switch (f[0]) {
                // Field layout: 1 number, 2 name, 3 address, 4 lat, 5 lng, 6 count, 7 free places,
                // 8 and 9 charges, 10 duty time, 11 remarks; ParkingID is the lot's 1-based
                // position among PARK lines.
                case "PARK":
                    need(f, 12, where);
                    Map<String, Object> p = new LinkedHashMap<>();
                    p.put("ParkingID", String.valueOf(parks.size() + 1));
                    p.put("ParkingNo", f[1]);
                    p.put("ParkingName", f[2]);
                    p.put("ParkingLat", f[4]);
                    p.put("ParkingLng", f[5]);
                    p.put("ParkingAddress", f[3]);
                    p.put("ParkingRemarks", f[11]);
                    p.put("ParkingCount", f[6]);
                    // Parsing and printing again makes a non-numeric count fail at startup and
                    // normalizes "07" to "7"; toOrder and cancelOrder later parse this string.
                    p.put("ParkingAvalibleNum", String.valueOf(Integer.parseInt(f[7])));
                    p.put("ParkingCharge1", f[8]);
                    p.put("ParkingCharge2", f[9]);
                    p.put("ParkingDutyTime", f[10]);
                    Double.parseDouble(f[4]); // fail at start on bad coordinates
                    Double.parseDouble(f[5]);
                    parks.add(p);
                    break;
                // Fields: 1 time, 2 title, 3 content; NoticeID follows file order, which the
                // tie-break at the end of loadSeed relies on.
                case "NOTICE":
                    need(f, 4, where);
                    Map<String, Object> n = new LinkedHashMap<>();
                    n.put("NoticeID", String.valueOf(notices.size() + 1));
                    n.put("NoticeTitle", f[2]);
                    n.put("NoticeContent", f[3]);
                    n.put("NoticeAddtime", f[1]);
                    notices.add(n);
                    break;
                case "VERSION":
                    need(f, 5, where);
                    version = new LinkedHashMap<>();
                    version.put("VersionCode", String.valueOf(Integer.parseInt(f[1])));
                    version.put("VersionName", f[2]);
                    version.put("VersionUrl", f[3]);
                    version.put("VersionContent", f[4]);
                    break;
                // Fields: 1 name, 2 password, 3 real name, 4 sex, 5 address; duplicate names are
                // not rejected here as they are in register, and userByName then finds the first.
                case "USER":
                    need(f, 6, where);
                    Map<String, Object> u = newUser(f[1], f[2]);
                    u.put("UserRealName", f[3]);
                    u.put("UserSex", f[4]);
                    u.put("UserAddress", f[5]);
                    break;
                // The owner must come from an earlier USER line; a third field of "1" marks the
                // default car and anything else gives "0", with no check that only one car per
                // user is marked.
                case "CAR":
                    need(f, 4, where);
                    Map<String, Object> c = newCar(seedUser(f[1], where), f[2]);
                    c.put("CarIfDefault", "1".equals(f[3]) ? "1" : "0");
                    break;
                // The user and the lot (field 4) must come from earlier lines; fields 5 to 11
                // overwrite newOrder's defaults, and seeding leaves the lot's free count
                // unchanged.
                case "ORDER":
                    need(f, 12, where);
                    Map<String, Object> park = parkByNo(f[4]);
                    if (park == null) {
                        throw new IllegalArgumentException(where + ": unknown parking lot " + f[4]);
                    }
                    Map<String, Object> o = newOrder(f[1], seedUser(f[2], where), f[3], park);
                    o.put("OrderStatus", f[5]);
                    o.put("OrderAddtime", f[6]);
                    o.put("OrderFinalTime", f[7]);
                    o.put("OrderStartTime", f[8]);
                    o.put("OrderEndTime", f[9]);
                    o.put("OrderTimeSpan", f[10]);
                    o.put("OrderMoney", f[11]);
                    break;
                default:
                    throw new IllegalArgumentException(where + ": unknown record type " + f[0]);
            }
        }
        // Newest first; equal times keep the later line first.
        Comparator<Map<String, Object>> byTime = Comparator.comparing(m -> str(m, "NoticeAddtime"));
        // Times compare as strings, so they sort chronologically only when written in one
        // fixed-width form such as ADD_TIME.
        Comparator<Map<String, Object>> byId = Comparator.comparingInt(m -> Integer.parseInt(str(m, "NoticeID")));
        notices.sort(byTime.thenComparing(byId).reversed());
    }

    /**
     * The count must match exactly, so extra fields fail just as missing ones do.
     */
    private static void need(String[] f, int count, String where) {
        if (f.length != count) {
            throw new IllegalArgumentException(where + ": " + f[0] + " needs " + count + " fields, got " + f.length);
        }
    }

    private Map<String, Object> seedUser(String userName, String where) {
        Map<String, Object> u = userByName(userName);
        if (u == null) {
            throw new IllegalArgumentException(where + ": unknown user " + userName);
        }
        return u;
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        // For "/API/Login.ashx" the name passed on is "Login"; other paths, and names that
        // dispatch does not know, get a 404. Any RuntimeException, such as a NumberFormatException
        // or a bad percent escape, becomes a 500 that carries the exception text.
        try {
            String path = ex.getRequestURI().getPath();
            String reply = null;
            if (path.startsWith("/API/") && path.endsWith(".ashx")) {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                reply = dispatch(path.substring(5, path.length() - 5), parseForm(body));
            }
            if (reply == null) {
                send(ex, 404, "text/plain; charset=utf-8", "Not Found");
            } else {
                send(ex, 200, "application/json; charset=utf-8", reply);
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain; charset=utf-8", "Internal Server Error: " + e);
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        // The length is given in bytes, not chars: each Chinese character in a message takes three
        // bytes in UTF-8.
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Pairs split on '&'. Empty pairs are skipped, a key without '=' gets "", and a repeated key
     * keeps its last value, so "a=1&&b&a=2" gives {a=2, b=}. URLDecoder also turns '+' into a
     * space.
     */
    static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    /** Returns the JSON reply, or null for an unknown endpoint (404). */
    private synchronized String dispatch(String name, Map<String, String> p) {
        // Missing parameters reach the handlers as "" through arg, never as null.
        switch (name) {
            case "Register": return register(arg(p, "UserName"), arg(p, "UserPassword"));
            case "Login": return login(arg(p, "UserName"), arg(p, "UserPassword"));
            case "UpdateUserInfo": return updateUserInfo(p);
            case "UpdatePassword": return updatePassword(arg(p, "UserID"), arg(p, "Password"));
            case "AddCar": return addCar(arg(p, "UserID"), arg(p, "CarNo"));
            case "GetCarList": return getCarList(arg(p, "UserID"));
            case "SetDefaultCar": return setDefaultCar(arg(p, "UserID"), arg(p, "CarID"));
            case "DeleteCar": return deleteCar(arg(p, "UserID"), arg(p, "CarID"));
            case "GetTopNotice": return getTopNotice();
            // The notices were sorted newest first in loadSeed, so page 1 holds the ten newest.
            case "GetNoticeList": return reply("1", "获取成功", page(notices, arg(p, "PageNum")));
            case "GetParkingList": return getParkingList(arg(p, "PageNum"), point(p));
            case "GetParkingInfo": return getParkingInfo(arg(p, "ParkingNo"), point(p));
            case "ToOrder": return toOrder(p);
            case "CancelOrder": return cancelOrder(arg(p, "UserID"), arg(p, "OrderNo"));
            case "GetOrderList": return getOrderList(arg(p, "UserID"), arg(p, "PageNum"), arg(p, "CategoryID"));
            case "GetOrderInfo": return getOrderInfo(arg(p, "OrderNo"));
            case "GetVersion": return version == null ? fail("暂无版本信息") : reply("1", "获取成功", List.of(version));
            default: return null;
        }
    }

    // ---------------------------------------------------------------- users

    private String register(String userName, String password) {
        // The values were already trimmed by arg, so a name made only of spaces counts as empty;
        // failWithResult puts the reason in Result as well.
        if (userName.isEmpty() || password.isEmpty()) {
            return failWithResult("手机号和密码不能为空");
        }
        if (userByName(userName) != null) {
            return failWithResult("该手机号已注册");
        }
        newUser(userName, password);
        // Result holds the message text, not the user, so a client gets its UserID only by calling
        // Login afterwards.
        return reply("1", "注册成功", "注册成功");
    }

    private String login(String userName, String password) {
        Map<String, Object> u = userByName(userName);
        // On a match the stored map goes back as a one-element list with every key it holds.
        if (u == null || !password.equals(u.get("UserPassword"))) {
            return fail("用户名或密码错误");
        }
        return reply("1", "登录成功", List.of(u));
    }

    /**
     * All three fields are overwritten, so a parameter left out of the request clears that field
     * to "".
     */
    private String updateUserInfo(Map<String, String> p) {
        Map<String, Object> u = userById(arg(p, "UserID"));
        if (u == null) {
            return fail("用户不存在");
        }
        u.put("UserRealName", arg(p, "UserRealName"));
        u.put("UserSex", arg(p, "UserSex"));
        u.put("UserAddress", arg(p, "UserAddress"));
        return reply("1", "修改成功", List.of(u));
    }

    /**
     * Only UserID and the new Password are read; the user check comes before the empty check.
     */
    private String updatePassword(String userId, String password) {
        Map<String, Object> u = userById(userId);
        if (u == null) {
            return fail("用户不存在");
        }
        if (password.isEmpty()) {
            return fail("新密码不能为空");
        }
        u.put("UserPassword", password);
        return reply("1", "修改成功", "");
    }

    /**
     * LinkedHashMap keeps insertion order, so the JSON keys appear in the order of these puts.
     */
    private Map<String, Object> newUser(String userName, String password) {
        Map<String, Object> u = new LinkedHashMap<>();
        u.put("UserID", String.valueOf(nextUserId++));
        u.put("UserPassword", password);
        u.put("UserName", userName);
        u.put("UserRealName", "");
        u.put("UserSex", "");
        u.put("UserAddress", "");
        users.add(u);
        return u;
    }

    private Map<String, Object> userById(String id) {
        return find(users, "UserID", id);
    }

    private Map<String, Object> userByName(String userName) {
        return find(users, "UserName", userName);
    }

    // ---------------------------------------------------------------- cars

    private String addCar(String userId, String carNo) {
        // The same plate is refused only within one user's cars; another user may hold it.
        Map<String, Object> u = userById(userId);
        if (u == null) {
            return fail("用户不存在");
        }
        if (carNo.isEmpty()) {
            return fail("车牌号不能为空");
        }
        List<Map<String, Object>> own = carsOf(userId);
        for (Map<String, Object> c : own) {
            if (carNo.equals(c.get("CarNo"))) {
                return fail("该车牌已添加");
            }
        }
        // own was taken before newCar added the car, so own.isEmpty() means this is the user's
        // first car and it becomes the default.
        newCar(u, carNo).put("CarIfDefault", own.isEmpty() ? "1" : "0");
        return reply("1", "添加成功", "");
    }

    private String getCarList(String userId) {
        if (userById(userId) == null) {
            return fail("用户不存在");
        }
        // Cars come back in the order they were added.
        return reply("1", "获取成功", carsOf(userId));
    }

    private String setDefaultCar(String userId, String carId) {
        // ownCar returns null both for an unknown CarID and for a car of another user, so both get
        // the same reply.
        Map<String, Object> car = ownCar(userId, carId);
        if (car == null) {
            return fail("车辆不存在");
        }
        for (Map<String, Object> c : carsOf(userId)) {
            // The comparison is by identity, so afterwards exactly one of the user's cars has "1".
            c.put("CarIfDefault", c == car ? "1" : "0");
        }
        return reply("1", "设置成功", "");
    }

    private String deleteCar(String userId, String carId) {
        Map<String, Object> car = ownCar(userId, carId);
        if (car == null) {
            return fail("车辆不存在");
        }
        cars.remove(car);
        // Keep one default while the user still has cars: the earliest remaining one takes over.
        List<Map<String, Object>> rest = carsOf(userId);
        if ("1".equals(car.get("CarIfDefault")) && !rest.isEmpty()) {
            rest.get(0).put("CarIfDefault", "1");
        }
        return reply("1", "删除成功", "");
    }

    private Map<String, Object> newCar(Map<String, Object> user, String carNo) {
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("CarID", String.valueOf(nextCarId++));
        c.put("CarNo", carNo);
        c.put("CarUserID", user.get("UserID"));
        // A new car starts as "0"; addCar and the seed CAR line decide the default.
        c.put("CarIfDefault", "0");
        cars.add(c);
        return c;
    }

    private List<Map<String, Object>> carsOf(String userId) {
        List<Map<String, Object>> own = new ArrayList<>();
        for (Map<String, Object> c : cars) {
            if (userId.equals(c.get("CarUserID"))) {
                own.add(c);
            }
        }
        return own;
    }

    private Map<String, Object> ownCar(String userId, String carId) {
        Map<String, Object> c = find(cars, "CarID", carId);
        // Returns null when the id is unknown or the car belongs to another user.
        return c != null && userId.equals(c.get("CarUserID")) ? c : null;
    }

    // ---------------------------------------------------------------- notices

    private String getTopNotice() {
        if (notices.isEmpty()) {
            return fail("暂无公告");
        }
        // Index 0 is the newest notice because of the sort at the end of loadSeed.
        return reply("1", "获取成功", List.of(notices.get(0)));
    }

    // ---------------------------------------------------------------- parking lots

    private String getParkingList(String pageNum, double[] point) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> park : parks) {
            // Each row is a copy, so Distance is never stored in the park map itself.
            Map<String, Object> row = new LinkedHashMap<>(park);
            // Without a point, Distance is "-1" and the rows keep file order; with one it is the
            // rounded km as a string, such as "1.23".
            row.put("Distance", point == null ? "-1" : String.valueOf(distanceTo(park, point)));
            rows.add(row);
        }
        if (point != null) {
            // List.sort is stable, so equal distances keep the file order.
            rows.sort(Comparator.comparingDouble(r -> Double.parseDouble(str(r, "Distance"))));
        }
        return reply("1", "获取成功", page(rows, pageNum));
    }

    private String getParkingInfo(String parkingNo, double[] point) {
        Map<String, Object> park = parkByNo(parkingNo);
        if (park == null) {
            return fail("停车场不存在");
        }
        // Unlike the list rows, ParkingAvalibleNum and Distance here are JSON numbers, and the two
        // charges are joined with a full-width comma: "A" and "B" give "A，B".
        Map<String, Object> info = new LinkedHashMap<>();
        for (String key : List.of("ParkingID", "ParkingNo", "ParkingName", "ParkingLat", "ParkingLng",
                "ParkingAddress", "ParkingRemarks", "ParkingCount")) {
            info.put(key, park.get(key));
        }
        info.put("ParkingAvalibleNum", Integer.parseInt(str(park, "ParkingAvalibleNum")));
        info.put("ParkingCharge", str(park, "ParkingCharge1") + "，" + str(park, "ParkingCharge2"));
        info.put("ParkingDutyTime", park.get("ParkingDutyTime"));
        // The Object casts matter: without them the conditional promotes Integer -1 to a double
        // and the JSON shows -1.0.
        info.put("Distance", point == null ? (Object) Integer.valueOf(-1) : (Object) distanceTo(park, point));
        return reply("1", "获取成功", List.of(info));
    }

    private Map<String, Object> parkByNo(String parkingNo) {
        return find(parks, "ParkingNo", parkingNo);
    }

    /** The request's Lat/Lng as {lat, lng}, or null when either is missing or not a number. */
    private static double[] point(Map<String, String> p) {
        // An empty value throws NumberFormatException; "NaN" and "Infinity" parse but isFinite
        // turns them away.
        try {
            double lat = Double.parseDouble(arg(p, "Lat"));
            double lng = Double.parseDouble(arg(p, "Lng"));
            return Double.isFinite(lat) && Double.isFinite(lng) ? new double[] {lat, lng} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Great-circle (haversine) distance in km, rounded to 2 decimals. */
    private static double distanceTo(Map<String, Object> park, double[] point) {
        double lat1 = Math.toRadians(point[0]);
        double lat2 = Math.toRadians(Double.parseDouble(str(park, "ParkingLat")));
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(Double.parseDouble(str(park, "ParkingLng")) - point[1]);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        // 6371 km is the mean Earth radius; Math.min keeps asin's argument at or below 1 when
        // rounding pushes sqrt(a) just above it.
        double km = 2 * 6371.0 * Math.asin(Math.min(1.0, Math.sqrt(a)));
        // 1.23456 km becomes round(123.456) = 123, then 1.23.
        return Math.round(km * 100) / 100.0;
    }

    // ---------------------------------------------------------------- orders

    private String toOrder(Map<String, String> p) {
        Map<String, Object> u = userById(arg(p, "UserID"));
        if (u == null) {
            return failWithResult("用户不存在");
        }
        Map<String, Object> park = parkByNo(arg(p, "ParkingNo"));
        if (park == null) {
            return failWithResult("停车场不存在");
        }
        // The stored string was checked as an integer at seed time and is only rewritten through
        // String.valueOf, so this parse does not fail.
        int free = Integer.parseInt(str(park, "ParkingAvalibleNum"));
        if (free <= 0) {
            return failWithResult("该停车场已无空位");
        }
        // The place is taken before the order exists and given back only by cancelOrder; CarNo is
        // stored as sent, without a check against the user's cars.
        park.put("ParkingAvalibleNum", String.valueOf(free - 1));
        LocalDateTime now = LocalDateTime.now();
        String orderNo;
        // Each try uses a new counter value and loops until the number is unused, for example when
        // a seeded order already has it.
        do {
            orderNo = now.format(ORDER_NO) + String.format("%03d", ++orderCounter);
        } while (orderByNo(orderNo) != null);
        Map<String, Object> o = newOrder(orderNo, u, arg(p, "CarNo"), park);
        o.put("OrderTimeSpan", arg(p, "TimeSpan"));
        o.put("OrderAddtime", now.format(ADD_TIME));
        // OrderFinalTime is 30 minutes after the add time, shown to the minute.
        o.put("OrderFinalTime", now.plusMinutes(30).format(FINAL_TIME));
        return reply("1", "预定成功", orderNo);
    }

    private String cancelOrder(String userId, String orderNo) {
        Map<String, Object> o = orderByNo(orderNo);
        // An order owned by another user gets the same reply as a missing one.
        if (o == null || !userId.equals(o.get("OrderUserID"))) {
            return fail("订单不存在");
        }
        // Only status "1" can be cancelled; it becomes "0", and the lot gets one place back.
        if (!"1".equals(o.get("OrderStatus"))) {
            return fail("该订单不能取消");
        }
        o.put("OrderStatus", "0");
        Map<String, Object> park = parkByNo(str(o, "OrderParkingNo"));
        if (park != null) {
            park.put("ParkingAvalibleNum", String.valueOf(Integer.parseInt(str(park, "ParkingAvalibleNum")) + 1));
        }
        return reply("1", "取消成功", "");
    }

    private String getOrderList(String userId, String pageNum, String categoryId) {
        if (userById(userId) == null) {
            return fail("用户不存在");
        }
        // Category "1" keeps statuses 1 and 2, "2" keeps 0 and 3; any other value, including a
        // missing one mapped to "0", keeps all of the user's orders.
        String category = categoryId.isEmpty() ? "0" : categoryId;
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> o : orders) {
            String status = str(o, "OrderStatus");
            boolean open = "1".equals(status) || "2".equals(status);
            boolean closed = "0".equals(status) || "3".equals(status);
            if (userId.equals(o.get("OrderUserID"))
                    && ("1".equals(category) ? open : "2".equals(category) ? closed : true)) {
                mine.add(o);
            }
        }
        Comparator<Map<String, Object>> byTime = Comparator.comparing(o -> str(o, "OrderAddtime"));
        Comparator<Map<String, Object>> byId = Comparator.comparingInt(o -> Integer.parseInt(str(o, "OrderID")));
        // Newest OrderAddtime first; orders with equal times put the higher OrderID first.
        mine.sort(byTime.thenComparing(byId).reversed());
        return reply("1", "获取成功", page(mine, pageNum));
    }

    private String getOrderInfo(String orderNo) {
        // The order is looked up by number alone, with no user check.
        Map<String, Object> o = orderByNo(orderNo);
        if (o == null) {
            return fail("订单不存在");
        }
        return reply("1", "获取成功", List.of(o));
    }

    /**
     * The defaults describe an open order (status "1") with no times and money "0"; ParkingName is
     * copied when the order is created and does not follow later changes.
     */
    private Map<String, Object> newOrder(String orderNo, Map<String, Object> user, String carNo, Map<String, Object> park) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("OrderID", String.valueOf(nextOrderId++));
        o.put("OrderNo", orderNo);
        o.put("OrderUserID", user.get("UserID"));
        o.put("OrderCarNo", carNo);
        o.put("OrderParkingNo", park.get("ParkingNo"));
        o.put("ParkingName", park.get("ParkingName"));
        o.put("OrderStartTime", "");
        o.put("OrderEndTime", "");
        o.put("OrderTimeSpan", "");
        o.put("OrderMoney", "0");
        o.put("OrderStatus", "1");
        o.put("OrderAddtime", "");
        o.put("OrderFinalTime", "");
        orders.add(o);
        return o;
    }

    private Map<String, Object> orderByNo(String orderNo) {
        return find(orders, "OrderNo", orderNo);
    }

    // ---------------------------------------------------------------- helpers

    private static String arg(Map<String, String> p, String key) {
        // Trimming means " 5 " arrives as "5", and a missing key gives "", so callers can call
        // equals and isEmpty without null checks.
        String v = p.get(key);
        return v == null ? "" : v.trim();
    }

    private static String str(Map<String, Object> m, String key) {
        // Gives "" for a missing key and toString for values that are not strings.
        Object v = m.get(key);
        return v == null ? "" : v.toString();
    }

    /**
     * Returns the first match in list order; value must not be null, which arg and str ensure.
     */
    private static Map<String, Object> find(List<Map<String, Object>> list, String key, String value) {
        for (Map<String, Object> m : list) {
            if (value.equals(m.get(key))) {
                return m;
            }
        }
        return null;
    }

    /** Page n (1-based, 10 rows; missing or bad numbers mean 1); empty past the end. */
    private static <T> List<T> page(List<T> all, String pageNum) {
        // "3" gives rows 20 to 29; "0", "-2", "abc", "" and numbers too long for a long all give
        // page 1.
        long n;
        try {
            n = Math.max(1, Long.parseLong(pageNum));
        } catch (NumberFormatException e) {
            n = 1;
        }
        long from = (n - 1) * PAGE_SIZE;
        // The bound on n keeps the int casts of from and from + PAGE_SIZE from overflowing.
        if (n > Integer.MAX_VALUE / PAGE_SIZE || from >= all.size()) {
            return new ArrayList<>();
        }
        // The sublist is copied, so the reply never shares a view of the backing list.
        return new ArrayList<>(all.subList((int) from, Math.min((int) from + PAGE_SIZE, all.size())));
    }

    private static String fail(String message) {
        // Result is an empty string rather than a list.
        return reply("0", message, "");
    }

    /** Failure whose reason is also in Result (Register and ToOrder show Result). */
    private static String failWithResult(String message) {
        return reply("0", message, message);
    }

    /**
     * Keys come out in the order Code, Message, Result, and Code is always a string.
     */
    private static String reply(String code, String message, Object result) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("Code", code);
        r.put("Message", message);
        r.put("Result", result);
        StringBuilder sb = new StringBuilder();
        writeJson(sb, r);
        return sb.toString();
    }

    /**
     * Maps become objects in iteration order with keys as strings, lists become arrays, and
     * Numbers are written raw (Integer -1, Double 1.23). Anything else, null included, becomes a
     * quoted string, null giving "".
     */
    private static void writeJson(StringBuilder sb, Object v) {
        if (v instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                writeJson(sb, e.getKey().toString());
                sb.append(':');
                writeJson(sb, e.getValue());
            }
            sb.append('}');
        } else if (v instanceof List) {
            sb.append('[');
            boolean first = true;
            for (Object item : (List<?>) v) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                writeJson(sb, item);
            }
            sb.append(']');
        } else if (v instanceof Number) {
            sb.append(v);
        } else {
            String s = v == null ? "" : v.toString();
            sb.append('"');
            for (int i = 0; i < s.length(); i++) {
                char ch = s.charAt(i);
                switch (ch) {
                    case '"': sb.append("\\\""); break;
                    case '\\': sb.append("\\\\"); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    case '\t': sb.append("\\t"); break;
                    default:
                        if (ch < 0x20) {
                            sb.append(String.format("\\u%04x", (int) ch));
                        } else {
                            sb.append(ch);
                        }
                }
            }
            sb.append('"');
        }
    }
}
