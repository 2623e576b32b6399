// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.MapPoi): a base-map point of interest; the stand-in map has none to tap.
package com.baidu.mapapi.map;

public final class MapPoi {
}
