/*
 * Fragment that lists advertised games which are not yet installed on the device. onResume
 * registers for download refresh events and runs an AdvertDownloadTask with this fragment as its
 * callback. callback reads game.json from the SDK folder, decodes it with
 * SdkConfig.parseResultString and adds each entry whose package is not installed to the
 * ApkAdapter. onRefresh repaints the download state of rows found by package tag. onPause
 * unregisters and cancels the task. onCreateView must run before callback or onRefresh, because it
 * creates the list and the adapter.
 */
package com.norvetor.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.norvetor.veldezo.init.AdvertDownloadTask;
import com.norvetor.veldezo.download.DownloadManager;
import com.norvetor.veldezo.download.DownloadTask;
import com.norvetor.veldezo.entity.AdvertInfo;
import com.norvetor.veldezo.utils.OnCallBackListener;
import com.norvetor.veldezo.utils.SdkConfig;
import com.norvetor.veldezo.utils.WMTools;
import com.norvetor.veldezo.utils.WMUtils;
import com.norvetor.veldezo.widget.ActionPopup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentGame extends Fragment implements DownloadManager.IUiCallBack, OnCallBackListener {


	private ApkAdapter adapter;
	private ListView listView;
	private ActionPopup loadingView;
	/**
	 * Serializes reading game.json and filling the adapter when callbacks overlap.
	 */
	private Object dataLock = new Object();
	/**
	 * Created in onResume; onPause cancels it, so it must run after onResume.
	 */
	AdvertDownloadTask advertTask;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(WMUtils.getResourceId(getActivity(), "wm_fragment_game", "layout"), container,false);
		listView = (ListView) v.findViewById(WMUtils.getResourceId(getActivity(), "wm_listview", "id"));// 列表容器
		View loadingLayout = v.findViewById(WMUtils.getResourceId(getActivity(), "wm_layout_loading", "id"));
		// The refresher's empty view becomes the list's empty view, and it stays visible while the
		// adapter has no items.
		loadingView = new FragmentGameRefresher(FragmentGame.this, getActivity(),loadingLayout);
		listView.setEmptyView(loadingView.getEmptyView());
		adapter = new ApkAdapter(getActivity(), listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new GameItemClickListener(FragmentGame.this));
		return v;
	}

	@Override
	public void onPause() {
		super.onPause();
		// 列表停留时取消文件下载状态事件
		DownloadManager.getInstanse(getActivity()).setOnRefreshListener(null);
		// 离开时不再接收列表结果, onResume 会重新请求
		advertTask.cancel(false);
	}

	@Override
	public void onRefresh() {
		// Walks every package that has a download task. Rows that are not on screen return null
		// and are skipped.
		Iterator<String> keys = DownloadManager.getInstanse(getActivity()).getTaskMap().keySet().iterator();
		while (keys.hasNext()) {
			String packageName = keys.next();
			View row = listView.findViewWithTag(packageName);
			if (row != null) {
				ApkAdapter.AppItemLayout itemLayout = (ApkAdapter.AppItemLayout) row;
				itemLayout.updateView();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// 列表进入时增加文件下载状态事件
		DownloadManager.getInstanse(getActivity()).setOnRefreshListener(this);
		// A new task is created on each resume; its result arrives through callback.
		advertTask = new AdvertDownloadTask(getActivity(), this);
		advertTask.execute();
	}

	@Override
	public void onApkExist(DownloadTask task, File saveFile) {
	}

	@Override
	public void callback(int resultCode, Object obj) {
		// The list is cleared first, so if reading or parsing fails it stays empty and the loading
		// view offers a retry.
		if (adapter != null) {
			adapter.clear();
		}
		synchronized (dataLock) {
			try {
				// The file is read no matter which resultCode or object arrived. Its path is
				// WMManager.baseDir plus the host package name.
				File file=new File(WMManager.baseDir + getActivity().getPackageName(), "game.json");
				InputStream fStream = new FileInputStream(file);
				String result =WMTools.toString(fStream);
				fStream.close();
				if (!TextUtils.isEmpty(result)) {
					List<AdvertInfo> infos = new ArrayList<>();
					// If the decoded string is empty, no rows are added and showEmpty is not
					// called.
					String json = SdkConfig.parseResultString(result);
					if (!TextUtils.isEmpty(json)) {
						JSONArray array = new JSONArray(json);
						for (int i = 0; i < array.length(); i++) {
							JSONObject jsonObject = array.getJSONObject(i);
							AdvertInfo info = AdvertInfo.fromJson(jsonObject);
							infos.add(info);
						}
						if (infos.size() > 0) {
							for (int i = 0; i < infos.size(); i++) {
								AdvertInfo game = infos.get(i);
								// Installed games are skipped. For example, five entries with two
								// already installed give three rows.
								if (! WMManager.getInstance(getActivity()).isInstalled(getActivity(), game.getPackageName())) {
									adapter.add(game);
								}
							}
						}
						// An empty array, or every game already installed, shows the empty state.
						if (adapter.getCount() == 0) {
							loadingView.showEmpty();
						}
						adapter.notifyDataSetChanged();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A parse failure or a missing or unreadable file shows the error state, and the
				// list stays cleared.
				loadingView.showError();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				loadingView.showError();
			} catch (IOException e) {
				e.printStackTrace();
				loadingView.showError();
			}
		}
	}
}
