package cn.com.norvivel.oneyear;

public final class R {
    public static final class attr {
        public static final int borderRadius=0x7f010000;
        public static final int color=0x7f010001;
        public static final int controlDrawable=0x7f010012;
        public static final int controlLocation=0x7f010013;
        public static final int degree=0x7f010010;
        public static final int deleteDrawable=0x7f010014;
        public static final int deleteLocation=0x7f010015;
        public static final int editable=0x7f01000c;
        public static final int icon=0x7f010002;
        public static final int icon_target=0x7f010003;
        public static final int item_count=0x7f010004;
        public static final int scale=0x7f010011;
        public static final int src=0x7f01000b;
        public static final int text=0x7f010005;
        public static final int text_size=0x7f010006;
        public static final int type=0x7f010007;
        public static final int frameColor=0x7f01000d;
        public static final int framePadding=0x7f01000f;
        public static final int frameWidth=0x7f01000e;
        public static final int border_inside_color=0x7f010017;
        public static final int border_outside_color=0x7f010018;
        public static final int border_thickness=0x7f010016;

        public static final int effect_color=0x7f010008;
        public static final int padding_left=0x7f010009;
        public static final int padding_top=0x7f01000a;
    }
    public static final class styleable {
        public static final int[] CircularBeadImageView={
                0x7f010000, 0x7f010007
        };
        /** Attributes that can be used with a CircularBeadImageView.
         <p>Includes the following attributes:</p>
         <table>
         <colgroup align="left" />
         <colgroup align="left" />
         <tr><th>Attribute</th><th>Description</th></tr>
         <tr><td><code>{@link #CircularBeadImageView_borderRadius cn.com.norvivel.oneyear:borderRadius}</code></td><td></td></tr>
         <tr><td><code>{@link #CircularBeadImageView_type cn.com.norvivel.oneyear:type}</code></td><td></td></tr>
         </table>
         @see #CircularBeadImageView_borderRadius
         @see #CircularBeadImageView_type
         */
        public static final int CircularBeadImageView_borderRadius=0;
        public static final int CircularBeadImageView_type=1;
        public static final int[] ImageEffectView={
                0x7f010008, 0x7f010009, 0x7f01000a
        };
        /** Attributes that can be used with a ImageEffectView.
         <p>Includes the following attributes:</p>
         <table>
         <colgroup align="left" />
         <colgroup align="left" />
         <tr><th>Attribute</th><th>Description</th></tr>
         <tr><td><code>{@link #ImageEffectView_effect_color cn.com.norvivel.oneyear:effect_color}</code></td><td></td></tr>
         <tr><td><code>{@link #ImageEffectView_padding_left cn.com.norvivel.oneyear:padding_left}</code></td><td></td></tr>
         <tr><td><code>{@link #ImageEffectView_padding_top cn.com.norvivel.oneyear:padding_top}</code></td><td></td></tr>
         </table>
         @see #ImageEffectView_effect_color
         @see #ImageEffectView_padding_left
         @see #ImageEffectView_padding_top
         */
        public static final int ImageEffectView_effect_color=0;
        public static final int ImageEffectView_padding_left=1;
        public static final int ImageEffectView_padding_top=2;
        public static final int[] roundedimageview={
                0x7f010016, 0x7f010017, 0x7f010018
        };
        public static final int roundedimageview_border_inside_color = 1;
        public static final int roundedimageview_border_outside_color = 2;
        public static final int roundedimageview_border_thickness = 0;
        public static final int[] ViewPagerIndicator={
                0x7f010004
        };
        /** Attributes that can be used with a ViewPagerIndicator.
         <p>Includes the following attributes:</p>
         <table>
         <colgroup align="left" />
         <colgroup align="left" />
         <tr><th>Attribute</th><th>Description</th></tr>
         <tr><td><code>{@link #ViewPagerIndicator_item_count cn.com.norvivel.oneyear:item_count}</code></td><td></td></tr>
         </table>
         @see #ViewPagerIndicator_item_count
         */
        public static final int ViewPagerIndicator_item_count=0;
        public static final int[] ChangeColorIconView={
                0x7f010001, 0x7f010002, 0x7f010003,
                0x7f010005, 0x7f010006
        };
        /** Attributes that can be used with a ChangeColorIconView.
         <p>Includes the following attributes:</p>
         <table>
         <colgroup align="left" />
         <colgroup align="left" />
         <tr><th>Attribute</th><th>Description</th></tr>
         <tr><td><code>{@link #ChangeColorIconView_color cn.com.norvivel.oneyear:color}</code></td><td></td></tr>
         <tr><td><code>{@link #ChangeColorIconView_icon cn.com.norvivel.oneyear:icon}</code></td><td></td></tr>
         <tr><td><code>{@link #ChangeColorIconView_icon_target cn.com.norvivel.oneyear:icon_target}</code></td><td></td></tr>
         <tr><td><code>{@link #ChangeColorIconView_text cn.com.norvivel.oneyear:text}</code></td><td></td></tr>
         <tr><td><code>{@link #ChangeColorIconView_text_size cn.com.norvivel.oneyear:text_size}</code></td><td></td></tr>
         </table>
         @see #ChangeColorIconView_color
         @see #ChangeColorIconView_icon
         @see #ChangeColorIconView_icon_target
         @see #ChangeColorIconView_text
         @see #ChangeColorIconView_text_size
         */
        public static final int ChangeColorIconView_color=0;
        public static final int ChangeColorIconView_icon=1;
        public static final int ChangeColorIconView_icon_target=2;
        public static final int ChangeColorIconView_text=3;
        public static final int ChangeColorIconView_text_size=4;
        public static final int[] SingleTouchView={
                0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e,
                0x7f01000f, 0x7f010010, 0x7f010011, 0x7f010012,
                0x7f010013, 0x7f010014, 0x7f010015
        };
        /** Attributes that can be used with a SingleTouchView.
         <p>Includes the following attributes:</p>
         <table>
         <colgroup align="left" />
         <colgroup align="left" />
         <tr><th>Attribute</th><th>Description</th></tr>
         <tr><td><code>{@link #SingleTouchView_src cn.com.norvivel.oneyear:src}</code></td><td></td></tr>
         <tr><td><code>{@link #SingleTouchView_editable cn.com.norvivel.oneyear:editable}</code></td><td></td></tr>
         <tr><td><code>{@link #SingleTouchView_frameColor cn.com.norvivel.oneyear:frameColor}</code></td><td></td></tr>
         <tr><td><code>{@link #SingleTouchView_frameWidth cn.com.norvivel.oneyear:frameWidth}</code></td><td></td></tr>
         <tr><td><code>{@link #SingleTouchView_framePadding cn.com.norvivel.oneyear:framePadding}</code></td><td></td></tr>
         <tr><td><code>{@link #SingleTouchView_degree cn.com.norvivel.oneyear:degree}</code></td><td></td></tr>
         <tr><td><code>{@link #SingleTouchView_scale cn.com.norvivel.oneyear:scale}</code></td><td></td></tr>
         <tr><td><code>{@link #SingleTouchView_controlDrawable cn.com.norvivel.oneyear:controlDrawable}</code></td><td></td></tr>
         <tr><td><code>{@link #SingleTouchView_controlLocation cn.com.norvivel.oneyear:controlLocation}</code></td><td></td></tr>
         <tr><td><code>{@link #SingleTouchView_deleteDrawable cn.com.norvivel.oneyear:deleteDrawable}</code></td><td></td></tr>
         <tr><td><code>{@link #SingleTouchView_deleteLocation cn.com.norvivel.oneyear:deleteLocation}</code></td><td></td></tr>
         </table>
         @see #SingleTouchView_src
         @see #SingleTouchView_editable
         @see #SingleTouchView_frameColor
         @see #SingleTouchView_frameWidth
         @see #SingleTouchView_framePadding
         @see #SingleTouchView_degree
         @see #SingleTouchView_scale
         @see #SingleTouchView_controlDrawable
         @see #SingleTouchView_controlLocation
         @see #SingleTouchView_deleteDrawable
         @see #SingleTouchView_deleteLocation
         */
        public static final int SingleTouchView_src=0;
        public static final int SingleTouchView_editable=1;
        public static final int SingleTouchView_frameColor=2;
        public static final int SingleTouchView_frameWidth=3;
        public static final int SingleTouchView_framePadding=4;
        public static final int SingleTouchView_degree=5;
        public static final int SingleTouchView_scale=6;
        public static final int SingleTouchView_controlDrawable=7;
        public static final int SingleTouchView_controlLocation=8;
        public static final int SingleTouchView_deleteDrawable=9;
        public static final int SingleTouchView_deleteLocation=10;
    };
    public static final class drawable {
        public static final int app_banner_bg=0x7f020000;
        public static final int app_banner_delete_btn=0x7f020001;
        public static final int app_banner_download_btn=0x7f020002;
        public static final int arrow_down=0x7f020003;
        public static final int arrow_right=0x7f020004;
        public static final int back=0x7f020005;
        public static final int btn_change_cover=0x7f020006;
        public static final int btn_shape_style=0x7f020007;
        public static final int camera_btn_one=0x7f020008;
        public static final int camera_btn_two=0x7f020009;
        public static final int camera_center_img=0x7f02000a;
        public static final int camera_layout_camera=0x7f02000b;
        public static final int camera_layout_flash_able=0x7f02000c;
        public static final int camera_layout_flash_disable=0x7f02000d;
        public static final int camera_layout_point=0x7f02000e;
        public static final int camera_layout_video_startbtn_bg=0x7f02000f;
        public static final int camera_layout_video_startbtn_normal=0x7f020010;
        public static final int camera_layout_video_startbtn_selected=0x7f020011;
        public static final int check_update_logo=0x7f020012;
        public static final int cinema_btn_one=0x7f020013;
        public static final int cinema_btn_two=0x7f020014;
        public static final int cinema_center_img=0x7f020015;
        public static final int cinema_share_change_cover=0x7f020016;
        public static final int cinema_share_sharebtn=0x7f020017;
        public static final int cinema_take_photo_change_camera=0x7f020018;
        public static final int cinema_take_photo_selected_point=0x7f020019;
        public static final int cinema_take_photo_shutter=0x7f02001a;
        public static final int common_line_view01=0x7f02001b;
        public static final int cover01=0x7f02001c;
        public static final int cover02=0x7f02001d;
        public static final int cover03=0x7f02001e;
        public static final int cover04=0x7f02001f;
        public static final int cover05=0x7f020020;
        public static final int create_bottom_normal_btn=0x7f020021;
        public static final int create_gift_bg=0x7f020022;
        public static final int create_photo_bg=0x7f020023;
        public static final int create_video_bg=0x7f020024;
        public static final int create_video_bg1=0x7f020025;
        public static final int feedback_text_content_bg=0x7f020026;
        public static final int feedback_text_tel_bg=0x7f020027;
        public static final int fresh=0x7f020028;
        public static final int full_screen_btn=0x7f020029;
        public static final int full_screen_pause_movie_btn=0x7f02002a;
        public static final int full_screen_play_movie_btn=0x7f02002b;
        public static final int full_screen_seekbar_bg=0x7f02002c;
        public static final int full_screen_seekbar_foreground=0x7f02002d;
        public static final int full_screen_seekbar_thumb=0x7f02002e;
        public static final int full_screen_toolbar_bg=0x7f02002f;
        public static final int gift=0x7f020030;
        public static final int gift_btn_one=0x7f020031;
        public static final int gift_btn_two=0x7f020032;
        public static final int gift_share=0x7f020033;
        public static final int gift_to_friend=0x7f020034;
        public static final int group_down=0x7f020035;
        public static final int group_up=0x7f020036;
        public static final int head=0x7f020037;
        public static final int head_with_camera_bg=0x7f020038;
        public static final int horizontal_scrol_item_select_bg=0x7f020039;
        public static final int horizontal_scroll_bg=0x7f02003a;
        public static final int i_want_do=0x7f02003b;
        public static final int i_want_gift=0x7f02003c;
        public static final int ic_focus_focused=0x7f02003d;
        public static final int ic_focus_focusing=0x7f02003e;
        public static final int ic_launcher=0x7f02003f;
        public static final int ic_refresh=0x7f020040;
        public static final int image_bottombannerbg=0x7f020041;
        public static final int image_filter_banner_bg=0x7f020042;
        public static final int image_filter_banner_pressed=0x7f020043;
        public static final int image_filter_banner_selected=0x7f020044;
        public static final int images_icon1=0x7f020045;
        public static final int images_icon2=0x7f020046;
        public static final int images_icon3=0x7f020047;
        public static final int images_icon4=0x7f020048;
        public static final int line_normal=0x7f020049;
        public static final int loadding_image=0x7f02004a;
        public static final int loading_anim=0x7f02004b;
        public static final int loading_anim_frame_1=0x7f02004c;
        public static final int loading_anim_frame_10=0x7f02004d;
        public static final int loading_anim_frame_11=0x7f02004e;
        public static final int loading_anim_frame_12=0x7f02004f;
        public static final int loading_anim_frame_2=0x7f020050;
        public static final int loading_anim_frame_3=0x7f020051;
        public static final int loading_anim_frame_4=0x7f020052;
        public static final int loading_anim_frame_5=0x7f020053;
        public static final int loading_anim_frame_6=0x7f020054;
        public static final int loading_anim_frame_7=0x7f020055;
        public static final int loading_anim_frame_8=0x7f020056;
        public static final int loading_anim_frame_9=0x7f020057;
        public static final int login_back_icon=0x7f020058;
        public static final int login_forgetpass_button=0x7f020059;
        public static final int login_login_button=0x7f02005a;
        public static final int login_name_icon=0x7f02005b;
        public static final int login_or_out_btn=0x7f02005c;
        public static final int login_password_icon=0x7f02005d;
        public static final int login_register_button=0x7f02005e;
        public static final int login_title_line=0x7f02005f;
        public static final int lvoe=0x7f020060;
        public static final int microfilm_complete_add_text=0x7f020061;
        public static final int microfilm_complete_can_add_text=0x7f020062;
        public static final int microfilm_complete_choose_music=0x7f020063;
        public static final int microfilm_complete_template_num_bg=0x7f020064;
        public static final int microfilm_making_theme_bg=0x7f020065;
        public static final int microfilm_template_cover_selected_bg=0x7f020066;
        public static final int microfilm_templates_selected_bg=0x7f020067;
        public static final int music_select_line=0x7f020068;
        public static final int music_select_listitem_arrow=0x7f020069;
        public static final int music_select_listitem_notick=0x7f02006a;
        public static final int music_select_listitem_tick=0x7f02006b;
        public static final int mv_line_select=0x7f02006c;
        public static final int mv_num_select_bg=0x7f02006d;
        public static final int mv_share_normal=0x7f02006e;
        public static final int mv_share_shared=0x7f02006f;
        public static final int mv_to_big=0x7f020070;
        public static final int my_page_bottom_select_btn=0x7f020071;
        public static final int my_page_camera=0x7f020072;
        public static final int my_page_head_bg=0x7f020073;
        public static final int my_page_mv_num_bg=0x7f020074;
        public static final int my_page_num_bg=0x7f020075;
        public static final int my_page_photo_big_top_bg=0x7f020076;
        public static final int my_page_photo_num_bg=0x7f020077;
        public static final int my_page_top_bg=0x7f020078;
        public static final int my_photo_shape_bg=0x7f020079;
        public static final int mypage_head=0x7f02007a;
        public static final int no_image=0x7f02007b;
        public static final int noimage_route=0x7f02007c;
        public static final int num_normal_bg=0x7f02007d;
        public static final int one_birthday=0x7f02007e;
        public static final int oneyear_app_icon=0x7f02007f;
        public static final int photo_album_01=0x7f020080;
        public static final int photo_camera_01=0x7f020081;
        public static final int photo_camera_02=0x7f020082;
        public static final int photo_camera_03=0x7f020083;
        public static final int photo_camera_04=0x7f020084;
        public static final int photo_common_bg=0x7f020085;
        public static final int photo_edit_ok=0x7f020086;
        public static final int photo_frame_01=0x7f020087;
        public static final int photo_frame_02=0x7f020088;
        public static final int photo_frame_03=0x7f020089;
        public static final int photo_frame_04=0x7f02008a;
        public static final int photo_frame_05=0x7f02008b;
        public static final int photo_frame_06=0x7f02008c;
        public static final int photo_frame_07=0x7f02008d;
        public static final int photo_frame_08=0x7f02008e;
        public static final int photo_frame_small_01=0x7f02008f;
        public static final int photo_frame_small_02=0x7f020090;
        public static final int photo_frame_small_03=0x7f020091;
        public static final int photo_frame_small_04=0x7f020092;
        public static final int photo_frame_small_05=0x7f020093;
        public static final int photo_frame_small_06=0x7f020094;
        public static final int photo_frame_small_07=0x7f020095;
        public static final int photo_frame_small_08=0x7f020096;
        public static final int photo_line_select=0x7f020097;
        public static final int photo_num_select_bg=0x7f020098;
        public static final int photo_saveshare_02=0x7f020099;
        public static final int photo_saveshare_03=0x7f02009a;
        public static final int photo_saveshare_04=0x7f02009b;
        public static final int photo_saveshare_05=0x7f02009c;
        public static final int photo_saveshare_06=0x7f02009d;
        public static final int photo_saveshare_07=0x7f02009e;
        public static final int photo_saveshare_08=0x7f02009f;
        public static final int photo_saveshare_11=0x7f0200a0;
        public static final int photo_saveshare_item01=0x7f0200a1;
        public static final int photo_saveshare_item02=0x7f0200a2;
        public static final int photo_saveshare_item03=0x7f0200a3;
        public static final int photo_saveshare_item04=0x7f0200a4;
        public static final int photo_saveshare_item05=0x7f0200a5;
        public static final int photo_saveshare_item06=0x7f0200a6;
        public static final int photo_saveshare_item07=0x7f0200a7;
        public static final int photo_saveshare_item08=0x7f0200a8;
        public static final int photo_select_01=0x7f0200a9;
        public static final int photo_shape_bg=0x7f0200aa;
        public static final int photo_title_bg=0x7f0200ab;
        public static final int photoalbumchoiceitem_sure=0x7f0200ac;
        public static final int photoframe10_banner=0x7f0200ad;
        public static final int photoframe1_banner=0x7f0200ae;
        public static final int photoframe2_banner=0x7f0200af;
        public static final int photoframe3_banner=0x7f0200b0;
        public static final int photoframe4_banner=0x7f0200b1;
        public static final int photoframe5_banner=0x7f0200b2;
        public static final int photoframe6_banner=0x7f0200b3;
        public static final int photoframe7_banner=0x7f0200b4;
        public static final int photoframe8_banner=0x7f0200b5;
        public static final int photoframe9_banner=0x7f0200b6;
        public static final int photos_editd_03=0x7f0200b7;
        public static final int photos_editd_05=0x7f0200b8;
        public static final int photos_make_bg=0x7f0200b9;
        public static final int photos_video_bg=0x7f0200ba;
        public static final int photos_video_selection_bg=0x7f0200bb;
        public static final int photos_video_selection_delete=0x7f0200bc;
        public static final int photos_video_selection_item_stroke=0x7f0200bd;
        public static final int photos_video_selection_listitem_more=0x7f0200be;
        public static final int photos_video_selection_nophoto_bg=0x7f0200bf;
        public static final int photos_video_selection_novideo_bg=0x7f0200c0;
        public static final int photos_video_selection_photofolder_bg=0x7f0200c1;
        public static final int photos_video_selection_startmake=0x7f0200c2;
        public static final int photos_video_selection_takephoto=0x7f0200c3;
        public static final int player_control_progress=0x7f0200c4;
        public static final int point_normal=0x7f0200c5;
        public static final int point_select=0x7f0200c6;
        public static final int record_music_previewbtn=0x7f0200c7;
        public static final int record_music_restartbtn=0x7f0200c8;
        public static final int record_music_seekbar_bg=0x7f0200c9;
        public static final int record_music_seekbar_foreground=0x7f0200ca;
        public static final int record_music_seekbar_progress_drawable=0x7f0200cb;
        public static final int record_music_seekbar_thumb=0x7f0200cc;
        public static final int record_music_startbtn_bg=0x7f0200cd;
        public static final int record_music_startbtn_normal=0x7f0200ce;
        public static final int record_music_startbtn_selected=0x7f0200cf;
        public static final int register_authcode_icon=0x7f0200d0;
        public static final int register_birthday_icon=0x7f0200d1;
        public static final int register_phonenum_icon=0x7f0200d2;
        public static final int register_register_button=0x7f0200d3;
        public static final int resetpass_sure_button=0x7f0200d4;
        public static final int select_bottom_scroll_item_bg=0x7f0200d5;
        public static final int select_image_bg=0x7f0200d6;
        public static final int selector_bg_cinema_player=0x7f0200d7;
        public static final int setting_bg=0x7f0200d8;
        public static final int setting_bottom_normal_btn=0x7f0200d9;
        public static final int setting_check=0x7f0200da;
        public static final int setting_clear=0x7f0200db;
        public static final int setting_feedback=0x7f0200dc;
        public static final int setting_problem=0x7f0200dd;
        public static final int setting_select=0x7f0200de;
        public static final int setting_select_create_btn=0x7f0200df;
        public static final int setting_select_user_btn=0x7f0200e0;
        public static final int share_black=0x7f0200e1;
        public static final int splash01=0x7f0200e2;
        public static final int splash02=0x7f0200e3;
        public static final int splash03=0x7f0200e4;
        public static final int splash_point=0x7f0200e5;
        public static final int splash_point_normal=0x7f0200e6;
        public static final int splash_point_select=0x7f0200e7;
        public static final int splash_start=0x7f0200e8;
        public static final int ssdk_auth_title_back=0x7f0200e9;
        public static final int ssdk_back_arr=0x7f0200ea;
        public static final int ssdk_logo=0x7f0200eb;
        public static final int ssdk_title_div=0x7f0200ec;
        public static final int submit=0x7f0200ed;
        public static final int tab_bg_img=0x7f0200ee;
        public static final int tabbg=0x7f0200ef;
        public static final int template01=0x7f0200f0;
        public static final int template02=0x7f0200f1;
        public static final int template03=0x7f0200f2;
        public static final int template04=0x7f0200f3;
        public static final int template05=0x7f0200f4;
        public static final int text_edit_listitem_editext_bg=0x7f0200f5;
        public static final int text_edit_listitem_imageview_src=0x7f0200f6;
        public static final int text_item_bg=0x7f0200f7;
        public static final int text_item_top_bg=0x7f0200f8;
        public static final int tiger01=0x7f0200f9;
        public static final int tiger02=0x7f0200fa;
        public static final int tiger03=0x7f0200fb;
        public static final int tiger04=0x7f0200fc;
        public static final int tiger05=0x7f0200fd;
        public static final int tiger06=0x7f0200fe;
        public static final int tiger07=0x7f0200ff;
        public static final int tiger08=0x7f020100;
        public static final int tiger09=0x7f020101;
        public static final int tiger10=0x7f020102;
        public static final int tiger11=0x7f020103;
        public static final int tiger12=0x7f020104;
        public static final int tiger13=0x7f020105;
        public static final int tiger14=0x7f020106;
        public static final int tiger15=0x7f020107;
        public static final int tiger16=0x7f020108;
        public static final int tiger17=0x7f020109;
        public static final int tiger18=0x7f02010a;
        public static final int tiger19=0x7f02010b;
        public static final int tiger20=0x7f02010c;
        public static final int tiger21=0x7f02010d;
        public static final int tiger22=0x7f02010e;
        public static final int tiger23=0x7f02010f;
        public static final int tiger24=0x7f020110;
        public static final int tiger25=0x7f020111;
        public static final int tiger26=0x7f020112;
        public static final int tiger27=0x7f020113;
        public static final int tiger28=0x7f020114;
        public static final int tiger29=0x7f020115;
        public static final int tiger30=0x7f020116;
        public static final int tiger31=0x7f020117;
        public static final int tiger32=0x7f020118;
        public static final int tiger33=0x7f020119;
        public static final int tiger34=0x7f02011a;
        public static final int tiger35=0x7f02011b;
        public static final int tiger36=0x7f02011c;
        public static final int tiger37=0x7f02011d;
        public static final int tiger38=0x7f02011e;
        public static final int tiger39=0x7f02011f;
        public static final int tiger40=0x7f020120;
        public static final int tiger41=0x7f020121;
        public static final int tiger42=0x7f020122;
        public static final int tiger_frame_bg=0x7f020123;
        public static final int tiger_frame_touch=0x7f020124;
        public static final int tiger_frame_touch_del=0x7f020125;
        public static final int tiger_select_01=0x7f020126;
        public static final int tiger_select_02=0x7f020127;
        public static final int tiger_select_03=0x7f020128;
        public static final int tiger_select_04=0x7f020129;
        public static final int tiger_select_05=0x7f02012a;
        public static final int tiger_select_06=0x7f02012b;
        public static final int tiger_select_07=0x7f02012c;
        public static final int tiger_select_08=0x7f02012d;
        public static final int tiger_select_09=0x7f02012e;
        public static final int tiger_select_10=0x7f02012f;
        public static final int tiger_select_11=0x7f020130;
        public static final int tiger_select_12=0x7f020131;
        public static final int tiger_select_13=0x7f020132;
        public static final int tiger_select_14=0x7f020133;
        public static final int tiger_select_15=0x7f020134;
        public static final int tiger_select_16=0x7f020135;
        public static final int tiger_select_17=0x7f020136;
        public static final int tiger_select_18=0x7f020137;
        public static final int tiger_select_19=0x7f020138;
        public static final int tiger_select_20=0x7f020139;
        public static final int tiger_select_21=0x7f02013a;
        public static final int tiger_select_22=0x7f02013b;
        public static final int tiger_select_23=0x7f02013c;
        public static final int tiger_select_24=0x7f02013d;
        public static final int tiger_select_25=0x7f02013e;
        public static final int tiger_select_26=0x7f02013f;
        public static final int tiger_select_27=0x7f020140;
        public static final int tiger_select_28=0x7f020141;
        public static final int tiger_select_29=0x7f020142;
        public static final int tiger_select_30=0x7f020143;
        public static final int tiger_select_31=0x7f020144;
        public static final int tiger_select_32=0x7f020145;
        public static final int tiger_select_33=0x7f020146;
        public static final int tiger_select_34=0x7f020147;
        public static final int tiger_select_35=0x7f020148;
        public static final int tiger_select_36=0x7f020149;
        public static final int tiger_select_37=0x7f02014a;
        public static final int tiger_select_38=0x7f02014b;
        public static final int tiger_select_39=0x7f02014c;
        public static final int tiger_select_40=0x7f02014d;
        public static final int tiger_select_41=0x7f02014e;
        public static final int tiger_select_42=0x7f02014f;
        public static final int title_bar_share=0x7f020150;
        public static final int transparent100_bg=0x7f020151;
        public static final int unity_player_fillet_window_bg=0x7f020152;
        public static final int upload_btn=0x7f020153;
        public static final int video_cut_play_btn=0x7f020154;
        public static final int video_cut_seekbar_thumb=0x7f020155;
        public static final int video_edit_playbtn=0x7f020156;
        public static final int video_edit_seekbar_bg=0x7f020157;
        public static final int video_edit_seekbar_foreground=0x7f020158;
        public static final int video_edit_seekbar_progress_drawable=0x7f020159;
        public static final int video_edit_seekbar_thumb=0x7f02015a;
        public static final int viewpager_fragment_bg_shape=0x7f02015b;
        public static final int welcome_bg=0x7f02015c;
        public static final int welcome_btn_do=0x7f02015d;
        public static final int welcome_btn_setting=0x7f02015e;
        public static final int welcome_btn_setting_select=0x7f02015f;
        public static final int welcome_btn_user=0x7f020160;
        public static final int welcome_do=0x7f020161;
        public static final int welcome_select=0x7f020162;
        public static final int white_back=0x7f020163;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f060000;
        public static final int activity_vertical_margin=0x7f060001;
        public static final int common_ed_hintSize=0x7f060002;
        public static final int common_title_textSize=0x7f060003;
        public static final int microfilm_complete_template_corner=0x7f060004;

        /** about microfilm complete activity  */
        public static final int microfilm_complete_template_image_size=0x7f060005;
        public static final int microfilm_complete_template_layout_height=0x7f060006;
        public static final int microfilm_complete_template_layout_width=0x7f060007;
        public static final int microfilm_complete_template_padding=0x7f060008;
        public static final int photos_video_selection_linearlayout_childsize=0x7f060009;
        public static final int video_cut_frames_listitem_size=0x7f06000a;
    }
    public static final class color {
        public static final int authcod_color=0x7f070000;
        public static final int back_color=0x7f070001;

        public static final int black=0x7f070002;
        public static final int black_light=0x7f070003;
        public static final int blue=0x7f070004;
        public static final int camera_layout_bottomLayout=0x7f070005;
        public static final int camera_layout_descriptionTv=0x7f070006;
        public static final int camera_layout_yellow=0x7f070007;
        public static final int camera_text_alpha=0x7f070008;
        public static final int cinema_edit_progress_bg=0x7f070009;
        public static final int cinema_edit_progress_fg=0x7f07000a;
        public static final int cinema_player_control_background=0x7f07000b;
        public static final int cinema_player_control_background_pressed=0x7f07000c;
        public static final int cinema_theme_red=0x7f07000d;
        public static final int common_bg=0x7f07000e;
        public static final int common_text=0x7f07000f;
        public static final int common_title_name_color=0x7f070010;
        public static final int create_fragment_movie=0x7f070011;
        public static final int create_fragment_photo=0x7f070012;
        public static final int create_fragment_share=0x7f070013;
        public static final int create_top_bottom_movie=0x7f070014;
        public static final int create_top_bottom_photo=0x7f070015;
        public static final int create_top_bottom_share=0x7f070016;
        public static final int dark_black=0x7f070017;
        public static final int dark_gray=0x7f070018;
        public static final int devide_line=0x7f070019;
        public static final int gold=0x7f07001a;
        public static final int gray=0x7f07001b;
        public static final int green_forlist=0x7f07001c;
        public static final int head_text_color=0x7f07001d;
        public static final int item_line_color=0x7f07001e;
        public static final int item_text_color=0x7f07001f;
        public static final int light_black=0x7f070020;
        public static final int light_gray=0x7f070021;
        public static final int light_gray_1=0x7f070022;
        public static final int light_gray_2=0x7f070023;
        public static final int login_bg_color=0x7f070024;
        public static final int microfilm_making_template_yellow=0x7f070025;
        public static final int music_select_bg=0x7f070026;
        public static final int music_select_border_line=0x7f070027;
        public static final int music_select_linear_layout_bg=0x7f070028;
        public static final int music_select_text_normal=0x7f070029;
        public static final int music_select_text_selected=0x7f07002a;
        public static final int music_select_textview_bg=0x7f07002b;
        public static final int mypage_mv_text_select=0x7f07002c;
        public static final int mypage_num_text_normal=0x7f07002d;
        public static final int mypage_photo_big=0x7f07002e;
        public static final int mypage_photo_big_viewpager_normal=0x7f07002f;
        public static final int mypage_photo_big_viewpager_select=0x7f070030;
        public static final int mypage_photo_text_select=0x7f070031;
        public static final int mypage_text_normal=0x7f070032;
        public static final int orange=0x7f070033;
        public static final int photo_edit_bottom_layout=0x7f070034;
        public static final int photos_editd_color1=0x7f070035;
        public static final int photos_editd_color2=0x7f070036;
        public static final int photos_video_selection_bottom_layout=0x7f070037;
        public static final int photos_video_selection_startmake=0x7f070038;
        public static final int red=0x7f070039;
        public static final int red_1=0x7f07003a;
        public static final int settings_text=0x7f07003b;
        public static final int title=0x7f07003c;
        public static final int title_baseline=0x7f07003d;
        public static final int transparent_title=0x7f07003e;
        public static final int video_edit_seekbar_bg=0x7f07003f;
        public static final int video_edit_seekbar_foreground=0x7f070040;
        public static final int white=0x7f070041;
        public static final int white_alpha_percent_00=0x7f070042;
        public static final int white_alpha_percent_30=0x7f070043;
        public static final int white_alpha_percent_70=0x7f070044;
        public static final int white_translucent=0x7f070045;
        public static final int whrite=0x7f070046;
    }
    public static final class id {

        public static final int GridView1=0x7f0800ee;
        public static final int RelativeLayout1=0x7f0800c2;
        public static final int action_settings=0x7f080154;
        public static final int addMusicBtn=0x7f08005d;
        public static final int albumTv=0x7f0800a0;
        public static final int app_banner_delete_btn=0x7f080122;
        public static final int app_banner_download_btn=0x7f080121;
        public static final int app_banner_layout=0x7f080120;
        public static final int backIv=0x7f08009f;
        public static final int backLayout=0x7f080017;

        public static final int bottomLayout=0x7f08001d;
        public static final int btn_change_cover=0x7f080035;
        public static final int btn_check_update=0x7f08010a;
        public static final int btn_choose=0x7f08004c;
        public static final int btn_feedback_send=0x7f080040;
        public static final int btn_login_or_exit=0x7f080105;
        public static final int btn_movie_play=0x7f08007b;
        public static final int btn_share=0x7f080039;
        public static final int bt_camera=0x7f0800ca;
        public static final int bt_cut=0x7f08000c;
        public static final int bt_images_cancel=0x7f0800ed;
        public static final int bt_selectimage=0x7f0800ae;
        public static final int bt_share=0x7f0800c8;
        public static final int bt_shareemail=0x7f080046;
        public static final int bt_sharemessage=0x7f080045;
        public static final int bt_sharemessage1=0x7f080047;
        public static final int bt_sharetencent=0x7f080048;
        public static final int bt_shareweixin=0x7f080043;
        public static final int bt_sharewinxiefriend=0x7f080044;
        public static final int bt_start=0x7f080117;
        public static final int buttom_icon_ll=0x7f080150;
        public static final int cameraBtn=0x7f0800a3;
        public static final int camera_position=0x7f08008a;
        public static final int camera_shutter=0x7f08008d;
        public static final int camera_surface=0x7f08008c;
        public static final int cancelTv=0x7f08000d;
        public static final int changeCameraLayout=0x7f080019;
        public static final int child_text=0x7f0800d4;
        public static final int chooseListView=0x7f0800a7;
        public static final int cinema_edit_scroll=0x7f080137;
        public static final int circle=0x7f080001;
        public static final int container=0x7f08011d;
        public static final int copyUrlBtn=0x7f080049;
        public static final int coverIv=0x7f08005f;
        public static final int cover_imageview=0x7f0800f0;
        public static final int create_btn=0x7f08011b;
        public static final int datepicker=0x7f08003b;
        public static final int delete_left_bottom=0x7f080007;
        public static final int delete_left_top=0x7f080008;
        public static final int delete_right_bottom=0x7f080009;
        public static final int delete_right_top=0x7f08000a;
        public static final int descriptionTv=0x7f08001e;
        public static final int ed_title=0x7f0800c7;
        public static final int edit_feedback=0x7f08003e;
        public static final int edit_feedback_tel=0x7f08003f;
        public static final int edt_add_description=0x7f080038;
        public static final int edt_content=0x7f080013;

        public static final int filletLayout=0x7f08005b;
        public static final int finishLayout=0x7f08012c;
        public static final int flashIv=0x7f08001a;
        public static final int flashLayout=0x7f080018;
        public static final int fragmentLayout=0x7f0800a4;
        public static final int frameLayout=0x7f0800a5;
        public static final int frameListLayout=0x7f080135;
        public static final int full_screen_video=0x7f08002a;
        public static final int full_screen_volume=0x7f080030;
        public static final int gallery_video=0x7f08003a;
        public static final int gridView=0x7f0800c9;
        public static final int group_layout=0x7f0800d1;
        public static final int group_state=0x7f0800d3;
        public static final int group_title=0x7f0800d2;
        public static final int gv_my_page_photo=0x7f080085;
        public static final int gv_photos=0x7f080099;

        public static final int horizontalScrollView1=0x7f0800af;
        public static final int id_index_gallery_item=0x7f080010;
        public static final int id_index_gallery_item_image=0x7f080011;
        public static final int id_indicator=0x7f08014f;
        public static final int id_indicator_four=0x7f080153;
        public static final int id_indicator_one=0x7f080151;
        public static final int id_indicator_three=0x7f080152;
        public static final int id_vp=0x7f08014e;
        public static final int id_vp_mypage=0x7f080075;
        public static final int ii=0x7f0800ab;
        public static final int ima=0x7f0800ac;
        public static final int imageView1=0x7f08003d;
        public static final int imageView2=0x7f08004d;
        public static final int imageView3=0x7f08004f;
        public static final int imagefilter_frame_frame1=0x7f0800b3;
        public static final int imagefilter_frame_frame2=0x7f0800b5;
        public static final int imagefilter_frame_frame3=0x7f0800b7;
        public static final int imagefilter_frame_frame4=0x7f0800b9;
        public static final int imagefilter_frame_frame5=0x7f0800bb;
        public static final int imagefilter_frame_frame6=0x7f0800bd;
        public static final int imagefilter_frame_frame7=0x7f0800bf;
        public static final int imagefilter_frame_frame8=0x7f0800b1;
        public static final int image_frame=0x7f0800aa;
        public static final int imbtn_do=0x7f080141;
        public static final int imbtn_do_one=0x7f080148;
        public static final int img_cover=0x7f080034;
        public static final int iv_app_logo=0x7f080106;
        public static final int iv_arrow=0x7f08006a;
        public static final int iv_bg=0x7f080140;
        public static final int iv_big=0x7f08007c;
        public static final int iv_center=0x7f080143;
        public static final int iv_center_invisible=0x7f080142;
        public static final int iv_center_invisible_one=0x7f080149;
        public static final int iv_center_one=0x7f08014a;
        public static final int iv_clear=0x7f080102;
        public static final int iv_feedback=0x7f0800f9;
        public static final int iv_folder=0x7f080096;
        public static final int iv_item=0x7f080012;
        public static final int iv_left_bg=0x7f080146;
        public static final int iv_line=0x7f0800c5;
        public static final int iv_mv=0x7f08007a;
        public static final int iv_photo=0x7f080086;
        public static final int iv_photo_edit_ok=0x7f08000f;
        public static final int iv_photo_edit_src=0x7f08000e;
        public static final int iv_qipao=0x7f08011f;
        public static final int iv_right_bg=0x7f08014c;
        public static final int iv_setting_problem=0x7f0800f5;
        public static final int iv_share=0x7f08007d;
        public static final int iv_shaveImage=0x7f0800c3;
        public static final int iv_show=0x7f08004b;
        public static final int iv_thumbnail=0x7f08009a;
        public static final int iv_tick=0x7f080066;
        public static final int iv_title_left=0x7f080025;
        public static final int iv_update=0x7f0800fd;
        public static final int lay_title=0x7f08000b;
        public static final int layout1=0x7f08002c;
        public static final int layout_right=0x7f080068;
        public static final int left_bottom=0x7f080003;
        public static final int left_top=0x7f080004;
        public static final int line1=0x7f0800f3;
        public static final int line2=0x7f0800f7;
        public static final int line3=0x7f0800fb;
        public static final int line4=0x7f0800ff;
        public static final int line5=0x7f080100;
        public static final int line6=0x7f080104;
        public static final int ll_container=0x7f08009d;
        public static final int ll_grid=0x7f080084;
        public static final int ll_photo_frame_01=0x7f0800b2;
        public static final int ll_photo_frame_02=0x7f0800b4;
        public static final int ll_photo_frame_03=0x7f0800b6;
        public static final int ll_photo_frame_04=0x7f0800b8;
        public static final int ll_photo_frame_05=0x7f0800ba;
        public static final int ll_photo_frame_06=0x7f0800bc;
        public static final int ll_photo_frame_07=0x7f0800be;
        public static final int ll_photo_frame_08=0x7f0800b0;
        public static final int ll_point=0x7f080116;
        public static final int ll_share_local=0x7f0800c4;
        public static final int ll_version=0x7f080107;
        public static final int loading=0x7f080082;
        public static final int login_btn=0x7f080052;
        public static final int login_ed_nickname=0x7f08004e;
        public static final int login_ed_password=0x7f080050;
        public static final int lv_my_page_mv=0x7f080077;
        public static final int lv_photofolder=0x7f080095;
        public static final int mainLayout=0x7f080014;
        public static final int makeBtn=0x7f0800a6;
        public static final int musicListView=0x7f080065;
        public static final int my_page_mv_rl=0x7f08006d;
        public static final int my_page_photo_big=0x7f080080;
        public static final int my_page_photo_rl=0x7f080070;
        public static final int my_space_btn=0x7f08011a;
        public static final int mylinearlayout=0x7f080041;
        public static final int nameTv=0x7f080060;
        public static final int onTouchLayout=0x7f0800d6;
        public static final int open_light=0x7f08008b;
        public static final int parent=0x7f080118;
        public static final int pb_load=0x7f080094;
        public static final int photoTv=0x7f080021;
        public static final int photo_back=0x7f08008e;
        public static final int photo_cancel=0x7f08009c;
        public static final int photo_edit_bottom_layout=0x7f0800cf;
        public static final int photo_edit_okBtn=0x7f0800d0;
        public static final int photoalbumchoiceitem_photo=0x7f080092;
        public static final int photos_video_selection_itemDelBtn=0x7f0800ce;
        public static final int photos_video_selection_itemIv=0x7f0800cd;
        public static final int photos_video_selection_item_stroke=0x7f0800cc;
        public static final int play=0x7f080055;
        public static final int playBtn=0x7f08005c;
        public static final int playLayout=0x7f080059;
        public static final int player_bar_progress=0x7f08002f;
        public static final int player_btn_back=0x7f080031;
        public static final int player_btn_pause=0x7f08002e;
        public static final int player_btn_play=0x7f08002d;
        public static final int player_controller=0x7f08002b;
        public static final int player_tv_time=0x7f080032;
        public static final int pointIv=0x7f080020;
        public static final int preview_image=0x7f0800c0;
        public static final int record_music_bottom_layout=0x7f0800d7;
        public static final int record_music_descriptionTv=0x7f0800d5;
        public static final int record_music_restartBtn=0x7f0800dc;
        public static final int record_music_restart_layout=0x7f0800db;
        public static final int record_music_seekbar=0x7f0800d8;
        public static final int record_music_startBtn=0x7f0800da;
        public static final int register_authcode_time=0x7f0800e4;
        public static final int register_bt_getauthcode=0x7f0800e2;
        public static final int register_bt_register=0x7f0800e5;
        public static final int register_btn=0x7f080053;
        public static final int register_ed_authcode=0x7f0800e3;
        public static final int register_ed_birthday=0x7f0800de;
        public static final int register_ed_name=0x7f0800dd;
        public static final int register_ed_password=0x7f0800e0;
        public static final int register_ed_phone=0x7f0800df;
        public static final int relativeLayout1=0x7f0800a9;
        public static final int relative_layout=0x7f080089;
        public static final int reset_authcode_time=0x7f0800eb;
        public static final int reset_bt_findpass=0x7f0800ec;
        public static final int reset_bt_getauthcode=0x7f0800e9;
        public static final int reset_ed_authcode=0x7f0800ea;
        public static final int reset_ed_password=0x7f0800e7;
        public static final int reset_ed_phone=0x7f0800e6;
        public static final int reset_ed_surepassword=0x7f0800e8;
        public static final int reset_password__btn=0x7f080051;
        public static final int right_bottom=0x7f080005;
        public static final int right_top=0x7f080006;
        public static final int rl=0x7f08011e;
        public static final int rlScrollParent=0x7f08012d;
        public static final int rl_clear=0x7f080101;
        public static final int rl_feedback=0x7f0800f8;
        public static final int rl_head=0x7f08006b;
        public static final int rl_mv=0x7f080078;
        public static final int rl_one=0x7f080145;
        public static final int rl_problem=0x7f0800f4;
        public static final int rl_two=0x7f08014b;
        public static final int rl_update=0x7f0800fc;
        public static final int rl_view=0x7f08013f;
        public static final int round=0x7f080002;
        public static final int rt_home=0x7f0800c1;
        public static final int rt_saveShare=0x7f0800a8;

        /** share page  */
        public static final int sahre_cover_Iv=0x7f08010f;

        public static final int saveShareLayout=0x7f080057;
        public static final int saveShareTv=0x7f080058;

        public static final int saveToAlbum=0x7f080036;
        public static final int scrollView=0x7f080134;
        public static final int seekLayout=0x7f080130;
        public static final int seekLine1=0x7f080132;
        public static final int seekLine2=0x7f080133;
        public static final int seekLine3=0x7f080136;
        public static final int seekThumb=0x7f080138;
        public static final int seekbar=0x7f08001f;
        public static final int select_photo=0x7f0800ef;
        public static final int set_cover_descriptionTv=0x7f0800f2;
        public static final int set_cover_pullToRefreshScrollView=0x7f0800f1;
        public static final int settings_btn=0x7f08011c;
        public static final int share_add_decriptionTv=0x7f080112;
        public static final int share_btn=0x7f080114;
        public static final int share_cancel=0x7f080042;
        public static final int share_change_cover_btn=0x7f080110;
        public static final int share_cover_layout=0x7f08010e;
        public static final int share_edittext=0x7f080113;
        public static final int share_line=0x7f080111;

        public static final int shutterBtn=0x7f080023;

        public static final int suggestionTv=0x7f0800d9;
        public static final int sureregister_ed_password=0x7f0800e1;
        public static final int surfaceView=0x7f080015;
        public static final int svParent=0x7f08012e;
        public static final int swipe_refresh=0x7f080076;
        public static final int tabhost_bottom=0x7f080119;
        public static final int tagkey_MyMVAdapter_convertview_position=0x7f080000;

        public static final int templatesLayout=0x7f08005e;
        public static final int text=0x7f080056;
        public static final int textView=0x7f08004a;
        public static final int textView1=0x7f0800cb;
        public static final int textView2=0x7f0800ad;
        public static final int text_edit_listitem_edittext=0x7f080127;
        public static final int text_edit_listitem_imageview=0x7f080126;
        public static final int text_edit_listview=0x7f080125;
        public static final int title=0x7f080033;

        public static final int titleTv=0x7f0800a1;

        /** Title  */
        public static final int title_include=0x7f08003c;

        public static final int title_layout=0x7f080061;
        public static final int title_leftLayout=0x7f08009e;
        public static final int title_left_back=0x7f080024;
        public static final int title_left_iv=0x7f080063;
        public static final int title_left_layout=0x7f080062;

        public static final int title_rightLayout=0x7f0800a2;

        public static final int title_right_cameraBtn=0x7f080128;
        public static final int title_right_changecameraBtn=0x7f08012a;
        public static final int title_right_flashBtn=0x7f080129;
        public static final int title_right_layout=0x7f080028;
        public static final int title_right_photo=0x7f080090;
        public static final int title_right_share=0x7f080091;
        public static final int title_right_text=0x7f080029;
        public static final int title_right_textTv=0x7f080124;
        public static final int title_right_tv=0x7f080064;
        public static final int title_text=0x7f080027;
        public static final int titlebar=0x7f080016;
        public static final int tvDescription=0x7f080037;
        public static final int tvspace=0x7f08001b;
        public static final int tv_address=0x7f080109;
        public static final int tv_agreement=0x7f08010c;
        public static final int tv_at=0x7f08010b;
        public static final int tv_back_create=0x7f080026;
        public static final int tv_clear=0x7f080103;
        public static final int tv_describe=0x7f0800c6;
        public static final int tv_feedback=0x7f0800fa;
        public static final int tv_info=0x7f080097;
        public static final int tv_left=0x7f08008f;
        public static final int tv_music_name=0x7f080067;
        public static final int tv_mv=0x7f08006e;
        public static final int tv_mv_name=0x7f08007e;
        public static final int tv_mv_num=0x7f08006f;
        public static final int tv_mv_time=0x7f08007f;
        public static final int tv_num=0x7f080098;
        public static final int tv_photo=0x7f080071;
        public static final int tv_photo_name=0x7f080087;
        public static final int tv_photo_num=0x7f080072;
        public static final int tv_photo_time=0x7f080088;
        public static final int tv_problem=0x7f0800f6;
        public static final int tv_right_text=0x7f080069;
        public static final int tv_tip=0x7f080093;
        public static final int tv_title_left=0x7f080123;
        public static final int tv_update=0x7f0800fe;
        public static final int tv_user_name=0x7f08006c;
        public static final int tv_version=0x7f080108;
        public static final int unity_player=0x7f08005a;
        public static final int videoMarkIv=0x7f08009b;
        public static final int videoParent=0x7f08012f;
        public static final int video_one=0x7f080147;        public static final int video_two=0x7f08014d;public static final int videoPlayer=0x7f080131;
        public static final int videoTv=0x7f080022;
        public static final int video_edit_bottom_layout=0x7f08013c;
        public static final int video_edit_okBtn=0x7f08013e;
        public static final int video_edit_playBtn=0x7f08013b;
        public static final int video_edit_pullToRefreshScrollView=0x7f080139;
        public static final int video_edit_seekbar=0x7f08013d;
        public static final int video_edit_surfaceview=0x7f08013a;
        public static final int viewfocus=0x7f08001c;
        public static final int viewpager=0x7f080115;
        public static final int vp_cinema=0x7f080144;
        public static final int vp_gallery=0x7f080083;
        public static final int vp_gallery_big=0x7f080081;
        public static final int v_line_left=0x7f080073;
        public static final int v_line_right=0x7f080074;
        public static final int vv_my_movie=0x7f080079;
        public static final int wb_problem=0x7f08010d;
        public static final int write=0x7f080054;
        public static final int wv_user_agreement=0x7f08012b;
    }
    public static final class layout {
        public static final int activity_edit_photo=0x7f030000;
        public static final int activity_index_gallery_item=0x7f030001;
        public static final int addtext_item_layout=0x7f030002;
        public static final int camera_layout=0x7f030003;
        public static final int cinema_common_title=0x7f030004;
        public static final int cinema_play_full_screen_activity=0x7f030005;
        public static final int cinema_player_view=0x7f030006;
        public static final int cinema_saveshare_activity=0x7f030007;
        public static final int cinema_setting_cover_activity=0x7f030008;
        public static final int common_datetime=0x7f030009;
        public static final int feedback=0x7f03000a;
        public static final int gift_share_dialog=0x7f03000b;
        public static final int growth_picture=0x7f03000c;
        public static final int imgmatrix=0x7f03000d;
        public static final int loading_footer=0x7f03000e;
        public static final int login=0x7f03000f;
        public static final int main=0x7f030010;
        public static final int micro_film_production_complete=0x7f030011;
        public static final int microfilm_template_listitem=0x7f030012;
        public static final int music_select=0x7f030013;
        public static final int music_select_list_item=0x7f030014;
        public static final int my_page=0x7f030015;
        /** 我的页面的滑动布局  */      public static final int my_page_mv_fragment=0x7f030016;/** 我的页面的mv条目 */      public static final int my_page_mv_item=0x7f030017;
        /** 点击后照片变大的界面  */      public static final int my_page_photo_big_fragment=0x7f030018;      public static final int my_page_photo_bottom_item=0x7f030019;
        /** 我的页面的照片部分的布局  */      public static final int my_page_photo_fragment=0x7f03001a;/** 我的页面的照片条目 */      public static final int my_page_photo_item=0x7f03001b;
        public static final int photo_camera_activity=0x7f03001c;
        public static final int photo_common_title=0x7f03001d;
        public static final int photoalbumchoiceitem=0x7f03001e;
        public static final int photofolder=0x7f03001f;
        public static final int photofolder_item=0x7f030020;
        public static final int photofolder_item_layout=0x7f030021;
        public static final int photogrid=0x7f030022;
        public static final int photogrid_item=0x7f030023;
        public static final int photos_album_activity=0x7f030024;
        public static final int photos_and_video_selection=0x7f030025;
        public static final int photos_editd_activity=0x7f030026;
        public static final int photos_editdpreview_activity=0x7f030027;
        public static final int photos_saveshare_activity=0x7f030028;
        public static final int photos_select_activity=0x7f030029;
        public static final int photos_video_selection_listitem_layout=0x7f03002a;
        public static final int photp_edit=0x7f03002b;
        public static final int problem_group_layout=0x7f03002c;
        public static final int problem_list_item_child=0x7f03002d;
        public static final int record_music=0x7f03002e;
        public static final int register=0x7f03002f;
        public static final int reset_password=0x7f030030;
        public static final int select_images_activity=0x7f030031;
        public static final int select_images_item=0x7f030032;
        public static final int set_cover=0x7f030033;
        public static final int settings=0x7f030034;
        public static final int settings_check_update=0x7f030035;
        public static final int settings_detail=0x7f030036;
        public static final int settings_problem=0x7f030037;
        public static final int share=0x7f030038;
        public static final int share_dialog=0x7f030039;
        public static final int splash_screen=0x7f03003a;
        public static final int tab_host=0x7f03003b;
        public static final int text_edit=0x7f03003c;
        public static final int text_edit_listitem_layout=0x7f03003d;
        public static final int title=0x7f03003e;
        public static final int user_agreement=0x7f03003f;
        public static final int video_cut_activity=0x7f030040;
        public static final int video_edit=0x7f030041;
        /** 创建 activity 下的 ViewPager 中加载的 Fragment 组件  */      public static final int viewpager_camera_fragment=0x7f030042;
        /** 放电影组件的 view_pager  */      public static final int viewpager_cinema_fragment=0x7f030043;
        /** 放电影界面下的 banner 组件  */      public static final int viewpager_cinema_one_fragment=0x7f030044;
        /** 底部两个按钮的 Fragment 组件 */      public static final int viewpager_cinema_two_fragment=0x7f030045;
        /** 放置 Gift 点击效果的 ViewPager 组件  */      public static final int viewpager_gift_fragment=0x7f030046;
        public static final int vp_indicator=0x7f030047;
        public static final int welcome=0x7f030048;
    }
    public static final class menu {
        public static final int main=0x7f0a0000;
    }
    public static final class raw {
        public static final int birthday_37s=0x7f040000;
        public static final int birthday_45s=0x7f040001;
        public static final int birthdayacco_37s=0x7f040002;
        public static final int birthdayacco_45s=0x7f040003;
        public static final int birthdaysing_37s=0x7f040004;
        public static final int birthdaysing_45s=0x7f040005;
        public static final int ending=0x7f040006;
        public static final int grow_37s=0x7f040007;
        public static final int grow_45s=0x7f040008;
        public static final int growacco_37s=0x7f040009;
        public static final int growacco_45s=0x7f04000a;
        public static final int growaside_37s=0x7f04000b;
        public static final int growaside_45s=0x7f04000c;
        public static final int isoparser=0x7f04000d;
        public static final int oneyear_sample_01=0x7f04000e;
        public static final int oneyear_sample_02=0x7f04000f;
        public static final int photobook_37s=0x7f040010;
        public static final int photobook_45s=0x7f040011;
        public static final int photobooknew_37s=0x7f040012;
        public static final int photobooknew_45s=0x7f040013;
        public static final int season_37s=0x7f040014;
        public static final int season_45s=0x7f040015;
        public static final int seasonacco_37s=0x7f040016;
        public static final int seasonacco_45s=0x7f040017;
        public static final int seasonsing_37s=0x7f040018;
        public static final int seasonsing_45s=0x7f040019;
        public static final int toysconcert_37s=0x7f04001a;
        public static final int toysconcert_45s=0x7f04001b;
        public static final int toysconcertnew_37s=0x7f04001c;
        public static final int toysconcertnew_45s=0x7f04001d;
    }
    public static final class string {
        public static final int action_settings = 0x7f050042;
        public static final int add_description=0x7f050043;
        public static final int all_photos=0x7f050044;
        public static final int all_videos=0x7f050045;
        public static final int app_name=0x7f050046;
        public static final int append_to_enough_with_current_photos=0x7f050047;
        public static final int at=0x7f050048;
        public static final int audio_generate_failed=0x7f050049;
        public static final int authcod_send_fail=0x7f05004a;
        public static final int authcod_send_success=0x7f05004b;
        public static final int authcod_send_time=0x7f05004c;
        public static final int back=0x7f05004d;
        public static final int back_to_add_photos=0x7f05004e;
        public static final int back_to_choose_again=0x7f05004f;
        public static final int back_to_create=0x7f050050;
        public static final int baidutieba=0x7f050051;
        public static final int baidutieba_client_inavailable=0x7f050052;

        public static final int bluetooth=0x7f050000;
        public static final int buttom_btn=0x7f050053;
        public static final int camera_ex_content=0x7f050054;
        public static final int camera_ex_title=0x7f050055;
        public static final int camera_layout_description=0x7f050056;
        public static final int cancel=0x7f050057;
        public static final int change_cover=0x7f050058;
        public static final int change_cover_page=0x7f050059;
        public static final int check_update=0x7f05005a;
        public static final int check_update_error=0x7f05005b;
        public static final int check_update_load=0x7f05005c;
        public static final int check_update_no=0x7f05005d;
        public static final int check_update_yes=0x7f05005e;
        public static final int cinema_description_update_failed=0x7f05005f;
        public static final int cinema_edit_cancel=0x7f050060;
        public static final int cinema_edit_time_too_short=0x7f050061;
        public static final int cinema_edit_title=0x7f050062;
        public static final int cinema_ex_content=0x7f050063;
        public static final int cinema_ex_title=0x7f050064;
        public static final int cinema_resources_process_failed=0x7f050065;
        public static final int cinema_resources_processing=0x7f050066;
        public static final int cinema_saveshare_add_describe=0x7f050067;
        public static final int cinema_saveshare_change_cover=0x7f050068;
        public static final int cinema_saveshare_home=0x7f050069;
        public static final int cinema_saveshare_title=0x7f05006a;
        public static final int cinema_setting_complete=0x7f05006b;
        public static final int cinema_setting_cover=0x7f05006c;
        public static final int cinema_setting_slide_to_choice=0x7f05006d;
        public static final int cinema_upload_failed=0x7f05006e;
        public static final int cinema_upload_success=0x7f05006f;
        public static final int continue_to_generate=0x7f050070;
        public static final int copy_success=0x7f050071;

        public static final int create=0x7f050072;
        public static final int create_camera_title=0x7f050073;
        public static final int create_cinema_title=0x7f050074;
        public static final int create_gift_title=0x7f050075;

        public static final int creative_center_page=0x7f050076;
        public static final int delete=0x7f050077;
        public static final int dialogNegativeButton=0x7f050078;
        public static final int dialogPositiveButton=0x7f050079;
        public static final int douban=0x7f050001;
        public static final int download_progress=0x7f05007a;
        public static final int download_success=0x7f05007b;
        public static final int dropbox=0x7f050002;
        public static final int email=0x7f050003;
        public static final int ensure=0x7f05007c;
        public static final int enter=0x7f05007d;
        public static final int enter_create_center=0x7f05007e;
        public static final int evernote=0x7f050004;
        public static final int facebook=0x7f050005;
        public static final int facebookmessenger=0x7f050006;
        public static final int feed_back_error=0x7f05007f;
        public static final int feed_back_load=0x7f050080;
        public static final int feed_back_submit_error=0x7f050081;
        public static final int feed_back_tel_error=0x7f050082;
        public static final int feedback=0x7f050083;
        public static final int feedback_btn_send=0x7f050084;
        public static final int feedback_content_hint=0x7f050085;
        public static final int feedback_tel_hint=0x7f050086;
        public static final int film_template=0x7f050087;
        public static final int finish=0x7f050088;
        public static final int flickr=0x7f050007;
        public static final int foursquare=0x7f050008;
        public static final int google_plus_client_inavailable=0x7f050009;
        public static final int googleplus=0x7f05000a;
        public static final int growth_mv=0x7f050089;
        public static final int growth_photo=0x7f05008a;
        public static final int hello=0x7f05008b;
        public static final int hello_world=0x7f05008c;
        public static final int image_err=0x7f05008d;
        public static final int inner_music=0x7f05008e;
        public static final int instagram=0x7f05000b;
        public static final int instagram_client_inavailable=0x7f05000c;
        public static final int instapager_email_or_password_incorrect=0x7f05000d;
        public static final int instapager_login_html=0x7f05008f;
        public static final int instapaper=0x7f05000e;
        public static final int instapaper_email=0x7f05000f;

        /** instapaper  */
        public static final int instapaper_login=0x7f050010;
        public static final int instapaper_logining=0x7f050011;
        public static final int instapaper_pwd=0x7f050012;
        public static final int kaixin=0x7f050013;
        public static final int kakaostory=0x7f050014;
        public static final int kakaostory_client_inavailable=0x7f050015;
        public static final int kakaotalk=0x7f050016;
        public static final int kakaotalk_client_inavailable=0x7f050017;
        public static final int laiwang=0x7f050018;
        public static final int laiwang_client_inavailable=0x7f050019;
        public static final int laiwangmoments=0x7f05001a;
        public static final int less_photos_nedded=0x7f050090;

        /** Line  */
        public static final int line=0x7f05001b;
        public static final int line_client_inavailable=0x7f05001c;
        public static final int linkedin=0x7f05001d;
        public static final int login=0x7f050091;
        public static final int login_dialog_checkEditText_errmessage=0x7f050092;
        public static final int login_ed_name=0x7f050093;
        public static final int login_ed_pass=0x7f050094;
        public static final int login_fail=0x7f050095;
        public static final int login_info_error=0x7f050096;
        public static final int login_no_register=0x7f050097;
        public static final int login_out=0x7f050098;
        public static final int login_page=0x7f050099;
        public static final int login_put_pass_err=0x7f05009a;
        public static final int login_put_phone_err=0x7f05009b;
        public static final int login_success=0x7f05009c;
        public static final int micro_film_can_change_music=0x7f05009d;
        public static final int micro_film_generating=0x7f05009e;
        public static final int micro_film_production_complete_page=0x7f05009f;
        public static final int mingdao=0x7f05001e;
        public static final int mingdao_share_content=0x7f05001f;
        public static final int more_photos_needed=0x7f0500a0;
        public static final int music=0x7f0500a1;
        public static final int music_cut_failed=0x7f0500a2;
        public static final int music_narrator=0x7f0500a3;
        public static final int music_select_no_selected=0x7f0500a4;
        public static final int music_select_page=0x7f0500a5;
        public static final int my_personal_space=0x7f0500a6;
        public static final int my_space=0x7f0500a7;
        public static final int myspace_del_dialog_content=0x7f0500a8;
        public static final int myspace_del_error=0x7f0500a9;
        public static final int myspace_del_success=0x7f0500aa;
        public static final int myspace_loading=0x7f0500ab;
        public static final int myspace_loading_dote=0x7f0500ac;
        public static final int myspace_no_more=0x7f0500ad;
        public static final int myspace_photo_detail_title=0x7f0500ae;
        public static final int neteasemicroblog=0x7f050020;
        public static final int network_error=0x7f0500af;
        public static final int network_fail=0x7f0500b0;
        public static final int network_load=0x7f0500b1;
        public static final int no_photos_available=0x7f0500b2;
        public static final int no_videos_available=0x7f0500b3;
        public static final int not_enough_resources_description=0x7f0500b4;
        public static final int only_can_add_10_strings = 0x7f0500b5;
        public static final int phone_err=0x7f0500b6;
        public static final int photo=0x7f0500b7;
        public static final int photoAblums=0x7f0500b8;
        public static final int photo_album_title=0x7f0500b9;
        public static final int photo_cut=0x7f0500ba;
        public static final int photo_edit=0x7f0500bb;
        public static final int photo_edit_desccription=0x7f0500bc;
        public static final int photo_edit_info_text=0x7f0500bd;
        public static final int photo_edit_page=0x7f0500be;
        public static final int photo_editd_saveshare=0x7f0500bf;
        public static final int photo_editd_title=0x7f0500c0;
        public static final int photo_editdpreview_saveshare=0x7f0500c1;
        public static final int photo_editdpreview_title=0x7f0500c2;
        public static final int photo_saveshare_err=0x7f0500c3;
        public static final int photo_saveshare_homename=0x7f0500c4;
        public static final int photo_saveshare_item1=0x7f0500c5;
        public static final int photo_saveshare_item2=0x7f0500c6;
        public static final int photo_saveshare_item3=0x7f0500c7;
        public static final int photo_saveshare_item4=0x7f0500c8;
        public static final int photo_saveshare_item5=0x7f0500c9;
        public static final int photo_saveshare_item6=0x7f0500ca;
        public static final int photo_saveshare_title=0x7f0500cb;
        public static final int photo_select_title=0x7f0500cc;
        public static final int photo_share_edit_hint_text=0x7f0500cd;
        public static final int photo_share_title=0x7f0500ce;
        public static final int photo_time_error=0x7f0500cf;
        public static final int photo_title_update_failed=0x7f0500d0;
        public static final int photo_upload_fail=0x7f0500d1;
        public static final int photo_upload_success=0x7f0500d2;
        public static final int photos_and_video_selection_page=0x7f0500d3;
        public static final int photos_loading=0x7f0500d4;
        public static final int photos_video_selection_description=0x7f0500d5;
        public static final int pinterest=0x7f050021;
        public static final int pinterest_client_inavailable=0x7f050022;

        public static final int pocket=0x7f050023;
        public static final int qq=0x7f050024;
        public static final int qq_client_inavailable=0x7f050025;
        public static final int qzone=0x7f050026;
        public static final int record_dialog_content=0x7f0500d6;
        public static final int record_dialog_title=0x7f0500d7;
        public static final int record_finish_description=0x7f0500d8;
        public static final int record_finish_error=0x7f0500d9;
        public static final int record_music=0x7f0500da;
        public static final int record_music_description=0x7f0500db;
        public static final int record_music_suggestion=0x7f0500dc;
        public static final int record_play_continue=0x7f0500dd;
        public static final int record_play_stop=0x7f0500de;
        public static final int recorded_music=0x7f0500df;
        public static final int register=0x7f0500e0;
        public static final int register_authcodenull_err=0x7f0500e1;
        public static final int register_birthday_err=0x7f0500e2;
        public static final int register_birthdaydate_err=0x7f0500e3;
        public static final int register_captcha=0x7f0500e4;
        public static final int register_fail=0x7f0500e5;
        public static final int register_hint_authcode=0x7f0500e6;
        public static final int register_hint_birthday=0x7f0500e7;
        public static final int register_hint_name=0x7f0500e8;
        public static final int register_hint_pass=0x7f0500e9;
        public static final int register_hint_phone=0x7f0500ea;
        public static final int register_name_err=0x7f0500eb;
        public static final int register_page=0x7f0500ec;
        public static final int register_pass_err=0x7f0500ed;
        public static final int register_passdifferent_err=0x7f0500ee;
        public static final int register_passlenth_err=0x7f0500ef;
        public static final int register_passsure_err=0x7f0500f0;
        public static final int register_phone_err=0x7f0500f1;
        public static final int register_phone_fail=0x7f0500f2;
        public static final int register_put_phone_err=0x7f0500f3;
        public static final int register_success=0x7f0500f4;
        public static final int register_test_birthday=0x7f0500f5;
        public static final int register_test_name=0x7f0500f6;
        public static final int register_test_pass=0x7f0500f7;
        public static final int register_test_phone=0x7f0500f8;
        public static final int register_test_surepass=0x7f0500f9;
        public static final int renren=0x7f050027;
        public static final int reset_password=0x7f0500fa;

        /** reset password activity  */
        public static final int reset_password_page=0x7f0500fb;
        public static final int resetpass_fail=0x7f0500fc;
        public static final int resetpass_success=0x7f0500fd;
        public static final int restart_record=0x7f0500fe;
        public static final int save_record_video_or_not=0x7f0500ff;
        public static final int save_to_photo_ablum=0x7f050100;
        public static final int scroll_to_select_10s_video=0x7f050101;
        public static final int select_tiger_title=0x7f050102;
        public static final int set_cover=0x7f050103;
        public static final int set_cover_description=0x7f050104;
        public static final int setting=0x7f050105;
        public static final int setting_clear=0x7f050106;
        public static final int setting_clear_error=0x7f050107;
        public static final int setting_clear_success=0x7f050108;
        public static final int setting_loginout=0x7f050109;
        public static final int setting_loginout_cancel=0x7f05010a;
        public static final int setting_loginout_error=0x7f05010b;
        public static final int setting_loginout_internet_error=0x7f05010c;
        public static final int setting_loginout_submit=0x7f05010d;
        public static final int setting_loginout_success=0x7f05010e;

        /** setting  */
        public static final int settings=0x7f05010f;
        public static final int settings_clear=0x7f050110;
        public static final int settings_detail_page=0x7f050111;
        public static final int settings_page=0x7f050112;
        public static final int settings_problem=0x7f050113;

        /** share  */
        public static final int share=0x7f050114;
        public static final int share_btn_text=0x7f050115;
        public static final int share_canceled=0x7f050116;
        public static final int share_completed=0x7f050117;
        public static final int share_description=0x7f050118;
        public static final int share_failed=0x7f050119;
        public static final int share_page=0x7f05011a;
        public static final int share_title=0x7f05011b;
        public static final int share_to_baidutieba=0x7f05011c;

        public static final int share_to_mingdao=0x7f050028;
        public static final int share_to_qq=0x7f050029;
        public static final int share_to_qzone=0x7f05002a;
        public static final int share_to_qzone_default=0x7f05002b;
        public static final int share_upload_cancel=0x7f05011d;
        public static final int share_upload_network_prompt=0x7f05011e;
        public static final int share_upload_submit=0x7f05011f;
        public static final int shortmessage=0x7f05002c;
        public static final int sinaweibo=0x7f05002d;
        public static final int sohumicroblog=0x7f05002e;
        public static final int sohusuishenkan=0x7f05002f;
        public static final int splash_screen=0x7f050120;
        public static final int start_maker=0x7f050121;
        public static final int start_to_experience=0x7f050122;
        public static final int sureregister_test_pass=0x7f050123;
        public static final int tab_host_login_back=0x7f050124;
        public static final int tab_host_login_out_toast=0x7f050125;
        public static final int tab_host_please_login=0x7f050126;
        public static final int take_picture=0x7f050127;
        public static final int template_resources_init_ing=0x7f050128;
        public static final int tencentweibo=0x7f050030;
        public static final int text=0x7f050129;
        public static final int text_select_page=0x7f05012a;
        public static final int title=0x7f05012b;
        public static final int tumblr=0x7f050031;
        public static final int twitter=0x7f050032;
        public static final int upLoading=0x7f05012c;
        public static final int use_login_button=0x7f050033;
        public static final int user_agreement=0x7f05012d;
        public static final int version=0x7f05012e;
        public static final int video=0x7f05012f;
        public static final int videoAblums=0x7f050130;
        public static final int video_cut=0x7f050131;
        public static final int video_cut_failed=0x7f050132;
        public static final int video_cut_ing=0x7f050133;
        public static final int video_edit=0x7f050134;
        public static final int video_edit_page=0x7f050135;
        public static final int video_format_failed=0x7f050136;
        public static final int video_generate_failed=0x7f050137;
        public static final int video_length_less_than_10s=0x7f050138;
        public static final int video_record_length_too_short=0x7f050139;
        public static final int video_share_edit_hint_text=0x7f05013a;
        public static final int videos_loading=0x7f05013b;
        public static final int vkontakte=0x7f050034;
        public static final int want_make=0x7f05013c;
        public static final int website=0x7f050035;
        public static final int wechat=0x7f050036;
        public static final int wechat_client_inavailable=0x7f050037;
        public static final int wechatfavorite=0x7f050038;

        public static final int wechatmoments=0x7f050039;
        public static final int weibo_oauth_regiseter=0x7f05003a;
        public static final int weibo_upload_content=0x7f05003b;
        public static final int welcome_title=0x7f05013d;
        public static final int whatsapp=0x7f05003c;
        public static final int whatsapp_client_inavailable=0x7f05003d;
        public static final int yixin=0x7f05003e;
        public static final int yixin_client_inavailable=0x7f05003f;
        public static final int yixinmoments=0x7f050040;
        public static final int youdao=0x7f050041;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f090000;

        /** Application theme.  */
        public static final int AppTheme=0x7f090001;
        public static final int Edit=0x7f090002;
        public static final int Theme_Dialog=0x7f090003;
    }
}
