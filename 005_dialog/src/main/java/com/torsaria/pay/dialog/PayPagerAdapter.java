package com.torsaria.pay.dialog;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * Items come from PayDialogFragment's static pages list, so the adapter and the dialog share one
 * list.
 */
public class PayPagerAdapter extends FragmentStatePagerAdapter {

	
	/**上游调用对象*/
	final PayDialogFragment pdlg;
    private int refreshCount = 0;

    public PayPagerAdapter(PayDialogFragment pdlg,FragmentManager fm)
	{
		super(fm);
		this.pdlg = pdlg;
		PayDialogFragment.methodPage = new MethodPage();
		PayDialogFragment.progressPage = new ProgressPage();
		// This uses pageView, which must already be assigned when the adapter is built.
		PayDialogFragment.statusPage = StatusPage.create(PayDialogFragment.pageView);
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



    @Override
    public void notifyDataSetChanged(){
        // Sets refreshCount to the page count, so the next getItemPosition calls return
        // POSITION_NONE and the pager re-fetches every page. With 4 pages, the first 4 calls do
        // this and later calls use the default.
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
