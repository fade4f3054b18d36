/*
 * Builds a plain vertical screen of four buttons over a text log, then does all of the SDK setup
 * in onCreate: it hands the SDK its parameters, initialises it, registers the exit callback and
 * starts the login. Every SDK callback (init, exit, login and pay) goes through event(). event()
 * adds the line to the public events list and appends it to the on-screen log, so a driver such as
 * ExampleGameRun can read what the SDK reported, in the order it arrived. The buttons only forward
 * to XTApiFactory's singleton; pay() first builds the OrderInfo it hands over.
 */
package com.cylanex.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylanex.open.OrderInfo;
import com.cylanex.open.PayCallback;
import com.cylanex.open.XTApiFactory;
import com.cylanex.open.XTExitObsv;
import com.cylanex.open.XTExitResult;
import com.cylanex.open.XTSDKInitObsv;
import com.cylanex.open.XTSDKInitResult;
import com.cylanex.open.XTUserObsv;
import com.cylanex.open.XTUserResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Example game: does a game's part and no more. It hands the SDK its parameters (the platform
 * server's address comes from the "ip_address" extra), initialises it, registers the exit
 * callback, starts the login, and offers pay, exit, logout and floating-ball buttons.
 */
public class ExampleGameActivity extends Activity {

    /**
     * Public so ExampleGameRun can poll it; each entry is one callback line, in arrival order, and
     * entries are never removed.
     */
    public final List<String> events = new ArrayList<>();
    private TextView log;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(button("充值6元", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        }));
        root.addView(button("退出游戏", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XTApiFactory.getInstance().exitDialog(ExampleGameActivity.this);
            }
        }));
        root.addView(button("注销", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XTApiFactory.getInstance().loginout(ExampleGameActivity.this);
            }
        }));
        root.addView(button("悬浮球", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XTApiFactory.getInstance().startFloating();
            }
        }));
        // The log view is created and attached before any SDK call below, since the callbacks
        // registered there write to it through event().
        log = new TextView(this);
        root.addView(log);
        setContentView(root);

        String address = getIntent().getStringExtra("ip_address");
        XTApiFactory sdk = XTApiFactory.getInstance();
        sdk.setParams("1", "example_channel", "1", "示例游戏", "example_key",
                address == null ? "127.0.0.1:8080" : address);
        sdk.init(this, new XTSDKInitObsv() {
            @Override
            public void onInitFinish(XTSDKInitResult result) {
                event("init: " + result.mInitErrCode);
            }
        }, true);
        // Registered during onCreate, before any button click can reach exitDialog or loginout, so
        // the exit and logout results those buttons lead to have a receiver once the screen is
        // interactive.
        sdk.setExitCallback(new XTExitObsv() {
            @Override
            public void onExitFinish(XTExitResult result) {
                event("exit: " + result.mResultCode);
            }
        });
        sdk.startLogin(this, new XTUserObsv() {
            @Override
            public void onFinish(XTUserResult result) {
                event("login: " + result.getmErrCode() + " uid=" + result.getUid() + " nickname=" + result.getNickname());
            }
        });
    }

    private void pay() {
        OrderInfo order = new OrderInfo();
        // The price goes in as a double: 6 here, matching the button's 6-yuan label.
        order.setProductPrice(6);
        order.setProductName("60钻石");
        order.setProductDesc("60钻石礼包");
        // Prefixing the current millisecond count gives each press its own order number, unless
        // two presses fall in the same millisecond.
        order.setCpNumber("cp" + System.currentTimeMillis());
        XTApiFactory.getInstance().startPay(this, order, new PayCallback() {
            @Override
            public void callback(String data) {
                event("pay: " + data);
            }
        });
    }

    /**
     * Shared factory for the four buttons; ExampleGameRun later finds them again by exactly this
     * text.
     */
    private Button button(String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }

    /**
     * Single sink for callback lines: adds to events first, then shows the line with a trailing
     * newline so the log reads one result per line.
     */
    private void event(String text) {
        events.add(text);
        log.append(text + "\n");
    }
}
