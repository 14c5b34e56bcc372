/*
 * English locale variant; inherits every key and message unchanged.
 */
package com.wm.resources;

public class GRPCMsgBundle_en extends GRPCMsgBundle {

}
