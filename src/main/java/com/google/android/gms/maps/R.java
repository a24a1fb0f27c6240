package com.google.android.gms.maps;

/** 
 * Wrapper class for accessing resources in the "com.google.android.gms.maps" namespace in this
 * package.  That is, the resources in this package will have the qualified name
 * "com.google.android.gms.maps.R.foo.bar".
 */
public final class R {
  private R() {
  }

  public static final class attr {
    private attr() {
    }

public static final int ambientEnabled=0x7f040031;

    public static final int cameraBearing=0x7f040094;

    public static final int cameraMaxZoomPreference=0x7f040095;

    public static final int cameraMinZoomPreference=0x7f040096;

    public static final int cameraTargetLat=0x7f040097;

    public static final int cameraTargetLng=0x7f040098;

    public static final int cameraTilt=0x7f040099;

    public static final int cameraZoom=0x7f04009a;

    public static final int latLngBoundsNorthEastLatitude=0x7f0402e0;

    public static final int latLngBoundsNorthEastLongitude=0x7f0402e1;

    public static final int latLngBoundsSouthWestLatitude=0x7f0402e2;

    public static final int latLngBoundsSouthWestLongitude=0x7f0402e3;

    public static final int liteMode=0x7f04033a;

    public static final int mapType=0x7f04035b;

    public static final int uiCompass=0x7f0405cb;

    public static final int uiMapToolbar=0x7f0405cc;

    public static final int uiRotateGestures=0x7f0405cd;

    public static final int uiScrollGestures=0x7f0405ce;

    public static final int uiScrollGesturesDuringRotateOrZoom=0x7f0405cf;

    public static final int uiTiltGestures=0x7f0405d0;

    public static final int uiZoomControls=0x7f0405d1;

    public static final int uiZoomGestures=0x7f0405d2;

    public static final int useViewLifecycle=0x7f0405d5;

    public static final int zOrderOnTop=0x7f0405f0;
  }

  public static final class id {
    private id() {
    }

public static final int hybrid=0x7f0a02cd;

    public static final int none=0x7f0a0438;

    public static final int normal=0x7f0a043a;

    public static final int satellite=0x7f0a0521;

    public static final int terrain=0x7f0a05d8;
  }

  public static final class styleable {
    private styleable() {
    }

public static final int[] MapAttrs={0x7f040031,0x7f040094,0x7f040095,0x7f040096,0x7f040097,0x7f040098,0x7f040099,0x7f04009a,0x7f0402e0,0x7f0402e1,0x7f0402e2,0x7f0402e3,0x7f04033a,0x7f04035b,0x7f0405cb,0x7f0405cc,0x7f0405cd,0x7f0405ce,0x7f0405cf,0x7f0405d0,0x7f0405d1,0x7f0405d2,0x7f0405d5,0x7f0405f0};

    public static final int MapAttrs_ambientEnabled=0;

    public static final int MapAttrs_cameraBearing=1;

    public static final int MapAttrs_cameraMaxZoomPreference=2;

    public static final int MapAttrs_cameraMinZoomPreference=3;

    public static final int MapAttrs_cameraTargetLat=4;

    public static final int MapAttrs_cameraTargetLng=5;

    public static final int MapAttrs_cameraTilt=6;

    public static final int MapAttrs_cameraZoom=7;

    public static final int MapAttrs_latLngBoundsNorthEastLatitude=8;

    public static final int MapAttrs_latLngBoundsNorthEastLongitude=9;

    public static final int MapAttrs_latLngBoundsSouthWestLatitude=10;

    public static final int MapAttrs_latLngBoundsSouthWestLongitude=11;

    public static final int MapAttrs_liteMode=12;

    public static final int MapAttrs_mapType=13;

    public static final int MapAttrs_uiCompass=14;

    public static final int MapAttrs_uiMapToolbar=15;

    public static final int MapAttrs_uiRotateGestures=16;

    public static final int MapAttrs_uiScrollGestures=17;

    public static final int MapAttrs_uiScrollGesturesDuringRotateOrZoom=18;

    public static final int MapAttrs_uiTiltGestures=19;

    public static final int MapAttrs_uiZoomControls=20;

    public static final int MapAttrs_uiZoomGestures=21;

    public static final int MapAttrs_useViewLifecycle=22;

    public static final int MapAttrs_zOrderOnTop=23;
  }
}
