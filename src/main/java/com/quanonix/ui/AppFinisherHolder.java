package com.quanonix.ui;

// The instance holder class.
class AppFinisherHolder {
	/**
	 * The instance is created on first access to this holder, and class initialization makes that
	 * thread-safe.
	 */
	static final AppFinisher instance = new AppFinisher();
}
