package com.cylanex.paysdk.dialog;

import com.cylanex.paysdk.base.XTBaseDialog;

/**
 * 手机注册后设置密码弹窗: the password step after PhoneRegisterDialog in the phone registration flow
 * (no account exists yet, so it is not SettingPasswordDialog, which sets the password of an account
 * already logged in). TransparencyActivity only dismisses it from its back-to-login listener when
 * it is set, and nothing creates or shows one.
 */
public class SetPhoneRegisterPasswordDialog extends XTBaseDialog {
}
