// Stand-in for the old AdMob SDK's AdRequest, which no registry here serves: only what the app calls.
package com.google.ads;

public class AdRequest {
	public enum ErrorCode {
		NO_FILL
	}
}
