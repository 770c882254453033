/*
 * Parses XML replies into SaxData holders as a SAX callback handler, deciding which elements count
 * by the static SaxParser.parserTag rather than by anything in the document. startElement raises a
 * boolean in-flag for each element name it recognises and empties the text buffer. characters
 * passes the buffer's text to the setter picked by the first raised flag. endElement lowers the
 * flag and, for cardDetail and orderInfo, appends the finished item to a list. startDocument has
 * to run first, because it creates the holders that characters writes into; results are then read
 * through the getters, the public static lists and, for the init reply, the static fields of
 * UmsGlobalInfo.
 */
package com.lanvilio.umspay.sax;

import com.lanvilio.umspay.util.UmsGlobalInfo;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 描述：解析XML的Handler,根据xml格式，存储对应的值到数据结构
 *       
 */
public class SaxHandler extends DefaultHandler {


	
	/**
	 * Holds respCode and respDesc for every reply kind except UMS_NOTE, whose codes go into
	 * umsNote instead, so after a note parse this object stays as startDocument made it.
	 */
	private SaxData.CodeAndDesc codeAndDesc;
	// 登录或同步用户信息
	private SaxData.UmsLogIn umsLogIn;
	// 卡列表
	public static List<SaxData.UmsCardItem> listitem = new ArrayList<SaxData.UmsCardItem>();
		
	// 卡bin信息
	private SaxData.UmsCardBin umsCardBin;

	// 订单校验信息
	private SaxData.UmsOrderCheck umsOrderCheck;

	// 消费订单信息
	private SaxData.UmsConsumeOrder umsConsumeOrder;
	
	// 备注签名
	private SaxData.UmsNote umsNote;
	
	// 订单条目
	private SaxData.UmsOrderItem umsOrderItem;
	// 存储订单条目
	public static List<SaxData.UmsOrderItem> orderItemsList = new ArrayList<SaxData.UmsOrderItem>();
	
	//存储订单数量及列表
	public static List<SaxData.UmsOrderItem> orderMore;
	
	// 更新app列表
	private SaxData.ConfigData configData;
	
	//保存带有订单数量的orderInfo
	private SaxData.UmsOrderSize umsOrderSize;
	
	// 临时变量
	private StringBuffer buffer = new StringBuffer();

	/**
	 * Returns the holder made by the latest startDocument, as do the other getters except
	 * getUmsCardItem. It is null until a first parse has begun. A reference kept from an earlier
	 * parse keeps that parse's values, because the next startDocument puts in a new object rather
	 * than clearing the old one.
	 */
	public SaxData.CodeAndDesc getCodeAndDesc() {
		return codeAndDesc;
	}
	public SaxData.UmsLogIn getUmsLogIn(){
		return umsLogIn;
	}
	
	/**
	 * Returns the card item begun by the most recent cardDetail start tag. startDocument does not
	 * reset it, so it is null until some login or bank-list reply has had a cardDetail, and it can
	 * carry over from an earlier document.
	 */
	public SaxData.UmsCardItem getUmsCardItem(){
		return umsCardItem;
	}
	
	public SaxData.UmsCardBin getUmsCardBin(){
		return umsCardBin;
	}
	
	/**
	 * Filled from the same merchant element names as the consume-order holder; which of the two
	 * gets them depends only on whether parserTag is UMS_ORDERCHECK or UMS_CONSUMEORDER.
	 */
	public SaxData.UmsOrderCheck getUmsOrderCheck(){
		return umsOrderCheck;
	}
	
	public SaxData.UmsConsumeOrder getUmsConsumeOrder() {
		return umsConsumeOrder;
	}
	
	/**
	 * Besides mobileMac, this holder takes the note reply's own respCode and respDesc.
	 */
	public SaxData.UmsNote getUmsNote(){
		return umsNote;
	}
	
	/**
	 * Holds the version attribute of the config element and the three key texts; it is filled only
	 * when parserTag is the literal config_tag.
	 */
	public SaxData.ConfigData getConfigData(){
		return configData;
	}

	/**
	 * This creates fresh result holders for each document. A login's reply lists all the
	 * account's cards, so listitem starts empty for it. The static orderItemsList is not reset
	 * here, so its entries build up across parses and across handler instances. The in-flags are
	 * not reset here either.
	 */
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// parserTag is read here and again on every later callback, so it must be set before
		// parsing starts and kept unchanged until the document ends, or later callbacks take a
		// different branch.
		if (SaxParser.parserTag.equals(SaxData.UMS_LOGIN)) {
			listitem.clear();
		}

		// Each holder is replaced rather than cleared, so what the getters return after this parse
		// never mixes with an earlier document's values.
		codeAndDesc = new SaxData.CodeAndDesc();
		umsLogIn = new SaxData.UmsLogIn();
		umsCardBin = new SaxData.UmsCardBin();
		umsOrderCheck = new SaxData.UmsOrderCheck();
		umsConsumeOrder = new SaxData.UmsConsumeOrder();
		umsNote = new SaxData.UmsNote();
		configData = new SaxData.ConfigData();
		// orderMore gets a new list for each document, unlike orderItemsList, so it holds only the
		// orderInfo items of the current reply.
		orderMore = new ArrayList<SaxData.UmsOrderItem>();
		orderMore.clear();
		umsOrderSize = new SaxData.UmsOrderSize();
		
	}
	/**
	 * Gives the orderCount text of an order-list reply, kept as the string the reply sent; nothing
	 * here compares it with the number of orderInfo items collected.
	 */
	public SaxData.UmsOrderSize getUmsOrderSize(){
		return umsOrderSize;
	}

	/**
	 * Raises the in-flag for a recognised element and, for cardDetail and orderInfo, starts a
	 * fresh item; which names are recognised depends on parserTag.
	 */
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// The name comes from localName whenever that is non-null, and qName is used only when
		// localName is null, so matching against the node constants relies on what the parser
		// reports as local names.
		String tag = (localName != null) ? localName : qName;
		// Emptying here keeps indentation and the text of earlier siblings out of this element's
		// value.
		buffer.setLength(0);
		// The reply kind is chosen from parserTag on each callback; an element not listed under
		// the current kind raises no flag, so characters ignores its text.
		if (SaxParser.parserTag.equals("config_tag")) {
			// The version comes from an attribute, so it is stored at the start tag; the key
			// values are element text and arrive later through characters.
			if (tag.equals(CONFIG_NODE)) {
				String version = attributes.getValue(VERSION_ATTR);
				configData.setVersion(version);
				inconfig = true;
			} else if (tag.equals(frontPubKey_node)) {
				infrontPubKey = true;
			} else if (tag.equals(umsPinPubKey_node)) {
				inumsPinPubKey = true;
			} else if (tag.equals(umsPassPubKey_node)) {
				inumsPassPubKey = true;
			}

		} else if (SaxParser.parserTag.equals(SaxData.UMS_INIT)) {
			// The init reply's sessionId and configFile are written by characters into static
			// fields, not a holder, so they outlast this handler.
			if (tag.equals(SESSIONID_NODE)) {
				insessionId = true;
			}
			else if (tag.equals(configFile_node)) {
				inconfigFile = true;
			} 
			else if (tag.equals(RESPCODE_NODE)) {
				inrespCode = true;
			} else if (tag.equals(RESPDESC_NODE)) {
				inrespDesc = true;
			} 
		}
		
		else if (SaxParser.parserTag.equals(SaxData.UMS_2RES)) {
			if (tag.equals(RESPCODE_NODE)) {
				inrespCode = true;
			} else if (tag.equals(RESPDESC_NODE)) {
				inrespDesc = true;
			} 
		}
		else if (SaxParser.parserTag.equals(SaxData.UMS_LOGIN)) {
			// A login reply mixes the user fields, stored in umsLogIn, with the same cardDetail
			// items as the bank-list reply, all collected into listitem.
			if (tag.equals(LOGINNAME_NODE)) {
				inloginName = true;
			}else if (tag.equals(LOGINNUM_NODE)) {
				inloginNum = true;
			} 
			else if (tag.equals(userName_NODE)) {
				inuserName = true;
			}
			else if (tag.equals(random_node)) {
				inrandom = true;
			} 
			else if (tag.equals(idType_NODE)) {
				inidType = true;
			} 
			else if (tag.equals(idNo_NODE)) {
				inidNo = true;
			} 
			else if (tag.equals(boxSid_NODE)) {
				inboxSid = true;
			} 
			else if (tag.equals(cardDetail_node)) {
				// A new card item is made only here. The pan, time, transCount, cardAlias, cardType
				// and bankName text that follows goes into this object, so those elements must sit
				// inside a cardDetail. If one comes before any cardDetail, the setter call hits a
				// null umsCardItem.
				umsCardItem = new SaxData.UmsCardItem();
				incardDetail = true;
			} 
			else if (tag.equals(pan_node)) {
				inpan = true;
			} 
			else if (tag.equals(time_node)) {
				intime = true;
			} 
			else if (tag.equals(transCount_node)) {
				intransCount = true;
			} 
			else if (tag.equals(cardAlias_node)) {
				incardAlias = true;
			} 
			else if (tag.equals(cardType_NODE)) {
				incardType = true;
			}
			else if (tag.equals(bankName_NODE)) {
				inbankName = true;
			} 
			else if (tag.equals(RESPCODE_NODE)) {
				inrespCode = true;
			} 
			else if (tag.equals(RESPDESC_NODE)) {
				inrespDesc = true;
			} 
		}
		
		else if (SaxParser.parserTag.equals(SaxData.UMS_CARDBIN)) {
			if (tag.equals(cardType_NODE)) {
				incardType = true;
			}
			else if (tag.equals(bankName_NODE)) {
				inbankName = true;
			} 
			else if (tag.equals(RESPCODE_NODE)) {
				inrespCode = true;
			} 
			else if (tag.equals(RESPDESC_NODE)) {
				inrespDesc = true;
			} 
		}
		
		else if (SaxParser.parserTag.equals(SaxData.UMS_ORDERCHECK)) {
			if (tag.equals(merchantName_node)) {
				inmerchantName = true;
			}
			else if (tag.equals(merchantOrderId_node)) {
				inmerchantOrderId = true;
			} 
			else if (tag.equals(merchantOrderTime_node)) {
				inmerchantOrderTime = true;
			} 
			else if (tag.equals(merchantOrderAmt_node)) {
				inmerchantOrderAmt = true;
			} 
			else if (tag.equals(merchantOrderDesc_node)) {
				inmerchantOrderDesc = true;
			} 
			else if (tag.equals(RESPCODE_NODE)) {
				inrespCode = true;
			} 
			else if (tag.equals(RESPDESC_NODE)) {
				inrespDesc = true;
			} 
		}
		
		else if (SaxParser.parserTag.equals(SaxData.UMS_CONSUMEORDER)) {
			if (tag.equals(merchantName_node)) {
				inmerchantName = true;
			}
			else if (tag.equals(merchantOrderId_node)) {
				inmerchantOrderId = true;
			} 
			else if (tag.equals(merchantOrderTime_node)) {
				inmerchantOrderTime = true;
			} 
			else if (tag.equals(merchantOrderAmt_node)) {
				inmerchantOrderAmt = true;
			} 
			else if (tag.equals(merchantOrderDesc_node)) {
				inmerchantOrderDesc = true;
			} 
			else if (tag.equals(RESPCODE_NODE)) {
				inrespCode = true;
			} 
			else if (tag.equals(RESPDESC_NODE)) {
				inrespDesc = true;
			} 
		}
		
		else if (SaxParser.parserTag.equals(SaxData.UMS_ORDERLIST)) {
			// orderCount is tested in its own if, outside the chain below; since no other name in
			// the chain matches it, only inorderCount is raised for that tag.
			if (tag.equals(orderCount_node)) {
				inorderCount = true;
			}
			// Each orderInfo start makes a new item that the following merchant and payStatus
			// fields fill; the item joins both lists at the matching end tag.
			if (tag.equals(orderInfo_node)) {
				umsOrderItem = new SaxData.UmsOrderItem();
				inorderInfo = true;
			}
			else if (tag.equals(merchantName_node)) {
				inmerchantName = true;
			}
			else if (tag.equals(merchantOrderId_node)) {
				inmerchantOrderId = true;
			} 
			else if (tag.equals(merchantOrderTime_node)) {
				inmerchantOrderTime = true;
			} 
			else if (tag.equals(merchantOrderAmt_node)) {
				inmerchantOrderAmt = true;
			} 
			else if (tag.equals(payStatus_node)) {
				inpayStatus = true;
			} 
			else if (tag.equals(merchantOrderDesc_node)) {
				inmerchantOrderDesc = true;
			} 
			else if (tag.equals(RESPCODE_NODE)) {
				inrespCode = true;
			} 
			else if (tag.equals(RESPDESC_NODE)) {
				inrespDesc = true;
			} 
		}
		
		else if (SaxParser.parserTag.equals(SaxData.UMS_NOTE)) {
			// For this kind mobileMac, respCode and respDesc all land in umsNote.
			if (tag.equals(mobileMac_node)) {
				inmobileMac = true;
			}
			else if (tag.equals(RESPCODE_NODE)) {
				inrespCode = true;
			} 
			else if (tag.equals(RESPDESC_NODE)) {
				inrespDesc = true;
			} 
		}
		
		else if (SaxParser.parserTag.equals(SaxData.UMS_BANKLIST)) {
			// A new item for each cardDetail means each appended card is its own object, even when
			// two cards carry equal values.
			if(tag.equals(cardDetail_node)){
				umsCardItem = new SaxData.UmsCardItem();
				incardDetail = true;
			}
			else if (tag.equals(pan_node)) {
				inpan = true;
			} 
			else if (tag.equals(time_node)) {
				intime = true;
			} 
			else if (tag.equals(transCount_node)) {
				intransCount = true;
			} 
			else if (tag.equals(cardAlias_node)) {
				incardAlias = true;
			} 
			else if (tag.equals(cardType_NODE)) {
				incardType = true;
			}
			else if (tag.equals(bankName_NODE)) {
				inbankName = true;
			} 
			else if (tag.equals(RESPCODE_NODE)) {
				inrespCode = true;
			} 
			else if (tag.equals(RESPDESC_NODE)) {
				inrespDesc = true;
			} 
		}
		
	}

	/**
	 * Writes the current element's accumulated text into the field picked by the reply kind and
	 * the raised flag; text under no raised flag is only buffered.
	 */
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		buffer.append(ch, start, length);
		// Each setter gets the element's text so far (the buffer starts anew at each start tag), so
		// text the parser delivers in several calls, such as around an entity, is kept whole.
		String merchantcontent = buffer.toString();
		// Example: text AB&amp;C may arrive as AB, & and C; the setter then runs three times, with
		// AB, AB& and AB&C, and the last call leaves the whole value. Whitespace between elements
		// is appended too, but by then endElement has lowered the flag, so no setter sees it.
		if (SaxParser.parserTag.equals("config_tag")) {
			if (infrontPubKey) {
				configData.setFrontPubKey(merchantcontent);
			} else if (inumsPinPubKey) {
				configData.setUmsPinPubKey(merchantcontent);
			} else if (inumsPassPubKey) {
				configData.setUmsPassPubKey(merchantcontent);
			}
		}else if(SaxParser.parserTag.equals(SaxData.UMS_INIT))
		{
		
			// Flags are tested in a fixed order, so if two were raised at once only the one
			// earlier in the chain would receive the text.
			if (insessionId) {
				// Written straight to UmsGlobalInfo, so the value is visible to the rest of the
				// program as soon as the text arrives, even if the parse fails later.
				UmsGlobalInfo.sessionID = merchantcontent;
			}
			else if (inconfigFile) {
				UmsGlobalInfo.configFile = merchantcontent;
			}else if (inrespCode) {
				codeAndDesc.setRespCode(merchantcontent);
			} else if (inrespDesc) {
				codeAndDesc.setRespDesc(merchantcontent);
			} 
		}else if(SaxParser.parserTag.equals(SaxData.UMS_2RES))
		{
		
			if (inrespCode) {
				codeAndDesc.setRespCode(merchantcontent);
			} else if (inrespDesc) {
				codeAndDesc.setRespDesc(merchantcontent);
			} 
		}else if (SaxParser.parserTag.equals(SaxData.UMS_LOGIN)) {
			if (inloginName) {
				umsLogIn.setLoginName(merchantcontent);
			} else if (inloginNum) {
				umsLogIn.setLoginNum(merchantcontent);
			} 
			else if (inuserName) {
				umsLogIn.setUserName(merchantcontent);
			}
			else if (inrandom) {
				umsLogIn.setRandom(merchantcontent);
			}
			else if (inidType) {
				umsLogIn.setIdType(merchantcontent);
			}
			else if (inidNo) {
				umsLogIn.setIdNo(merchantcontent);
			}
			
			else if (inboxSid) {
				umsLogIn.setBoxSid(merchantcontent);
			}
			else if (initemCount) {
				umsLogIn.setLoginName(merchantcontent);
			}
			else if (inpan) {
				umsCardItem.setPan(merchantcontent);
			} 
			else if (intime) {
				umsCardItem.setTime(merchantcontent);
			} 
			else if (intransCount) {
				umsCardItem.setTransCount(merchantcontent);
			} 
			else if (incardAlias) {
				umsCardItem.setCardAlias(merchantcontent);
			} 
			else if (incardType) {
				umsCardItem.setCardType(merchantcontent);
			}
			else if (inbankName) {
				umsCardItem.setBankName(merchantcontent);
			}
			else if (inrespCode) {
				codeAndDesc.setRespCode(merchantcontent);
			} 
			else if (inrespDesc) {
				codeAndDesc.setRespDesc(merchantcontent);
			} 
		}
		
		else if (SaxParser.parserTag.equals(SaxData.UMS_CARDBIN)) {
			// Under the card-bin kind the same flags fill umsCardBin, not a card item.
			if (incardType) {
				umsCardBin.setCardType(merchantcontent);
			} 
			else if (inbankName) {
				umsCardBin.setBankName(merchantcontent);
			}
			else if (inrespCode) {
				codeAndDesc.setRespCode(merchantcontent);
			} 
			else if (inrespDesc) {
				codeAndDesc.setRespDesc(merchantcontent);
			} 
			
		}
		
		else if (SaxParser.parserTag.equals(SaxData.UMS_ORDERCHECK)) {
			// Order-check and consume-order branches are alike except for the holder they fill.
			if (inmerchantName) {
				umsOrderCheck.setMerchantName(merchantcontent);
			} 
			else if (inmerchantOrderId) {
				umsOrderCheck.setMerchantOrderId(merchantcontent);
			}
			else if (inmerchantOrderTime) {
				umsOrderCheck.setMerchantOrderTime(merchantcontent);
			}
			else if (inmerchantOrderAmt) {
				umsOrderCheck.setMerchantOrderAmt(merchantcontent);
			}
			else if (inmerchantOrderDesc) {
				umsOrderCheck.setMerchantOrderDesc(merchantcontent);
			}
			else if (inrespCode) {
				codeAndDesc.setRespCode(merchantcontent);
			} 
			else if (inrespDesc) {
				codeAndDesc.setRespDesc(merchantcontent);
			} 
			
		}
		
		else if (SaxParser.parserTag.equals(SaxData.UMS_CONSUMEORDER)) {
			if (inmerchantName) {
				umsConsumeOrder.setMerchantName(merchantcontent);
			} 
			else if (inmerchantOrderId) {
				umsConsumeOrder.setMerchantOrderId(merchantcontent);
			}
			else if (inmerchantOrderTime) {
				umsConsumeOrder.setMerchantOrderTime(merchantcontent);
			}
			else if (inmerchantOrderAmt) {
				umsConsumeOrder.setMerchantOrderAmt(merchantcontent);
			}
			else if (inmerchantOrderDesc) {
				umsConsumeOrder.setMerchantOrderDesc(merchantcontent);
			}
			else if (inrespCode) {
				codeAndDesc.setRespCode(merchantcontent);
			} 
			else if (inrespDesc) {
				codeAndDesc.setRespDesc(merchantcontent);
			} 
		}
		
		else if (SaxParser.parserTag.equals(SaxData.UMS_ORDERLIST)) {
			// orderCount is stored in a separate if, apart from the chain below, which writes into
			// the umsOrderItem made at the enclosing orderInfo start.
			if (inorderCount) {

				umsOrderSize.setOrderCount(merchantcontent);
			}
			if (inmerchantName) {
				umsOrderItem.setMerchantName(merchantcontent);
			} 
			else if (inmerchantOrderId) {
				umsOrderItem.setMerchantOrderId(merchantcontent);
			}
			else if (inmerchantOrderTime) {
				umsOrderItem.setMerchantOrderTime(merchantcontent);
			}
			else if (inmerchantOrderAmt) {
				umsOrderItem.setMerchantOrderAmt(merchantcontent);
			}
			else if (inpayStatus) {
				umsOrderItem.setPayStatus(merchantcontent);
			}
			else if (inmerchantOrderDesc) {
				umsOrderItem.setMerchantOrderDesc(merchantcontent);
			}
			else if (inrespCode) {
				codeAndDesc.setRespCode(merchantcontent);
			} 
			else if (inrespDesc) {
				codeAndDesc.setRespDesc(merchantcontent);
			} 
		}
		
		else if (SaxParser.parserTag.equals(SaxData.UMS_NOTE)) {
			if (inmobileMac) {
				umsNote.setMobileMac(merchantcontent);
			} 
			else if (inrespCode) {
				umsNote.setRespCode(merchantcontent);
			}
			else if (inrespDesc) {
				umsNote.setRespDesc(merchantcontent);
			}
		}
		
		else if (SaxParser.parserTag.equals(SaxData.UMS_BANKLIST)) {

			// Same card fields as the login branch, filled into the current umsCardItem.
			if (inpan) { 
				umsCardItem.setPan(merchantcontent);
			} 
			else if (intime) {
				umsCardItem.setTime(merchantcontent);
			} 
			else if (intransCount) {
				umsCardItem.setTransCount(merchantcontent);
			} 
			else if (incardAlias) {
				umsCardItem.setCardAlias(merchantcontent);
			} 
			else if (incardType) {
				umsCardItem.setCardType(merchantcontent);
			} 
			else if (inbankName) {
				umsCardItem.setBankName(merchantcontent);
			} 
			else if (inrespCode) {
				codeAndDesc.setRespCode(merchantcontent);
			} 
			else if (inrespDesc) {
				codeAndDesc.setRespDesc(merchantcontent);
			} 
		}
	}

	/**
	 * Lowers the flag of the closing element so later text is not routed to it, and hands finished
	 * card and order items to their lists.
	 */
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Names are taken the same way as in startElement, so an element's start and end tags
		// match the same constant.
		String tag = (localName != null) ? localName : qName;
		// Branches here only lower flags and append items; the buffer is left as is and is emptied
		// at the next start tag instead.
		if (SaxParser.parserTag.equals("config_tag")) {
			if (tag.equals(CONFIG_NODE)) {
				inconfig = false;
			} else if (tag.equals(frontPubKey_node)) {
				infrontPubKey = false;
			} else if (tag.equals(umsPinPubKey_node)) {
				inumsPinPubKey = false;
			} else if (tag.equals(umsPassPubKey_node)) {
				inumsPassPubKey = false;
			}

		}
		
		else if (SaxParser.parserTag.equals(SaxData.UMS_INIT)) {
			if (tag.equals(SESSIONID_NODE)) {
				insessionId = false;
			}else if (tag.equals(configFile_node)) {
				inconfigFile = false;
			}
			else if (tag.equals(RESPCODE_NODE)) {
				inrespCode = false;
			} else if (tag.equals(RESPDESC_NODE)) {
				inrespDesc = false;
			} 
		}
		
		else if (SaxParser.parserTag.equals(SaxData.UMS_2RES)) {
			if (tag.equals(RESPCODE_NODE)) {
				inrespCode = false;
			} else if (tag.equals(RESPDESC_NODE)) {
				inrespDesc = false;
			} 
		}else if (SaxParser.parserTag.equals(SaxData.UMS_LOGIN)) {
			// Each end tag lowers just its own flag; a flag raised for an element that never
			// closes stays up, and startDocument does not lower it for the next document.
			if (tag.equals(LOGINNAME_NODE)) {
				inloginName = false;
			}else if (tag.equals(LOGINNUM_NODE)) {
				inloginNum = false;
			} 
			else if (tag.equals(userName_NODE)) {
				inuserName = false;
			}
			else if (tag.equals(idType_NODE)) {
				inidType = false;
			} 
			else if (tag.equals(random_node)) {
				inrandom = false;
			}
			else if (tag.equals(idNo_NODE)) {
				inidNo = false;
			}

			else if (tag.equals(boxSid_NODE)) {
				inboxSid = false;
			} 
			else if (tag.equals(cardDetail_node)) {
				// The finished card item is appended to the static listitem. It is the same object
				// that getUmsCardItem returns until the next cardDetail starts.
				listitem.add(umsCardItem);
				incardDetail = false;
			} 
			else if (tag.equals(pan_node)) {
				inpan = false;
			} 
			else if (tag.equals(time_node)) {
				intime = false;
			} 
			else if (tag.equals(transCount_node)) {
				intransCount = false;
			} 
			else if (tag.equals(cardAlias_node)) {
				incardAlias = false;
			} 
			else if (tag.equals(cardType_NODE)) {
				incardType = false;
			}
			else if (tag.equals(bankName_NODE)) {
				inbankName = false;
			}
			else if (tag.equals(RESPCODE_NODE)) {
				inrespCode = false;
			} 
			else if (tag.equals(RESPDESC_NODE)) {
				inrespDesc = false;
			} 
		}
		
		else if (SaxParser.parserTag.equals(SaxData.UMS_CARDBIN)) {
			if (tag.equals(cardType_NODE)) {
				incardType = false;
			}
			else if (tag.equals(bankName_NODE)) {
				inbankName = false;
			} 
			else if (tag.equals(RESPCODE_NODE)) {
				inrespCode = false;
			} 
			else if (tag.equals(RESPDESC_NODE)) {
				inrespDesc = false;
			} 
		}
		
		else if (SaxParser.parserTag.equals(SaxData.UMS_ORDERCHECK)) {
			if (tag.equals(merchantName_node)) {
				inmerchantName = false;
			}
			else if (tag.equals(merchantOrderId_node)) {
				inmerchantOrderId = false;
			} 
			else if (tag.equals(merchantOrderTime_node)) {
				inmerchantOrderTime = false;
			} 
			else if (tag.equals(merchantOrderAmt_node)) {
				inmerchantOrderAmt = false;
			} 
			else if (tag.equals(merchantOrderDesc_node)) {
				inmerchantOrderDesc = false;
			} 
			else if (tag.equals(RESPCODE_NODE)) {
				inrespCode = false;
			} 
			else if (tag.equals(RESPDESC_NODE)) {
				inrespDesc = false;
			} 
		}
		
		else if (SaxParser.parserTag.equals(SaxData.UMS_CONSUMEORDER)) {
			if (tag.equals(merchantName_node)) {
				inmerchantName = false;
			}
			else if (tag.equals(merchantOrderId_node)) {
				inmerchantOrderId = false;
			} 
			else if (tag.equals(merchantOrderTime_node)) {
				inmerchantOrderTime = false;
			} 
			else if (tag.equals(merchantOrderAmt_node)) {
				inmerchantOrderAmt = false;
			} 			
			else if (tag.equals(merchantOrderDesc_node)) {
				inmerchantOrderDesc = false;
			}
			else if (tag.equals(RESPCODE_NODE)) {
				inrespCode = false;
			} 
			else if (tag.equals(RESPDESC_NODE)) {
				inrespDesc = false;
			} 
		}
		
		else if (SaxParser.parserTag.equals(SaxData.UMS_ORDERLIST)) {
			// As in startElement, orderCount sits outside the chain, so its flag is lowered apart
			// from the order fields.
			if (tag.equals(orderCount_node)) {
				inorderCount = false;
			}
			if (tag.equals(orderInfo_node)) {
				// The same item object goes into both lists. Example: after two order-list replies
				// of three orders each, orderItemsList holds six items while orderMore holds only
				// the latest three.
				orderItemsList.add(umsOrderItem);
				orderMore.add(umsOrderItem);
				inorderInfo = false;
			}
			else if (tag.equals(merchantName_node)) {
				inmerchantName = false;
			}
			else if (tag.equals(merchantOrderId_node)) {
				inmerchantOrderId = false;
			} 
			else if (tag.equals(merchantOrderTime_node)) {
				inmerchantOrderTime = false;
			} 
			else if (tag.equals(merchantOrderAmt_node)) {
				inmerchantOrderAmt = false;
			} 
			else if (tag.equals(payStatus_node)) {
				inpayStatus = false;
			}
			else if (tag.equals(merchantOrderDesc_node)) {
				inmerchantOrderDesc = false;
			}
			else if (tag.equals(RESPCODE_NODE)) {
				inrespCode = false;
			} 
			else if (tag.equals(RESPDESC_NODE)) {
				inrespDesc = false;
			} 
		}
		
		else if (SaxParser.parserTag.equals(SaxData.UMS_NOTE)) {
			// Lowers the flags that characters checks before writing to umsNote.
			if (tag.equals(mobileMac_node)) {
				inmobileMac = false;
			}
			else if (tag.equals(RESPCODE_NODE)) {
				inrespCode = false;
			} 
			else if (tag.equals(RESPDESC_NODE)) {
				inrespDesc = false;
			} 
		}
		
		else if (SaxParser.parserTag.equals(SaxData.UMS_BANKLIST)) {
			if (tag.equals(cardDetail_node)) {
				// Appends the finished card. With no clear at startDocument for this kind, two
				// bank-list replies of two cards each leave four entries in listitem, unless a
				// login parse cleared it between them.
				listitem.add(umsCardItem);
				incardDetail = false;
			}
			else if (tag.equals(pan_node)) {
				inpan = false;
			} 
			else if (tag.equals(time_node)) {
				intime = false;
			} 
			else if (tag.equals(transCount_node)) {
				intransCount = false;
			} 
			else if (tag.equals(cardAlias_node)) {
				incardAlias = false;
			} 
			else if (tag.equals(cardType_NODE)) {
				incardType = false;
			}
			else if (tag.equals(bankName_NODE)) {
				inbankName = false;
			} 
			else if (tag.equals(RESPCODE_NODE)) {
				inrespCode = false;
			} 
			else if (tag.equals(RESPDESC_NODE)) {
				inrespDesc = false;
			} 
		}
		
	}

	/** 描述：应答码节点 */
	private final String RESPCODE_NODE = "respCode";
	/** 描述：应答描述节点 */
	private final String RESPDESC_NODE = "respDesc";
	/** 描述：sessionId节点 */
	private final String SESSIONID_NODE = "sessionId";
	/**
	 * 描述：配置文件版本 */
	private final String configFile_node = "configFile";


	/** 描述：处于sessionId节点内 */
	private boolean insessionId = false;
	/**
	 * 描述：处于config_version处 */
	private boolean inconfigFile = false;
	/** 描述：处于RESPCODE节点内 */
	private boolean inrespCode = false;
	/** 描述：处于应答描述节点内 */
	private boolean inrespDesc = false;
	
	/**
	 * 描述：登录名 */
	private final String LOGINNAME_NODE = "loginName";
	/**
	 * 描述：登录号 */
	private final String LOGINNUM_NODE = "loginNum";
	
	/**
	 * 描述：用户名 */
	private final String userName_NODE = "userName";
	/**
	 * 描述：证件类型编码 */
	private final String idType_NODE = "idType";
	/**
	 * 描述：证件号码 */
	private final String idNo_NODE = "idNo";
	/**
	 * 描述：安全控件标识 */
	private final String boxSid_NODE = "boxSid";
	/**
	 * 描述：随机数 */
	private final String random_node ="random";

	/**
	 * 描述：处于loginName处 */
	private boolean inloginName = false;
	/**
	 * 描述：处于loginNum处 */
	private boolean inloginNum = false;
	/**
	 * 描述：处于userName处 */
	private boolean inuserName = false;
	/**
	 * 描述：处于idType处 */
	private boolean inidType = false;
	/**
	 * 描述：处于idNo处 */
	private boolean inidNo = false;
	/**
	 * 描述：处于boxSid处 */
	private boolean inboxSid = false;
	/**
	 * 描述：处于itemCount处 */
	private boolean initemCount = false;
	/**
	 * 描述：处于random处 */
	private boolean inrandom = false;
	
	/** 描述：卡信息列表节点 */
	private final String cardDetail_node = "cardDetail";
	/** 描述：卡号节点 */
	private final String pan_node = "pan";
	/** 描述：绑定时间节点 */
	private final String time_node = "time";
	/** 描述：交易笔数节点 */
	private final String transCount_node = "transCount";
	/** 描述：卡别名 */
	private final String cardAlias_node = "cardAlias";

	/** 描述：处于卡信息列表内 */
	private boolean incardDetail = false;
	/** 描述：处于卡号处 */
	private boolean inpan = false;
	/** 描述：处于时间节点处 */
	private boolean intime = false;
	/** 描述：处于交易笔数处 */
	private boolean intransCount = false;
	/** 描述：处于卡别名处 */
	private boolean incardAlias = false;

	/**
	 * The card currently being filled; it is replaced at each cardDetail start in a login or
	 * bank-list reply and kept across documents, since startDocument does not touch it.
	 */
	private SaxData.UmsCardItem umsCardItem;

	/** 描述：卡类型节点 */
	private final String cardType_NODE = "cardType";
	/**
	 * 描述：银行名称 */
	private final String bankName_NODE = "bankName";
	/**
	 * 描述：处于卡类型处 */
	private boolean incardType = false;
	/**
	 * 描述：处于银行名称处 */
	private boolean inbankName = false;
	
	/**
	 * 订单信息
	 */
	/** 描述：商户名节点 */
	private final String merchantName_node = "merchantName";
	/** 描述：商户订单号节点 */
	private final String merchantOrderId_node = "merchantOrderId";
	/** 描述：商户订单时间节点 */
	private final String merchantOrderTime_node = "merchantOrderTime";
	/** 描述：商户订单金额节点 */
	private final String merchantOrderAmt_node = "merchantOrderAmt";
	/** 描述：商户订单描述 */
	private final String merchantOrderDesc_node = "merchantOrderDesc";

	/** 描述：处于商户名处 */
	private boolean inmerchantName = false;
	/** 描述：处于商户名订单号处 */
	private boolean inmerchantOrderId = false;
	/** 描述：处于商户名称订单时间处 */
	private boolean inmerchantOrderTime = false;
	/** 描述：处于商户名订单金额处 */
	private boolean inmerchantOrderAmt = false;
	/** 描述：处于商户名订单描述处 */
	private boolean inmerchantOrderDesc = false;
	
	/* 订单详情列表 */
	/**
	 * 描述：支付状态 */
	private final String payStatus_node = "payStatus";
	/**
	 * 描述：订单详情 */
	private final String orderInfo_node = "orderInfo";
	
	/**
	 * 描述：处于支付状态处 */
	private boolean inpayStatus = false;
	/**
	 * 描述：处于订单详情处 */
	private boolean inorderInfo = false;
	/**
	 * 描述：处于订单数量处 */
	private boolean inorderCount = false;
	/**
	 * 描述：订单数量 */
	private final String orderCount_node = "orderCount";

	/** 描述：订单详情列表信息节点 */
	private final String List_node = "List";

	/** 描述：处于详情信息节点内 */
	private boolean inList = false;

	/**
	 * 描述：网银确认签名 */
	private final String mobileMac_node = "mobileMac";
	/** 描述：处于签名处 */
	private boolean inmobileMac = false;
	
	/** 描述：更新列表 */
	/** 描述：config节点 */
	private final String CONFIG_NODE  = "config";
	/** 描述：版本属性 */
	private final String VERSION_ATTR = "version";
	/**
	 * 描述：商户公钥 */
	private final String frontPubKey_node = "frontPubKey";
	/**
	 * 描述：输入密码加密密钥 */
	private final String umsPinPubKey_node = "umsPinPubKey";
	/**
	 * 描述：静默修改修改支付密码密钥 */
	private final String umsPassPubKey_node = "umsPassPubKey";
	
	/** 描述：处于config处 */
	private boolean inconfig = false;
	/**
	 * 描述：处于商户公钥处 */
	private boolean infrontPubKey = false;
	/**
	 * 描述：处于输入密码加密密钥处 */
	private boolean inumsPinPubKey = false;
	/**
	 * 描述：处于静默修密码加密密钥处 */
	private boolean inumsPassPubKey = false;
	
}
