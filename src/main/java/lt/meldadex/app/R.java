package lt.meldadex.app;

public final class R {
  private R() {}

  public static final class drawable {
    public static int __node_modules_pnpm_exporouter4022_4b6fc5330dd2915b5e5b75255f1a6999_node_modules_exporouter_assets_error = 2131230726;

    public static int __node_modules_pnpm_exporouter4022_4b6fc5330dd2915b5e5b75255f1a6999_node_modules_exporouter_assets_file = 2131230727;

    public static int __node_modules_pnpm_exporouter4022_4b6fc5330dd2915b5e5b75255f1a6999_node_modules_exporouter_assets_forward = 2131230728;

    public static int __node_modules_pnpm_exporouter4022_4b6fc5330dd2915b5e5b75255f1a6999_node_modules_exporouter_assets_pkg = 2131230729;

    public static int __node_modules_pnpm_exporouter4022_4b6fc5330dd2915b5e5b75255f1a6999_node_modules_exporouter_assets_sitemap = 2131230730;

    public static int __node_modules_pnpm_exporouter4022_4b6fc5330dd2915b5e5b75255f1a6999_node_modules_exporouter_assets_unmatched = 2131230731;

    public static int __node_modules_pnpm_reactnavigationelements_52fcb1fdef3d39f18e7aff6dc381a620_node_modules_reactnavigation_elements_lib_module_assets_backicon = 2131230732;

    public static int __node_modules_pnpm_reactnavigationelements_52fcb1fdef3d39f18e7aff6dc381a620_node_modules_reactnavigation_elements_lib_module_assets_backiconmask = 2131230733;

    public static int __node_modules_pnpm_reactnavigationelements_52fcb1fdef3d39f18e7aff6dc381a620_node_modules_reactnavigation_elements_lib_module_assets_clearicon = 2131230734;

    public static int __node_modules_pnpm_reactnavigationelements_52fcb1fdef3d39f18e7aff6dc381a620_node_modules_reactnavigation_elements_lib_module_assets_closeicon = 2131230735;

    public static int __node_modules_pnpm_reactnavigationelements_52fcb1fdef3d39f18e7aff6dc381a620_node_modules_reactnavigation_elements_lib_module_assets_searchicon = 2131230736;

    public static int ic_launcher_background = 2131230864;

    public static int notification_icon = 2131230911;

    public static int rn_edit_text_material = 2131230922;

    public static int splashscreen_logo = 2131230924;

    private drawable() {}
  }

  public static final class string {
    public static int app_name = 2131820575;

    public static int expo_runtime_version = 2131820648;

    public static int expo_splash_screen_resize_mode = 2131820649;

    public static int expo_splash_screen_status_bar_translucent = 2131820650;

    public static int expo_system_ui_user_interface_style = 2131820651;

    public static int gcm_defaultSenderId = 2131820663;

    public static int google_api_key = 2131820667;

    public static int google_app_id = 2131820668;

    public static int google_crash_reporting_api_key = 2131820669;

    public static int google_storage_bucket = 2131820670;

    public static int project_id = 2131820771;

    private string() {}
  }

  public static final class style {
    public static int AppTheme = 2131886090;

    public static int ResetEditText = 2131886397;

    public static int Theme_App_SplashScreen = 2131886604;

    private style() {}
  }

  public static final class color {
    public static int colorPrimary = 2131099699;

    public static int colorPrimaryDark = 2131099700;

    public static int iconBackground = 2131099760;

    public static int notification_icon_color = 2131100236;

    public static int splashscreen_background = 2131100253;

    private color() {}
  }

  public static final class integer {
    public static int react_native_dev_server_port = 2131361844;

    private integer() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 2131623936;

    public static int ic_launcher_foreground = 2131623937;

    public static int ic_launcher_round = 2131623938;

    private mipmap() {}
  }

  public static final class raw {
    public static int __node_modules_pnpm_expovectoricons1404_node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome6_brands = 2131755008;

    public static int __node_modules_pnpm_expovectoricons1404_node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome6_regular = 2131755009;

    public static int __node_modules_pnpm_expovectoricons1404_node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome6_solid = 2131755010;

    private raw() {}
  }
}
