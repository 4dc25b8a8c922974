package com.dorrerio.monitoring.accesslog;

/**
 * The regular expression of a configured access log pattern. Each '*' becomes a class covering
 * every character, so it acts like ".*"; other regex characters keep their regex meaning.
 */
class PatternMatcher {

	private String patternToMatch;

	public PatternMatcher(String pattern) {
		patternToMatch = pattern.replace("*", "[a-zA-z0-9\\s\\W.]*");
	}

	public String getPatternToMatch() {
		return patternToMatch;
	}
}
