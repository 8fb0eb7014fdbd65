/*
 * Declares an empty abstract subclass of BaseLocationActivity, adding no members.
 */
package app.readers;

import com.brivono.lenel.omc.ui.BaseLocationActivity;

public abstract class AbstractLocationActivity extends BaseLocationActivity
{
}
