// Stand-in for com.facebook.drawee.generic.RoundingParams (Fresco): whether the image is clipped to a circle.
package com.facebook.drawee.generic;

public class RoundingParams {
	boolean roundAsCircle;

	public void setRoundAsCircle(boolean roundAsCircle) {
		this.roundAsCircle = roundAsCircle;
	}
}
