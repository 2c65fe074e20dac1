package com.lorlelin.raxa.obfuscation.model;

/**
 * A request to give obfuscated values back their originals: for one rule (SINGLE) or for a whole job.
 */
public class ReverseObfuscationBean {

	public enum ReverseType {
		SINGLE, JOB
	}

	private final Job obfusJob;
	private final Rule obfusRule;
	private final ReverseType reverseType;

	public ReverseObfuscationBean(Job obfusJob, Rule obfusRule, ReverseType reverseType) {
		this.obfusJob = obfusJob;
		this.obfusRule = obfusRule;
		this.reverseType = reverseType;
	}

	public Job getObfusJob() {
		return obfusJob;
	}

	public Rule getObfusRule() {
		return obfusRule;
	}

	public ReverseType getReverseType() {
		return reverseType;
	}
}
