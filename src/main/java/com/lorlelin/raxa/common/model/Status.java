/*
 * Task states, each constant supplying its own status icon file name and display message through
 * the two abstract methods.
 */
package com.lorlelin.raxa.common.model;

/**
 * Different statuses for 'Task'.
 */
public enum Status {
	WAIT {
		public String getImage() {
			return "statusWait.png";
		}

		public String getMessage() {
			return "Waiting to be verified";
		}
	},
	EXEC {
		public String getImage() {
			return "statusExec.png";
		}

		public String getMessage() {
			return "Executing";
		}
	},
	FAIL {
		public String getImage() {
			return "statusFail.png";
		}

		public String getMessage() {
			return "Failed";
		}
	},
	OK {
		public String getImage() {
			return "statusOk.png";
		}

		public String getMessage() {
			return "Success";
		}

	};

	/**
	 * Every constant must implement both methods, so a new state without them will not compile.
	 */
	public abstract String getImage();

	public abstract String getMessage();
}
