/*
 * Holds a single static that must be set before IapGoogle starts, as the tests do.
 */
package com.dorvovio.larvaheroessocial.network;

/**
 * The engine's network side: the SKU the engine asks IapGoogle to buy.
 */
public class GpTouchNetwork {
	public static String pItemPaycode = null;
}
