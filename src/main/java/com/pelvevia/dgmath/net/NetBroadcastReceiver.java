package com.pelvevia.dgmath.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvevia.dgmath.application.MyApplication;
import com.pelvevia.dgmath.utils.NetUtils;

import java.util.ArrayList;

/**
 * The manifest's receiver for connectivity changes (CONNECTIVITY_CHANGE): stores the new state in
 * MyApplication.mNetWorkState and tells every registered listener.
 */
public class NetBroadcastReceiver extends BroadcastReceiver {
	public static ArrayList<NetEventHandler> mListeners = new ArrayList<NetEventHandler>();

	@Override
	public void onReceive(Context context, Intent intent) {
		MyApplication.mNetWorkState = NetUtils.getNetworkState(context);
		for (NetEventHandler handler : mListeners) {
			handler.onNetChange();
		}
	}

	public interface NetEventHandler {
		void onNetChange();
	}
}
