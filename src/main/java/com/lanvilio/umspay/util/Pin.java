/*
 * Builds the 8-byte PIN block for card payments from the typed PIN and the card number kept in the
 * shared Info.swipedPan.
 */
package com.lanvilio.umspay.util;

/**
 * 银行卡密码块，ISO 9564 格式 0 的做法：密码域与卡号域按位异或。
 */
public class Pin {

	/**
	 * 密码域为 "0"、密码长度（一位十六进制）、密码，以 F 补足 16 位；卡号域为 "0000" 加上卡号去掉
	 * 最后一位校验位后最右边的 12 位（不足 12 位左补 0）。刷卡时模块持有的卡号是卡bin加后四位
	 * (Info.swipedPan)，卡号域由它得出。例如密码 "123456"、卡号 "6222021234" 时为
	 * 06123456FFFFFFFF 与 0000000622202123 的异或。
	 */
	public static byte[] pin2PinBlock(String pin) {
		StringBuilder pinField = new StringBuilder("0");
		pinField.append(Integer.toHexString(pin.length()).toUpperCase()).append(pin);
		while (pinField.length() < 16) {
			pinField.append('F');
		}
		// Info.swipedPan must be set before this call; dropping its last character removes the
		// check digit, and an empty value throws StringIndexOutOfBoundsException.
		String card = Info.swipedPan.substring(0, Info.swipedPan.length() - 1);
		card = "000000000000" + card;
		String panField = "0000" + card.substring(card.length() - 12);

		byte[] block = new byte[8];
		for (int i = 0; i < 8; i++) {
			// Each pair of hex digits becomes one byte, and only the first 16 characters of
			// pinField are read; a PIN containing a non-hex character throws
			// NumberFormatException.
			int p = Integer.parseInt(pinField.substring(i * 2, i * 2 + 2), 16);
			int c = Integer.parseInt(panField.substring(i * 2, i * 2 + 2), 16);
			block[i] = (byte) (p ^ c);
		}
		return block;
	}
}
