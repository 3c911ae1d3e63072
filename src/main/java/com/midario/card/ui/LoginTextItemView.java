/*
 * Compound login row that inflates an icon, an input field and a clear button into this
 * RelativeLayout, then wires LoginTextWatcher and LoginClearListener to them; both reach editText
 * and clearButton through package access. Three styled attributes supply the hint, the icon
 * resource and whether input is masked, and they are read before initViews because initViews
 * applies them. getText and setText forward to the inner field, so callers see its content rather
 * than this layout's.
 */
package com.midario.card.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.midario.pos.hp.ViewIds2;
import com.midario.pos.hp.LayoutIds;
import com.midario.pos.hp.StyleableIds;

/**
 * 登录页面自定义样式
 */
public class LoginTextItemView extends RelativeLayout {
	private String hint;
	private int iconRes;
	private boolean passwordMode = false;
	private Context context;

	// 输入框
	EditText editText;
	// 登录图标
	private ImageView icon;
	// 清除按钮
	Button clearButton;

	public LoginTextItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setCustomAttributes(attrs);
		initViews();
	}

	public LoginTextItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		setCustomAttributes(attrs);
		initViews();
	}

	public LoginTextItemView(Context context) {
		super(context);
		this.context = context;
		// Without attributes, the hint stays null, the icon resource stays 0 and the input is not
		// masked.
		initViews();
	}

	private void initViews() {
		// 解析xml
		LayoutInflater.from(this.context).inflate(LayoutIds.layout_login_text_item, this);
		// 设置输入框的hint
		editText = (EditText) this.findViewById(ViewIds2.login_text_et);
		editText.setHint(hint);

		// 设置输入框是密码框还是普通的输入框
		if (passwordMode) {
			editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}

		// 设置图标
		icon = (ImageView) this.findViewById(ViewIds2.login_icon_iv);
		icon.setImageResource(iconRes);

		// 控制清除按钮的可见性
		clearButton = (Button) this.findViewById(ViewIds2.clear_btn);
		// INVISIBLE still reserves the button's space in the layout.
		clearButton.setVisibility(View.INVISIBLE);

		// 监听输入框文本改变，有内容时显示清除按钮
		LoginTextWatcher textWatcher = new LoginTextWatcher(this);
		editText.addTextChangedListener(textWatcher);

		// 添加清除按钮的响应事件
		LoginClearListener clearListener = new LoginClearListener(this);
		clearButton.setOnClickListener(clearListener);
	}

	/**
	 * 设置自定义属性
	 * 
	 * @param attrs
	 */
	private void setCustomAttributes(AttributeSet attrs) {
		TypedArray array = context.obtainStyledAttributes(attrs, StyleableIds.LoginTextItemView);
		hint = array.getString(StyleableIds.LoginTextItemView_login_text);

		iconRes = array.getResourceId(StyleableIds.LoginTextItemView_login_icon, -1);
		passwordMode = array.getBoolean(StyleableIds.LoginTextItemView_login_b_password, false);
		// recycle releases the TypedArray, so every value is copied into fields before this call.
		array.recycle();
	}

	public Editable getText() {
		return editText.getText();
	}

	public void setText(CharSequence text) {
		editText.setText(text);
	}
}
