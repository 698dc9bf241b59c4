/*
 * Opens a payment URL from the handler's stored URL in an outside app. It parses the URL as an
 * intent URI, restricts it to browsable handlers and starts it; whether that works or fails, the
 * leave callback is always notified afterwards.
 */
package sdk.pay.model;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import java.net.URISyntaxException;

import sdk.pay.base.AbstractPayHandler;
import sdk.pay.base.LeaveCallback;
import sdk.pay.easypermissions.PayDebugLog;
import sdk.pay.utils.CrashHandler;

/**
 * @Desc wap支付
 */

public final class WapPay extends AbstractPayHandler {

	public WapPay(String url, Context context) {
		super(url, context);
	}



	@Override
	public void onLeaveRequested(LeaveCallback leaveCallback) {
		// Stored before launching so the callback is available to notifyLeave in the finally
		// block.
		this.leaveCallback = leaveCallback;
		PayDebugLog.info("wapPay url = "+ getUrl());

		try {
			// 解析URI并以可浏览方式启动对应页面
			Intent intent = Intent.parseUri(getUrl(),
					Intent.URI_INTENT_SCHEME);
			// Together with clearing the component and selector, this lets only apps declared as
			// browsable handlers open the URI instead of any explicit target named inside it.
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.setComponent(null);
			intent.setSelector(null);
			// Needed because the context may not be an Activity, and starting an activity from a
			// non-Activity context requires a new task.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (URISyntaxException | ActivityNotFoundException e) {
			e.printStackTrace();
			CrashHandler.getInstance().logMessage("wapPay exception message = " + e.getMessage());
		}finally {
			// Runs on success and on both caught failures, so the caller always learns the handler
			// has left.
			notifyLeave();
		}
	}

}
