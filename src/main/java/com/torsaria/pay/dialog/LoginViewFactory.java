/*
 * Builds login and registration dialog views in code: a title bar, input rows, account and
 * password fields, a back/submit bar and styled buttons, plus a helper that shows any such view in
 * a borderless dialog. Drawables are looked up by name in the host package at run time; a name
 * that is not found yields id 0, and setBackgroundResource(0) leaves the view with no background.
 * Builders that return several views give back a raw List in a fixed order, with the container
 * first. Conversions from dp use dpToPx, which reads a density shared by every instance and set by
 * the latest constructor.
 */
package com.torsaria.pay.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class LoginViewFactory {
	private Context context;
	/**
	 * Shared by every instance and by the static dpToPx; stays 0.1 until the first constructor
	 * runs, then holds the density of the most recently constructed context.
	 */
	private static float density = 0.1f;

	public  LoginViewFactory(Context context){
		this.context = context;
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Overwrites the static density for all instances, so the latest context's display metrics
		// decide every later dpToPx result.
		density = dm.density;
	}
	
	/**
	 * 显示dialog
	 * @param view dialog内容
	 * @param callback 按返回键取消dialog时的回调
	 * @return 创建的dialog，出错时为null
	 */
	public Dialog showDialog(View view,final Action callback){
		// Stays null if construction fails; the catch below returns null in that case as well.
		Dialog dialog = null;
		try{
			// Theme_Dialog gives a floating window; the following steps remove its title and
			// replace its background.
			dialog = new Dialog(context,android.R.style.Theme_Dialog);
			
			// Eight radii, an x and y pair for each of the four corners, giving 5-pixel rounded
			// corners.
			float shape[] = { 5, 5, 5, 5, 5, 5, 5, 5 };
			ShapeDrawable bgShapeDrawable = new ShapeDrawable(
					new RoundRectShape(shape, null, null));
			// Alpha 00 makes the fill fully transparent, so only the content view's own background
			// is visible.
			bgShapeDrawable.getPaint().setColor(Color.parseColor("#00FFFFFF"));
			//不显示标题栏
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			//设置dialog背景
			dialog.getWindow().setBackgroundDrawable(bgShapeDrawable);
			// Content is set after the no-title request because window features must be requested
			// before content is added; the other order throws, and this method then returns null.
			dialog.getWindow().setContentView(view);
			
			//触摸外部时，是否退出dialog
			dialog.setCanceledOnTouchOutside(false);
			//是否可用返回键取消dialog
			dialog.setCancelable(true);
			// The key listener is attached right after show(); back presses from then on go
			// through DialogKeyListener, which ties the callback to cancellation.
			dialog.show();
			//监听后退键
			dialog.setOnKeyListener(new DialogKeyListener(this,dialog,callback));			
		}catch(Exception e){
			// Any exception while building or showing is printed and reported as a null return, so
			// callers must check the result.
			e.printStackTrace();
			return null;
		}
		return dialog;
	}
	
	
	/**
	 *  构造标题栏
	 * @param title 标题名
	 * @param bModifyPwd 是否加上返回按钮
	 * @param backCallback 返回按钮回调
	 * @param isQuickLogin 是否显示标题图标
	 * @param paddingLeftBack 标题是否局左显示
	 * @return 标题栏
	 */
	public View buildTitleBar(String title, boolean bModifyPwd,final Action backCallback,boolean isQuickLogin,boolean paddingLeftBack) {		
		// The bar's layout children are the icon-and-title group and, optionally, the back button
		// container.
		RelativeLayout root=new RelativeLayout(this.context); 
		
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		root.setLayoutParams(lp1);
		
		// Left padding is settled in three steps: 16 dp by default, 24 dp when the title is
		// exactly the change-password string, and 8 dp when paddingLeftBack is set; the last step
		// wins because it is applied last.
		root.setPadding(dpToPx(this.context,16), 0, 0, 0);
		// Calling equals on the literal keeps a null title from throwing here.
		if("修改密码".equals(title))
		{
			root.setPadding(dpToPx(this.context,24), 0, 0, 0);
		}
		
		/**左边图标**/
		ImageView iv_icon=new ImageView(this.context);
		// Without isQuickLogin the icon view is still added to the group, but it has no image.
		if(isQuickLogin){
			int id = this.context.getResources().getIdentifier("wplogin_title_center_logo", "drawable", this.context.getPackageName());		
			iv_icon.setBackgroundResource(id); 	
		}		

		TextView tv_title = new TextView(this.context);
		// String.valueOf turns a null title into the text "null" instead of throwing.
		tv_title.setText(String.valueOf(title));
		tv_title.setTextSize(19);
		tv_title.setTextColor(Color.BLACK);


		// The back image always gets the selector drawable, even when it is never added to the
		// bar.
		ImageView iv_backBtn=new ImageView(this.context);
		int id = this.context.getResources().getIdentifier("wplogin_title_selector", "drawable", this.context.getPackageName());		
		iv_backBtn.setBackgroundResource(id); 

		
		// lp5 places the icon-and-title group: pinned to the left when paddingLeftBack is set,
		// otherwise centred in the bar.
		RelativeLayout.LayoutParams lp5 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		
	    //标题居左
		if(paddingLeftBack){
			root.setPadding(dpToPx(this.context, 8), 0, 0, 0);
			lp5.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		}
		//标题文本居中     
		else{						
			lp5.addRule(RelativeLayout.CENTER_IN_PARENT);
		}
		
		// lp2 pins the back button container to the parent's left edge and centres it vertically.
		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp2.addRule(RelativeLayout.CENTER_VERTICAL);		
			
		// Horizontal group in order icon, 8 dp spacer, title, vertically centred on one line.
		LinearLayout wr1 = new LinearLayout(this.context);
		wr1.setOrientation(LinearLayout.HORIZONTAL);
		wr1.setGravity(Gravity.CENTER_VERTICAL);	
		wr1.addView(iv_icon);

		LinearLayout wr_paddingLeft=new LinearLayout(context);
		wr_paddingLeft.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(this.context, 8), LayoutParams.WRAP_CONTENT));		
				
		wr1.addView(wr_paddingLeft);
		wr1.addView(tv_title);
	
		LinearLayout wr3 = new LinearLayout(this.context);
		wr3.setPadding(0, 0, 0, 0);
		wr3.addView(iv_backBtn);
		
		root.addView(wr1, lp5);
		
		
		// The back container is placed in the bar only when bModifyPwd is true; otherwise the
		// image has no parent, so its click listener cannot fire.
		if(bModifyPwd){
			root.addView(wr3,lp2);	
		}
		
		/**返回按钮事件**/
		iv_backBtn.setOnClickListener(new ButtonClickListener(this,backCallback));
		
		return root;

	}
	
	/**
	 * 账号、密码输入框
	 * @return 输入行布局和输入框
	 */
	public List buildUserInputRow(boolean bRegist) {
		// Result order: index 0 is the row layout to add to a parent, index 1 is the EditText to
		// read the input from.
		List result=new ArrayList();
		LinearLayout wr = new LinearLayout(this.context);
		wr.setGravity(Gravity.CENTER_VERTICAL);
		wr.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		wr.setLayoutParams(lp2);
		// Same background drawable as buildAccountField and buildPasswordField, so the three kinds
		// of row look alike.
		int id = this.context.getResources().getIdentifier("wplogin_et_dialog_bg", "drawable", this.context.getPackageName());		
		wr.setBackgroundResource(id);	

		/** 构造 账号icon外面的layout **/
		LinearLayout wr4 = new LinearLayout(this.context);
		wr4.setGravity(Gravity.CENTER);
		wr4.setLayoutParams(new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));

		/** 构造账号icon **/
		ImageView iv_user = new ImageView(this.context);
		// bRegist picks the account variant (username icon, plain text); false picks the password
		// variant (password icon, hidden input).
		if(bRegist)
		{
			int id1 = this.context.getResources().getIdentifier("wplogin_et_username", "drawable", this.context.getPackageName());	
			iv_user.setBackgroundResource(id1);
		}
		else
		{
			int id1 = this.context.getResources().getIdentifier("wplogin_et_password", "drawable", this.context.getPackageName());		
			iv_user.setBackgroundResource(id1);
		}
		wr4.addView(iv_user);

		/** 构造 账号输入框 **/
		LinearLayout wr_edit = new LinearLayout(this.context);	
		
		EditText et_user = new EditText(this.context);
		et_user.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		// Single line keeps Enter from adding a newline, so the row height stays fixed.
		et_user.setSingleLine(true);
		if(bRegist)
		{
			et_user.setHint("请输入6位以上账号");
		}
		else
		{
			et_user.setHint("请输入6位以上密码");
			et_user.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		
		et_user.setTextSize(15);	
		// LengthFilter caps the text at 30 characters, whether typed or pasted; anything longer is
		// cut at the limit.
		et_user.setFilters(new InputFilter[] { new InputFilter.LengthFilter(30) });
		et_user.setTextColor(Color.BLACK);		
		// Fully transparent background lets the row's drawable show behind the field.
		et_user.setBackgroundColor(Color.parseColor("#00000000"));

		// 8 dp top padding on the wrapper shifts the text down within the row.
		wr_edit.setPadding(0, dpToPx(this.context, 8), 0, 0);
		wr_edit.setGravity(Gravity.CENTER);
		wr_edit.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		
		wr_edit.addView(et_user);

		// Icon wrapper first, then the edit wrapper, so the icon sits at the left of the row.
		wr.addView(wr4);
		wr.addView(wr_edit);
		
		result.add(wr);
		result.add(et_user);
		return result;
	}

	/**
	 * 返回、提交 按钮
	 * 
	 * @param paddingTop
	 *            距顶部padding值(dp)
	 * @param bRegist
	 *            是否为注册
	 * @return 按钮栏布局、返回按钮和提交按钮
	 */
	public List buildBackAndSubmitBar(int paddingTop, boolean bRegist) {
		// Result order: index 0 the bar, 1 the back button, 2 the submit button; no click
		// listeners are set here.
		List     result=new ArrayList();
		LinearLayout wr = new LinearLayout(this.context);
		// paddingTop is in dp; at density 2.0, a value of 10 becomes (int)(20 + 0.5) = 20 px.
		wr.setPadding(0, dpToPx(this.context, paddingTop), 0, 0);

		LinearLayout  wr1=new LinearLayout(this.context);
		wr1.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		wr1.setLayoutParams(lp1);
		
		Button btn_back = new Button(this.context);
		btn_back.setGravity(Gravity.CENTER);
		btn_back.setText("返    回");
		btn_back.setTextSize(18);
		btn_back.setTextColor(Color.WHITE);
		btn_back.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		// When bRegist is false the back button uses the quick-register secondary selector, the
		// same drawable buildQuickRegistButton uses when primaryStyle is false.
		if (bRegist) {
			int id = this.context.getResources().getIdentifier("wplogin_btn_back_selector", "drawable", this.context.getPackageName());		
			btn_back.setBackgroundResource(id);	
		} else {
			int id1 = this.context.getResources().getIdentifier("wplogin_btn_quick_regist_selector2", "drawable", this.context.getPackageName());		
			btn_back.setBackgroundResource(id1);	
		}
		// Button padding is in raw pixels, not converted through dpToPx.
		btn_back.setPadding(12, 8, 12, 8); 		
		
		LinearLayout  wr2=new LinearLayout(this.context);
		wr2.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		wr2.setLayoutParams(lp2);
		
		Button btn_submit = new Button(this.context);
		btn_submit.setGravity(Gravity.CENTER);
		btn_submit.setText("提    交");
		btn_submit.setTextSize(18);
		btn_submit.setTextColor(Color.WHITE);
		btn_submit.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		// When bRegist is false the submit button uses the quick-login secondary selector,
		// matching buildQuickLoginButton with primaryStyle false.
		if (bRegist) {
			int id3 = this.context.getResources().getIdentifier("wplogin_btn_commit_selector", "drawable", this.context.getPackageName());		
			btn_submit.setBackgroundResource(id3);
		} else {
			int id4 = this.context.getResources().getIdentifier("wplogin_btn_quick_login_selector2", "drawable", this.context.getPackageName());		
			btn_submit.setBackgroundResource(id4);	
		}
		btn_submit.setPadding(12, 8, 12, 8); 
		
		wr2.addView(btn_submit);
		wr1.addView(btn_back);

		// Both halves have MATCH_PARENT width and weight 1, so the bar splits into two equal
		// halves: back on the left, submit on the right.
		LinearLayout wr_back = new LinearLayout(context);
		wr_back.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, 1f));
		wr_back.setGravity(Gravity.LEFT);
		// Outer 16 dp and inner 8 dp padding, mirrored on the submit half, leave 16 dp between the
		// two buttons.
		wr_back.setPadding(dpToPx(context, 16), 0, dpToPx(context, 8), 0);


		LinearLayout wr_submit = new LinearLayout(context);
		wr_submit.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, 1f));
		wr_submit.setGravity(Gravity.RIGHT);
		wr_submit.setPadding(dpToPx(context, 8), 0, dpToPx(context, 16), 0);
		wr_back.addView(wr1);
		wr_submit.addView(wr2);
		wr.addView(wr_back);
		wr.addView(wr_submit);
		
		
		// The buttons are returned alongside the bar so the caller can wire them after the bar is
		// added.
		result.add(wr);
		result.add(btn_back);
		result.add(btn_submit);
		
		return result;
	}

	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncating: 16 dp at density 1.5 gives
	 * (int)(24.5) = 24. It uses the static density from the latest constructor, or 0.1 if none has
	 * run.
	 */
	public static int dpToPx(Context context, float dp) {
		return (int) (dp * density + 0.5f);
	}

	public List buildAccountField(String account,Action changeCallback,Action clearCallback,boolean bCanRegist,int rightWidth,int rightHeight,int rightGap ) {
		// Result order: index 0 the field layout, 1 the account EditText, 2 the trailing image;
		// the image is returned even when bCanRegist leaves it out of the layout.
		List result=new ArrayList();
		RelativeLayout rl = new RelativeLayout(context);
		rl.setGravity(Gravity.CENTER_VERTICAL);
		rl.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));

		int id = this.context.getResources().getIdentifier("wplogin_et_dialog_bg", "drawable", this.context.getPackageName());		
		rl.setBackgroundResource(id);

		LinearLayout wr2 = new LinearLayout(context);
		wr2.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
			
    	ImageView iv_user = new ImageView(context);
		int id2 = this.context.getResources().getIdentifier("wplogin_et_username", "drawable", this.context.getPackageName());		
		iv_user.setBackgroundResource(id2);
		wr2.addView(iv_user);

		EditText et_account = new EditText(context);
		et_account.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		et_account.setSingleLine(true);
		// A non-empty account is shown as editable text; null or an empty string shows the hint
		// instead.
		if(account!=null && !"".equals(account)) {
			et_account.setText(account);
		}
		else {
			et_account.setHint("账号");
		}
		et_account.setBackgroundColor(Color.parseColor("#00000000"));
		et_account.setTextSize(15);
		et_account.setTextColor(Color.BLACK);
		
		/**左侧留出账号图标的位置**/
		et_account.setPadding(36+rightWidth, rightHeight, 0, rightGap);
		
		// The text watcher is attached after the initial setText, so prefilling the account does
		// not run changeCallback; each later edit, clearing included, does.
		et_account.setFilters(new InputFilter[] { new InputFilter.LengthFilter(30) });

		//输入框内容变化回调
		et_account.addTextChangedListener(new TextChangeWatcher(this,changeCallback)); 
		
        LinearLayout wr3 = new LinearLayout(context);
		wr3.setPadding(0, dpToPx(context, 8), 0, 0);
		wr3.setGravity(Gravity.CENTER_VERTICAL);
		wr3.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		wr3.addView(et_account);

		// The trailing image only runs clearCallback on click; any change to the text is up to
		// that callback.
		ImageView iv_tail = new ImageView(context);
		int id4 = this.context.getResources().getIdentifier("wplogin_iv_et_right_bg", "drawable", this.context.getPackageName());		
		iv_tail.setBackgroundResource(id4);

		iv_tail.setOnClickListener(new ClearClickListener(this,clearCallback));
		
		LinearLayout wr5 = new LinearLayout(context);
		wr5.setGravity(Gravity.CENTER);
		wr5.setLayoutParams(new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		wr5.addView(iv_tail);


		RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp4.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp4.addRule(RelativeLayout.CENTER_VERTICAL);

		RelativeLayout.LayoutParams lp5 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		RelativeLayout.LayoutParams lp6 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp6.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// 1 px right margin keeps the image just inside the field's right edge.
		lp6.setMargins(0, 0, 1, 0);
		lp6.addRule(RelativeLayout.CENTER_VERTICAL);

		rl.addView(wr2, lp4);
		// wr3 spans the full width and is added after wr2, so the EditText covers the icon's area.
		// Its left padding of 36 px plus rightWidth (60 px when rightWidth is 24) keeps the text
		// clear of the icon, and rightHeight and rightGap set the top and bottom padding.
		rl.addView(wr3, lp5);
		// Without bCanRegist the trailing image is not attached and cannot be clicked.
		if(bCanRegist){
		    rl.addView(wr5,lp6);
		}
	
		result.add(rl);
		result.add(et_account);
		result.add(iv_tail);
		
		return result;
	}

	public List buildPasswordField(String account,boolean bAccount,boolean bNew) {
		// Result order: index 0 the row layout, 1 the EditText.
		List    result=new ArrayList();
		LinearLayout wr2 = new LinearLayout(context);
		wr2.setGravity(Gravity.CENTER_VERTICAL);
		wr2.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		int id5 = this.context.getResources().getIdentifier("wplogin_et_dialog_bg", "drawable", this.context.getPackageName());		
		wr2.setBackgroundResource(id5);
	
		ImageView iv_pwd = new ImageView(context);
		// bAccount makes the row a plain-text account field with the username icon; otherwise it
		// is a masked password field with the password icon.
		if(bAccount)
		{
			int id = this.context.getResources().getIdentifier("wplogin_et_username", "drawable", this.context.getPackageName());		
			iv_pwd.setBackgroundResource(id);
			
		}
		else
		{
			int id1 = this.context.getResources().getIdentifier("wplogin_et_password", "drawable", this.context.getPackageName());	
			iv_pwd.setBackgroundResource(id1);
		}
		EditText et_pwd = new EditText(context);
		et_pwd.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		et_pwd.setSingleLine(true);
		// Password input type here, together with the transformation method below, keeps the text
		// masked on screen.
		et_pwd.setInputType(bAccount ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		et_pwd.setFilters(new InputFilter[] { new InputFilter.LengthFilter(30) });
		// A non-empty account prefills the literal text of ten asterisks; getText returns those
		// characters until the user edits the field.
		if(account!=null && !"".equals(account)) {
			et_pwd.setText("**********");
		}
		else {			
			// The hint comes from the four bAccount/bNew combinations: password, new password,
			// account, new account.
			if(!bAccount && !bNew)
			{
				
				et_pwd.setHint("密码");
			}
			else if(!bAccount && bNew)
			{
				et_pwd.setHint("新密码");
			}
			else if(bAccount && !bNew)
			{
				et_pwd.setHint("账号");
			}
			else if(bAccount && bNew)
			{	
				et_pwd.setHint("新账号");
			}
		}
		
		// IME_ACTION_DONE puts a done key on the soft keyboard in place of next.
		et_pwd.setImeOptions(EditorInfo.IME_ACTION_DONE);
		
		et_pwd.setBackgroundColor(Color.parseColor("#00000000"));
		et_pwd.setTextSize(15);
		et_pwd.setTextColor(Color.BLACK);
		
		/**设置密码格式**/
		if(!bAccount)
			et_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());

		// Same 8 dp top-padded wrapper as in the other rows, so the text lines up across the
		// fields.
		LinearLayout wr3 = new LinearLayout(context);
		wr3.setPadding(0, dpToPx(context, 8), 0, 0);
		wr3.setGravity(Gravity.CENTER_VERTICAL);
		wr3.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		wr3.addView(et_pwd);
		
		// Icon is added before the text wrapper so that it sits at the left of the row.
		wr2.addView(iv_pwd);
		wr2.addView(wr3);
		
		result.add(wr2);
		result.add(et_pwd);
		return result;
	}
	
	
	/**
	 * 快速登录按钮
	 * @return 快速登录按钮
	 */
	public Button buildQuickLoginButton(String name,boolean primaryStyle) {
		// primaryStyle picks between the two quick-login selectors; no click listener is set here.
		Button quick_login = new Button(context);
		quick_login.setGravity(Gravity.CENTER);
		quick_login.setText(name);
		quick_login.setTextSize(18);
		quick_login.setTextColor(Color.WHITE);
		if (primaryStyle) {
			int id = this.context.getResources().getIdentifier("wplogin_btn_quick_login_selector", "drawable", this.context.getPackageName());		
			quick_login.setBackgroundResource(id);
		} else {
			int id1 = this.context.getResources().getIdentifier("wplogin_btn_quick_login_selector2", "drawable", this.context.getPackageName());	
			quick_login.setBackgroundResource(id1);
		}
		quick_login.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		quick_login.setPadding(12, 8, 12, 8);      
		return quick_login;
	}
	/**
	 * Built the same way as buildQuickLoginButton, but with the quick-register selectors.
	 */
	public Button buildQuickRegistButton(String name,boolean primaryStyle) {
		Button quick_regist = new Button(context);
		quick_regist.setGravity(Gravity.CENTER);
		quick_regist.setText(name);
		quick_regist.setTextSize(18);
		quick_regist.setTextColor(Color.WHITE);
		if (primaryStyle) {
			int id = this.context.getResources().getIdentifier("wplogin_btn_quick_regist_selector", "drawable", this.context.getPackageName());		
			quick_regist.setBackgroundResource(id);
		} else {
			int id1 = this.context.getResources().getIdentifier("wplogin_btn_quick_regist_selector2", "drawable", this.context.getPackageName());		
			quick_regist.setBackgroundResource(id1);
		}
		quick_regist.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		quick_regist.setPadding(12, 8, 12, 8);      
		return quick_regist;
	}
	
}
