/*
 * Mutable record of one request: a name, a list of favourite readers, a timestamp, an optional
 * ReaderInfo callback and a session token. It starts unsent. A random requestId is created only
 * when a callback is given. The first constructor takes its session token from PathwayManager; the
 * second uses the transaction token it is passed.
 */
package app.database;

import java.util.ArrayList;
import java.util.UUID;

import app.notification.FavouriteReader;
import app.reader.ReaderInfo;
import com.brivono.lenel.omc.manager.PathwayManager;

public class RequestEntry {

	public boolean sent;
	public String name;
	/**
	 * Filled from a raw ArrayList in the constructors, so element types are not checked.
	 */
	public ArrayList<FavouriteReader> entries;
	public Long timestamp;
	public ReaderInfo callback;
	public Long userId;
	public String sessionToken;
	public String requestId;

	/**
	 * The session token comes from PathwayManager's nextPathwayName; requestId stays null when
	 * callback is null.
	 */
	public RequestEntry(String name, ArrayList entries, Long timestamp,
			ReaderInfo callback, String pathwayName) {
		super();
		this.sent = false;
		this.name = name;
		this.entries = entries;
		this.timestamp = timestamp;
		this.callback = callback;
		this.sessionToken = PathwayManager.getInstance().nextPathwayName();
		if (callback != null) {
			this.requestId = UUID.randomUUID().toString();
		}
	}
    
    /*
    * Uses the given transaction token as the session token.
    * */
    public RequestEntry(String name, ArrayList entries, Long timestamp,
                        ReaderInfo callback, String pathwayName, String transactionToken) {
        super();
        this.sent = false;
        this.name = name;
        this.entries = entries;
        this.timestamp = timestamp;
        this.callback = callback;
        this.sessionToken = transactionToken;
        if (callback != null) {
            this.requestId = UUID.randomUUID().toString();
        }
    }
}
