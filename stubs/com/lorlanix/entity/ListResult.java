/*
 * Part of the Socialize stand-in (see com.lorlanix.Socialize): one page of a listing and the
 * listing's total count.
 */
package com.lorlanix.entity;

import java.util.List;

public class ListResult<T> {
	private final List<T> items;
	private final int totalCount;

	public ListResult(List<T> items, int totalCount) {
		this.items = items;
		this.totalCount = totalCount;
	}

	public List<T> getItems() {
		return items;
	}

	public int getTotalCount() {
		return totalCount;
	}
}
