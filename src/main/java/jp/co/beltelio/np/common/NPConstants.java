/*
 * Shared constants: tab indexes, HTTP header names and content types, upload size and count
 * limits, file status codes, attribute keys for looking up values in file details, file extensions
 * with their MIME types and numeric type codes, and intent keys. Status and type codes are
 * strings, compared with equals against string values as in the adapters' status checks, while
 * request-result codes are ints.
 */
package jp.co.beltelio.np.common;

/**
 * 機能概要：NPConstants(NPThings Constants)
 */

public class NPConstants {
    public static final String STATUS = "status";
    public static final String DEBUG = "debug";

    // ＴＯＰ画面のタブ
    public static final int INDEX_UPLOAD = 0;
    /**
     * Tab indexes skip 3, while TAB_SIZE below is 3.
     */
    public static final int INDEX_ORDER_NUMBER = 1;
    public static final int INDEX_SUPPORT = 2;
    public static final int INDEX_WEB = 4;
    public static final int INDEX_WEB_PREVIEW = 5;

    public static final String CONTENT_TYPE = "Content-Type";
    /**
     * HTTP header names and content-type values.
     */
    public static final String X_NPS_AUTHORIZATION = "X-NPS-Authorization";
    public static final String ACCESS_KEY = "accessKey";
    public static final String MULTIPART_FORM_DATA = "multipart/form-data";
    public static final String ACCEPTLANGUAGE = "text/xml; charset=UTF-8";
    public static final String APPLICATION_JSON = "application/json; charset=utf-8";


    /**
     * Kept as a string, so a response code has to be compared with equals.
     */
    public static final String RESPONSE_SUCCESS_CODE = "0";


    // タブのキー値
    public static final String TAB_KEY = "tabSpecsIndex";
    public static final String FORCE_REFRESH = "ForceRefresh";
    public static final String FROM_DELETE = "FromDelete";

    // タブの数
    public static final int TAB_SIZE = 3;

    public final static int SAVE_STATUS_FAIL = -1;
    public final static int SAVE_STATUS_SUCCESS = 0;

    /**
     * PDF名最大文字数
     */
    public static final int PDF_NAME_MAX_SIZE = 180;

    /**
     * PDF名に使えない文字
     */
    public static final String[] PDF_NAME_INVALID_CHARACTERS = {"\\", "/", ":", "*", "?", "\"", "<", ">", "|", "%", "&",
            "\t", "\r", "\n"};

    /**
     * 分割後A4サイズ最大一辺のピクセル値
     */
    public final static float A4_SCALE = 2.0F;

    /**
     * Crop sizes are the A4 pixel sizes times A4_SCALE, truncated to int: 598 × 2.0 = 1196 wide
     * and 842 × 2.0 = 1684 high.
     */
    public static final int A4_WIDTH_PIX_CROP = (int) (598f * A4_SCALE);
    public static final int A4_HEIGHT_PIX_CROP = (int) (842f * A4_SCALE);

    /**
     * The crop sizes above use the literals 598 and 842, not these constants, so changing these
     * does not change the crop sizes.
     */
    public static final int A4_WIDTH_PIX_DPI = 598;
    public static final int A4_HEIGHT_PIX_DPI = 842;

    //最大アップロードファイル数
    public static final int MAX_UPLOAD_FILE_NUMBER = 10;

    //アップロード最大サイズ
    public static final int MAX_TOTAL_FILE_SIZE = 50 * 1024 * 1024;
    /**
     * Limits are computed as n × 1024 × 1024: 10 × 1024 × 1024 = 10,485,760 per file, and the
     * total of 50 × 1024 × 1024 = 52,428,800 still fits in an int.
     */
    public static final int MAX_ONE_FILE_SIZE = 10 * 1024 * 1024;

    /**
     * URLのアップロードで中間ファイルの最大サイズ
     */
    public static final int URL_PRINT_SHOW_CONFIRM_FILE_SIZE = 5 * 1024 * 1024;

    /**
     * URL印刷でダウロードファイルの上限SIZE
     */
    public static final int MAX_ONE_WEB_PAGE_FILE_SIZE = 10 * 1024 * 1024;

    public static final int MAX_RECORD_NUMER = 50;
    public static final int PAGE_SIZE_OFFSET = 10;

    public static final String PACKAGE_NAME = "jp.co.beltelio.np.activity";
    /**
     * File status codes, compared against String.valueOf of a bean's file status in the adapters;
     * ERROR "2" is declared further down.
     */
    public final static String PROCESSING = "1";
    public final static String NORMAL = "0";
    /**
     * Attribute keys for file details; TOTAL_PAGE, PAPER_SIZE, END_DATE and FILE_NAME hold the
     * same strings as TOTALPAGE, PAPERSIZE, ENDDATE and FILENAME below, so either name matches the
     * same attribute.
     */
    public final static String TOTAL_PAGE = "totalPage";
    public final static String PAPER_SIZE = "paperSize";
    public final static String PRINTID = "printID";
    public final static String END_DATE = "endDate";
    public final static String FILE_NAME = "fileName";
    /**
     * Upload and print progress codes, with "1", "4" and "5" declared after WEBVIEW_DOMAIN_NAME;
     * they use the same string values as the status codes, so "1" equals both PROCESSING and
     * UPLOAD_PROCESSING and "2" equals both ERROR and UPLOAD_FINISH.
     */
    public static final String UPLOAD_FINISH = "2";
    public static final String UPLOAD_FAIL = "3";
    public static final String PRINT_FAIL = "6";
    public static final String UPLOAD_DATE = "uploadDate";
    public static final String RELEASE_DATE = "releaseDate";
    public static final String SET_SECRET_NUMBER = "setSecretNumber";

    public static final String WEBVIEW_DOMAIN_NAME = "printing.ne.jp";

    public static final String UPLOAD_PROCESSING = "1";
    public static final String PRINT_SETTING = "4";
    public static final String PRINT_FINISH = "5";

    /**
     * 60 × 1000 = 60000; START_TIME below is 2 × 1000 = 2000 on the same scale.
     */
    public static final int TIMEOUT = 60 * 1000;

    public static final String SKIP_URL = "skipUrl";

    public static final String FILE_PATH_NAME = "filePathName";

    /**
     * Checked by both order adapters: a row with this status gets a hidden, disabled checkbox in
     * the notify adapter and the error background in OrderNumberAdapter.
     */
    public final static String ERROR = "2";

    public static final String REGISTERED_CHANNEL_INDICATOR = "13";

    /*
     * リクエストの結果
     */
    // 成功
    public final static int HTTP_RESPONSE_OK = 0;
    // サービス内エラー
    public final static int HTTP_RESPONSE_SERVICE_ERROR = 1;
    // タイムアウト
    public final static int HTTP_RESPONSE_TIMEOUT = 2;
    // 失敗
    public final static int HTTP_RESPONSE_FAILED = 3;
    /**
     * Request-result codes run 0 to 5 in order; the 503 and 429 values below are HTTP status
     * numbers, outside this sequence.
     */
    public final static int HTTP_RESPONSE_NET_DISCONNECT = 4;
    public final static int HTTP_RESPONSE_OTHER_ERROR = 5;

    public static final int HTTP_RESPONSE_503_ERROR = 503;
    public static final int HTTP_RESPONSE_429_ERROR = 429;
    public static final String PRINTABLE_COUNT = "printableCount";
    public static final String PRINT_FINISH_COUNT = "printFinishCount";
    public static final String PHONE_TXT_NUM = "20";

    /*
     *  ファイルタイプ
     */
    public static final String PDF = ".pdf";
    /**
     * Extension strings include the leading dot, while the numeric type codes mixed in among them
     * are plain digit strings such as "17".
     */
    public static final String HTML = ".html";
    public static final String HTML_MAIL_NUM = "19";
    public static final String HTML_NUM = "17";
    public static final String MMS_TXT_MAIL_NUM = "18";
    public static final String EXCEL = ".excel";
    public static final String XDW = ".xdw";
    public static final String JPG = ".jpg";
    public static final String JPEG = ".jpeg";
    public static final String PNG = ".png";
    public static final String TXT = ".txt";
    public static final String URL_NUM = "21";
    public static final String MAIL = ".mail";
    public static final String TIF = ".tif";
    public static final String BMP = ".bmp";
    public static final String PPT = ".ppt";
    public static final String PPTX = ".pptx";
    public static final String DOC = ".doc";
    public static final String DOCX = ".docx";
    public static final String RTF = ".rtf";
    public static final String GIF = ".gif";
    public static final String XLS = ".xls";
    public static final String XLSX = ".xlsx";
    // XPSファイル
    public static final String XPS = ".xps";
    public static final String HTM = ".htm";
    // 画像ファイル
    public static final String JPE = ".jpe";

    public static final String JAR = ".jar";
    public static final String ZIP = ".zip";

    public static final String UNKNOWN_NUM = "99";

    public static final String TIFF = ".tiff";
    /**
     * ドキュワークスファイルのMIMEタイプ
     */
    public static final String XDW_MIMETYPE_FUJIFILM = "application/vnd.fujifilm.fb.docuworks";
    /**
     * Two separate MIME type strings are kept for the same document format, the one above and this
     * one.
     */
    public static final String XDW_MIMETYPE = "application/vnd.beltelio.docuworks";
    public static final String DOC_MIMETYPE = "application/msword";
    public static final String DOCX_MIMETYPE = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
    public static final String PPTX_MIMETYPE = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
    public static final String XLSX_MIMETYPE = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
    public static final String PDF_MIMETYPE = "application/pdf";
    public static final String TIFF_MIMETYPE = "image/tiff";
    //XPS
    public static final String XPS_MIMETYPE = "application/vnd.ms-xpsdocument";
    //XLS
    public static final String XLS_MIMETYPE = "application/vnd.ms-excel";
    //PPT
    public static final String PPT_MIMETYPE = "application/vnd.ms-powerpoint";
    //RTF
    public static final String RTF_MIMETYPE = "application/rtf";

    /**
     * Numeric file-type codes as strings; with the codes declared among the extensions above they
     * cover 1 to 22 once each, plus UNKNOWN_NUM "99".
     */
    public static final String DOC_NUM = "1";
    public static final String RTF_NUM = "2";
    public static final String DOCX_NUM = "3";
    public static final String XLS_NUM = "4";
    public static final String XLSX_NUM = "5";
    public static final String XDW_NUM = "8";
    public static final String JPG_NUM = "9";
    public static final String JPE_NUM = "10";
    public static final String JPEG_NUM = "11";
    public static final String XPS_NUM = "22";
    public static final String PDF_NUM = "13";
    public static final String PNG_NUM = "14";
    public static final String TXT_NUM = "15";
    public static final String HTM_NUM = "16";
    public static final String TIF_NUM = "12";
    public static final String PPT_NUM = "6";
    public static final String PPTX_NUM = "7";

    // WebpagePreviewプレフィックス
    public static final String PDF_NAME_PREVIEW = "WebPagePreview";

    public static final int NO_OVERFLOW_SPACE = 1103;
    public static final int START_TIME = 2 * 1000;
    public static final int TIME_KEYBOARD = 100;

    public static final String COLOR_MODE = "colorMode";
    public static final String PRICE_COLOR = "priceColor";
    public static final String PRICE_BW = "priceBW";

    /**
     * Notification ids passed as notId to showNotification; distinct values keep the upload and
     * external-upload notifications from replacing each other.
     */
    public static final int UPLOAD_NOTIFICATION_ID = 1;
    public static final int EXTERNAL_UPLOAD_NOTIFY_ID = 2;

    public static final String IMAGE_NAME = "Preview";
    public static final int IMAGE_QUALITY = 100;
    public static final String EXTRAS_SELECTED_IMAGE_PATH = "imagePath";
    public static final String NETWORK_FILE_DOWNLOAD_SAVE_FOLDER = "UploadContentActivity";
    public static final String NETWORK_FILE_COMMON_PREFIX = "NPS_";

    public static final String FILENAME = "fileName";
    public static final String TOTALPAGE = "totalPage";
    public static final String PAPERSIZE = "paperSize";
    public static final String ENDDATE = "endDate";
    public static final String PREFILE_ID = "preFileID";

    /**
     * ADD_TEXT and ADD_URL hold the same string, so a value stored under one is read back under
     * the other; TYPE_FILE, TYPE_URL and TYPE_TEXT are the distinct values 1, 2 and 3.
     */
    public static final String ADD_CONTENT_TYPE = "AddContentType";
    public static final String ADD_TEXT = "AddUrlName";
    public static final String ADD_URL = "AddUrlName";
    public static final int TYPE_FILE = 1;
    public static final int TYPE_URL = 2;
    public static final int TYPE_TEXT = 3;
}
