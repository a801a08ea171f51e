/*
 * Validates user-entered phone numbers, SMS codes, real names, ID numbers and withdrawal amounts
 * against fixed patterns. Each public check goes through check, which stops at the first failure,
 * shows either the empty tip or the format tip as a toast, and returns false. Callers get only a
 * boolean, so the toast is the user's only feedback.
 */
package com.syronia.Crowdsourcing.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * 输入校验：不通过时弹出提示并返回 false
 */
public class PatternUtil {
    /** 11 位手机号，1 开头 */
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    /** 6 位数字验证码 */
    private static final Pattern SMS_VCODE = Pattern.compile("^\\d{6}$");
    /** 2 到 15 个汉字，可带间隔号 */
    private static final Pattern NAME = Pattern.compile("^[\\u4e00-\\u9fa5·]{2,15}$");
    /** 15 位数字，或 17 位数字加一位数字或 X */
    private static final Pattern ID = Pattern.compile("^(\\d{15}|\\d{17}[\\dXx])$");
    /** 整数部分不以 0 开头（0 本身除外），最多两位小数 */
    private static final Pattern MONEY = Pattern.compile("^(0|[1-9]\\d*)(\\.\\d{1,2})?$");

    public static boolean checkPhone(String phone) {
        return check(phone, PHONE, "请输入手机号", "手机号格式不正确");
    }

    public static boolean checkSmsVcode(String vcode) {
        return check(vcode, SMS_VCODE, "请输入验证码", "验证码为6位数字");
    }

    public static boolean checkName(String name) {
        return check(name, NAME, "请输入真实姓名", "请输入正确的中文姓名");
    }

    public static boolean checkId(String id) {
        return check(id, ID, "请输入身份证号", "身份证号格式不正确");
    }

    /**
     * A passing amount is a number above zero, so callers can parse it.
     */
    public static boolean checkMoney(String money) {
        // The pattern admits "0" and "0.00", which parse to zero and are refused on the next step
        // with the format tip. "12.5" passes both steps, and "012" already fails the pattern.
        if (!check(money, MONEY, "请输入提现金额", "请输入正确金额")) {
            return false;
        }
        if (Double.parseDouble(money) <= 0) {
            ToastUtil.show("请输入正确金额");
            return false;
        }
        return true;
    }

    private static boolean check(String value, Pattern pattern, String emptyTip, String wrongTip) {
        // TextUtils.isEmpty treats null and "" alike, so the pattern never sees a null and both
        // give the empty tip.
        if (TextUtils.isEmpty(value)) {
            ToastUtil.show(emptyTip);
            return false;
        }
        if (!pattern.matcher(value).matches()) {
            ToastUtil.show(wrongTip);
            return false;
        }
        return true;
    }
}
