// Stand-in for the Umeng social SDK, which no registry here serves: see README, stubs.
// A share service that does no network: a post to a platform whose sign-on handler is set
// succeeds (200) and is kept in posts; one without a handler is not authorised (-101).
package com.umeng.socialize.controller;

import android.app.AlertDialog;
import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UMSocialService {
	public static final List<SocializeEntity> posts = new ArrayList<SocializeEntity>();

	public static class SocializeConfig {
		private final Map<Integer, UMSsoHandler> handlers = new HashMap<Integer, UMSsoHandler>();

		public void setSsoHandler(UMSsoHandler handler) {
			handlers.put(handler.getRequestCode(), handler);
		}

		public UMSsoHandler getSsoHandler(int requestCode) {
			return handlers.get(requestCode);
		}

		boolean signsOn(SHARE_MEDIA platform) {
			for (UMSsoHandler h : handlers.values()) {
				if (h.getPlatform() == platform) return true;
			}
			return false;
		}
	}

	private final SocializeConfig config = new SocializeConfig();
	private String shareContent;

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	public void postShare(Context context, SHARE_MEDIA platform, SnsPostListener listener) {
		listener.onStart();
		if (!config.signsOn(platform)) {
			listener.onComplete(platform, -101, null);
			return;
		}
		SocializeEntity entity = new SocializeEntity(shareContent, platform);
		posts.add(entity);
		listener.onComplete(platform, 200, entity);
	}

	/** The user centre: the platforms this service signs on to. */
	public void openUserCenter(Context context, int flag) {
		List<String> names = new ArrayList<String>();
		for (SHARE_MEDIA m : SHARE_MEDIA.values()) {
			names.add(m + (config.signsOn(m) ? "：可登录" : "：未设置"));
		}
		new AlertDialog.Builder(context).setTitle("用户中心")
				.setItems(names.toArray(new String[0]), null).show();
	}
}
