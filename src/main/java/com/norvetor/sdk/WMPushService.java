/*
 * IntentService that polls the server for push messages and posts each message not yet seen as a
 * notification. onHandleIntent builds an encoded query from app id, channel, timestamp and
 * account, then fetches it over HTTP. For every resDate entry not flagged in the TwConfig
 * preferences, it appends a ResourceInfo to pushItems. It then shows it at once or first loads its
 * icon, after which onImageLoaded shows it by index. showNotification flags the id as shown, so
 * later polls skip it. The msgs array becomes GroupInfo tips handed to WMManager.
 */
package com.norvetor.sdk;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.norvetor.veldezo.entity.AccoutPwdInfo;
import com.norvetor.veldezo.entity.GroupInfo;
import com.norvetor.veldezo.entity.ResourceInfo;
import com.norvetor.veldezo.image.ImageDownloaderCallback;
import com.norvetor.veldezo.utils.AlarmScheduler;
import com.norvetor.veldezo.utils.HttpFetcher;
import com.norvetor.veldezo.utils.ParamEncoder;
import com.norvetor.veldezo.utils.SdkConfig;
import com.norvetor.veldezo.utils.WMLogger;
import com.norvetor.veldezo.utils.WMStatusCode;
import com.norvetor.veldezo.utils.WMTools;
import com.norvetor.veldezo.utils.WMUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class WMPushService extends IntentService implements
		ImageDownloaderCallback {
	private NotificationManager notificationManager;
	private Notification notification;
	/**
	 * Entries are only appended, never removed, so an index passed to loadImage keeps pointing at
	 * the same item.
	 */
	private List pushItems = Collections.synchronizedList(new ArrayList());

	public WMPushService() {
		// IntentService runs onHandleIntent on a worker thread one intent at a time; the name
		// labels that thread.
		super(WMPushService.class.getName());
	}

	/**
	 * URL-encodes url with the given charset. Empty or null input gives "", and an unsupported
	 * charset gives null.
	 */
	private static String encodeUrl(String url, String charset) {
		String result = "";
		if (TextUtils.isEmpty(url)) {
			return result;
		}
		try {
			result = URLEncoder.encode(url, charset);
		} catch (UnsupportedEncodingException e) {
			result = null;
		}
		return result;
	}

	/**
	 * 通知栏弹框
	 */
	private void showNotification(ResourceInfo resourceInfo) {
		int iconId = WMUtils.getResourceId(WMPushService.this, "wm_notifition_icon", "drawable");
		notification = new Notification();
		notification.icon = iconId;
		notification.tickerText = "New Message";
		// defaults |= adds the default sound, while flags is assigned outright, so auto-cancel is
		// the only flag set.
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		notification.when = System.currentTimeMillis();
		// The link, stored in version, picks the target. Empty or the text "null" opens
		// WMPushMsgActivity with the title and detail as extras; anything else opens the link with
		// ACTION_VIEW.
		if ("".equals(resourceInfo.getVersion()) || "null".equals(resourceInfo.getVersion())) {
			Intent watermelonIntent = new Intent(WMPushService.this,WMPushMsgActivity.class);
		    watermelonIntent.putExtra(WMPushMsgActivity.EXTRA_TITLE,resourceInfo.getUrl());
			watermelonIntent.putExtra(WMPushMsgActivity.EXTRA_CONTENT,resourceInfo.getFilePath());
			// The message id is the request code, and FLAG_CANCEL_CURRENT replaces any earlier
			// pending intent with that code, so each message carries its own extras.
			notification.contentIntent = PendingIntent.getActivity(WMPushService.this,resourceInfo.getState(), watermelonIntent,PendingIntent.FLAG_CANCEL_CURRENT);
        } else {
    	    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(resourceInfo.getVersion()));
    	    notification.contentIntent = PendingIntent.getActivity(WMPushService.this,resourceInfo.getState(), intent,PendingIntent.FLAG_CANCEL_CURRENT);
        }
		int layoutId = WMUtils.getResourceId(WMPushService.this, "wm_notifity_backgroud_layout", "layout");
		RemoteViews contentView = new RemoteViews(getPackageName(),layoutId);
		contentView.setTextViewText(WMUtils.getResourceId(WMPushService.this, "notify_title_tv","id"),resourceInfo.getUrl());
		contentView.setTextViewText(WMUtils.getResourceId(WMPushService.this,"notify_content_tv", "id"),Html.fromHtml( resourceInfo.getFilePath()));
		contentView.setTextViewText(WMUtils.getResourceId(WMPushService.this, "notify_time", "id"),WMTools.getStringDate());
		// With an icon URL, the bitmap is fetched from the image manager by that URL; without one,
		// the notification icon drawable is shown.
		if (resourceInfo.getName() != null) {
			contentView.setBitmap(
					WMUtils.getResourceId(WMPushService.this, "notify_iv","id"),
					"setImageBitmap",
					WMManager.getInstance(WMPushService.this).getImageManager()
							.getBitmap(resourceInfo.getName()));
		} else {
			contentView.setImageViewResource(
					WMUtils.getResourceId(WMPushService.this, "notify_iv","id"),
					WMUtils.getResourceId(WMPushService.this,"wm_notifition_icon", "drawable"));

		}
		notification.contentView = contentView;
		// The message id doubles as the notification id, so a repeated id replaces the earlier
		// notification.
		notificationManager.notify(resourceInfo.getState(), notification);
        
        AlarmScheduler.requestCode++;
        int id = resourceInfo.getState() ;
        // Sets the flag that onHandleIntent checks to skip this id on later polls; commit writes
        // it synchronously.
        getSharedPreferences("TwConfig", Context.MODE_PRIVATE).edit().putBoolean("tmPush"+id, true).commit();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		
		// Defaults come from the live WMManager session and are replaced below when no app id is
		// set.
		String appId = WMUtils.getAppId(WMPushService.this);
		String channelId = WMManager.getInstance(this).getSdkInitInfo().getExtStr();
		long idx = System.currentTimeMillis();
		String account =WMManager.getInstance(this).getCurUserInfo().getAccount();
		if (WMManager.getInstance(this).getSdkInitInfo().getAppid() == null) {
			// Started by the alarm in a fresh process: the app id sdkInit kept, the channel, the newest saved account.
			List saved = WMManager.getInstance(this).getAllAccAndPwd();
			appId = getSharedPreferences("TwConfig", Context.MODE_PRIVATE).getString("appId", null);
			channelId = WMUtils.getCHANNEL_ID(this);
			// Takes the last saved entry; with none saved, account is null and the query carries
			// the text "null".
			account = saved.size() > 0 ? ((AccoutPwdInfo) saved.get(saved.size() - 1)).getName() : null;
		}
		
		String host = "";
		// Once the config is loaded, the test host is used instead of the SDK host.
		if (SdkConfig.configLoaded) {
			host =  SdkConfig.testHost;
		} else {
			host = SdkConfig.sdkHost;
		}
		
		// Example: appId=A&channelId=C&idx=<current millis>&user_name=U; idx is the current time
		// in milliseconds.
		String query = "appId=" + appId + "&channelId="
				+ channelId	+ "&idx=" + idx + "&user_name=" + account;
		WMLogger.d(getClass(), "paramString:" + query);
		// The whole query goes through ParamEncoder and is then URL-encoded as UTF-8 to form the
		// single p parameter.
		String encodedQuery = encodeUrl(ParamEncoder.encode(query), "utf-8");
        String apiUrl = host + "/action/user/sendMsgToClient?p=" + encodedQuery;
		
		// A null entity skips all processing for this poll.
		HttpEntity entity = HttpFetcher.fetchEntity(this, apiUrl);
		if (entity != null) {
			String response;
			try {
				response = EntityUtils.toString(entity);
				if (TextUtils.isEmpty(response)) {
					WMLogger.w("string：" + "null");
				} else {
					WMLogger.w("pushstring：" + response);

					JSONObject jsonObject = new JSONObject(response);
					int status = jsonObject.getInt("status");
					// Only STATUS_SUCCESS is processed; any other status leaves this poll without
					// effect.
					if (status == WMStatusCode.STATUS_SUCCESS) {
						JSONObject dataObject = jsonObject.getJSONObject("data");
						JSONArray jsonArray = dataObject.getJSONArray("resDate");
						
						// Counts skipped entries so that first + j - skipped stays the item's index in
						// pushItems, where this poll's items start at first. For example, if entry 0 is
						// skipped, entry 1 is loaded at position first.
						int skipped = 0;
						int first = pushItems.size();
						for(int j=0;j<jsonArray.length(); j++){
							
							JSONObject message = jsonArray.getJSONObject(j);
							int id = message.getInt("id");
					        // This is the flag showNotification writes, so a message shown in an
					        // earlier poll is skipped here.
					        boolean shown = getSharedPreferences("TwConfig", Context.MODE_PRIVATE).getBoolean("tmPush"+id, false);
							if (shown) {
								skipped++;
								continue;
							}
							
							// ResourceInfo fields are reused: state holds the message id, url the
							// title, filePath the detail, version the link and name the icon URL.
							ResourceInfo resourceInfo = new ResourceInfo();
							resourceInfo.setState(message.getInt("id"));
							resourceInfo.setUrl(message.getString("sendTitle"));
							resourceInfo.setFilePath(message.getString("sendDetail"));
							resourceInfo.setVersion(message.getString("sendHref"));
							 // An empty or "null" sendIco leaves name null, which showNotification
							 // treats as no icon.
							 if (!"".equals(message.getString("sendIco")) && !"null".equals(message.getString("sendIco"))) {
							resourceInfo.setName(message.getString("sendIco"));
						    }
							// Added before its icon load starts, so that onImageLoaded finds it.
							pushItems.add(resourceInfo);
							// If an icon is needed but not cached, loading starts with the item's
							// pushItems index, and onImageLoaded shows the notification later.
							if (resourceInfo.getName() != null
									&& WMManager.getInstance(
											getApplicationContext())
											.getImageManager()
											.getBitmap(resourceInfo.getName()) == null) {
								WMManager.getInstance(getApplicationContext())
										.getImageManager()
										.loadImage(resourceInfo.getName(), first + j - skipped,
												this);
							} else {
								// Messages without an icon, or with one already cached, are posted immediately.
								resourceInfo.markLoaded();
								showNotification(resourceInfo);
							}
						}
						// Each tip maps msgType to title and msgCount to type. Count becomes 0
						// when msgCount is positive and 1 otherwise: msgCount 3 gives 0, and
						// msgCount 0 gives 1.
						JSONArray msgs = dataObject.getJSONArray("msgs");
						if (msgs != null) {
							for (int j = 0; j < msgs.length(); j++) {
								JSONObject tip = msgs.getJSONObject(j);
								if (tip != null) {
									GroupInfo info = new GroupInfo();
									info.setTitle(tip.getString("msgType"));
									info.setType(tip.getInt("msgCount"));
									if (info.getType() > 0) {
										info.setCount(0);
									} else {
										info.setCount(1);
									}
									WMManager.getInstance(WMPushService.this)
											.setMsgTips(info);
								}
							}
						}

					} 
					
				}
			}  catch (Exception e) {
				// Any failure while reading or parsing is printed and ends this poll; messages
				// already posted stay posted and flagged.
				e.printStackTrace();
			}
			
		}

	}

	@Override
	public void onImageLoaded(Bitmap bitmap, String imageUrl, int position) {
		// position is the pushItems index given to loadImage; the URL must also match that item's
		// name before the icon is used.
		if (bitmap != null && imageUrl
				.equals(((ResourceInfo) pushItems.get(position)).getName())) {
			((ResourceInfo) pushItems.get(position)).markLoaded();
			showNotification((ResourceInfo) pushItems.get(position));

		} else {
			((ResourceInfo) pushItems.get(position)).setName(null);
			// Reached on a failed load or URL mismatch; with the name cleared above,
			// showNotification falls back to the default icon.
			showNotification((ResourceInfo) pushItems.get(position));
		}

	}
}
