package com.google.android.gms.plus;

/** 
 * Wrapper class for accessing resources in the "com.google.android.gms.plus" namespace in this
 * package.  That is, the resources in this package will have the qualified name
 * "com.google.android.gms.plus.R.foo.bar".
 */
public final class R {
  private R() {
  }

  public static final class drawable {
    private drawable() {
    }

public static final int ic_plusone_medium_off_client=0x7f080244;

    public static final int ic_plusone_small_off_client=0x7f080245;

    public static final int ic_plusone_standard_off_client=0x7f080246;

    public static final int ic_plusone_tall_off_client=0x7f080247;
  }
}
