package com.pridelor.qnet4u;

/**
 * Plays the Making Money video online from the media server, as LivingProofStream plays its own.
 */
public class MakingMoneyStreamNew extends LivingProofStream {

	@Override
	protected String getVideoUrl() {
		return "https://media.example/shared/static/making-money.mp4";
	}
}
