/*
 * Serializable group with a title, subtitle and detail, plus an untyped item list; the no-arg
 * constructor uses empty strings.
 */
package app.database;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ResultGroup implements Serializable {

	public String title;
	public String subtitle;
	public String detail;
	public ArrayList items = new ArrayList();

	public ResultGroup(String title, String subtitle, String detail) {
		super();
		this.title = title;
		this.subtitle = subtitle;
		this.detail = detail;
	}

	public ResultGroup() {
		super();
		this.title = "";
		this.subtitle = "";
		this.detail = "";
	}

	/**
	 * Copies the given list, so later changes to the caller's list do not affect items; null
	 * becomes an empty list.
	 */
	public void setItems(List list) {
		if (list == null) list = new ArrayList();
		this.items = new ArrayList(list);
	}

}
