// Stand-in for the Umeng social SDK, which no registry here serves: see README, stubs.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	SINA, TENCENT
}
