// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.Marker): an icon overlay at a point.
package com.baidu.mapapi.map;

public class Marker extends Overlay {
}
