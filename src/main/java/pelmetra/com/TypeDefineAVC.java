/*
 * Numeric codes for web server models, plus two arrays that pair display labels with those codes
 * by position. Most codes run from 1 to 98 in sequence, while 0xFFFF and 0xFFFE are set apart for
 * RTSP and 718. AVC_WEB_SERVER_ARR0 and AVC_WEB_SERVER_ARR1 both hold 101 entries, so element i of
 * one matches element i of the other. Inserting or removing an entry in only one array shifts
 * every later pairing. Some labels share a code, so a code cannot always be turned back into a
 * single label.
 */
package pelmetra.com;

public interface TypeDefineAVC {
    /**
     * 0xFFFF (65535) lies far above the sequential codes and stays clear of them.
     */
    int AVC_WEB_SERVER_RTSP = 0xFFFF;

    /**
     * From 1 upward, each model code is one more than the one before, e.g. 940 is 14 and 940W is
     * 15.
     */
    int AVC_WEB_SERVER_733 = 1;
    int AVC_WEB_SERVER_732E = 2;
    int AVC_WEB_SERVER_732S = 3;
    int AVC_WEB_SERVER_944 = 4;
    int AVC_WEB_SERVER_945 = 5;
    int AVC_WEB_SERVER_946 = 6;
    int AVC_WEB_SERVER_783 = 7;
    int AVC_WEB_SERVER_785 = 8;
    int AVC_WEB_SERVER_787 = 9;
    int AVC_WEB_SERVER_771W = 10;
    int AVC_WEB_SERVER_772W = 11;
    int AVC_WEB_SERVER_773W = 12;
    int AVC_WEB_SERVER_777W = 13;
    int AVC_WEB_SERVER_940 = 14;
    int AVC_WEB_SERVER_940W = 15;
    int AVC_WEB_SERVER_789 = 16;
    /**
     * 0x12 is 18. No constant here takes 17, which falls between 789 (16) and 608 (19).
     */
    int AVC_WEB_SERVER_616 = 0x12;
    int AVC_WEB_SERVER_608 = 19;
    int AVC_WEB_SERVER_604 = 20;
    int AVC_WEB_SERVER_604F = 21;
    int AVC_WEB_SERVER_201 = 22;
    int AVC_WEB_SERVER_202 = 23;
    int AVC_WEB_SERVER_311 = 24;
    int AVC_WEB_SERVER_321 = 25;
    int AVC_WEB_SERVER_716 = 26;
    int AVC_WEB_SERVER_714 = 27;
    int AVC_WEB_SERVER_DG0824 = 28;
    int AVC_WEB_SERVER_DG0412 = 29;
    int AVC_WEB_SERVER_DG1648 = 30;
    int AVC_WEB_SERVER_763 = 31;
    int AVC_WEB_SERVER_212 = 32;
    int AVC_WEB_SERVER_222 = 33;
    int AVC_WEB_SERVER_764 = 34;
    /**
     * 0x23 is 35, which keeps the sequence continuous from 764 (34) to 760A (36).
     */
    int AVC_WEB_SERVER_203 = 0x23;
    int AVC_WEB_SERVER_760A = 36;
    int AVC_WEB_SERVER_761A = 37;
    int AVC_WEB_SERVER_724 = 38;
    int AVC_WEB_SERVER_678 = 39;
    int AVC_WEB_SERVER_676 = 40;
    int AVC_WEB_SERVER_670 = 41;
    int AVC_WEB_SERVER_671 = 42;
    int AVC_WEB_SERVER_672 = 43;
    int AVC_WEB_SERVER_673 = 44;
    int AVC_WEB_SERVER_674 = 45;
    int AVC_WEB_SERVER_675 = 46;
    int AVC_WEB_SERVER_677 = 47;
    int AVC_WEB_SERVER_796 = 48;
    int AVC_WEB_SERVER_798 = 49;
    int AVC_WEB_SERVER_681 = 50;
    int AVC_WEB_SERVER_683 = 51;
    int AVC_WEB_SERVER_758D = 52;
    int AVC_WEB_SERVER_756D = 53;
    int AVC_WEB_SERVER_701 = 54;
    int AVC_WEB_SERVER_797 = 55;
    int AVC_WEB_SERVER_795 = 56;
    int AVC_WEB_SERVER_041 = 57;
    int AVC_WEB_SERVER_363A = 58;
    int AVC_WEB_SERVER_312 = 59;
    int AVC_WEB_SERVER_323 = 60;
    int AVC_WEB_SERVER_793 = 61;
    int AVC_WEB_SERVER_211 = 62;
    int AVC_WEB_SERVER_AVN252 = 63;
    int AVC_WEB_SERVER_AVN263 = 64;
    int AVC_WEB_SERVER_352 = 65;
    int AVC_WEB_SERVER_798A = 66;
    int AVC_WEB_SERVER_284 = 67;
    int AVC_WEB_SERVER_796A = 68;
    int AVC_WEB_SERVER_362 = 69;
    int AVC_WEB_SERVER_674A = 70;
    int AVC_WEB_SERVER_361 = 71;
    int AVC_WEB_SERVER_363 = 72;
    int AVC_WEB_SERVER_365 = 73;
    int AVC_WEB_SERVER_366 = 74;
    int AVC_WEB_SERVER_679 = 75;
    int AVC_WEB_SERVER_677A = 76;
    int AVC_WEB_SERVER_351 = 77;
    int AVC_WEB_SERVER_674L = 78;
    int AVC_WEB_SERVER_AVM722 = 79;
    int AVC_WEB_SERVER_799 = 80;
    int AVC_WEB_SERVER_797A = 81;
    int AVC_WEB_SERVER_244 = 82;
    int AVC_WEB_SERVER_AVM744 = 83;
    int AVC_WEB_SERVER_231 = 84;
    int AVC_WEB_SERVER_082 = 85;
    int AVC_WEB_SERVER_677L = 86;
    int AVC_WEB_SERVER_AVM745 = 87;
    int AVC_WEB_SERVER_042 = 88;
    int AVC_WEB_SERVER_304 = 89;
    int AVC_WEB_SERVER_804 = 90;
    int AVC_WEB_SERVER_AVX931 = 91;
    int AVC_WEB_SERVER_AVN305 = 92;
    int AVC_WEB_SERVER_744C = 93;
    int AVC_WEB_SERVER_AVM362 = 94;
    int AVC_WEB_SERVER_AVM314 = 95;
    int AVC_WEB_SERVER_046 = 96;
    int AVC_WEB_SERVER_163 = 97;
    int AVC_WEB_SERVER_NVR = 98;
    /**
     * 0xFFFE (65534) sits next to the RTSP code, outside the sequential range. It is paired with
     * the label "718" at index 14.
     */
    int AVC_WEB_SERVER_718 = 0xFFFE;
    /**
     * The display labels are in the same order as AVC_WEB_SERVER_ARR1, so index 0 "616" pairs with
     * AVC_WEB_SERVER_616 (18). A label need not match its constant's name: "9440" pairs with
     * AVC_WEB_SERVER_944, "4CH VS" with AVC_WEB_SERVER_789, and "362M" with AVC_WEB_SERVER_AVM362.
     */
    String[] AVC_WEB_SERVER_ARR0 = {"616", "608", "604", "311", "201", "321", "202", "212",
            "DG1648", "DG0824", "DG0412", "763", "714", "716",
            "718", "604F", "764", "760A", "761A", "203",
            "733", "9440", "9450", "9460", "732E", "775W",
            "787E", "785E", "783E", "777W", "773W", "772W",
            "771W", "940C", "940W", "4CH VS", "724", "757",
            "678", "755", "676", "670", "671", "672",
            "673", "674", "675", "677", "796", "798",
            "681", "683", "758D", "756D", "701", "797",
            "795", "041", "363A", "312", "323", "793",
            "211", "222", "AVN252", "AVN263", "352", "798A",
            "284", "796A", "362", "674A", "361", "363",
            "365", "366", "679", "677A", "351", "674L",
            "AVM722", "799", "797A", "244", "AVM744", "231",
            "082", "677L", "AVM745", "042", "304", "804",
            "AVX931", "AVN305", "744C", "362M", "314M", "046",
            "162", "NVR", "306"};

    /**
     * These codes align with the labels above. Neighbouring labels can map to one code: "732E" and
     * "775W" both give AVC_WEB_SERVER_732E (2), and "757" and "678" both give 39. The last two
     * entries are both AVC_WEB_SERVER_NVR (98), paired with "NVR" and "306".
     */
    int[] AVC_WEB_SERVER_ARR1 = {AVC_WEB_SERVER_616, AVC_WEB_SERVER_608, AVC_WEB_SERVER_604,
            AVC_WEB_SERVER_311, AVC_WEB_SERVER_201, AVC_WEB_SERVER_321,
            AVC_WEB_SERVER_202, AVC_WEB_SERVER_212, AVC_WEB_SERVER_DG1648,
            AVC_WEB_SERVER_DG0824, AVC_WEB_SERVER_DG0412, AVC_WEB_SERVER_763,
            AVC_WEB_SERVER_714, AVC_WEB_SERVER_716, AVC_WEB_SERVER_718,
            AVC_WEB_SERVER_604F, AVC_WEB_SERVER_764, AVC_WEB_SERVER_760A,
            AVC_WEB_SERVER_761A, AVC_WEB_SERVER_203, AVC_WEB_SERVER_733,
            AVC_WEB_SERVER_944, AVC_WEB_SERVER_945, AVC_WEB_SERVER_946,
            AVC_WEB_SERVER_732E, AVC_WEB_SERVER_732E, AVC_WEB_SERVER_787,
            AVC_WEB_SERVER_785, AVC_WEB_SERVER_783, AVC_WEB_SERVER_777W,
            AVC_WEB_SERVER_773W, AVC_WEB_SERVER_772W, AVC_WEB_SERVER_771W,
            AVC_WEB_SERVER_940, AVC_WEB_SERVER_940W, AVC_WEB_SERVER_789,
            AVC_WEB_SERVER_724, AVC_WEB_SERVER_678, AVC_WEB_SERVER_678,
            AVC_WEB_SERVER_676, AVC_WEB_SERVER_676, AVC_WEB_SERVER_670,
            AVC_WEB_SERVER_671, AVC_WEB_SERVER_672, AVC_WEB_SERVER_673,
            AVC_WEB_SERVER_674, AVC_WEB_SERVER_675, AVC_WEB_SERVER_677,
            AVC_WEB_SERVER_796, AVC_WEB_SERVER_798, AVC_WEB_SERVER_681,
            AVC_WEB_SERVER_683, AVC_WEB_SERVER_758D, AVC_WEB_SERVER_756D,
            AVC_WEB_SERVER_701, AVC_WEB_SERVER_797, AVC_WEB_SERVER_795,
            AVC_WEB_SERVER_041, AVC_WEB_SERVER_363A, AVC_WEB_SERVER_312,
            AVC_WEB_SERVER_323, AVC_WEB_SERVER_793, AVC_WEB_SERVER_211,
            AVC_WEB_SERVER_222, AVC_WEB_SERVER_AVN252, AVC_WEB_SERVER_AVN263,
            AVC_WEB_SERVER_352, AVC_WEB_SERVER_798A, AVC_WEB_SERVER_284,
            AVC_WEB_SERVER_796A, AVC_WEB_SERVER_362, AVC_WEB_SERVER_674A,
            AVC_WEB_SERVER_361, AVC_WEB_SERVER_363, AVC_WEB_SERVER_365,
            AVC_WEB_SERVER_366, AVC_WEB_SERVER_679, AVC_WEB_SERVER_677A,
            AVC_WEB_SERVER_351, AVC_WEB_SERVER_674L, AVC_WEB_SERVER_AVM722,
            AVC_WEB_SERVER_799, AVC_WEB_SERVER_797A, AVC_WEB_SERVER_244,
            AVC_WEB_SERVER_AVM744, AVC_WEB_SERVER_231, AVC_WEB_SERVER_082,
            AVC_WEB_SERVER_677L, AVC_WEB_SERVER_AVM745, AVC_WEB_SERVER_042,
            AVC_WEB_SERVER_304, AVC_WEB_SERVER_804, AVC_WEB_SERVER_AVX931,
            AVC_WEB_SERVER_AVN305, AVC_WEB_SERVER_744C, AVC_WEB_SERVER_AVM362,
            AVC_WEB_SERVER_AVM314, AVC_WEB_SERVER_046, AVC_WEB_SERVER_163,
            AVC_WEB_SERVER_NVR, AVC_WEB_SERVER_NVR};
}
