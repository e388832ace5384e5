/*
 * Plain mutable holder: each setter overwrites one field, and nothing here resets them, so each
 * field keeps its last value.
 */
package com.quavaren.player.activities;

// Where the edition-XML parser is, for the error report.
final class ParseProgress {
	int page;
	String section;
	int index;
	int step;
	int objectId;

	void setPage(int page) {
		this.page = page;
	}

	void setSection(String section) {
		this.section = section;
	}

	void setIndex(int index) {
		this.index = index;
	}

	void setStep(int step) {
		this.step = step;
	}

	void setObjectId(int objectId) {
		this.objectId = objectId;
	}
}
