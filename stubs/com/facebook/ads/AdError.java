// Stand-in for Audience Network ads' AdError: the stand-in reports no errors, so none is made.
package com.facebook.ads;

public class AdError {
    private AdError() {
    }
}
