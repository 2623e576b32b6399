/*
 * Builds, once at class load, a lookup from request names to tables of numbered error messages,
 * and turns a request name plus an error code into the message to show. The static initializer
 * calls add for each request; add numbers the messages from 1 and stores the table under the name
 * with ".html" appended. getErrorMessage then looks the code up under that suffixed key, falling
 * back to one fixed message when either the name or the code is unknown. The shared map is written
 * only during class initialization.
 */
package com.torreto.torreto.http;

import java.util.HashMap;

public class ErrorUtil {
	/**
	 * Keyed by request name plus ".html"; each value maps a decimal code string such as "1" to its
	 * message.
	 */
	private static HashMap<String, HashMap<String, String>> mapList;

	/**
	 * Does nothing, since every member is static.
	 */
	public ErrorUtil() {
	}

	static {
		// Must exist before the add calls below, because add writes into it.
		mapList = new HashMap<String, HashMap<String, String>>();
		// A message's position in its array fixes its code, so reordering or inserting entries
		// changes what a code returns; here "文件太小" is code 2.
		add("UpdateHeadPic", new String[]{ "传入参数有空值", "文件太小", "文件太大",
				"文件格式不支持" });
		add("UpdateNickname", new String[]{ "传入参数有空值", "昵称太长", "昵称太短",
				"昵称包含敏感字符" });
		add("UpdateDesc", new String[]{ "传入参数有空值", "简介太长", "简介包含敏感字符" });
		add("UpdateRealname", new String[]{ "传入参数有空值", "真实姓名太长" });
		add("UpdateMobilePhone", new String[]{ "传入参数有空值", "验证码错误",
				"验证码已过期" });
		add("UpdateBirthdate", new String[]{ "传入参数有空值", "出生日期格式错误" });
		add("UpdateCert", new String[]{ "传入参数有空值", "真实姓名太长", "文件太小",
				"文件太大", "文件格式不支持" });
		add("FriendApply", new String[]{ "传入参数有空值", "已经是好友" });
		add("FriendAgree", new String[]{ "传入参数有空值", "已添加为好友" });
		add("FriendReject", new String[]{ "传入参数有空值", "已添加为好友" });
		add("SendValidateCode", new String[]{ "请输入正确的手机号码", "手机号码已使用",
				"发送验证码的时间间隔过短", "发送失败" });
		// SendLoginCode
		add("SendLoginCode", new String[]{ "发送时间间隔过短", "发送失败", "电话号码格式错误",
				"电话号码已经存在" });
		add("LoginByPhone", new String[]{ "验证码已经过期", "验证码错误" });
		 // The "v11/" prefix is kept as part of the key, so this is stored as
		 // "v11/CancelAttentionTag.html".
		 add("v11/CancelAttentionTag",new String[]{ "取消关注失败，请稍后重试"});
		 add("v11/ApplyService",new
		 String[]{"传入的参数有误","接单者和发布者不在同一个巢","手机号码为空","已申请该服务","未申请该服务标签","服务已失效","未绑定微信","你已被禁止使用该功能"});
		 add("v11/ApplyFastProduct",new
		 String[]{"传入的参数有误","接单者和发布者不在同一个巢","手机号码为空","已申请该快销品","未申请该快销品标签","快销品已失效","未绑定微信","你与当前用户的交易次数已达上限","你已被禁止使用该功能"});
		 add("v11/PublishFastProduct",new
		 String[]{"传入参数有空值","地址错误","未绑定手机号","你已被禁止使用该功能"});
		 add("v11/PublishService",new
		 String[]{"传入参数有空值","地址错误","未绑定手机号","你已被禁止使用该功能"});
		// MyStore
		 add("v11/MyStore", new String[]{"传入参数有空值","地址信息错误"});
		// AgreeCancelService
		 add("v11/AgreeCancelService", new
		 String[]{"传入的参数有误","服务已失效","服务不处于申请取消状态","不是服务者无权同意取消申请"});
		 add("v11/AgreeCancelFastProduct", new
		 String[]{"传入的参数有误","快销品已失效","快销品不处于申请取消状态","不是服务者无权同意取消申请"});
		 add("v11/RefusedCancelService", new
		 String[]{"传入的参数有误","服务已失效","服务不处于申请取消状态","不是服务者无权拒绝取消申请"});
		 add("v11/RefusedCancelFastProduct", new
		 String[]{"传入的参数有误","快销品已失效","快销品不处于申请取消状态","不是服务者无权拒绝取消申请"});
		// ComplaintService
		 add("v11/ComplaintService", new
		 String[]{"所传有空值","服务已失效","该服务不能投诉","不是发布者或服务者，无权投诉"});
		 add("v11/ComplaintFastProduct", new
		 String[]{"所传有空值","快销品已失效","该快销品不能投诉","不是发布者或服务者，无权投诉"});
		// MyServiceList
		 add("v11/MyServiceList", new String[]{"传入参数有空值","地址错误"});
		// TagServiceList
		 add("v11/TagServiceList", new String[]{"传入参数有空值","地址错误"});
		 add("v11/TagFastProductList", new String[]{"传入参数有空值","地址错误"});
		// IncomeList
		 add("v11/IncomeList", new String[]{"传入参数有空值","地址错误"});
		// FastProductList
		 add("v11/FastProductList", new String[]{"传入参数有空值","地址错误"});
		// FastProductInfo
		add("v11/FastProductInfo", new String[] { "传入参数有空值", "地址错误", "服务已失效" });
		// ServiceInfo
		add("v11/ServiceInfo", new String[] { "传入参数有空值", "地址错误", "服务已失效" });
		// MyFastProductList
		add("v11/MyFastProductList", new String[] { "传入参数有空值", "地址错误" });
		// FastProductApplyList
		add("v11/FastProductApplyList", new String[] { "传入参数有空值", "地址错误" });
		// CancelServiceApply
		add("v11/CancelServiceApply", new String[] { "传入的参数有误", "服务已失效",
				"不是发布者无权取消", "取消失败" });
		add("v11/CancelFastProductApply", new String[] { "传入的参数有误", "服务已失效",
				"不是发布者无权取消", "取消失败" });
		// CreateOrderFastProduct
		add("v11/CreateOrderFastProduct", new String[] { "服务已失效", "支付失败",
				"支付失败", "支付失败", "支付失败", "支付失败", "支付失败", "支付失败", "支付失败",
				"所选接单者已撤单" });
		// Codes 2 through 9 all map to the same message, and code 10 is the last entry.
		add("v11/CreateOrder", new String[] { "服务已失效", "支付失败", "支付失败",
				"支付失败", "支付失败", "支付失败", "支付失败", "支付失败", "支付失败", "所选接单者已撤单" });
		// EndFastProductConfirm
		add("v11/EndFastProductConfirm", new String[] { "传入参数有空值", "服务完成失败" });
		add("v11/EndServiceConfirm", new String[] { "传入参数有空值", "服务完成失败" });
		// PublishServiceComment
		add("v11/PublishServiceComment", new String[] { "传入参数有空值", "服务已失效",
				"服务未确认完成", "已评论" });
		add("v11/PublishFastProductComment", new String[] { "传入参数有空值",
				"快销品已失效", "快销品未确认完成", "已评论" });
		add("v11/PublishActivityComment", new String[] { "传入参数有空值", "活动已失效",
				"活动未确认完成", "已评论" });
		add("v11/PublishActivity", new String[] { "传入参数有空值", "住址信息错误",
				"没有绑定手机号", "时间格式错误", "所填活动时间已过", "权限被禁止" });
		add("v11/ActivityInfo", new String[] { "传入参数有空值", "活动不存在" });
		add("v11/ConfirmFastProduct", new String[] { "传入参数有空值", "住址信息错误",
				"未绑定手机号码", "快销品已失效", "无权选择服务者", "账户余额不足", "所选接单者已撤单" });
		add("v11/ConfirmService", new String[] { "传入参数有空值", "住址信息错误",
				"未绑定手机号码", "服务已失效", "无权选择服务者", "账户余额不足", "所选接单者已撤单" });
		add("v11/ConfirmActivity", new String[] { "传入参数有空值", "住址信息错误",
				"活动已失效", "不是发布者无权进行此操作", "有申请者已退出活动" });
		add("v11/NestUser", new String[] { "传入参数有空值", "住址信息错误" });
		add("UpdateOpenid",
				new String[] { "操作超时，请重试", "与微信通讯失败", "授权失败", "此微信已被其它账号绑定", "用户未登录" });
		add("v11/AttentionTag", new String[] { "传入参数有空值", "住址信息错误", "已关注过此标签" });

		// An add with a key already used above would replace that table rather than merge with it.
		add("v11/ActivityApply", new String[] { "参数有空值", "住址信息错误", "未绑定手机号", "活动已失效", "已申请过该活动", "未认证该标签", "活动已取消", "活动已经开始" });
	}

	// Error codes are 1-based: the first message maps to "1"
	private static void add(String key, String[] list) {
		HashMap<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < list.length; i++) {
			// Evaluated left to right, so the integer sum comes first and i = 0 gives "1".
			String num = i + 1 + "";
			map.put(num, list[i]);
		}
		// Callers must pass the suffixed name: "UpdateDesc.html" finds its table, while
		// "UpdateDesc" falls through to the fallback.
		key = key + ".html";
		mapList.put(key, map);
	}

	/**
	 * Returns the message stored under the code for this key. For example, key "UpdateDesc.html"
	 * with type 3 returns that table's third entry, while type 0, a negative type or 4 returns the
	 * fallback.
	 */
	public static String getErrorMessage(String key, int type) {

		// 执行返回错误信息
		HashMap<String, String> value = mapList.get(key);
		if (value != null) {
			// String.valueOf yields the same decimal text that add used as the key, so the int
			// code matches directly.
			String info = value.get(String.valueOf(type));
			if (info != null) {
				return info;
			} else {
				return "数据错误";
			}

		} else {
			// An unknown key, including null, gives the same fallback as an unknown code, so
			// callers cannot tell the two cases apart from the result.
			return "数据错误";
		}
	}

}
