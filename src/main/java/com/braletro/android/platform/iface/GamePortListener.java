/*
 * Receives GamePort reports: port is 1 or 2, and level is the non-zero count read.
 */
package com.braletro.android.platform.iface;

public interface GamePortListener {
	void onCoins(int port, int level);
    void onGifts(int port, int level,int type);
	void onWawaPulled(int level);
}
