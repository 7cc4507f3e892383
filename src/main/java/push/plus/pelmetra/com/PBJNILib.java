/*
 * Connects a native playback and download library to an Android playback screen. The static block
 * loads the library, and the native methods start, control and stop channels. The native side
 * calls back into the public methods here with decoded frames, audio chunks and status events. The
 * callbacks read fields such as the output image size, server time text, percentages and the
 * key=value text in chCallErrorString, none of which this class assigns. Frame and status
 * callbacks both push the time text and the two percentages to the owning PlaybackView, and the
 * frame callback also copies pixels into a reusable bitmap.
 */
package push.plus.pelmetra.com;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;

import pelmetra.com.PlaybackView;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

public class PBJNILib extends View {

    static {
        // Runs once during class initialization, before any native method can be called; if the
        // library cannot be found, loading this class fails with UnsatisfiedLinkError.
        System.loadLibrary("ffmpeg_jni");
    }

    /**
     * Reallocated only when the output size changes, so the same Bitmap object is handed to the
     * parent frame after frame.
     */
    private Bitmap bitmap;   //for a display
    private Paint paint = new Paint();
    String str;

    PlaybackView parent;
    String status;
    String currfile;
    String downloadTotalTime;

    /**
     * View over the most recent frame buffer, replaced on every frame.
     */
    IntBuffer intbuffer;

    /* api定義*/
    public native int PB_TEST(String ip);

    public native int PB_Init();

    public native int AVCPB_Add(byte nChannelNo);

    public native int AVCPB_Remove();

    public native int AVCPB_Stop(byte nChannelNo);

    public native int AVCPB_Control(byte nChannelNo, byte bPlayControl, byte bPlayDirection, byte bPlaySpeed);

    public native int AVCPB_ExtraControl(byte nChannelNo, byte bExtraType, int lExtraValue);

    public native int AVCPB_AVControl(byte nChannelNo, int lVideoValue, int lAudioValue, int lOptionValue);

    public native int PB_Deinit();

    //-------------------------------------Download-----------------------
    public native int AVCPB_DL_Add(byte nChannelNo);

    public native int AVCPB_DL_Stop(byte nChannelNo);

    public native int AVCPB_DL_Control(byte nChannelNo, byte bPlayControl, byte bPlayDirection, byte bPlaySpeed);

    public native int AVCPB_DL_AVControl(byte nChannelNo, int lVideoValue, int lAudioValue, int lOptionValue);

    public native int AVCPB_DL_ExtraControl(byte nChannelNo, byte bExtraType, int lExtraValue);

    //--------------------------------PlayBack Mode--------------------
    public final byte AVCPB_PLAY_CH_BASE = 0;
    public final byte AVCPB_DOWN_CH_BASE = 100;
    //--------------------------------Call Function Type--------------------
    // 播放往前到尾
    public final byte AVCPB_CALL_PLAY_FORWARD_END = 1;
    // 播放往後到頭
    public final byte AVCPB_CALL_PLAY_REWIND_END = 2;
    // 下載播放時已經到最後一個檔案的結束指標(EOF)
    public final byte AVCPB_CALL_END_OF_STREAM = 3;
    // 檔案中斷
    public final byte AVCPB_CALL_BREAK_FILE = 4;
    // 開啟下載後收到從伺服端回傳的狀態
    public final byte AVCPB_CALL_DL_NOTIFY = 5;
    // 修復程式通知
    public final byte AVCPB_CALL_REPAIR_NOTIFY = 6;

    //---------------------------Play Control--------------------
    public final byte AVCPB_PLAYCONTROL_PLAY = 0;
    public final byte AVCPB_PLAYCONTROL_PAUSE = 1;
    public final byte AVCPB_PLAYCONTROL_PLAYSTEP = 2;
    public final byte AVCPB_PLAYCONTROL_NULL = -1;

    //---------------------------Play Direction--------------------
    public final byte AVCPB_PLAYDIRECTION_FORWARD = 0;
    public final byte AVCPB_PLAYDIRECTION_REWIND = 1;
    public final byte AVCPB_PLAYDIRECTION_NULL = -1;

    //---------------------------Play Speed--------------------
    public final byte AVCPB_PLAYSPEED_NORMAL_TIMES = 0;
    public final byte AVCPB_PLAYSPEED_POS_02_TIMES = 1;
    public final byte AVCPB_PLAYSPEED_POS_04_TIMES = 2;
    public final byte AVCPB_PLAYSPEED_POS_08_TIMES = 3;
    public final byte AVCPB_PLAYSPEED_POS_16_TIMES = 4;
    public final byte AVCPB_PLAYSPEED_NULL = -1;

    //---------------------------Extra Control Type--------------------
    public final byte AVCPB_EXC_SLIDER = 0;
    public final byte AVCPB_EXC_DEINTERLACE = 1;
    public final byte AVCPB_EXC_MIRROR_BOTH = 3;

    //----------------------影像格式-------------------
    public final byte AVCPB_IMG_MODE_QVGA = 7;
    public final byte AVCPB_IMG_MODE_VGA = 8;
    public final byte AVCPB_IMG_MODE_720P = 9;
    public final byte AVCPB_IMG_MODE_SXVGA = 10;
    public final byte AVCPB_IMG_MODE_SXGA = 11;
    public final byte AVCPB_IMG_MODE_2M = 12;

    //外來
    public byte bServerTimeFlag;
    public byte bClientTimeFlag;
    public byte bDVRLoadPercent;
    public byte bPlayPercent;
    public byte bSubChannel;
    public byte bDebugSwitch;

    //chCallErrorString时间定义
    public String stServerTime;
    public String stClientTime;

    //音频定义
    public int nAudioChannels;
    public int nAudioSamplesPerSec;
    public int wAudioBitsPerSample;

    //影像定义
    public int nVideo_NbrOfSources;
    public String chChannelTitle;


    //for Player
    public int nOutImageWidth;
    public int nOutImageHeight;

    public int lMaxImgBufferSize = 5242880;

    public String chCallErrorString;        //錯誤以及資訊類輸出字符

    //參數
    public int dwHDDLimitSize = 30;
    public int bIsDisplay = 1;
    public int bKeepFile = 1;
    public int bSkipDecodeToSyncTime = 0;
    public int nOutputRegionWidth = 480;
    public int nOutputRegionHeight = 322;
    public int bkeepAspectRatio = 0;

    public int wPort = 80;
    public int bChannel = 2;
    public int bHDDNum = 255;
    public String chUsername = "admin";
    public String chPassword = "admin";
    public String chIPaddress = "192.168.5.136";
    public String chStartDateTime = "2010/10/22 16:44:39";
    public String chEndDateTime = "2010/10/22 16:46:00";
    public String chDownloadFilename = "/sdcard/temp.avc";

    //Callback------------------------------------------------------------------------------------
    //影像輸出
    public void AVCPB_GetRawImage(int nChannelNo, ByteBuffer outRawImageSet) {
        // Any exception thrown while drawing is logged here, so a failure never propagates back
        // into the native caller.
        try {
            if (outRawImageSet == null)
                Log.e("PB", "buf==null");
            else if (nOutImageWidth < 1 || nOutImageHeight < 1)
                Log.e("PB", "nOutImageWidth=" + nOutImageWidth);
            else {
                outRawImageSet.position(0);
                //--Update Bitmap--
                if (nOutImageWidth != tmpWidth || nOutImageHeight != tmpHeight) {
                    bitmap = Bitmap.createBitmap(nOutImageWidth, nOutImageHeight, Bitmap.Config.ARGB_8888);
                    tmpWidth = nOutImageWidth;
                    tmpHeight = nOutImageHeight;
                    Log.i("DD", "org=> " + nOutImageWidth + "x" + nOutImageHeight + ", tmp=> " + tmpWidth + "x" + tmpHeight);
                }
                str = stServerTime;
                parent._UpdateTextView(str);

                parent._UpdateSeekBar(bDVRLoadPercent, bPlayPercent);

                // asIntBuffer starts at the buffer's current position, so the reset makes the view
                // begin at the first pixel byte.
                outRawImageSet.position(0);
                intbuffer = outRawImageSet.asIntBuffer();

                // Copies width*height ints in the ByteBuffer's byte order. For a 640x480 frame
                // that is 307200 ints, or 1228800 bytes. A shorter buffer throws a
                // RuntimeException, which the handler below logs.
                bitmap.copyPixelsFromBuffer(intbuffer);
                parent._UpdateImage(bitmap);
            }
        }catch (RuntimeException re) {
            Log.e("PB", "RUN_ERROR=>" + re.toString());
        }catch (Exception e) {
            Log.e("PB", "ERROR=>" + e.toString());
        }
    }

    /**
     * Size of the currently allocated bitmap, compared against nOutImageWidth and nOutImageHeight
     * on each frame.
     */
    int tmpWidth, tmpHeight;
    int i = 0;

    //聲音輸出
    public void AVCPB_GetRawAudio(int nChannelNo, int nAudioSize, ByteBuffer outAudioRawSet) {
        if (outAudioRawSet == null)
            Log.e("PB", "audio buf == null!!");
        else {
            // The buffer is not copied; the parent receives the same buffer, read from position 0,
            // together with the byte count supplied by the native side.
            outAudioRawSet.position(0);
            parent._UpdateAudio(nAudioSize, outAudioRawSet);

        }
    }

    /**
     * Returns the text after parStr up to the next newline, or up to the end of text, and "" when
     * parStr is absent. For example, "Status=normal\nDVR.Percent=40" with "DVR.Percent=" gives
     * "40". text must not be null.
     */
    public static String getVal(String text, String parStr) {
        String s;
        if (text.indexOf(parStr) == -1)
            s = "";
        else {
            // Only the first occurrence counts, and a key can match inside a longer one; for
            // example, "Percent=" would also match within "DVR.Percent=".
            int nStart = text.indexOf(parStr);
            nStart += parStr.length();
            int nEnd = text.indexOf("\n", nStart);
            // the last value may not be followed by a line break
            if (nEnd == -1)
                nEnd = text.length();
            s = text.substring(nStart, nEnd);
        }
        return s;
    }

    //錯誤Callback
    public void AVCPB_GetCallError(int nChannelNo, int nCallbackType) {

        // The case labels are final byte fields initialized with constants, so they count as
        // compile-time constants. Types 3 (end of stream) and 4 (break file) reach the default
        // branch and only get the UI refresh below.
        switch (nCallbackType) {
            case AVCPB_CALL_PLAY_FORWARD_END://播放往前到尾
                // The file path is read from the key=value text that chCallErrorString holds for
                // this callback.
                currfile = getVal(chCallErrorString, "File.Path=");
                System.out.println("play end, current file= " + currfile);
                parent._PlayForwardEnd();
                break;
            case AVCPB_CALL_PLAY_REWIND_END://播放往后到头
                currfile = getVal(chCallErrorString, "File.Path=");
                System.out.println("play end, current file= " + currfile);
                parent._PlayRewindEnd();
                break;
            case AVCPB_CALL_DL_NOTIFY://下載狀態通知
                // A missing "Status=" key gives "", which matches none of the branches and ends in
                // the final else.
                status = getVal(chCallErrorString, "Status=");
                if (status.compareTo("normal") == 0) {
                    // The percent text is parsed as a decimal integer, then narrowed to byte,
                    // which keeps only the low 8 bits. For example, 40 stays 40, and 200 would
                    // become -56.
                    bDVRLoadPercent = (byte) Integer.parseInt(getVal(chCallErrorString, "DVR.Percent="));


                } else if (status.compareTo("download_first") == 0) {//收到文件后，可以得到文件总时长等信息
                    bDVRLoadPercent = (byte) Integer.parseInt(getVal(chCallErrorString, "DVR.Percent="));
                    // Kept as raw text; it is not parsed here.
                    downloadTotalTime = getVal(chCallErrorString, "Download.TotalTime=");
                    System.out.println("download first frame, downloadTotalTime = " + downloadTotalTime);


                } else if (status.compareTo("download_end") == 0) {//下载完成
                    bDVRLoadPercent = (byte) Integer.parseInt(getVal(chCallErrorString, "DVR.Percent="));
                    // Records the last file path and lets the parent react to the finished
                    // download.
                    currfile = getVal(chCallErrorString, "File.Path=");
                    System.out.println("download end, current file= " + currfile);
                    parent._PlayDownloadEnd();
                } else if (status.compareTo("download_switch_file") == 0) {//文件切换
                    bDVRLoadPercent = (byte) Integer.parseInt(getVal(chCallErrorString, "DVR.Percent="));
                    // The path now refers to the file the download switched to.
                    currfile = getVal(chCallErrorString, "File.Path=");
                    System.out.println("download switch file, new file= " + currfile);

                } else if (status.compareTo("no_record_data") == 0) {//服务器端缺少录像文件
                    // The server has no recordings, or the client lacks disk space; both are
                    // handed to the parent without changing any fields.
                    parent._ErrNoRecordData();
                } else if (status.compareTo("hdd_no_size") == 0) {//客户端缺少录像文件夹大小不够
                    parent._ErrNoHddSize();
                } else if (status.compareTo("download_resolution_exceed_limit") == 0) {
                    // ignored
                } else if (status.compareTo("get_audio") == 0) {
                    // Tells the parent that audio is available for this stream.
                    parent._CanShowAudio();

                } else {
                    System.out.println("!? Call Kai for help XD!!!!");
                }
                break;
            case AVCPB_CALL_REPAIR_NOTIFY://ffmpeg 修复通知
                System.out.println("!? Call Kai for help XD!!!!");
                break;
            default:
                break;
        }
        // Runs after every callback type, including the default, so a percent parsed above reaches
        // the seek bar in the same call.
        str = stServerTime;
        parent._UpdateTextView(str);
        parent._UpdateSeekBar(bDVRLoadPercent, bPlayPercent);
        System.out.println("PBJNILib.java, AVCPB_GetCallError ch:" + nChannelNo + " type:" + nCallbackType + " str:" + chCallErrorString);
    }

    //----------------------------Set---------------------------
    public PBJNILib(Context context) {
        super(context);
        // The cast throws ClassCastException if the view is created with any other Context, and
        // every callback later depends on parent being set.
        this.parent = (PlaybackView) context;
        paint.setColor(Color.WHITE);
    }


}
