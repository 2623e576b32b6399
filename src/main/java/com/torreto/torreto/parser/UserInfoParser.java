/*
 * Maps the userInfo object to a User, copies the current session onto it, and splits its tagList
 * into service (type 1) and action (type 2) lists. It then stores the result as UserManager's user
 * before returning it.
 */
package com.torreto.torreto.parser;

import com.alibaba.fastjson.JSON;
import com.torreto.torreto.controller.UserManager;
import com.torreto.torreto.entity.Tag;
import com.torreto.torreto.entity.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoParser extends BaseParser {

	@Override
	public Object parseIType(JSONObject jsonObject) throws JSONException {
		User user = JSON.parseObject(jsonObject.getString("userInfo"), User.class);
		List<Tag> tags = JSON.parseArray(jsonObject.getJSONObject("userInfo").optString("tagList"), Tag.class);		
		// The parsed user replaces UserManager's stored user below, so the existing session is
		// copied over first; this needs a stored user to exist.
		user.setSession(UserManager.getUser().getSession());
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
			user.setServiceTagList(serviceTagList);
			user.setActionTagList(actionTagList);
		}
		UserManager.setUser(user);
		return user;
	}

}
