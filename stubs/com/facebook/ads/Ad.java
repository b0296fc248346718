// Stand-in for Audience Network ads' Ad.
package com.facebook.ads;

public interface Ad {
}
