/*
 * Holds paging and sort state; offset, limit and total are strings defaulting to "0", page
 * counters ints.
 */
package com.galsaza.model.qobuz;

public class QobuzPagingItem {
	public String offset ="0";
	public String sortField ="";
	public String sortOrder ="";
	public String limit ="0";
	public String total ="0";
	public String keyword ="";
	public int   pageNumber = 0 ;
	public int   pageSize = 0;
	public boolean hasMore = false;
	public QobuzPagingItem(){
		
	}
}
