package com.cylanex.paysdk.dialog;

import com.cylanex.paysdk.base.XTBaseDialog;

/**
 * 注册界面 of the earlier login flow. Account registration is now the one-key register tab of
 * LoginDialog; TransparencyActivity only keeps a field of this type and dismisses it when it is
 * set, and nothing creates or shows one.
 */
public class PlatformRegisterDialog extends XTBaseDialog {
}
