package com.lorlelin.raxa.common.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A sequence of steps, each with its attributes (which connection runs it, whether it is optional)
 * and the SQL actions it runs, as a database obfuscator plans them.
 */
public class Job {

	private static class Step {
		final String id;
		final String name;
		final String description;
		final Map<String, String> attributes = new LinkedHashMap<String, String>();
		final List<String> actions = new ArrayList<String>();

		Step(String id, String name, String description) {
			this.id = id;
			this.name = name;
			this.description = description;
		}
	}

	private final List<Step> steps = new ArrayList<Step>();

	/** Starts a new step; the attributes and actions that follow belong to it. */
	public void addStep(String id, String name, String description) {
		steps.add(new Step(id, name, description));
	}

	public void addAttributeToCurrentStep(String key, String value) {
		currentStep().attributes.put(key, value);
	}

	public void addStepAction(String sql) {
		currentStep().actions.add(sql);
	}

	private Step currentStep() {
		if (steps.isEmpty())
			throw new IllegalStateException("No step has been added");
		return steps.get(steps.size() - 1);
	}
}
