/*
 * Shared constants for a video surveillance viewer: preference keys, button and handler message
 * codes, device attribute slots, channel bitmasks, PTZ move codes, search and login result codes,
 * decoder options and playback codes. Every field of an interface is implicitly public static
 * final, so classes can implement TypeDefine or name it to use these values. Several groups are
 * meant to be read together. The edition constants index EAGLEEYES_MAX_ITEM_NUM, and the
 * single-channel bits are ORed into multi-channel masks.
 */
package pelmetra.com;

public interface TypeDefine {
    /**
     * The bottom bar sizes are floats, so scaling them by a fractional factor keeps the fraction
     * instead of truncating it.
     */
    float BBAR_WIDTH_DP = 60;
    float BBAR_HEIGHT_DP = 40;
    float BBAR_MARGIN_DP = 2;
    /**
     * These are multi-character separator tokens. Any stored text that contains either token would
     * be cut at that point when split on it.
     */
    String DEV_LIST_SPLIT_KEY = "###ORION###";
    String DEV_LIST_SPLIT_BET = "@@@ORION@@@";
    /**
     * These are preference key names. Renaming one changes where the value is stored, so values
     * saved under the old name are no longer read.
     */
    String PREF_SNAPSHOT_COUNT = "SNAPSHOT_COUNT";
    String PREF_FIT_SCREEN = "FIT_SCREEN";
    String PREF_SM_ALARM_VOICE = "SM_ALARM_VOICE";
    String PREF_SM_VIBRATE = "SM_VIBRATE";
    String PREF_STREAM_CACHE = "RTSP_STREAM_CACHE";
    String PREF_TURBO_STEP = "RTSP_TURBO_STEP";
    String PREF_GESTURE_FLAG = "GESTURE_FLAG";
    String PREF_DEVICE_LIST = "PELMETRA_DEVICE_BY_ORION";
    String PREF_SERVICE_CONN = "PELMETRA_SERVICE_BY_ORION";

    String PUSH_VIDEO_ON = "Push Video ON";
    String PUSH_VIDEO_OFF = "Push Video OFF";
    String PUSH_VIDEO_ALARM = "Push Video Alarm!";

    /*eagle eyes control*/
    int EAGLEEYES_LITE = 0;
    int EAGLEEYES_PLUS = 1;
    int EAGLEEYES_PRO = 2;
    /**
     * This is a compile-time constant, so any branch that tests it is fixed when the code is
     * built.
     */
    int EAGLEEYES_MODE = EAGLEEYES_LITE;
    /**
     * Each row pairs a language code with a page file name. Row 0 holds the "eng" entry.
     */
    String[][] LocaleLanguageArr = {{"eng", "index.html"}, {"zho", "index_zho.html"}};
    String EAGLEEYES_NOT_SUPPORT = "http://www.viewer.example/jump/dvr.htm";
    /**
     * The array is indexed by the edition values 0–2. With EAGLEEYES_MODE set to LITE (0), the
     * limit read is 4, while PLUS (1) or PRO (2) would give 200.
     */
    int[] EAGLEEYES_MAX_ITEM_NUM = {4, 200, 200};

    /*buttons*/
    int BTN_DEFAULT = 0;
    int BTN_ADD = 1;
    int BTN_EDIT = 2;
    int BTN_DEL = 3;
    int BTN_IVS = 4;
    int BTN_PB = 5;

	/*button event list*/
    int BTN_SNAPSHOT = 2000;
    /**
     * Button event codes start at 2000. BTN_IR_CONTROL (2004) and BTN_SHOW_LED (2005) fill the gap
     * below 2006, and no constant here takes 2003.
     */
    int BTN_AUDIO = 2001;
    int BTN_MICROPHONE = 2002;
    int BTN_AUTO_TRACKING = 2006;
    int BTN_SMART_ZOOM_10 = 2007;
    int BTN_SMART_ZOOM = 2008;
    int BTN_DPTZ = 2009;
    int BTN_PTZ_ZOOM_OUT = 2010;
    int BTN_PTZ_ZOOM_IN = 2011;
    int BTN_SHOW_PRESET = 2012;
    int BTN_AUTO_PAN = 2013;
    int BTN_FACE_DETECT = 2014;
    int BTN_SLOW_SHUTTER_MINUS = 2015;
    int BTN_SLOW_SHUTTER_PLUS = 2016;
    int BTN_FOCUS_NEAR = 2017;
    int BTN_FOCUS_FAR = 2018;

    int BTN_ALARM_OUT = 2019;
    int BTN_EPTZ = 2020;
    int BTN_PRIVACY = 2021;
    int BTN_RECORD = 2022;
    int BTN_SHUTTER_LEVEL = 2023;
    int BTN_SHOW_LED = 2005;
    int BTN_IR_CONTROL = 2004;

    /**
     * Each playback event button is 3000 plus the matching EVENT_ code, e.g. BTN_PB_MR 3001 = 3000
     * + EVENT_MR 1.
     */
    int BTN_PB_ER = 3000;
    int BTN_PB_MR = 3001;
    int BTN_PB_MT = 3002;

    // default order of the bottom bar buttons
    int[] DefaultBBarBtnDispArr = {BTN_MICROPHONE, BTN_PTZ_ZOOM_OUT, BTN_PTZ_ZOOM_IN, BTN_FOCUS_NEAR, BTN_FOCUS_FAR,
            BTN_AUTO_TRACKING, BTN_SHOW_PRESET, BTN_RECORD, BTN_AUTO_PAN, BTN_ALARM_OUT, BTN_SHOW_LED,
            BTN_SMART_ZOOM_10, BTN_SMART_ZOOM, BTN_IR_CONTROL, BTN_DPTZ, BTN_FACE_DETECT, BTN_SLOW_SHUTTER_MINUS,
            BTN_SLOW_SHUTTER_PLUS};

    int PUSH_NOTIFY_BAR_INDEX = 85113600;
    int PB_LIST_COUNT = 10;
    int ANIMATION_TICK = 500;
    String TIMEOUT = "TIMEOUT";

	/*DeviceAttr index*/
    int AB_TITLE = 0;
    /**
     * The eleven slots run 0–10 without gaps, so an array indexed by them needs at least 11
     * elements, with AB_NPUSH last.
     */
    int AB_USER = 1;
    int AB_PASS = 2;
    int AB_IP = 3;
    int AB_PORT = 4;
    int AB_MAC = 5;
    int AB_PUSH = 6;
    int AB_AUDIO = 7;
    int AB_HIRES = 8;
    int AB_QUALI = 9;
    int AB_NPUSH = 10;

    /**
     * Positions line up with the EVENT_ and QUERY_ codes below. For example, QUERY_BACKWARD (1)
     * selects "backward", and EVENT_ER (0) selects "PIR,Alarm".
     */
    String[] EventTypeArr = {"PIR,Alarm", "Manual", "Motion"};
    String[] QueryCmdArr = {"latest", "backward", "forward"};
    String[] QualityStrArr = {"BEST", "HIGH", "NORMAL", "BASIC"};

    int EVENT_ER = 0;
    int EVENT_MR = 1;
    int EVENT_MT = 2;

    int QUERY_LATEST = 0;
    int QUERY_BACKWARD = 1;
    int QUERY_FORWARD = 2;

    /**
     * In these handler message codes, the live-view group runs 1000–1009 and snapshot results use
     * 2001 and 2002.
     */
    int MSG_LIVE_INFO = 1000;
    int MSG_GET_FRAMERATE = 1001;
    int MSG_SHOW_SUB_CH = 1002;
    int MSG_SHOW_COVER_CH = 1003;
    int MSG_SHOW_VLOSS_CH = 1004;
    int MSG_HIDE_LOADING = 1005;
    int MSG_IPCAM_OSD = 1006;
    int MSG_AUDIO_MUTE = 1007;
    int MSG_RECORD_ICON = 1008;
    int MSG_HIDE_WEBV_AD = 1009;
    int MSG_SNAPSHOT_OK = 2001;
    int MSG_SNAPSHOT_FAIL = 2002;

    String PUSH_VIDEO_REMOVED = "remove from push notification database";
    String PUSH_NOTIFY_SERVER = "sms.example";

	/* Channel Mode */
    int DVR_4CUT = 0x0F, DVR_4_CUT = 0x11, DVR_8CH = 0xFF, DVR_16CUT = 0xFFFF, DVR_16_CUT = 0x13;
    /**
     * Each DVR_CHn is the single bit 1 << (n - 1). The cut masks are ORs of the leading channels:
     * DVR_4CUT 0x0F = CH1|CH2|CH3|CH4, and DVR_9CUT 0x01FF covers CH1 to CH9. DVR_4_CUT,
     * DVR_9_CUT, DVR_16_CUT and NVR_6_CUT instead form the run 0x11–0x14.
     */
    int DVR_9CUT = 0x01FF, DVR_9_CUT = 0x12, NVR_6_CUT = 0x14;
    int DVR_CH1 = 0x01;
    int DVR_CH2 = 0x02;
    int DVR_CH3 = 0x04;
    int DVR_CH4 = 0x08;
    int DVR_CH5 = 0x10;
    int DVR_CH6 = 0x20;
    int DVR_CH7 = 0x40;
    int DVR_CH8 = 0x80;
    int DVR_CH9 = 0x100;
    int DVR_CH10 = 0x200;
    int DVR_CH11 = 0x0400;
    int DVR_CH12 = 0x0800;
    int DVR_CH13 = 0x01000;
    int DVR_CH14 = 0x02000;
    int DVR_CH15 = 0x04000;
    int DVR_CH16 = 0x08000;
    int DVR4CH = 4;
    int NVR6CH = 6;

    /**
     * The direction codes are the consecutive values 0x14–0x1B: four diagonals first, then left,
     * right, up and down.
     */
    int MOVE_LEFT_UP = 0x14;
    int MOVE_RIGHT_UP = 0x15;
    int MOVE_LEFT_DOWN = 0x16;
    int MOVE_RIGHT_DOWN = 0x17;
    int MOVE_LEFT = 0x18;
    int MOVE_RIGHT = 0x19;
    int MOVE_UP = 0x1A;
    int MOVE_DOWN = 0x1B;
    /**
     * Search results use 1 and 0 for success and failure, and negative values for the other
     * outcomes. SEARCH_RET_BUSY is a byte, and -84 fits its range of -128 to 127.
     */
    int SEARCH_RET_ERR_LAN = -85;
    int SEARCH_RET_ERR_AUTH = -35;
    int SEARCH_RET_PM_OK = -60;
    int SEARCH_RET_OK = 1;
    int SEARCH_RET_FAIL = 0;
    byte SEARCH_RET_BUSY = -84;
    /**
     * The capability flags are distinct single bits, so a value such as 0xA0 carries both
     * DVR_CAP_PUSH_NOTIFY and DVR_CAP_TRACKING.
     */
    int DVR_CAP_PUSH_NOTIFY = 0x80;
    int DVR_CAP_TRACKING = 0x20;
    /**
     * The product is folded at compile time to 20000.
     */
    int SocketTimeout = 20 * 1000;
    boolean IsSupportBackup = false;

    // Handler message codes
    int UPDATE_TEXTVIEW_MSG = 888; // Update TextView
    int UPDATE_SEEKBAR_MSG = 889;
    int UPDATE_IMAGE_MSG = 890;

    byte DECODER_TYPE_MPEG4 = 1;
    byte DECODER_TYPE_H264 = 2;
    byte DECODER_TYPE_MJPEG = 3;

    // decoder option flags
    byte DECODER_DEINTERLACE = 1;
    /**
     * The option flags are distinct bits (1, 4, 8, 16, 32), so they can be ORed without loss, e.g.
     * DECODER_DEINTERLACE | DECODER_MIRROR_VERTICAL = 17.
     */
    byte DECODER_MIRROR_HORIZONTAL = 32;
    byte DECODER_MIRROR_VERTICAL = 16;
    byte DECODER_MIRROR_BOTH = 8;
    byte DECODER_COMPOSE_FIELD = 4;

    // decoder output pixel formats
    byte DECODER_FORMAT_NONE = 1;
    /**
     * Format codes run 1–11. Because NONE is 1, no format uses 0.
     */
    byte DECODER_FORMAT_RGB24 = 2;
    byte DECODER_FORMAT_BGR24 = 3;
    byte DECODER_FORMAT_RGB32 = 4;
    byte DECODER_FORMAT_BGR32 = 5;
    byte DECODER_FORMAT_RGB565 = 6;
    byte DECODER_FORMAT_BGR565 = 7;
    byte DECODER_FORMAT_RGB555 = 8;
    byte DECODER_FORMAT_BGR555 = 9;
    byte DECODER_FORMAT_ARGB = 10;
    byte DECODER_FORMAT_ABGR = 11;

    public final static int UID_STATE_VMODE_NORMAL = 0;
    public final static int UID_STATE_VMODE_2FIELD = 1;
    public final static int UID_STATE_VMODE_FIELD = 2;
    public final static int UID_STATE_VMODE_FRAME = 3;
    public final static int UID_STATE_VMODE_CIF = 4;

    int PELMETRA_CUT_NONE = 0;
    int PELMETRA_CUT_1_MODE = 1;
    int PELMETRA_CUT_4_1_MODE = 2;
    int PELMETRA_CUT_6_MODE = 3;

    int NVR_VIDEO_FORMAT_EMPTY = 0;
    int NVR_VIDEO_FORMAT_H264 = 1;
    int NVR_VIDEO_FORMAT_MPEG4 = 2;
    int NVR_VIDEO_FORMAT_JPEG = 3;
    int NVR_VIDEO_FORMAT_PLAYBACK = 4;
    int NVR_VIDEO_FORMAT_MPV = 5;
    int NVR_VIDEO_FORMAT_H263 = 6;
    int NVR_VIDEO_FORMAT_RAW_RGB24 = 7;
    int NVR_VIDEO_FORMAT_RAW_UYVY = 8;
    int NVR_VIDEO_FORMAT_RAW_BGR24 = 9;

    /**
     * 0xFF (255) marks no direction. It sits outside the small values used for real directions.
     */
    int AVCPB_PLAYDIRECTION_FORWARD = 0;
    int AVCPB_PLAYDIRECTION_REWIND = 1;
    int AVCPB_PLAYDIRECTION_NULL = 0xFF;

    /**
     * Each speed code is one step per doubling: code n names 2^n times, so POS_08_TIMES is 3 and
     * POS_16_TIMES is 4.
     */
    int AVCPB_PLAYSPEED_NORMAL_TIMES = 0;
    int AVCPB_PLAYSPEED_POS_02_TIMES = 1;
    int AVCPB_PLAYSPEED_POS_04_TIMES = 2;
    int AVCPB_PLAYSPEED_POS_08_TIMES = 3;
    int AVCPB_PLAYSPEED_POS_16_TIMES = 4;
    /**
     * Like the direction constant above, 0xFF (255) marks no speed.
     */
    int AVCPB_PLAYSPEED_NULL = 0xFF;

    int AVCPB_CALL_PLAY_FORWARD_END = 1;
    int AVCPB_CALL_PLAY_REWIND_END = 2;
    int AVCPB_CALL_END_OF_STREAM = 3;
    int AVCPB_CALL_BREAK_FILE = 4;
    int AVCPB_CALL_DL_NOTIFY = 5;
    int AVCPB_CALL_REPAIR_NOTIFY = 6;
    int AVCPB_CALL_DOWNLOAD_END = 7;
    int AVCPB_CALL_CAN_SHOW_AUDIO = 8;

    // playback error codes
    int AVCPB_ERR_NO_RECORD_DATA = 0x65;
    /**
     * 0x65 is 101 and 0x66 is 102.
     */
    int AVCPB_ERR_NO_HDD_SIZE = 0x66;

    /* device types */
    int AVC_PELMETRA_IPCAM = 1;
    int AVC_PELMETRA_PTZ = 2;
    int AVC_PELMETRA_PTZ_SLAVE = 3;
    int AVC_PELMETRA_PTZ_PELCO = 4;
    int AVC_PELMETRA_PTZ_PELCO_P = 5;
    int AVC_PELMETRA_AVP_321 = 6;

    /**
     * The web IDs are hex device identifiers, and 0xFF is the value set for RTSP.
     */
    int AVC_WEB_ID_RTSP = 0xFF;
    int AVC_WEB_ID_733 = 0x01;
    int AVC_WEB_ID_311 = 0x11;
    int AVC_WEB_ID_222 = 0x12;
    int AVC_WEB_ID_201P = 0x20;
    int AVC_WEB_ID_211 = 0x21;
    int AVC_WEB_ID_732S = 0x3A;
    int AVC_WEB_ID_732E = 0x32;
    int AVC_WEB_ID_940 = 0x40;
    int AVC_WEB_ID_940W = 0x4A;
    int AVC_WEB_ID_783 = 0x53;
    int AVC_WEB_ID_785 = 0x55;
    int AVC_WEB_ID_787 = 0x57;
    int AVC_WEB_ID_789 = 0x59;
    int AVC_WEB_ID_944 = 0x44;
    int AVC_WEB_ID_945 = 0x45;
    int AVC_WEB_ID_946 = 0x46;
    int AVC_WEB_ID_718 = 0x57;
    int AVC_WEB_ID_771W = 0x71;
    int AVC_WEB_ID_772W = 0x72;
    int AVC_WEB_ID_773W = 0x73;
    int AVC_WEB_ID_777W = 0x77;
    int AVC_WEB_ID_776 = 0x76;
    int AVC_WEB_ID_NVR = 0xA0;

    /**
     * Login callback codes use 0 for success and negative values from -1 to -7 for every other
     * event.
     */
    int AVC_CALLBACK_LOGIN_FAIL = -1;
    int AVC_CALLBACK_LOGIN_OK = 0;
    int AVC_CALLBACK_RELOGIN = -2;
    int AVC_CALLBACK_AVOPTION = -3;
    int AVC_CALLBACK_RELOGIN_FAIL = -4;
    int AVC_CALLBACK_TIMEOUT10S = -5;
    int AVC_CALLBACK_LOGOUT = -6;
    int AVC_CALLBACK_STREAMEND = -7;

    /**
     * The cast keeps the constant a byte, and bit 0 (0x01) is in byte range either way.
     */
    byte AVC_CHECKSUM_BIT0_PPPOEACCOUNT = (byte) 0x01;
}
