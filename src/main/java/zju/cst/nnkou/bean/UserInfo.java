/*
 * Serializable user record that round-trips through a JSON string: toJSON writes all eight fields
 * into a JSONObject, and fromJSON rebuilds a UserInfo from such a string, reading each key on its
 * own. toString also prints every field.
 */
package zju.cst.nnkou.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo implements Serializable{

	private static final long serialVersionUID = 2690179428772743365L;
	private String phone;
	private String pwd;
	private int uid;
	private boolean isRemember;
	private String nickname;
	private int rights;
	private String account;
	/**
	 * login_type starts at 0 and keeps that value when fromJSON finds no usable login_type key.
	 */
	private int login_type = 0;
	
	public String toJSON() throws JSONException{
		JSONObject obj = new JSONObject();
		// Keys here must match the names fromJSON reads back; in org.json, put with a null value
		// drops the key, so a null phone, pwd, nickname or account is simply absent and fromJSON
		// leaves that field null.
		obj.put("phone", phone);
		obj.put("pwd", pwd);
		obj.put("uid", uid);
		obj.put("isRemember", isRemember);
		obj.put("nickname", nickname);
		obj.put("account", account);
		obj.put("login_type", login_type);
		obj.put("rights", rights);
		return obj.toString();
	}
	
	public static UserInfo fromJSON(String json) throws JSONException{
		// Returns null only when json is null; a string that is not valid JSON throws
		// JSONException from the JSONObject constructor.
		UserInfo user = null;
		if(json != null){
			JSONObject obj = new JSONObject(json);
			user = new UserInfo();
			// Each key is read in its own try block, so a missing or wrongly typed key leaves just
			// that field at its default (null, 0 or false) while the rest still load; for example
			// {"uid":5} yields uid 5 with every other field at its default.
			try {
				user.setPhone(obj.getString("phone"));
			} catch (JSONException e) {
				
			}
			try {
				user.setPwd(obj.getString("pwd"));
			} catch (JSONException e) {
				
			}
			try {
				user.setRemember(obj.getBoolean("isRemember"));
			} catch (JSONException e) {
				
			}
			try {
				user.setUid(obj.getInt("uid"));
			} catch (JSONException e) {
				
			}
			try {
				user.setAccount(obj.getString("account"));
			} catch (JSONException e) {
				
			}
			try {
				user.setNickname(obj.getString("nickname"));
			} catch (JSONException e) {
				
			}
			try {
				user.setLogin_type(obj.getInt("login_type"));
			} catch (JSONException e) {
				
			}
			try {
				user.setRights(obj.getInt("rights"));
			} catch (JSONException e) {
				
			}
		}
		return user;
	}
	
	public int getLogin_type() {
		return login_type;
	}

	public void setLogin_type(int login_type) {
		this.login_type = login_type;
	}

	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getPwd() {
		return pwd;
	}
	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
	public int getUid() {
		return uid;
	}
	public void setUid(int uid) {
		this.uid = uid;
	}
	
	public boolean isRemember() {
		return isRemember;
	}
	public void setRemember(boolean isRemember) {
		this.isRemember = isRemember;
	}
	
	
	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	
	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setRights(int rights) {
		this.rights = rights;
	}
	
	public int getRights() {
		return rights;
	}

	@Override
	public String toString() {
		return "UserInfo [account=" + account + ", isRemember=" + isRemember
				+ ", nickname=" + nickname + ", phone=" + phone
				+ ", pwd=" + pwd + ", uid=" + uid 
				+", type = " + login_type
				+ ", rights=" + rights
				+ "]";
	}
	
}
