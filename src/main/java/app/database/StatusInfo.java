/*
 * Serializable status record holding a code, a name and a message, which default to 0 and empty
 * strings; the fields are package-private.
 */
package app.database;

import java.io.Serializable;

public class StatusInfo implements Serializable {

	String message;
	int code;
	String name;

	public StatusInfo() {
		this.code = 0;
		this.name = "";
		this.message = "";
	}

	public String getMessage() {
		return this.message;
	}

	public int getCode() {
		return this.code;
	}

	public String getName() {
		return this.name;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setName(String name) {
		this.name = name;
	}

}
