// Stand-in for the ad service's SDK (not rebuilt): a request for one ad.
package com.google.ads;

/**
 * The SDK's ErrorCode lists failure reasons; this enum has none.
 */
public class AdRequest {
	/** Why no ad came; the stand-in never reports one. */
	public enum ErrorCode {
	}
}
