package app.database;

import com.brivono.lenel.omc.R;

/**
 * Holds two drawable IDs as non-final statics, so any caller can reassign them app-wide.
 */
public abstract class ResourceIds {

	/*
	 * These resources IDs are defined in the generated R.java.
	 */
	public static int resourceIdOne = R.drawable.double_curve;
	public static int resourceIdTwo = R.drawable.camera;

}
