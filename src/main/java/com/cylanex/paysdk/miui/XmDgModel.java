package com.cylanex.paysdk.miui;

/**
 * Type of XTApiFactory's unused "model" field; it has no members.
 */
public class XmDgModel {
}
