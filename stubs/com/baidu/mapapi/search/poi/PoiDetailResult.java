// Stand-in for the Baidu search SDK (com.baidu.mapapi.search.poi.PoiDetailResult): the app asks for no details, so it carries nothing.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}
