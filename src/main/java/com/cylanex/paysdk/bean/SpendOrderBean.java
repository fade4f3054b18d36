/*
 * List row for one order. Its OrderGoodsBean is a different class from
 * OrderInfoBean.OrderGoodsBean and is not Serializable, so moving goods between the two beans
 * means copying field by field. game_name, payamount and nickname have setters but no getters
 * here.
 */
package com.cylanex.paysdk.bean;

import java.util.List;

/**
 * One row of the spend-order list (getSpendOrder), filled by hand in OrderListFragment.
 * status: 0 waiting, 1 paid, 2 not paid, 4 closed.
 */
public class SpendOrderBean {

    private String ordernumber;
    private String game_name;
    /**
     * Text as received; parse it before any arithmetic.
     */
    private String orderamount;
    /**
     * Defaults to 0, so a row whose status was never set reads as waiting.
     */
    private int status;
    private String createtime;
    private String payamount;
    private String nickname;
    /**
     * Null until set, so display code must check it before iterating.
     */
    private List<OrderGoodsBean> order_goods;

    public SpendOrderBean() {
    }

    public String getOrdernumber() {
        return ordernumber;
    }

    public void setOrdernumber(String ordernumber) {
        this.ordernumber = ordernumber;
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

    /**
     * One goods line of the order.
     */
    public static class OrderGoodsBean {

        /**
         * name is readable; details has a setter but no getter.
         */
        private String name;
        private String details;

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
}
