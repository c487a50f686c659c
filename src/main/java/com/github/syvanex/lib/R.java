package com.github.syvanex.lib;

public final class R {
  private R() {}

  public static final class string {
    public static final int app_name = 0x7f100033;

    public static final int error_camera_permission = 0x7f100077;

    public static final int error_gallery_permission = 0x7f10007c;

    public static final int picker_header = 0x7f1000e4;

    private string() {}
  }
}
