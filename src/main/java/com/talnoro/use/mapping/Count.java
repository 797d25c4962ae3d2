/*
 * A Long running total; increment unboxes, so neither value may be null.
 */
package com.talnoro.use.mapping;

public class Count {
	private Long count;

	public Count(Long count) {
		this.count = count;
	}

	public void increment(Long count) {
		this.count += count;
	}

	public Long getCount() {
		return count;
	}
}
