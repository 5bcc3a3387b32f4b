package jp.co.dradania.gshock.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import jp.co.dradania.gshock.R;

/**
 * componentを操作するクラス
 * 
 */
public class ComponentUtil {
	/**
	 * チェックボックスを反転させる
	 * 
	 * @param activity
	 * @param resId
	 * @param check
	 * @return
	 */
	public static boolean changeCheckBox(Activity activity, int resId, boolean check) {
		// Returns the new state. Callers keep it, since the button itself stores nothing.
		setCheckBox(activity, resId, !check);
		return !check;
	}
	
	/**
	 * チェックボックスを変更する
	 * 
	 * @param activity
	 * @param resId
	 * @param check
	 * @return
	 */
	public static boolean setCheckBox(Activity activity, int resId, boolean check) {
		// resId must name a Button in the current layout. A missing view throws
		// NullPointerException here.
		Button button = (Button)activity.findViewById(resId);
		if (check) {
			button.setBackgroundResource(R.drawable.chk_true);
			button.setText(R.string.btn_on);
		} else {
			button.setBackgroundResource(R.drawable.chk_false);
			button.setText(R.string.btn_off);
		}
	
		return check;
	}
	
	/**
	 * チェックボックスを反転させる
	 * 
	 * @param dialog
	 * @param resId
	 * @param check
	 * @return
	 */
	public static boolean changeCheckBox(Dialog dialog, int resId, boolean check) {
		setCheckBox(dialog, resId, !check);
		return !check;
	}
	
	/**
	 * チェックボックスを変更する
	 * 
	 * @param dialog
	 * @param resId
	 * @param check
	 * @return
	 */
	public static boolean setCheckBox(Dialog dialog, int resId, boolean check) {
		Button button = (Button)dialog.findViewById(resId);
		if (check) {
			button.setBackgroundResource(R.drawable.chk_true);
			button.setText(R.string.btn_on);
		} else {
			button.setBackgroundResource(R.drawable.chk_false);
			button.setText(R.string.btn_off);
		}
	
		return check;
	}
	
	/**
	 * ラジオボタングループのボタンを変更する
	 * 
	 * @param activity
	 * @param resIdArray
	 * @param resId
	 * @return
	 */
	public static int changeRadioButton(Activity activity, int[] resIdArray, int resId) {
		// Returns the index of resId, or 0 when resId isn't in the array, which is the same as the
		// first button.
		int ret = 0;
		for (int n = 0; n < resIdArray.length; n++) {
			Button button = (Button)activity.findViewById(resIdArray[n]);
			if (resId == resIdArray[n]) {
				// リソースIDが一致したらオン
				button.setBackgroundResource(R.drawable.rad_true);
				ret = n;
			} else {
				// 他はオフ
				button.setBackgroundResource(R.drawable.rad_false);
			}
		}
	
		return ret;
	}
	
	/**
	 * ラジオボタングループのボタンを変更する
	 * 
	 * @param activity
	 * @param resIdArray
	 * @param index
	 */
	public static void setRadioButton(Activity activity, int[] resIdArray, int index) {
		for (int n = 0; n < resIdArray.length; n++) {
			Button button = (Button)activity.findViewById(resIdArray[n]);
			// An index outside the array leaves every button off.
			if (n == index) {
				// インデックスが一致したらオン
				button.setBackgroundResource(R.drawable.rad_true);
			} else {
				// 他はオフ
				button.setBackgroundResource(R.drawable.rad_false);
			}
		}
	}
	
	/**
	 * サブメニューの表示・非表示を切り替える
	 * 上下どちらかの矢印が表示される
	 * 
	 * @param activity
	 * @param resBtnId
	 * @param resLayoutId
	 */
	public static void setVisibilitySubMenu(Activity activity, int resBtnId, int resLayoutId) {
		View layout = activity.findViewById(resLayoutId);
		ImageButton btn = (ImageButton)activity.findViewById(resBtnId);

		// Only GONE counts as hidden, so an INVISIBLE layout is set to GONE.
		if (layout.getVisibility() == View.GONE) {
			// 非表示の場合は表示
			layout.setVisibility(View.VISIBLE);
			// arr_top marks an open submenu and arr_bottom a closed one.
			btn.setImageResource(R.drawable.arr_top);
		} else {
			// 表示の場合は非表示
			layout.setVisibility(View.GONE);
			btn.setImageResource(R.drawable.arr_bottom);
		}
	}
}
