/*
 * Hosts a payment dialog whose content is a four-page pager, with the order details and the result
 * listener kept in static fields that newInstance writes and onCreateView reads. onCreate installs
 * the payment starter and the style. onCreateView builds the view tree in code and creates the
 * adapter, which fills the static page list. onActivityCreated sizes the window and routes keys to
 * onKey, which either steps back to page 2 or asks before dismissing. onDestroyView removes the
 * pages from the Activity's FragmentManager, where the adapter added them, and other classes in
 * the package reach the pager and adapter through the static fields.
 */
package com.torsaria.pay.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torsaria.pay.StringDecoder;
import com.torsaria.pay.recharge.RechargeFragment;
import com.torsaria.pay.PayConnect;
import com.torsaria.pay.PayResultListener;
import com.torsaria.pay.PayTools;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class PayDialogFragment extends DialogFragment implements DialogInterface.OnKeyListener {

    /**
     * Static, so the listener and the order fields below are shared by every instance; each
     * newInstance call overwrites them and the latest call wins.
     */
    static PayResultListener resultListener;
    private String pendingText ="";

	public static RechargeFragment statusPage;
	public static PayResultHandler resultHandler;
	public static ChannelPage channelPage;
	public static PageSwitcher pageSwitcher;
	static PayFragment resultPage;
	/**
	 * Assigned in onCreateView before the adapter is built, because the adapter constructor passes
	 * it to RechargeFragment.newInstance; cleared again in onDestroyView.
	 */
	public static PayViewPager pageView;
	static PaymentStarter paymentStarter;
	static String orderTitle = "";
	static String orderBody = "";
	static String orderNumber = "";
	static String orderChannel = "";
	static float orderAmount = 0;
	static String orderRemark = "";
	static String orderExtra = "";
	static MethodPage methodPage;
	static ProgressPage progressPage;
	/**
	 * Filled by the PayPagerAdapter constructor in the order method, progress, status, result, so
	 * indices 0 to 3 are the page numbers passed to setCurrentItem in this package.
	 */
	static ArrayList pages;
	static PayPagerAdapter pagerAdapter;

	/**
	 * Only stores the arguments in the static fields and returns a bare fragment with no arguments
	 * Bundle; the remark argument is stored as orderChannel.
	 */
	public static PayDialogFragment newInstance(Context context, String title,
			String body, float amount, String orderNo, String remark,
			String extra, PayResultListener listener) {
		PayDialogFragment fragment = new PayDialogFragment();
		orderTitle = title;
		orderBody = body;
		orderAmount = amount;
		orderNumber = orderNo;
		orderChannel = remark;
		orderExtra = extra;
		resultListener = listener;
		return fragment;
	}

	/**
	 * Created on the first call and kept in a static field, so later dialogs reuse the same
	 * object; the two getters below follow the same pattern.
	 */
	public static ChannelPage getChannelPage(){
		if(channelPage == null)
			channelPage = new ChannelPage();
		return channelPage;
	}

	public static PayResultHandler getResultHandler(){
		if(resultHandler == null)
            resultHandler = new PayResultHandler();
		return resultHandler;
	}

	public static PageSwitcher getPageSwitcher(){
		if (pageSwitcher == null) 
			pageSwitcher = new PageSwitcher();
		return pageSwitcher;
	}
	
	public static void setPaymentStarter(PaymentStarter starter){
        paymentStarter = starter;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The starter must be set before onCreateView, which passes paymentStarter into
		// RechargeFragment.create.
		setPaymentStarter(new PaymentRequestHandler(this));
		// The style is looked up by name in the host package at runtime; getIdentifier returns 0
		// when no such style exists.
		int style = getResources().getIdentifier(
				StringDecoder.decode(ResourceKeys.styleName),
				StringDecoder.decode(ResourceKeys.styleType), getActivity().getPackageName());
		setStyle(STYLE_NO_TITLE, style);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Reset a private Fragment field looked up by reflection
		try {
			Field field = Fragment.class
					.getDeclaredField(StringDecoder.decode(ResourceKeys.fragmentFieldName));
			field.setAccessible(true);
			field.set(this, null);

		} catch (NoSuchFieldException e) {
			// support-v4 r7 的 Fragment 没有子 FragmentManager 字段，无需重置
		} catch (IllegalAccessException e) {
			// An access failure is rethrown unchecked, so onDetach ends with an error instead of
			// going on.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		// Width is 25 less than the reported screen width and height is 92 percent of the screen
		// height, truncated; a 1080 by 1920 screen gives 1055 by 1766.
		int screenWidth = DisplayHelper.getInstance(getActivity())
				.getScreenWidth() -25 ;
		int screenHeight = DisplayHelper.getInstance(getActivity()).getScreenHeight();
		WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
		lp.width = screenWidth;
		lp.height = (int) (screenHeight * 0.92);
		getDialog().getWindow().setAttributes(lp);
		// The dialog cannot be cancelled, so what the back key does depends on onKey.
		getDialog().setCancelable(false);
		getDialog().setOnKeyListener(this);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Each resource id is resolved by name in the host app's package; a name that is not found
		// yields 0.
		int bgResId = getActivity().getResources().getIdentifier(
				StringDecoder.decode(ResourceKeys.backgroundName),
				StringDecoder.decode(ResourceKeys.resourceType), getActivity().getPackageName());
		int barResId = getActivity().getResources().getIdentifier(
				StringDecoder.decode(ResourceKeys.titleBarName),
				StringDecoder.decode(ResourceKeys.resourceType), 
				getActivity().getPackageName());
		int iconResId = getActivity().getResources().getIdentifier(
				StringDecoder.decode(ResourceKeys.logoName)+ ("A".replace("A", "")) + "ps",
				StringDecoder.decode(ResourceKeys.resourceType), getActivity().getPackageName());
		
		RelativeLayout rl = new RelativeLayout(getActivity());
		rl.setBackgroundResource(bgResId);
		
		LinearLayout linearLayout = new LinearLayout(getActivity());
		// Fixed ids let the pager area be placed below the top bar by id within this view tree.
		int topBarId = 999;
		linearLayout.setId(topBarId);
		linearLayout.setGravity(Gravity.CENTER);
		linearLayout.setBackgroundResource(barResId);
		
		ImageView topIcon = new ImageView(getActivity());
		int topIconId = 998;
		topIcon.setId(topIconId);
		topIcon.setImageResource(iconResId);
		linearLayout.addView(topIcon);
		
		LinearLayout layout = new LinearLayout(getActivity());
		int id = 997;
		layout.setId(id);
		layout.setGravity(Gravity.CENTER);
		pageView = new PayViewPager (getActivity());
		int pageViewId = 996 ;
		pageView.setId(pageViewId);
		layout.addView(pageView);
		
		RelativeLayout.LayoutParams rlLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlLayout.height=LoginViewFactory.dpToPx(getActivity(),48 );
		rlLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rlLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		RelativeLayout.LayoutParams rlLayout2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// The pager area fills the rest of the root below the top bar.
		rlLayout2.addRule(RelativeLayout.BELOW, topBarId);
		rlLayout2.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		
		rl.addView(linearLayout, rlLayout);
		rl.addView(layout, rlLayout2);
		
		// The adapter must be created after pageView is assigned, since its constructor hands
		// pageView to the status page; it also fills the static pages list that getCount reads,
		// using the Activity's FragmentManager.
		pagerAdapter = new PayPagerAdapter(this, getFragmentManager());
		pageView.setAdapter(pagerAdapter);
		// With four pages, an offscreen limit of 4 keeps every page instantiated whatever the
		// current item.
		pageView.setOffscreenPageLimit(4);
		// When PAY_NAME is set, the status page is rebuilt with the order details, the starter,
		// the name and the balance, and the pager starts on page 2; otherwise it starts on page 1.
		if(PayConnect.PAY_NAME!=null){
			statusPage = RechargeFragment.newInstance(orderTitle, orderBody, orderAmount,
					orderNumber, orderChannel, orderExtra, paymentStarter, pageView,PayConnect.PAY_NAME,PayConnect.PAY_BALANCE);
			// Makes the adapter answer POSITION_NONE for the next getCount calls to
			// getItemPosition, so the pager rebuilds its pages.
			pagerAdapter.notifyDataSetChanged();
			pageView.setCurrentItem(2);
		}else
			pageView.setCurrentItem(1);
		return rl;
	}
	
	
	/**
	 * 分页加在 Activity 的 FragmentManager 中（见 PayPagerAdapter），对话框关闭时一并移除。
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clears the static pager reference, so code that reads pageView, such as onKey, relies on
		// a live view.
		pageView = null;
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		// pages is filled by the adapter built in onCreateView; only pages that are still added
		// are removed.
		for (Object page : pages) {
			if (((Fragment) page).isAdded()) {
				ft.remove((Fragment) page);
			}
		}
		// commitAllowingStateLoss lets the removal go through even after the Activity's state has
		// been saved.
		ft.commitAllowingStateLoss();
	}

    public PayPagerAdapter getPagerAdapter(){
    	// Returns null until onCreateView has built the adapter.
    	if(pagerAdapter!=null){
    		return pagerAdapter;
    	}else{
    		return null;
    	}
    }
    
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
	{
		// Only the back key's ACTION_DOWN is handled; its ACTION_UP and every other key return
		// false and go on to default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN))
		{
			// Without a PAY_NAME, back on pages 0 and 1 asks for confirmation before dismissing,
			// and back on pages 2 and 3 is consumed with no effect.
			if(PayTools.isNull(PayConnect.PAY_NAME)){
				if (pageView.getCurrentItem() == 0||pageView.getCurrentItem() == 1) {
					AlertDialog.Builder alertYN = new AlertDialog.Builder(getActivity());
					alertYN.setTitle("提示").setMessage("当前操作未完成，确定放弃吗？").setPositiveButton("确  定", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							dismissDialog(PayDialogFragment.this);
						}
					}).setNegativeButton("取  消", new DialogInterface.OnClickListener()
					{
						// Empty listener: choosing cancel only closes the alert and leaves the
						// payment dialog open.
						public void onClick(DialogInterface dialog, int whichButton)
						{
						}
					});
					alertYN.create().show();
				}
			}else{
				// With a PAY_NAME, back on pages 0 or 1 scrolls to page 2, back on page 2 asks
				// before dismissing, and page 3 returns false so the dialog handles the key
				// itself.
				if (pageView.getCurrentItem() == 0||pageView.getCurrentItem() == 1) {
					pageView.setCurrentItem(2, true);
				} else if (pageView.getCurrentItem() == 2) {

					AlertDialog.Builder alertYN = new AlertDialog.Builder(getActivity());
					alertYN.setTitle("提示").setMessage("当前操作未完成，确定放弃吗？").setPositiveButton("确  定", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							dismissDialog(PayDialogFragment.this);
						}
					}).setNegativeButton("取  消", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
						}
					});
					alertYN.create().show();
				} else if (pageView.getCurrentItem() == 3) {
					return false;
				}
			}
			// Each handled back press returns true, including those that only show the alert.
			return true;
		}
		return false;
	}

	/**
	 * Static helper so the alert's listeners can dismiss the outer fragment.
	 */
	public static void dismissDialog(DialogFragment df) {
		df.dismiss();
	}
}
