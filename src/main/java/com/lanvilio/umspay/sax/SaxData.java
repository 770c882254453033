/*
 * Holds the message tag constants and plain String holders that responses are parsed into.
 * UmsConsumeOrder and UmsOrderItem reuse every UmsOrderCheck field, and UmsOrderItem adds a pay
 * status. All values stay as the strings read from the messages, so screens format them when
 * shown: amounts through UmsGlobalInfo.amtFormat and times through Utils.getTime.
 */
package com.lanvilio.umspay.sax;

/**
 * 描述：报文解析用的标签常量及解析结果的数据结构。SaxParser.parserTag 取下面的某个常量，
 * SaxHandler 按它决定读取哪些节点。
 */
public class SaxData {

	/** 初始化 001010 */
	public static final String UMS_INIT = "ums_init";
	/** 只有应答码和应答描述的报文 */
	public static final String UMS_2RES = "ums_2res";
	/** 登录 001030 */
	public static final String UMS_LOGIN = "ums_login";
	/** 卡bin查询 001060 */
	public static final String UMS_CARDBIN = "ums_cardbin";
	/** 订单校验 002010 */
	public static final String UMS_ORDERCHECK = "ums_ordercheck";
	/** 消费 002020 */
	public static final String UMS_CONSUMEORDER = "ums_consumeorder";
	/** 交易记录 003030 */
	public static final String UMS_ORDERLIST = "ums_orderlist";
	/** 短信验证码 001040 */
	public static final String UMS_NOTE = "ums_note";
	/** 绑定的卡列表 004030 */
	public static final String UMS_BANKLIST = "ums_banklist";

	/** 应答码、应答描述 */
	public static class CodeAndDesc {
		/**
		 * UmsPayResultWuActivity treats "0000" as success and shows respDesc for any other code.
		 */
		private String respCode;
		private String respDesc;

		public String getRespCode() {
			return respCode;
		}
		public void setRespCode(String respCode) {
			this.respCode = respCode;
		}
		public String getRespDesc() {
			return respDesc;
		}
		public void setRespDesc(String respDesc) {
			this.respDesc = respDesc;
		}
	}

	/** 登录用户 */
	public static class UmsLogIn {
		/**
		 * loginName is what MainActivity shows as the user name. loginNum is sent with box checks,
		 * card binding and payments.
		 */
		private String loginName;
		private String loginNum;
		/**
		 * Used as the name for AsyncBoxCheck when the ID rows are hidden.
		 */
		private String userName;
		private String random;
		private String idType;
		/**
		 * A null or empty idNo makes MainActivity ask for a name and an 18-character ID before
		 * swiping.
		 */
		private String idNo;
		/**
		 * An empty or null boxSid makes afterSwipe start a box check instead of a card-bin query
		 * or a binding.
		 */
		private String boxSid;

		public String getLoginName() {
			return loginName;
		}
		public void setLoginName(String loginName) {
			this.loginName = loginName;
		}
		public String getLoginNum() {
			return loginNum;
		}
		public void setLoginNum(String loginNum) {
			this.loginNum = loginNum;
		}
		public String getUserName() {
			return userName;
		}
		public void setUserName(String userName) {
			this.userName = userName;
		}
		public String getRandom() {
			return random;
		}
		public void setRandom(String random) {
			this.random = random;
		}
		public void setIdType(String idType) {
			this.idType = idType;
		}
		public String getIdNo() {
			return idNo;
		}
		public void setIdNo(String idNo) {
			this.idNo = idNo;
		}
		public String getBoxSid() {
			return boxSid;
		}
		public void setBoxSid(String boxSid) {
			this.boxSid = boxSid;
		}
	}

	/** 绑定的一张卡 */
	public static class UmsCardItem {
		/**
		 * Only pan, cardType and bankName can be read back from this class; the other fields have
		 * setters only.
		 */
		private String pan;
		private String time;
		private String transCount;
		private String cardAlias;
		private String cardType;
		private String bankName;

		public String getPan() {
			return pan;
		}
		public void setPan(String pan) {
			this.pan = pan;
		}
		public void setTime(String time) {
			this.time = time;
		}
		public void setTransCount(String transCount) {
			this.transCount = transCount;
		}
		public void setCardAlias(String cardAlias) {
			this.cardAlias = cardAlias;
		}
		public String getCardType() {
			return cardType;
		}
		public void setCardType(String cardType) {
			this.cardType = cardType;
		}
		public String getBankName() {
			return bankName;
		}
		public void setBankName(String bankName) {
			this.bankName = bankName;
		}
	}

	/** 卡bin：卡类型、发卡行 */
	public static class UmsCardBin {
		/**
		 * A cardType of "02" makes UmsInputPayActivity ask for the expiry date and CVN2. bankName
		 * leads the card label on that screen.
		 */
		private String cardType;
		private String bankName;

		public String getCardType() {
			return cardType;
		}
		public void setCardType(String cardType) {
			this.cardType = cardType;
		}
		public String getBankName() {
			return bankName;
		}
		public void setBankName(String bankName) {
			this.bankName = bankName;
		}
	}

	/** 商户订单 */
	public static class UmsOrderCheck {
		private String merchantName;
		private String merchantOrderId;
		private String merchantOrderTime;
		/**
		 * Kept as the raw string and formatted by UmsGlobalInfo.amtFormat on each screen that
		 * shows it.
		 */
		private String merchantOrderAmt;
		private String merchantOrderDesc;

		public String getMerchantName() {
			return merchantName;
		}
		public void setMerchantName(String merchantName) {
			this.merchantName = merchantName;
		}
		public String getMerchantOrderId() {
			return merchantOrderId;
		}
		public void setMerchantOrderId(String merchantOrderId) {
			this.merchantOrderId = merchantOrderId;
		}
		public String getMerchantOrderTime() {
			return merchantOrderTime;
		}
		public void setMerchantOrderTime(String merchantOrderTime) {
			this.merchantOrderTime = merchantOrderTime;
		}
		public String getMerchantOrderAmt() {
			return merchantOrderAmt;
		}
		public void setMerchantOrderAmt(String merchantOrderAmt) {
			this.merchantOrderAmt = merchantOrderAmt;
		}
		public String getMerchantOrderDesc() {
			return merchantOrderDesc;
		}
		public void setMerchantOrderDesc(String merchantOrderDesc) {
			this.merchantOrderDesc = merchantOrderDesc;
		}
	}

	/** 消费应答里的商户订单 */
	public static class UmsConsumeOrder extends UmsOrderCheck {
	}

	/** 交易记录中的一条 */
	public static class UmsOrderItem extends UmsOrderCheck {
		private String payStatus;

		public String getPayStatus() {
			return payStatus;
		}
		public void setPayStatus(String payStatus) {
			this.payStatus = payStatus;
		}
	}

	/** 短信验证码应答 */
	public static class UmsNote {
		/**
		 * UmsForGetPs accepts a typed code only when its MD5 from Utils.Md5Encode equals this
		 * value.
		 */
		private String mobileMac;
		private String respCode;
		private String respDesc;

		public String getMobileMac() {
			return mobileMac;
		}
		public void setMobileMac(String mobileMac) {
			this.mobileMac = mobileMac;
		}
		public String getRespCode() {
			return respCode;
		}
		public void setRespCode(String respCode) {
			this.respCode = respCode;
		}
		public void setRespDesc(String respDesc) {
			this.respDesc = respDesc;
		}
	}

	/** 交易记录总数 */
	public static class UmsOrderSize {
		/**
		 * The total count arrives as a string, so any code that needs a number must convert it.
		 */
		private String orderCount;

		public String getOrderCount() {
			return orderCount;
		}
		public void setOrderCount(String orderCount) {
			this.orderCount = orderCount;
		}
	}

	/** 配置文件：版本及公钥 */
	public static class ConfigData {
		/**
		 * Each field is read and written through its own getter and setter.
		 */
		private String version;
		private String frontPubKey;
		private String umsPinPubKey;
		private String umsPassPubKey;

		public String getVersion() {
			return version;
		}
		public void setVersion(String version) {
			this.version = version;
		}
		public String getFrontPubKey() {
			return frontPubKey;
		}
		public void setFrontPubKey(String frontPubKey) {
			this.frontPubKey = frontPubKey;
		}
		public String getUmsPinPubKey() {
			return umsPinPubKey;
		}
		public void setUmsPinPubKey(String umsPinPubKey) {
			this.umsPinPubKey = umsPinPubKey;
		}
		public String getUmsPassPubKey() {
			return umsPassPubKey;
		}
		public void setUmsPassPubKey(String umsPassPubKey) {
			this.umsPassPubKey = umsPassPubKey;
		}
	}
}
