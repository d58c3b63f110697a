/*
 * Shows a dialog listing the current account's payment orders. show opens the dialog, then a pool
 * thread posts the user name and game id from TradeInfo to the history path. showRecords turns the
 * JSON reply, or a failure, into one block of text. It then posts that text to the main thread,
 * where the TextView is set.
 */
package com.taldatec.pay.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.taldatec.common.AppEnvironment;
import com.taldatec.common.ThreadPoolManager;
import com.taldatec.pay.bean.TradeInfo;
import com.taldatec.pay.utils.Constants;
import com.taldatec.pay.utils.HttpUtil;
import com.taldatec.pay.utils.ResourceTool;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 充值记录：当前账号在支付服务器上的订单
 */
public class HistoryOrderId extends Dialog
{
	private Activity mActivity;
	private TextView mRecordText;
	/**
	 * Bound to the main looper, so showRecords, which runs on a pool thread, can hand its text to
	 * the UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public HistoryOrderId(Activity activity)
	{
		super(activity, ResourceTool.getResId(activity, "style", "dialogAct"));
		mActivity = activity;
		View view = LayoutInflater.from(activity).inflate(ResourceTool.getResId(activity, "layout", "lksdk_pay_record_view"), null);
		setContentView(view);
		mRecordText = (TextView) view.findViewWithTag("lksdk_pay_record_text");
		view.findViewWithTag("lksdk_pay_record_close").setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});
	}

	@Override
	public void show()
	{
		// The dialog appears first with the layout's initial text. The request then runs on the
		// shared pool, because HttpUtil blocks the thread it is called on.
		super.show();
		ThreadPoolManager.EXECUTOR.execute(new Runnable()
		{
			@Override
			public void run()
			{
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				pairs.add(new BasicNameValuePair("passportName", TradeInfo.mUserName));
				pairs.add(new BasicNameValuePair("gameId", TradeInfo.mGameId));
				HttpUtil.beginRequestWithPost(AppEnvironment.getBasePayUrl() + Constants.PAY_HISTORY_URL, pairs, new HttpUtil.RequestCallback()
				{
					@Override
					public void onSuccess(String result)
					{
						showRecords(result);
					}

					@Override
					public void onFailed()
					{
						// Passing null makes the parse in showRecords fail, so a failed request
						// shows the same message as an unreadable reply.
						showRecords(null);
					}
				});
			}
		});
	}

	private void showRecords(String result)
	{
		String text;
		try
		{
			JSONArray orders = new JSONObject(result).getJSONArray("orders");
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < orders.length(); i++)
			{
				JSONObject order = orders.getJSONObject(i);
				// Each order becomes one line. For example, an order A1 of 6 gives "A1  ¥6元  "
				// followed by its time. An order missing any of the three fields throws, and the
				// whole list is replaced by the failure text.
				sb.append(order.getString("orderId")).append("  ¥").append(order.getString("chargeMoney")).append("元  ").append(order.getString("time")).append('\n');
			}
			// An empty orders array shows the "none" string instead of a blank view.
			text = orders.length() == 0 ? ResourceTool.getStringValue(mActivity, "lksdk_pay_history_none") : sb.toString();
		}
		catch (Exception e)
		{
			text = ResourceTool.getStringValue(mActivity, "lksdk_pay_network_failure");
		}
		// Copied into a final local so the posted Runnable can capture it.
		final String records = text;
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				mRecordText.setText(records);
			}
		});
	}
}
