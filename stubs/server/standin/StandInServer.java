/*
 * Stand-in for the monitoring centre's server (a plain stand-in, not a rebuild of that server).
 *
 * It answers the calls the app makes to its server (login, the REST and handler endpoints, the
 * alarm and tracking packets, uploads and gallery files), the provider directory the app asks at
 * services.example and its providers' pictures at images.example, and the Google web APIs it
 * calls at maps.googleapis.com (place autocomplete,
 * place details, directions, reverse geocoding). It keeps an in-memory store seeded from
 * data.json beside it, filters reads by the parameters the app sends, and applies the app's
 * POST/PUT/DELETE to that store, so a later read shows the change. It commands no alarm panel and
 * sends no SMS, mail or push: those requests are only queued in the store.
 *
 * It speaks HTTP/1.1 on a ServerSocket (TLS on an SSLServerSocket for the https hosts) instead of
 * com.sun.net.httpserver, because the app sends raw '[', '{' and '|' in its query strings, which
 * that server refuses with 400.
 *
 * Alone:  java -cp <test classes>:<gson jar> -Djdk.net.hosts.file=stubs/server/hosts
 *         standin.StandInServer --port 8080 [--https-port 443] [--http80-port 80]
 *         [--data stubs/server/data.json] [--keystore file --keystore-password pw]
 *         (a port of -1 leaves that listener out, 0 takes any free port; the keystore may also
 *         come from -Dstandin.keystore / -Dstandin.keystore.password or javax.net.ssl.keyStore*)
 * Tests:  StandInServer s = StandInServer.start(0, 443, 80); s.port(); s.rows("events"); s.reset(); s.stop();
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.stream.JsonReader;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Every request is dispatched while holding this object's monitor, as are rows(), file() and
 * reset(), so the store (tables, files, config) sees one change at a time. Socket reading and
 * writing happen outside that lock, on the pool's daemon threads.
 */
public final class StandInServer {

    /**
     * Route name (lower case) -> {table, operations, key column, date column, query parameters
     * that filter as "param=column,...". Operations: S = GET /rest/search/name, G = GET
     * /rest/name[/key], P = POST /rest/name/, U = PUT /rest/name/key, D = DELETE /rest/name/key.
     */
    private static final Map<String, String[]> ROUTES = new HashMap<>();

    /**
     * Packs the spec in the order the other methods read it: [0] table, [1] operation letters, [2]
     * key column, [3] date column ("" means no default sort, and every parsable date bound fails),
     * [4] comma-separated param=column pairs. Calling route() again with the same name replaces
     * the earlier spec.
     */
    private static void route(String name, String table, String ops, String key, String date, String params) {
        ROUTES.put(name, new String[]{table, ops, key, date, params});
    }

    static {
        // Several routes share a table: smartpaniccuenta, spcuentaseguimiento and smartpanic all
        // read phones, and view() adds the user's columns to each (and, for the tracking search,
        // the last position).
        route("smartpaniccuenta", "phones", "S", "Id", "", "");
        route("spcuentaseguimiento", "phones", "S", "Id", "", "");
        route("smartpanic", "phones", "GU", "Id", "", "");
        route("smartpanicsui", "uiFiles", "S", "Id", "", "path=Path");
        route("vehicle", "vehicles", "S", "Id", "", "");
        route("dispositivomovil", "vehicles", "GU", "Id", "", "");
        route("cuentabydealerawcc", "accounts", "S", "cue_iid", "", "cuentaid=cue_iid");
        route("t_parametros", "parameters", "S", "par_ccodigo", "", "");
        route("p_recepcion", "calls", "S", "Id", "rec_tfechahora", "");
        route("p_grabacion_audio", "recordedCalls", "S", "Id", "gra_dfechahora", "");
        route("smsqueue", "notifications", "S", "Id", "que_tfechahora", "");
        route("smartmailprogramcuenta", "mailNotifications", "S", "Id", "SentDate", "");
        route("awcc_imagenesdeeventos", "eventImages", "S", "Id", "gri_dfechahora", "cue_iid=cue_iid");
        // For example, cuentas=5,9 becomes an IN condition on rec_iidcuenta, so the history can
        // span several accounts; alertas and tipos filter the alert and type columns the same way.
        route("reportehistorico", "events", "S", "Id", "rec_tfechahora",
                "cuentas=rec_iidcuenta,alertas=cod_nalerta,tipos=cod_ntipo");
        route("servtec", "techOrders", "S", "stc_iid", "stc_dfecha_modificacion", "");
        route("t_tiposervicio", "serviceTypes", "S", "Id", "", "");
        route("tggeofensebydealer", "dealerGeofences", "S", "Id", "", "");
        // geofense writes the dealerGeofences that tggeofensebydealer reads, and geofensecuenta
        // links them to accounts; matches() answers a cuentaId filter on dealerGeofences from
        // those links.
        route("geofense", "dealerGeofences", "PUD", "Id", "", "");
        route("geofensecuenta", "geofenceAccounts", "P", "Id", "", "");
        route("smarttrackgeofense", "geofences", "GPUD", "Id", "", "");
        route("m_cuentas_video", "cameras", "S", "cuv_idKey", "", "");
        route("m_cuentas_video_links", "cameraLinks", "S", "cvl_idKey", "", "");
        route("message", "messages", "SU", "Id", "DateCreated", "");
        route("p_encuesta_respondidassearch", "polls", "S", "enr_idkey", "", "");
        route("p_rximgbyfilter", "eventMedia", "S", "Id", "", "");
        // Positions posted here get an _tfechahoraOffset in rest(), and the newest one per IMEI is
        // what spcuentaseguimiento shows.
        route("p_posicionessp", "positions", "SP", "Id", "sp_tfechahora", "");
        route("tgposicionesgps", "vehiclePositions", "S", "gps_iid", "gps_isorawfechahora", "");
        // completeCommand fills in each posted command; the send-command handler and savesms later
        // move it from state 1 to state 2.
        route("p_comandos_ip", "sentCommands", "SP", "Id", "cmd_tfechahoraiso", "");
        // The app's id parameter selects the templates of one receiver through tcm_iReceptor.
        route("tgcomandos", "commandTemplates", "S", "Id", "", "tcm_iid=tcm_iid,id=tcm_iReceptor");
        route("p_push_queue", "pushQueue", "P", "Id", "", "");
        route("usuario", "users", "U", "usu_idKey", "", "");
        route("p_spremotebtn", "remoteButtons", "GPUD", "Id", "", "");
        route("smartmailprogram", "mailQueue", "P", "Id", "", "");
        route("panel", "panels", "G", "Id", "", "");
        route("t_paneles", "panelTypes", "G", "pan_ccodigo", "", "");
        route("t_medicos", "doctors", "G", "med_ccodigo", "", "");
        route("zona", "zones", "G", "Id", "", "");
    }

    /** /rest/cuenta/{id}/{list} -> {table, account column}; answered as a bare JSON array. */
    private static final Map<String, String[]> ACCOUNT_LISTS = new HashMap<>();

    static {
        // Each list keeps the rows whose account column equals the path's {id} under same(), so
        // "007" and "7" select the same rows.
        ACCOUNT_LISTS.put("usuario", new String[]{"users", "usu_iidcuenta"});
        ACCOUNT_LISTS.put("telefono", new String[]{"contacts", "tel_iidcuenta"});
        ACCOUNT_LISTS.put("horario", new String[]{"schedules", "hor_iidcuenta"});
        ACCOUNT_LISTS.put("horarioalternativo", new String[]{"altSchedules", "alt_iidcuenta"});
        ACCOUNT_LISTS.put("medicalinfo", new String[]{"medicalInfo", "mnf_iidcuenta"});
    }

    /** Keys the heartbeat answer carries in its Config (HeartBeatService reads these). */
    private static final String[] HEARTBEAT_KEYS = {"trackingEnabled", "trackingDistance", "trackingTime",
            "speedmax", "groupEnabled", "groupMax", "btnHomePanico", "btnHomeFuego", "btnHomeAsistencia",
            "btnHomeEnCamino"};

    /** Every key RequestServiceServiceResponse reads with getString; a new order carries them all. */
    private static final String TECH_ORDER_KEYS = "stc_iid_cuenta stc_inumero stc_ctipo_servicio stc_mobservaciones"
            + " stc_dfecha_desde_1 stc_dfecha_hasta_1 stc_dfecha_desde_2 stc_dfecha_hasta_2 stc_dfecha_desde_3"
            + " stc_dfecha_hasta_3 stc_dfecha_cierre stc_ccontacto stc_nestado stc_ctecnico_1 stc_ctecnico_2"
            + " stc_ctecnico_3 stc_ctecnico_4 stc_ctecnico_5 stc_yValor stc_nreclamo_1 stc_creclamo_1 stc_nreclamo_2"
            + " stc_creclamo_2 stc_nreclamo_3 stc_creclamo_3 stc_nreclamo_4 stc_creclamo_4 stc_nreclamo_5"
            + " stc_creclamo_5 stc_cmovil_1 stc_cmovil_2 stc_dfecha_modificacion stc_ioperador stc_minsumos"
            + " stc_dintecnico_1 stc_doutecnico_1 stc_dintecnico_2 stc_doutecnico_2 stc_dintecnico_3"
            + " stc_doutecnico_3 stc_cdeposito stf_dfecha_vto_orden stc_dsalida_al_cliente_DSS"
            + " stc_darribo_al_cliente_DSS stc_dsalida_desde_cliente_DSS stc_iforma_viaje_DSS stc_idorigenorden";

    /** Date formats found in the store and in the app's parameters, tried in this order. */
    private static final String[] DATE_FORMATS = {"M/d/yyyy h:mm:ss a", "yyyy-MM-dd'T'HH:mm:ss.SSS",
            "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "MM-dd-yyyy HH:mm:ss", "yyyy-MM-dd", "MM-dd-yyyy"};

    /**
     * Rows are live objects: PUT, login and the handlers change them in place. Reads therefore
     * hand out deep copies (view, array, rows) so that callers cannot edit the store.
     * LinkedHashMap keeps the tables in the order the data file gives them.
     */
    private final Map<String, List<JsonObject>> tables = new LinkedHashMap<>();
    /**
     * Holds uploaded bytes under the part's file name. serveFile looks up the uploads table first,
     * so a name present only in this map is not served.
     */
    private final Map<String, byte[]> files = new HashMap<>();
    /**
     * Every login Config and heartbeat answer starts from a deep copy of this, so the seeded
     * object itself is never changed.
     */
    private JsonObject config = new JsonObject();
    private final List<ServerSocket> sockets = new ArrayList<>();
    /**
     * The threads are daemons, so a running accept loop never keeps the JVM alive. Each listener
     * gets one accept loop and each connection one task.
     */
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stand-in-server");
        t.setDaemon(true);
        return t;
    });
    /**
     * Each stays -1 until open() binds it; in lenient mode a listener that failed to bind stays
     * -1, which main prints as off.
     */
    private int port = -1;
    private int httpsPort = -1;
    private int httpPort = -1;

    private final String dataFile;

    /**
     * A null dataFile makes seed() read -Dstandin.data or stubs/server/data.json, relative to the
     * working directory.
     */
    private StandInServer(String dataFile) throws IOException {
        this.dataFile = dataFile;
        seed();
    }

    /** Empties the store and the uploaded files and seeds the store again from the data file. */
    public synchronized void reset() throws IOException {
        // Clearing before seeding restores the rows that PUT and the handlers changed in place.
        // config is replaced only when the file has a config key; otherwise the old one stays.
        tables.clear();
        files.clear();
        seed();
    }

    /**
     * Every top-level key other than config whose value is an array becomes a table, and other
     * values are ignored. An array element that is not an object makes getAsJsonObject throw,
     * which fails the constructor or reset().
     */
    private void seed() throws IOException {
        String path = dataFile != null ? dataFile : System.getProperty("standin.data", "stubs/server/data.json");
        try (Reader in = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
            JsonObject root = JsonParser.parseReader(in).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : root.entrySet()) {
                if (e.getKey().equals("config")) {
                    config = e.getValue().getAsJsonObject();
                } else if (e.getValue().isJsonArray()) {
                    List<JsonObject> rows = table(e.getKey());
                    for (JsonElement row : e.getValue().getAsJsonArray()) rows.add(row.getAsJsonObject());
                }
            }
        }
    }

    /* ------------------------------------------------------------------ start, stop, store access */

    /**
     * Starts the app's server on a loopback port (0 = any free port) and, when their ports are not
     * -1, the https listener (keystore from -Dstandin.keystore or -Djavax.net.ssl.keyStore) and the
     * plain http listener of the fixed hosts.
     */
    public static StandInServer start(int port, int httpsPort, int httpPort) throws IOException {
        // Tests pass no keystore and are not lenient. An https port other than -1 therefore needs
        // -Dstandin.keystore or javax.net.ssl.keyStore, and any listener that cannot bind makes
        // start throw.
        StandInServer s = new StandInServer(null);
        s.open(port, httpsPort, httpPort, null, null, false);
        return s;
    }

    public int port() {
        return port;
    }

    /**
     * Closing each socket makes its blocked accept() throw, which ends that accept loop.
     * shutdownNow interrupts the pool, but a connection thread blocked in a socket read only ends
     * at its 30 s read timeout.
     */
    public void stop() {
        for (ServerSocket s : sockets) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
        pool.shutdownNow();
    }

    /** A copy of the rows of one table of the store (e.g. "events", "geofences", "positions"). */
    public synchronized List<JsonObject> rows(String table) {
        // An unknown table name creates the table empty; the copies keep a test from changing the
        // store through the result.
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : table(table)) out.add(row.deepCopy());
        return out;
    }

    /** The bytes of a file uploaded by the app, or null. */
    public synchronized byte[] file(String name) {
        // Returns the stored array itself, not a copy.
        return files.get(name);
    }

    public static void main(String[] args) throws Exception {
        Map<String, String> a = new HashMap<>();
        // Arguments come as --name value pairs, and a trailing name without a value is dropped.
        // Unlike start(), main is lenient: a failed bind on the https or plain http port only
        // prints a note.
        for (int i = 0; i + 1 < args.length; i += 2) a.put(args[i].replaceFirst("^--", ""), args[i + 1]);
        StandInServer s = new StandInServer(a.get("data"));
        s.open(Integer.parseInt(a.getOrDefault("port", "8080")),
                Integer.parseInt(a.getOrDefault("https-port", "443")),
                Integer.parseInt(a.getOrDefault("http80-port", "80")),
                a.get("keystore"), a.get("keystore-password"), true);
        System.out.println("Stand-in server: app server http://127.0.0.1:" + s.port
                + ", https hosts on " + s.httpsPort + ", http hosts on " + s.httpPort + " (-1 = off)");
        // All listeners run on daemon threads, so the main thread waits here forever to keep the
        // process alive.
        Thread.currentThread().join();
    }

    private void open(int appPort, int tlsPort, int plainPort, String keystore, String password, boolean lenient)
            throws IOException {
        // The app's listener is always opened, and its bind must succeed even when lenient. The
        // other two are skipped at -1 and, when lenient, their failures are only printed.
        port = listen(new ServerSocket(), appPort, false);
        if (plainPort >= 0) {
            try {
                httpPort = listen(new ServerSocket(), plainPort, false);
            } catch (IOException e) {
                if (!lenient) throw e;
                System.err.println("Stand-in server: no http listener on " + plainPort + ": " + e);
            }
        }
        if (tlsPort >= 0) {
            try {
                // The SSL context is built before binding, so a missing or unreadable keystore
                // fails this listener just as a taken port does.
                httpsPort = listen(sslContext(keystore, password).getServerSocketFactory().createServerSocket(),
                        tlsPort, true);
            } catch (Exception e) {
                if (!lenient) throw new IOException("no https listener on " + tlsPort, e);
                System.err.println("Stand-in server: no https listener on " + tlsPort + ": " + e);
            }
        }
    }

    /**
     * The file comes from the argument, else -Dstandin.keystore, else -Djavax.net.ssl.keyStore;
     * the password is chosen in the same order, ending at a fixed default. One password opens both
     * the store and its key, so a key with a different password makes kmf.init throw.
     */
    private static SSLContext sslContext(String keystore, String password) throws Exception {
        String file = keystore != null ? keystore
                : System.getProperty("standin.keystore", System.getProperty("javax.net.ssl.keyStore"));
        if (file == null) throw new IOException("no keystore given");
        String pw = password != null ? password : System.getProperty("standin.keystore.password",
                System.getProperty("javax.net.ssl.keyStorePassword", "changeit"));
        KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
        try (InputStream in = Files.newInputStream(Paths.get(file))) {
            ks.load(in, pw.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        // Null trust managers and a null random source take the JDK defaults.
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    /**
     * Binds to the loopback address only. setReuseAddress lets a restarted server bind a port
     * still in TIME_WAIT, and the returned port is the real one when p is 0.
     */
    private int listen(ServerSocket ss, int p, boolean tls) throws IOException {
        ss.setReuseAddress(true);
        ss.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), p));
        sockets.add(ss);
        // The accept loop runs on the pool. When accept() throws, as it does once stop() closes
        // the socket, the loop ends; each accepted connection is served on its own pool task.
        pool.execute(() -> {
            while (!ss.isClosed()) {
                try {
                    Socket c = ss.accept();
                    pool.execute(() -> serve(c, tls));
                } catch (IOException e) {
                    return;
                }
            }
        });
        return ss.getLocalPort();
    }

    /* ------------------------------------------------------------------ HTTP */

    private static final class Req {
        String method;
        String path;
        /**
         * The path with trailing slashes removed and lower-cased; dispatch matches its fixed
         * routes on this.
         */
        String lower;
        /**
         * Segments keep their original case, and runs of slashes collapse: "/rest//cuenta/7/"
         * gives rest, cuenta, 7. The root path gives one empty segment.
         */
        String[] seg;
        final Map<String, String> query = new HashMap<>();
        final Map<String, String> headers = new HashMap<>();
        byte[] body = new byte[0];
        boolean tls;
        /**
         * Echoed by login as readerPort and in the images address, so the app calls back on the
         * port it reached.
         */
        int localPort;

        /**
         * Query names were stored lower-cased, so q("idAplicacion") finds idaplicacion. A missing
         * parameter reads as "" rather than null, and the callers' isEmpty checks rely on that.
         */
        String q(String name) {
            return query.getOrDefault(name.toLowerCase(Locale.ROOT), "");
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    private static final class Res {
        final int status;
        final String type;
        final byte[] body;

        Res(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** Reads one request, answers it and closes the connection (Connection: close). */
    private void serve(Socket socket, boolean tls) {
        try (Socket c = socket) {
            // A client that sends nothing for 30 s has its read time out; the outer catch swallows
            // that, which frees the thread.
            c.setSoTimeout(30000);
            InputStream in = c.getInputStream();
            String line = readLine(in);
            if (line == null || line.isEmpty()) return;
            // parts[1] is the request target; a request line holding only a method falls back to
            // "/".
            String[] parts = line.split(" ");
            Req r = new Req();
            r.method = parts[0].toUpperCase(Locale.ROOT);
            r.tls = tls;
            r.localPort = c.getLocalPort();
            String target = parts.length > 1 ? parts[1] : "/";
            // Headers end at the first empty line. Names are lower-cased, and a repeated header
            // keeps its last value.
            for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
                int colon = h.indexOf(':');
                if (colon > 0) r.headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
            }
            // The body is read only by Content-Length; without that header it stays empty.
            // readNBytes returns fewer bytes if the stream ends first.
            if (r.headers.containsKey("content-length")) {
                r.body = in.readNBytes(Integer.parseInt(r.headers.get("content-length")));
            }
            int mark = target.indexOf('?');
            // The path is decoded with '+' kept literal, whereas query names and values decode '+'
            // to a space, as form encoding does.
            r.path = decode(mark < 0 ? target : target.substring(0, mark), false);
            if (mark >= 0) {
                for (String pair : target.substring(mark + 1).split("&")) {
                    int eq = pair.indexOf('=');
                    String k = decode(eq < 0 ? pair : pair.substring(0, eq), true).toLowerCase(Locale.ROOT);
                    // The first occurrence of a query name wins, and a name without '=' maps to
                    // "". Names are lower-cased, values are not.
                    if (!r.query.containsKey(k)) r.query.put(k, eq < 0 ? "" : decode(pair.substring(eq + 1), true));
                }
            }
            String trimmed = r.path.replaceAll("/+$", "");
            r.lower = trimmed.toLowerCase(Locale.ROOT);
            r.seg = trimmed.replaceFirst("^/+", "").split("/+");
            Res res;
            try {
                // The lock covers only dispatch, so a slow client's I/O never holds up other
                // requests' access to the store.
                synchronized (this) {
                    res = dispatch(r);
                }
            } catch (Exception e) {
                // Any exception from a handler becomes a 500 JSON error whose message is the
                // exception's toString. success is the string "false" here, where error() writes a
                // boolean.
                res = json(500, put(new JsonObject(), "success", "false", "message", e.toString()));
            }
            OutputStream out = c.getOutputStream();
            // Every status below 400 gets the reason phrase OK and every other status Error.
            // Connection: close and an exact Content-Length give one answer per connection.
            out.write(("HTTP/1.1 " + res.status + (res.status < 400 ? " OK" : " Error") + "\r\nContent-Type: " + res.type
                    + "\r\nContent-Length: " + res.body.length + "\r\nConnection: close\r\n\r\n")
                    .getBytes(StandardCharsets.ISO_8859_1));
            out.write(res.body);
            out.flush();
        } catch (Exception ignored) {
            // a dropped or malformed connection ends here
        }
    }

    /**
     * Reads bytes up to '\n' and drops every '\r'. At end of stream it returns the partial line,
     * or null if nothing was read. ISO-8859-1 maps each byte to one char, so UTF-8 header text
     * stays as its raw bytes.
     */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int ch = in.read(); ch != '\n'; ch = in.read()) {
            if (ch < 0) return b.size() == 0 ? null : b.toString(StandardCharsets.ISO_8859_1);
            if (ch != '\r') b.write(ch);
        }
        return b.toString(StandardCharsets.ISO_8859_1);
    }

    /**
     * With plusIsSpace false, '+' is first escaped to %2B so that it survives decoding. A
     * malformed escape, such as a lone '%', makes URLDecoder throw, and the text is then returned
     * as it came.
     */
    private static String decode(String s, boolean plusIsSpace) {
        try {
            return URLDecoder.decode(plusIsSpace ? s : s.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /* ------------------------------------------------------------------ routing */

    private Res dispatch(Req r) {
        // Prefix routes (directory, Google APIs, pictures) are checked before the fixed paths. p
        // is lower-cased but s keeps its case, so the providerImages segment must match exactly.
        String p = r.lower;
        String[] s = r.seg;
        if (p.startsWith("/spservices/")) return directory(r, p);
        if (p.startsWith("/maps/api/")) return google(r, p);
        // /images/ and /extrabuttons/ match in any case because p is lower-cased; a path not
        // ending in .png falls through to the routes below.
        if ((p.startsWith("/images/") || p.startsWith("/extrabuttons/")) && p.endsWith(".png")) return picture(p);
        if (s.length == 3 && s[0].equals("providerImages") && p.endsWith(".jpeg")) return providerPicture(s[1], s[2].replaceFirst("\\.jpeg$", ""));
        switch (p) {
            case "/rest/smartpanic/login":
                return login(r);
            case "/handler/smartpanicsalarmhandler":
                return alarm(r);
            case "/handler/searchpost":
                // SearchPost is answered only for search=AltaMascotaCuenta, in any case; any other
                // search gets 404.
                return r.q("search").equalsIgnoreCase("AltaMascotaCuenta") ? addPet(r) : notFound();
            case "/handler/irs_sendcommand_handler":
                return sendPendingCommands(r.q("id"));
            case "/handler/encuestahtml":
                return pollPage(r);
            case "/landing":
                return landingPage(r);
            case "/landing/register":
                return landingRegister(r);
            case "/rest/upload/new":
                return upload(r);
            case "/rest/upload/get":
                return serveFile(r.q("filename"));
            case "/rest/security/modules":
                return json(200, array(table("modules")));
            // This path answers the accountModules table wrapped as {"modules": [...]}, while
            // /rest/security/modules answers a bare array.
            case "/rest/security/modules/11/security": {
                JsonObject o = new JsonObject();
                o.add("modules", array(table("accountModules")));
                return json(200, o);
            }
            default:
                break;
        }
        // gallery/.../name serves the upload named by the last segment; the segments in between
        // are ignored.
        if (s.length >= 2 && s[0].equalsIgnoreCase("gallery")) return serveFile(s[s.length - 1]);
        if (s.length >= 2 && s[0].equalsIgnoreCase("rest")) {
            String name = s[1].toLowerCase(Locale.ROOT);
            // /rest/search/{name} needs exactly three segments. A deeper path under search falls
            // through to 404, because no route is named search.
            if (name.equals("search") && s.length == 3) return search(r, s[2].toLowerCase(Locale.ROOT));
            if (name.equals("cuenta") && (s.length == 3 || s.length == 4)) return account(r, s);
            String[] spec = ROUTES.get(name);
            // Only /rest/name and /rest/name/key reach rest(); anything deeper gets 404.
            if (spec != null && s.length <= 3) return rest(r, name, spec, s.length == 3 ? s[2] : null);
        }
        return notFound();
    }

    /**
     * sertecCreaDesdeSp and saveSms are checked before the method, so any method runs them. Every
     * other name needs a route containing S and a GET.
     */
    private Res search(Req r, String name) {
        if (name.equals("serteccreadesdesp")) return createTechOrder(r);
        if (name.equals("savesms")) return saveSms(r);
        String[] spec = ROUTES.get(name);
        if (spec == null || spec[1].indexOf('S') < 0 || !r.method.equals("GET")) return notFound();
        return json(200, envelope(r, name, spec));
    }

    /**
     * Each method needs its letter in the route's operations and the right shape: GET with or
     * without a key (G; without a key it answers like a search), POST only to the collection (P),
     * PUT and DELETE only to a key (U, D). Anything else ends in 404.
     */
    private Res rest(Req r, String name, String[] spec, String id) {
        String t = spec[0];
        String ops = spec[1];
        String key = spec[2];
        // The key is compared with same(), so "12" and "12.0" name the same row; find() returns
        // the first match.
        JsonObject row = id == null ? null : find(t, key, id);
        switch (r.method) {
            case "GET":
                if (ops.indexOf('G') < 0) break;
                if (id == null) return json(200, envelope(r, name, spec));
                return row == null ? notFound() : json(200, view(name, row));
            case "POST":
                if (ops.indexOf('P') < 0 || id != null) break;
                JsonObject body = body(r);
                // The key is set to one more than the largest numeric key and overwrites any key
                // in the body. For example, keys 3, 7 and "x" give "8". Deleting the top row lets
                // its number be used again.
                body.addProperty(key, nextId(t, key));
                if (name.equals("p_posicionessp")) {
                    // A posted position keeps its own sp_tfechahora. Its _tfechahoraOffset is that
                    // date in the server's text, or now when the date does not parse.
                    Date d = date(str(body, "sp_tfechahora"));
                    body.addProperty("_tfechahoraOffset", us(d == null ? new Date() : d));
                }
                if (name.equals("p_comandos_ip")) completeCommand(body);
                // The body object itself is stored and answered, so the reply shows the assigned
                // key and any added fields.
                table(t).add(body);
                return json(200, body);
            case "PUT":
                if (ops.indexOf('U') < 0 || id == null) break;
                if (row == null) return notFound();
                for (Map.Entry<String, JsonElement> e : body(r).entrySet()) {
                    // PUT merges: each body field replaces or adds a column, except the key
                    // column, so a PUT cannot rename a row. Columns absent from the body stay, and
                    // a JSON null in the body sets its column to "".
                    if (!e.getKey().equals(key)) row.add(e.getKey(), e.getValue());
                }
                return json(200, view(name, row));
            case "DELETE":
                if (ops.indexOf('D') < 0 || id == null) break;
                if (row == null) return notFound();
                table(t).remove(row);
                return json(200, ok());
            default:
                break;
        }
        return notFound();
    }

    /** GET /rest/cuenta/{id}: the account; GET /rest/cuenta/{id}/{list}: a bare array of its rows. */
    private Res account(Req r, String[] s) {
        if (!r.method.equals("GET")) return notFound();
        if (s.length == 3) {
            // The stored account is answered as a deep copy, without view() additions.
            JsonObject row = find("accounts", "cue_iid", s[2]);
            return row == null ? notFound() : json(200, row.deepCopy());
        }
        String[] list = ACCOUNT_LISTS.get(s[3].toLowerCase(Locale.ROOT));
        if (list == null) return notFound();
        List<JsonObject> rows = new ArrayList<>();
        // An account that matches no rows, or that does not exist, gives [].
        for (JsonObject row : table(list[0])) if (same(get(row, list[1]), s[2])) rows.add(row.deepCopy());
        // The date column is empty, so these lists are sorted only when the request has sort=.
        // They are paged by start, limit and page like any search.
        sort(r, "", rows);
        return json(200, array(page(r, rows)));
    }

    /* ------------------------------------------------------------------ reads */

    /** {"success":true,"total":N,"rows":[...]} of the rows that pass the request's filters. */
    private JsonObject envelope(Req r, String name, String[] spec) {
        // total counts every row that passed the filters before paging, so the app can tell how
        // many pages exist; rows holds only the requested page.
        List<JsonObject> rows = select(r, name, spec);
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.addProperty("total", rows.size());
        o.add("rows", array(page(r, rows)));
        return o;
    }

    /**
     * All conditions are ANDed. They come from three sources: the ExtJS filter parameter, the
     * route's param=column pairs (each an IN over a comma list), and fechaDesde/fechaHasta. Rows
     * are tested as view() shows them, so joined columns such as the user's can be filtered on.
     */
    private List<JsonObject> select(Req r, String name, String[] spec) {
        List<String[]> conditions = new ArrayList<>();
        // A single filter object is wrapped in an array, so filter={...} and filter=[{...}] work
        // alike. A filter that does not parse adds no condition.
        JsonElement f = parse(r.q("filter"));
        if (f != null && f.isJsonObject()) {
            JsonArray one = new JsonArray();
            one.add(f);
            f = one;
        }
        if (f != null && f.isJsonArray()) {
            for (JsonElement e : f.getAsJsonArray()) {
                if (!e.isJsonObject()) continue;
                String prop = str(e.getAsJsonObject(), "property");
                // The operator follows a colon in the property: "rec_iidcuenta:in" with value
                // "1,2" gives column rec_iidcuenta and operator IN. Without a colon the operator
                // is "", meaning equality.
                int colon = prop.indexOf(':');
                conditions.add(new String[]{colon < 0 ? prop : prop.substring(0, colon),
                        colon < 0 ? "" : prop.substring(colon + 1).toUpperCase(Locale.ROOT),
                        str(e.getAsJsonObject(), "value")});
            }
        }
        for (String pair : spec[4].split(",")) {
            String[] kv = pair.split("=");
            // A pair whose parameter is absent or empty adds nothing, so omitting it keeps every
            // row.
            if (kv.length == 2 && !r.q(kv[0]).isEmpty()) conditions.add(new String[]{kv[1], "IN", r.q(kv[0])});
        }
        for (String limit : new String[]{"fechaDesde", "fechaHasta"}) {
            // The bounds are stored as conditions named after the parameter; matches() recognises
            // those names and compares the route's date column.
            if (!r.q(limit).isEmpty()) conditions.add(new String[]{limit, "", r.q(limit)});
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : table(spec[0])) {
            JsonObject v = view(name, row);
            // the tracking search lists only the phones that have reported a position
            if (name.equals("spcuentaseguimiento") && !v.has("sp_rLatitud")) continue;
            boolean pass = true;
            // With no conditions, every row passes.
            for (String[] c : conditions) pass &= matches(spec, v, c[0], c[1], c[2]);
            if (pass) out.add(v);
        }
        // Sorting comes before paging, so pages follow the requested or default order.
        sort(r, spec[3], out);
        return out;
    }

    /** One ExtJS filter: property[:operator] against value; fechaDesde/fechaHasta bound the date column. */
    private boolean matches(String[] spec, JsonObject row, String prop, String op, String value) {
        // A bound that does not parse is ignored. A row whose date is empty or unparsable fails
        // any parsable bound, and so does every row of a route with no date column. A bare day (no
        // ':') as upper bound is extended by 86 399 999 ms, to the last millisecond of that day.
        if (prop.equalsIgnoreCase("fechaDesde") || prop.equalsIgnoreCase("fechaHasta")) {
            Date limit = date(value);
            if (limit == null) return true;
            Date d = date(get(row, spec[3]));
            if (d == null) return false;
            // The lower bound is inclusive: a row stamped exactly at fechaDesde is kept.
            if (prop.equalsIgnoreCase("fechaDesde")) return !d.before(limit);
            // a day alone as upper bound runs to the end of that day
            return !d.after(value.contains(":") ? limit : new Date(limit.getTime() + 86_399_999L));
        }
        // cuentaId is not a column of a dealer geofence. The filter keeps the fences that
        // geofenceAccounts links to that account, matching the link's GeoFenseId against the row's
        // Id.
        if (prop.equalsIgnoreCase("cuentaId") && spec[0].equals("dealerGeofences")) {
            for (JsonObject link : table("geofenceAccounts")) {
                if (same(str(link, "CuentaId"), value) && same(str(link, "GeoFenseId"), str(row, "Id"))) return true;
            }
            return false;
        }
        // A missing column reads as "", so for rows lacking the column an equality test against ""
        // passes.
        String have = get(row, prop);
        List<String> list = new ArrayList<>();
        // The value is always split on commas, but only IN, NOT and NOTININT use the list; the
        // default case compares the whole value.
        for (String v : value.split(",")) list.add(v.trim());
        switch (op) {
            case "NOT":
            case "NOTININT":
                return !in(have, list);
            case "IN":
                return in(have, list);
            case "LIKENOT":
                // With an empty value every row fails, since any text contains "".
                return !have.toLowerCase(Locale.ROOT).contains(value.toLowerCase(Locale.ROOT));
            case "ISNOTNULLOREMPTYTRIM":
                return !have.trim().isEmpty();
            default:
                // Any other operator, LIKE or "" included, falls back to same(): case-insensitive,
                // trimmed, and numeric, so "5" equals "5.00".
                return same(have, value);
        }
    }

    /** Sorts by the request's sort=[{property,direction}], else by the date column, newest first. */
    private static void sort(Req r, String dateColumn, List<JsonObject> rows) {
        // Only the first sort entry counts, and an entry without direction "DESC" sorts ascending.
        // Without sort=, the date column sorts newest first; an empty column leaves the stored
        // order.
        String prop = dateColumn;
        boolean desc = true;
        JsonElement s = parse(r.q("sort"));
        if (s != null && s.isJsonArray() && s.getAsJsonArray().size() > 0 && s.getAsJsonArray().get(0).isJsonObject()) {
            JsonObject o = s.getAsJsonArray().get(0).getAsJsonObject();
            prop = str(o, "property");
            desc = str(o, "direction").equalsIgnoreCase("DESC");
        }
        if (prop.isEmpty()) return;
        final String p = prop;
        final int sign = desc ? -1 : 1;
        // List.sort is stable, so rows with equal keys keep their stored order. compare() orders
        // dates by time, then numbers by value, then text ignoring case.
        rows.sort((a, b) -> sign * compare(get(a, p), get(b, p)));
    }

    /** Paging: start/limit, or page/limit when start is 0 (the app pages with page=N&start=0). */
    private static List<JsonObject> page(Req r, List<JsonObject> rows) {
        // Example: page=3&start=0&limit=25 gives start 50 and rows 50 to 74, while
        // start=10&limit=5 gives rows 10 to 14 whatever page says. A limit of 0, or none, returns
        // everything from start; a start past the end gives an empty list.
        int limit = integer(r.q("limit"), 0);
        int start = integer(r.q("start"), 0);
        int page = integer(r.q("page"), 1);
        if (start <= 0 && page > 1 && limit > 0) start = (page - 1) * limit;
        int from = Math.min(Math.max(start, 0), rows.size());
        int to = limit > 0 ? Math.min(from + limit, rows.size()) : rows.size();
        // The sublist is copied, so the page does not stay a view of the backing list.
        return new ArrayList<>(rows.subList(from, to));
    }

    /** A copy of a row as a read shows it: phones with their user (and last position), vehicles with their last position. */
    private JsonObject view(String name, JsonObject row) {
        // The user's fields only fill keys the phone lacks. The last position's sp_ and _ fields,
        // and a vehicle's gps_ fields, replace same-named columns.
        JsonObject v = row.deepCopy();
        if (name.equals("smartpaniccuenta") || name.equals("spcuentaseguimiento") || name.equals("smartpanic")) {
            // The phone's usu_idKey picks its user; a phone without one gets no user fields,
            // because find() ignores an empty value.
            JsonObject user = find("users", "usu_idKey", str(row, "usu_idKey"));
            if (user != null) {
                for (Map.Entry<String, JsonElement> e : user.entrySet()) if (!v.has(e.getKey())) v.add(e.getKey(), e.getValue());
            }
            if (name.equals("spcuentaseguimiento")) {
                JsonObject last = latest("positions", "sp_cIMEI", str(row, "Imei"), "sp_tfechahora");
                if (last != null) {
                    for (Map.Entry<String, JsonElement> e : last.entrySet()) {
                        if (e.getKey().startsWith("sp_") || e.getKey().startsWith("_")) v.add(e.getKey(), e.getValue());
                    }
                }
            }
        }
        if (name.equals("vehicle") || name.equals("dispositivomovil")) {
            // A vehicle's last position is the vehiclePositions row for its cue_iid with the
            // latest gps_isorawfechahora.
            JsonObject last = latest("vehiclePositions", "gps_idCuenta", str(row, "cue_iid"), "gps_isorawfechahora");
            if (last != null) {
                for (Map.Entry<String, JsonElement> e : last.entrySet()) if (e.getKey().startsWith("gps_")) v.add(e.getKey(), e.getValue());
            }
        }
        return v;
    }

    /**
     * On equal dates the later row in the table wins, because >= lets it replace best. An empty
     * value matches nothing and gives null.
     */
    private JsonObject latest(String table, String column, String value, String dateColumn) {
        JsonObject best = null;
        for (JsonObject row : table(table)) {
            if (!value.isEmpty() && same(str(row, column), value)
                    && (best == null || compare(str(row, dateColumn), str(best, dateColumn)) >= 0)) best = row;
        }
        return best;
    }

    /* ------------------------------------------------------------------ login */

    /**
     * rest/smartpanic/login?json= : a body with Nombre and Telefono (plus CuentaId and GrupoId from
     * a QR) is matched against the phones by name and phone; a body without them (LoginConfig) by
     * the device's Imei. A match binds the sending device to the phone and answers its SmartPanic
     * with the Config; a disabled phone answers STATUS=DISABLED, an unknown one no SmartPanic and
     * STATUS=LANDING when a landing page is configured, else CTANOASIGN.
     */
    private Res login(Req r) {
        // The body comes in the json query parameter. An absent or unparsable one reads as an
        // empty object, which becomes an Imei login without an Imei and finds no phone.
        JsonObject b = obj(parse(r.q("json")));
        String name = str(b, "Nombre").trim();
        // Phone numbers compare by digits only, so spaces, dashes, brackets and a leading '+' make
        // no difference.
        String phone = digits(str(b, "Telefono"));
        String imei = str(b, "Imei");
        JsonObject sp = null;
        // The first matching phone wins. CuentaId and GrupoId from a QR narrow the name-and-phone
        // match only when they are present.
        for (JsonObject p : table("phones")) {
            boolean hit = name.isEmpty()
                    ? !imei.isEmpty() && imei.equals(str(p, "Imei"))
                    : name.equalsIgnoreCase(str(p, "Nombre").trim()) && phone.equals(digits(str(p, "Telefono")))
                    && (str(b, "CuentaId").isEmpty() || same(str(b, "CuentaId"), str(p, "CuentaId")))
                    && (str(b, "GrupoId").isEmpty() || same(str(b, "GrupoId"), str(p, "GrupoId")));
            if (hit) {
                sp = p;
                break;
            }
        }
        JsonObject res = new JsonObject();
        JsonObject cfg = config.deepCopy();
        String host = r.headers.getOrDefault("host", "127.0.0.1");
        host = host.startsWith("[") ? host.substring(0, host.indexOf(']') + 1)
                : host.contains(":") ? host.substring(0, host.lastIndexOf(':')) : host;
        String self = (r.tls ? "https://" : "http://") + host;
        cfg.addProperty("readerIp", self);
        cfg.addProperty("readerPort", String.valueOf(r.localPort));
        cfg.addProperty("images", self + ":" + r.localPort + "/images");
        res.add("Config", cfg);
        // Only Enabled "0" disables a phone; a missing column counts as enabled. A disabled phone
        // is not bound to the device.
        if (sp != null && str(sp, "Enabled").equals("0")) {
            res.addProperty("STATUS", "DISABLED");
        } else if (sp == null) {
            // a dealer with a landing page offers this device its registration form
            JsonObject dealer = find("providers", "dealer", str(b, "Dealer"));
            // The landing address gets this server's own host and port in front and the device's
            // imei appended, so that the form can bind that device.
            if (dealer != null && !str(dealer, "LandingMobileURL").isEmpty()) {
                cfg.addProperty("LandingMobileURL", self + ":" + r.localPort + str(dealer, "LandingMobileURL") + "?imei=" + imei);
            }
            // The status is LANDING whenever the Config ends up with a LandingMobileURL, and that
            // address may also come from the data file's config.
            res.addProperty("STATUS", str(cfg, "LandingMobileURL").isEmpty() ? "CTANOASIGN" : "LANDING");
        } else {
            // one device is one phone: the device leaves any phone it was bound to before
            for (JsonObject p : table("phones")) if (p != sp && !imei.isEmpty() && imei.equals(str(p, "Imei"))) p.addProperty("Imei", "");
            // Only non-empty fields from the body replace the phone's, so a login that omits
            // pushToken keeps the stored one.
            for (String k : new String[]{"Imei", "pushToken", "Marca", "Modelo", "Version", "Tipo"}) {
                if (!str(b, k).isEmpty()) sp.addProperty(k, str(b, k));
            }
            JsonObject s = new JsonObject();
            // A phone whose CuentaId is empty or not an integer makes parseLong throw, which turns
            // the whole login into a 500.
            s.addProperty("idcuenta", Long.parseLong(str(sp, "CuentaId")));
            s.addProperty("grupoid", str(sp, "GrupoId"));
            s.addProperty("awccusertoken", str(sp, "awccusertoken"));
            s.addProperty("telefono", str(sp, "Telefono"));
            s.addProperty("awccUserId", integer(str(sp, "awccUserId"), 0));
            s.addProperty("nombre", str(sp, "Nombre"));
            // The phone's Config column holds JSON text, parsed here into an object; an empty or
            // unparsable value gives {}.
            s.add("config", obj(parse(str(sp, "Config"))));
            s.add("appVersions", new JsonArray());
            s.addProperty("cue_clinea", str(sp, "cue_clinea"));
            s.addProperty("tel_idKey", str(sp, "tel_idKey"));
            res.addProperty("STATUS", "OK");
            res.add("SmartPanic", s);
        }
        return json(200, res);
    }

    /* ------------------------------------------------------------------ writes with side effects */

    /**
     * handler/SmartPanicsAlarmHandler: the EventPacket (a JS object literal) is stored as an event
     * of the account of the phone whose Imei is its accountId, its news after the centre's
     * "[SmartPanics]" tag, with its photo/audio/video as event media named by the file the phone
     * uploaded (accountId_id). With data=true (heartbeat) it answers the phone's Config and geofences.
     */
    private Res alarm(Req r) {
        // Lenient parsing accepts the packet's JS object literal, with unquoted names or single
        // quotes. Anything other than a POST carrying an object gets 400.
        JsonElement parsed = parse(r.text());
        if (!r.method.equals("POST") || parsed == null || !parsed.isJsonObject()) return json(400, error("not an event"));
        JsonObject p = parsed.getAsJsonObject();
        String imei = str(p, "accountId");
        // An unknown IMEI still stores the event, with an empty account and user name.
        JsonObject phone = imei.isEmpty() ? null : find("phones", "Imei", imei);
        JsonObject pos = obj(p.get("positioninfo"));
        String cid = str(p, "eventCID");
        String zone = str(p, "eventzone");
        SimpleDateFormat packetDate = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        // Any '@' is dropped before eventDateTime is parsed as yyyyMMddHHmmss; text that does not
        // parse dates the event now. The date is stored both in the server's text and in ISO form.
        Date when = packetDate.parse(str(p, "eventDateTime").replace("@", ""), new ParsePosition(0));
        if (when == null) when = new Date();
        // The event's Id and rec_iid are the same number, so media rows can point to the event
        // through rec_iid.
        String id = nextId("events", "Id");
        JsonObject e = put(new JsonObject(), "Id", id, "rec_iid", id,
                "rec_iidcuenta", phone == null ? "" : str(phone, "CuentaId"), "rec_cTerminal", imei,
                "rxt_cEvento", cid, "rec_calarma", cid, "cod_ccodigo", cid, "cod_cdescripcion", cid,
                "cod_ncolor", "16777215", "cod_ncolorletra", "0", "cod_nalerta", "0", "cod_ntipo", "0",
                "cod_nWebCliente", "1", "rec_czona", zone, "zon_cdescripcion", zone, "_zon_cdescripcion", zone,
                "rec_tfechahora", us(when), "_tfechahoraOffset", us(when), "rec_isoFechaHora", iso(when, false),
                "gps_rLatitud", str(pos, "latitude"), "gps_rLongitud", str(pos, "longitude"),
                "gps_rAccuracy", str(pos, "accuracy"), "rec_cObservaciones", str(p, "news").isEmpty() ? "" : "[SmartPanics] " + str(p, "news").replace("%27", "'"),
                "usu_cnombre", phone == null ? "" : str(phone, "Nombre"),
                "usuario_cnombre", phone == null ? "" : str(phone, "Nombre"), "_Origen", "SmartPanic", "_Puerto", "");
        JsonObject code = find("alarmCodes", "cod_ccodigo", cid);
        // The alarm code row for this CID overwrites the placeholder columns above, so the
        // history's alertas and tipos filters see the configured alert and type.
        if (code != null) for (Map.Entry<String, JsonElement> c : code.entrySet()) e.add(c.getKey(), c.getValue());
        table("events").add(e);
        // Each media id in the packet adds one eventMedia row, typed JPG, MP3 or MP4, whose path
        // names the file the phone uploaded as imei_id. An id that is missing adds nothing.
        String[][] media = {{"imageId", "JPG"}, {"audioId", "MP3"}, {"videoId", "MP4"}};
        for (String[] m : media) {
            String f = str(p, m[0]);
            if (f.isEmpty()) continue;
            String mid = nextId("eventMedia", "Id");
            table("eventMedia").add(put(new JsonObject(), "Id", mid, "rxi_iId", mid, "rxi_iRecId", id, "rec_iid", id,
                    "rec_iidcuenta", str(e, "rec_iidcuenta"), "rxi_cImg", "\\SharedImages\\postimages\\" + imei + "_" + f,
                    "rxi_cCarpeta", "postimages", "rxi_cTipo", m[1], "rxi_nEstado", "1", "rec_calarma", cid,
                    "cod_cdescripcion", str(e, "cod_cdescripcion"), "rec_tfechahora", us(when)));
        }
        // Without data=true the answer is success plus the new event's Id.
        if (!r.q("data").equalsIgnoreCase("true")) return json(200, put(ok(), "Id", id));
        JsonObject merged = config.deepCopy();
        // The phone's own Config overrides the server config key by key, and only HEARTBEAT_KEYS
        // present in either are kept, so a trackingTime set on the phone beats the server's.
        if (phone != null) for (Map.Entry<String, JsonElement> c : obj(parse(str(phone, "Config"))).entrySet()) merged.add(c.getKey(), c.getValue());
        JsonObject cfg = new JsonObject();
        for (String k : HEARTBEAT_KEYS) if (merged.has(k)) cfg.add(k, merged.get(k));
        List<JsonObject> fences = new ArrayList<>();
        // Geofences are chosen by the imei query parameter, not by the packet's accountId, and are
        // answered as {"rows": [...]}.
        for (JsonObject g : table("geofences")) if (same(str(g, "Imei"), r.q("imei"))) fences.add(g);
        JsonObject geo = new JsonObject();
        geo.add("rows", array(fences));
        JsonObject out = new JsonObject();
        out.add("Config", cfg);
        out.add("Geocercas", geo);
        return json(200, out);
    }

    /** POST rest/p_comandos_ip/: the command sent gets its id, ISO date, account and template fields. */
    private void completeCommand(JsonObject c) {
        // cmd_iid copies the Id that rest() has just assigned, so this must run after the key is
        // set.
        c.addProperty("cmd_iid", str(c, "Id"));
        Date d = date(str(c, "cmd_tfechahora"));
        // cmd_tfechahoraiso, the route's date column, carries milliseconds; a command without a
        // parsable date is stamped now.
        c.addProperty("cmd_tfechahoraiso", iso(d == null ? new Date() : d, true));
        JsonObject account = find("accounts", "cue_iid", str(c, "cmd_idCuenta"));
        if (account != null) {
            // The account's cue_ columns and each matching template's tcm_ columns overwrite
            // same-named body fields; when several templates match, the last wins.
            for (Map.Entry<String, JsonElement> e : account.entrySet()) if (e.getKey().startsWith("cue_")) c.add(e.getKey(), e.getValue());
        }
        for (JsonObject t : table("commandTemplates")) {
            if (same(str(t, "tcm_iid"), str(c, "cmd_iComando")) && same(str(t, "tcm_iReceptor"), str(c, "cmd_idReceptor"))) {
                for (Map.Entry<String, JsonElement> e : t.entrySet()) if (e.getKey().startsWith("tcm_")) c.add(e.getKey(), e.getValue());
            }
        }
    }

    /** handler/IRS_SENDCOMMAND_handler?id=: the account's pending commands (1) go to "in process" (2). */
    private Res sendPendingCommands(String accountId) {
        // Only a state of exactly "1" moves. total is sent as a string and counts the commands
        // moved.
        int n = 0;
        for (JsonObject c : table("sentCommands")) {
            if (same(str(c, "cmd_idCuenta"), accountId) && str(c, "cmd_nEstado").equals("1")) {
                put(c, "cmd_nEstado", "2", "cmd_tEnvioFechaHora", us(new Date()));
                n++;
            }
        }
        return json(200, put(ok(), "total", String.valueOf(n)));
    }

    /** rest/search/savesms: queues the SMS of a command in the account's SMS queue; the command goes to "in process". */
    private Res saveSms(Req r) {
        // The SMS is only queued, with state 0. A missing or unknown idCmd still queues it and
        // answers success.
        table("notifications").add(put(new JsonObject(), "Id", nextId("notifications", "Id"), "cue_iid", r.q("iCuenta"),
                "que_tfechahora", us(new Date()), "que_cAsunto", r.q("cMessageMerge"), "que_cDestino", r.q("cDestinoSMS"),
                "que_nEstado", "0", "que_iModem", r.q("iModemSMS")));
        JsonObject c = find("sentCommands", "Id", r.q("idCmd"));
        if (c != null) put(c, "cmd_nEstado", "2", "cmd_tEnvioFechaHora", us(new Date()));
        return json(200, ok());
    }

    /** rest/search/sertecCreaDesdeSp: a GET that creates a technical-service order and answers it in rows. */
    private Res createTechOrder(Req r) {
        JsonObject o = new JsonObject();
        // Every key the app reads starts as "", so the order the app parses never lacks a field;
        // the put below fills in the known ones.
        for (String k : TECH_ORDER_KEYS.split(" ")) o.addProperty(k, "");
        String id = nextId("techOrders", "stc_iid");
        // An unknown tip_idKey leaves the service type name empty.
        JsonObject type = find("serviceTypes", "tip_idKey", r.q("tip_idKey"));
        String typeName = type == null ? "" : str(type, "tip_cdescripcion");
        put(o, "Id", id, "stc_iid", id, "Name", "", "stc_inumero", id, "stc_iid_cuenta", r.q("stc_iid_cuenta"),
                "tel_iid", r.q("tel_iid"), "tip_idKey", r.q("tip_idKey"), "stc_ctipo_servicio", typeName,
                "tip_cdescripcion", typeName, "stc_ccontacto", r.q("stc_ccontacto"),
                "stc_mobservaciones", r.q("stc_mobservaciones"), "stc_nestado", "1",
                "stc_dfecha_modificacion", us(new Date()), "stc_idorigenorden", "SP");
        table("techOrders").add(o);
        JsonObject out = put(ok(), "total", "1");
        // The answer is shaped like a search result, but total is the string "1".
        out.add("rows", array(List.of(o)));
        return json(200, out);
    }

    /** handler/SearchPost?search=AltaMascotaCuenta: a new pet is a new account with its device (tip_nTipo 3). */
    private Res addPet(Req r) {
        // A missing part reads as "". The pet's account and its device are stored together, linked
        // by cue_iid and both typed 3; each gets its own next number.
        Map<String, Object[]> parts = multipart(r);
        String name = partText(parts, "Name");
        String dealer = partText(parts, "dealer");
        String imei = partText(parts, "imei");
        String account = nextId("accounts", "cue_iid");
        String device = nextId("vehicles", "Id");
        table("accounts").add(put(new JsonObject(), "cue_iid", account, "cue_ncuenta", account, "cue_cnombre", name,
                "Name", name, "cue_clinea", dealer, "cue_cimei", imei, "tip_nTipo", "3", "tip_cdescripcion", "Mascota",
                "cue_nllaveul", "0", "udw_usuario", partText(parts, "userid")));
        table("vehicles").add(put(new JsonObject(), "Id", device, "cue_iid", account, "cue_ncuenta", account,
                "cue_cnombre", name, "Name", name, "cue_clinea", dealer, "cue_cimei", imei, "tip_nTipo", "3",
                "tip_cdescripcion", "Mascota", "MascotaRaza", partText(parts, "raza"), "Photo", "", "Year", "0",
                "MaxSpeed", "0", "Odometer", "0", "VehicleBrand", "0", "VehicleModel", "0", "OwnerTypeId", "0",
                "OwnerId", "0", "DriverTypeId", "0", "DriverId", "0"));
        return json(200, put(ok(), "Id", device, "cue_iid", account));
    }

    /** rest/upload/new: keeps each file part and answers the JSON array the app waits for. */
    private Res upload(Req r) {
        JsonArray out = new JsonArray();
        // Only file parts, those with a filename, are kept. Two parts with the same field name in
        // one request keep only the last. Uploading an existing file name replaces the bytes but
        // adds another uploads row, and serveFile answers with the first row's content type.
        for (Object[] part : multipart(r).values()) {
            if (part[0] == null) continue;
            String name = (String) part[0];
            byte[] bytes = (byte[]) part[2];
            files.put(name, bytes);
            table("uploads").add(put(new JsonObject(), "name", name, "path", r.q("path"), "contentType", (String) part[1],
                    "size", String.valueOf(bytes.length)));
            out.add(put(new JsonObject(), "success", "true", "name", name, "path", r.q("path")));
        }
        // A request with no file part gets 400.
        return out.size() == 0 ? json(400, error("no file")) : json(200, out);
    }

    /** multipart/form-data parts: name -> {file name or null, content type, bytes}. */
    private static Map<String, Object[]> multipart(Req r) {
        // Walks from one delimiter to the next. A part's headers run from after the delimiter's
        // CRLF to the blank line, and its data from there to the CRLF before the next delimiter.
        // The closing delimiter has no next one, which ends the walk.
        Map<String, Object[]> parts = new LinkedHashMap<>();
        String type = r.headers.getOrDefault("content-type", "");
        int at = type.indexOf("boundary=");
        if (at < 0) return parts;
        // The boundary parameter may be quoted or followed by more parameters; the delimiter is
        // "--" plus the boundary, as bytes.
        byte[] delim = ("--" + type.substring(at + 9).split(";")[0].replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
        byte[] b = r.body;
        int i = indexOf(b, delim, 0);
        while (i >= 0) {
            // The + 2 skips the CRLF after the delimiter.
            int start = i + delim.length + 2;
            int next = indexOf(b, delim, start);
            if (next < 0 || start > b.length) break;
            int headEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) break;
            String head = new String(b, start, headEnd - start, StandardCharsets.UTF_8);
            String name = headerParam(head, "name");
            String file = headerParam(head, "filename");
            String ctype = "";
            for (String h : head.split("\r\n")) if (h.toLowerCase(Locale.ROOT).startsWith("content-type:")) ctype = h.substring(13).trim();
            // Math.max keeps the copy range valid when the next delimiter follows the blank line
            // without a CRLF between them.
            parts.put(name, new Object[]{file, ctype, Arrays.copyOfRange(b, headEnd + 4, Math.max(headEnd + 4, next - 2))});
            i = next;
        }
        return parts;
    }

    private static String headerParam(String head, String param) {
        // The value must be quoted and preceded by ';' or a space, so a search for name= does not
        // match inside filename=.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + param + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static String partText(Map<String, Object[]> parts, String name) {
        Object[] p = parts.get(name);
        return p == null ? "" : new String((byte[]) p[2], StandardCharsets.UTF_8);
    }

    /**
     * A plain byte search. A pattern longer than the data finds nothing, and a negative from
     * starts at 0.
     */
    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** gallery/..., rest/upload/get?filename=: a file the app uploaded, by its name (with or without extension). */
    private Res serveFile(String name) {
        for (JsonObject u : table("uploads")) {
            String n = str(u, "name");
            // The first matching upload wins. A stored "photo.jpg" is found by "photo.jpg" or
            // "photo", and a stored "photo" by "photo.png".
            if (n.equals(name) || n.replaceFirst("\\.[^.]*$", "").equals(name) || n.equals(name.replaceFirst("\\.[^.]*$", ""))) {
                String type = str(u, "contentType");
                return new Res(200, type.isEmpty() ? "application/octet-stream" : type, files.get(n));
            }
        }
        return notFound();
    }

    /**
     * images/..., ExtraButtons/<name>.png: the dealer's branding and extra-button pictures (the
     * Config's "images" address); each is a plain square in a light colour of its own, as the
     * screens put dark texts on them.
     */
    private static Res picture(String path) {
        // The key is the whole lower-cased path, so each picture path always gets the same colour
        // of its own.
        return image(path, 48, null, "png");
    }

    /**
     * providerImages/<appId>/<providerId>.jpeg: the provider picker's picture of a provider of the
     * directory, its name on a colour of its own.
     */
    private Res providerPicture(String appId, String providerId) {
        for (JsonObject prov : table("providers")) {
            if (same(str(prov, "id"), providerId) && same(str(prov, "idApp"), appId)) {
                return image(appId + "/" + providerId, 240, str(prov, "nombre"), "jpeg");
            }
        }
        return notFound();
    }

    private static Res image(String key, int width, String text, String format) {
        // Text pictures are half as tall as they are wide: provider pictures are 240×120, plain
        // pictures 48×48.
        int height = text == null ? width : width / 2;
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        // The colour comes from the key's hash. & 0x7F7F7F keeps each channel below 128; for plain
        // pictures | 0x808080 then raises each channel into 128–255, a light shade, while text
        // pictures stay dark under their white text.
        g.setColor(new java.awt.Color(key.hashCode() & 0x7F7F7F | (text == null ? 0x808080 : 0)));
        g.fillRect(0, 0, width, height);
        if (text != null) {
            g.setColor(java.awt.Color.WHITE);
            g.setRenderingHint(java.awt.RenderingHints.KEY_TEXT_ANTIALIASING, java.awt.RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.setFont(new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.BOLD, 20));
            java.awt.FontMetrics m = g.getFontMetrics();
            // The text is centred, but never starts left of x = 4; the baseline is placed so that
            // the ascent and descent sit centred vertically.
            g.drawString(text, Math.max(4, (width - m.stringWidth(text)) / 2), (height + m.getAscent() - m.getDescent()) / 2);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // A failed encode answers 500 with an empty body.
            javax.imageio.ImageIO.write(image, format, out);
        } catch (IOException e) {
            return new Res(500, "text/plain", new byte[0]);
        }
        return new Res(200, "image/" + format, out.toByteArray());
    }

    /** handler/EncuestaHTML?Id=&imei=: the page of the poll, shown in the app's WebView. */
    private Res pollPage(Req r) {
        JsonObject poll = null;
        // The last poll with this id wins; the imei condition applies only when an imei is given.
        for (JsonObject p : table("polls")) {
            if (same(str(p, "enr_encidkey"), r.q("Id"))
                    && (r.q("imei").isEmpty() || str(p, "enr_eprcuser").equals(r.q("imei")))) poll = p;
        }
        if (poll == null) return new Res(404, "text/html; charset=utf-8", "<html><body>?</body></html>".getBytes(StandardCharsets.UTF_8));
        String html = "<html><head><meta charset=\"utf-8\"></head><body><h1>" + html(str(poll, "enr_encname"))
                + "</h1><p>" + html(str(poll, "enc_descripcion")) + "</p></body></html>";
        return new Res(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Escapes &, < and > for element text; quotes are left as they are.
     */
    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** landing?imei=: the dealer's registration form for a device its server doesn't know. */
    private Res landingPage(Req r) {
        String form = "<html><head><meta charset=\"utf-8\"></head><body><form action=\"/landing/register\">"
                + "<input type=\"hidden\" name=\"imei\" value=\"" + html(r.q("imei")) + "\">"
                + "<input name=\"Nombre\"><input name=\"Telefono\"><button>OK</button></form></body></html>";
        return new Res(200, "text/html; charset=utf-8", form.getBytes(StandardCharsets.UTF_8));
    }

    /** landing/register?imei=&Nombre=&Telefono=: binds the device to the phone the centre holds for that name and phone. */
    private Res landingRegister(Req r) {
        JsonObject phone = null;
        // The last phone with that name and those digits wins. Unlike login, no QR account or
        // group narrows the match, and other phones holding this imei keep it.
        for (JsonObject p : table("phones")) {
            if (r.q("Nombre").trim().equalsIgnoreCase(str(p, "Nombre").trim())
                    && digits(r.q("Telefono")).equals(digits(str(p, "Telefono")))) phone = p;
        }
        if (phone != null && !r.q("imei").isEmpty()) phone.addProperty("Imei", r.q("imei"));
        String page = "<html><head><meta charset=\"utf-8\"></head><body>" + (phone == null ? "?" : "OK") + "</body></html>";
        return new Res(phone == null ? 404 : 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    /* ------------------------------------------------------------------ provider directory */

    private Res directory(Req r, String p) {
        if (p.equals("/spservices/aplicaciones/search/findbyid")) {
            // The id is compared with same(), so it may arrive as a number.
            JsonObject app = find("applications", "id", r.q("idAplicacion"));
            return app == null ? notFound() : json(200, app.deepCopy());
        }
        if (p.equals("/spservices/proveedores/search/findbypaisidandappid")) {
            JsonArray out = new JsonArray();
            for (JsonObject prov : table("providers")) {
                if (!same(str(prov, "idPais"), r.q("idPais")) || !same(str(prov, "idApp"), r.q("idAplicacion"))) continue;
                JsonObject v = prov.deepCopy();
                // a provider without an address is this stand-in's own app server
                if (!v.has("ip")) {
                    v.addProperty("ip", "127.0.0.1");
                    // puerto is a JSON number: the port this server's app listener actually got.
                    v.addProperty("puerto", port);
                }
                out.add(v);
            }
            return json(200, out);
        }
        return notFound();
    }

    /* ------------------------------------------------------------------ Google web APIs */

    private Res google(Req r, String p) {
        JsonObject out = new JsonObject();
        switch (p) {
            case "/maps/api/place/autocomplete/json": {
                JsonArray predictions = new JsonArray();
                // Every whitespace-separated word of the input must occur in the description,
                // ignoring case. An empty input splits into one empty word, which every
                // description contains, so every place comes back.
                String[] words = r.q("input").toLowerCase(Locale.ROOT).trim().split("\\s+");
                for (JsonObject place : table("places")) {
                    String text = str(place, "description").toLowerCase(Locale.ROOT);
                    boolean all = true;
                    for (String w : words) all &= text.contains(w);
                    if (all) predictions.add(put(new JsonObject(), "description", str(place, "description"),
                            "place_id", str(place, "place_id")));
                }
                out.add("predictions", predictions);
                out.addProperty("status", predictions.size() > 0 ? "OK" : "ZERO_RESULTS");
                return json(200, out);
            }
            case "/maps/api/place/details/json": {
                JsonObject place = find("places", "place_id", r.q("placeid"));
                if (place == null) return json(200, put(out, "status", "NOT_FOUND"));
                // A place without numeric lat and lng makes this throw, and serve() turns that
                // into a 500.
                double lat = place.get("lat").getAsDouble();
                double lng = place.get("lng").getAsDouble();
                JsonObject geometry = new JsonObject();
                geometry.add("location", latLng(lat, lng));
                JsonObject viewport = new JsonObject();
                // The viewport is a fixed box of 0.0015 degrees each way, about 167 m north–south.
                viewport.add("northeast", latLng(lat + 0.0015, lng + 0.0015));
                viewport.add("southwest", latLng(lat - 0.0015, lng - 0.0015));
                geometry.add("viewport", viewport);
                JsonObject result = put(new JsonObject(), "place_id", str(place, "place_id"), "name", str(place, "name"),
                        "formatted_address", str(place, "description"));
                result.add("geometry", geometry);
                out.add("result", result);
                out.addProperty("status", "OK");
                return json(200, out);
            }
            case "/maps/api/directions/json": {
                // origin and destination must be "lat,lng"; a place name gives no route and
                // INVALID_REQUEST.
                double[] from = coordinates(r.q("origin"));
                double[] to = coordinates(r.q("destination"));
                JsonArray routes = new JsonArray();
                if (from != null && to != null) {
                    long meters = Math.round(distance(from, to));
                    // 30 km/h is 8.33 m/s, so 5 000 m gives 600 s, shown as "5.0 km" and "10 min";
                    // the minutes shown never go below 1.
                    long seconds = Math.round(meters / (30 / 3.6));  // 30 km/h through the city
                    JsonObject leg = new JsonObject();
                    JsonObject dist = new JsonObject();
                    dist.addProperty("value", meters);
                    dist.addProperty("text", String.format(Locale.US, "%.1f km", meters / 1000.0));
                    JsonObject dur = new JsonObject();
                    dur.addProperty("value", seconds);
                    dur.addProperty("text", Math.max(1, Math.round(seconds / 60.0)) + " min");
                    leg.add("distance", dist);
                    leg.add("duration", dur);
                    leg.add("start_location", latLng(from[0], from[1]));
                    leg.add("end_location", latLng(to[0], to[1]));
                    JsonArray legs = new JsonArray();
                    legs.add(leg);
                    JsonObject routeObj = new JsonObject();
                    routeObj.add("legs", legs);
                    routes.add(routeObj);
                }
                out.add("routes", routes);
                out.addProperty("status", routes.size() > 0 ? "OK" : "INVALID_REQUEST");
                return json(200, out);
            }
            case "/maps/api/geocode/json": {
                double[] at = coordinates(r.q("latlng"));
                JsonObject nearest = null;
                double best = 2000;  // metres: farther places are no address for this point
                for (JsonObject place : table("places")) {
                    // An unparsable latlng ends the loop at once, which leaves ZERO_RESULTS.
                    if (at == null) break;
                    double d = distance(at, new double[]{place.get("lat").getAsDouble(), place.get("lng").getAsDouble()});
                    // Only a place strictly closer than 2 km can answer; on a tie the earlier
                    // place stays.
                    if (d < best) {
                        best = d;
                        nearest = place;
                    }
                }
                JsonArray results = new JsonArray();
                if (nearest != null) {
                    JsonObject res = put(new JsonObject(), "formatted_address", str(nearest, "description"),
                            "place_id", str(nearest, "place_id"));
                    JsonObject geometry = new JsonObject();
                    geometry.add("location", latLng(nearest.get("lat").getAsDouble(), nearest.get("lng").getAsDouble()));
                    res.add("geometry", geometry);
                    results.add(res);
                }
                out.add("results", results);
                out.addProperty("status", results.size() > 0 ? "OK" : "ZERO_RESULTS");
                return json(200, out);
            }
            default:
                return notFound();
        }
    }

    private static JsonObject latLng(double lat, double lng) {
        JsonObject o = new JsonObject();
        o.addProperty("lat", lat);
        o.addProperty("lng", lng);
        return o;
    }

    /**
     * Fields after the second comma are ignored. Fewer than two fields, or non-numbers, throw
     * RuntimeExceptions that give null.
     */
    private static double[] coordinates(String s) {
        try {
            String[] p = s.split(",");
            return new double[]{Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Great-circle distance in metres. */
    private static double distance(double[] a, double[] b) {
        // Haversine on a sphere of radius 6 371 000 m; one degree of latitude comes to about 111
        // 195 m.
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /* ------------------------------------------------------------------ store helpers */

    private List<JsonObject> table(String name) {
        // Asking for an unknown table creates it empty and keeps it, so reads of any name succeed
        // and writes to a new name start a table.
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    private JsonObject find(String table, String column, String value) {
        // A null or empty value finds nothing, so a row cannot be reached through an empty key.
        if (value == null || value.isEmpty()) return null;
        for (JsonObject row : table(table)) if (same(str(row, column), value)) return row;
        return null;
    }

    private String nextId(String table, String column) {
        long max = 0;
        for (JsonObject row : table(table)) {
            try {
                // Non-numeric keys are skipped; an empty table gives "1".
                max = Math.max(max, Long.parseLong(str(row, column)));
            } catch (NumberFormatException ignored) {
            }
        }
        return String.valueOf(max + 1);
    }

    /** The request body as a JSON object, numbers turned to strings and nulls to "" as the store keeps them. */
    private static JsonObject body(Req r) {
        return (JsonObject) normalize(obj(parse(r.text())));
    }

    private static JsonElement normalize(JsonElement e) {
        // JSON null becomes "", and numbers keep their written text, so "12.50" stays "12.50".
        // Booleans and strings are kept; objects and arrays are rebuilt member by member.
        if (e == null || e.isJsonNull()) return new JsonPrimitive("");
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber()) return new JsonPrimitive(e.getAsString());
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) o.add(m.getKey(), normalize(m.getValue()));
            return o;
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) a.add(normalize(x));
            return a;
        }
        return e;
    }

    /** Lenient JSON (also the app's JS object literals); null when there is none. */
    private static JsonElement parse(String s) {
        if (s == null || s.trim().isEmpty()) return null;
        try {
            JsonReader reader = new JsonReader(new StringReader(s));
            // Lenient mode also accepts unquoted names, single quotes and comments; input that
            // still fails to parse gives null rather than an error.
            reader.setLenient(true);
            return JsonParser.parseReader(reader);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static JsonObject obj(JsonElement e) {
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return "";
        // Numbers and booleans come back as text, objects and arrays as their JSON text, and
        // missing or null values as "".
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** A column of a row by a filter's property: case-insensitive, without a table alias ("o2.") or a leading "_". */
    private static String get(JsonObject row, String prop) {
        // Tries the name as given, then without a leading '_', each ignoring case. For example,
        // "o2._Rec_iidCuenta" finds rec_iidcuenta when there is no _rec_iidcuenta column. A
        // missing column reads as "".
        String p = prop.substring(prop.lastIndexOf('.') + 1);
        for (String name : new String[]{p, p.replaceFirst("^_", "")}) {
            for (Map.Entry<String, JsonElement> e : row.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name)) return str(row, e.getKey());
            }
        }
        return "";
    }

    private static boolean same(String a, String b) {
        // Text equality, ignoring case and surrounding spaces, is tried first, then numeric
        // equality: "7", "07" and "7.0" are the same. "" equals only "", since BigDecimal rejects
        // empty text.
        if (a.trim().equalsIgnoreCase(b.trim())) return true;
        try {
            return new BigDecimal(a.trim()).compareTo(new BigDecimal(b.trim())) == 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static boolean in(String value, List<String> list) {
        for (String v : list) if (same(value, v)) return true;
        return false;
    }

    private static int compare(String a, String b) {
        // Two parsable dates compare by time, otherwise two numbers by value, otherwise text
        // ignoring case. So "10" sorts after "9", and /Date(...)/ values sort by their
        // milliseconds.
        Date da = date(a);
        Date db = date(b);
        if (da != null && db != null) return da.compareTo(db);
        try {
            return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
        } catch (NumberFormatException e) {
            return a.compareToIgnoreCase(b);
        }
    }

    private static Date date(String s) {
        if (s == null || s.isEmpty()) return null;
        // The /Date(ms)/ JSON form gives that epoch millisecond count; anything after the digits,
        // such as an offset, is ignored.
        if (s.startsWith("/Date(")) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("^/Date\\((-?\\d+)").matcher(s);
            return m.find() ? new Date(Long.parseLong(m.group(1))) : null;
        }
        for (String f : DATE_FORMATS) {
            SimpleDateFormat df = new SimpleDateFormat(f, Locale.US);
            // Each format is strict and must consume the whole text, so a longer pattern cannot
            // half-read a shorter value; the first format that fits wins.
            df.setLenient(false);
            ParsePosition pos = new ParsePosition(0);
            Date d = df.parse(s, pos);
            if (d != null && pos.getIndex() == s.length()) return d;
        }
        return null;
    }

    /** The server's date text, e.g. "3/7/2021 02:05:09 PM", as Evento and the other rows parse it. */
    private static String us(Date d) {
        // Hours are zero-padded here, and the h pattern in DATE_FORMATS also reads two-digit
        // hours, so these texts parse back. Both this and date() use the JVM's default time zone.
        return new SimpleDateFormat("M/d/yyyy hh:mm:ss a", Locale.US).format(d);
    }

    private static String iso(Date d, boolean millis) {
        return new SimpleDateFormat(millis ? "yyyy-MM-dd'T'HH:mm:ss.SSS" : "yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(d);
    }

    private static String digits(String s) {
        return s.replaceAll("[^0-9]", "");
    }

    /**
     * Blank or non-integer text gives the default, so limit=abc means no limit.
     */
    private static int integer(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static JsonObject put(JsonObject o, String... keyValues) {
        // Takes key/value pairs; a null value is stored as "" and an odd trailing key is dropped.
        // Every value is a string, which is why success is the text "true" in some answers and a
        // boolean in ok().
        for (int i = 0; i + 1 < keyValues.length; i += 2) o.addProperty(keyValues[i], Objects.toString(keyValues[i + 1], ""));
        return o;
    }

    private static JsonArray array(Collection<JsonObject> rows) {
        JsonArray a = new JsonArray();
        for (JsonObject row : rows) a.add(row.deepCopy());
        return a;
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        return o;
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("message", message);
        return o;
    }

    private static Res notFound() {
        return json(404, error("not found"));
    }

    private static Res json(int status, JsonElement body) {
        return new Res(status, "application/json; charset=utf-8", new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
    }
}
