/*
 * Builds a loading dialog from the nearby_dialog layout, showing a message and an animated image,
 * through one lazily created shared instance.
 */
package com.elnenix.sskcloud.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnenix.sskcloud.activity.R;

public class DialogUtil {
	private static DialogUtil dialogUtil = null;

	/**
	 * Creates the instance on the first call and returns that same instance on every later call.
	 */
	public static DialogUtil getInstance() {
		if (dialogUtil == null) {
			dialogUtil = new DialogUtil();
		}
		return dialogUtil;
	}

	public Dialog createLoadingDialog(Context context, String msg) {
		// 获取LayoutInflater对象
		LayoutInflater inflater = LayoutInflater.from(context);
		// 创建一个View,并且将nearby_dialog.xml布局文件的View添加到布局中
		View v = inflater.inflate(R.layout.nearby_dialog, null);// 得到加载view
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
		// 获取ImageView
		ImageView ivLoading = (ImageView) v.findViewById(R.id.iv_loading);
		// 获取文本
		TextView tvTipMessage = (TextView) v.findViewById(R.id.tv_tip_message);
		tvTipMessage.setText(msg);
		// 设置加载的动画
		Animation loadingAnimation = AnimationUtils.loadAnimation(
				context, R.anim.fade_in);
		ivLoading.startAnimation(loadingAnimation);
		// 创建自定义样式的Dialog
		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
		// Only the dialog_view layout found inside the inflated view becomes the content, sized to
		// fill the dialog window in both directions.
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		// Returned without calling show(), so the caller decides when the dialog appears and is
		// responsible for dismissing it.
		return loadingDialog;
	}
}
