// Stand-in for the AMap SDK's NaviInfo: the guidance state a navigation engine reports while
// driving; the stand-in navigation never reports one, so it carries nothing; the real SDK cannot
// be had here.
package com.amap.api.navi.model;

public class NaviInfo {
}
