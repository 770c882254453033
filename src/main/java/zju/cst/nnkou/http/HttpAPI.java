/*
 * Holds the string constants the client sends to the server: one request endpoint, one website
 * address prefix and many method names. As WelcomeActivity uses them, a request is a POST to
 * HTTP_APIV2 whose parameter map carries one of these names under the key "method". The endpoint
 * is shared, and the method string selects the operation. Interface fields are implicitly public
 * static final, and these literals are compile-time constants. Their values are therefore copied
 * into the calling code, so changing one requires recompiling its callers.
 */
package zju.cst.nnkou.http;

public interface HttpAPI {
    /**
     * Every request shown is posted to this single endpoint; only the method value changes between
     * calls.
     */
    String HTTP_APIV2="http://mapiv2.shop.example/android";
    /**
     * Ends with a slash, so a path appended to it needs no separator of its own.
     */
    String WEB_SITE_ACTIVITY_URL = "http://www.shop.example/activity/";
    /**
     * WelcomeActivity sends these two and stores their responses under the hotCircle and hotBrand
     * preference keys.
     */
    String HOTCIRCLE_METHOD="nnkou.home.hotCircle";
    String HOTBRAND_METHOD="nnkou.home.hotBrand";
    String FINDFOOD_METHOD="nnkou.home.findFood";
    /**
     * ALLPRODUCT_METHOD and ALLPRODUCTLIST_METHOD (below) hold different values despite their
     * similar names, so choose by value rather than by name.
     */
    String ALLPRODUCT_METHOD="nnkou.home.allProductList";
    String BRANDPRODUCT_METHOD="nnkou.home.brandProduct";
    String ALLBRANDS_METHOD="nnkou.home.allBrands";
    String LOGIN_METHOD="nnkou.u.login";
    String REG_METHOD="nnkou.u.register";
    String ALLPRODUCTLIST_METHOD="nnkou.home.allProduct";
    /**
     * These two constant names do not follow the _METHOD pattern, but both values sit under the
     * store segment like the store methods.
     */
    String SORT_HITS_NNKOU="nnkou.store.updatehits";
    String HOME_HOT_HITS="nnkou.store.gethits";


    /**
     * The segment after the first dot groups related names, such as u, order, yhq, store and info;
     * the constants are not kept in strict groups.
     */
    String UPDATEPWD_METHOD="nnkou.u.updatePwd";
    String CKNICKNAME_METHOD="nnkou.u.ckNickname";
    String UGETMBL_METHOD="nnkou.u.getMbl";
    String UPPAY_SUBMIT="nnkou.uppay.getXml";
    String U_SUGGESTION="nnkou.u.suggestion";
    String SEARCH_SUGGESTION ="nnkou.store.searchSuggestions";
    String PROFILE_METHOD="nnkou.u.profile";
    String U_REMIND_LIST = "nnkou.u.remindlist";
    String MY_NIUKOU_YHQ_WILLDEAD = "nnkou.u.willdead";
    String U_READ_REMIND = "nnkou.u.readremind";
    String YHQSHOW_METHOD="nnkou.yhq.show";
    String MY_NIUKOU_ACTS = "nnkou.u.ma";
    String MY_NIUKOU_YLJF = "nnkou.u.ys";
    String MY_NIUKOU_APPS = "nnkou.u.app";
    String MY_NIUKOU_BAN_CARD = "nnkou.u.ban";
    String MY_NIUKOU_REGIST_JFT = "nnkou.u.registjft";
    String MY_NIUKOU_IS_VERIFY_YL = "nnkou.u.isVerifyYl";
    String UNPAYCOUNT_METHOD="nnkou.order.unpayCount";
    String ORDERDETAIL_METHOD="nnkou.order.orderDetail";
    String ORDERIPAY_METHOD="nnkou.order.iPay";
    String BDPSTLIST_METHOD="nnkou.localdispatch.list";
    String COMMENTLIST_METHOD="nnkou.yhq.getComment";
    String COMMENT_METHOD="nnkou.yhq.setComment";
    String STORESORTS_METHOD="nnkou.store.sorts";
    String YHQ_RECOMMEND="nnkou.yhq.recommend";
    String CKACCOUNT_METHOD="nnkou.u.ckAccount";
    String UYHQ_METHOD="nnkou.u.yhq";
    String USTORE_METHOD="nnkou.u.store";
    String DELETEYHQ_METHOD="nnkou.u.deleteyhq";
    String NEARBYSTORELIST_METHOD="nnkou.near.storeLists";
    String PAYMENTORDER_METHOD="nnkou.payment.order";
    String QRUPLOAD_METHOD="nnkou.qr.upload";

    /**
     * All five scroll names end in Scroll3 and use mixed case; each string must be copied exactly
     * as written.
     */
    String BDPSSCROLL_METHOD="nnkou.localdispatch.LocaldispatchScroll3";
    String ETICKETSCROLL_METHOD="nnkou.eticket.EticketScroll3";
    String LPKSCROLL_METHOD="nnkou.prizecard.prizeCardScroll3";
    String JFTSCROLL_METHOD="nnkou.jft.JftScroll3";
    String YHQSCROLL_METHOD="nnkou.yhq.YhqScroll3";

    String YHQHOMEHOT_METHOD="nnkou.yhq.homeHot";
    String YHQBUY_METHOD="nnkou.yhq.buy";
	String YHQSTORELIST_METHOD="nnkou.yhq.storeLists";
	String YHQDETAIL_METHOD="nnkou.yhq.detail";
	String YHQLIST_METHOD="nnkou.yhq.list";
    String ETICKETLIST_METHOD="nnkou.eticket.list";
    String JFTLIST_METHOD="nnkou.jft.list";
    String LPKLIST_METHOD="nnkou.prizecard.list";
	String YHQCOLLECT_METHOD="nnkou.yhq.collect";
    String YHQISCOLLECT_METHOD="nnkou.yhq.isCollect";
    String ORDERPAY_METHOD="nnkou.order.pay";
    String ORDERVIEW_METHOD="nnkou.order.view";
    String ORDERCANCEL_METHOD="nnkou.order.cancel";
	String ORDERLIST_METHOD="nnkou.order.list";
	String CREATEORDER_METHOD="nnkou.order.createOrder";
    String YHQVIEW_METHOD="nnkou.yhq.view";
    String YHQISAVAILABLE_METHOD="nnkou.yhq.isavailable";
	String TICKETVIEW_METHOD="nnkou.ticket.view";
	String TICKETLIST_METHOD="nnkou.ticket.list";
	String TICKETORDER_METHOD="nnkou.ticket.order";
	String TICKETGETCOMMENT_METHOD="nnkou.ticket.getComment";
	String TICKETSETCOMMENT_METHOD="nnkou.ticket.setComment";
    String STORECIRCLES_METHOD="nnkou.store.circles";
    /**
     * ETICKETDETAIL_METHOD and PRODUCTDETAIL_METHOD hold the same string, so a request built with
     * either one is identical.
     */
    String ETICKETDETAIL_METHOD="nnkou.eticket.detail";
    String PRODUCTDETAIL_METHOD="nnkou.eticket.detail";
    String LPKDETAIL_METHOD="nnkou.prizecard.detail";
    String JFTDETAIL_METHOD="nnkou.jft.detail";
	String FRYHK_METHOD="nnkou.yinshang.IntoCarNo";
	
    String STORELS_METHOD ="nnkou.store.ls";
    /**
     * WelcomeActivity sends these two only on first launch and stores their responses under the
     * circles and sorts keys.
     */
    String GETCIRCLES_METHOD="nnkou.sort.getCircles";
    String GETSORTS_METHOD="nnkou.sort.getSorts";
    String STORELIST_METHOD ="nnkou.store.list";
	String STORETYPE_METHOD ="nnkou.store.type";
    String STOREVIEW_METHOD ="nnkou.store.view";
    String STOREAVGPAY_METHOD="nnkou.store.avgpay";
    String STOREREMARK_METHOD="nnkou.store.remark";
    String STOREFOLLOW_METHOD="nnkou.store.follow";
    String STOREISFOLLOW_METHOD="nnkou.store.isFollow";
    String STOREIFAV_METHOD="nnkou.store.iFav";
    /**
     * Although named with the other store constants, this value is under the ticket segment.
     */
    String STORECURCATEGORY_METHOD="nnkou.ticket.getCurCategory";
    String STOREGETCOMMENT_METHOD="nnkou.store.getComment";
    String STORESETCOMMENT_METHOD="nnkou.store.setComment";
    String STORECORRECT_METHOD="nnkou.store.correct";

    String INFOVIEW_METHOD="nnkou.info.view";
    String INFOLIST_METHOD="nnkou.info.list";
    String INFOISCOLLECT_METHOD="nnkou.info.isCollect";
    String INFOCOLLECT_METHOD="nnkou.info.collect";
    String UINFOCOLLECTION_METHOD="nnkou.u.infoCollection";
    String UINFOFOLLOW_METHOD="nnkou.u.infoFollow";
    String INFOIFAV_METHOD="nnkou.info.iFav";
    String SOFTUPDATE_METHOD="nnkou.softUpdate.update";
    String SENDMBLMSG_METHOD="nnkou.u.sendMblMsg";
	String ACTVIEW_METHOD="nnkou.act.view";
	String UISVERIFYMBL_METHOD="nnkou.u.isVerifyMbl";
	String UVERIFYMBL_METHOD="nnkou.u.verifyMbl";
    String ACTLIST_METHOD="nnkou.act.list";
    String VERIFYCODE_METHOD="nnkou.common.verifyCode";
    String GETVERIFYCODE_METHOD="nnkou.common.getVerifyCode";

    /**
     * Like several other names here, these lack the _METHOD suffix; the suffix carries no meaning,
     * and only the value is sent.
     */
    String ACTIVITIES_LIST = "nnkou.activity.list";
    String ACTIVITIES_SHOP = "nnkou.activity.storeAct";
    String ACTIVITIES_YHQ = "nnkou.activity.yhqAct";

    String UP_LOAD_PHOTO = "nnkou.u.updateHeadImg";

    String CHECK_THIRD_USER = "nnkou.u.ckthird";

    /**
     * The free-store constants all share the nfs segment and differ only in the final part.
     */
    String FREE_STORE = "nnkou.nfs.list";
    String FREE_STORE_DETAIL = "nnkou.nfs.view";
    String FREE_STORE_SAY = "nnkou.nfs.wantsay";
    String FREE_STORE_WINNER = "nnkou.nfs.winnerlists";
    String FREE_STORE_MINE = "nnkou.nfs.myact";
    String OLD_FREE_STORE = "nnkou.nfs.oldlists";

    String UPOMP_SUBMIT = "nnkou.upompSubmit.submit";

	String ORDERBOOKLIST_METHOD = "nnkou.order.bookList";
	String BOOKORDER_METHOD = "nnkou.book.order";
	String BOOKSTATUS_METHOD = "nnkou.book.status";
	String BOOKINFO_METHOD = "nnkou.book.info";
	String ORDERBOOKVIEW_METHOD = "nnkou.order.bookView";
	String BOOKTIMEBLOCK_METHOD = "nnkou.book.timeblock";
	String BOOKSTORETIMEBLOCK_METHOD = "nnkou.book.storeTimeblock";
	String AREAPIC_METHOD = "nnkou.book.areaPic";
	/**
	 * GetTN_METHOD is the one mixed-case constant name; its value is under the order segment.
	 */
	String GetTN_METHOD = "nnkou.order.gettn";
	String BOOKCANCEL_METHOD = "nnkou.order.bookCancel";


    /**
     * These three differ only in their suffix, so a wrong pick still reaches a valid-looking
     * method name.
     */
    String SCANRECORD4YHQ = "nnkou.qr.scanrecord4yhq";
    String SCANRECORD4BOSS = "nnkou.qr.scanrecord4boss";
    String SCANRECORD4SALES = "nnkou.qr.scanrecord4sales";

    String QRATTENDPRIZEACT_METHOD = "nnkou.qr.attendPrizeAct";
    String QRGETPRIZEACTDETAIL_METHOD = "nnkou.qr.getPrizeActDetail";



    /**
     * This is a separate value from LOGIN_METHOD and REG_METHOD, though all three are under the u
     * segment.
     */
    String ANOTHER_LOGIN_METHOD="nnkou.u.regorlog";


}
