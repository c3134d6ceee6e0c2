package com.hd.fashion.ads;

/**
 * Preference keys and request codes shared by the screens. The request codes differ from each
 * other and from the literal codes the screens use (108, 222, 292, 315, 393, 494, 555, 595, 666,
 * 777, 888, 9824), and fit in the 16 bits FragmentActivity allows.
 */
public class AppConstants {
    public static final String fcmTokenKey = "fcm_token";
    public static final String updateVersionKeyPrefix = "update_version_";
    public static final String switchLangSelectedPositionKey = "switch_lang_selected_position";

    public static final int requestCodeAlbumPermission = 1001;
    public static final int requestCodeIdeasPermission = 1002;
    public static final int requestCodeShayariPermission = 1003;
    public static final int requestCodeBackgroundsPermission = 1004;
    public static final int requestCodeGalleryPermission = 1005;
    public static final int requestCodeEditorPermission = 1006;
    public static final int requestCodeMyIdeas = 1007;
    public static final int requestCodeMyAlbum = 1008;
    public static final int requestCodeShare = 1009;
    public static final int requestCodePickerPermission = 1010;
    public static final int requestCodeCropPermission = 1011;
}
