/*
 * Payment screen that shows the order summary and a list of payment channels filtered from the
 * PayType extra, then sends the chosen channel to PayConnect or, for the balance wallet, opens a
 * PayDialogFragment. onCreate installs the static listeners that other classes read back through
 * the static getters, and onResume logs in or queries the balance so the wallet entry can be
 * shown. onActivityResult turns the bank-payment result into a PayResultListener call or a
 * BalanceConnect check, depending on ServerConfig.statusCode. The static fields are shared by
 * every instance, so the most recently created PayView's listeners are the ones in use.
 */
package com.torsaria.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torsaria.pay.dialog.ResultCallback;
import com.torsaria.pay.recharge.CheckResultListener;
import com.torsaria.pay.dialog.LoadingDialog;
import com.torsaria.pay.dialog.AccountStore;
import com.torsaria.pay.dialog.LoginCredentials;
import com.torsaria.pay.dialog.PayCallback;
import com.torsaria.pay.dialog.LoginTask;
import com.torsaria.pay.dialog.PayDialogFragment;
import com.torsaria.pay.dialog.LoginViewFactory;
import com.torsaria.pay.dialog.QueryTask;
import com.torsaria.pay.dialog.PayCallback2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayView extends FragmentActivity{
	/**
	 * Filled from the launching intent's extras in onCreate and reused when onActivityResult
	 * reports the result.
	 */
	String orderId = "";
	String userId = "";
	String goodsName = "";
	float price = 0;
	String tag = "";
	String details = "";
	String notifyUrl = "";
	/**
	 * The app's result listener is static so classes such as MyBalancePayListener can reach it
	 * without a PayView reference; it must be set before a payment finishes.
	 */
	static PayResultListener payResultListener;
	static PayCallback loginResultListener;
	static PayCallback2 registResultListener;
	static CheckResultListener checkResultListener;
	static ResultCallback payCheckResultListener;
	/**
	 * Comma-separated channel codes from the PayType extra, reduced in onCreate by the price and
	 * WeChat rules before the list is built.
	 */
	private String payType = "";//支付方式列表
	/**
	 * Read and updated by LoginCallback after a wallet login.
	 */
	public static TextView titleView;
	PayOptionAdapter adapter;
	/**
	 * Position of code 5 in the filtered list when present; otherwise it stays 0.
	 */
	int payTypeIndex = 0;
	
	/**
	 * Shown or hidden by LoginCallback depending on whether the wallet balance is zero.
	 */
	static LinearLayout payLayout;
	StringBuffer textBuffer;
	/**
	 * When unset, WeChat (code 7) is removed from the channel list in onCreate, so it must be set
	 * before this activity starts.
	 */
	private static String wxappid;//微信APPID
	
	
	public static String getWxappid() {
		return wxappid;
	}

	public static void setWxappid(String wxappid) {
		PayView.wxappid = wxappid;
	}

	public Activity getPayViewContext() {
		return this;
	}
	
	public static PayResultListener getPayResultListener() {
		return payResultListener;
	}

	public static void setPayResultListener(PayResultListener payResultListener) {
		PayView.payResultListener = payResultListener;
	}

	public static PayCallback getLoginResultListener() {
		return loginResultListener;
	}

	public static void setLoginResultListener(
			PayCallback loginResultListener) {
		PayView.loginResultListener = loginResultListener;
	}

	public static PayCallback2 getRegistResultListener() {
		return registResultListener;
	}

	public static void setRegistResultListener(
			PayCallback2 registResultListener) {
		PayView.registResultListener = registResultListener;
	}

	public static CheckResultListener getCheckResultListener() {
		return checkResultListener;
	}

	public static void setCheckResultListener(CheckResultListener checkResultListener) {
		PayView.checkResultListener = checkResultListener;
	}

	public static ResultCallback getPayCheckResultListener() {
		return payCheckResultListener;
	}

	public static void setPayCheckResultListener(
			ResultCallback payCheckResultListener) {
		PayView.payCheckResultListener = payCheckResultListener;
	}

	@Override
	protected void onResume() {
		
		// The account store is loaded here before any branch, even though the branches create
		// their own instances again.
		AccountStore loginAccountManager = new AccountStore(this);
		loginAccountManager.load();
		
		// With no external user name, stored accounts decide between an automatic login and a
		// device balance check.
		if (PayConnect.PAY_NAME == null) {
			//获取账号数组
			List<String> list = new AccountStore(this).listAccounts(new AccountStore(this).load());
			if(list.size()>0){
				//获取最后登录的用户
				SharedPreferences pref = this.getSharedPreferences(StringDecoder.decode("N4sKwb1RDpPCtVRGeKhx9f_PP8CJaFg6"), Context.MODE_PRIVATE);
				// An empty default means no last-login name was saved, which sends the flow to the
				// else branch that logs in as the last stored account.
				String username = pref.getString("last_paylogin_username", "");
				String pwd = new AccountStore(this).getPassword(username);
				if (!"".equals(username)) {
					LoginCredentials c = new LoginCredentials();
					c.setUserName(username);
					c.setPassword(pwd);
					new LoginTask(this,c,loginResultListener).execute();
				}else{
					String uName = list.get(list.size()-1);
					String pwd1 = new AccountStore(this).getPassword(uName);
					LoginCredentials c = new LoginCredentials();
					c.setUserName(uName);
					c.setPassword(pwd1);
					new LoginTask(this,c,loginResultListener).execute();
				}
			}else{
				// No stored accounts: the device check reports to checkResultListener, which
				// onCreate set to a CheckListener.
				PayConnect.getInstance(this).wapsCheck(this, checkResultListener);
			}
		} else {//使用外部传过来的用户名
			// The external name is used without a password, and only a balance query runs,
			// reported to a BalanceResultHandler.
			LoginCredentials c = new LoginCredentials();
			c.setUserName(PayConnect.PAY_NAME);
			new QueryTask(this, c, new BalanceResultHandler(this)).execute();
		}
		// The login or query tasks are started before super.onResume; they run asynchronously and
		// report through the listeners.
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The no-title feature must be requested before setContentView, because Android rejects
		// feature requests once content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		textBuffer = new StringBuffer();
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {  
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		super.onCreate(savedInstanceState);
		// Layouts and ids are looked up by name at run time, and getIdentifier returns 0 for a
		// name that does not exist.
		int id = getResources().getIdentifier("pay_view", "layout", getPackageName());
		setContentView(id);
		// The static listeners are replaced with handlers bound to this instance, so later login,
		// register and check results update this screen.
		setLoginResultListener(new LoginResultHandler(PayView.this));
		setRegistResultListener(new EmptyPayCallback(PayView.this));
		setCheckResultListener(new CheckListener(PayView.this));
		setPayCheckResultListener(new BalanceResultHandler(PayView.this));
		
		// The launching intent must carry extras; OrderId, GoodsName, Price and PayType are used
		// directly below.
		Bundle bundle = this.getIntent().getExtras();
		orderId = bundle.getString("OrderId");
		userId = bundle.getString("UserId");
		price = bundle.getFloat("Price");
		goodsName = bundle.getString("GoodsName");
		details = bundle.getString("Details");
		notifyUrl = bundle.getString("NotifyUrl");
		payType = bundle.getString("PayType");
		int layoutId = getResources().getIdentifier("goods_info", "id", getPackageName());
		int infoId = getResources().getIdentifier("goods_info_bg", "id", getPackageName());
		int goodsNameId = getResources().getIdentifier("goodsName", "id", getPackageName());
		int amountId = getResources().getIdentifier("amount", "id", getPackageName());
		int telephoneId = getResources().getIdentifier("telephone", "id", getPackageName());
		
		int listViewId = getResources().getIdentifier("listView", "id", getPackageName());
		int backId = getResources().getIdentifier("btn_back", "id", getPackageName());
		LinearLayout infoLayout = (LinearLayout)findViewById(infoId);
		// The rounded background is optional and applied only when the layout has goods_info_bg,
		// while the other views are required.
		if(null != infoLayout){
			infoLayout.setBackgroundDrawable(getShapeDrawable(7, "#FCFCFC"));
			infoLayout.setPadding(1, 1, 1, 1);
		}
		LinearLayout goodsinfolayout = (LinearLayout) findViewById(layoutId);
		goodsinfolayout.setFocusable(true);
		((TextView) findViewById(goodsNameId)).setText(goodsName);
		((TextView) findViewById(amountId)).setText("￥"+PayTools.getDecFormat(price));
		((TextView) findViewById(telephoneId)).setOnClickListener(new PhoneClickListener(PayView.this));
		ListView listView = (ListView)findViewById(listViewId);
		listView.setCacheColorHint(0);//使item背景透明
		// Maps each channel code to its list label; codes 1 and 6 share the bank label.
		Map<Integer,String> channelMap = new HashMap<Integer,String>();
		String typeYL = "银联"; 
		channelMap.put(1, typeYL);
		channelMap.put(2, "支付宝");
		channelMap.put(3, "充值卡");
		channelMap.put(4, "财付通");
		channelMap.put(5, "余额钱包");
		channelMap.put(6, "银联");
		channelMap.put(7, "微信支付");
		//同时开通1和6时，按金额只保留其中一个
		if(payType.contains("1") && payType.contains("6")){
			if(payType.length() > 1){
				if(price >= 500){
					if(payType.startsWith("1")){
						payType = payType.replace("1,", "");
					}else{
						payType = payType.replace(",1", "");
					}
					if(!payType.startsWith("6")){
						payType = payType.replace(",6", "");
						payType = "6,"+payType;
					}
				}else{
					if(payType.startsWith("6")){
						payType = payType.replace("6,", "");
					}else{
						payType = payType.replace(",6", "");
					}
				}
			}else{
				payType = "";
			}
		}
		// A single "1" becomes an empty list; otherwise only the "1," or ",1" entry is removed.
		if(price<0.01f && payType.contains("1")){//银联最低收款金额
			if(payType.length() > 1){
				if(payType.startsWith("1")){
					payType = payType.replace("1,", "");
				}else{
					payType = payType.replace(",1", "");
				}
			}else{
				payType = "";
			}
		}
		//未设置微信APPID时过滤掉微信支付
		if((PayTools.isNull(getWxappid()) && payType.contains("7"))){
			if(payType.length() > 1){
				if(payType.startsWith("7")){
					payType = payType.replace("7,", "");
				}else{
					payType = payType.replace(",7", "");
				}
			}else{
				payType = "";
			}
		}
		if(payType.contains("5")){
			String[] arr = payType.split(",");
			// Example: "2,5,3" gives index 1.
			payTypeIndex = Arrays.asList(arr).indexOf("5");
		}
		List<String> listType = new ArrayList<String>();
		// An empty string, "null", or "0" means no channels, which leads to the pause notice
		// below.
		if(!PayTools.isNull(payType) && !"0".equals(payType)){
			String[] payTypeArray = null;
			if(payType.contains(",")){
				payTypeArray = payType.split(",");
			}else{
				payTypeArray = new String[1];
				payTypeArray[0] = payType;
			}
			int[] typeList = new int[payTypeArray.length];
			List<Integer> listTypes = new ArrayList<Integer>();
			for(int i=0;i<payTypeArray.length;i++){
				typeList[i] = Integer.parseInt(payTypeArray[i]);
				// Codes of 8 or more are skipped, so listType and listTypes stay aligned one to
				// one.
				if(typeList[i]<8){
					listType.add(channelMap.get(typeList[i]));
					listTypes.add(typeList[i]);
				}
			}
			
			// 取资源id 
			int bankid = getResources().getIdentifier("wppay_logo_bankpay", "drawable", getPackageName());
			int alipayid = getResources().getIdentifier("wppay_logo_alipay", "drawable", getPackageName());
			int tenpayid = getResources().getIdentifier("wppay_logo_tenpay", "drawable", getPackageName());
			int cardpayid = getResources().getIdentifier("wppay_logo_cardpay", "drawable", getPackageName());
			String name = "A";
			name = name.replace("A", "");
			name = "wppay_logo_wa" + name + "ps";
			// The string steps produce the drawable name "wppay_logo_waps", used for code 5.
			int wapid = getResources().getIdentifier(name, "drawable", getPackageName());
			// Code 6 reuses the same bank drawable as code 1.
			int bank2pay = getResources().getIdentifier("wppay_logo_bankpay", "drawable", getPackageName());
			
			int wx = getResources().getIdentifier("wppay_logo_wechat", "drawable", getPackageName());
			
			Map<Integer,Integer> map_id = new HashMap<Integer,Integer>();
			map_id.put(1, bankid);
			map_id.put(2, alipayid);
			map_id.put(3, cardpayid);
			map_id.put(4, tenpayid);
			map_id.put(5, wapid);
			map_id.put(6, bank2pay);
			map_id.put(7, wx);
			adapter = new PayOptionAdapter(PayView.this, PayView.this, listType, listTypes, map_id);
			listView.setAdapter(adapter);
			
			//动态调整列表的高度
			//取第一项的视图
			View item = listView.getAdapter().getView(0, null, listView);
		    //测量这个视图的尺寸
		    item.measure(0, 0);
		    //根据测量完之后的尺寸获取高度
		    int mHeight = item.getMeasuredHeight();
		    int divider = listView.getDividerHeight();//分割线高度
		    // When measuring gives 0, 70 pixels is used instead; for example 4 channels with a
		    // divider of 2 give (70 + 2) × 4 = 288.
		    mHeight = mHeight == 0 ? 70 : mHeight;
		    LayoutParams params;
			params = listView.getLayoutParams();
		    params.height = (mHeight + divider) * listTypes.size();  
	        listView.setLayoutParams(params);  
			
		}
		// An empty channel list shows the pause notice, and its OK button closes the screen
		// through ExitDialogListener.
		if(listType.size()==0){
			PayTools.showDialog(PayView.this, "提示", "支付功能暂停，请稍后再试", android.R.drawable.ic_dialog_info,new ExitDialogListener(PayView.this));
		}
		
		Button backBtn = null;
		// The back button is optional and only wired when the layout defines btn_back.
		if(0 != backId){
			backBtn = ((Button)findViewById(backId));
			backBtn.setOnClickListener(new BackClickListener(PayView.this));
		}
		payLoader = new LoginViewFactory(this);
	}

	LoginViewFactory payLoader;
	//付款
	final void pay(Context context, String orderId, String appUserId, float totalFee, String subject, String body, String notifyUrl,PayResultListener listener,int selected,List typeList) {
		// selected is a list position and typeList holds channel codes in the same order, so
		// position 0 of "6,2" sends code 6.
		int type = (Integer) typeList.get(selected);
		if (type == 5) {
			// Only the wallet path checks for a non-positive amount and shows a toast; each branch
			// reports through PayView.getPayResultListener(). A code with no branch does nothing.
			if (totalFee <= 0) {
				Toast.makeText(context, "订单金额错误！", Toast.LENGTH_LONG).show();
				return;
			} else {
				wapsPay(context, orderId, appUserId, totalFee, subject, body, notifyUrl, PayView.getPayResultListener());
			}
		} else if (type == 1) {
			PayConnect.getInstance(context).bankPay(context, orderId, appUserId, totalFee, subject, body, notifyUrl, PayView.getPayResultListener());
		} else if (type == 2) {
			PayConnect.getInstance(context).aliPay(context, orderId, appUserId, totalFee, subject, body, notifyUrl, PayView.getPayResultListener());
		} else if (type == 3) {
			PayConnect.getInstance(context).cardPay(context, orderId, appUserId, totalFee, subject, body, notifyUrl, PayView.getPayResultListener());
		} else if (type == 4) {
			PayConnect.getInstance(context).tenPay(context, orderId, appUserId, totalFee, subject, body, notifyUrl, PayView.getPayResultListener());
		} else if (type == 6) {
			PayConnect.getInstance(context).tclBankPay(context, orderId, appUserId, totalFee, subject, body, notifyUrl, PayView.getPayResultListener());
		} else if (type == 7){
			PayConnect.getInstance(context).wxPay(context, orderId, appUserId, totalFee, subject, body, notifyUrl, PayView.getPayResultListener());
		}
	}
	
	final ShapeDrawable getShapeDrawable(float a, String color){
		// Eight values give all four corners the same x and y radius, for example 7 pixels for the
		// info background.
		float[] outerR = {a,a,a,a,a,a,a,a};
		RoundRectShape roundRectShape = new RoundRectShape(outerR,null,null);
		ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);
		// Color.parseColor throws IllegalArgumentException for a string it cannot parse.
		shapeDrawable.getPaint().setColor(Color.parseColor(color));
		return shapeDrawable;
	}
	
	private void wapsPay(final Context context, final String orderId,
			final String userId, final float price, final String goodsName, final String tag,
			final String notifyUrl, final PayResultListener listener) {
		switchContent(context, orderId, userId, price, goodsName, tag, notifyUrl, PayView.getPayResultListener());
		
    }
	
	public void switchContent(Context context, String orderId, String appUserId,
			float price, String goodsName, String tag, String notifyUrl,
			PayResultListener listener) {
		  // The loading dialog is shown and dismissed within this method, right after the fragment
		  // transaction is committed.
		  LoadingDialog loadingDialog = new LoadingDialog();
	      loadingDialog.show(PayView.this, "加载中,请稍后...");
	      loadingDialog.showMessage("跳转中...");
	      PayDialogFragment payFragment = PayDialogFragment.newInstance(context, orderId, appUserId, price, goodsName, tag, notifyUrl, PayView.getPayResultListener());
	      FragmentManager manager = getSupportFragmentManager();
	      FragmentTransaction transtion = manager.beginTransaction();
	      transtion.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
	      // The fragment is added without a container and tagged "df", so the fragment shows
	      // itself rather than going into the layout.
	      transtion.add(payFragment, "df");
	      // commitAllowingStateLoss avoids the exception a normal commit throws after the activity
	      // state is saved, at the cost of possibly losing this change.
	      transtion.commitAllowingStateLoss();
	      loadingDialog.dismiss();
    }
	

	public MyBalancePayListener getMyBalancePayResultListener() {
		// A new listener object is returned on each call.
		return new MyBalancePayListener(this);
	}
	
	
	@Override
	   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results without a pay_result extra, including other activities' results, are ignored.
        if (data == null || data.getStringExtra("pay_result") == null) {
            return;
        }
        /*************************************************
         * 银联返回结果说明：
         * <p/>
         * 当pay_result为"success"时，交易成功
         * 当pay_result为"fail"时，交易失败
         * 当pay_result为"cancel"时，交易取消
         */
        String str = data.getStringExtra("pay_result");
        if (str.equalsIgnoreCase("success")) {
        	// statusCode 0 reports straight to the app listener as channel 6 with this order's id
        	// and price; statusCode 1 asks BalanceConnect to check the result instead. Any other
        	// value does nothing.
        	if(ServerConfig.statusCode==0){//使用银联支付成功
        		PayView.getPayResultListener().onPayFinish(PayView.this, orderId, 0, "支付成功", 6, price, this.goodsName);
        	}else if(ServerConfig.statusCode==1){//使用银联托管充值成功
        		BalanceConnect.getInstance(PayView.this).checkTclResult();
        	}
        } else if (str.equalsIgnoreCase("fail")) {
        	if(ServerConfig.statusCode==0){
        		PayView.getPayResultListener().onPayFinish(PayView.this, orderId, -1, "支付失败", 6, price, this.goodsName);
        	}else if(ServerConfig.statusCode==1){
        		BalanceConnect.getInstance(PayView.this).checkTclResult();
        	}
        } else if (str.equalsIgnoreCase("cancel")) {
        	// Cancel reports -1 with the same message for both status codes, unlike success and
        	// fail.
        	if(ServerConfig.statusCode==0){
        		PayView.getPayResultListener().onPayFinish(PayView.this, orderId, -1, "支付取消", 6, price, this.goodsName);
        	}else if(ServerConfig.statusCode==1){
        		PayView.getPayResultListener().onPayFinish(PayView.this, orderId, -1, "支付取消", 6, price, this.goodsName);
        	}
        }
    }
}
