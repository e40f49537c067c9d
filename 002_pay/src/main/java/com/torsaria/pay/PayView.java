package com.torsaria.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torsaria.pay.recharge.CheckResultListener;
import com.torsaria.pay.recharge.LoadingDialog;
import com.torsaria.pay.recharge.LoginResultListener;
import com.torsaria.pay.recharge.PayAccount;
import com.torsaria.pay.recharge.PayActionListener;
import com.torsaria.pay.recharge.PayDatabase;
import com.torsaria.pay.recharge.PayDialogFragment;
import com.torsaria.pay.recharge.PayNameHolder;
import com.torsaria.pay.recharge.PayNameQueryTask;
import com.torsaria.pay.recharge.RegistResultListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayView extends FragmentActivity{
	String orderNo = "";
	String productName = "";
	String title = "";
	float amount = 0f;
	String remark = "";
	String description = "";
	String detail = "";
	private String payTypes = "";
	static PayResultListener payResultListener;
	static LoginResultListener loginResultListener;
	static RegistResultListener registResultListener;
	static CheckResultListener checkResultListener;
	static PayActionListener payCheckResultListener;
	public static String getWxappid() {
		return wxappid;
	}

	public static void setWxappid(String wxappid) {
		PayView.wxappid = wxappid;
	}

	private static String wxappid;
	PayOptionAdapter payTypeAdapter;
	int payTypeIndex = 0;
	public Activity getPayViewContext(){
		return this;
	}
	static LinearLayout rootLayout;
	public static TextView noticeView;
	StringBuffer contentBuffer;
	PayDatabase database;

	public static PayResultListener getPayResultListener() {
		return payResultListener;
	}

	public static void setPayResultListener(PayResultListener payResultListener) {
		PayView.payResultListener = payResultListener;
	}

	public static LoginResultListener getLoginResultListener() {
		return loginResultListener;
	}

	public static void setLoginResultListener(
			LoginResultListener loginResultListener) {
		PayView.loginResultListener = loginResultListener;
	}

	public static RegistResultListener getRegistResultListener() {
		return registResultListener;
	}

	public static void setRegistResultListener(
			RegistResultListener registResultListener) {
		PayView.registResultListener = registResultListener;
	}

	public static CheckResultListener getCheckResultListener() {
		return checkResultListener;
	}

	public static void setCheckResultListener(
			CheckResultListener checkResultListener) {
		PayView.checkResultListener = checkResultListener;
	}

	public static PayActionListener getPayCheckResultListener() {
		return payCheckResultListener;
	}

	public static void setPayCheckResultListener(
			PayActionListener payCheckResultListener) {
		PayView.payCheckResultListener = payCheckResultListener;
	}

	@Override
	protected void onResume() {
		PayAccount account = new PayAccount(this);
		account.load();
		try {
			if(PayConnect.PAY_NAME!=null){
				try {
					PayNameHolder holder = new PayNameHolder();
					holder.setName(PayConnect.PAY_NAME);
					PayNameQueryTask task = new PayNameQueryTask(this, holder, new PayStateListener(this));
					task.execute(new Void[0]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);//自带title隐藏
		contentBuffer = new StringBuffer();
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		super.onCreate(savedInstanceState);
		setContentView(this.getResources().getIdentifier(StringDecoder.decode(StringKeys.layoutResName), StringDecoder.decode(StringKeys.layoutType), this.getPackageName())); //布局inflate
		setLoginResultListener(new LoginCallback(this));
		setRegistResultListener(new EmptyPayCallback(this));
		setCheckResultListener(new BalanceCheckListener(this));
		setPayCheckResultListener(new PayStateListener(this));
		Bundle extras = getIntent().getExtras();
		orderNo = extras.getString(StringDecoder.decode(StringKeys.extraOrderNo));
		productName = extras.getString(StringDecoder.decode(StringKeys.extraProductName));
		amount = extras.getFloat(StringDecoder.decode(StringKeys.extraAmount));
		title = extras.getString(StringDecoder.decode(StringKeys.extraTitle));
		description = extras.getString(StringDecoder.decode(StringKeys.extraDescription));
		detail = extras.getString(StringDecoder.decode(StringKeys.extraDescription)); //same as above
		payTypes = extras.getString(StringDecoder.decode(StringKeys.extraPayTypes));
		Log.e("pay view pay_type=", payTypes + " **");
		int rootId = getResources().getIdentifier(StringDecoder.decode(StringKeys.rootLayoutName), StringDecoder.decode(StringKeys.idType), getPackageName());
		int bgId = getResources().getIdentifier(StringDecoder.decode(StringKeys.backgroundLayoutName), StringDecoder.decode(StringKeys.idType), getPackageName());
		int titleId = getResources().getIdentifier(StringDecoder.decode(StringKeys.titleViewName), StringDecoder.decode(StringKeys.idType), getPackageName());
		int amountId = getResources().getIdentifier(StringDecoder.decode(StringKeys.amountViewName), StringDecoder.decode(StringKeys.idType), getPackageName());
		int payBtnID = getResources().getIdentifier(StringDecoder.decode(StringKeys.payButtonName), StringDecoder.decode(StringKeys.idType), getPackageName());
		int listID = getResources().getIdentifier(StringDecoder.decode(StringKeys.listViewName), StringDecoder.decode(StringKeys.idType), getPackageName());
		int btnID = getResources().getIdentifier(StringDecoder.decode(StringKeys.closeButtonName), StringDecoder.decode(StringKeys.idType), getPackageName());
		LinearLayout bg = (LinearLayout)findViewById(bgId);
		if(bg!=null){
			ShapeDrawable shape = getShapeDrawable(7f, "#FCFCFC");
			bg.setBackgroundDrawable(shape);
			bg.setPadding(1, 1, 1, 1);
		}
		LinearLayout rootView = (LinearLayout)findViewById(rootId);
		rootView.setFocusable(true);
		TextView tv = (TextView)findViewById(titleId);
		tv.setText(title);
		TextView amountView = (TextView)findViewById(amountId);
		amountView.setText("\uffe5" + PayTools.getDecFormat(amount));
		TextView payBtn = (TextView)findViewById(payBtnID);
		payBtn.setOnClickListener(new PayClickListener(this));
		ListView list = (ListView)findViewById(listID);
		list.setCacheColorHint(Color.TRANSPARENT);

		List<String> listItems = new ArrayList<String>();
		Map<Integer, String> typeMap = new HashMap<Integer, String>();
		typeMap.put(1, "银联");
		typeMap.put(2, "支付宝");
		typeMap.put(3, "充值卡");
		typeMap.put(4, "财付通");
		typeMap.put(5, "余额钱包");
		typeMap.put(6, "银联");
		typeMap.put(7, "微信支付");
		if(payTypes.contains("1") && payTypes.contains("6")){ //both bank pay types
			if(payTypes.length() > 1){
				if(amount >= 500f){//金额不低于500时只保留TCL银联并排在首位
					if(payTypes.startsWith("1"))
						payTypes = payTypes.replace("1,", "");
					else
						payTypes = payTypes.replace(",1", "");
					if(!payTypes.startsWith("6")){
						payTypes = payTypes.replace(",6", "");
						payTypes = "6," + payTypes;
					}
				}else{ //金额低于500时去掉TCL银联
					if(payTypes.startsWith("6"))
						payTypes = payTypes.replace("6,", "");
					else
						payTypes = payTypes.replace(",6", "");
				}
			}else
				payTypes = "";
		}
		if(payTypes.contains("5")){
			String[] arr = payTypes.split(",");
			payTypeIndex = Arrays.binarySearch(arr, "5"); //!need sort before calling
		}
		if(amount < 0.01f && payTypes.contains("1")){//金额过小时不能使用银联
			if(payTypes.length() > 1){
				if(payTypes.startsWith("1"))
					payTypes = payTypes.replace("1,", "");
				else
					payTypes = payTypes.replace(",1", "");
			}else
				payTypes = "";
		}
		if(PayTools.isNull(getWxappid()) && payTypes.contains("7")){
			if(payTypes.length() > 1){
				if(payTypes.startsWith("7"))
					payTypes = payTypes.replace("7,", "");
				else
					payTypes = payTypes.replace(",7", "");
			}else
				payTypes = "";
		}
		List<Integer> indexList = new ArrayList<Integer>();
		if(PayTools.isNull(payTypes) || "0".equals(payTypes)){
			
		}else{
			String[] arr;
			if(payTypes.contains(","))
				arr = payTypes.split(",");
			else{
				arr = new String[]{payTypes};
			}
			int[] identifies = new int[arr.length];
			for(int i=0;i<arr.length;i++){
				identifies[i] = Integer.parseInt(arr[i]);
				if( identifies[i] < 8){
					listItems.add(typeMap.get(identifies[i]));
					indexList.add(identifies[i]);
				}
			}

			int bankItem, aliItem, tenItem, cardItem, balanceItem, tclItem, wxpayItem;
			bankItem = getResources().getIdentifier(StringDecoder.decode(StringKeys.bankItemName), StringDecoder.decode(StringKeys.itemType), getPackageName());
			aliItem = getResources().getIdentifier(StringDecoder.decode(StringKeys.aliItemName), StringDecoder.decode(StringKeys.itemType), getPackageName());
			tenItem = getResources().getIdentifier(StringDecoder.decode(StringKeys.tenItemName), StringDecoder.decode(StringKeys.itemType), getPackageName());
			cardItem = getResources().getIdentifier(StringDecoder.decode(StringKeys.cardItemName), StringDecoder.decode(StringKeys.itemType), getPackageName());
			String suffix = "A".replace("A", "");
			balanceItem = getResources().getIdentifier(StringDecoder.decode(StringKeys.balanceItemName) + suffix + "ps", StringDecoder.decode(StringKeys.itemType), getPackageName());
			tclItem = getResources().getIdentifier(StringDecoder.decode(StringKeys.bankItemName), StringDecoder.decode(StringKeys.itemType), getPackageName());
			wxpayItem = getResources().getIdentifier(StringDecoder.decode(StringKeys.wxItemName), StringDecoder.decode(StringKeys.itemType), getPackageName());
			Map<Integer, Integer> itemMap = new HashMap<Integer, Integer>();
			itemMap.put(1, bankItem);
			itemMap.put(2, aliItem);
			itemMap.put(3, cardItem);
			itemMap.put(4, tenItem);
			itemMap.put(5, balanceItem);
			itemMap.put(6, tclItem);
			itemMap.put(7, wxpayItem);
			payTypeAdapter = new PayOptionAdapter(this, this, listItems, indexList, itemMap);
			list.setAdapter(payTypeAdapter);

			View listItem = list.getAdapter().getView(0, null, list);
			listItem.measure(0, 0);
			int listItemHeight = listItem.getMeasuredHeight();
			int dividerHeight = list.getDividerHeight();
			if(listItemHeight == 0)
				listItemHeight = 70;
			ViewGroup.LayoutParams params = list.getLayoutParams();
			params.height = (listItemHeight + dividerHeight) * indexList.size();
			list.setLayoutParams(params);
		}
		if(listItems.size()==0){
			PayTools.showDialog(PayView.this, "提示", "支付功能暂停，请稍后再试", 17301659, new DialogConfirmListener(this));
		}
		ConfirmClickListener listener = null;
		if(btnID!=0)
			((Button)findViewById(btnID)).setOnClickListener( new ConfirmClickListener(this) );
		database = new PayDatabase(this);
	}

	final void pay(Context context, String orderNo, String productName, float price, String title, String desc, String extra, final PayResultListener listener, int index, List<Integer> indexList){
		int paytype = indexList.get(index);
		if(paytype == 5){ //balance pay
			if(price <= 0f){
				Toast.makeText(context, "订单金额错误！", Toast.LENGTH_LONG).show();
			}else{
				wapsPay(context, orderNo, productName, price, title, desc, extra, getPayResultListener());
			}
		}else if(paytype==1){//bank pay
			PayConnect.getInstance(context).bankPay(context, orderNo, productName, price, title, desc, extra, getPayResultListener());
		}else if(paytype==2){//ali pay
			PayConnect.getInstance(context).aliPay(context, orderNo, productName, price, title, desc, extra, getPayResultListener());
		}else if(paytype==3){//card pay
			PayConnect.getInstance(context).cardPay(context, orderNo, productName, price, title, desc, extra, getPayResultListener());
		}else if(paytype==4){//ten pay
			PayConnect.getInstance(context).tenPay(context, orderNo, productName, price, title, desc, extra, getPayResultListener());
		}else if(paytype==6){//tcl bank
			PayConnect.getInstance(context).tclBankPay(context, orderNo, productName, price, title, desc, extra, getPayResultListener());
		}else if(paytype==7){//wx pay
			PayConnect.getInstance(context).wxPay(context, orderNo, productName, price, title, desc, extra, getPayResultListener());
		}
	}

	final ShapeDrawable getShapeDrawable(float radius, String color) {
		float[] radiuses = new float[] { radius, radius, radius, radius,
				radius, radius, radius, radius };
		ShapeDrawable shape = new ShapeDrawable(new RoundRectShape(radiuses,
				null, null));
		shape.getPaint().setColor(Color.parseColor(color));
		return shape;
	}
	
	private void wapsPay(Context context, String orderNo, String productName, float amount, String title, String desc, String extra, PayResultListener listener){
		switchContent(context, orderNo, productName, amount, title, desc, extra, getPayResultListener());
	}

	public void switchContent(Context context, String orderNo, String productName, float amount, String title, String desc, String extra, PayResultListener listener) {
		LoadingDialog l = new LoadingDialog();
		l.show(this, "加载中,请稍后...");
		l.setMessage("跳转中...");
		PayDialogFragment fragment = PayDialogFragment.create(context, orderNo, productName, amount, title, desc, extra, getPayResultListener()); 
		FragmentManager manager = this.getSupportFragmentManager();
		FragmentTransaction fts = manager.beginTransaction();
		fts.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		fts.add(fragment, "df");
		fts.commitAllowingStateLoss();
		l.dismiss();
	}
public BalanceResultCallback getMyBalancePayResultListener() {
	BalanceResultCallback myPayResultListener = new BalanceResultCallback(PayView.this);
	return myPayResultListener;
}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(data==null)
			return;
		String returnVal = data.getExtras().getString("pay_result");
		if(returnVal.equalsIgnoreCase(StringDecoder.decode(StringKeys.successAction))){
			if(StringDecoder.payResultMode == 0){
				getPayResultListener().onPayFinish(this, orderNo, 0, "支付成功", 6, amount, title);
			}else if(StringDecoder.payResultMode == 1){
				BalanceConnect.getInstance(this).checkTclResult();
			}
		}else if(returnVal.equalsIgnoreCase(StringDecoder.decode(StringKeys.failAction))){
			if(StringDecoder.payResultMode == 0){
				getPayResultListener().onPayFinish(this, orderNo, -1, "支付失败", 6, amount, title);
			}else if(StringDecoder.payResultMode == 1){
				BalanceConnect.getInstance(this).checkTclResult();
			}
		}else if(returnVal.equalsIgnoreCase(StringDecoder.decode(StringKeys.cancelAction))){
			if(StringDecoder.payResultMode == 0){
				getPayResultListener().onPayFinish(this, orderNo, -1, "支付取消", 6, amount, title);
			}else if(StringDecoder.payResultMode == 1){
				getPayResultListener().onPayFinish(this, orderNo, -1, "支付取消", 6, amount, title);
			}
		}
	}

}
