/*
 * Runs an in-between payment screen: it launches the payment page, then asks the user whether
 * payment finished. startPayActivity must be called first, because it stores the caller activity,
 * status service, parameters and web container in static fields that the lifecycle methods read.
 * onCreate builds the layout in code, makes the window fully transparent and shows a progress
 * dialog. The first onResume launches the payment through selectPay; later resumes either query
 * the payment status (while still transparent) or just close the dialog. goBack sends the status
 * back as a local broadcast and as the activity result.
 */
package sdk.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.util.concurrent.atomic.AtomicInteger;

import sdk.pay.constant.PayExternalConstant;
import sdk.pay.easypermissions.PayDebugLog;

public class PayExcessiveActivity extends Activity {
    /**
     * One progress dialog is reused; showProgressDialog only creates a new one when none is
     * showing, so a showing dialog keeps its first message.
     */
    private Dialog progressDialog;
    /**
     * 为false时不查询支付状态，直接关闭界面
     */
    private static boolean needStatusQuery;
    /**
     * These statics are written only by startPayActivity and outlive each activity instance; if
     * they were never set in this process, payParams is null and onResume finishes at once.
     */
    private static CloudPay payStatusService;
    private static PayDebugLog payParams;
    private static PayWebView webContainer;
    private Button unpaidButton;
    private Button paidButton;
    /**
     * Mirrors the last setTranslucentMode value; onPause and onResume branch on it to choose
     * between showing the progress dialog, querying status, or just closing the dialog.
     */
    private boolean transparent = false;

    /**
     * The caller activity, used as the context for the result broadcast and for starting
     * PayWebViewActivity.
     */
    private static Activity payActivity;

    // 获取id
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    /**
     * Sends a local broadcast with action com.pay.close, so that a page already open and listening
     * for it can close before this one is built.
     */
    private void closePayPage() {
        Intent mIntent = new Intent();
        mIntent.setAction("com.pay.close");
        LocalBroadcastManager.getInstance(this).sendBroadcast(mIntent);
    }

    /**
     * 设置button是否可点击
     *
     * @param clickable true为可点击，false为不可点击。
     */
    private void commitBtnClickable(boolean clickable) {
        // onPause turns both buttons off and onResume turns them back on, so taps cannot fire
        // while another screen is in front.
        paidButton.setClickable(clickable);
        unpaidButton.setClickable(clickable);
    }

    private int dip2px(float dpValue) {
        final float scale = getResources()
                .getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel for positive values, e.g. 5dp
        // at density 1.5 gives 7.5 + 0.5 = 8.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 关闭进度框
     */
    final void dismiss() {
        // The isShowing check makes repeated calls from onPause, onKeyDown and onDestroy do
        // nothing once the dialog is gone.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 利用 GradientDrawable类画圆角矩形
     *
     * @param type 为1时加描边
     * @param rgb  矩形底色
     */
    private Drawable drawRectangular(int type, int rgb) {
        float radius = 10;
        // Both gradient colors are the same, so the result is a solid fill.
        GradientDrawable mGradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{rgb, rgb});
        mGradientDrawable.setShape(GradientDrawable.RECTANGLE); // 类型为长方形
        mGradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT); // 线性渐变
        // Eight values give the x and y radius for each of the four corners, in pixels, not dp.
        mGradientDrawable.setCornerRadii(new float[]{radius, radius,
                radius, radius, radius, radius, radius, radius});// 设置圆角
        if (type == 1) { // 如果类型为1，加描边
            // The 1px blue border matches the paid button's fill and outlines the white unpaid
            // button.
            mGradientDrawable.setStroke(1, Color.rgb(72, 148, 232));
        }
        return mGradientDrawable;
    }

    /**
     * Returns the current counter and advances it, wrapping after 0x00FFFFFF back to 1, so ids
     * stay in 1..0x00FFFFFF.
     */
    private int generateViewId() {
        for (; ; ) {
            final int result = sNextGeneratedId.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) {
                newValue = 1; // Roll over to 1, not 0.
            }
            // compareAndSet fails if another thread moved the counter after get; the loop then
            // reads it again, so no id is handed out twice before wrapping.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    /**
     * 广播支付结果并关闭界面
     *
     * @param payStatus 支付状态
     */
    final void goBack(int payStatus) {
        PayDebugLog.info("goBack payStatus " + payStatus);
        // The same intent goes out as a local broadcast and becomes this activity's result for the
        // REQUEST_CODE request, so the caller can get the status either way.
        Intent intent = new Intent(PayExternalConstant.ACTION_PAY_CALLBACK);
        intent.putExtra(PayExternalConstant.PAY_STATUS, payStatus);
        LocalBroadcastManager.getInstance(payActivity).sendBroadcast(intent);
        setResult(PayExternalConstant.RESULT_CODE, intent);
        finish();
    }

    private void initView() {
        //如果界面还开着 关闭
        closePayPage();
        // Alpha 0 hides the buttons while the payment is launched, and transparent=true makes a
        // later onResume query the status instead of just closing the dialog.
        setTranslucentMode(true);
        // The fifth argument of ProgressDialog.show is cancelable; false here means the user
        // cannot cancel it.
        showProgressDialog("加载中...", false);
        interfaceLayout();
    }

    /**
     * 创建布局文件
     */
    private void interfaceLayout() {
        WindowManager wm = this.getWindowManager();
        Display display = wm.getDefaultDisplay();
        int rgb = Color.rgb(72, 148, 232);

        unpaidButton = new Button(this);
        paidButton = new Button(this);

        RelativeLayout mainLayout = new RelativeLayout(getApplicationContext());

        // Ids are needed because the RelativeLayout rules BELOW and RIGHT_OF refer to sibling
        // views by id.
        mainLayout.setId(generateViewId());

        unpaidButton.setId(generateViewId());
        paidButton.setId(generateViewId());

        mainLayout.setBackgroundColor(Color.WHITE);

        paidButton.setText("已完成付款");
        paidButton.setTextColor(Color.WHITE);
        paidButton.setBackgroundDrawable(drawRectangular(0, rgb));

        unpaidButton.setText("未完成付款");
        unpaidButton.setTextColor(rgb);
        unpaidButton.setBackgroundDrawable(drawRectangular(1, Color.WHITE));

        ImageView payIcon = new ImageView(this);
        payIcon.setId(generateViewId());
        payIcon.setBackgroundDrawable(loadImageFromAsserts(this));
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
                dip2px(100),
                dip2px(100));
        // The icon's top margin is 115dp in portrait and 40dp in landscape.
        iconParams.setMargins(0, isPortrait() ? dip2px(115) : dip2px(40), 0, 0);
        iconParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mainLayout.addView(payIcon, iconParams);

        TextView title = new TextView(this);
        title.setId(generateViewId());
        title.setText("1.如果你已完成，请点击“已完成付款”。");
        // setTextSize takes sp, so the pixel count from dip2px is read as sp: at density 2.0 this
        // becomes 10sp.
        title.setTextSize(dip2px(5));
        title.setTextColor(Color.rgb(153, 153, 153));
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleParams.setMargins(0, dip2px(30), 0, 0);
        titleParams.addRule(RelativeLayout.BELOW, payIcon.getId());
        mainLayout.addView(title, titleParams);

        TextView title2 = new TextView(this);
        title2.setId(generateViewId());
        title2.setText("2.如果你未完成，请点击“未完成付款”。");
        title2.setTextSize(dip2px(5));
        title2.setTextColor(Color.rgb(153, 153, 153));
        RelativeLayout.LayoutParams title2Params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        title2Params.addRule(RelativeLayout.BELOW, title.getId());
        title2Params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        title2Params.setMargins(0, dip2px(10), 0, 0);
        mainLayout.addView(title2, title2Params);

        // Portrait stacks the buttons at 3/4 of the display width (1080px wide gives 810px).
        // Landscape puts them side by side, each 1/3 of the width.
        if (isPortrait()) {
            RelativeLayout.LayoutParams paidParams = new RelativeLayout.LayoutParams(display.getWidth() * 3 / 4, dip2px(40));
            paidParams.addRule(RelativeLayout.BELOW, title2.getId());
            paidParams.setMargins(0, dip2px(40), 0, 0);
            paidParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            mainLayout.addView(paidButton, paidParams);

            RelativeLayout.LayoutParams unpaidParams = new RelativeLayout.LayoutParams(display.getWidth() * 3 / 4, dip2px(40));
            unpaidParams.setMargins(0, dip2px(20), 0, 0);
            unpaidParams.addRule(RelativeLayout.BELOW, paidButton.getId());
            unpaidParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            mainLayout.addView(unpaidButton, unpaidParams);

        } else {
            RelativeLayout.LayoutParams paidParams = new RelativeLayout.LayoutParams(display.getWidth() / 3, dip2px(40));
            paidParams.addRule(RelativeLayout.BELOW, title2.getId());
            // The left gap is w/6 - 20dp, and the unpaid button sits 40dp to the right, so the
            // right gap is also w/6 - 20dp. For w=1920 at density 3: 260 + 640 + 120 + 640 leaves
            // 260 on the right.
            paidParams.setMargins(display.getWidth() / 6 - dip2px(20), dip2px(30), 0, 0);
            mainLayout.addView(paidButton, paidParams);

            RelativeLayout.LayoutParams unpaidParams = new RelativeLayout.LayoutParams(display.getWidth() / 3, dip2px(40));
            unpaidParams.setMargins(dip2px(40), dip2px(30), 0, 0);
            unpaidParams.addRule(RelativeLayout.BELOW, title2.getId());
            unpaidParams.addRule(RelativeLayout.RIGHT_OF, paidButton.getId());
            mainLayout.addView(unpaidButton, unpaidParams);
        }

        setContentView(mainLayout);
        // Listeners are attached to the newly created buttons, so each rebuild on rotation wires
        // the new instances.
        unpaidButton.setOnClickListener(new QueryClickListener(this));
        paidButton.setOnClickListener(new PaidClickListener(this));
    }

    private boolean isPortrait() {
        int mOrientation = this.getResources().getConfiguration().orientation;
        return Configuration.ORIENTATION_PORTRAIT == mOrientation;
    }

    /**
     * 跳转浏览器
     */
    private void jumpBrowser() {
        Intent mIntent = new Intent();
        mIntent.setAction("android.intent.action.VIEW");
        Uri uri = Uri.parse(payParams.getUrl());
        mIntent.setData(uri);
        startActivity(mIntent);
    }

    /**
     * 加载图片
     *
     * @param ctx 上下文环境
     * @return 加载成功时返回图片文件
     */
    private Drawable loadImageFromAsserts(Context ctx) {
        // Any failure, including OutOfMemoryError, leaves d null, and the icon then gets no
        // background.
        Drawable d = null;
        try (InputStream mAssetsInputStream = ctx.getResources().getAssets()
                .open("image_icon_pay_excessive.png")) {
            d = Drawable.createFromStream(mAssetsInputStream, null);
        } catch (OutOfMemoryError | Exception e) {
            e.printStackTrace();
        }
        return d;
    }

    /**
     * 向server 查询支付结果
     *
     * @param isFromPage 传给查询结果回调
     */
    final void queryStatus(boolean isFromPage) {
        PayDebugLog.info("queryStatus flag = " + isFromPage + " needStatusQuery = " + needStatusQuery);
        // With status queries turned off, the page closes without sending a broadcast or setting a
        // result.
        if (!needStatusQuery) {
            this.finish();
            return;
        }
        // Unlike the launch-time dialog, this one can be cancelled by the user.
        showProgressDialog("加载中...", true);
        payStatusService.getPayStatus(new QueryStatusListener(this, isFromPage));
    }

    /**
     * 选择支付方式
     */
    private void selectPay() {
        String url = payParams.getUrl();
        String action = payParams.getAction();
        PayDebugLog.info("selectPay url = " + url + " action = " + action);
        // Returning here leaves payLaunched false, so every onResume calls selectPay again until
        // both url and action are present.
        if (TextUtils.isEmpty(url)) {
            PayDebugLog.error("Pay url is empty");
            return;
        } else if (TextUtils.isEmpty(action)) {
            PayDebugLog.error("Pay action is empty");
            return;
        } else if (TextUtils.isEmpty(url) || !url.toLowerCase().startsWith("http")) {
            PayDebugLog.warn("url = " + url + " action = " + action);
        }

        // Set before dispatching, so when the user comes back from the external page, onResume
        // takes the status branch instead of launching again.
        payParams.setPayLaunched(true);

        // Action strings other than "0", "1" and "2" keep -1, and nothing is launched, although
        // payLaunched is already true.
        int actionInt = -1;
        switch (action) {
            case "0":
                actionInt = 0;
                break;
            case "1":
                actionInt = 1;
                break;
            case "2":
                actionInt = 2;
                break;
        }

        switch (actionInt) {
            case 0:// 通过 webContainer 加载
                webContainer.loadUrl(url);
                break;
            case 1:// 启动 PayWebViewActivity
                PayWebViewActivity.startActivity(payActivity, url);
                break;
            case 2:// 跳转浏览器
                jumpBrowser();
                break;
            default:
                break;
        }
    }

    /**
     * 设置activity是否透明
     */
    final void setTranslucentMode(boolean isTranslucent) {
        transparent = isTranslucent;
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = (isTranslucent) ? 0.0f : 1.0f;
        getWindow().setAttributes(lp);
    }

    /**
     * 创建dialog并显示
     */
    private void showDialog() {
        TextView textView = new TextView(this);
        textView.setText("确认支付");
        textView.setTextColor(Color.BLACK);
        textView.setPadding(10, 25, 10, 25);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(20);
        // The positive button is labelled unpaid and uses QueryCancelListener; the negative button
        // is labelled paid and uses QueryConfirmListener. setCancelable(false) makes the user pick
        // one.
        new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                .setCustomTitle(textView).setCancelable(false)
                .setPositiveButton("未完成付款", new QueryCancelListener(this))
                .setNegativeButton("已完成付款", new QueryConfirmListener(this)).show();
    }

    /**
     * 显示dialog
     */
    private void showProgressDialog(String message, boolean touch) {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(this, "", message, false, touch,
                    null);
        }
    }

    public static void startPayActivity(Activity activity, CloudPay payStatusService, PayDebugLog payParams, PayWebView webContainer, boolean needStatusQuery) {
        // Fills the statics before the activity starts; starting PayExcessiveActivity any other
        // way leaves them unset.
        payActivity = activity;
        PayExcessiveActivity.needStatusQuery = needStatusQuery;
        PayExcessiveActivity.payStatusService = payStatusService;
        PayExcessiveActivity.payParams = payParams;
        PayExcessiveActivity.webContainer = webContainer;
        Intent intent = new Intent(activity, PayExcessiveActivity.class);
        activity.startActivityForResult(intent, PayExternalConstant.REQUEST_CODE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the whole view tree so sizes and the portrait or landscape arrangement follow
        // the new configuration; new buttons replace the old fields.
        interfaceLayout();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected void onDestroy() {
        // Clearing the flag lets a later startPayActivity with the same parameters launch the
        // payment again.
        if (payParams != null) {
            payParams.setPayLaunched(false);
        }
        dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 按下 返回按钮回调
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed: instead of finishing, the activity closes the progress dialog and
            // asks whether payment was completed.
            dismiss();
            showDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        commitBtnClickable(false);
        dismiss();

        if (!transparent) {
            // When the page is visible, a progress dialog that cannot be cancelled covers it while
            // another screen is in front.
            showProgressDialog("加载中...", false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (payParams == null) {
            finish();
            return;
        }
        PayDebugLog.info("onResume mTransparent = " + transparent);
        commitBtnClickable(true);

        // First resume after startPayActivity: payLaunched is false, so selectPay runs. Returning
        // from the payment screen: payLaunched is true, so the transparent flag decides the
        // branch.
        if (!payParams.isPayLaunched()) {// 尚未发起支付时选择支付方式
            selectPay();
        } else {
            if (transparent) {// 如果界面透明查询server支付结果
                queryStatus(true);
            } else {// 否则关闭进度框
                dismiss();
            }
        }

    }
}
