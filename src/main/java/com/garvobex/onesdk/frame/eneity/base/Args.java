package com.garvobex.onesdk.frame.eneity.base;

/**
 * Extra arguments that go with a channel login result. The channel sends none.
 */
public class Args {
}
