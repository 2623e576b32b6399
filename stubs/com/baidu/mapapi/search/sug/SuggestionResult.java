// Stand-in for the Baidu search SDK (com.baidu.mapapi.search.sug.SuggestionResult): the suggested place names.
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class SuggestionResult extends SearchResult {
	final List<SuggestionInfo> suggestions = new ArrayList<SuggestionInfo>();

	public static class SuggestionInfo {
		public String key;
		public LatLng pt;
	}

	public List<SuggestionInfo> getAllSuggestions() {
		return suggestions;
	}
}
