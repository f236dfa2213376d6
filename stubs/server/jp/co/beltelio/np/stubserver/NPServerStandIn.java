/*
 * 印刷サービスの Web API サーバ（usr/webservice/api/ 以下と、ガイド文言の
 * support/m/ad_AppliStoreURL.txt）の代役。本物のサーバはここでは使えないため、アプリの呼び出し側
 * （DataService, HttpHelper, WebApi と各画面）から読み取った API だけを JDK のみで実装する。
 * 答えはすべて、送られてきた内容と保持している状態から組み立てる。
 */
package jp.co.beltelio.np.stubserver;

import com.sun.net.httpserver.*;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.regex.*;

import javax.imageio.ImageIO;

/**
 * 印刷サービスのサーバの代役（ループバックのみで待ち受ける）。
 * <p>
 * コマンドライン（JDK の単一ファイル起動）:<br>
 * {@code java stubs/server/jp/co/beltelio/np/stubserver/NPServerStandIn.java PORT [USERS_FILE] [--user NAME:PASSWORD]... [--guide TEXT]}<br>
 * USERS_FILE は一行に「名前 パスワード」（空行と # で始まる行は無視）。ユーザが一人も指定されなければ
 * {@code demo} / {@code demo1234} を登録する。--guide はガイド文言（既定は空、空ならアプリは何も出さない）。
 * アプリの API ベース URL は {@code http://127.0.0.1:PORT/usr/webservice/api/}。
 * <p>
 * テストからは {@code new NPServerStandIn(0)}（空きポート）, addUser, start, getPort, stop と、
 * 受け取った内容を見る getFiles / isDeleted、状態を変える setMaxFolderSize / addNotice / setGuideText /
 * setFileStatus / failWith を使う。
 * <p>
 * 結果コード（resultHeader.resultCode）: 0 成功, 1001 認証失敗, 1002 不正なリクエスト,
 * 1003 ファイルなし, 1103 容量不足, 2001 変換失敗（ファイル一覧の fileStatusCode）。文言は
 * GET core/message/{code}（認証不要、未知のコードにも汎用文言で答える）。
 * ファイル状態 fileStatus: 0 正常, 1 処理中, 2 エラー。
 */
public class NPServerStandIn {

    /** API のパス */
    public static final String API = "/usr/webservice/api/";
    /** ガイド文言のパス */
    public static final String GUIDE_PATH = "/support/m/ad_AppliStoreURL.txt";
    /** サムネイル画像のパス（認証不要。WebView が読む） */
    private static final String THUMB = "/thumb/";

    public static final int OK = 0;
    public static final int ERR_AUTH = 1001;
    public static final int ERR_BAD_REQUEST = 1002;
    public static final int ERR_NO_FILE = 1003;
    public static final int ERR_NO_SPACE = 1103;
    public static final int ERR_CONVERT = 2001;

    /** 既定の最大フォルダ容量（KB） */
    public static final double DEFAULT_MAX_FOLDER_KB = 51200;
    /** 保存期間（日） */
    private static final int KEEP_DAYS = 7;
    /** 用紙サイズ（0:A4 1:A3 2:B5 3:B4 4:L判 5:はがき）ごとの白黒・カラー単価（円） */
    private static final int[] PRICE_BW = {20, 40, 20, 40, 30, 20};
    private static final int[] PRICE_COLOR = {60, 100, 60, 100, 30, 60};

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Charset LATIN1 = Charset.forName("ISO-8859-1");
    private static final Map<Integer, String> MESSAGES = new HashMap<Integer, String>();

    static {
        MESSAGES.put(ERR_AUTH, "ユーザー名またはパスワードが正しくありません。");
        MESSAGES.put(ERR_BAD_REQUEST, "リクエストが正しくありません。");
        MESSAGES.put(ERR_NO_FILE, "指定されたファイルが見つかりません。");
        MESSAGES.put(ERR_NO_SPACE, "フォルダの空き容量が足りません。");
        MESSAGES.put(ERR_CONVERT, "ファイルを変換できませんでした。");
    }

    private final HttpServer server;
    private final Map<String, String> passwords = new HashMap<String, String>();
    private final Map<String, Double> maxFolderKb = new HashMap<String, Double>();
    /** 登録順 */
    private final List<StoredFile> files = new ArrayList<StoredFile>();
    private final Set<String> deleted = new HashSet<String>();
    /** 掲載開始日 yyyyMMddHHmm → 本文 */
    private final TreeMap<String, String> notices = new TreeMap<String, String>();
    private final Random random = new Random();
    private int counter = 0;
    private String guideText = "";
    private int failStatus = 0;
    private String failPrefix = null;

    /**
     * 登録されたファイル一件（テストの確認用に読み取り専用で公開）。
     */
    public static class StoredFile {
        String user, accessKey, sessionId, fileName, printId, uploadDate, endDate;
        Map<String, String> fields;
        byte[] bytes;
        List<byte[]> photos;
        int pageCount;
        volatile String secretNumber;
        volatile boolean secretNumberSet;
        volatile int status, statusCode, statusPolls;

        public String getUser() { return user; }
        public String getAccessKey() { return accessKey; }
        public String getSessionId() { return sessionId; }
        public String getFileName() { return fileName; }
        /** 送られたフォームの文字列項目（fileBody 以外） */
        public Map<String, String> getFields() { return fields; }
        public int getLength() { return bytes.length; }
        public int getPageCount() { return pageCount; }
        /** PAK.pht なら中の写真の数、それ以外は 0 */
        public int getPhotoCount() { return photos == null ? 0 : photos.size(); }
        /** 予約番号（エラーのファイルは空） */
        public String getPrintId() { return printId; }
        public String getSecretNumber() { return secretNumber; }
        public boolean isSecretNumberSet() { return secretNumberSet; }
        public int getStatus() { return status; }
        public int getStatusCode() { return statusCode; }
        /** fileStatusURL が問い合わせられた回数 */
        public int getStatusPolls() { return statusPolls; }
        /** 登録日時 yyyyMMddHHmmss */
        public String getUploadDate() { return uploadDate; }
    }

    /**
     * ループバックの指定ポート（0 なら空きポート）で待ち受けるサーバを作る。
     */
    public NPServerStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    dispatch(ex);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    send(ex, 500, "text/plain", new byte[0]);
                } finally {
                    ex.close();
                }
            }
        });
    }

    /** 開始する。 */
    public void start() { server.start(); }

    /** 停止する。 */
    public void stop() { server.stop(0); }

    /** 待ち受けポート。 */
    public int getPort() { return server.getAddress().getPort(); }

    /** API のベース URL（末尾 /）。 */
    public String getBaseUrl() { return "http://127.0.0.1:" + getPort() + API; }

    /** ユーザを登録する。 */
    public synchronized void addUser(String name, String password) {
        passwords.put(name, password);
    }

    /** ユーザの最大フォルダ容量（KB）を設定する。 */
    public synchronized void setMaxFolderSize(String user, double kb) {
        maxFolderKb.put(user, kb);
    }

    /** お知らせを加える（掲載開始日 yyyyMMddHHmm。現在以前のものだけ新しい順に返す）。 */
    public synchronized void addNotice(String beginningDate, String message) {
        notices.put(beginningDate, message);
    }

    /** ガイド文言（URL なら案内ダイアログが出る）を設定する。 */
    public synchronized void setGuideText(String text) {
        guideText = text == null ? "" : text;
    }

    /** ファイルの状態を変える（1 処理中, 2 エラー＋コード）。 */
    public synchronized void setFileStatus(String accessKey, int status, int statusCode) {
        StoredFile f = find(null, accessKey);
        if (f != null) {
            f.status = status;
            f.statusCode = statusCode;
        }
    }

    /**
     * API 呼び出しに本文なしの HTTP 状態（503, 429 など）で答えさせる。apiPrefix は core/... の前方一致
     * （null なら全部）、httpStatus 0 で解除。
     */
    public synchronized void failWith(int httpStatus, String apiPrefix) {
        failStatus = httpStatus;
        failPrefix = apiPrefix;
    }

    /** ユーザのファイル（登録順）。 */
    public synchronized List<StoredFile> getFiles(String user) {
        List<StoredFile> list = new ArrayList<StoredFile>();
        for (StoredFile f : files) {
            if (f.user.equals(user)) {
                list.add(f);
            }
        }
        return list;
    }

    /** DELETE で消されたか。 */
    public synchronized boolean isDeleted(String accessKey) {
        return deleted.contains(accessKey);
    }

    /** コードの文言。 */
    public static String message(int code) {
        String m = MESSAGES.get(code);
        return m != null ? m : "エラーが発生しました。（コード：" + code + "）";
    }

    // ---------------------------------------------------------------- 振り分け

    /** 一度に一件ずつ処理する（テストからの確認も同じロックで待つ）。 */
    private synchronized void dispatch(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        String method = ex.getRequestMethod();
        byte[] body = readAll(ex.getRequestBody());
        if (path.equals(GUIDE_PATH)) {
            send(ex, 200, "text/plain; charset=utf-8", guideText.getBytes(UTF8));
            return;
        }
        if (path.startsWith(THUMB)) {
            thumbnailImage(ex, path.substring(THUMB.length()).split("/"));
            return;
        }
        if (!path.startsWith(API)) {
            sendJson(ex, 404, ERR_BAD_REQUEST, "{}");
            return;
        }
        String rest = URLDecoder.decode(path.substring(API.length()), "UTF-8");
        if (failStatus != 0 && (failPrefix == null || rest.startsWith(failPrefix))) {
            send(ex, failStatus, "text/plain", new byte[0]);
            return;
        }
        if ("GET".equals(method) && rest.matches("core/message/-?\\d{1,9}")) {
            int code = Integer.parseInt(rest.substring("core/message/".length()));
            sendJson(ex, 200, OK, "{\"message\":" + q(message(code)) + "}");
            return;
        }
        String user = authorize(ex.getRequestHeaders().getFirst("X-NPS-Authorization"));
        String host = ex.getRequestHeaders().getFirst("Host");
        String origin = "http://" + (host != null ? host : "127.0.0.1:" + getPort());
        String[] seg = rest.split("/");
        Object result;
        if (user == null) {
            result = ERR_AUTH;
        } else if ("PUT".equals(method) && rest.equals("core/user")) {
            result = "{}";
        } else if ("GET".equals(method) && rest.equals("core/folderSize")) {
            result = "{\"maxFolderSize\":" + num(maxKb(user)) + ",\"usedFolderSize\":" + num(usedKb(user)) + "}";
        } else if ("POST".equals(method) && rest.equals("core/registrationFileTask")) {
            result = register(user, ex.getRequestHeaders().getFirst("Content-Type"), body, origin);
        } else if ("GET".equals(method) && seg.length == 3 && rest.startsWith("core/registrationFileTask/")) {
            result = registrationStatus(user, seg[2]);
        } else if ("GET".equals(method) && rest.equals("core/file")) {
            result = fileList(user, ex.getRequestURI().getRawQuery(), origin);
        } else if (seg.length == 3 && rest.startsWith("core/file/")) {
            result = file(user, method, seg[2], body);
        } else if ("GET".equals(method) && seg.length == 4 && rest.startsWith("core/file/") && "thumbnail".equals(seg[3])) {
            result = thumbnails(user, seg[2], origin);
        } else if ("GET".equals(method) && rest.equals("core/information")) {
            result = information();
        } else {
            result = ERR_BAD_REQUEST;
        }
        if (result instanceof Integer) {
            sendJson(ex, 200, (Integer) result, "{}");
        } else {
            sendJson(ex, 200, OK, (String) result);
        }
    }

    /** X-NPS-Authorization = Base64(名前%パスワード%13) を照合し、名前を返す。 */
    private String authorize(String header) {
        if (header == null) {
            return null;
        }
        String plain;
        try {
            plain = new String(Base64.getMimeDecoder().decode(header.trim()), UTF8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        if (!plain.endsWith("%13")) {
            return null;
        }
        plain = plain.substring(0, plain.length() - 3);
        for (int i = plain.indexOf('%'); i >= 0; i = plain.indexOf('%', i + 1)) {
            String name = plain.substring(0, i);
            if (plain.substring(i + 1).equals(passwords.get(name))) {
                return name;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- API

    private Object register(String user, String contentType, byte[] body, String origin) {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        byte[][] fileBody = new byte[1][];
        String[] partName = new String[1];
        if (!parseMultipart(contentType, body, fields, fileBody, partName) || fileBody[0] == null) {
            return ERR_BAD_REQUEST;
        }
        String name = fields.containsKey("fileName") ? fields.get("fileName") : partName[0];
        if (name == null || name.isEmpty()) {
            return ERR_BAD_REQUEST;
        }
        byte[] data = fileBody[0];
        if (usedKb(user) + data.length / 1024.0 > maxKb(user)) {
            return ERR_NO_SPACE;
        }
        List<byte[]> photos = null;
        int pages;
        if (name.toLowerCase().endsWith(".pht")) {
            photos = unpack(data);
            pages = photos == null ? 0 : photos.size();
        } else if (startsWith(data, "%PDF")) {
            pages = pdfPages(data);
        } else {
            // 画像は1ページ。その他の文書はこの代役では描画しないため1ページと数える。
            pages = data.length > 0 ? 1 : 0;
        }
        Date now = new Date();
        StoredFile f = new StoredFile();
        counter++;
        f.user = user;
        f.accessKey = String.format("AK%05d%08X", counter, random.nextInt());
        f.sessionId = String.format("S%05d%08X", counter, random.nextInt());
        f.fileName = name;
        f.fields = Collections.unmodifiableMap(fields);
        f.bytes = data;
        f.photos = photos;
        f.pageCount = pages;
        f.printId = pages > 0 ? newPrintId("1".equals(fields.get("charType"))) : "";
        f.uploadDate = new SimpleDateFormat("yyyyMMddHHmmss").format(now);
        f.endDate = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(now.getTime() + KEEP_DAYS * 86400000L));
        f.secretNumber = val(fields, "secretNumber");
        f.secretNumberSet = "true".equals(f.fields.get("setSecretNumber"));
        f.status = pages > 0 ? 0 : 2;
        f.statusCode = pages > 0 ? 0 : ERR_CONVERT;
        files.add(f);
        return "{\"fileStatusURL\":" + q(origin + API + "core/registrationFileTask/" + f.sessionId)
                + ",\"sessionId\":" + q(f.sessionId) + "}";
    }

    private Object registrationStatus(String user, String sessionId) {
        for (StoredFile f : files) {
            if (f.user.equals(user) && f.sessionId.equals(sessionId)) {
                f.statusPolls++;
                return "{\"additionalInfo\":" + q(f.status == 2 ? String.valueOf(f.statusCode) : "")
                        + ",\"printID\":" + q(f.printId) + ",\"accessKey\":" + q(f.accessKey) + "}";
            }
        }
        return ERR_NO_FILE;
    }

    private Object fileList(String user, String query, String origin) {
        int from = Math.max(intParam(query, "fromCount", 0), 0);
        int show = Math.max(intParam(query, "showCount", Integer.MAX_VALUE), 0);
        List<StoredFile> mine = getFiles(user);
        Collections.reverse(mine); // 新しい順
        StringBuilder sb = new StringBuilder("{\"fileCount\":" + mine.size() + ",\"fileList\":[");
        int end = (int) Math.min(mine.size(), (long) from + show);
        for (int i = from; i < end; i++) {
            StoredFile f = mine.get(i);
            sb.append(i > from ? "," : "")
              .append("{\"fileUrl\":").append(q(origin + API + "core/file/" + f.accessKey))
              .append(",\"accessKey\":").append(q(f.accessKey))
              .append(",\"fileStatus\":").append(f.status)
              .append(",\"fileStatusCode\":").append(f.statusCode)
              .append(",\"userIdentifer\":").append(q(val(f.fields, "userIdentifer"))).append("}");
        }
        return sb.append("]}").toString();
    }

    private Object file(String user, String method, String accessKey, byte[] body) {
        StoredFile f = find(user, accessKey);
        if (f == null) {
            return ERR_NO_FILE;
        }
        if ("GET".equals(method)) {
            int paper = index(val(f.fields, "paperSize"), 0, 5);
            String[][] attrs = {
                {"fileName", f.fileName}, {"printID", f.printId},
                {"setSecretNumber", String.valueOf(f.secretNumberSet)},
                {"paperSize", String.valueOf(paper)},
                {"colorMode", String.valueOf(index(val(f.fields, "colorMode"), 0, 2))},
                {"totalPage", String.valueOf(f.pageCount)},
                {"uploadDate", f.uploadDate}, {"releaseDate", f.uploadDate}, {"endDate", f.endDate},
                {"priceBW", String.valueOf(PRICE_BW[paper])}, {"priceColor", String.valueOf(PRICE_COLOR[paper])},
                {"printFinishCount", "0"}, {"fileSize", String.valueOf(f.bytes.length)}};
            StringBuilder sb = new StringBuilder("{\"fileAttributeList\":[");
            for (int i = 0; i < attrs.length; i++) {
                sb.append(i > 0 ? "," : "").append("{\"key\":").append(q(attrs[i][0]))
                  .append(",\"value\":").append(q(attrs[i][1])).append("}");
            }
            return sb.append("]}").toString();
        }
        if ("PUT".equals(method)) {
            // 例: {"fileAttributeList":[{"key":"secretNumber","value":"1234"}]}
            Map<String, String> attrs = new HashMap<String, String>();
            Matcher m = Pattern.compile("\\{[^{}]*\\}").matcher(new String(body, UTF8));
            while (m.find()) {
                String key = jsonString(m.group(), "key");
                if (key != null) {
                    String value = jsonString(m.group(), "value");
                    attrs.put(key, value == null ? "" : value);
                }
            }
            if (!attrs.containsKey("secretNumber") && !attrs.containsKey("setSecretNumber")) {
                return ERR_BAD_REQUEST;
            }
            if (attrs.containsKey("secretNumber")) {
                f.secretNumber = attrs.get("secretNumber");
                f.secretNumberSet = !f.secretNumber.isEmpty();
            }
            if (attrs.containsKey("setSecretNumber")) {
                f.secretNumberSet = "true".equals(attrs.get("setSecretNumber"));
            }
            return "{}";
        }
        if ("DELETE".equals(method)) {
            files.remove(f);
            deleted.add(accessKey);
            return "{}";
        }
        return ERR_BAD_REQUEST;
    }

    private Object thumbnails(String user, String accessKey, String origin) {
        StoredFile f = find(user, accessKey);
        if (f == null) {
            return ERR_NO_FILE;
        }
        StringBuilder sb = new StringBuilder("{\"thumbnailList\":[");
        int pages = f.status == 0 ? f.pageCount : 0;
        for (int p = 1; p <= pages; p++) {
            for (int size = 0; size <= 1; size++) {
                sb.append(p > 1 || size > 0 ? "," : "")
                  .append("{\"thumbnailUrl\":").append(q(origin + THUMB + accessKey + "/" + p + "/" + size))
                  .append(",\"thumbailPageNo\":").append(q(String.valueOf(p)))
                  .append(",\"thumbnailColor\":").append(q(String.valueOf(index(val(f.fields, "colorMode"), 0, 2))))
                  .append(",\"thumbnailSize\":").append(q(String.valueOf(size))).append("}");
            }
        }
        return sb.append("]}").toString();
    }

    private Object information() {
        String now = new SimpleDateFormat("yyyyMMddHHmm").format(new Date());
        StringBuilder sb = new StringBuilder("{\"infoResult\":[");
        for (Map.Entry<String, String> n : notices.headMap(now, true).descendingMap().entrySet()) {
            sb.append(sb.charAt(sb.length() - 1) == '[' ? "" : ",").append("{\"beginningDate\":").append(q(n.getKey()))
              .append(",\"message\":").append(q(n.getValue())).append("}");
        }
        return sb.append("]}").toString();
    }

    /** サムネイル画像: 画像なら登録された画像そのもの、それ以外はページごとの無地の PNG。 */
    private void thumbnailImage(HttpExchange ex, String[] seg) throws IOException {
        StoredFile f = seg.length == 3 && (seg[1] + seg[2]).matches("\\d{1,9}") ? find(null, seg[0]) : null;
        int page = f != null ? Integer.parseInt(seg[1]) : 0;
        int size = f != null ? Integer.parseInt(seg[2]) : 0;
        if (f == null || page < 1 || page > f.pageCount) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        byte[] img = f.photos != null ? f.photos.get(page - 1) : f.bytes;
        if (startsWith(img, "\u00ff\u00d8") || startsWith(img, "\u0089PNG")) {
            send(ex, 200, startsWith(img, "\u0089PNG") ? "image/png" : "image/jpeg", img);
            return;
        }
        int w = size == 1 ? 120 : 60;
        // 白い紙に、ページ番号の数だけ（最大10）帯を引く。白黒指定は灰色、それ以外は青。
        BufferedImage bi = new BufferedImage(w, w * 1414 / 1000, BufferedImage.TYPE_INT_RGB);
        int ink = "2".equals(val(f.fields, "colorMode")) ? 0x808080 : 0x3070C0;
        for (int y = 0; y < bi.getHeight(); y++) {
            for (int x = 0; x < w; x++) {
                boolean band = x >= w / 10 && x < w - w / 10 && y >= w / 10 && y < w / 10 * (Math.min(page, 10) + 1);
                bi.setRGB(x, y, band ? ink : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(bi, "png", out);
        send(ex, 200, "image/png", out.toByteArray());
    }

    // ---------------------------------------------------------------- 計算

    private StoredFile find(String user, String accessKey) {
        for (StoredFile f : files) {
            if (f.accessKey.equals(accessKey) && (user == null || f.user.equals(user))) {
                return f;
            }
        }
        return null;
    }

    private double maxKb(String user) {
        Double kb = maxFolderKb.get(user);
        return kb != null ? kb : DEFAULT_MAX_FOLDER_KB;
    }

    private double usedKb(String user) {
        long bytes = 0;
        for (StoredFile f : files) {
            if (f.user.equals(user)) {
                bytes += f.bytes.length;
            }
        }
        return bytes / 1024.0;
    }

    /** 予約番号: charType "1" は数字8桁、それ以外は英大文字と数字の8文字。使用中の番号は避ける。 */
    private String newPrintId(boolean digitsOnly) {
        String chars = digitsOnly ? "0123456789" : "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        while (true) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                sb.append(chars.charAt(random.nextInt(chars.length())));
            }
            boolean used = false;
            for (StoredFile f : files) {
                used |= f.printId.equals(sb.toString());
            }
            if (!used) {
                return sb.toString();
            }
        }
    }

    /**
     * PAK.pht を開く: 1バイトの枚数、枚数分の4バイトの長さ（アプリの BitConverter は端末のバイト順。
     * 合わなければ逆順も試す）、続いて各ファイル。形が合わなければ null。
     */
    static List<byte[]> unpack(byte[] data) {
        if (data.length < 1) {
            return null;
        }
        int count = data[0] & 0xFF;
        int head = 1 + 4 * count;
        if (count == 0 || data.length < head) {
            return null;
        }
        for (int order = 0; order < 2; order++) {
            long sum = 0;
            int[] lens = new int[count];
            for (int i = 0; i < count; i++) {
                int o = 1 + 4 * i;
                lens[i] = order == 0
                        ? (data[o] & 0xFF) | (data[o + 1] & 0xFF) << 8 | (data[o + 2] & 0xFF) << 16 | (data[o + 3] & 0xFF) << 24
                        : (data[o + 3] & 0xFF) | (data[o + 2] & 0xFF) << 8 | (data[o + 1] & 0xFF) << 16 | (data[o] & 0xFF) << 24;
                sum += lens[i] < 0 ? Integer.MAX_VALUE : lens[i];
            }
            if (sum == data.length - head) {
                List<byte[]> photos = new ArrayList<byte[]>();
                int pos = head;
                for (int len : lens) {
                    byte[] p = Arrays.copyOfRange(data, pos, pos += len);
                    if (!startsWith(p, "\u00ff\u00d8") && !startsWith(p, "\u0089PNG")) {
                        return null;
                    }
                    photos.add(p);
                }
                return photos;
            }
        }
        return null;
    }

    /** PDF のページ数: /Type /Page のオブジェクトを数える（/Pages は除く）。無ければ /Count の最大値。 */
    static int pdfPages(byte[] data) {
        String s = new String(data, LATIN1);
        int pages = 0;
        Matcher m = Pattern.compile("/Type\\s*/Page(?![A-Za-z])").matcher(s);
        while (m.find()) {
            pages++;
        }
        if (pages == 0) {
            m = Pattern.compile("/Count\\s+(\\d{1,6})").matcher(s);
            while (m.find()) {
                pages = Math.max(pages, Integer.parseInt(m.group(1)));
            }
        }
        return pages;
    }

    /**
     * multipart/form-data を分ける。文字列項目は fields に、fileBody の中身と filename は別に返す。
     */
    private static boolean parseMultipart(String contentType, byte[] body, Map<String, String> fields,
                                          byte[][] fileBody, String[] partName) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
        if (!bm.find()) {
            return false;
        }
        byte[] delim = ("--" + bm.group(1)).getBytes(LATIN1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            pos += delim.length;
            if (pos + 2 > body.length || (body[pos] == '-' && body[pos + 1] == '-')) {
                return true;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(LATIN1), pos);
            int next = headEnd < 0 ? -1 : indexOf(body, ("\r\n--" + bm.group(1)).getBytes(LATIN1), headEnd + 4);
            if (next < 0) {
                return false;
            }
            String headers = new String(body, pos, headEnd - pos, UTF8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, next);
            Matcher nm = Pattern.compile("(?:^|;|\\s)name=\"([^\"]*)\"").matcher(headers);
            Matcher fm = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            String name = nm.find() ? unquote(nm.group(1)) : "";
            if ("fileBody".equals(name)) {
                fileBody[0] = content;
                partName[0] = fm.find() ? unquote(fm.group(1)) : null;
            } else {
                fields.put(name, new String(content, UTF8));
            }
            pos = next + 2;
        }
        return false;
    }

    // ---------------------------------------------------------------- 小道具

    private static int intParam(String query, String name, int def) {
        Matcher m = Pattern.compile("(?:^|&)" + name + "=(-?\\d+)").matcher(query == null ? "" : query);
        return m.find() ? Integer.parseInt(m.group(1)) : def;
    }

    private static String unquote(String s) {
        return s.replace("%22", "\"").replace("%0A", "\n").replace("%0D", "\r");
    }

    private static String val(Map<String, String> map, String key) {
        String v = map.get(key);
        return v == null ? "" : v;
    }

    private static int index(String s, int min, int max) {
        try {
            int i = Integer.parseInt(s.trim());
            return i < min || i > max ? min : i;
        } catch (NumberFormatException e) {
            return min;
        }
    }

    private static boolean startsWith(byte[] data, String magic) {
        byte[] m = magic.getBytes(LATIN1);
        return data.length >= m.length && Arrays.equals(Arrays.copyOf(data, m.length), m);
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) {
                if (data[i + j] != pat[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** JSON オブジェクト文字列から文字列項目を取り出す（\" と \\uXXXX などを戻す）。無ければ null。 */
    private static String jsonString(String obj, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(obj);
        if (!m.find()) {
            return null;
        }
        Matcher u = Pattern.compile("\\\\u([0-9a-fA-F]{4})|\\\\(.)").matcher(m.group(1));
        StringBuffer sb = new StringBuffer();
        while (u.find()) {
            String c = u.group(1) != null ? String.valueOf((char) Integer.parseInt(u.group(1), 16)) : u.group(2);
            u.appendReplacement(sb, Matcher.quoteReplacement(c));
        }
        return u.appendTail(sb).toString();
    }

    private static String q(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    private static String num(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.format(Locale.ROOT, "%.3f", d);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange ex, int http, int code, String body) throws IOException {
        String json = "{\"resultHeader\":{\"resultCode\":" + code + "},\"resultBody\":" + body + "}";
        send(ex, http, "application/json; charset=utf-8", json.getBytes(UTF8));
    }

    private static void send(HttpExchange ex, int http, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(http, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(data);
            out.close();
        }
    }

    /**
     * 単独起動: PORT [USERS_FILE] [--user NAME:PASSWORD]... [--guide TEXT]
     */
    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: NPServerStandIn PORT [USERS_FILE] [--user NAME:PASSWORD]... [--guide TEXT]");
            System.exit(2);
        }
        NPServerStandIn s = new NPServerStandIn(Integer.parseInt(args[0]));
        int users = 0;
        for (int i = 1; i < args.length; i++) {
            if ("--user".equals(args[i]) && i + 1 < args.length) {
                String[] np = args[++i].split(":", 2);
                s.addUser(np[0], np.length > 1 ? np[1] : "");
                users++;
            } else if ("--guide".equals(args[i]) && i + 1 < args.length) {
                s.setGuideText(args[++i]);
            } else {
                BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(args[i]), UTF8));
                for (String line = r.readLine(); line != null; line = r.readLine()) {
                    String[] np = line.trim().split("\\s+", 2);
                    if (np.length == 2 && !np[0].startsWith("#")) {
                        s.addUser(np[0], np[1]);
                        users++;
                    }
                }
                r.close();
            }
        }
        if (users == 0) {
            s.addUser("demo", "demo1234");
            System.out.println("user: demo / demo1234");
        }
        s.start();
        System.out.println("NPServerStandIn: " + s.getBaseUrl());
    }
}
