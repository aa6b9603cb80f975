// Stand-in for the AMap SDK's AMapNaviLocation: the position a navigation engine reports; the
// stand-in navigation never reports one, so it carries nothing; the real SDK cannot be had here.
package com.amap.api.navi.model;

public class AMapNaviLocation {
}
