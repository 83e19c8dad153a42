/*
 * Stand-in for the staff portal (the app's server, PreferenceManager.getAppUrl()), which cannot be had here.
 * A small working replacement on the JDK's HttpsServer, on a loopback port it picks: it keeps its state in
 * memory, seeded from seed.json beside it, and computes every answer from that state and the request.
 * The app's URL stays as it is: start() points the JVM's https.proxyHost/https.proxyPort at a small tunnel
 * that takes the CONNECT to api.staffportal.example:443 through to this server, which answers with the
 * self-signed certificate of that name in portal.p12, and has the JVM trust that certificate.
 * The SMS that carries an OTP is its own: printed on the console and kept in the outbox.
 */
package staffportal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StaffPortal {

    private static final String BASE = "/attendance/";
    private static StaffPortal running;

    private final HttpsServer server;
    private final ServerSocket proxy;
    private final ExecutorService executor;
    private final Random random = new Random();
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    public final List<String[]> outbox = new ArrayList<>();
    public final Map<String, JSONObject> users = new HashMap<>();
    public final List<JSONObject> attendance = new ArrayList<>();
    public final List<JSONObject> dpeodesk = new ArrayList<>();
    public final List<JSONObject> knowledgecorner = new ArrayList<>();
    public final List<JSONObject> downloads = new ArrayList<>();
    public final List<JSONObject> feedback = new ArrayList<>();
    public final List<JSONObject> locationRequests = new ArrayList<>();
    public final Map<String, String> tokens = new HashMap<>();
    public final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> otps = new HashMap<>();
    private int nextId = 100;

    private StaffPortal() throws IOException, GeneralSecurityException {
        char[] password = "staffportal".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(new ByteArrayInputStream(read("portal.p12")), password);
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keys.init(keyStore, password);
        TrustManagerFactory trust = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
        trust.init(keyStore);
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        //The device trusts the portal's certificate
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());

        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "staff-portal");
            thread.setDaemon(true);
            return thread;
        });
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
        proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        executor.execute(this::acceptTunnels);
    }

    /** Starts the portal once for this JVM, seeds it afresh and sends the JVM's HTTPS traffic to it. */
    public static synchronized StaffPortal start() throws IOException {
        if (running == null) {
            try {
                running = new StaffPortal();
            } catch (GeneralSecurityException e) {
                throw new IOException("cannot set up the portal's TLS", e);
            }
        }
        running.reset();
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(running.proxy.getLocalPort()));
        return running;
    }

    /** The proxy's side: answers each CONNECT and then passes the bytes both ways to the HTTPS server. */
    private void acceptTunnels() {
        while (true) {
            try {
                Socket client = proxy.accept();
                executor.execute(() -> tunnel(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void tunnel(Socket client) {
        try (Socket c = client; Socket s = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            StringBuilder head = new StringBuilder();
            while (!head.toString().endsWith("\r\n\r\n")) {
                int b = in.read();
                if (b < 0) {
                    return;
                }
                head.append((char) b);
            }
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            executor.execute(() -> pipe(s, c));
            pipe(c, s);
        } catch (IOException e) {
            //the app closed the connection
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException e) {
            //one side closed
        }
    }

    /** The newest OTP SMS sent to a number, or null. */
    public synchronized String lastOtp(String phno) {
        for (int i = outbox.size() - 1; i >= 0; i--) {
            if (outbox.get(i)[0].equals(phno)) {
                return outbox.get(i)[1].replaceAll("\\D", "");
            }
        }
        return null;
    }

    public synchronized void reset() {
        try {
            JSONObject seed = new JSONObject(new String(read("seed.json"), StandardCharsets.UTF_8));
            outbox.clear();
            otps.clear();
            tokens.clear();
            feedback.clear();
            locationRequests.clear();
            users.clear();
            for (JSONObject user : list(seed.getJSONArray("users"))) {
                users.put(user.getString("userid"), user);
            }
            attendance.clear();
            for (JSONObject record : list(seed.getJSONArray("attendance"))) {
                record.put("creationdate", daysAgo(record.getInt("daysago")));
                attendance.add(record);
            }
            dpeodesk.clear();
            knowledgecorner.clear();
            for (JSONObject message : list(seed.getJSONArray("dpeodesk"))) {
                dpeodesk.add(message.put("creationdate", daysAgo(message.getInt("daysago"))));
            }
            for (JSONObject item : list(seed.getJSONArray("knowledgecorner"))) {
                knowledgecorner.add(item.put("creationdate", daysAgo(item.getInt("daysago"))));
            }
            downloads.clear();
            downloads.addAll(list(seed.getJSONArray("downloads")));
            files.clear();
            JSONObject seedFiles = seed.getJSONObject("files");
            for (Iterator<String> names = seedFiles.keys(); names.hasNext(); ) {
                String name = names.next();
                files.put(name, read(seedFiles.getString(name)));
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot seed the portal", e);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        String type = "application/json";
        int status = 200;
        synchronized (this) {
            try {
                if (exchange.getRequestMethod().equals("GET") && path.startsWith(BASE + "files/")) {
                    body = files.get(path.substring((BASE + "files/").length()));
                    type = "application/octet-stream";
                    if (body == null) {
                        status = 404;
                        body = new byte[0];
                    }
                } else {
                    byte[] request = readAll(exchange.getRequestBody());
                    String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
                    String host = "https://" + exchange.getRequestHeaders().getFirst("Host");
                    JSONObject answer = contentType.startsWith("application/json")
                            ? answerJson(path.substring(BASE.length()), new String(request, StandardCharsets.UTF_8))
                            : answer(path.substring(BASE.length()), form(new String(request, StandardCharsets.UTF_8)), host);
                    body = answer.toString().getBytes(StandardCharsets.UTF_8);
                }
            } catch (JSONException | RuntimeException e) {
                body = failure("success", "Bad request: " + e.getMessage()).toString().getBytes(StandardCharsets.UTF_8);
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject answerJson(String call, String body) throws JSONException {
        if (!call.equals("attendance/offlinesubmit")) {
            return failure("success", "Unknown call " + call);
        }
        for (JSONObject record : list(new JSONObject(body).getJSONArray("offlinedata"))) {
            if (!users.containsKey(record.getString("teacherid"))) {
                return failure("success", "Unknown teacher " + record.getString("teacherid"));
            }
            attendance.add(record);
        }
        return success();
    }

    private JSONObject answer(String call, Map<String, String> p, String host) throws JSONException {
        JSONObject user = users.get(String.valueOf(p.get("userid")));
        switch (call) {
            case "auth/login":
                if (roles(p.get("phno")).isEmpty()) {
                    return failure("success", "Mobile number is not registered");
                }
                String otp = String.format("%06d", random.nextInt(1000000));
                otps.put(p.get("phno"), otp);
                outbox.add(new String[]{p.get("phno"), "Your Staff Attendance OTP is " + otp});
                System.out.println("[staff portal] SMS to " + p.get("phno") + ": Your Staff Attendance OTP is " + otp);
                return success();
            case "auth/verifyotp": {
                String phno = p.get("phno");
                if (phno == null || p.get("otp") == null || !p.get("otp").equals(otps.get(phno))) {
                    return failure("sucess", "Invalid OTP");
                }
                otps.remove(phno);
                List<JSONObject> roles = roles(phno);
                if (roles.size() > 1) {
                    return new JSONObject().put("sucess", "1").put("multirole", "1").put("phno", phno);
                }
                return copy(roles.get(0), "role", "name", "userid").put("sucess", "1").put("multirole", "0")
                        .put("otp", p.get("otp")).put("phno", phno);
            }
            case "auth/multirole": {
                JSONArray roles = new JSONArray();
                for (JSONObject role : roles(p.get("phno"))) {
                    roles.put(copy(role, "role", "rolename", "name", "userid"));
                }
                return new JSONObject().put("roles", roles);
            }
            case "feedback/submit":
                if (isBlank(p.get("feedback")) || isBlank(p.get("phno"))) {
                    return failure("success", "Mobile number and feedback are required");
                }
                feedback.add(new JSONObject(p));
                return success();
            case "dpeodesk/viewall":
                return desk("dpeoDesk", dpeodesk, "username", "title", "description", "creationdate", "id", "fileid");
            case "knowledgecorner/viewall":
                return desk("knowledgecornerdesk", knowledgecorner, "username", "title", "description", "creationdate", "id");
            case "dpeodesk/viewsingle":
                return single("dpeoDesk", dpeodesk, p.get("dpeodeskid"), host);
            case "knowledgecorner/viewsingle":
                return single("knowledgecornerdesk", knowledgecorner, p.get("knowledgecornerid"), host);
            case "downloads/viewall": {
                JSONArray items = new JSONArray();
                for (JSONObject item : downloads) {
                    items.put(copy(item, "title", "filename").put("filepath", fileUrl(host, item.getString("filename"))));
                }
                return new JSONObject().put("downloadsDesk", items);
            }
        }
        if (user == null) {
            return failure("success", "Unknown user");
        }
        switch (call) {
            case "user/profile":
                return copy(user, "name", "email", "phno", "district", "block", "village", "school", "designation")
                        .put("profileid", user.getString("userid"));
            case "user/register": {
                JSONObject updated = users.get(String.valueOf(p.get("updateid")));
                if (updated == null || isBlank(p.get("name")) || isBlank(p.get("phno"))) {
                    return failure("success", "Name and mobile number are required");
                }
                for (String key : new String[]{"name", "designation", "email", "phno"}) {
                    updated.put(key, p.get(key));
                }
                return success();
            }
            case "location/change":
                locationRequests.add(new JSONObject(p));
                return success();
            case "notification/tokenrefresh":
                if (isBlank(p.get("notificationid"))) {
                    return failure("success", "Token is required");
                }
                tokens.put(user.getString("userid"), p.get("notificationid"));
                return success();
            case "attendance/dashboard":
                return dashboard(user.getString("userid"));
            case "excel/school":
                return report(user, p.get("year") + "-" + p.get("month"), host);
            case "downloads/upload": {
                String name = String.valueOf(p.get("filename")).replaceAll("[^A-Za-z0-9._-]", "");
                if (isBlank(p.get("title")) || name.isEmpty() || p.get("filedata") == null) {
                    return failure("success", "Title and file are required");
                }
                files.put(name, Base64.getMimeDecoder().decode(p.get("filedata")));
                downloads.add(new JSONObject().put("title", p.get("title")).put("filename", name));
                return success();
            }
            case "knowledgecorner/add":
                if (isBlank(p.get("title")) || isBlank(p.get("description"))) {
                    return failure("success", "Title and description are required");
                }
                knowledgecorner.add(new JSONObject().put("id", String.valueOf(nextId++)).put("userid", user.getString("userid"))
                        .put("title", p.get("title")).put("description", p.get("description"))
                        .put("creationdate", daysAgo(0)).put("filename", ""));
                return success();
            case "delete/dpeodelete":
                return delete(dpeodesk, p.get("dpeodeskid"));
            case "delete/knowledgedelete":
                return delete(knowledgecorner, p.get("knowledgecornerid"));
            default:
                return failure("success", "Unknown call " + call);
        }
    }

    private List<JSONObject> roles(String phno) throws JSONException {
        List<JSONObject> roles = new ArrayList<>();
        for (JSONObject user : users.values()) {
            if (user.getString("phno").equals(phno)) {
                roles.add(user);
            }
        }
        roles.sort((a, b) -> a.optString("userid").compareTo(b.optString("userid")));
        return roles;
    }

    private List<JSONObject> staff(String userId) throws JSONException {
        List<JSONObject> staff = new ArrayList<>();
        for (JSONObject user : users.values()) {
            if (user.getString("head").equals(userId)) {
                staff.add(user);
            }
        }
        return staff;
    }

    private JSONObject dashboard(String userId) throws JSONException {
        String today = daysAgo(0).substring(0, 10);
        int[] counts = new int[5];
        List<JSONObject> staff = staff(userId);
        for (JSONObject teacher : staff) {
            int status = 0;
            for (JSONObject record : attendance) {
                if (record.getString("teacherid").equals(teacher.getString("userid"))
                        && record.getString("creationdate").startsWith(today)) {
                    status = record.getInt("attendance");
                }
            }
            counts[status]++;
        }
        return new JSONObject().put("totalstaff", String.valueOf(staff.size()))
                .put("totalpresent", String.valueOf(counts[1])).put("totalabsent", String.valueOf(counts[2]))
                .put("totalonleave", String.valueOf(counts[3])).put("totalonduty", String.valueOf(counts[4]))
                .put("totalnostatus", String.valueOf(counts[0]));
    }

    private JSONObject report(JSONObject user, String month, String host) throws JSONException {
        String[] names = {"No status", "Present", "Absent", "On leave", "On duty"};
        StringBuilder sheet = new StringBuilder("Teacher\tSchool\tDate\tAttendance\n");
        int rows = 0;
        for (JSONObject teacher : staff(user.getString("userid"))) {
            for (JSONObject record : attendance) {
                if (record.getString("teacherid").equals(teacher.getString("userid"))
                        && record.getString("creationdate").startsWith(month)) {
                    sheet.append(teacher.getString("name")).append('\t').append(teacher.getString("school")).append('\t')
                            .append(record.getString("creationdate"), 0, 10).append('\t')
                            .append(names[record.getInt("attendance")]).append('\n');
                    rows++;
                }
            }
        }
        if (rows == 0) {
            return failure("success", "No attendance records for " + month);
        }
        String name = "Report_" + user.getString("userid") + "_" + month + ".xls";
        files.put(name, sheet.toString().getBytes(StandardCharsets.UTF_8));
        return success().put("filename", name).put("filepath", fileUrl(host, name));
    }

    private JSONObject desk(String key, List<JSONObject> items, String... fields) throws JSONException {
        JSONArray array = new JSONArray();
        for (JSONObject item : items) {
            JSONObject author = users.get(item.getString("userid"));
            item.put("username", author == null ? "-" : author.getString("name"));
            array.put(copy(item, fields));
        }
        return new JSONObject().put(key, array);
    }

    private JSONObject single(String key, List<JSONObject> items, String id, String host) throws JSONException {
        JSONArray array = new JSONArray();
        for (JSONObject item : items) {
            if (item.getString("id").equals(id)) {
                String name = item.getString("filename");
                boolean attached = !name.isEmpty();
                array.put(copy(item, "title", "description")
                        .put("filetype", attached ? name.substring(name.lastIndexOf('.') + 1) : "")
                        .put("filepath", fileUrl(host, attached ? name : "noattachment"))
                        .put("filename", attached ? name : "noattachment"));
            }
        }
        return new JSONObject().put(key, array);
    }

    private JSONObject delete(List<JSONObject> items, String id) throws JSONException {
        for (Iterator<JSONObject> it = items.iterator(); it.hasNext(); ) {
            if (it.next().getString("id").equals(id)) {
                it.remove();
                return success();
            }
        }
        return failure("success", "No such message");
    }

    private static JSONObject copy(JSONObject from, String... keys) throws JSONException {
        JSONObject to = new JSONObject();
        for (String key : keys) {
            to.put(key, from.get(key));
        }
        return to;
    }

    private static List<JSONObject> list(JSONArray array) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    private String daysAgo(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, -days);
        return dateFormat.format(calendar.getTime());
    }

    private static String fileUrl(String host, String name) {
        return host + BASE + "files/" + name.replace(" ", "%20");
    }

    private static JSONObject success() throws JSONException {
        return new JSONObject().put("success", "1");
    }

    private static JSONObject failure(String key, String error) {
        try {
            return new JSONObject().put(key, "0").put("error", error);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static Map<String, String> form(String body) {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return params;
    }

    private static byte[] read(String name) throws IOException {
        try (InputStream in = StaffPortal.class.getResourceAsStream(name)) {
            if (in == null) {
                throw new IOException("missing " + name);
            }
            return readAll(in);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
