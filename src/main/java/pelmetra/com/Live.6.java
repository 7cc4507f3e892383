package pelmetra.com;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import push.plus.pelmetra.com.DecoderJNILib;
import push.plus.pelmetra.com.LiveJNILib;

public class Live extends Activity implements TypeDefine, TypeDefineAVC {

    public static boolean IsNVR = false;

    private LinearLayout.LayoutParams LP;

    private ImageView ivVVDvrCh;

    private LiveJNILib mLiveLib;

    private DecoderJNILib mDecoderLib;

    public static String VideoFormat;

    public static boolean Dvr793Flag = false;

    public static boolean AudioEnable;
    public static int myAudioChNum = 0;
    /**
     * Per-channel audio flags, where index 0 is audio channel 1. They are read only when IsNVR is
     * true.
     */
    public static boolean[] myAudioList;

    public static boolean IsDVR_Solo = false;
    /**
     * Channel count that controls which channel and split buttons initDVR_CH_Panel wires.
     */
    public static int myChNum = 1;

    public static boolean myLEDAuto;

    private Button btnSnapshot, btnMicrophone, btnAudio, btnPtzIRControl, btnShowLED, btnPtzDPTZ;
    private Button btnPtzAutoTracking, btnPtzSmartZoom10, btnPtzSmartZoom, btnSlowShutterMinus;
    private Button btnPtzFocusNear, btnSlowShutterPlus, btnPtzFocusFar, btnAlarmOut, btnPtzEPTZ;
    private Button btnPrivacy, btnRecord, btnShowShutter;
    private Button btnPtzZoomOut, btnPtzZoomIn, btnPtzAutoPan, btnFaceDetect, btnPtzShowPreset;

    private Button btnCH1, btnCH2, btnCH3, btnCH4, btnCH5, btnCH6, btnCH7, btnCH8;
    private Button btnCH9, btnCH10, btnCH11, btnCH12, btnCH13, btnCH14, btnCH15, btnCH16;
    private Button btnCut4, btnCut6, btnCut9, btnCut16;
    private Button btnAudiCh1, btnAudiCh2, btnAudiCh3, btnAudiCh4, btnAudiCh5, btnAudiCh6;

    private LinearLayout llVVBbarBtns;

    private int bbar_width = 0;
    private int bbar_height = 0;

    /**
     * Creates the bottom-bar button for one id and appends it to llVVBbarBtns, so the call order
     * sets the button order. An id with no case, 2003 included, adds nothing. Calling twice with
     * the same id adds a second button, and the field then points to the newer one.
     */
    private void GenNewBBarButton(int button) {
        try {
            switch (button) {
                case 2000:
                    btnSnapshot = NewBBarButton();
                    // Every bar button shares clickPtzBtn and touchBBar, so this id is what tells
                    // them apart.
                    btnSnapshot.setId(2000);
                    btnSnapshot.setBackgroundResource(R.drawable.bbar_snapshot);
                    llVVBbarBtns.addView(btnSnapshot);
                    break;
                case 2001:
                    btnAudio = NewBBarButton();
                    btnAudio.setId(2001);
                    btnAudio.setBackgroundResource(R.drawable.bbar_audio_speaker);
                    llVVBbarBtns.addView(btnAudio);
                    break;
                case 2002:
                    btnMicrophone = NewBBarButton();
                    btnMicrophone.setId(2002);
                    btnMicrophone.setBackgroundResource(R.drawable.bbar_microphone_off);
                    llVVBbarBtns.addView(btnMicrophone);
                    break;
                case 2004:
                    btnPtzIRControl = NewBBarButton();
                    btnPtzIRControl.setId(2004);
                    btnPtzIRControl.setBackgroundResource(R.drawable.bbar_ircontrol_off);
                    llVVBbarBtns.addView(btnPtzIRControl);
                    break;
                case 2005:
                    btnShowLED = NewBBarButton();
                    btnShowLED.setId(2005);
                    // The LED image shows whether myLEDAuto was set at creation time.
                    btnShowLED.setBackgroundResource(myLEDAuto ? R.drawable.bbar_show_led_auto : R.drawable.bbar_show_led);
                    // LED and shutter are the only bar buttons that also take a long press.
                    btnShowLED.setOnLongClickListener(longClickPtzBtn);
                    llVVBbarBtns.addView(btnShowLED);
                    break;
                case 2006:
                    btnPtzAutoTracking = NewBBarButton();
                    btnPtzAutoTracking.setId(2006);
                    btnPtzAutoTracking.setBackgroundResource(R.drawable.bbar_auto_tracking);
                    llVVBbarBtns.addView(btnPtzAutoTracking);
                    break;
                case 2007:
                    btnPtzSmartZoom10 = NewBBarButton();
                    btnPtzSmartZoom10.setId(2007);
                    btnPtzSmartZoom10.setBackgroundResource(R.drawable.bbar_smartzoom10);
                    llVVBbarBtns.addView(btnPtzSmartZoom10);
                    break;
                case 2008:
                    btnPtzSmartZoom = NewBBarButton();
                    btnPtzSmartZoom.setId(2008);
                    btnPtzSmartZoom.setBackgroundResource(R.drawable.bbar_smartzoom);
                    llVVBbarBtns.addView(btnPtzSmartZoom);
                    break;
                case 2009:
                    btnPtzDPTZ = NewBBarButton();
                    btnPtzDPTZ.setId(2009);
                    btnPtzDPTZ.setBackgroundResource(R.drawable.bbar_dptz_off);
                    llVVBbarBtns.addView(btnPtzDPTZ);
                    break;
                case 2010:
                    btnPtzZoomOut = NewBBarButton();
                    btnPtzZoomOut.setId(2010);
                    btnPtzZoomOut.setBackgroundResource(R.drawable.bbar_zoom_out);
                    llVVBbarBtns.addView(btnPtzZoomOut);
                    break;
                case 2011:
                    btnPtzZoomIn = NewBBarButton();
                    btnPtzZoomIn.setId(2011);
                    btnPtzZoomIn.setBackgroundResource(R.drawable.bbar_zoom_in);
                    llVVBbarBtns.addView(btnPtzZoomIn);
                    break;
                case 2012:
                    btnPtzShowPreset = NewBBarButton();
                    btnPtzShowPreset.setId(2012);
                    btnPtzShowPreset.setBackgroundResource(R.drawable.bbar_show_preset);
                    llVVBbarBtns.addView(btnPtzShowPreset);
                    break;
                case 2013:
                    btnPtzAutoPan = NewBBarButton();
                    btnPtzAutoPan.setId(2013);
                    btnPtzAutoPan.setBackgroundResource(R.drawable.bbar_autopan);
                    llVVBbarBtns.addView(btnPtzAutoPan);
                    break;
                case 2014:
                    btnFaceDetect = NewBBarButton();
                    btnFaceDetect.setId(2014);
                    btnFaceDetect.setBackgroundResource(R.drawable.bbar_facedetect);
                    llVVBbarBtns.addView(btnFaceDetect);
                    break;
                case 2015:
                    btnSlowShutterMinus = NewBBarButton();
                    btnSlowShutterMinus.setId(2015);
                    btnSlowShutterMinus.setBackgroundResource(R.drawable.bbar_slowshutter_minus);
                    llVVBbarBtns.addView(btnSlowShutterMinus);
                    break;
                case 2016:
                    btnSlowShutterPlus = NewBBarButton();
                    btnSlowShutterPlus.setId(2016);
                    btnSlowShutterPlus.setBackgroundResource(R.drawable.bbar_slowshutter_plus);
                    llVVBbarBtns.addView(btnSlowShutterPlus);
                    break;
                case 2017:
                    btnPtzFocusNear = NewBBarButton();
                    btnPtzFocusNear.setId(2017);
                    btnPtzFocusNear.setBackgroundResource(R.drawable.bbar_focus_near);
                    llVVBbarBtns.addView(btnPtzFocusNear);
                    break;
                case 2018:
                    btnPtzFocusFar = NewBBarButton();
                    btnPtzFocusFar.setId(2018);
                    btnPtzFocusFar.setBackgroundResource(R.drawable.bbar_focus_far);
                    llVVBbarBtns.addView(btnPtzFocusFar);
                    break;
                case 2019:
                    btnAlarmOut = NewBBarButton();
                    btnAlarmOut.setId(2019);
                    btnAlarmOut.setBackgroundResource(R.drawable.bbar_alarmout_off);
                    llVVBbarBtns.addView(btnAlarmOut);
                    break;
                case 2020:
                    btnPtzEPTZ = NewBBarButton();
                    btnPtzEPTZ.setId(2020);
                    // EPTZ starts with the same "off" image as DPTZ.
                    btnPtzEPTZ.setBackgroundResource(R.drawable.bbar_dptz_off);
                    llVVBbarBtns.addView(btnPtzEPTZ);
                    break;
                case 2021:
                    btnPrivacy = NewBBarButton();
                    btnPrivacy.setId(2021);
                    btnPrivacy.setBackgroundResource(R.drawable.bbar_privacy);
                    llVVBbarBtns.addView(btnPrivacy);
                    break;
                case 2022:
                    btnRecord = NewBBarButton();
                    btnRecord.setId(2022);
                    btnRecord.setBackgroundResource(R.drawable.bbar_record_off);
                    llVVBbarBtns.addView(btnRecord);
                    break;
                case 2023:
                    btnShowShutter = NewBBarButton();
                    btnShowShutter.setId(2023);
                    btnShowShutter.setBackgroundResource(R.drawable.bbar_show_shutter);
                    btnShowShutter.setOnLongClickListener(longClickPtzBtn);
                    llVVBbarBtns.addView(btnShowShutter);
                    break;
            }
        } catch (RuntimeException e) {
            // Both branches log the same way, so no failure leaves this method.
            PelmetraLib.ELog(this, "GenNewBBarButton(" + button + ")", e);
        } catch (Exception e) {
            PelmetraLib.ELog(this, "GenNewBBarButton(" + button + ")", e);
        }
    }

    /**
     * bbar_width, bbar_height and LP must be set before any bar button is made. The sizes
     * otherwise stay at their initial 0.
     */
    private Button NewBBarButton() {
        Button btn = new Button(this);
        btn.setWidth(bbar_width);
        btn.setHeight(bbar_height);
        btn.setLayoutParams(LP);
        btn.setOnClickListener(clickPtzBtn);
        btn.setOnTouchListener(touchBBar);
        return btn;
    }

    /**
     * Wires the channel, split and audio buttons from the layout. How many are wired depends on
     * myChNum, myAudioChNum, IsNVR, IsDVR_Solo and AudioEnable, so those must be set before this
     * runs. Any exception is logged, and the buttons after the failing step are left unwired.
     */
    private void initDVR_CH_Panel() {
        try {
            ivVVDvrCh = (ImageView) findViewById(R.id.ivVVDvrCh);
            ivVVDvrCh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    clickDvrCH();
                }
            });
            ivVVDvrCh.setVisibility(View.VISIBLE);

            // Channels 1 to 4 are always wired and keep their layout backgrounds; higher channels
            // get their backgrounds only when the count reaches them.
            btnCH1 = (Button) findViewById(R.id.btnCh1);
            btnCH1.setOnTouchListener(touchChannelSet);
            btnCH2 = (Button) findViewById(R.id.btnCh2);
            btnCH2.setOnTouchListener(touchChannelSet);
            btnCH3 = (Button) findViewById(R.id.btnCh3);
            btnCH3.setOnTouchListener(touchChannelSet);
            btnCH4 = (Button) findViewById(R.id.btnCh4);
            btnCH4.setOnTouchListener(touchChannelSet);
            btnCut4 = (Button) findViewById(R.id.btnCut4);
            btnCut6 = (Button) findViewById(R.id.btnCut6);
            // An NVR offers the 6-way split and a DVR the 4-way split. The other button gets the
            // dimmed "_d" image and no touch listener, so it does nothing.
            if (IsNVR) {
                btnCut6.setOnTouchListener(touchChannelSet);
                btnCut6.setBackgroundResource(R.drawable.nvr_cut06);
                btnCut4.setBackgroundResource(R.drawable.dvr_cut04_d);
            } else {
                btnCut4.setOnTouchListener(touchChannelSet);
                btnCut4.setBackgroundResource(R.drawable.dvr_cut04);
                btnCut6.setBackgroundResource(R.drawable.nvr_cut06_d);
            }
            // The thresholds are cumulative. For example, myChNum 8 wires channels 5 to 8 and the
            // 9-way split, but not 9 to 16 or the 16-way split.
            if (myChNum > 4) {
                btnCH5 = (Button) findViewById(R.id.btnCh5);
                btnCH5.setOnTouchListener(touchChannelSet);
                btnCH5.setBackgroundResource(R.drawable.dvr_ch05);
                btnCH6 = (Button) findViewById(R.id.btnCh6);
                btnCH6.setOnTouchListener(touchChannelSet);
                btnCH6.setBackgroundResource(R.drawable.dvr_ch06);
            }
            if (myChNum > 6) {
                btnCH7 = (Button) findViewById(R.id.btnCh7);
                btnCH7.setOnTouchListener(touchChannelSet);
                btnCH7.setBackgroundResource(R.drawable.dvr_ch07);
                btnCH8 = (Button) findViewById(R.id.btnCh8);
                btnCH8.setOnTouchListener(touchChannelSet);
                btnCH8.setBackgroundResource(R.drawable.dvr_ch08);

                btnCut9 = (Button) findViewById(R.id.btnCut9);
                btnCut9.setOnTouchListener(touchChannelSet);
                btnCut9.setBackgroundResource(R.drawable.dvr_cut09);
            }
            if (myChNum > 8) {
                btnCH9 = (Button) findViewById(R.id.btnCh9);
                btnCH9.setOnTouchListener(touchChannelSet);
                btnCH9.setBackgroundResource(R.drawable.dvr_ch09);

                btnCH10 = (Button) findViewById(R.id.btnCh10);
                btnCH10.setOnTouchListener(touchChannelSet);
                btnCH10.setBackgroundResource(R.drawable.dvr_ch10);

                btnCH11 = (Button) findViewById(R.id.btnCh11);
                btnCH11.setOnTouchListener(touchChannelSet);
                btnCH11.setBackgroundResource(R.drawable.dvr_ch11);

                btnCH12 = (Button) findViewById(R.id.btnCh12);
                btnCH12.setOnTouchListener(touchChannelSet);
                btnCH12.setBackgroundResource(R.drawable.dvr_ch12);

                btnCH13 = (Button) findViewById(R.id.btnCh13);
                btnCH13.setOnTouchListener(touchChannelSet);
                btnCH13.setBackgroundResource(R.drawable.dvr_ch13);

                btnCH14 = (Button) findViewById(R.id.btnCh14);
                btnCH14.setOnTouchListener(touchChannelSet);
                btnCH14.setBackgroundResource(R.drawable.dvr_ch14);

                btnCH15 = (Button) findViewById(R.id.btnCh15);
                btnCH15.setOnTouchListener(touchChannelSet);
                btnCH15.setBackgroundResource(R.drawable.dvr_ch15);

                btnCH16 = (Button) findViewById(R.id.btnCh16);
                btnCH16.setOnTouchListener(touchChannelSet);
                btnCH16.setBackgroundResource(R.drawable.dvr_ch16);

                btnCut16 = (Button) findViewById(R.id.btnCut16);
                btnCut16.setOnTouchListener(touchChannelSet);
                btnCut16.setBackgroundResource(R.drawable.dvr_cut16);
            }

            // In solo mode the split views are dimmed and disabled, so only single-channel buttons
            // stay usable.
            if (IsDVR_Solo) {
                btnCut4.setBackgroundResource(R.drawable.dvr_cut04_d);
                btnCut4.setEnabled(false);
                if (myChNum > 4) {
                    btnCut9.setBackgroundResource(R.drawable.dvr_cut09_d);
                    btnCut9.setEnabled(false);
                }
                if (myChNum > 8) {
                    btnCut16.setBackgroundResource(R.drawable.dvr_cut16_d);
                    btnCut16.setEnabled(false);
                }
            }

            // Audio buttons are found for every index below myAudioChNum, which goes up to 6, but
            // only the enabled ones get a listener and an active image.
            if (AudioEnable) {
                if (myAudioChNum >= 1) {
                    btnAudiCh1 = (Button) findViewById(R.id.btnAudiCh1);
                    // On an NVR, audio channel n is enabled only when myAudioList is non-null and
                    // entry n-1 is true. On a DVR every counted channel is enabled.
                    if (!IsNVR || ((myAudioList != null) && myAudioList[0])) {
                        btnAudiCh1.setOnTouchListener(touchChannelSet);
                        btnAudiCh1.setBackgroundResource(R.drawable.audio1_s);
                    }
                }
                if (myAudioChNum >= 2) {
                    btnAudiCh2 = (Button) findViewById(R.id.btnAudiCh2);
                    if (!IsNVR || ((myAudioList != null) && myAudioList[1])) {
                        btnAudiCh2.setOnTouchListener(touchChannelSet);
                        btnAudiCh2.setBackgroundResource(R.drawable.audio2);
                    }
                }
                if (myAudioChNum >= 3) {
                    btnAudiCh3 = (Button) findViewById(R.id.btnAudiCh3);
                    if (!IsNVR || ((myAudioList != null) && myAudioList[2])) {
                        btnAudiCh3.setOnTouchListener(touchChannelSet);
                        btnAudiCh3.setBackgroundResource(R.drawable.audio3);
                    }
                }
                if (myAudioChNum >= 4) {
                    btnAudiCh4 = (Button) findViewById(R.id.btnAudiCh4);
                    if (!IsNVR || ((myAudioList != null) && myAudioList[3])) {
                        btnAudiCh4.setOnTouchListener(touchChannelSet);
                        btnAudiCh4.setBackgroundResource(R.drawable.audio4);
                    }
                }
                if (myAudioChNum >= 5) {
                    btnAudiCh5 = (Button) findViewById(R.id.btnAudiCh5);
                    if (!IsNVR || ((myAudioList != null) && myAudioList[4])) {
                        btnAudiCh5.setOnTouchListener(touchChannelSet);
                        btnAudiCh5.setBackgroundResource(R.drawable.audio5);
                    }
                }
                if (myAudioChNum >= 6) {
                    btnAudiCh6 = (Button) findViewById(R.id.btnAudiCh6);
                    if (!IsNVR || ((myAudioList != null) && myAudioList[5])) {
                        btnAudiCh6.setOnTouchListener(touchChannelSet);
                        btnAudiCh6.setBackgroundResource(R.drawable.audio6);
                    }
                }
            }
        } catch (RuntimeException e) {
            PelmetraLib.ELog(this, "initDVR_CH_Panel()", e);
        } catch (Exception e) {
            PelmetraLib.ELog(this, "initDVR_CH_Panel()", e);
        }
    }

    /**
     * Builds a new decoder and returns the DecoderInit result. NVR_ALL on an NVR returns 1 without
     * calling DecoderInit, and any exception is logged and leaves the result at 0. mLiveLib must
     * already be set when IsNVR is true, and VideoFormat must be non-null when it is false.
     */
    private int initDecoder(boolean NVR_ALL) {
        int nRtn = 0;
        try {
            mDecoderLib = new DecoderJNILib(this);
            mDecoderLib.nPixelFormat = 4;
            mDecoderLib.bPostProcess = 16;
            // NVR decoder type follows mLiveLib.streamFormat: 1 gives type 2, 2 gives type 1, and
            // any other value gives type 3.
            if (IsNVR) {
                if (mLiveLib.streamFormat == 1) mDecoderLib.nDecoderType = 2;
                else if (mLiveLib.streamFormat == 2) mDecoderLib.nDecoderType = 1;
                else mDecoderLib.nDecoderType = 3;
            } else {
                // Only the exact lowercase string "mpeg4" selects type 1; every other format
                // selects type 2.
                if (VideoFormat.equals("mpeg4")) mDecoderLib.nDecoderType = 1;
                else mDecoderLib.nDecoderType = 2;
            }
            Log.i("SV", "initDecoder() mDecoderLib.nDecoderType = " + mDecoderLib.nDecoderType);
            if (IsNVR) {
                if (NVR_ALL) {
                    nRtn = 1;
                } else {
                    // The decoder index is subChannel minus one, so subChannel 1 opens decoder
                    // index 0.
                    nRtn = mDecoderLib.DecoderInit(mLiveLib.subChannel - 1);
                }
            } else {
                if (Dvr793Flag) {
                    // Opens decoder indices 0 to 3, and nRtn keeps only the result of the last
                    // call, for index 3.
                    for (int i = 0; i < 4; i++) {
                        nRtn = mDecoderLib.DecoderInit(i);
                    }
                } else {
                    nRtn = mDecoderLib.DecoderInit(0);
                }
            }
        } catch (RuntimeException e) {
            PelmetraLib.ELog(this, "initDecoder()", e);
        } catch (Exception e) {
            PelmetraLib.ELog(this, "initDecoder()", e);
        }
        return nRtn;
    }
}
