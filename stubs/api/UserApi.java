// Stands in for the app's API server: the user's own profile (head picture, gender, nickname, real name, description),
// the real-name certification with its pictures, binding a phone by SMS code and binding a WeChat account.
package api;

import api.ApiServer.ApiError;
import api.ApiServer.Req;

import com.alibaba.fastjson.JSONObject;

public class UserApi {
	static final int MIN_FILE = 100;
	static final int MAX_FILE = 5 * 1024 * 1024;
	static final String[] SENSITIVE = { "管理员", "官方客服", "<script" };

	public static void register(final ApiServer s) {
		final Store store = ApiServer.store;
		s.on("UpdateHeadPic", r -> {
			JSONObject u = r.requireUser();
			byte[] pic = r.files().get("image0");
			if (pic == null)
				throw new ApiError(1, "传入参数有空值");
			u.put("headPic", s.saveUpload(imageType(pic, 2), pic));
			JSONObject out = new JSONObject();
			out.put("headPic", u.get("headPic"));
			return out;
		});
		s.on("UpdateCert", r -> {
			JSONObject u = r.requireUser();
			String name = r.param("realName");
			String num = r.param("certNum");
			byte[] front = r.files().get("image0");
			byte[] back = r.files().get("image1");
			if (empty(name) || empty(num) || front == null)
				throw new ApiError(1, "传入参数有空值");
			if (name.length() > 20)
				throw new ApiError(2, "真实姓名太长");
			String frontType = imageType(front, 3);
			String backType = back == null ? null : imageType(back, 3);
			u.put("realName", name);
			u.put("certNum", num);
			u.put("certPicA", s.saveUpload(frontType, front));
			u.put("certPicB", back == null ? null : s.saveUpload(backType, back));
			u.put("certStatus", 2);
			return null;
		});
		s.on("UpdateGender", r -> {
			JSONObject u = r.requireUser();
			int gender = r.intParam("gender", -1);
			if (gender < 1 || gender > 3)
				throw new ApiError(1, "传入参数有空值");
			u.put("gender", gender);
			return null;
		});
		s.on("UpdateNickname", r -> {
			JSONObject u = r.requireUser();
			String name = r.param("nickname") == null ? "" : r.param("nickname").trim();
			if (name.isEmpty())
				throw new ApiError(1, "传入参数有空值");
			if (name.length() > 16)
				throw new ApiError(2, "昵称太长");
			if (name.length() < 2)
				throw new ApiError(3, "昵称太短");
			if (sensitive(name))
				throw new ApiError(4, "昵称包含敏感字符");
			u.put("nickname", name);
			return null;
		});
		s.on("UpdateRealname", r -> {
			JSONObject u = r.requireUser();
			String name = r.param("realname") == null ? "" : r.param("realname").trim();
			if (name.isEmpty())
				throw new ApiError(1, "传入参数有空值");
			if (name.length() > 20)
				throw new ApiError(2, "真实姓名太长");
			u.put("realName", name);
			return null;
		});
		s.on("UpdateDesc", r -> {
			JSONObject u = r.requireUser();
			String desc = r.param("desc");
			if (empty(desc))
				throw new ApiError(1, "传入参数有空值");
			if (desc.length() > 140)
				throw new ApiError(2, "简介太长");
			if (sensitive(desc))
				throw new ApiError(3, "简介包含敏感字符");
			u.put("description", desc);
			return null;
		});
		s.on("SendValidateCode", r -> {
			JSONObject u = r.requireUser();
			String phone = r.param("phone");
			if (phone == null || !phone.matches("1\\d{10}"))
				throw new ApiError(1, "请输入正确的手机号码");
			JSONObject owner = store.find("users", "mobilePhone", phone);
			if (owner != null && owner != u)
				throw new ApiError(2, "手机号码已使用");
			Long last = store.smsTimes.get(phone);
			if (last != null && System.currentTimeMillis() - last < LoginApi.RESEND_GAP)
				throw new ApiError(3, "发送验证码的时间间隔过短");
			store.sendCode(phone);
			return null;
		});
		s.on("UpdateMobilePhone", r -> {
			JSONObject u = r.requireUser();
			String phone = r.param("phone");
			String code = r.param("vlidateCode");
			if (empty(phone) || empty(code))
				throw new ApiError(1, "传入参数有空值");
			String sent = store.smsCodes.get(phone);
			if (sent == null || !sent.equals(code))
				throw new ApiError(2, "验证码错误");
			if (System.currentTimeMillis() - store.smsTimes.get(phone) > LoginApi.CODE_LIFE)
				throw new ApiError(3, "验证码已过期");
			store.smsCodes.remove(phone);
			u.put("mobilePhone", phone);
			return null;
		});
		s.on("UpdateOpenid", r -> {
			JSONObject u = r.user();
			if (u == null)
				throw new ApiError(5, "用户未登录");
			String openid = LoginApi.wxOpenid(r);
			JSONObject owner = store.find("users", "openid", openid);
			if (owner != null && owner != u)
				throw new ApiError(4, "此微信已被其它账号绑定");
			u.put("openid", openid);
			return null;
		});
	}

	/**
	 * The file extension of an uploaded picture, read from its first bytes; a file too small, too large or not a
	 * picture is refused with the codes that start at tooSmall (too small, too large, format not supported).
	 */
	static String imageType(byte[] data, int tooSmall) throws ApiError {
		if (data.length < MIN_FILE)
			throw new ApiError(tooSmall, "文件太小");
		if (data.length > MAX_FILE)
			throw new ApiError(tooSmall + 1, "文件太大");
		int b0 = data[0] & 0xff, b1 = data[1] & 0xff;
		if (b0 == 0xff && b1 == 0xd8)
			return "jpg";
		if (b0 == 0x89 && b1 == 'P')
			return "png";
		if (b0 == 'G' && b1 == 'I')
			return "gif";
		if (b0 == 'B' && b1 == 'M')
			return "bmp";
		if (b0 == 'R' && b1 == 'I' && data[8] == 'W' && data[9] == 'E')
			return "webp";
		throw new ApiError(tooSmall + 2, "文件格式不支持");
	}

	static boolean sensitive(String text) {
		for (String w : SENSITIVE) {
			if (text.toLowerCase().contains(w))
				return true;
		}
		return false;
	}

	static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}
}
