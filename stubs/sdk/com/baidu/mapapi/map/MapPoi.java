// Stand-in for the Baidu map SDK's MapPoi, written for this app. The stand-in map has no base-map
// POIs, so none is ever handed out.
package com.baidu.mapapi.map;

public class MapPoi {
}
