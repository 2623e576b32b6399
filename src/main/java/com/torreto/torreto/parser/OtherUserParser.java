/*
 * Builds a User from the users object and splits its tagList into service tags (type 1) and action
 * tags (type 2); tags of any other type go into neither list.
 */
package com.torreto.torreto.parser;

import com.alibaba.fastjson.JSON;
import com.torreto.torreto.entity.Tag;
import com.torreto.torreto.entity.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherUserParser extends BaseParser {

	@Override
	public Object parseIType(JSONObject jsonObject) throws JSONException {
		// getString returns the users object as JSON text, which fastjson maps onto User; a
		// missing users field throws JSONException.
		User otherUser =  JSON.parseObject(jsonObject.getString("users"), User.class);
		List<Tag> tags = JSON.parseArray(jsonObject.getJSONObject("users").optString("tagList"), Tag.class);
		// Without a parsed tag list, the user's service and action lists are left as fastjson set
		// them.
		if (tags != null) {
			ArrayList<Tag> serviceTagList = new ArrayList<Tag>();
			ArrayList<Tag> actionTagList = new ArrayList<Tag>();
						
			for (int j = 0; j < tags.size(); j++) {
				if (tags.get(j).getTagType() == 1) {
					serviceTagList.add(tags.get(j));
				} else if (tags.get(j).getTagType() == 2) {
					actionTagList.add(tags.get(j));
				}
			}
			otherUser.setServiceTagList(serviceTagList);
			otherUser.setActionTagList(actionTagList);
		}		
		return otherUser;
	}

}
