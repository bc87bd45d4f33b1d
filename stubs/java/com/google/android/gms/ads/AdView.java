// Stand-in for the ad service's banner view: the ad service is not rebuilt here, and no screen shows one.
package com.google.android.gms.ads;

public class AdView {
}
