/*
 * Static helpers shared by the payment screens: resource lookup by name in the host app, the
 * encrypted envelope around each request and reply, the crypto primitives, the stored
 * configuration, a custom password keyboard, and returning the result to the merchant screen.
 * getCR must run before encode and decode: it loads the stored configuration if needed, and only
 * then creates the session key and sets flgcr, which both encode and decode branch on. decode puts
 * the plaintext in UmsGlobalInfo.netResult and a status in Info.code; getXml fills
 * UmsInfoClass.configData and the public keys in UmsGlobalInfo.
 */
package com.lanvilio.umspay.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lanvilio.umspay.net.HttpTask;
import com.lanvilio.umspay.sax.SaxData;
import com.lanvilio.umspay.sax.SaxHandler;
import com.lanvilio.umspay.sax.SaxParser;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 工具：按名字取资源、报文加解密、3DES/RSA/MD5、本地配置、密码键盘、支付结果回传。
 * 
 * 报文格式（Utils.encode 写，支付服务器照此读；应答同理由 Utils.decode 读）：
 * 有配置文件（服务器公钥 frontPubKey）时，请求为
 * "1|会话号|RSA(frontPubKey, 会话密钥)|IV|3DES-CBC(会话密钥, IV, 报文)|HmacSHA1(会话密钥, IV+密文)"，
 * 各段 Base64，MAC 为十六进制；应答为 "1|IV|密文|MAC"。会话密钥是本进程随机生成的 24 字节 3DES 密钥。
 * 还没有配置文件时（第一次初始化），初始化请求及其应答为 "0|Base64(报文)"。服务器不受理时应答
 * "E|应答码"，如 "E|1010" 会话超时。
 */
public class Utils {

	//宿主应用的包名，资源从它的 R 里按名字取
	public static String packageName;
	//本地保存配置文件用的 3DES 密钥
	public static String configkey = "UmsPayLocalConfigKey2468";
	//会话密钥已就绪，可以发送加密报文
	public static boolean flgcr = false;

	/**
	 * One generator serves both the session key and every IV.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();
	//会话密钥
	private static byte[] sessionKey;

	/**
	 * 资源 id，例如 getResourceId(packageName, "layout", "umspay_reg")；没有该资源时为 0。
	 */
	public static int getResourceId(String packageName, String type, String name) {
		// Info.currentContext must be set before any lookup.
		return Info.currentContext.getResources().getIdentifier(name, type, packageName);
	}

	/**
	 * 准备会话密钥：没有配置文件时先读本地保存的，有了服务器公钥才生成密钥并置 flgcr。
	 */
	public static void getCR() {
		// Storage is read only while nothing is loaded, so a configuration already in memory is
		// kept.
		if (UmsInfoClass.configData == null) {
			getXml();
		}
		// The key is generated once; every later call reuses the same key.
		if (UmsInfoClass.configData != null && sessionKey == null) {
			sessionKey = new byte[24];
			RANDOM.nextBytes(sessionKey);
		}
		// flgcr stays false while no configuration exists, so encode falls back to the plain "0|"
		// form and decode accepts only "0|" replies.
		flgcr = sessionKey != null;
	}

	/**
	 * 报文加密，格式见类说明。
	 */
	public static String encode(String xml) throws Exception {
		byte[] data = xml.getBytes("UTF-8");
		// Without a session key the XML goes out only Base64-encoded, which is the
		// first-initialisation form.
		if (!flgcr) {
			return "0|" + Base64.encodeToString(data, Base64.NO_WRAP);
		}
		// A fresh random 8-byte IV (the DES block size) for each request; it travels in clear and
		// is covered by the MAC.
		byte[] iv = new byte[8];
		RANDOM.nextBytes(iv);
		byte[] cipher = des3Cbc(Cipher.ENCRYPT_MODE, iv, data);
		// frontPubKey is Base64 text of an X.509 key; RsaEncode decodes it.
		byte[] frontKey = UmsInfoClass.configData.getFrontPubKey().getBytes();
		// The MAC covers the IV followed by the ciphertext, so changing either one makes it fail
		// to match.
		return "1|" + UmsGlobalInfo.sessionID + "|" + RsaEncode(sessionKey, frontKey) + "|"
				+ Base64.encodeToString(iv, Base64.NO_WRAP) + "|" + Base64.encodeToString(cipher, Base64.NO_WRAP)
				+ "|" + mac(iv, cipher);
	}

	/**
	 * 应答解密，明文报文写回 UmsGlobalInfo.netResult。应答 "E|应答码" 时应答码记入 Info.code，
	 * 与请求方式不符、MAC 不对或无法解密时返回 false。
	 */
	public static boolean decode(String result) {
		// Limit -1 keeps trailing empty fields, so "E|" gives part[1] = ""; a reply with too few
		// fields throws ArrayIndexOutOfBoundsException, which the catch turns into false.
		String[] part = result.split("\\|", -1);
		try {
			byte[] xml;
			// An error reply stores the server code in Info.code and leaves netResult as it was.
			if (part[0].equals("E")) {
				Info.code = part[1];
				return false;
			} else if (part[0].equals("0") && !flgcr) {
				xml = Base64.decode(part[1], Base64.DEFAULT);
			} else if (part[0].equals("1") && flgcr) {
				byte[] iv = Base64.decode(part[1], Base64.DEFAULT);
				byte[] cipher = Base64.decode(part[2], Base64.DEFAULT);
				// Compares the computed lowercase hex MAC with the received text in constant time;
				// an uppercase MAC would not match.
				if (!MessageDigest.isEqual(mac(iv, cipher).getBytes(), part[3].getBytes())) {
					return false;
				}
				// Decryption happens only after the MAC matches; a wrong key or bad padding throws
				// and ends in the catch.
				xml = des3Cbc(Cipher.DECRYPT_MODE, iv, cipher);
			} else {
				return false;
			}
			UmsGlobalInfo.netResult = new String(xml, "UTF-8");
			// Success resets Info.code, so an error code from an earlier reply does not linger.
			Info.code = "0000";
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private static byte[] des3Cbc(int mode, byte[] iv, byte[] data) throws GeneralSecurityException {
		// sessionKey must already hold 24 bytes, so this is reachable only after getCR has made
		// it.
		Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(sessionKey, "DESede"), new IvParameterSpec(iv));
		return cipher.doFinal(data);
	}

	private static String mac(byte[] iv, byte[] cipher) throws GeneralSecurityException {
		Mac mac = Mac.getInstance("HmacSHA1");
		// The same 24-byte session key serves as both the 3DES key and the HMAC key.
		mac.init(new SecretKeySpec(sessionKey, "HmacSHA1"));
		// The IV is fed before the ciphertext, and this order has to match when the MAC is
		// computed on the other side.
		mac.update(iv);
		return hex(mac.doFinal(cipher));
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// OR-ing with 0x100 forces three hex digits, and dropping the first leaves two, so
			// byte 0x0a becomes "0a", not "a".
			sb.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
		}
		return sb.toString();
	}

	/**
	 * 3DES（ECB）加密，返回 Base64。key 取前 24 字节。
	 */
	public static String Des3Encode(String data, byte[] key) {
		try {
			Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
			// SecretKeySpec with offset 0 and length 24 throws IllegalArgumentException when key
			// is shorter than 24 bytes; bytes beyond 24 are ignored.
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, 0, 24, "DESede"));
			return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			// Crypto and encoding failures are rethrown unchecked, so callers need no checked
			// handling.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 3DES（ECB）解密，Des3Encode 的逆运算（密文先经 Base64 解码）。
	 */
	public static byte[] Des3Decode(byte[] data, byte[] key) {
		// Takes raw ciphertext bytes, which the caller must Base64-decode first, as getXml does; a
		// wrong key normally surfaces as a padding failure, rethrown as IllegalStateException.
		try {
			Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, 0, 24, "DESede"));
			return cipher.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * RSA 公钥加密（OAEP），公钥为配置文件里的 Base64 编码（X.509），返回 Base64。
	 */
	public static String RsaEncode(byte[] data, byte[] publicKey) {
		try {
			// publicKey holds the Base64 text as bytes; it is decoded and then parsed as an X.509
			// SubjectPublicKeyInfo.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
			// OAEP with SHA-1 leaves room for the key size in bytes minus 42, which is 86 bytes
			// for a 1024-bit key, so the 24-byte session key fits.
			Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			return Base64.encodeToString(cipher.doFinal(data), Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * MD5，小写十六进制。
	 */
	public static String Md5Encode(String str) {
		try {
			// Digest of the UTF-8 bytes, rendered by hex as 32 characters.
			return hex(MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8")));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void saveLocalInfo(String name, String key, String value) {
		// Writes one string into the named private preference file; commit writes it synchronously
		// before returning.
		SharedPreferences settings = Info.currentContext.getSharedPreferences(name, Context.MODE_PRIVATE);
		settings.edit().putString(key, value).commit();
	}

	/**
	 * 读回本地保存的配置文件（3DES 加密），取出版本和公钥。没有保存过时什么也不做。
	 */
	public static void getXml() {
		SharedPreferences settings = Info.currentContext.getSharedPreferences(UmsGlobalInfo.SP_LOCAL_CONFIG,
				Context.MODE_PRIVATE);
		// The "content" key holds the Base64 of the encrypted configuration XML; the empty default
		// means nothing has been saved yet.
		String content = settings.getString("content", "");
		if (content.equals("")) {
			return;
		}
		String xml;
		try {
			// configkey.getBytes() must give at least 24 bytes, because Des3Decode keys with the
			// first 24.
			xml = new String(Des3Decode(Base64.decode(content, Base64.DEFAULT), configkey.getBytes()), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		// The tag is set on SaxParser before parserxml runs, so this parse sees it.
		SaxParser.parserTag = "config_tag";
		SaxHandler handler = (SaxHandler) SaxParser.parserxml(xml, new SaxHandler());
		SaxData.ConfigData config = handler.getConfigData();
		// From here on getCR sees configData and can create the session key.
		UmsInfoClass.configData = config;
		UmsGlobalInfo.configversion = config.getVersion();
		UmsGlobalInfo.umsPinPubKey = config.getUmsPinPubKey();
		UmsGlobalInfo.umsPassPubKey = config.getUmsPassPubKey();
	}

	/**
	 * "yyyyMMddHHmmss" 显示为 "yyyy-MM-dd HH:mm:ss"。
	 */
	public static String getTime(String time) {
		// Expects at least 14 digits; shorter input throws StringIndexOutOfBoundsException.
		return time.substring(0, 4) + "-" + time.substring(4, 6) + "-" + time.substring(6, 8) + " "
				+ time.substring(8, 10) + ":" + time.substring(10, 12) + ":" + time.substring(12, 14);
	}

	public static HttpTask getHttpTask(String url, String content) {
		return new HttpTask(url, content);
	}

	/**
	 * 唯一的标识，用作列表条目的键。
	 */
	public static String getMyprivateKey() {
		// A random type-4 UUID, so every call returns a different value.
		return UUID.randomUUID().toString();
	}

	/**
	 * 把支付结果（Info.payCode、Info.payResult）交回启动支付的界面 Info.merchantActivity：以
	 * extra "payCode"、"payResult" 重新打开它（CLEAR_TOP|SINGLE_TOP，它在 onNewIntent 里收到）。
	 */
	public static void payResult() {
		// Info.merchantActivity must be set; starting its own class with CLEAR_TOP finishes the
		// screens stacked above it in the task.
		Activity merchant = Info.merchantActivity;
		Intent intent = new Intent(merchant, merchant.getClass());
		intent.putExtra("payCode", Info.payCode);
		intent.putExtra("payResult", Info.payResult);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		merchant.startActivity(intent);
	}

	/**
	 * 密码键盘：弹出 layout（umspay_keyboard_dialog）的对话框，在其中的 ll_keyboard 放数字、字母或
	 * 符号键盘（umspay_keyboard_num/letter/symbol），按确定后把输入写到 view 上。letter 为 true 时
	 * 可切换字母和符号键盘，否则只有数字；Info.jianpanps 为 true 时输入框里以圆点显示。
	 * 
	 * @param viewId view 的 id
	 * @param maxLength 最多输入的位数
	 * @param reserve1 各调用处都传 null
	 * @param reserve2 各调用处都传 null
	 * @param title 输入框的提示
	 * @param theme 对话框样式
	 */
	public static void PswKeyBoard(Activity activity, final View view, int viewId, final int maxLength,
			boolean letter, Object reserve1, Object reserve2, String title, int theme, int layout) {
		final Dialog dialog = new Dialog(activity, theme);
		dialog.setContentView(layout);
		// Read once when the dialog opens; changing Info.jianpanps later has no effect on an open
		// keyboard.
		final boolean mask = Info.jianpanps;
		// The typed text lives only here until Enter; the window shows a copy of it, masked or
		// not.
		final StringBuilder input = new StringBuilder();
		final TextView window = (TextView) dialog.findViewById(getResourceId(packageName, "id", "et_psw_window"));
		window.setHint(title);
		final ViewGroup board = (ViewGroup) dialog.findViewById(getResourceId(packageName, "id", "ll_keyboard"));
		// The row holding the number, letter and symbol switches is hidden for digit-only input.
		dialog.findViewById(getResourceId(packageName, "id", "rl_key_menu")).setVisibility(
				letter ? View.VISIBLE : View.GONE);

		View.OnClickListener keys = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = v.getId();
				// Enter copies the raw input, never the masked copy, to view (which must be a
				// TextView) and closes the dialog without redrawing the window.
				if (id == getResourceId(packageName, "id", "btn_enter")) {
					((TextView) view).setText(input.toString());
					dialog.dismiss();
					return;
				} else if (id == getResourceId(packageName, "id", "btn_num")) {
					// Switching boards keeps everything typed so far.
					showBoard(board, "umspay_keyboard_num", this);
				} else if (id == getResourceId(packageName, "id", "btn_letter")) {
					showBoard(board, "umspay_keyboard_letter", this);
				} else if (id == getResourceId(packageName, "id", "btn_symbol")) {
					showBoard(board, "umspay_keyboard_symbol", this);
				} else if (id == getResourceId(packageName, "id", "btn_letter_size")) {
					// Flips the case of the letter keys currently shown; inflating the letter
					// board again brings back the case set in its layout.
					switchCase(board);
				} else if (id == getResourceId(packageName, "id", "btn_backspace")
						|| id == getResourceId(packageName, "id", "btn_letter_backspace")
						|| id == getResourceId(packageName, "id", "btn_symbol_backspace")) {
					if (input.length() > 0) {
						input.deleteCharAt(input.length() - 1);
					}
				} else if (input.length() < maxLength) {
					input.append(((Button) v).getText());
				}
				// Redraws after every key except Enter; with masking on, input "12a" shows three
				// dots.
				StringBuilder shown = new StringBuilder();
				for (int i = 0; i < input.length(); i++) {
					shown.append(mask ? '●' : input.charAt(i));
				}
				window.setText(shown);
			}
		};
		// These four are bound directly; every button inside the board is bound by showBoard.
		dialog.findViewById(getResourceId(packageName, "id", "btn_enter")).setOnClickListener(keys);
		dialog.findViewById(getResourceId(packageName, "id", "btn_num")).setOnClickListener(keys);
		dialog.findViewById(getResourceId(packageName, "id", "btn_letter")).setOnClickListener(keys);
		dialog.findViewById(getResourceId(packageName, "id", "btn_symbol")).setOnClickListener(keys);
		// The keyboard always opens on the number board.
		showBoard(board, "umspay_keyboard_num", keys);
		dialog.show();
	}

	//换一种键盘，其中每个按键都交给 keys
	private static void showBoard(ViewGroup board, String layout, View.OnClickListener keys) {
		// Removing the old keys first keeps exactly one board inside ll_keyboard.
		board.removeAllViews();
		// With attachToRoot set to true, the inflated board is added straight into ll_keyboard.
		LayoutInflater.from(board.getContext()).inflate(getResourceId(packageName, "layout", layout), board, true);
		listen(board, keys);
	}

	private static void listen(View v, View.OnClickListener keys) {
		// Walks the whole view tree, so keys in nested rows all reach the same listener; views
		// that are neither buttons nor groups are skipped.
		if (v instanceof Button) {
			v.setOnClickListener(keys);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				listen(((ViewGroup) v).getChildAt(i), keys);
			}
		}
	}

	//字母键大小写切换
	private static void switchCase(View v) {
		// Only buttons whose label is a single letter change; digits, symbols and longer labels
		// stay as they are.
		if (v instanceof Button && ((Button) v).getText().length() == 1
				&& Character.isLetter(((Button) v).getText().charAt(0))) {
			char c = ((Button) v).getText().charAt(0);
			((Button) v).setText(String.valueOf(Character.isUpperCase(c) ? Character.toLowerCase(c)
					: Character.toUpperCase(c)));
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				switchCase(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
