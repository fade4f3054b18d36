/*
 * Order detail whose nested types are static and Serializable, so the whole graph can be written
 * into an Intent. A static class holds no hidden reference to an outer instance, so only its own
 * fields are written. The lists must hold these nested types, and the List itself must be
 * serializable (ArrayList is), or writing the extra throws NotSerializableException. nickname and
 * several nested fields have setters but no getters.
 */
package com.cylanex.paysdk.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Detail of one spend order (getSpendOrderDetail), filled by hand in OrderInforFragment.
 * status: 0 waiting, 1 paid, 2 failed, 4 closed. The lists stay null when the reply has none.
 * Serializable (nested types too) because it travels as the "orderBean" Intent extra.
 */
public class OrderInfoBean implements Serializable {

    private String ordernumber;
    private String game_name;
    /**
     * Text as received; compare it with payamount only after parsing both.
     */
    private String orderamount;
    /**
     * Defaults to 0, so an order whose status was never set reads as waiting.
     */
    private int status;
    private String createtime;
    private String payamount;
    /**
     * Set-only; no getter here reads it back.
     */
    private String nickname;
    /**
     * Null when the reply had none, so code that iterates it must check for null first.
     */
    private List<OrderGoodsBean> order_goods;
    /**
     * Same null rule as order_goods; a null list means no payments, not an empty page.
     */
    private List<OrderPayLogsBean> order_pay_logs;

    public OrderInfoBean() {
    }

    public String getOrdernumber() {
        return ordernumber;
    }

    public void setOrdernumber(String ordernumber) {
        this.ordernumber = ordernumber;
    }

    public String getGame_name() {
        return game_name;
    }

    public void setGame_name(String game_name) {
        this.game_name = game_name;
    }

    public String getOrderamount() {
        return orderamount;
    }

    public void setOrderamount(String orderamount) {
        this.orderamount = orderamount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getPayamount() {
        return payamount;
    }

    public void setPayamount(String payamount) {
        this.payamount = payamount;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public List<OrderGoodsBean> getOrder_goods() {
        return order_goods;
    }

    public void setOrder_goods(List<OrderGoodsBean> order_goods) {
        this.order_goods = order_goods;
    }

    public List<OrderPayLogsBean> getOrder_pay_logs() {
        return order_pay_logs;
    }

    public void setOrder_pay_logs(List<OrderPayLogsBean> order_pay_logs) {
        this.order_pay_logs = order_pay_logs;
    }

    /**
     * One goods line of the order.
     */
    public static class OrderGoodsBean implements Serializable {

        /**
         * name is readable; details has a setter but no getter.
         */
        private String name;
        private String details;

        /**
         * Needed to fill the object by hand; all fields stay null until set.
         */
        public OrderGoodsBean() {
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setDetails(String details) {
            this.details = details;
        }
    }

    /**
     * One payment made on the order; status 1 = done.
     */
    public static class OrderPayLogsBean implements Serializable {

        private String paycodename;
        /**
         * Text as received; totals across payments need parsing.
         */
        private String amount;
        /**
         * Set-only; no getter here reads it back.
         */
        private String paynumber;
        /**
         * Defaults to 0, so a payment whose status was never set does not count as done.
         */
        private int status;
        /**
         * Set-only in this nested type.
         */
        private String createtime;

        public OrderPayLogsBean() {
        }

        public String getPaycodename() {
            return paycodename;
        }

        public void setPaycodename(String paycodename) {
            this.paycodename = paycodename;
        }

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public void setPaynumber(String paynumber) {
            this.paynumber = paynumber;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setCreatetime(String createtime) {
            this.createtime = createtime;
        }
    }
}
