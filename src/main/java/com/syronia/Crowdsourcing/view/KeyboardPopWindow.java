/*
 * Shows a white, non-focusable popup number pad that types money-style amounts into a given
 * EditText. A StringBuffer copy of the field's text is the working value: each digit or dot press
 * is inserted at the EditText cursor through setCount, and the delete key removes the character
 * left of the cursor. After each edit the whole buffer is written back into the field and the
 * cursor is repositioned. Before inserting, digits are checked by isNumUnAvailable and the dot by
 * isDotUnAvailable, both judging only the buffer's length and dot position. On the withdraw keypad
 * type a 0 is also refused while the buffer is empty.
 */
package com.syronia.Crowdsourcing.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syronia.Crowdsourcing.Constant;
import com.syronia.Crowdsourcing.R;

public class KeyboardPopWindow extends PopupWindow {

    private View keyboardLayout;
    private TextView num1, num0, dot;
    private LinearLayout num2;
    private LinearLayout num3;
    private LinearLayout num4;
    private LinearLayout num5;
    private LinearLayout num6;
    private LinearLayout num7;
    private LinearLayout num8;
    private LinearLayout num9;
    private ImageView delete;
    private EditText editText;
    /**
     * Selects keypad rules; it is compared with Constant.KEYBOARD_WITHDRAW for the leading-zero
     * check and with Constant.KEYBOARD_BINDALIPAY in withdrawSituation.
     */
    private int keyboardType;
    /**
     * Working copy of the field's text; every key edit is applied here first and then the whole
     * buffer is written back with setText, so after a key press the field shows exactly the
     * buffer.
     */
    private StringBuffer mBuffer;

    public KeyboardPopWindow(Activity context, EditText editText, int keyboardType) {
        super(context);
        this.editText = editText;
        this.keyboardType = keyboardType;
        mBuffer = new StringBuffer();
        // Seeded from the field so that cursor positions read from the EditText index into the
        // same text as the buffer.
        mBuffer.append(editText.getText().toString());
        initViews(context);
        setListener();
        setContentView(keyboardLayout);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(false);//不获取焦点（默认也是false）
        setAnimationStyle(R.style.KeyboardEnterAnim);//动画
        setOutsideTouchable(false);
        // White background for the popup; update() then pushes the size, focus and touch settings
        // above to the window if it is already showing.
        ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.white));
        setBackgroundDrawable(dw);
        update();
    }

    private void initViews(Activity context) {
        // Digits 0 and 1 and the dot are looked up as TextView, delete as ImageView, digits 2 to 9
        // as LinearLayout containers; only their clicks and ids are used.
        keyboardLayout = View.inflate(context, R.layout.popup_window_wallet_keyboard_layout, null);
        num0 = keyboardLayout.findViewById(R.id.wallet_keyboard_num0);
        num1 = keyboardLayout.findViewById(R.id.wallet_keyboard_num1);
        dot = keyboardLayout.findViewById(R.id.wallet_keyboard_dot);
        delete = keyboardLayout.findViewById(R.id.wallet_keyboard_delete);
        num2 = keyboardLayout.findViewById(R.id.wallet_keyboard_num2);
        num3 = keyboardLayout.findViewById(R.id.wallet_keyboard_num3);
        num4 = keyboardLayout.findViewById(R.id.wallet_keyboard_num4);
        num5 = keyboardLayout.findViewById(R.id.wallet_keyboard_num5);
        num6 = keyboardLayout.findViewById(R.id.wallet_keyboard_num6);
        num7 = keyboardLayout.findViewById(R.id.wallet_keyboard_num7);
        num8 = keyboardLayout.findViewById(R.id.wallet_keyboard_num8);
        num9 = keyboardLayout.findViewById(R.id.wallet_keyboard_num9);
    }

    private void setListener() {
        // Every key shares one listener, which tells keys apart by the clicked view's id.
        num0.setOnClickListener(itemListener);
        num1.setOnClickListener(itemListener);
        num2.setOnClickListener(itemListener);
        num3.setOnClickListener(itemListener);
        num4.setOnClickListener(itemListener);
        num5.setOnClickListener(itemListener);
        num6.setOnClickListener(itemListener);
        num7.setOnClickListener(itemListener);
        num8.setOnClickListener(itemListener);
        num9.setOnClickListener(itemListener);
        dot.setOnClickListener(itemListener);
        delete.setOnClickListener(itemListener);
    }

    /**
     * Every digit key is rejected when isNumUnAvailable() is true, the dot key when
     * isDotUnAvailable() is true.
     */
    private View.OnClickListener itemListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v != null) {
                switch (v.getId()) {
                    case R.id.wallet_keyboard_num1:
                        if (isNumUnAvailable()) {
                            return;
                        }
                        setCount("1");
                        break;
                    case R.id.wallet_keyboard_num2:
                        if (isNumUnAvailable()) {
                            return;
                        }
                        setCount("2");
                        break;
                    case R.id.wallet_keyboard_num3:
                        if (isNumUnAvailable()) {
                            return;
                        }
                        setCount("3");
                        break;
                    case R.id.wallet_keyboard_num4:
                        if (isNumUnAvailable()) {
                            return;
                        }
                        setCount("4");
                        break;
                    case R.id.wallet_keyboard_num5:
                        if (isNumUnAvailable()) {
                            return;
                        }
                        setCount("5");
                        break;
                    case R.id.wallet_keyboard_num6:
                        if (isNumUnAvailable()) {
                            return;
                        }
                        setCount("6");
                        break;
                    case R.id.wallet_keyboard_num7:
                        if (isNumUnAvailable()) {
                            return;
                        }
                        setCount("7");
                        break;
                    case R.id.wallet_keyboard_num8:
                        if (isNumUnAvailable()) {
                            return;
                        }
                        setCount("8");
                        break;
                    case R.id.wallet_keyboard_num9:
                        if (isNumUnAvailable()) {
                            return;
                        }
                        setCount("9");
                        break;
                    case R.id.wallet_keyboard_num0:
                        // On the withdraw keypad a leading zero is refused on an empty buffer, so "0" cannot
                        // start the amount.
                        if (keyboardType == Constant.KEYBOARD_WITHDRAW && mBuffer.length() == 0) {
                            return;
                        }
                        if (isNumUnAvailable()) {
                            return;
                        }
                        setCount("0");
                        break;
                    case R.id.wallet_keyboard_dot:
                        if (isDotUnAvailable()) {
                            return;
                        }
                        setCount(".");
                        break;
                    case R.id.wallet_keyboard_delete:
                        // Cursor position before the edit; the character left of it is removed and
                        // the cursor steps back one, e.g. "12.5" with the cursor at 3 becomes
                        // "125" with the cursor at 2. Nothing happens on an empty buffer or with
                        // the cursor at the start.
                        int index = editText.getSelectionStart();
                        if (mBuffer.toString().length() > 0) {
                            if (index > 0) { //删除光标左边的字符
                                mBuffer.deleteCharAt(editText.getSelectionStart() - 1);
                                editText.setText(mBuffer.toString());
                                editText.setSelection(index - 1);
                                editText.requestFocus();
                            }
                        }
                        break;
                }
            }
        }
    };

    //提现条件
    private boolean withdrawSituation() {
        // True only on the Alipay keypad when the buffer holds exactly 11 characters; any other keypad
        // gives false.
        if (keyboardType != Constant.KEYBOARD_WITHDRAW) {
            if (keyboardType == Constant.KEYBOARD_BINDALIPAY) {
                if (mBuffer.length() == 11) {
                    return true;
                }
            }
        }
        return false;
    }


    //无小数点时已有四位，或小数点后已有两位时不可用
    private boolean isNumUnAvailable() {
        // With no dot, four characters block further digits, e.g. "1234". With a dot, digits stop
        // once the dot sits third from the end and the length is at least four: "1.23" has its dot
        // at 1 = 4 - 3, so it is blocked, while "12.3" (dot at 2) still accepts one.
        return (mBuffer.length() == 4 && !mBuffer.toString().contains("."))
                || (mBuffer.length() >= 4 && mBuffer.toString().indexOf(".")
                == (mBuffer.length() - 3));
    }

    //无小数点已有四位且首位不小于5、已有小数点或内容为空时不可用
    private boolean isDotUnAvailable() {
        // The dot is refused on an empty buffer, when one is already present, or on four dot-free
        // characters whose first digit is 5 or more: "5000" refuses it, while "4999" accepts it
        // and becomes "4999." with the cursor at the end.
        return (mBuffer.length() == 4 && !mBuffer.toString().contains(".")
                && Integer.parseInt(mBuffer.toString().substring(0, 1)) >= 5)
                || mBuffer.toString().contains(".") || mBuffer.length() == 0;
    }

    /**
     * Inserts num at the field's cursor, writes the buffer back and moves the cursor one place
     * right. setText resets the selection, so the explicit setSelection is needed, and the +1
     * matches the single-character strings the listener passes.
     */
    public void setCount(String num) {
        int index = editText.getSelectionStart();
        mBuffer.insert(index, num);
        editText.setText(mBuffer.toString());
        editText.setSelection(index + 1);
        editText.requestFocus();
    }
}
