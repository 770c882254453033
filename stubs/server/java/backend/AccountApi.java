// Part of the stand-in for the app's backend: see Backend. Accounts: login, registering with an
// SMS code, the forgotten password, nickname, password and the verified phone.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class AccountApi {
	private static final SecureRandom random = new SecureRandom();

	static void register(final Backend b) {
		// The phone each user last asked to verify (nnkou.u.verifyMbl may name no phone).
		final Map<Integer, String> asked = new ConcurrentHashMap<Integer, String>();
		b.on("nnkou.u.login", r -> {
			if (!r.has("account") || !r.has("pwd")) return Backend.reply(Backend.BAD_PARAMS, "输入参数不正确");
			JsonObject u = find(b, "account", r.get("account"));
			if (u == null) return Backend.reply(1004, "该帐号不存在");
			if (!u.get("pwd").getAsString().equals(r.get("pwd"))) return Backend.reply(Backend.FAILED, "帐号或密码错误");
			JsonObject o = Backend.ok();
			o.add("uid", u.get("uid"));
			o.add("mobile", u.get("mobile"));
			o.add("tn", u.get("nickname"));
			o.add("rights", u.get("rights"));
			return o;
		});
		b.on("nnkou.u.regCode", r -> {
			if (!r.has("account")) return Backend.reply(Backend.BAD_PARAMS, "输入参数不正确");
			if (taken(b, r.get("account"))) return Backend.reply(Backend.FAILED, "该手机号已注册");
			sendCode(b, r.get("account"));
			return Backend.ok();
		});
		b.on("nnkou.u.register", r -> {
			String phone = r.get("account");
			for (String k : new String[] {"account", "nickname", "pwd1", "code"}) {
				if (!r.has(k)) return Backend.reply(Backend.BAD_PARAMS, "输入参数不正确");
			}
			if (!r.get("pwd1").equals(r.get("pwd2"))) return Backend.reply(Backend.BAD_PARAMS, "两次密码不一致");
			if (taken(b, phone)) return Backend.reply(Backend.FAILED, "该手机号已注册");
			if (!codeOk(b, phone, r)) return Backend.reply(Backend.FAILED, "验证码错误");
			if (find(b, "nickname", r.get("nickname")) != null) return Backend.reply(Backend.FAILED, "该昵称已经存在");
			int uid = 0;
			for (JsonElement e : b.users) uid = Math.max(uid, e.getAsJsonObject().get("uid").getAsInt());
			JsonObject u = new JsonObject();
			u.addProperty("uid", uid + 1);
			u.addProperty("account", phone);
			u.addProperty("nickname", r.get("nickname"));
			u.addProperty("pwd", r.get("pwd1"));
			u.addProperty("mobile", phone);
			u.addProperty("rights", 0);
			u.addProperty("point", 0);
			b.users.add(u);
			b.sms.remove(phone);
			JsonObject o = Backend.ok();
			o.add("uid", u.get("uid"));
			o.add("rights", u.get("rights"));
			return o;
		});
		b.on("nnkou.u.forgetPwd", r -> {
			if (!r.has("mobile")) return Backend.reply(Backend.BAD_PARAMS, "输入参数不正确");
			if (find(b, "mobile", r.get("mobile")) == null) {
				return find(b, "account", r.get("mobile")) != null ? Backend.reply(3000, "该手机号没有验证")
						: Backend.reply(Backend.BAD_PARAMS, "该手机号未注册");
			}
			sendCode(b, r.get("mobile"));
			return Backend.ok();
		});
		b.on("nnkou.u.verifyCode", r -> {
			if (!r.has("mobile") || !r.has("code")) return Backend.reply(Backend.BAD_PARAMS, "输入参数不正确");
			JsonObject u = find(b, "mobile", r.get("mobile"));
			if (u == null || !codeOk(b, r.get("mobile"), r)) return Backend.reply(Backend.FAILED, "验证码错误");
			JsonObject o = Backend.ok();
			o.add("uid", u.get("uid"));
			return o;
		});
		b.on("nnkou.u.updatePwd", r -> {
			if (r.has("mobile")) {
				// The forgotten password: the phone, the SMS code sent to it and the new password.
				JsonObject u = find(b, "mobile", r.get("mobile"));
				if (u == null || !r.has("pwd") || !codeOk(b, r.get("mobile"), r)) {
					return Backend.reply(Backend.BAD_PARAMS, "输入参数不正确");
				}
				u.addProperty("pwd", r.get("pwd"));
				b.sms.remove(r.get("mobile"));
				return Backend.ok();
			}
			// A logged-in user: the old password and the new one twice.
			JsonObject u = b.user(r.getInt("uid", 0));
			if (u == null || !r.has("pwd1")) return Backend.reply(Backend.BAD_PARAMS, "输入参数不正确");
			if (!r.get("pwd1").equals(r.get("pwd2"))) return Backend.reply(Backend.FAILED, "两次密码不一致");
			if (!u.get("pwd").getAsString().equals(r.get("oldPwd"))) return Backend.reply(Backend.BAD_PARAMS, "原密码错误");
			u.addProperty("pwd", r.get("pwd1"));
			return Backend.ok();
		});
		b.on("nnkou.u.updateNickname", r -> {
			JsonObject u = b.user(r.getInt("userid", 0));
			if (u == null || !r.has("nickname")) return Backend.reply(Backend.BAD_PARAMS, "参数有误");
			JsonObject other = find(b, "nickname", r.get("nickname"));
			if (other != null && other != u) return Backend.reply(Backend.FAILED, "该昵称已经存在");
			u.addProperty("nickname", r.get("nickname"));
			return Backend.ok();
		});
		b.on("nnkou.u.sendMblMsg", r -> {
			JsonObject u = b.user(r.getInt("uid", 0));
			String phone = r.get("mobile1");
			if (u == null || !r.has("mobile1") || !phone.equals(r.get("mobile2"))) {
				return Backend.reply(Backend.BAD_PARAMS, "输入参数不正确");
			}
			JsonObject other = find(b, "mobile", phone);
			if (other != null && other != u) return Backend.reply(2005, "认证手机号已经存在");
			asked.put(u.get("uid").getAsInt(), phone);
			sendCode(b, phone);
			return Backend.ok();
		});
		b.on("nnkou.u.verifyMbl", r -> {
			JsonObject u = b.user(r.getInt("uid", 0));
			String phone = r.has("mobile") ? r.get("mobile") : u == null ? null : asked.get(u.get("uid").getAsInt());
			if (u == null || phone == null || !codeOk(b, phone, r)) {
				return Backend.reply(Backend.BAD_PARAMS, "验证码有误");
			}
			u.addProperty("mobile", phone);
			b.sms.remove(phone);
			asked.remove(u.get("uid").getAsInt());
			JsonObject o = Backend.ok();
			o.addProperty("mobile", phone);
			return o;
		});
		b.on("nnkou.u.getMbl", r -> {
			JsonObject u = b.user(r.getInt("uid", 0));
			if (u == null) return Backend.reply(Backend.BAD_PARAMS, "用户不存在");
			// The verified phone, else the account when it is a phone number.
			String account = u.get("account").getAsString();
			JsonObject o = Backend.ok();
			if (!u.get("mobile").isJsonNull()) o.add("mobile", u.get("mobile"));
			else if (account.matches("1\\d{10}")) o.addProperty("mobile", account);
			return o;
		});
	}

	/** The user whose given field has the value, or null. */
	static JsonObject find(Backend b, String key, String value) {
		for (JsonElement e : b.users) {
			JsonObject u = e.getAsJsonObject();
			if (u.has(key) && !u.get(key).isJsonNull() && u.get(key).getAsString().equals(value)) return u;
		}
		return null;
	}

	/** A phone that is some user's account or verified phone. */
	private static boolean taken(Backend b, String phone) {
		return find(b, "account", phone) != null || find(b, "mobile", phone) != null;
	}

	/** The request's code is the last one sent to the phone. */
	private static boolean codeOk(Backend b, String phone, Backend.Request r) {
		return r.has("code") && r.get("code").equals(b.sms.get(phone));
	}

	/** Makes a 6-digit code and sends it to the phone (kept in Backend.sms). */
	private static void sendCode(Backend b, String phone) {
		b.sms.put(phone, String.format("%06d", random.nextInt(1000000)));
	}
}
