// Stand-in for the ad network's request: carries nothing.
package com.google.ads;

public class AdRequest {
}
