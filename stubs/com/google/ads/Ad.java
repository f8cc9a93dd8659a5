// Stand-in for the old AdMob SDK's Ad, which no registry here serves: only what the app calls.
package com.google.ads;

public interface Ad {
}
