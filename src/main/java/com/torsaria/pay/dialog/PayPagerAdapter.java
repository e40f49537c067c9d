/*
 * Feeds the dialog's four static pages to its ViewPager by adding each page to the Activity's
 * FragmentManager without a container, then inserting the page's view into the pager by hand. The
 * constructor creates the pages and the shared list in page order, so it must run after
 * PayDialogFragment.pageView is set. notifyDataSetChanged and getItemPosition together force every
 * page to be rebuilt on a refresh.
 */
package com.torsaria.pay.dialog;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.torsaria.pay.recharge.RechargeFragment;

import java.util.ArrayList;

public class PayPagerAdapter extends FragmentStatePagerAdapter {

	
	/**上游调用对象*/
	final PayDialogFragment pdlg;
    /**
     * Counts the getItemPosition calls that are still to answer POSITION_NONE; a refresh with four
     * pages sets it to 4, the first four calls count it down to 0, and later calls use the default
     * answer.
     */
    private int refreshCount = 0;
	/** 分页所在的 FragmentManager（support-v4 r7 没有子 FragmentManager，用 Activity 的） */
	private final FragmentManager fm;

    public PayPagerAdapter(PayDialogFragment pdlg,FragmentManager fm)
	{
		super(fm);
		this.pdlg = pdlg;
		this.fm = fm;
		// Each construction replaces all four static pages and the list with new instances.
		PayDialogFragment.methodPage = new MethodPage();
		PayDialogFragment.progressPage = new ProgressPage();
		PayDialogFragment.statusPage = RechargeFragment.newInstance(PayDialogFragment.pageView);
		PayDialogFragment.resultPage = PayFragment.createWithAmount(pdlg.getActivity() , 0);
		PayDialogFragment.pages = new ArrayList();
		PayDialogFragment.pages.add(PayDialogFragment.methodPage);
		PayDialogFragment.pages.add(PayDialogFragment.progressPage);
		PayDialogFragment.pages.add(PayDialogFragment.statusPage);
		PayDialogFragment.pages.add(PayDialogFragment.resultPage);
	}

	public int getCount()
	{
		return PayDialogFragment.pages.size();
	}

	public Fragment getItem(int index)
	{
		return (Fragment)PayDialogFragment.pages.get(index);
	}



	/**
	 * 分页在对话框窗口里，Activity 找不到 ViewPager 的 id，所以分页不按容器 id 添加：
	 * 先无容器地加入 FragmentManager（生成视图），再把视图放进 ViewPager。
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		Fragment fragment = getItem(position);
		// destroyItem 的移除可能尚未执行（刷新时 ViewPager 在 finishUpdate 之前就重新 instantiateItem）
		fm.executePendingTransactions();
		// Adding only when the fragment is not yet added avoids adding it twice; running the
		// transaction at once lets its view be created before getView is read below.
		if (!fragment.isAdded()) {
			fm.beginTransaction().add(fragment, null).commitAllowingStateLoss();
			fm.executePendingTransactions();
		}
		View view = fragment.getView();
		// Views that already have a parent are skipped, since adding such a view throws; a null
		// view is left out of the pager.
		if (view != null && view.getParent() == null) {
			container.addView(view);
		}
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		Fragment fragment = (Fragment) object;
		if (fragment.getView() != null) {
			container.removeView(fragment.getView());
		}
		// 移除后再加入时重新生成视图（finishUpdate 执行事务）
		fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
	}

    @Override
    public void notifyDataSetChanged(){
        refreshCount = getCount();
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object){
        if (refreshCount>0){
            refreshCount--;
            return POSITION_NONE;
        }else{
            return super.getItemPosition(object);
        }
    }

}
