package app.escrita;

/** Ids dos recursos do app. */
public final class R {
  private R() {}

  public static final class drawable {
    private drawable() {}

    public static int ic_launcher_foreground = 2131165300;
    public static int splash = 2131165316;
    public static int widget_nova_nota_bg = 2131165320;
  }

  public static final class style {
    private style() {}

    public static int AppTheme = 2131689477;
    public static int AppTheme_NoActionBar = 2131689478;
    public static int AppTheme_NoActionBarLaunch = 2131689479;
  }

  public static final class string {
    private string() {}

    public static int app_name = 2131623964;
    public static int custom_url_scheme = 2131623990;
    public static int package_name = 2131623992;
    public static int title_activity_main = 2131623995;
    public static int widget_new_note = 2131623996;
    public static int widget_new_note_description = 2131623997;
  }

  public static final class id {
    private id() {}

    public static int widget_nova_nota = 2131230923;
  }

  public static final class layout {
    private layout() {}

    public static int activity_main = 2131427356;
    public static int widget_nova_nota = 2131427373;
  }

  public static final class xml {
    private xml() {}

    public static int config = 2131820545;
    public static int file_paths = 2131820546;
    public static int shortcuts = 2131820548;
    public static int widget_nova_nota_info = 2131820549;
  }

  public static final class color {
    private color() {}

    public static int escrita_bg = 2131034175;
    public static int ic_launcher_background = 2131034180;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 2131492864;
    public static int ic_launcher_round = 2131492865;
  }
}
