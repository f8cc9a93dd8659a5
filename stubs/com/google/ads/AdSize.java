// Stand-in for the old AdMob SDK's AdSize, which no registry here serves: only what the app calls.
package com.google.ads;

public class AdSize {
	public static final AdSize SMART_BANNER = new AdSize();
}
