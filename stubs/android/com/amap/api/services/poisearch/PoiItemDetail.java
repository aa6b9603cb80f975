// Stand-in for the AMap SDK's PoiItemDetail: the answer to a POI detail search, which the app never
// asks for, so it carries nothing; the real SDK cannot be had here.
package com.amap.api.services.poisearch;

public class PoiItemDetail {
}
