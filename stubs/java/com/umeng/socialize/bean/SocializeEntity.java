// Stand-in for the Umeng social SDK, which no registry here serves: see README, stubs.
// What a post left behind: the text shared and where.
package com.umeng.socialize.bean;

public class SocializeEntity {
	public final String content;
	public final SHARE_MEDIA platform;

	public SocializeEntity(String content, SHARE_MEDIA platform) {
		this.content = content;
		this.platform = platform;
	}
}
