/*
 * Builds the recharge screen. The static newInstance factories store order data in static fields,
 * and onCreate installs a fresh callback map and a ResultListener as the shared pay callback.
 * onCreateView resolves each resource by name at runtime, fills in the name, price, description
 * and balance, builds the channel list from comma-separated channel codes, and wires the click
 * listeners. A row click returns through PayClickListener into startPayment, which maps the row
 * position to a channel code. Because this state is static, every instance shares it, and the last
 * created fragment owns the callback.
 */
package com.torsaria.pay.recharge;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsaria.pay.BalanceConnect;
import com.torsaria.pay.PayTools;
import com.torsaria.pay.RechargeDialog;
import com.torsaria.pay.StringDecoder;
import com.torsaria.pay.StringKeys;
import com.torsaria.pay.dialog.ListToggleListener;
import com.torsaria.pay.dialog.PaymentStarter;
import com.torsaria.pay.dialog.ResultCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RechargeFragment extends Fragment{
	
	static String orderId = "";
	static String payDescription = "";
	static String goodsName = "";
	static float amount = 0;
	private static String goodsDesc = "";
	static float balance = 0.0F;
	private static float discount = 0F;
	static String notifyUrl = "";
	static String extraData = "";
	static PaymentStarter payConfig;
	/**
	 * Comma-separated channel codes that onCreateView turns into list rows, in this order; a value
	 * of "0" or an empty value yields no rows.
	 */
	private static String payChannels = "1,2,4,3";
	/**
	 * Created in onCreate and cleared in onCreateView, so it is valid only after onCreate has run.
	 */
	public static Map callbackMap;
	static ViewPager viewPager;
	TextView balanceView;
	/**
	 * This is static, so PayClickListener and the card-payment path read whichever listener the
	 * most recent onCreate installed.
	 */
	static BalanceCallback payCallback;
	ResultCallback actionListener = new DefaultActionListener(this);

	public static BalanceCallback getPayCallback() {
		return payCallback;
	}

	public static void setPayCallback(BalanceCallback payCallback) {
		RechargeFragment.payCallback = payCallback;
	}
	
    /**
     * The fragment object itself holds nothing; all arguments go into static fields that
     * onCreateView reads later, so this must run before the view is created.
     */
    public static RechargeFragment newInstance(String orderId, 
    		String payDescription, 
    		float amount, 
    		String goodsName,
    		String notifyUrl, 
    		String extraData,
    		PaymentStarter payConfig,
    		ViewPager viewPager,
    		String goodsDesc,
    		float balance){
    	RechargeFragment pf = new RechargeFragment();
		RechargeFragment.orderId = orderId;
		RechargeFragment.payDescription = payDescription;
		RechargeFragment.amount = amount;
		RechargeFragment.goodsName = goodsName;
		RechargeFragment.notifyUrl = notifyUrl;
		RechargeFragment.extraData = extraData;
		RechargeFragment.viewPager = viewPager;
		RechargeFragment.goodsDesc = goodsDesc;
		RechargeFragment.balance = balance;
		RechargeFragment.payConfig = payConfig;
		return pf;
	}
    /**
     * Only viewPager is updated; the order fields keep whatever the previous full newInstance call
     * stored.
     */
    public static RechargeFragment newInstance(ViewPager viewPager){
    	RechargeFragment pf = new RechargeFragment();
		RechargeFragment.viewPager = viewPager;
		return pf;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState){
    	super.onCreate(savedInstanceState);
    	// A new map is made for each created fragment, and it replaces the map that other
    	// instances share.
    	callbackMap = new HashMap();
    	setPayCallback(new ResultListener(this));
    }

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Layout and view ids are looked up by name through getIdentifier with decoded keys, so
		// the names must exist in the host package's resources.
		int layoutId = this.getResources().getIdentifier(StringDecoder.decode(StringKeys.RECHARGE_LAYOUT), 
    			StringDecoder.decode(StringKeys.RES_TYPE_LAYOUT), getActivity().getPackageName());
		try {
			// When no order was supplied, default values and a time-based order id are filled in;
			// the catch block applies the same defaults.
			if(RechargeFragment.orderId==null){
				amount = 0;
				goodsDesc = "";
				RechargeFragment.orderId=System.currentTimeMillis()+"";
				RechargeFragment.payDescription = "";
				RechargeFragment.goodsName="123";
				RechargeFragment.notifyUrl = "asd";
				RechargeFragment.extraData = "";
			}
		} catch (Exception e) {
			amount = 0;
			goodsDesc = "";
			RechargeFragment.orderId=System.currentTimeMillis()+"";
			RechargeFragment.payDescription = "";
			RechargeFragment.goodsName="123";
			RechargeFragment.notifyUrl = "asd";
			RechargeFragment.extraData = "";
			e.printStackTrace();
		}
		
		callbackMap.clear();
		int goodsNameId = this.getResources().getIdentifier(StringDecoder.decode(StringKeys.GOODS_NAME_ID), 
    			StringDecoder.decode(StringKeys.RES_TYPE_ID), getActivity().getPackageName());
		int priceId = this.getResources().getIdentifier(StringDecoder.decode(StringKeys.PRICE_ID), 
    			StringDecoder.decode(StringKeys.RES_TYPE_ID), getActivity().getPackageName());
		int rechargeId = this.getResources().getIdentifier(StringDecoder.decode(StringKeys.RECHARGE_ID), 
    			StringDecoder.decode(StringKeys.RES_TYPE_ID), getActivity().getPackageName());
		int closeId = this.getResources().getIdentifier(StringDecoder.decode(StringKeys.CLOSE_ID), 
    			StringDecoder.decode(StringKeys.RES_TYPE_ID), getActivity().getPackageName());
		int channelListId = this.getResources().getIdentifier(StringDecoder.decode(StringKeys.CHANNEL_LIST_ID), 
    			StringDecoder.decode(StringKeys.RES_TYPE_ID), getActivity().getPackageName());
		int wxId = this.getResources().getIdentifier(StringDecoder.decode(StringKeys.WX_ID), 
    			StringDecoder.decode(StringKeys.RES_TYPE_ID), getActivity().getPackageName());
		this.getResources().getIdentifier(StringDecoder.decode(StringKeys.WX_DESCRIPTION_ID), 
    			StringDecoder.decode(StringKeys.RES_TYPE_ID), getActivity().getPackageName());
		int linkId = this.getResources().getIdentifier(StringDecoder.decode(StringKeys.LINK_ID), 
    			StringDecoder.decode(StringKeys.RES_TYPE_ID), getActivity().getPackageName());
		int alertDescriptionId = this.getResources().getIdentifier(StringDecoder.decode(StringKeys.ALERT_DESCRIPTION_ID), 
    			StringDecoder.decode(StringKeys.RES_TYPE_ID), getActivity().getPackageName());
		int balanceId = this.getResources().getIdentifier(StringDecoder.decode(StringKeys.BALANCE_ID), 
    			StringDecoder.decode(StringKeys.RES_TYPE_ID), getActivity().getPackageName());
		int alipayId = this.getResources().getIdentifier(StringDecoder.decode(StringKeys.ALIPAY_ID), 
    			StringDecoder.decode(StringKeys.RES_TYPE_ID), getActivity().getPackageName());
		int payButtonId = this.getResources().getIdentifier(StringDecoder.decode(StringKeys.PAY_BUTTON_ID), 
    			StringDecoder.decode(StringKeys.RES_TYPE_ID), getActivity().getPackageName());
		int closeLaoutId = this.getResources().getIdentifier(StringDecoder.decode(StringKeys.CLOSE_LAYOUT_ID), 
    			StringDecoder.decode(StringKeys.RES_TYPE_ID), getActivity().getPackageName());
		int closeTextId = this.getResources().getIdentifier(StringDecoder.decode(StringKeys.CLOSE_TEXT_ID), 
    			StringDecoder.decode(StringKeys.RES_TYPE_ID), getActivity().getPackageName());

		int listOpenTextId = this.getResources().getIdentifier(StringDecoder.decode(StringKeys.LIST_OPEN_TEXT), 
    			StringDecoder.decode(StringKeys.RES_TYPE_STRING), getActivity().getPackageName());
		int listCloseTextId = this.getResources().getIdentifier(StringDecoder.decode(StringKeys.LIST_CLOSE_TEXT), 
    			StringDecoder.decode(StringKeys.RES_TYPE_STRING), getActivity().getPackageName());
		
		// The view is inflated without attaching it to the container, because the fragment manager
		// adds the returned view.
		View mRechargeFragment = inflater.inflate(layoutId, container, false);
		mRechargeFragment.setId(0x3e3);
		
		LinearLayout priceLayout = (LinearLayout) mRechargeFragment.findViewById(goodsNameId);
		priceLayout.setFocusable(true);
		TextView nameText = (TextView) mRechargeFragment.findViewById(priceId);
		nameText.setText(goodsName);
		TextView priceText = (TextView) mRechargeFragment.findViewById(rechargeId);
		priceText.setText("￥"+PayTools.getDecFormat(amount));
		TextView wxDescriptionText = (TextView) mRechargeFragment.findViewById(alertDescriptionId);
		// Only descriptions longer than 12 characters are cut, to their first 11 plus an ellipsis:
		// a 15-character text shows 11 characters and "...", while a 12-character text is shown
		// whole.
		if(goodsDesc.length()>12){
			wxDescriptionText.setText(goodsDesc.substring(0, 11)+"...");
		}else{
			wxDescriptionText.setText(goodsDesc);
		}
		balanceView = (TextView) mRechargeFragment.findViewById(balanceId);
		balanceView.setText("￥"+PayTools.getDecFormat(balance));
		
		TextView descriptionText = (TextView) mRechargeFragment.findViewById(closeTextId);
		TextView btnClose = (TextView) mRechargeFragment.findViewById(closeId);
		btnClose.setOnClickListener(new BalanceClickListener(this));

		TextView aboutRecharge = (TextView) mRechargeFragment.findViewById(linkId);
		aboutRecharge.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		aboutRecharge.setOnClickListener(new LinkClickListener(this));
		
		ListView channelListView = (ListView) mRechargeFragment.findViewById(channelListId);
		// A zero cache colour hint makes the list background transparent while scrolling.
		channelListView.setCacheColorHint(0);
		// Keys are channel codes; codes 1 and 6 share the same label.
		Map payNameMap = new HashMap();//渠道组装
		payNameMap.put(1, "银联手机充值");
		payNameMap.put(2, "支付宝充值");
		payNameMap.put(3, "充值卡充值");
		payNameMap.put(4, "财付通充值");
		payNameMap.put(6, "银联手机充值");
		List textList = new ArrayList();
		List typeList = new ArrayList();
		// For "1,2,4,3" the split gives four codes, each below 7, so textList gets four labels and
		// typeList holds 1, 2, 4, 3 in that order. A single code with no comma becomes a
		// one-element array. A part that is not numeric makes parseInt throw.
		if(!PayTools.isNull(payChannels)&&!"0".equals(payChannels)){
			String[] typeArray;
			if(payChannels.contains(",")){
				typeArray = payChannels.split(",");
			}else{
				typeArray = new String[1];
				typeArray[0] = payChannels;
			}
			int[] types = new int[typeArray.length];
			for (int i = 0; i < typeArray.length; i++) {
				types[i] = Integer.parseInt(typeArray[i]);
				// A code below 7 with no map entry still adds a row, but its label is null.
				if(types[i]<7){
					textList.add(payNameMap.get(types[i]));
					typeList.add(types[i]);
				}
			}
			
			int unspayMipcaId = this.getResources().getIdentifier(StringDecoder.decode(StringKeys.UNSPAY_ICON), 
	    			StringDecoder.decode(StringKeys.ICON_RES_TYPE), getActivity().getPackageName());
			int wxpayMipcaId = this.getResources().getIdentifier(StringDecoder.decode(StringKeys.WXPAY_ICON), 
	    			StringDecoder.decode(StringKeys.ICON_RES_TYPE), getActivity().getPackageName());
			int cardpayMipcaId = this.getResources().getIdentifier(StringDecoder.decode(StringKeys.CARDPAY_ICON), 
	    			StringDecoder.decode(StringKeys.ICON_RES_TYPE), getActivity().getPackageName());
			int alipayMipcaId = this.getResources().getIdentifier(StringDecoder.decode(StringKeys.ALIPAY_ICON), 
	    			StringDecoder.decode(StringKeys.ICON_RES_TYPE), getActivity().getPackageName());
			int defaultMipcaId = this.getResources().getIdentifier(StringDecoder.decode(StringKeys.UNSPAY_ICON), 
	    			StringDecoder.decode(StringKeys.ICON_RES_TYPE), getActivity().getPackageName());
			// Keys are the same channel codes as in typeList; code 6 uses the icon resolved from
			// the same key as code 1.
			Map iconMap = new HashMap();//图标组装
			iconMap.put(1, unspayMipcaId);
			iconMap.put(2, wxpayMipcaId);
			iconMap.put(3, alipayMipcaId);
			iconMap.put(4, cardpayMipcaId);
			iconMap.put(6, defaultMipcaId);
			channelListView.setAdapter(new ChannelAdapter(this, getActivity(), textList, typeList, iconMap));
			
			// The list is sized from the first row. Its measured height falls back to 70 px when
			// it is 0. The total is (row + divider) × row count: with 70 px rows, a 1 px divider
			// and four channels, that is 284 px, so every row shows without scrolling.
			View listItem = channelListView.getAdapter().getView(0, null, channelListView);
			listItem.measure(0,0);
			int listItemHeight = listItem.getMeasuredHeight();
			int dividerHeight = channelListView.getDividerHeight();
			if(listItemHeight==0){
				listItemHeight=70;
			}
			LayoutParams params = channelListView.getLayoutParams();
			params.height = (listItemHeight+dividerHeight)*typeList.size();
			channelListView.setLayoutParams(params);
		}
		//默认通知、
		if(textList.size()==0){
			PayTools.showDialog(getActivity(), "提示", "支付功能暂停，请稍后再试", 
					android.R.drawable.ic_dialog_info, new DialogConfirmListener(this));
		}
		
		RelativeLayout mipcaBtn = (RelativeLayout)mRechargeFragment.findViewById(wxId);
		mipcaBtn.setOnClickListener(new WechatPayClickListener(this));
		RelativeLayout alipayBtn = (RelativeLayout)mRechargeFragment.findViewById(alipayId);
		alipayBtn.setOnClickListener(new AlipayClickListener(this));
		Button confirmPayBtn = (Button) mRechargeFragment.findViewById(payButtonId);
		confirmPayBtn.setOnClickListener(new ConfirmClickListener(this));
		
		RelativeLayout payLayout = (RelativeLayout) mRechargeFragment.findViewById(closeLaoutId);
		// The toggle receives the list, the link and the description views along with both string
		// ids, so it can switch between the open and close texts.
		payLayout.setOnClickListener(new ListToggleListener(this, channelListView, 
				aboutRecharge,descriptionText,listCloseTextId,listOpenTextId));
		
		return mRechargeFragment;
	}
   //开始充值
	void startPayment(Context context, String iapId, String iapKey, float price, String payAppName, String payDesc,
			String callbackUrl, final BalanceCallback payCallback, int position, List payChannelsList){
		int payType = (Integer) payChannelsList.get(position);
		if(payType==1){
			RechargeDialog mDialog = new RechargeDialog();
			mDialog.show(context, iapId, iapKey, price, payAppName, payDesc, callbackUrl, payCallback, position, payChannelsList,"银联手机充值");//银联充值
		}else if(payType==2){
			RechargeDialog mDialog = new RechargeDialog();
			mDialog.show(context, iapId, iapKey, price, payAppName, payDesc, callbackUrl, payCallback, position, payChannelsList,"支付宝充值");//支付宝充值
		}else if(payType==4){
			RechargeDialog mDialog = new RechargeDialog();
			mDialog.show(context, iapId, iapKey, price, payAppName, payDesc, callbackUrl, payCallback, position, payChannelsList,"财付通充值");//财付通充值
		}else if(payType==3){
			// This path passes the static getPayCallback() rather than the payCallback parameter,
			// so it reports to the listener set in onCreate.
			BalanceConnect.getInstance(context).cardPay(context, iapId, iapKey, price, payAppName, 
					payDesc, callbackUrl, getPayCallback());//充值卡
		}else if(payType==6){
			RechargeDialog mDialog = new RechargeDialog();
			mDialog.show(context, iapId, iapKey, price, payAppName, payDesc, callbackUrl, payCallback, position, payChannelsList,"银联手机充值");//银联充值
		}
	}
	
    /**
     * Gives each corner the same radius; the eight values are x/y pairs for the four corners. The
     * colour goes through Color.parseColor, which accepts forms such as "#RRGGBB" and throws
     * IllegalArgumentException for strings it cannot parse.
     */
    final ShapeDrawable createRoundRectDrawable(float radius, String color) {
    	ShapeDrawable drawable = new ShapeDrawable(new RoundRectShape(new float[]{radius,radius,radius,radius,radius,radius,radius,radius}, null, null));
		drawable.getPaint().setColor(Color.parseColor(color));
    	return drawable;
    }

}
