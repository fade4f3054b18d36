package com.cylanex.paysdk.bean;

/**
 * One activity notice of the message centre (PecenterActiveAdapter): the fields of a notice.
 */
public class PcenterActiveBean extends PcenterNoticeBean {
}
